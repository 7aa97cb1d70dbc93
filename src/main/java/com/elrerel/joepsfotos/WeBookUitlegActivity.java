package com.elrerel.joepsfotos;

import com.elrerel.defaultClasses.BaseActivity;

/**
 * Uitleg over WeBook.
 * Alleen een navigatiedoel: het scherm zelf is (nog) niet geschreven.
 */
public class WeBookUitlegActivity extends BaseActivity {
}
