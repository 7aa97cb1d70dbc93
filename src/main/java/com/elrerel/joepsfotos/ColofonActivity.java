package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Colofon, bereikt via de infoknop van het startscherm.
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class ColofonActivity extends BaseActivity {
}
