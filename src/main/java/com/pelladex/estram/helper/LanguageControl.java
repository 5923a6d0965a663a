package com.pelladex.estram.helper;

import java.util.Locale;

public class LanguageControl {

    /**
     * The device's language code, such as "tr" or "en".
     */
    public static String localeLanguage() {
        return Locale.getDefault().getLanguage();
    }

    public static boolean isTurkish() {
        return "tr".equals(localeLanguage());
    }
}
