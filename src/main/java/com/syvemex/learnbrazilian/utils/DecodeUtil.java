/*
 * The phrase data that this project ships stores the English text as plain text, so decode hands
 * back the text it is given. No decoding scheme is written here: the app's hidden strings are not
 * to be decoded.
 */
package com.syvemex.learnbrazilian.utils;

public class DecodeUtil {

    public String decode(String text) {
        return text;
    }
}
