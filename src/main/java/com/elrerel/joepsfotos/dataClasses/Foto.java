package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Een foto uit de galerij, gelezen uit een rij van een MediaStore-cursor
 * (_ID, DISPLAY_NAME, BUCKET_ID, DATA). Wordt niet in de database opgeslagen.
 */
public class Foto {

    // _ID in de galerij
    private long ID;
    private String displayName;
    private long bucketID;
    // pad van het bestand
    private String data;

    /**
     * The cursor must already be on a row; a null cursor leaves the IDs at 0 and the strings null.
     */
    public Foto(Cursor cursor) {
        if (cursor != null) {
            ID = getLong(cursor, MediaStore.Images.ImageColumns._ID);
            displayName = getString(cursor, MediaStore.Images.ImageColumns.DISPLAY_NAME);
            bucketID = getLong(cursor, MediaStore.Images.ImageColumns.BUCKET_ID);
            data = getString(cursor, MediaStore.Images.ImageColumns.DATA);
        }
    }

    public long getID() {
        return ID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getBucketID() {
        return bucketID;
    }

    public String getData() {
        return data;
    }

    // kolommen die niet in de projectie zitten blijven leeg
    private static long getLong(Cursor cursor, String kolom) {
        int index = cursor.getColumnIndex(kolom);
        return index > -1 ? cursor.getLong(index) : 0;
    }

    /**
     * Gives null both for a column missing from the projection and for a NULL value in it.
     */
    private static String getString(Cursor cursor, String kolom) {
        int index = cursor.getColumnIndex(kolom);
        return index > -1 ? cursor.getString(index) : null;
    }
}
