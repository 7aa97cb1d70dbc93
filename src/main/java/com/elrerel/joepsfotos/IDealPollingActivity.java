package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Status van een iDEAL-betaling (extras IDEALSTATUS, BESTELLING_SOORT).
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class IDealPollingActivity extends BaseActivity {
}
