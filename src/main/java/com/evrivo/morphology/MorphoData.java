package com.evrivo.morphology;

import com.evrivo.engine.HexUtils;
import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldPRC;
import com.evrivo.engine.sldTranslatorListener;

import java.util.ArrayList;
import java.util.LinkedHashMap;

/**
 * A morphology part: a PRC file with a HEAD (the dictionary header layout) and FORM 0, one line a
 * word form: "form TAB base form TAB form name", in UTF-8.
 */
public class MorphoData implements IMorphology {
    private sldPRC prc;
    private sldInfo header;
    private String[][] forms;

    /**
     * Must run before getBaseForms, which reads the forms loaded here.
     */
    public void open(String dictPath, String dictId, sldTranslatorListener[] listeners, sldPRC sldPrc)
            throws sldException {
        prc = sldPrc;
        prc.open(dictPath, dictId);
        header = new sldInfo();
        header.open(prc);
        String[] lines = HexUtils.readLines(prc, "FORM", 0);
        forms = new String[lines.length][];
        for (int i = 0; i < lines.length; i++) {
            // split drops trailing empty fields, so a line with an empty form name keeps two
            // fields and getBaseForms skips it.
            forms[i] = lines[i].split("\t");
        }
    }

    public void close() throws sldExceptionResource {
        if (prc != null) {
            prc.close();
        }
    }

    /**
     * Each base form of the word with the names of the forms it has; null when it has none.
     */
    public WordForm[] getBaseForms(String word) {
        // Insertion order keeps base forms in file order, and each base appears once however many
        // lines name it.
        LinkedHashMap<String, ArrayList<String>> found = new LinkedHashMap<String, ArrayList<String>>();
        for (String[] form : forms) {
            // Lines without exactly three fields are skipped; matching ignores case, so "May" and
            // "may" give the same base forms.
            if (form.length == 3 && form[0].equalsIgnoreCase(word)) {
                if (!found.containsKey(form[1])) {
                    found.put(form[1], new ArrayList<String>());
                }
                // A repeated line adds its form name again.
                found.get(form[1]).add(form[2]);
            }
        }
        if (found.isEmpty()) {
            return null;
        }
        WordForm[] result = new WordForm[found.size()];
        int i = 0;
        for (String base : found.keySet()) {
            result[i] = new WordForm();
            result[i].word = base;
            result[i].formNames = found.get(base).toArray(new String[0]);
            i++;
        }
        return result;
    }

    public IDictionaryInfo getInfo() {
        return header;
    }
}
