/*
 * Hosts the dictionary word list and drives startup. onCreate loads client state and calls doInit,
 * which either opens the keyboard message activity or starts an Initialisation thread that runs
 * StartThread. On success, message 1 on updateHandler builds the list UI on the main thread; on
 * failure LoadBase is opened, and onActivityResult decides whether to retry doInit or finish.
 * Static fields hold the decoder, sound bundle, morphology and sound objects, which other classes
 * reach through getStart() and the getters. Back key, list, scroll, menu and dialog handling
 * branch on the ClientState mode; onStop saves preferences and onDestroy closes every loaded
 * component.
 */
package com.evrivo.english_russian.deluxe;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsoluteLayout;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evrivo.engine.sldBundle;
import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldDecoder;
import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

import java.util.ArrayList;

public class Start extends ListActivity implements AdapterView.OnItemSelectedListener,
        AdapterView.OnItemClickListener, AbsListView.OnScrollListener {
    private static final String TAG = "Start";

    /**
     * The list height is the screen height minus this value, so an 800-pixel screen gives a
     * 745-pixel list.
     */
    private static final int PADDING = 55; // subtracted from the screen height
                                            // for the list of dictionary
    /**
     * Loadable component
     */
    public static Morphology mMorphology = null;
    /**
     * doCleanup holds this object's lock while it removes sounds and closes the sound cores.
     */
    public static Sound mSound = null;
    /**
     * Sound resource bundle.
     */
    public static sldBundle bundle;

    /**
     * Dictionary decoder.
     */
    public static sldDecoder engine;
    /**
     * Rebuilt from this activity each time onCreateDialog runs.
     */
    private LayoutInflater factory;
    private View textEntryView;
    /**
     * Stays null until the register dialog is first built; the back key handlers and
     * onConfigurationChanged check it before touching the dialog.
     */
    private AlertDialog registerDialog;
    private EditText editDialog;
    /**
     * The most recently created instance, assigned first in onCreate so that getStart() and the
     * progress dialog in doInit can use it.
     */
    private static Start thisApp;
    private static Adp adp;
    private int screenHeight;
    public boolean isInitialized = false;
    /**
     * Set by a back-key ACTION_DOWN seen in listenerKey and cleared on the matching ACTION_UP.
     */
    private boolean down = false;
    private static AbsoluteLayout bilderLayout;
    private View viewWrong;
    /**
     * Captured in onCreateOptionsMenu; setMenu and clearMenu do nothing while it is null.
     */
    private Menu mMenu;
    /**
     * Records the resource id last inflated by setMenu.
     */
    private int idMenuCurrentSelection;
    /**
     * Replaced on every doInit call; onStop reads its startup error flag to decide whether to save
     * settings.
     */
    private StartThread mStartThread;
    
    // Request code.    
    public static final int GET_INITIALISATION = 1;
    /**
     * Request code for speech recognition results, whose matches are read in onActivityResult.
     */
    public static final int GET_SPEECH_RESULTS = 2;
    /**
     * The "result" extra returned by LoadBase, or -1 when that extra is missing.
     */
    private int mCodeReturn;
    /**
     * Static flag that is true only between the keyboard message dialog's result and the next
     * doInit.
     */
    private static boolean onResult;
    
    

    public Morphology getMorphology() {
        return mMorphology;
    }

    public AlertDialog getRegisterDialog() {
        return registerDialog;
    }

    public sldDecoder getEngine() {
        return engine;
    }

    /**
     * Returns null until the first onCreate has run.
     */
    public static Start getStart() {
        return thisApp;
    }

    public Adp getAdapter() {
        return adp;
    }

    /**
     * Gives menu_title when the decoder has info articles and menu_title_small otherwise, as set
     * during initialisation.
     */
    public int getIdMenuMain() {
        return idMenuMain;
    }

    public void setIdMenuDefault(int menu) {
        this.idMenuDefault = menu;
    }

    public int getIdMenuDefault() {
        return idMenuDefault;
    }

    public Menu getMenu() {
        return mMenu;
    }

    public Sound getSound() {
        return mSound;
    }

    public StartThread getStartThread() {
        return mStartThread;
    }

    public sldBundle getBundle() {
        return bundle;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Save reference on Activity.
        thisApp = this;

        // Window features must be requested before setContentView, which runs later in
        // initialisation().
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

        // Stored settings must be loaded before doInit, because isKeyboardMessageView reads the
        // show-keyboard flag from ClientState.
        ClientState.loadFromXml();

        // Cleared so that onPrepareOptionsMenu does not rebuild the menu as it does after a return
        // from the Components screen.
        ClientState.setComponentsMenuPressed(false);
        
        // Reset so that a fresh start may show the keyboard message once.
        onResult = false;
        
        doInit();
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // GET_INITIALISATION results come from LoadBase, which is opened either after a failed
        // startup or from the Components menu item.
        switch (requestCode) {
        case GET_INITIALISATION:
            if (resultCode != RESULT_CANCELED && data != null) {
                mCodeReturn = data.getIntExtra("result", -1);
                // A cancel closes the activity unless LoadBase was opened from the Components
                // menu; OK and LOAD_PC retry initialisation; any other value, including the -1
                // default for a missing extra, finishes.
                switch (mCodeReturn) {
                case HardcodedConstants.RETURN_CODE_CANCEL:
                    ClientState.setComponentsMenuPressed(data.getBooleanExtra("components", false));
                    if (ClientState.isComponentsMenuPressed()) {
                        doInit();
                    } else {
                        finish();
                    }
                    break;
                case HardcodedConstants.RETURN_CODE_OK:
                    doInit();
                    break;
                case HardcodedConstants.RETURN_CODE_LOAD_PC:
                    doInit();
                    break;
                default:
                    finish();
                }
            } else {
                // A cancelled result, or one without data, retries initialisation.
                doInit();
            }
            break;
        case GET_SPEECH_RESULTS:
            switch (resultCode) {
            case RESULT_OK:
                // The "results" extra is tried first, then the platform speech recognizer's key.
                matches = data.getStringArrayListExtra("results");
                if (matches == null) {
                    matches = data.getStringArrayListExtra("android.speech.extra.RESULTS");
                }
                // More than one match opens the pick list; that dialog builds its items from this
                // field, so it has to be set before showDialog.
                if (matches.size() > 1) {
                    showDialog(HardcodedConstants.SPEAK_RESULT_LIST);
                } else {
                    setSpeakWord(matches.get(0));
                }
                break;
            }
            break;
            
        // The keyboard message dialog is started from doInit(); whatever the result,
        // initialisation continues with onResult set so that dialog is skipped.
        case IncomingMessageDialog.REQUEST_CODE:
            switch (resultCode) {
            case RESULT_OK:
                ClientState.setShowLoadKeyBoard(data.getBooleanExtra("showMessageVirtualKeyboard", true));
                break;
            }
            onResult = true;
            doInit();
            break;
            
        // Any unknown request code closes the activity.
        default:
            finish();
        }
    }
        
    /**
     * Puts the recognised word in the input field, moves the caret to its end (length 3 for "cat")
     * and starts the delayed list lookup for it.
     */
    private void setSpeakWord(String s) {
        ResourseApp.getWindowInput().getId().setText(s);
        ResourseApp.getWindowInput().getId().setSelection(s.length());
        ResourseApp.getWindowInput().startCheckTimeList(s);
    }
    
    /**
     * The latest speech matches, which the SPEAK_RESULT_LIST dialog reads for its items and for
     * the choice.
     */
    ArrayList<String> matches;
    ProgressDialog myProgress;
    
    private void doInit() {
        // A new StartThread is built on each call; its checkWordBase result is part of the test
        // for showing the keyboard message.
        mStartThread = new StartThread(this);
        // onResult is set only after the keyboard message dialog returns, so this
        // branch runs at most once per round and the second doInit() goes straight to
        // initialisation instead of looping back to the dialog.
        if (!onResult && isKeyboardMessageView() && mStartThread.checkWordBase()) {
            Intent requestIntent = new Intent(this, IncomingMessageDialog.class);
            startActivityForResult(requestIntent, IncomingMessageDialog.REQUEST_CODE);
        } else {
            onResult = false;
            // Indeterminate progress dialog; the Initialisation thread dismisses it after startup,
            // whether startup succeeded or failed.
            myProgress = ProgressDialog.show(thisApp, null, getString(R.string.shdd_initialisation_message), true);
            new Initialisation(myProgress).start();
        }
    }

    /**
     * Runs on the main thread through updateHandler message 1, only after StartThread reported no
     * startup error, so the decoder is ready here.
     */
    private void initialisation() {
        ClientState.setFirstLaunch(false);
    
        // The list size is taken from the display height before the layout is set.
        this.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        getListView().setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, this.screenHeight - PADDING));
    
        // Choice main layout of application.
        setContentView(R.layout.web);
    
        // Set current language in Locale.java.
        Locale.setCurrentLanguage(new Language(getResources().getConfiguration().locale.getLanguage()));
        
    
        // Set adapter for list of disctionary
        adp = new Adp(thisApp);
        // The decoder's word count becomes the adapter count before the adapter is attached, so
        // the list shows one row per dictionary word.
        ClientState.setWordCount(getEngine().getInfo().getNumberOfWords());
        adp.setCount(ClientState.getWordCount());
        setListAdapter(adp);
    
        // Builds the shared views that ResourseApp serves; the getPhoneticBilder, title and input
        // window calls below depend on it.
        new ResourseApp(thisApp);
    
        // Add View phonetics and picture translations in bilderLayout.
        bilderLayout = (AbsoluteLayout) findViewById(R.id.textAboutLayout);
        bilderLayout.addView(ResourseApp.getPhoneticBilder(), new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // Get current directions.
        if (getEngine().getPair() != null) {
            // Only ever sets the pair flag to true here; a decoder without a pair leaves it as
            // loaded.
            ClientState.setPair(true);
        }
        // Get Title text application.
        ClientState.setTitle(getEngine().getInfo().getText(Locale.getCurrentLanguage().getCode(), sldConst.TextDictionaryName));
        ResourseApp.getTitleWindow().setTitleText(ClientState.getTitle());
    
        // Count info in decoder.
        ClientState.setInfoCount(getEngine().getNumberOfInfo());
        // With at least one info article the main menu becomes menu_title; otherwise it keeps the
        // menu_title_small set where the field is declared.
        if (ClientState.getInfoCount() > 0) {
            idMenuMain = R.menu.menu_title;
            setIdMenuDefault(idMenuMain);
        }
    
        // Set start mode.
        ClientState.setMode(HardcodedConstants.MODE_MAIN);
        ClientState.setTextChanged(true);
    
        getListView().setOnItemSelectedListener(thisApp);
        getListView().setOnItemClickListener(thisApp);
        // Set scroll listener for sound.
        getListView().setOnScrollListener(thisApp);
    
        getListView().setOnKeyListener(listenerKey);
        // The recovery settings and history are loaded before the saved word is put back into the
        // input field.
        ClientState.loadRecoverySettingsFromXml();
        ClientState.loadHistoryFromXml();
        setProgressBarVisibility(true);
    
        // The saved word drives the list search first, then fills the input field, with the caret
        // placed at its end (index 5 for "house").
        ResourseApp.getWindowInput().textChanged(ClientState.getWordForTranslation());
        ResourseApp.getWindowInput().getId().setText(ClientState.getWordForTranslation());
        ResourseApp.getWindowInput().getId().requestFocus();
        ResourseApp.getWindowInput().getId().setSelection(ClientState.getWordForTranslation().length());
    }

    /**
     * The virtual keyboard is wanted only when this string resource reads exactly "true".
     */
    private boolean needVirtualKeyboard() {
        return getString(R.string.shdd_virtual_keyboard).equals("true");
    }

    /**
     * The presence of the EditorInfo class is taken as platform support for input methods.
     */
    public boolean supportVirtKB() {
        boolean key = false;
        try {
            Class.forName("android.view.inputmethod.EditorInfo");
            key = true;
        } catch (ClassNotFoundException e) {
        }
        return key;
    }

    /**
     * True when the keyboard package is installed; getPackageInfo throws NameNotFoundException
     * otherwise.
     */
    private boolean checkKeyboardAPK() {
        boolean key = false;
        try {
            this.getPackageManager().getPackageInfo(IncomingMessageDialog.KEYBOARD_PACKAGE, 0);
            key = true;
        } catch (PackageManager.NameNotFoundException e) {
        }
        return key;
    }

    /**
     * The message is shown only when the keyboard is wanted, the platform supports it, the user
     * has not turned the message off and the keyboard package is absent.
     */
    public boolean isKeyboardMessageView() {
        return needVirtualKeyboard() && supportVirtKB() && ClientState.getShowLoadKeyBoard() && !checkKeyboardAPK();
    }

    /**
     * Back key handling for the list of dictionary.
     */
    private View.OnKeyListener listenerKey = new View.OnKeyListener() {
        // Handles only the back key; every other key returns false, so the list handles it as
        // usual.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                return false;
            }
            // ACTION_UP is handled only when this listener also saw the matching ACTION_DOWN, so a
            // key press that started elsewhere does not close a screen; only the up event runs the
            // switch below, so one press leaves one screen.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                down = true;
                return true;
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (!down) {
                    return false;
                }
                down = false;
            }
            // Any open registration dialog is cleared and removed before the mode changes.
            if (getRegisterDialog() != null) {
                WindowRegister.clearRegistrWindow();
                removeDialog(HardcodedConstants.REGISTER_DIALOG);
            }
            // MODE_ABOUT is handled in onKeyDown.
            switch (ClientState.getMode()) {
            case HardcodedConstants.MODE_TRANSLATION:
                // Translation mode returns to the main list through ClientState.
                ClientState.recoverySettingMainFromTranslation(Start.this);
                break;
            case HardcodedConstants.MODE_HISTORY:
                // In history mode, the first back press only marks the menu as closed; a second
                // press returns to the main list.
                if (ClientState.isMenuVisible()) {
                    ClientState.setMenuVisible(false);
                } else {
                    ClientState.setMode(HardcodedConstants.MODE_MAIN);
                    ClientState.recoverySettingMainFromHistory(Start.this);
                }
                break;
            case HardcodedConstants.MODE_ARTICLES:
                ClientState.setMode(HardcodedConstants.MODE_MAIN);
                ResourseApp.getWindowArticles().getSettingsForMain();
                ClientState.recoverySettingMainFromArticles(Start.this);
                break;
            case HardcodedConstants.MODE_MAIN:
                // In main mode back closes the menu flag first; only when no menu is marked
                // visible does it finish the activity.
                if (ClientState.isMenuVisible()) {
                    ClientState.setMenuVisible(false);
                } else {
                    finish();
                }
                break;
            default:
                break;
            }
            // Every back event that reaches the switch is consumed, whatever the mode.
            return true;
        }
    };

    /**
     * Handler for update information on view.
     */
    private Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // Message 1 is sent by Initialisation after a successful startup; the settings are
                // saved right after the UI is built.
                initialisation();
                // Save settings application
                saveConfigParam();
                break;
            case 2:
                // Message 2 carries phonetic text under the "str" key, which is shown in the
                // phonetic view and made visible.
                Bundle data = msg.getData();
                String str = data.getString("str");
                ResourseApp.getPhoneticBilder().setText(str);
                ResourseApp.getPhoneticBilder().setVisibility(View.VISIBLE);
                break;
            default:
                break;
            }
            super.handleMessage(msg);
        }
    };

    public Handler getUpdateHandler() {
        return updateHandler;
    }

    /**
     * Runs the startup thread and opens LoadBase if startup failed.
     *
     */
    private class Initialisation extends Thread {

        private ProgressDialog myProgress;

        public Initialisation(ProgressDialog myProgress) {
            this.myProgress = myProgress;
        }

        @Override
        public void run() {
            Intent intent;

            // run() is called directly, so the startup work runs on this thread rather than on a
            // further one.
            mStartThread.run();
            if (!mStartThread.getStartupErr()) {
                // Views cannot be touched from this thread, so success is reported to
                // updateHandler as message 1.
                Message m = new Message();
                m.what = 1;
                updateHandler.sendMessage(m);
            } else {
                // On a startup error LoadBase is opened, and its result returns to
                // onActivityResult under GET_INITIALISATION.
                intent = new Intent(Start.this, LoadBase.class);
                Start.this.startActivityForResult(intent, GET_INITIALISATION);
            }

            // The progress dialog is dismissed on both paths.
            myProgress.dismiss();
        }
    };

    /**
     * Ids of items added in code: INFO is the info submenu and also caps the article items, which
     * take ids 0 to 9.
     */
    static final int BUY = 12;
    static final int REGISTER = 11;
    static final int INFO = 10;
    static final int ABOUT = 13;
    /**
     * Default main menu; initialisation switches it to menu_title when info articles exist.
     */
    private int idMenuMain = R.menu.menu_title_small;
    /**
     * Takes idMenuMain's value at construction, because that field is declared and set first.
     */
    private int idMenuDefault = idMenuMain;

    // Show new word from scrolling list.
    public void setWordOfSelection(int position) {
        if (ClientState.getMode() == HardcodedConstants.MODE_MAIN) {

            try {
                if (!ResourseApp.getWindowInput().getId().hasFocus()) {
                    ClientState.setFlagListSelected(true);
                    
                    /** For Morphology */
                    int pos = position;
                    // When the morphology list is active, one extra row sits at the morphology
                    // index. With that index at 5, row 7 maps to decoder index 6 and row 5 shows
                    // the morphology word itself.
                    if (Morphology.changeList) {
                        if (position > getMorphology().getIndexMorphology()) {
                            pos = position - 1;
                        } else if (position == getMorphology().getIndexMorphology()) {
                            ResourseApp.getWindowInput().getId().setText(getMorphology().getWordMorphology());
                            ClientState.setWordForTranslation(getMorphology().getWordMorphology());
                            return;
                        }
                    }
                    // Only the headword is decoded here, without the translation; on a decoder
                    // exception the input field keeps its old text.
                    ClientState.setWordForTranslation(getEngine().getWordByIndex(pos, sldConst.DECODE_NO_TRANSLATE));
                    ResourseApp.getWindowInput().getId().setText(ClientState.getWordForTranslation());
                }
            } catch (sldExceptionResource e) {
                e.printStackTrace();
            } catch (sldExceptionInternal e) {
                e.printStackTrace();
            }
        }
    }

    /** Listeners for list of dictionary */

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        setWordOfSelection(position);
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each list row carries a ViewHolderList tag with its text and sound id.
        ViewHolderList textViewList = (ViewHolderList) view.getTag();
        String s = (String) textViewList.text.getText();
        // The row id serves as the decoder index in main mode.
        int pos = (int) id;
        if (ClientState.getMode() == HardcodedConstants.MODE_HISTORY) {
            // In history mode the row id is mapped through the history entry, and the word is
            // taken from ClientState, which that call is expected to fill.
            pos = ResourseApp.getWindowHistory().getHistoryItemAndIdSound(this, pos);
            s = ClientState.getWordForTranslation();
            ClientState.setMorphologyFlag(Morphology.STATE_WORD_YES_AND_BASEFORM_NO);
        } else {
            ClientState.setCurrentWordHasSound(textViewList.idSound);
        }
        // The mode switches to translation for this index and word, then a TranslationThread
        // decodes the article.
        ClientState.recoverySettingTranslationFromMain(this, pos, s);
        new TranslationThread(this, ClientState.getIndexForTranslation()).start();
    }

    /** Listeners for sound */

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // When the row that has sound scrolls out of view the config state is set. With first item
        // 10 and 8 visible rows, rows 10 to 17 are on screen, so index 18 or 9 triggers it.
        if (ClientState.getIndexListSound() < firstVisibleItem || ClientState.getIndexListSound() >= (firstVisibleItem + visibleItemCount)) {
            ClientState.setConfigState(true);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public boolean onMenuOpened(int featureId, Menu menu) {
        // The visible flag is read by the back handling, which closes the menu before leaving a
        // mode.
        ClientState.setMenuVisible(true);
        return super.onMenuOpened(featureId, menu);
    }

    /**
     * Clears and inflates the given menu. In main mode, except for the translate menu, groups are
     * shown from state: history when it is not empty, direction when a pair exists, registration
     * when unregistered.
     */
    public void setMenu(int idMenuSelection) {
        if (mMenu != null) {
            clearMenu();
            getMenuInflater().inflate(idMenuSelection, mMenu);
            if (ClientState.getMode() == HardcodedConstants.MODE_MAIN && idMenuSelection != R.menu.menu_translate) {
                mMenu.setGroupVisible(R.id.History_Visible, !ClientState.isHistoryEmpty());
                mMenu.setGroupVisible(R.id.Direction_Visible, ClientState.hasPair());
                mMenu.setGroupVisible(R.id.Registration_Visible, !ClientState.isRegistered());
                if (ClientState.isSoundEnabled() && ClientState.isMorphologyEnabled()) {
                    // Components appear when an enabled component is not active. With sound and
                    // morphology enabled, sound active and morphology inactive, the group is
                    // visible.
                    mMenu.setGroupVisible(R.id.Components_Visible, !ClientState.isSoundBaseActive() || !ClientState.isMorphologyActive());
                } else if (ClientState.isSoundEnabled() && !ClientState.isMorphologyEnabled()) {
                    mMenu.setGroupVisible(R.id.Components_Visible, !ClientState.isSoundBaseActive());
                } else if (!ClientState.isSoundEnabled() && ClientState.isMorphologyEnabled()) {
                    mMenu.setGroupVisible(R.id.Components_Visible, !ClientState.isMorphologyActive());
                } else {
                    mMenu.setGroupVisible(R.id.Components_Visible, false);
                }
                // Items in the registration group are checkable as an exclusive set.
                mMenu.setGroupCheckable(R.id.Registration_Visible, true, true);

                int numberOfInfo = ClientState.getInfoCount();
                // Info submenu items use ids 0 to numberOfInfo-1; onOptionsItemSelected routes ids
                // 0 to 9 to the articles, and ids from INFO on belong to other items, so only the
                // first ten articles are listed.
                if (numberOfInfo > 0) {
                    SubMenu info = mMenu.addSubMenu(2, INFO, 1, getString(R.string.shdd_info));
                    info.setIcon(R.drawable.android48_info);
                    info.setHeaderIcon(R.drawable.android48_info);
                    info.add(2, ABOUT, 2, getString(R.string.shdd_about));
                    // Article names come from the decoder by index; one that throws is skipped and
                    // the rest are still added.
                    for (int i = 0; i < numberOfInfo && i < INFO; i++) {
                        try {
                            info.add(2, i, 2, getEngine().getInfoName(i));
                        } catch (sldExceptionResource e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
            // Updated only when a menu exists; with mMenu null nothing is recorded.
            idMenuCurrentSelection = idMenuSelection;
        }
    }

    public void clearMenu() {
        if (mMenu != null) {
            mMenu.clear();
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // After a return from the Components screen, the main menu is rebuilt once so that
        // component visibility reflects the new state.
        if (ClientState.getMode() == HardcodedConstants.MODE_MAIN && ClientState.isComponentsMenuPressed()) {
            setMenu(idMenuMain);
            ClientState.setComponentsMenuPressed(false);
        }

        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // The menu is kept so that setMenu can rebuild it later as the mode changes.
        mMenu = menu;
        switch (ClientState.getMode()) {
        case HardcodedConstants.MODE_HISTORY:
            idMenuDefault = R.menu.menu_history;
            break;
        case HardcodedConstants.MODE_ABOUT:
            if (!ClientState.isRegistered()) {
                idMenuDefault = R.menu.menu_about_mini;
            } else {
                clearMenu();
                return true;
            }
            break;
        case HardcodedConstants.MODE_ARTICLES:
            clearMenu();
            return true;
        case HardcodedConstants.MODE_TRANSLATION:
            // For translation the menu depends on the history position. With a history size of 3,
            // index 0 gives forward_disable, index 2 gives back_disable and index 1 gives the full
            // translate menu; a size of 1 disables both.
            if (ResourseApp.getWindowTranslate().getCurrentHistoryIndex() < 1) {
                if (HistoryWeb.getSize() == 1) {
                    idMenuDefault = R.menu.menu_trnsl_forward_back_disable;
                } else {
                    idMenuDefault = R.menu.menu_trnsl_forward_disable;
                }
            } else if (ResourseApp.getWindowTranslate().getCurrentHistoryIndex() == HistoryWeb.getSize() - 1) {
                idMenuDefault = R.menu.menu_trnsl_back_disable;
            } else {
                idMenuDefault = R.menu.menu_translate;
            }
            break;
        }

        // Main mode matches no case, so it keeps the current idMenuDefault.
        setMenu(idMenuDefault);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Always returns false after handling the item.
        super.onOptionsItemSelected(item);
        switch (item.getItemId()) {
        case R.id.Direction:
            // The true argument is passed on to ClientState.changeDirection with this activity.
            ClientState.changeDirection(this, true);
            break;
        case R.id.History:
            ClientState.setMenuVisible(false);
            ClientState.setMode(HardcodedConstants.MODE_HISTORY);
            setMenu(R.menu.menu_history);
            ResourseApp.getWindowHistory().init();
            break;
        case REGISTER:
        case R.id.Register:
            showDialog(HardcodedConstants.REGISTER_DIALOG);
            break;
        case BUY:
        case R.id.Buy:
            WindowBuy.getInetAddress(this, WindowBuy.getBuyLink(this));
            break;

        case ABOUT:
        case R.id.About:
            ClientState.setMode(HardcodedConstants.MODE_ABOUT);
            clearMenu();
            ResourseApp.getWindowAbout().getAbout();
            break;
        case R.id.Clear_History:
            ClientState.setHistoryEmpty(true);
            ClientState.clearHistory();
            ClientState.setMode(HardcodedConstants.MODE_MAIN);
            ClientState.recoverySettingMainFromHistory(this);
            showToast(getString(R.string.shdd_history_clear), HardcodedConstants.TOAST_CLEAR_HISTORY);
            break;
        case R.id.Components:
            // Components closes the engine, sound, bundle and morphology before opening LoadBase;
            // the "components" extra lets a cancel there re-run doInit instead of finishing.
            doCleanup();
            Intent  intent=new Intent(this, LoadBase.class);
            intent.putExtra("components", true);
            this.startActivityForResult(intent, GET_INITIALISATION);
            // Set after LoadBase is started; onPrepareOptionsMenu and the cancel path read it.
            ClientState.setComponentsMenuPressed(true);
            break;

        case R.id.Back_History_Menu:
            ResourseApp.getWindowTranslate().backHistory();
            break;

        case R.id.Forward_History_Menu:
            ResourseApp.getWindowTranslate().forwardHistory();
            break;

        default:
            // Info articles of the dictionary.
            switch (item.getItemId()) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
            case 8:
            case 9:
                // Article items come from the info submenu built in setMenu, with ids matching the
                // decoder's info indexes.
                clearMenu();
                ClientState.setMode(HardcodedConstants.MODE_ARTICLES);
                ResourseApp.getWindowArticles().getTranslation(item.getItemId());
                break;
            }
        }
        return false;
    }

    /**
     * Show toast.
     *
     * @param toastMessage - Message.
     * @param toastType    - one of the HardcodedConstants.TOAST_* layouts.
     */
    protected void showToast(String toastMessage, int toastType) {
        View layout = null;
        switch (toastType) {
        case HardcodedConstants.TOAST_CLEAR_HISTORY:
            // Inflate the layout.
            layout = inflateView(R.layout.toast_clear_history);
            break;
        case HardcodedConstants.TOAST_CHANGE_DIRECTION:
            // Inflate the layout.
            layout = inflateView(R.layout.toast_direction);
            break;
        case HardcodedConstants.TOAST_REGISTER_COMPLETED:
            layout = inflateView(R.layout.toast_register_completed);
            break;
        }
        // layout is null for any other toastType, so only those values may be passed.
        TextView text = (TextView) layout.findViewById(R.id.message);
        text.setText(toastMessage);
        Toast toast = new Toast(this);
        toast.setView(layout);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.show();
    }

    /**
     * Inflates without a parent, so the layout's root parameters are not applied.
     */
    private View inflateView(int resource) {
        LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return vi.inflate(resource, null);
    }

    /**
     * Every back press is consumed here, so the framework never finishes the activity by default;
     * main, translation and history list handling also runs in listenerKey.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (getRegisterDialog() != null) {
                WindowRegister.clearRegistrWindow();
                this.removeDialog(HardcodedConstants.REGISTER_DIALOG);
            }
            switch (ClientState.getMode()) {
            case HardcodedConstants.MODE_ABOUT:
                ClientState.recoverySettingMainFromAbout(this);
                break;
            case HardcodedConstants.MODE_HISTORY:
                ClientState.setMode(HardcodedConstants.MODE_MAIN);
                ClientState.recoverySettingMainFromHistory(this);
                break;
            case HardcodedConstants.MODE_ARTICLES:
                // Articles mode restores the main settings, then switches mode and rebuilds the
                // main menu.
                ResourseApp.getWindowArticles().getSettingsForMain();
                ClientState.recoverySettingMainFromArticles(this);
                ClientState.setMode(HardcodedConstants.MODE_MAIN);
                setMenu(idMenuMain);
                break;
            }
            handled = true;
        }
        return handled;
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        factory = LayoutInflater.from(this);
        AlertDialog dialog = null;
        switch (id) {
        case HardcodedConstants.REGISTER_DIALOG:
            // A quarter-turn rotation selects the landscape registration layout.
            if (Surface.ROTATION_90 == this.getWindowManager().getDefaultDisplay().getOrientation()) {
                textEntryView = factory.inflate(R.layout.register_dialog, null);
            } else {
                textEntryView = factory.inflate(R.layout.register_dialog_port, null);
            }
            WindowRegister.init(textEntryView);
            editDialog = (EditText) textEntryView.findViewById(R.id.part1);
            // The first field is pre-filled with the prefix from WindowRegister.
            editDialog.setText(WindowRegister.getPrefix(this));
            registerDialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_info).setTitle(R.string.shdd_register)
                    .setView(textEntryView).setPositiveButton(R.string.shdd_register_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // The OK button hands this activity to WindowRegister to check the
                            // entered code.
                            WindowRegister.getOkButton(Start.this);
                        }
                    }).setNegativeButton(R.string.shdd_register_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ClientState.setMenuVisible(false);
                            // Clear data in registered window.
                            WindowRegister.clearRegistrWindow();
                            Start.this.removeDialog(HardcodedConstants.REGISTER_DIALOG);
                        }
                    }).setNeutralButton(R.string.shdd_buy, new DialogInterface.OnClickListener() {

                        public void onClick(DialogInterface dialog, int which) {
                            ClientState.setMenuVisible(false);
                            WindowBuy.getInetAddress(Start.this, WindowBuy.getBuyLink(Start.this));
                        }
                    }).create();
            dialog = registerDialog;
            break;
        case HardcodedConstants.REGISTER_WRONG:
            viewWrong = factory.inflate(R.layout.register_dialog_wrong, null);
            ((TextView) viewWrong.findViewById(R.id.partWrong)).setTextColor(Color.RED);

            dialog = new AlertDialog.Builder(this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(R.string.shdd_register_wrong)
                    .setView(viewWrong).setPositiveButton(R.string.shdd_register_dialog_ok, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            // Removing before showing forces a fresh registration dialog, with
                            // cleared fields, after a wrong entry.
                            Start.this.removeDialog(HardcodedConstants.REGISTER_DIALOG);
                            Start.this.showDialog(HardcodedConstants.REGISTER_DIALOG);
                        }
                    }).setNegativeButton(R.string.shdd_register_dialog_cancel, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int whichButton) {
                            ClientState.setMenuVisible(false);
                            // Clear data in registered window.
                            WindowRegister.clearRegistrWindow();
                            Start.this.removeDialog(HardcodedConstants.REGISTER_DIALOG);
                        }
                    }).create();
            break;
        case HardcodedConstants.SPEAK_RESULT_LIST:
            // The pick list shows the current voice matches; it is removed on choice so the next
            // recognition builds a new list.
            dialog =  new AlertDialog.Builder(this).setItems(matches.toArray(new CharSequence[matches.size()]),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // The list is removed before the word is applied, so the next
                            // recognition builds new items.
                            removeDialog(HardcodedConstants.SPEAK_RESULT_LIST);
                            setSpeakWord(matches.get(which));
                        }
                    }).create();
            break;
        }
        return dialog;
    }

    @Override
    protected void onStop() {
        // Settings are saved only when startup has run without error, so a failed start does not
        // store incomplete state.
        if (mStartThread != null && !mStartThread.getStartupErr()) {
            saveConfigParam();
            if(ClientState.isSoundBaseActive())
                ClientState.setComponentsMenuPressed(false);
            // The morphology flag is reset on every stop that follows a successful start.
            ClientState.setMorphologyFlag(Morphology.STATE_WORD_YES_AND_BASEFORM_NO);
        }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        doCleanup();
        super.onDestroy();
    }

    /**
     * Frees shared resources: the ResourseApp views, the sounds and both sound cores, the bundle,
     * the decoder and the morphology. A close that throws is printed, and the later closes still
     * run.
     */
    void doCleanup() {
        ResourseApp.clearResourse();
        if (mSound != null) {
            // Locking on the sound object makes other code that synchronizes on it wait while the
            // sounds are removed and the cores are closed.
            synchronized (mSound) {
                mSound.removeAllSound();
                if (mSound.getSoundBase().getSoundCore() != null) {
                    try {
                        mSound.getSoundBase().getSoundCore().close();
                    } catch (sldExceptionResource e) {
                        e.printStackTrace();
                    }
                }
                if (mSound.getSoundBase().getPair().getSoundCore() != null) {
                    try {
                        mSound.getSoundBase().getPair().getSoundCore().close();
                    } catch (sldExceptionResource e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        if (bundle != null) {
            try {
                bundle.close();
            } catch (sldExceptionResource e) {
                e.printStackTrace();
            }
        }
        if (engine != null) {
            try {
                engine.close();
            } catch (sldExceptionResource e) {
                e.printStackTrace();
            }
        }
        if (mMorphology != null) {
            mMorphology.close();
        }
    }

    /**
     * Save config Parametrs.
     *
     */
    private void saveConfigParam() {
        // Writes the current word, storage types, component flags and keyboard flag to this
        // activity's private preferences.
        SharedPreferences.Editor ed;
        ed = getPreferences(MODE_PRIVATE).edit();
        ed.putString("TranslationWord", ClientState.getWordForTranslation());
        // Without a direction the "ActiveDirection" key is left as stored.
        if (ClientState.getDirectionForTranslation() != null) {
            ed.putString("ActiveDirection", ClientState.getDirectionForTranslation().getMediumForm());
        }
        ed.putInt("StorageBase", ClientState.getDictionaryStorageType());
        ed.putInt("StorageSound", ClientState.getSoundStorageType());
        ed.putInt("StorageMorph", ClientState.getMorphologyStorageType());
        ed.putBoolean("SoundBase", ClientState.isSoundEnabled());
        ed.putBoolean("WordBase", ClientState.isDictionaryEnabled());
        ed.putBoolean("MorphBase", ClientState.isMorphologyEnabled());
        ed.putBoolean("ShowLoadKeyboard", ClientState.getShowLoadKeyBoard());
        // commit writes the values synchronously before this method returns.
        ed.commit();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // A rotation or other configuration change sets the config state and clears the sound
        // progress.
        ClientState.setConfigState(true);
        if (mSound != null) {
            mSound.clearProgress();
        }
        super.onConfigurationChanged(newConfig);
        // An open registration dialog is rebuilt, so onCreateDialog picks the layout that matches
        // the new rotation.
        if (registerDialog != null && registerDialog.isShowing()) {
            registerDialog.cancel();
            removeDialog(HardcodedConstants.REGISTER_DIALOG);
            showDialog(HardcodedConstants.REGISTER_DIALOG);
        }
    }

    
}
