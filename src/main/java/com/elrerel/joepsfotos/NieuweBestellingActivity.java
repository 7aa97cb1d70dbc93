package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Nieuwe fotobestelling (StartActivity, terug uit FotoAlbumKeuzeActivity).
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class NieuweBestellingActivity extends BaseActivity {
}
