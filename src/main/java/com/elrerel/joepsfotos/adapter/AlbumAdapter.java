package com.elrerel.joepsfotos.adapter;

import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elrerel.image.ImageManager;
import com.elrerel.joepsfotos.R;
import com.elrerel.joepsfotos.dataClasses.FotoAlbum;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The albums of FotoAlbumKeuzeActivity: per album its name, the number of photos and a thumbnail
 * of one of its photos, loaded by ImageManager.
 */
public class AlbumAdapter extends BaseAdapter {

    //zijde van het miniatuurtje in dp (zie album_rij.xml)
    private static final int MINIATUUR_DP = 64;

    /**
     * Null until setObjects gets a list, and again after viewHasBeenDestroyed; every reader treats
     * null as no albums.
     */
    private ArrayList<FotoAlbum> objects;

    /**
     * The albums to show, sorted by name (the list is copied).
     */
    public void setObjects(ArrayList<FotoAlbum> albums) {
        // The sort works on a copy, so the caller's list keeps its own order; a null list stays
        // null and getCount gives 0.
        objects = albums == null ? null : new ArrayList<>(albums);
        if (objects != null) {
            Collections.sort(objects, new Comparator<FotoAlbum>() {
                @Override
                public int compare(FotoAlbum a, FotoAlbum b) {
                    // A missing name counts as "", so nameless albums sort first; case is ignored,
                    // so "zomer" and "Zomer" sort together.
                    String naamA = a.getDisplayName() == null ? "" : a.getDisplayName();
                    String naamB = b.getDisplayName() == null ? "" : b.getDisplayName();
                    return naamA.compareToIgnoreCase(naamB);
                }
            });
        }
    }

    @Override
    public int getCount() {
        return objects == null ? 0 : objects.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position gives null instead of throwing.
        if (objects == null || position < 0 || position >= objects.size()) return null;
        return objects.get(position);
    }

    @Override
    public long getItemId(int position) {
        FotoAlbum album = (FotoAlbum) getItem(position);
        // The row id is the bucket ID; only a position without an album falls back to the position
        // itself.
        return album == null ? position : album.getBucketID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rij = convertView;
        if (rij == null) {
            // attachToRoot must stay false, because the AdapterView adds the row itself and does
            // not accept addView.
            rij = LayoutInflater.from(parent.getContext()).inflate(R.layout.album_rij, parent, false);
        }
        FotoAlbum album = (FotoAlbum) getItem(position);
        if (album == null) return rij;

        TextView naam = rij.findViewById(R.id.naamAlbumRij);
        TextView aantal = rij.findViewById(R.id.aantalAlbumRij);
        ImageView afbeelding = rij.findViewById(R.id.afbeeldingAlbumRij);

        naam.setText(album.getDisplayName());
        // Only exactly 1 is singular, so 0 gives "0 foto's".
        aantal.setText(album.getAantal() == 1 ? "1 foto" : album.getAantal() + " foto's");

        // A reused row must not show the previous album's picture while the new one loads.
        afbeelding.setImageDrawable(null);
        // dp to pixels for this screen, e.g. 64 dp at density 2.0 is 128 px, and at 1.5 it is 96
        // px.
        int zijde = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, MINIATUUR_DP, parent.getResources().getDisplayMetrics()));
        // Without a path no load starts, so the cleared image stays empty.
        if (album.getData() != null && album.getData().length() > 0) {
            ImageManager.loadImage(album.getData(), zijde, zijde, afbeelding);
        }
        return rij;
    }

    /**
     * The screen is gone: drop the albums.
     */
    public void viewHasBeenDestroyed() {
        // From here getCount returns 0 until setObjects is called again.
        objects = null;
    }
}
