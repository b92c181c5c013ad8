/*
 * Holds the application's screen and lookup state in static fields of a class with no instances,
 * and moves the views between the main list, the article and other screens. Navigation methods set
 * mode, then show or hide the list, input line, backspace and speak buttons, and rebuild title and
 * menu from kept values. changeDirection swaps the shared Start.engine for its pair, and
 * getDirectionForTranslation reads the direction back from whatever engine is current.
 * Registration data is cached in a map, filled lazily from preferences and written back by
 * saveToXml.
 */
package com.evrivo.english_russian.deluxe;

import android.content.SharedPreferences;
import android.view.View;

import com.evrivo.engine.IDictionaryInfo;

import java.util.HashMap;

/**
 * The application's state: the current screen, the word being looked up, the components, and
 * what is kept across restarts in the preferences of Start.
 */
public final class ClientState {

    public static Translation translation1 = new Translation();
    public static FormattedTextData translation2 = new FormattedTextData();
    /**
     * The listener that began the last article, so its page is the one to show.
     */
    public static Translation translation = translation1;

    /**
     * Reset to MODE_MAIN by each loadFromXml; the navigation methods below set MODE_MAIN or
     * MODE_TRANSLATION.
     */
    private static int mode = HardcodedConstants.MODE_MAIN;
    private static String wordForTranslation = "";
    /**
     * Stays -1 until a row is chosen in recoverySettingTranslationFromMain.
     */
    private static int indexForTranslation = -1;
    private static int wordCount;
    private static int infoCount;
    private static String title = "";
    private static boolean pair;
    private static boolean textChanged;
    private static boolean firstLaunch = true;
    private static boolean componentsMenuPressed;
    private static boolean menuVisible;
    private static boolean flagListSelected;
    private static boolean configState;
    /**
     * Volatile, so a write on one thread is seen by reads on another without locking.
     */
    private static volatile boolean measure;
    private static volatile boolean translationFinished;
    /**
     * Starts at -1, before any word's sound id is known.
     */
    private static int currentWordHasSound = -1;
    private static long indexListSound = -1;
    private static int morphologyFlag;
    private static int counterProtectionDict;
    private static boolean showLoadKeyBoard = true;
    private static boolean historyEmpty = true;
    private static boolean registered;
    /**
     * Keyed by dictionary id, each value three ints; filled from preferences on demand and emptied
     * by each loadFromXml.
     */
    private static final HashMap<Integer, int[]> registrationData = new HashMap<Integer, int[]>();

    private static int dictionaryStorageType = HardcodedConstants.USE_INTERNAL_STORAGE;
    private static int soundStorageType = HardcodedConstants.USE_INTERNAL_STORAGE;
    private static int morphologyStorageType = HardcodedConstants.USE_INTERNAL_STORAGE;
    private static boolean dictionaryEnabled, soundEnabled, morphologyEnabled;
    private static boolean soundActive, morphologyActive;
    private static boolean soundJNILoaded, morphologyJNILoaded;

    private ClientState() {
    }

    /**
     * Every persistence method goes through the current Start activity's private preferences, so
     * Start.getStart() must be set first.
     */
    private static SharedPreferences preferences() {
        return Start.getStart().getPreferences(Start.MODE_PRIVATE);
    }

    // ---------------------------------------------------------------- persistence

    /**
     * Reads what Start.saveConfigParam and saveToXml wrote; anything missing gets its default.
     */
    public static void loadFromXml() {
        SharedPreferences p = preferences();
        wordForTranslation = p.getString("TranslationWord", "");
        // Storage types default to internal memory when never written.
        dictionaryStorageType = p.getInt("StorageBase", HardcodedConstants.USE_INTERNAL_STORAGE);
        soundStorageType = p.getInt("StorageSound", HardcodedConstants.USE_INTERNAL_STORAGE);
        morphologyStorageType = p.getInt("StorageMorph", HardcodedConstants.USE_INTERNAL_STORAGE);
        soundEnabled = p.getBoolean("SoundBase", false);
        dictionaryEnabled = p.getBoolean("WordBase", false);
        morphologyEnabled = p.getBoolean("MorphBase", false);
        showLoadKeyBoard = p.getBoolean("ShowLoadKeyboard", true);
        registered = p.getBoolean("Registered", false);
        // Emptied so getRegistrationData reloads each entry from preferences instead of serving
        // values from before the load.
        registrationData.clear();
        // Mode is not kept in preferences: each load returns to the main screen.
        mode = HardcodedConstants.MODE_MAIN;
    }

    /**
     * Writes only the Registered flag and the entries now in the cache; entries not read or set
     * since the last load stay in the preferences as they were.
     */
    public static void saveToXml() {
        SharedPreferences.Editor editor = preferences().edit();
        editor.putBoolean("Registered", registered);
        for (Integer dictId : registrationData.keySet()) {
            int[] data = registrationData.get(dictId);
            // Three ints joined by commas, e.g. {12, 34, 56} is kept as "12,34,56" under
            // "Registration" plus the id.
            editor.putString("Registration" + dictId, data[0] + "," + data[1] + "," + data[2]);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * Runs once the dictionary is open: the kept direction is restored.
     */
    public static void loadRecoverySettingsFromXml() {
        String direction = preferences().getString("ActiveDirection", null);
        // The kept string is parsed into a Direction and compared with equals, since
        // getDirectionForTranslation builds a new object each call; changeDirection flips to the
        // pair, so one call reaches the kept direction, and showMessage false keeps the toast
        // away.
        if (direction != null && hasPair() && !new Direction(direction).equals(getDirectionForTranslation())) {
            changeDirection(Start.getStart(), false);
        }
    }

    /**
     * Serves the cache first; on a miss reads "Registration" plus id, splits it on commas into
     * three ints, caches them and copies them into data, which must hold at least three ints.
     * Returns false, leaving data untouched, when nothing is kept; e.g. "12,34,56" fills data with
     * 12, 34, 56. Synchronized with setRegistrationData so the HashMap is never changed by one
     * while the other reads it.
     */
    public static synchronized boolean getRegistrationData(int dictId, int[] data) {
        int[] kept = registrationData.get(dictId);
        if (kept == null) {
            String s = preferences().getString("Registration" + dictId, null);
            if (s == null) {
                return false;
            }
            String[] parts = s.split(",");
            kept = new int[3];
            for (int i = 0; i < 3; i++) {
                kept[i] = Integer.parseInt(parts[i]);
            }
            registrationData.put(dictId, kept);
        }
        System.arraycopy(kept, 0, data, 0, 3);
        return true;
    }

    public static synchronized void setRegistrationData(int dictId, int[] data) {
        // Cloned, so later writes to the caller's array don't change the kept copy; it reaches the
        // preferences only on the next saveToXml.
        registrationData.put(dictId, data.clone());
    }

    public static void loadHistoryFromXml() {
        // The in-memory list is cleared first so loaded entries are not added to ones already
        // held.
        History.clearListWords();
        History.loadFromXml();
    }

    public static void saveHistoryToXml() {
        History.saveToXml();
    }

    public static void clearHistory() {
        History.clearXml();
    }

    // ---------------------------------------------------------------- screens

    /**
     * From a list row or Enter to the article: morphology may pick another row, and the word
     * goes into both histories.
     */
    public static void recoverySettingTranslationFromMain(Start app, int position, String word) {
        // Kept first so both histories, and a later return to the main screen, use this word.
        wordForTranslation = word;
        if (isMorphologyActive()) {
            // With morphology active the row may be replaced by the one setModeMorphology returns;
            // the stored index is the mapped one.
            position = app.getMorphology().setModeMorphology(position);
        }
        indexForTranslation = position;
        mode = HardcodedConstants.MODE_TRANSLATION;
        app.getListView().setVisibility(View.GONE);
        setInputVisible(false);
        // The list and input are hidden before the article window is shown.
        ResourseApp.getWindowTranslate().wVisible();
        HistoryWeb.addWordRecord(wordForTranslation, getDirectionForTranslation());
        // The article window's history position is reset to 0 for the new word.
        ResourseApp.getWindowTranslate().setCurrentHistoryIndex(0);
        ResourseApp.getWindowHistory().addItem(wordForTranslation, getDirectionForTranslation(), 1);
        // Rebuilds the options menu for the translation mode just set.
        refreshMenu(app);
    }

    public static void recoverySettingMainFromTranslation(Start app) {
        // The article window is hidden and the input restores its own settings before the shared
        // main setup.
        ResourseApp.getWindowTranslate().wGone();
        ResourseApp.getWindowInput().recoverySetting();
        showMain(app);
    }

    public static void recoverySettingMainFromHistory(Start app) {
        showMain(app);
    }

    public static void recoverySettingMainFromAbout(Start app) {
        ResourseApp.getWindowAbout().getLayout().setVisibility(View.GONE);
        showMain(app);
    }

    public static void recoverySettingMainFromArticles(Start app) {
        showMain(app);
    }

    /**
     * Rebuilds the main screen from kept state: list count from wordCount, the title, the input
     * line showing wordForTranslation with the cursor at its end, and the main menu.
     */
    private static void showMain(Start app) {
        mode = HardcodedConstants.MODE_MAIN;
        menuVisible = false;
        app.getAdapter().setCount(wordCount);
        // The adapter is reinstalled only when the list holds another one; notifyDataSetChanged
        // runs either way so the new count shows.
        if (app.getListAdapter() != app.getAdapter()) {
            app.setListAdapter(app.getAdapter());
        }
        app.getAdapter().notifyDataSetChanged();
        app.getListView().setVisibility(View.VISIBLE);
        setInputVisible(true);
        ResourseApp.getTitleWindow().setTitleText(title);
        flagListSelected = true;
        ResourseApp.getWindowInput().getId().setText(wordForTranslation);
        ResourseApp.getWindowInput().getId().setSelection(wordForTranslation.length());
        ResourseApp.getWindowInput().setItemList(wordForTranslation);
        app.setMenu(app.getIdMenuMain());
    }

    private static void setInputVisible(boolean visible) {
        int v = visible ? View.VISIBLE : View.GONE;
        ResourseApp.getWindowInput().getId().setVisibility(v);
        ResourseApp.getButtonBackSpace().getId().setVisibility(v);
        ResourseApp.getButtonSpeak().visible(visible);
        // The phonetic builder is only hidden when the input comes back; hiding the input leaves
        // it as it is.
        if (visible) {
            ResourseApp.getPhoneticBilder().setVisibility(View.GONE);
        }
    }

    private static void refreshMenu(Start app) {
        // Does nothing until the options menu has been created once; otherwise it refills it for
        // the current mode.
        if (app.getMenu() != null) {
            app.onCreateOptionsMenu(app.getMenu());
        }
    }

    /**
     * Swaps the decoder for its pair, and the morphology and sound parts with it.
     */
    public static void changeDirection(Start app, boolean showMessage) {
        // Without a pair nothing changes, not even the title.
        if (app.getEngine().getPair() == null) {
            return;
        }
        // Start.engine is shared static state, so every later reader, getDirectionForTranslation
        // included, sees the pair from here on.
        Start.engine = app.getEngine().getPair();
        if (app.getMorphology() != null) {
            // When Morphology.changeList is set, the input window's morphology setup is redone
            // before changeMorpho.
            if (Morphology.changeList) {
                ResourseApp.getWindowInput().getFirstSettingMorpho();
            }
            app.getMorphology().changeMorpho();
        }
        // The sound base is swapped only when it has a pair; otherwise the old one stays.
        if (app.getSound() != null && app.getSound().getSoundBase().getPair() != null) {
            app.getSound().setSoundBase(app.getSound().getSoundBase().getPair());
        }
        IDictionaryInfo info = app.getEngine().getInfo();
        wordCount = info.getNumberOfWords();
        // The title is text code 2 of the newly current decoder, in the current UI language.
        title = info.getText(Locale.getCurrentLanguage().getCode(), 2);
        ResourseApp.getTitleWindow().setTitleText(title);
        app.getAdapter().setCount(wordCount);
        app.getAdapter().notifyDataSetChanged();
        // The input's list follows the word only while the main screen is up.
        if (mode == HardcodedConstants.MODE_MAIN) {
            ResourseApp.getWindowInput().setItemList(wordForTranslation);
        }
        // The toast names the new direction.
        if (showMessage) {
            app.showToast(app.getString(R.string.shdd_direction_message, getDirectionForTranslation().getFullForm()),
                    HardcodedConstants.TOAST_CHANGE_DIRECTION);
        }
    }

    /**
     * The direction of the open decoder, or null before one is open.
     */
    public static Direction getDirectionForTranslation() {
        if (Start.engine == null || Start.engine.getInfo() == null) {
            return null;
        }
        IDictionaryInfo info = Start.engine.getInfo();
        // A new Direction each call, so callers compare with equals, not ==.
        return new Direction(info.getLanguageCode(), info.getPairLanguageCode());
    }

    // ---------------------------------------------------------------- kept values

    public static int getMode() { return mode; }
    public static void setMode(int m) { mode = m; }
    public static String getWordForTranslation() { return wordForTranslation; }
    public static void setWordForTranslation(String w) { wordForTranslation = w; }
    public static int getIndexForTranslation() { return indexForTranslation; }
    public static void setIndexForTranslation(int i) { indexForTranslation = i; }
    public static int getWordCount() { return wordCount; }
    public static void setWordCount(int c) { wordCount = c; }
    public static int getInfoCount() { return infoCount; }
    public static void setInfoCount(int c) { infoCount = c; }
    public static String getTitle() { return title; }
    public static void setTitle(String t) { title = t; }
    public static boolean hasPair() { return pair; }
    public static void setPair(boolean p) { pair = p; }
    public static void setTextChanged(boolean t) { textChanged = t; }
    public static void setFirstLaunch(boolean f) { firstLaunch = f; }
    public static boolean isComponentsMenuPressed() { return componentsMenuPressed; }
    public static void setComponentsMenuPressed(boolean p) { componentsMenuPressed = p; }
    public static boolean isMenuVisible() { return menuVisible; }
    public static void setMenuVisible(boolean v) { menuVisible = v; }
    public static boolean getFlagListSelected() { return flagListSelected; }
    public static void setFlagListSelected(boolean f) { flagListSelected = f; }
    public static boolean getConfigState() { return configState; }
    public static void setConfigState(boolean c) { configState = c; }
    /**
     * Backed by volatile fields, unlike the other flags here.
     */
    public static boolean getMeasure() { return measure; }
    public static void setMeasure(boolean m) { measure = m; }
    public static boolean isTranslationFinished() { return translationFinished; }
    public static void setTranslationFinished(boolean f) { translationFinished = f; }
    public static int getCurrentWordHasSound() { return currentWordHasSound; }
    public static void setCurrentWordHasSound(int id) { currentWordHasSound = id; }
    public static long getIndexListSound() { return indexListSound; }
    public static void setIndexListSound(long i) { indexListSound = i; }
    public static int getMorphologyFlag() { return morphologyFlag; }
    public static void setMorphologyFlag(int f) { morphologyFlag = f; }
    public static int getcounterProtectionDict() { return counterProtectionDict; }
    public static void setcounterProtectionDict(int c) { counterProtectionDict = c; }
    public static boolean getShowLoadKeyBoard() { return showLoadKeyBoard; }
    public static void setShowLoadKeyBoard(boolean s) { showLoadKeyBoard = s; }
    public static boolean isHistoryEmpty() { return historyEmpty; }
    public static void setHistoryEmpty(boolean e) { historyEmpty = e; }
    public static boolean isRegistered() { return registered; }
    public static void setRegistered(boolean r) { registered = r; }
    /**
     * loadFromXml reads the three storage types, but saveToXml does not write them.
     */
    public static int getDictionaryStorageType() { return dictionaryStorageType; }
    public static void setDictionaryStorageType(int t) { dictionaryStorageType = t; }
    public static int getSoundStorageType() { return soundStorageType; }
    public static void setSoundStorageType(int t) { soundStorageType = t; }
    public static int getMorphologyStorageType() { return morphologyStorageType; }
    public static void setMorphologyStorageType(int t) { morphologyStorageType = t; }
    public static boolean isDictionaryEnabled() { return dictionaryEnabled; }
    public static void setDictionaryEnabled(boolean e) { dictionaryEnabled = e; }
    public static boolean isSoundEnabled() { return soundEnabled; }
    public static void setSoundEnabled(boolean e) { soundEnabled = e; }
    public static boolean isMorphologyEnabled() { return morphologyEnabled; }
    public static void setMorphologyEnabled(boolean e) { morphologyEnabled = e; }
    /**
     * Reads soundActive, which loadFromXml does not set; soundEnabled is the value kept in
     * preferences.
     */
    public static boolean isSoundBaseActive() { return soundActive; }
    public static void setSoundActive(boolean a) { soundActive = a; }
    public static boolean isMorphologyActive() { return morphologyActive; }
    public static void setMorphologyActive(boolean a) { morphologyActive = a; }
    public static boolean isSoundJNILoaded() { return soundJNILoaded; }
    public static void setSoundJNILoaded(boolean l) { soundJNILoaded = l; }
    public static boolean isMorphologyJNILoaded() { return morphologyJNILoaded; }
    public static void setMorphologyJNILoaded(boolean l) { morphologyJNILoaded = l; }
}
