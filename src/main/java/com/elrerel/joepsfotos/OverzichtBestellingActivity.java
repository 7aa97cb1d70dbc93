package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Overzicht van de bestelling (extra BESTELLING_SOORT).
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class OverzichtBestellingActivity extends BaseActivity {
}
