package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Keuze van de betaalmethode (extra BESTELLING_SOORT).
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class BetaalKeuzeActivity extends BaseActivity {
}
