/*
 * Wraps a morphology core that finds base forms for words the dictionary lacks, and updates the
 * word list and ClientState flags from the result. Two bases, opened from the resource IDs read in
 * init, are linked as each other's pair, and changeMorpho switches the static active base between
 * them. checkWordForMorphology adds an extra list row for a word that is reachable only through
 * its base forms, and setModeMorphology later resolves list positions around that row. The active
 * base, the last base-form results and the two public flags are static, so all instances share
 * them.
 */
package com.evrivo.english_russian.deluxe;

import android.app.Activity;

import com.evrivo.engine.IDictionaryInfo;
import com.evrivo.engine.sldException;
import com.evrivo.engine.sldExceptionResource;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.morphology.WordForm;
import com.evrivo.wrappers.morphology.IMorphologyCore;
import com.evrivo.wrappers.morphology.JNIMorphoData;
import com.evrivo.wrappers.morphology.JavaMorphoData;

/**
 * Class is a wrapper, which works with jni interface to work with moprhology.
 */
public class Morphology {
    private String baseID1;
    private String baseID2;
    private sldTranslatorListener[] translation;
    /**
     * Static and replaced by each constructor, so the most recently built instance decides the
     * active base for all instances.
     */
    private static MorphoBase morphoBase;
    private String pathBase;
    private String word = "";
    private String morphForTranslate = "";
    // переменная характеризующая либо список морфологии внесен, либо произошел переход к др. переводу
    private int indexMorphology = -1;
    /**
     * Both flags are static; changeList set to true means checkWordForMorphology has inserted an
     * extra list row at indexMorphology.
     */
    public static boolean pressedMorphList = false;
    public static boolean changeList = false;
    /**
     * A word containing any of these characters is never sent to the morphology core.
     */
    static final char[] separator = {' ', '-', '.', '\\', '|', '/', '[', ']', ';', ':', ','};
    /**
     * Results of the last checkBaseForm call, or null when there are none; shared by all
     * instances.
     */
    private static WordForm[] wordForm;
    private static final String TAG = "Morphology";
    /**
     * Values stored through ClientState.setMorphologyFlag to record whether the word, its base
     * form and the base form's translation were found.
     */
    public static final int STATE_WORD_YES_AND_BASEFORM_NO = 0;
    public static final int STATE_WORD_YES_AND_BASEFORM_YES = 1;
    public static final int STATE_WORD_NO_AND_BASEFORM_NO = 2;
    public static final int STATE_WORD_NO_AND_BASEFORM_YES = 3;
    public static final int STATE_BASEFORM_YES_AND_TRANSLATE_NO = 4;
    public static final int STATE_BASEFORM_YES_AND_TRANSLATE_YES = 5;
    private Start app;

    public Morphology(Activity app, String pathBase) {
        this.app = (Start) app;
        this.pathBase = pathBase;
        morphoBase = new MorphoBase();
    }

    /**
     * init must run before close, because close reads the pair that init links.
     */
    public Morphology(Activity activity, String pathBase, boolean init) {
        this(activity, pathBase);
        init();
    }

    public IMorphologyCore getMorphoData() {
        return Morphology.morphoBase.getMorphoData();
    }

    public String getMorphologyWordForTranslate() {
        return morphForTranslate;
    }

    public String getWordMorphology() {
        return word;
    }

    public void setWordMorphology(final String STR) {
        word = STR;
    }

    public int getIndexMorphology() {
        return indexMorphology;
    }

    public void setIndexMorphology(final int INDEX) {
        indexMorphology = INDEX;
    }

    /**
     * Метод заполняющий переменные для работы с пакетом морфологии
     */
    private void init() {
        baseID1 = app.getString(R.string.shdd_morph_id1);
        baseID2 = app.getString(R.string.shdd_morph_id2);
        translation = app.getStartThread().getTranslationListener();
        // The new MorphoBase becomes the pair; open gives it baseID2 and points it back at this
        // base.
        morphoBase.open(this.pathBase, baseID1, baseID2, new MorphoBase(), translation, true);
    }

    /**
     * Описывает базу морфологии. Необходим для парного просмотра словарей
     */
    public class MorphoBase {
        private IMorphologyCore morpho;
        private MorphoBase pairMorpho;

        /**
         * Uses the native implementation when ClientState reports its library as loaded, and the
         * Java one otherwise.
         */
        public MorphoBase() {
            if (ClientState.isMorphologyJNILoaded()) {
                morpho = new JNIMorphoData();
            } else {
                morpho = new JavaMorphoData();
            }
        }

        /**
         * With canPair true, opens this base with baseID1 and then the pair with baseID2 and
         * canPair false, which ends the recursion and sets the pair's pairMorpho back to this
         * base. An empty ID leaves the base with a null core; an sldException while opening is
         * printed and the core is kept.
         */
        private void open(String pathBase, String baseID1, String baseID2,
                          MorphoBase item, sldTranslatorListener[] translation, boolean canPair) {
            pairMorpho = item;
            if (0 != baseID1.compareTo("")) {
                try {
                    morpho.open(pathBase, baseID1, translation, new sldPRCFile());
                } catch (sldException e) {
                    e.printStackTrace();
                }
            } else
                morpho = null;

            if (canPair)
                pairMorpho.open(pathBase, baseID2, "", this, translation,
                        false);
        }

        public IMorphologyCore getMorphoData() {
            return morpho;
        }

        public MorphoBase getPair() {
            return pairMorpho;
        }
    }

    /**
     * Метод закрывающий базы морфологии
     */
    public void close() {
        // Closes the active base and its pair and skips null cores; because the two point at each
        // other, this works the same after changeMorpho.
        if (ClientState.isMorphologyActive()) {
            if (null != morphoBase.morpho) {
                try {
                    morphoBase.morpho.close();
                } catch (sldExceptionResource e) {
                    e.printStackTrace();
                }
            }
            if (null != morphoBase.pairMorpho.morpho) {
                try {
                    morphoBase.pairMorpho.morpho.close();
                } catch (sldExceptionResource e) {
                    e.printStackTrace();
                }
            }
        }
    }


    /**
     * Swaps the active base for its pair; calling it twice returns to the first base.
     */
    public void changeMorpho() {
        if (morphoBase.getPair() != null) {
            morphoBase = morphoBase.getPair();
        }
    }

    public IDictionaryInfo getInfo() {
        return morphoBase.morpho.getInfo();
    }

    //get Translation word for morphology-----------------------------------------------------------
    public static String getTranslateMorphology() {
        // Builds a complete HTML page from ClientState.translation1: the header with a morphology
        // section, then the morphology body, then the closing body and HTML tags.
        StringBuilder sbTranslation = new StringBuilder();
        ClientState.translation1.AddHTMLHeaderStart(sbTranslation, false);
        ClientState.translation1.addMorphologyHeader(sbTranslation);
        ClientState.translation1.AddHTMLHeaderEnd(sbTranslation);

        ClientState.translation1.addMorphology(sbTranslation);
        sbTranslation.append("</body></HTML>");
        return sbTranslation.toString();
    }

    /**
     * Method of set word translate.
     *
     * @param word word for whic try to find translate.
     */
    private void initWordFormExt(String word) {
        // A form is marked translatable only when the dictionary finds it and it differs from the
        // looked-up word itself.
        int count = getCountWordForm();
        for (int i = 0; i < count; i++) {
            wordForm[i].translate = (-1 == ResourseApp.getWindowTranslate().wordFindCorrect(wordForm[i].word) || wordForm[i].word.equals(word)) ? false : true;
        }
    }

    public WordForm[] getWordForm() {
        return Morphology.wordForm;
    }

    public int getCountWordForm() {
        return null == wordForm ? 0 : wordForm.length;
    }

    /**
     * Expects at least one form; returns true when every form matches the first, e.g. two results
     * that are both "go".
     */
    public boolean compareAllBaseForm() {
        int len = getCountWordForm();
        String buf = wordForm[0].word;
        for (int i = 1; i < len; i++) {
            if (0 != wordForm[i].word.compareTo(buf)) return false;
        }
        return true;
    }

    /**
     * True only for exactly one form equal to word, meaning the word is its own base form.
     */
    public boolean compareOneBaseFormAndWord(String word) {
        return 1 == getCountWordForm() && 0 == wordForm[0].word.compareTo(word);
    }

    public boolean checkWordForMorphology(String word) {
        //если такого слова нет в основном словаре, то ищем базовую форму этого слова
        if (!ResourseApp.getWindowInput().checkFindWordOfBase(word, false)) {
            // When base forms are found, one list row is added: the word count grows by one, the
            // adapter is updated, and indexMorphology records the current translation index as
            // that row's place.
            if (checkBaseForm(word)) {
                ClientState.setMorphologyFlag(STATE_WORD_NO_AND_BASEFORM_YES);
                changeList = true;
                ClientState.setWordCount(ClientState.getWordCount() + 1);
                app.getAdapter().setCount(ClientState.getWordCount());
                app.getMorphology().setIndexMorphology(ClientState.getIndexForTranslation());
                app.getMorphology().setWordMorphology(word);
                morphForTranslate = word;
                app.getAdapter().notifyDataSetChanged();
                return true;
            }
        }
        // Reached when the word is in the dictionary or when no base form was found.
        ClientState.setMorphologyFlag(STATE_WORD_YES_AND_BASEFORM_NO);
        return false;
    }

    /**
     * Method created for find basic from of word.
     *
     * @param word
     * @return true - find basic from of word.
     */
    public boolean checkBaseForm(String word) {
        // Returns false without touching wordForm when morphology is off, inactive or has no core.
        if (!ClientState.isMorphologyEnabled() || !ClientState.isMorphologyActive()
                || null == getMorphoData())
            return false;

        // A word with separators skips the core and clears wordForm, so the count becomes 0.
        wordForm = checkWordSeparator(word) ? null : morphoBase.getMorphoData().getBaseForms(word);
        initWordFormExt(word);
        return 0 != getCountWordForm();
    }

    /**
     * Method set mode morphology.
     *
     * @param position position selection item in list verifications words.
     * @return new position selection item in list verifications words
     * (may be change).
     */
    public int setModeMorphology(int position) {
        // First branch: the inserted morphology row itself was selected.
        if (changeList && position == getIndexMorphology()) {
            int indexWord;
            checkBaseForm(ClientState.getWordForTranslation());
            morphForTranslate = ClientState.getWordForTranslation();
            pressedMorphList = true;
            // One base form, or several identical ones, can be opened directly: if the dictionary
            // holds it, the selection moves to its index and the translation word and sound switch
            // to it.
            if (1 == getCountWordForm() || compareAllBaseForm()) {
                indexWord = ResourseApp.getWindowTranslate().wordFindCorrect(wordForm[0].word);
                if (-1 == indexWord) {
                    ClientState.setMorphologyFlag(STATE_BASEFORM_YES_AND_TRANSLATE_NO);
                } else {
                    ClientState.setMorphologyFlag(STATE_BASEFORM_YES_AND_TRANSLATE_YES);
                    position = indexWord;
                    ClientState.setWordForTranslation(wordForm[0].word);
                    ResourseApp.getWindowTranslate().setSoundIndex(wordForm[0].word);
                }
            } else {
                // Distinct base forms give no single target, so no translation is opened.
                ClientState.setMorphologyFlag(STATE_BASEFORM_YES_AND_TRANSLATE_NO);
            }
        } else {
            // Positions after the inserted row shift back by one to map onto dictionary indices,
            // e.g. a row at 5 and a position of 7 give 6.
            if (changeList && position > getIndexMorphology()) --position;
            if (checkBaseForm(ClientState.getWordForTranslation())) {
                // Distinguishes a word that is its own only base form from a word that has a
                // different base form.
                if (compareOneBaseFormAndWord(ClientState.getWordForTranslation())) {
                    ClientState.setMorphologyFlag(STATE_WORD_YES_AND_BASEFORM_NO);
                } else {
                    ClientState.setMorphologyFlag(STATE_WORD_YES_AND_BASEFORM_YES);
                }
                morphForTranslate = ClientState.getWordForTranslation();
            } else {
                ClientState.setMorphologyFlag(STATE_WORD_YES_AND_BASEFORM_NO);
            }
        }
        return position;
    }

    /**
     * Checking the presence of separators in word
     *
     * @param word this shlould separate.
     * @return result (true/false). true - has separators flase - has't.
     */
    boolean checkWordSeparator(String word) {
        // For example, "New-York" contains '-' and returns true.
        for (int i = 0, len = separator.length; i < len; i++)
            if (-1 != word.indexOf(separator[i]))
                return true;
        return false;
    }

}
