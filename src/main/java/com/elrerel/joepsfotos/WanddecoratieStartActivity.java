package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Start van de wanddecoratie-module.
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class WanddecoratieStartActivity extends BaseActivity {
}
