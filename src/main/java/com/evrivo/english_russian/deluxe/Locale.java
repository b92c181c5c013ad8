/*
 * Keeps the program's current interface language, limited to a fixed list of eight supported
 * languages, and provides a small %s formatter. The static current language starts as English and
 * changes only through setCurrentLanguage, which ignores unsupported languages; setDefaultLocale
 * feeds it the platform locale. Access to the current language is synchronized.
 */
package com.evrivo.english_russian.deluxe;

public final class Locale {
    private static final Language[] supportedLanguages = new Language[]{
        new Language("engl"),
        new Language("czec"),
        new Language("poli"),
        new Language("russ"),
        new Language("fren"),
        new Language("ital"),
        new Language("germ"),
        new Language("span")
    };
    private static Language curLang = supportedLanguages[0];

    private Locale() {
    }

    public static void setDefaultLocale() {
        // A value such as "ru-RU" is cut to "ru", which Language reads as a two-letter code.
        String platform = System.getProperty("microedition.locale");
        if (platform != null) {
            int delimiter;
            if ((delimiter = platform.indexOf('-')) != -1)
                platform = platform.substring(0, delimiter);
        }
        Locale.setCurrentLanguage(new Language(platform));
    }

    public static synchronized Language getCurrentLanguage() {
        return curLang;
    }

    public static synchronized void setCurrentLanguage(Language language) {
        boolean present = false;
        for (int iLang = 0; iLang < supportedLanguages.length; iLang++) {
            if (supportedLanguages[iLang].same(language)) {
                present = true;
                break;
            }
        }

        // An unsupported language leaves the current one unchanged: "ja" gives Japanese and is
        // ignored, while an unknown code becomes English, which is supported.
        if (present)
            curLang = language;
    }

    public static final Language[] getSupportedLanguages() {
        return supportedLanguages;
    }

    /**
     * Replaces each "%s" from left to right with the next entry of parms, e.g. "%s of %s" with
     * {"3","10"} gives "3 of 10". The search resumes in mask after each marker, so a "%s" inside a
     * parameter is not expanded. Extra parameters are ignored, and too few throw
     * ArrayIndexOutOfBoundsException.
     */
    public static String sprintf(String mask, String[] parms) {
        String out_str = "";
        String substr_to_replace = "%s";
        int mi = 0;
        int i = 0;
        int idx = 0;
        i = mask.indexOf(substr_to_replace);
        while (i >= 0) {
            out_str = out_str + mask.substring(idx, i);
            out_str = out_str + parms[mi];
            idx = i + substr_to_replace.length();
            i = mask.indexOf(substr_to_replace, idx);
            mi++;
        }
        out_str = out_str + mask.substring(idx, mask.length());
        return out_str;
    }
}
