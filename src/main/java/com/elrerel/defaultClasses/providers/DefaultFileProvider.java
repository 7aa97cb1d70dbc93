/*
 * Read-only content provider that serves files on disk through URIs with exactly two path
 * segments. The first segment is a Base64-encoded absolute path with "-" in place of "/", and the
 * second is the name shown to clients. query reports that name and the file's size, and getType
 * guesses a MIME type from the second segment's extension. openFile opens the decoded path
 * read-only. insert, update and delete change nothing.
 */
package com.elrerel.defaultClasses.providers;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import com.elrerel.defaultClasses.helpers.FileHelper;
import com.elrerel.defaultClasses.helpers.StringHelper;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.List;

public class DefaultFileProvider extends ContentProvider {

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {

        Cursor returnvalue = null;

        List<String> parts = uri.getPathSegments();
        // Any URI without exactly two segments yields a null cursor.
        if (parts != null && parts.size() == 2) {
            String encodedFileName = parts.get(0);
            String relativePath = parts.get(1);

            if (encodedFileName != null && relativePath != null) {

                // A one-row cursor with the two OpenableColumns that clients read for a display
                // name and size.
                MatrixCursor cursor = new MatrixCursor(
                        new String[] { OpenableColumns.DISPLAY_NAME, OpenableColumns.SIZE }, 1);

                // "-" is turned back into "/" before decoding, because "/" cannot appear inside a
                // single path segment.
                File file = new File(StringHelper.base64DecodeString(encodedFileName.replace("-", "/")));
                if (file.isFile()) {
                    // The display name comes from the second segment, not from the file on disk. A
                    // path that is not an existing regular file leaves the result null.
                    cursor.addRow(new Object[] { relativePath, file.length() });
                    returnvalue = cursor;
                }
            }
        }

        return returnvalue;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {

        String returnvalue = null;

        List<String> parts = uri.getPathSegments();
        if (parts != null && parts.size() == 2) {
            String relativePath = parts.get(1);
            if (relativePath != null) {
                // Only the extension of the second segment matters, so "report.pdf" is looked up
                // as "pdf". An unknown or missing extension gives null.
                returnvalue = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                        FileHelper.getFileExtensionFromFileName(relativePath, true));
            }
        }

        return returnvalue;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection,
                      String[] selectionArgs) {
        return 0;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode)
            throws FileNotFoundException {

        List<String> parts = uri.getPathSegments();
        if (parts != null && parts.size() == 2) {
            String encodedFileName = parts.get(0);

            if (encodedFileName != null) {
                // The requested mode is not consulted; the descriptor is opened read-only in every
                // case.
                File file = new File(StringHelper.base64DecodeString(encodedFileName.replace("-", "/")));
                if (file.isFile()) {
                    return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
                }
            }
        }

        // A malformed URI or a path that is not a regular file returns null instead of throwing.
        return null;
    }
}
