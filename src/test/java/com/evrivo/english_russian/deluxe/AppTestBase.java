package com.evrivo.english_russian.deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.concurrent.Callable;

import stubs.DictionaryBuilder;

/**
 * Starts the app as a user does: Start under Robolectric, with the parts built by the stubs/ builder.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public abstract class AppTestBase {
    /**
     * Built once per JVM and shared by every test; data() is synchronized so it is built only
     * once.
     */
    static File built;
    protected ActivityController<Start> controller;
    protected Start app;

    static synchronized File data() throws IOException {
        if (built == null) {
            built = Files.createTempDirectory("parts").toFile();
            // The source path is relative to the working directory.
            DictionaryBuilder.build(new File("stubs/data"), built);
        }
        return built;
    }

    /**
     * The app keeps these in static fields, which outlive a test, so each test starts with them
     * cleared.
     */
    @Before
    public void resetStatics() {
        HistoryWeb.clearListWords();
        Morphology.changeList = false;
        Morphology.pressedMorphList = false;
        WindowInput.flagEdit = false;
    }

    protected static Context context() {
        return RuntimeEnvironment.getApplication();
    }

    /** Puts parts (e.g. "enru", "ruen") into internal storage. */
    protected static void install(String... ids) throws IOException {
        for (String id : ids) {
            // REPLACE_EXISTING lets a part be installed again without an exception.
            Files.copy(new File(data(), id + ".prc").toPath(), new File(context().getFilesDir(), id + ".prc").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Keeps the keyboard message from showing, as a "No" answer earlier does. */
    protected static void keyboardMessageOff() {
        // commit rather than apply, so the value is written before Start reads it.
        prefs().edit().putBoolean("ShowLoadKeyboard", false).commit();
    }

    protected static android.content.SharedPreferences prefs() {
        return context().getSharedPreferences("Start", Context.MODE_PRIVATE);
    }

    @After
    public void close() {
        // Skipped once the activity is destroyed, so close can run twice.
        if (controller != null && !app.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    protected Start launch() {
        // setup takes the activity through create, start and resume.
        controller = Robolectric.buildActivity(Start.class).setup();
        app = controller.get();
        return app;
    }

    /** Launches Start and waits until the word list is up. */
    protected Start start() {
        launch();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ResourseApp.getApp() == app && app.getListAdapter() != null;
            }
        });
        idle();
        return app;
    }

    protected static void idle() {
        // Advances the main looper by 400 ms of its clock.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Runs the main looper (as the device would) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
        // A 20-second wall-clock limit; each round advances the looper 20 ms and sleeps 2 ms so
        // background threads get to run.
        long end = System.currentTimeMillis() + 20000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    throw new AssertionError("timed out");
                }
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
                Thread.sleep(2);
            }
        } catch (AssertionError e) {
            // Assertion failures pass through as is; other exceptions from call are wrapped as
            // unchecked.
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Starts with the pair installed and the keyboard message off. */
    protected Start startInstalled() throws IOException {
        install("enru", "ruen");
        keyboardMessageOff();
        return start();
    }

    /** Types a word into the input field as the keyboard does. */
    protected void type(String text) {
        EditText input = ResourseApp.getWindowInput().getId();
        input.requestFocus();
        // Cleared first, then one character at a time, so the field sees each change as keystrokes
        // make it.
        input.setText("");
        for (char c : text.toCharArray()) {
            input.append(String.valueOf(c));
        }
        idle();
    }

    /** Presses a key on the input field. */
    protected void press(int keyCode) {
        ResourseApp.getWindowInput().getId().dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    /** The page the translation view shows, after the translation that action starts. */
    protected String article(Runnable action) {
        return page(ResourseApp.getWindowTranslate().getWeb(), action);
    }

    protected static String page(final WebView web, Runnable action) {
        final Object before = shadowOf(web).getLastLoadDataWithBaseURL();
        action.run();
        // An identity check: only a new load, not the page already shown, ends the wait, and then
        // only once the translation is done.
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != before && (ClientState.isTranslationFinished()
                || TranslationThread.getCurrentTranslationThread() == null
                || !TranslationThread.getCurrentTranslationThread().isAlive()));
        idle();
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    /** Follows a link of the article as the WebView hands it on. */
    protected String follow(String url) {
        final WebView web = ResourseApp.getWindowTranslate().getWeb();
        return page(web, () -> shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url));
    }

    /** The link target an article gives a word: its language, then each character code. */
    protected static String link(int language, String word) {
        StringBuilder sb = new StringBuilder("file:///" + language + "_");
        for (char c : word.toCharArray()) {
            sb.append((int) c).append('_');
        }
        return sb.toString();
    }

    /** The LoadBase that Start asked for, created from Start's request. */
    protected ActivityController<LoadBase> loadBase() {
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        // Kept for returnToStart; the next request overwrites it, so hand each answer back before
        // asking for the next.
        request = shadowOf(app).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(LoadBase.class, request).setup();
    }

    protected Intent request;

    /** The keyboard message that Start asked for. */
    protected ActivityController<IncomingMessageDialog> keyboardMessage() {
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        request = shadowOf(app).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(IncomingMessageDialog.class, request).setup();
    }

    /** Hands an activity's answer back to Start, as the system does when it finishes. */
    protected void returnToStart(android.app.Activity loader) {
        shadowOf(app).receiveResult(request, shadowOf(loader).getResultCode(), shadowOf(loader).getResultIntent());
    }

    /** The text of the last toast, which the app builds from its own layouts. */
    protected static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.message)).getText().toString();
    }

    /** The key listener a view was given, to be called as the view would call it. */
    protected static View.OnKeyListener keys(View view) {
        // View offers no getter for its key listener, so it is read from the framework's private
        // fields by name.
        return ReflectionHelpers.getField(ReflectionHelpers.getField(view, "mListenerInfo"), "mOnKeyListener");
    }

    /** Presses Back on the article, once its translation is done. */
    protected void backFromArticle() {
        // Back is sent only after the translation thread has ended.
        waitFor(() -> !TranslationThread.getCurrentTranslationThread().isAlive());
        // Robolectric's WebView hands no keys to its listener, so the listener is called as the view would
        WebView web = ResourseApp.getWindowTranslate().getWeb();
        keys(web).onKey(web, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Presses Back on the other screens. */
    protected void back() {
        app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        idle();
    }

    /** Leaves the app and starts it again. */
    protected Start restart() {
        // Preferences and files persist; only the activity is new.
        close();
        return start();
    }

    /** Chooses a menu item as the options menu does. */
    protected void menu(int id) {
        app.onOptionsItemSelected(new RoboMenuItem(id));
        idle();
    }

    /** Taps list row i. */
    protected void tap(int i) {
        // A fresh row view is built each time; the item id given is the position.
        View v = app.getAdapter().getView(i, null, list());
        list().performItemClick(v, i, i);
    }

    /** The page the translation view shows after tapping row i. */
    protected String tapArticle(int i) {
        return article(() -> tap(i));
    }

    protected static void click(android.app.Activity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    protected ListView list() {
        return app.getListView();
    }

    /** The text of list row i, as the adapter binds it. */
    protected String row(int i) {
        View v = app.getAdapter().getView(i, null, list());
        // The adapter keeps a ViewHolderList in each row's tag.
        return ((ViewHolderList) v.getTag()).text.getText().toString();
    }
}
