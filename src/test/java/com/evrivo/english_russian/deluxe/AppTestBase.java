package com.evrivo.english_russian.deluxe;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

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
public abstract class AppTestBase {
    static File built;
    protected ActivityController<Start> controller;
    protected Start app;

    static synchronized File data() throws IOException {
        if (built == null) {
            built = Files.createTempDirectory("parts").toFile();
            DictionaryBuilder.build(new File("stubs/data"), built);
        }
        return built;
    }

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
            Files.copy(new File(data(), id + ".prc").toPath(), new File(context().getFilesDir(), id + ".prc").toPath(),
                    StandardCopyOption.REPLACE_EXISTING);
        }
    }

    /** Keeps the keyboard message from showing, as a "No" answer earlier does. */
    protected static void keyboardMessageOff() {
        prefs().edit().putBoolean("ShowLoadKeyboard", false).commit();
    }

    protected static android.content.SharedPreferences prefs() {
        return context().getSharedPreferences("Start", Context.MODE_PRIVATE);
    }

    protected Start launch() {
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
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
    }

    /** Runs the main looper (as the device would) until the condition holds. */
    protected static void waitFor(Callable<Boolean> condition) {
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
            throw e;
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    protected ListView list() {
        return app.getListView();
    }

    /** The text of list row i, as the adapter binds it. */
    protected String row(int i) {
        View v = app.getAdapter().getView(i, null, list());
        return ((ViewHolderList) v.getTag()).text.getText().toString();
    }
}
