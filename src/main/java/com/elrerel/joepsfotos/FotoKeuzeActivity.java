package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Foto's kiezen uit een album (extras bucket_id, bucket_display_name van FotoAlbumKeuzeActivity).
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class FotoKeuzeActivity extends BaseActivity {
}
