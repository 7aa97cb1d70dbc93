package com.elrerel.joepsfotos.dataClasses;

import android.database.Cursor;
import android.provider.MediaStore;

/**
 * Een album (bucket) uit de galerij, gemaakt van de eerste foto van die bucket in een
 * MediaStore-cursor (BUCKET_DISPLAY_NAME, BUCKET_ID, DATA). Het aantal begint bij 1 en telt met
 * verhoogAantalMet1() de volgende fotos van de bucket. Wordt niet in de database opgeslagen.
 */
public class FotoAlbum {

    private long bucketID;
    // BUCKET_DISPLAY_NAME
    private String displayName;
    // pad van de eerste foto, voor de miniatuur
    private String data;
    private int aantal;

    public FotoAlbum(Cursor cursor) {
        // Set before the null check, so even an album without a cursor counts 1.
        aantal = 1;
        // Reads only the row the cursor is on; the cursor is not moved here.
        if (cursor != null) {
            int index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_ID);
            // Without the column bucketID stays 0, so such albums all share ID 0.
            if (index > -1) bucketID = cursor.getLong(index);
            index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME);
            if (index > -1) displayName = cursor.getString(index);
            index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (index > -1) data = cursor.getString(index);
        }
    }

    public void verhoogAantalMet1() {
        aantal++;
    }

    public long getBucketID() {
        return bucketID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getData() {
        return data;
    }

    public int getAantal() {
        return aantal;
    }
}
