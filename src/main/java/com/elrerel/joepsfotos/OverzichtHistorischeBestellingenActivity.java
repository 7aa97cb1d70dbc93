package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Lijst met eerdere bestellingen.
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class OverzichtHistorischeBestellingenActivity extends BaseActivity {
}
