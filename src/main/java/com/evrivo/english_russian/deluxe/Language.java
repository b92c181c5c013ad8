/*
 * Maps language identifiers to a row of a fixed table and exposes that row's names and keypad
 * layout. A Language can be built from a two-letter code, a four-letter code or a full English
 * name, or from an int that packs the four-letter code; any unmatched input resolves to row 0,
 * English. Instances hold only the row index and the packed code, so equality, hashing and the
 * soft keyboard choice all depend on table order. Persistence writes the four-letter form, which
 * the string constructor reads back through its length-4 branch.
 */
package com.evrivo.english_russian.deluxe;

import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

//-----------------------------------------------------------------------------------
// This class have a list of language names and methods to extract language name
// in different forms, and method to check two languages for equality
//-----------------------------------------------------------------------------------
public final class Language {

    /**
     * Each row holds, in order, the full English name, the four-letter form, the two-letter code,
     * the native name, and a layout string of '|'-separated character groups whose first group
     * holds punctuation. A row may stop after the two-letter code, and a native name may be empty;
     * the getters fall back in both cases. Row positions are the langId values that
     * getSoftKeyboardLayout switches on, so inserting or reordering rows changes which layout each
     * language gets.
     */
    private static final String[][] languages = {
            {"English", "engl", "en", "English", ".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
            {"German",  "germ", "de", "Deutsch", ".-*?|abc\u00E4|def|ghi|jkl|mno\u00F6|pqrs\u00DF|tuv\u00FC|wxyz"},
            {"French",  "fren", "fr", "Fran\u00E7ais",
                                                 ".-*?|abc\u00E0\u00E2\u00E6|def\u00E8\u00E9\u00EA\u00EB|ghi\u00EE \u00EF|jkl|mno\u00F1\u00F4\u0153|pqrs|tuv\u00F9\u00FB\u00FC|wxyz\u00FF\u00E7"},
            {"Spanish", "span", "es", "Espa\u00F1ol", ".-*?|abc\u00E1|def\u00E9|ghi\u00ED|jkl|mno\u00F1\u00F3|pqrs|tuv\u00FA\u00FC|wxyz"},
            {"Russian", "russ", "ru", "\u0420\u0443\u0441\u0441\u043A\u0438\u0439",
                                                 ".-*?|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043A\u043B|\u043C\u043D\u043E\u043F|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044A\u044B|\u044C\u044D\u044E\u044F"},
            {"Italian", "ital", "it", "Italiano",   ".-*?|abc\u00E0|def\u00E8\u00E9|ghi\u00EC\u00ED\u00EF|jkl|mno\u00F2\u00F3|pqrs|tuv\u00F9\u00FA|wxyz"},
            {"Dutch",   "dutc", "nl", "",           ".-*?|abc\u00E0\u00E1\u00E2\u00E4|def\u00E8\u00E9\u00EA\u00EB|ghi\u00EC\u00ED\u00EF\u00EE|jkl\u00F2\u00F3\u00F4\u00F6|mno|pqrs|tuv\u00F9\u00FA\u00FB\u00FC|wxyz"},
            {"Japanese","japa", "ja"},
            {"Croatian","croa", "hr", "",           ".-*?|abc\u010D\u0107|def\u0111|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017E"},
            {"Czech",   "czec", "cs", "Cestina",    ".-*?|abc\u00E1\u010D|def\u010F\u00E9\u011B|ghi\u00ED|jkl|mno\u0148\u00F3|pqrs\u0159\u0161|tuv\u0165\u00FA\u016F|wxyz\u00FD\u017E"},
            {"Estonian","esto", "et", "",           ".-*?|abc\u00E4|def|ghi|jkl|mno\u00F5\u00F6|pqrs\u0161|tuv\u00FC|wxyz\u017E"},
            {"Greek",   "gree", "el", "",           ".-*?|\u03B1\u03B2\u03B3|\u03B4\u03B5\u03B6|\u03B7\u03B8\u03B9|\u03BA\u03BB\u03BC|\u03BD\u03BE\u03BF|\u03C0\u03C1\u03C3\u03C2|\u03C4\u03C5\u03C6|\u03C7\u03C8\u03C9"},
            {"Hungarian","hung","hu", "",           ".-*?|abc\u00E1|def\u00E9|ghi\u00ED|jkl|mno\u00F3\u00F6\u0151|pqrs|tuv\u00FA\u00FC\u0171|wxyz"},
            {"Latin",   "lati", "la", "",           ".,-|abc|def|ghi|jkl|mno|pqrs|tuv|wxyz"},
            {"Lithuanian","lith","lt", "",          ".-*?|abc\u0105\u00E7|def\u0119\u0117|ghi\u012F|jkl|mno|pqrs\u0161|tuv\u0173\u016B|wxyz\u017E"},
            {"Polish",  "poli", "pl", "Polski",     ".-*?|a\u0105bc\u0107|de\u0119f|ghi|jkl\u0142|mn\u0144o\u00F3|pqrs\u015B|tuv|wxyz\u017A\u017C"},
            {"Portuguese","port","pt", "",          ".-*?|abc\u00E0\u00E1\u00E2\u00E3\u00E7|def\u00E9\u00EA|ghi\u00ED|jkl|mno\u00F3\u00F4\u00F5|pqrs|tuv\u00FA\u00FC|wxyz"},
            {"Romanian","roma", "ro", "",           ".-*?|abc\u0103\u00E2|def|ghi\u00EE|jkl|mno|pqrs\u015F\u0163|tuv|wxyz"},
            {"Serbian", "serb", "sr"},
            {"Slovenian","slvn","sl", "",           ".-*?|abc\u0107\u010D|def\u0111|ghi|jkl|mno|pqrs\u0161|tuv|wxyz\u017E"},
            {"Swedish", "swed", "sv", "",           ".-*?|abc\u00E4\u00E5|def|ghi|jkl|mno\u00F6|pqrs|tuv|wxyz"},
            {"Turkish", "turk", "tr", "",           ".-*?|abc\u00E7|def|g\u011Fhi\u0131|jkl|mno\u00F6|pqrs\u015F|tu\u00FCv|wxyz"},
            {"Ukrainian","ukra","uk", "",           ".-*?|\u0430\u0431\u0432\u0433\u0491|\u0434\u0435\u0454\u0436|\u0437\u0438\u0456\u0457|\u0439\u043A\u043B\u043C|\u043D\u043E\u043F\u0440|\u0441\u0442\u0443\u0444|\u0445\u0446\u0447\u0448|\u0449\u044E\u044F\u044C"},
            {"Bulgarian","bulg","bg", "",           ".-*?|\u0430\u0431\u0432\u0433|\u0434\u0435\u0436\u0437|\u0438\u0439\u043A\u043B|\u043C\u043D\u043E\u043F|\u0440\u0441\u0442\u0443|\u0444\u0445\u0446\u0447|\u0448\u0449\u044A\u044B|\u044C\u044D\u044E\u044F"},
            {"Danish",  "dani", "da", "",           ".-*?|abc\u00E5\u00E6|def|ghi|jkl|mno\u00F8|pqrs|tuv|wxyz"},
            {"Norwegian","norw","no"},
            {"Catalan","ctln", "ca", "",            ".-*?|abc\u00E1|def\u00E9|ghi\u00ED|jkl|mno\u00F1\u00F3|pqrs|tuv\u00FA\u00FC|wxyz"},
            {"Hebrew",  "hebr", "he", "",           ".-*?|\u05D3\u05D4\u05D5|\u05D0\u05D1\u05D2|\u05DE\u05E0\u05DD\u05DF|\u05D9\u05DB\u05DC\u05DA|\u05D6\u05D7\u05D8|\u05E8\u05E9\u05EA|\u05E6\u05E7\u05E5|\u05E1\u05E2\u05E4\u05E3"},
            {"Arabic",  "arab", "ar", "",           ".-*?|\u062B\u0629\u062A\u0628|\u0621\u0626\u0624\u0649\u0622\u0625\u0623\u0627|\u0636\u0635\u0634\u0633|\u0632\u0631\u0630\u062F|\u062E\u062D\u062C|\u0649\u0648\u0647\u0646|\u0645\u0644\u0643\u0642\u0641|\u063A\u0639\u0638\u0637"},
            {"Chinese", "chin", "ch"}
    };

    /**
     * Compares table rows only; a null argument throws NullPointerException.
     */
    public final boolean same(Language to_compare) {
        return (to_compare.langId == this.langId);
    }

    /**
     * Returns the first three letters of the English name, e.g. "German" gives "Ger"; every full
     * name in the table has at least three characters.
     */
    public final String getFormForEnterWordScreen() {
        return languages[langId][fullFormIdx].substring(0, 3);
    }

    public final String getShortForm() {
        return languages[langId][shortFormIdx];
    }

    public final String getMediumForm() {
        return languages[langId][mediumFormIdx];
    }

    public final String getFullForm() {
        return languages[langId][fullFormIdx];
    }

    /**
     * Column positions within a table row; the getters check row length against the last two
     * before reading those optional columns.
     */
    private static final int fullFormIdx = 0;
    private static final int mediumFormIdx = 1;
    private static final int shortFormIdx = 2;
    private static final int nativeFormIdx = 3;
    private static final int layoutIdx = 4;

    /**
     * Rows with fewer than five entries, such as Japanese, borrow the English row's layout.
     */
    public final String getLayout() {
        return (languages[langId].length < layoutIdx + 1) ? languages[0][layoutIdx] : languages[langId][layoutIdx];
    }

    public final String getNativeForm() {
        if( languages[langId].length < nativeFormIdx + 1 ||
            languages[langId][nativeFormIdx].length() == 0)
            return languages[langId][fullFormIdx];   // Use the English form If no native form available 
        return languages[langId][nativeFormIdx];
    }

    /**
     * Packs the first four characters big-endian into one int, one byte per character, e.g. "engl"
     * gives 0x656E676C. The string needs at least four characters or getChars throws, and the int
     * constructor recovers the characters only when each is below 0x100, as the table's
     * four-letter forms are.
     */
    public static int getLangCodeFromMediumForm(String str) {
        char[] lniChars = new char[4];
        str.getChars(0, 4, lniChars, 0);
        return lniChars[3] + (lniChars[2] << 8) + (lniChars[1] << 16) + (lniChars[0] << 24);
    }

    /**
     * Chooses the column by length: two characters match the code column, four match the
     * four-letter column, and anything else matches the full English name; e.g. "ru", "russ" and
     * "Russian" all give row 4. A null name throws on length().
     */
    public Language(String name) {
        int compare_idx = fullFormIdx;
        if (name.length() == 2)
            compare_idx = shortFormIdx;
        else
            if (name.length() == 4)
                compare_idx = mediumFormIdx;
        langId = -1;
        for (int i = 0; i < languages.length; i++)
            if (name.equals(languages[i][compare_idx])) {
                langId = i;
                break;
            }
        // No match, including the empty string from loadFromXml's default, selects English (row
        // 0).
        if (langId == -1) langId = 0;
        // The code is rebuilt from the matched row, so it is always a table entry even when the
        // input was not.
        code = getLangCodeFromMediumForm(languages[langId][mediumFormIdx]);
    }

    /**
     * Reverses getLangCodeFromMediumForm: the four bytes, from high to low, become four
     * characters, e.g. 0x72757373 gives "russ"; only the four-letter column is searched.
     */
    public Language(int lni) {
        char l4 = (char)(0x000000ff & lni);
        char l3 = (char)((0x0000ff00 & lni) >>> 8);
        char l2 = (char)((0x00ff0000 & lni) >>> 16);
        char l1 = (char)((0xff000000 & lni) >>> 24);
        StringBuffer langNameBuff = new StringBuffer(4);
        langNameBuff.append(l1);
        langNameBuff.append(l2);
        langNameBuff.append(l3);
        langNameBuff.append(l4);
        String name = langNameBuff.toString();
        int compare_idx = mediumFormIdx;
        langId = -1;
        for (int i = 0; i < languages.length; i++)
            if (name.equals(languages[i][compare_idx])) {
                langId = i;
                break;
            }
        if (langId == -1) langId = 0;
        code = getLangCodeFromMediumForm(languages[langId][mediumFormIdx]);
    }

    /**
     * Writes the four-letter form, so load's string constructor takes its length-4 branch.
     */
    public final void save(DataOutputStream dos) throws IOException {
        dos.writeUTF(getMediumForm());
    }

    /**
     * The key is the prefix plus the direction text plus the number, e.g. strDirect "From" with
     * numLng 2 gives "HistoryDirectionFrom2"; loadFromXml must build the same key.
     */
    public final void saveToXml(SharedPreferences.Editor editor, int numLng, String strDirect) {
        editor.putString("HistoryDirection" + strDirect + numLng, getMediumForm());
    }

    public static Language load(DataInputStream dis) throws IOException {
        return new Language(dis.readUTF());
    }

    public static Language loadFromXml(SharedPreferences pref, int numLng, String strDirect) {
        // A missing key yields "", which matches no row and so restores English.
        return new Language(pref.getString("HistoryDirection" + strDirect + numLng, ""));
    }

    public int getCode() {
        return code;
    }

    private int langId;
    private int code;

    /**
     * Equality and hashCode use only langId, in agreement with same(); code is derived from
     * langId, so it needs no separate comparison.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        Language language = (Language) o;

        if (langId != language.langId) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return langId;
    }

    /**
     * Reflects the following logic:
     * <p> qwerty in Croatian, Czech, Estonian, Hungarian, Lithuanian, Polish, Romanian, Slovenian and Turkish;
     * <p> cyrillic in Russian, Ukrainian and Bulgarian;
     * <p> default in all the rest
     * @return name of the soft keyboard layout
     */
    public String getSoftKeyboardLayout() {
        // The cases are table row indices and must follow any change to the row order of
        // languages.
        switch (langId) {
            case 8:     // hr Croatian
            case 9:     // cs Czech
            case 10:    // et Estonian
            case 12:    // hu Hungarian
            case 14:    // lt Lithuanian
            case 15:    // pl Polish
            case 17:    // ro Romanian
            case 19:    // sl Slovenian
            case 21:    // tr Turkish
                return "qwerty";
            case 4:     // ru Russian
            case 22:    // uk Ukrainian
            case 23:    // bg Bulgarian
                return "cyrillic";
            default:
                return "default";
        }
    }
}
