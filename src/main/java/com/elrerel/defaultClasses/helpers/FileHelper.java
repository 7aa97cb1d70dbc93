/*
 * Static file utilities: reading the extension after the last dot of a name, and deleting a path
 * only when it names a regular file.
 */
package com.elrerel.defaultClasses.helpers;

import java.io.File;

public class FileHelper {

    /**
     * The last dot wins, so "a.tar.gz" gives "gz" with ommitDot true and ".gz" with it false. A
     * name with no dot gives the empty string, and a null filename throws.
     */
    public static String getFileExtensionFromFileName(String filename, boolean ommitDot) {
        String returnvalue = "";

        if (filename.lastIndexOf(".") >= 0) {
            if (ommitDot) {
                returnvalue = filename.substring(filename.lastIndexOf(".")+1);
            } else {
                returnvalue = filename.substring(filename.lastIndexOf("."));
            }
        }

        return returnvalue;
    }

    public static void removeFile(String absoluteFilePath) {
        File file = new File(absoluteFilePath);
        if (file.isFile()) {
            file.delete();
        }
    }
}
