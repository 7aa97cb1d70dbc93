/*
 * Decodes Base64 text into a string using the platform's default charset.
 */
package com.elrerel.defaultClasses.helpers;

import android.util.Base64;

public class StringHelper {

    public static String base64DecodeString(String input) {
        String returnvalue = null;
        // Null or empty input returns null rather than a decoded string.
        if (input != null && !input.isEmpty()) {
            returnvalue = new String(Base64.decode(input.getBytes(), Base64.DEFAULT));
        }
        return returnvalue;
    }

}
