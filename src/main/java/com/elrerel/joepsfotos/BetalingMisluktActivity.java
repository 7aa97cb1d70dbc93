package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Melding dat de betaling mislukt is (extra IDEALSTATUS).
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class BetalingMisluktActivity extends BaseActivity {
}
