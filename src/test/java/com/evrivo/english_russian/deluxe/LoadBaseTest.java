/*
 * Robolectric tests of the LoadBase activity, which installs dictionary parts. The tests drive it
 * through its buttons, checkboxes and dialogs, starting from a first start with no dictionary.
 * Each test calls openLoadBaseOnFirstStart first, which fills the loader field that the other
 * helpers and assertions use. Downloads come from a local server on DownloadServer.PORT, either
 * stubs.DownloadServer over data() or a JDK HttpServer, and every started server is stopped in a
 * finally block so the port is free for the next test. Results are checked by comparing installed
 * files in the app's files directory byte for byte with the reference .prc files in data(), and by
 * reading the saved preferences.
 */
package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Arrays;

import stubs.DownloadServer;

public class LoadBaseTest extends AppTestBase {

    /**
     * Null until openLoadBaseOnFirstStart runs; afterwards it holds the LoadBase instance that
     * each test clicks through.
     */
    private LoadBase loader;

    /**
     * keyboardMessageOff() runs before launch(), and loadBase() is read only after launch() has
     * run.
     */
    private void openLoadBaseOnFirstStart() {
        keyboardMessageOff();
        launch();
        loader = loadBase().get();
    }

    /** Over the air, only the dictionary, into internal memory. */
    private void installDictionaryOnly() {
        // Ok_Load is pressed before the boxes are touched. Clearing the sound and morphology boxes
        // is why the tests then expect only enru and ruen to arrive, and the forward click starts
        // the transfer.
        click(loader, R.id.Ok_Load);
        ((CheckBox) loader.findViewById(R.id.CheckSound)).setChecked(false);
        ((CheckBox) loader.findViewById(R.id.CheckMorph)).setChecked(false);
        click(loader, R.id.load_base_online_forward);
    }

    /**
     * A path in the app's files directory, where a download to internal storage is expected to
     * land and where the partial enru.tmp is planted.
     */
    private static File internal(String name) {
        return new File(context().getFilesDir(), name);
    }

    /**
     * The reference bytes of part id, read from data(), the same directory the servers are given.
     */
    private static byte[] built(String id) throws Exception {
        return Files.readAllBytes(new File(data(), id + ".prc").toPath());
    }

    /**
     * The text of the R.id.Message view in the most recent dialog; a dialog without that view
     * makes this throw NullPointerException.
     */
    private static String dialogText() {
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.Message)).getText().toString();
    }

    @Test
    public void theFirstStartDownloadsThePairAndShowsTheList() throws Exception {
        DownloadServer server = new DownloadServer(data());
        try {
            openLoadBaseOnFirstStart();
            installDictionaryOnly();
            // LoadBase finishing marks the end of the install, and only after that are files
            // compared.
            waitFor(loader::isFinishing);
            returnToStart(loader);
            // Waits until the start screen is the current app and has a list adapter, so the count
            // below comes from the list it built.
            waitFor(() -> ResourseApp.getApp() == app && app.getListAdapter() != null);
            // 28 rows, the word count of the pair, as StartTest also expects.
            assertEquals(28, app.getAdapter().getCount());
            assertArrayEquals(built("enru"), Files.readAllBytes(internal("enru.prc").toPath()));
            assertArrayEquals(built("ruen"), Files.readAllBytes(internal("ruen.prc").toPath()));
            // The sound box was cleared, so no snen file may appear.
            assertFalse(internal("snen.prc").exists());
            // The default of 0 in getInt is used only if StorageBase was never written.
            assertEquals(HardcodedConstants.USE_INTERNAL_STORAGE, prefs().getInt("StorageBase", 0));
        } finally {
            server.stop();
        }
    }

    @Test
    public void aPartlyDownloadedPartResumesFromItsLength() throws Exception {
        // The first 1000 bytes of the real enru file, planted as enru.tmp, act as a transfer that
        // was cut short. The final file must still equal the full reference, and the .tmp file
        // must no longer exist.
        Files.write(internal("enru.tmp").toPath(), Arrays.copyOf(built("enru"), 1000));
        DownloadServer server = new DownloadServer(data());
        try {
            openLoadBaseOnFirstStart();
            installDictionaryOnly();
            waitFor(loader::isFinishing);
            assertArrayEquals(built("enru"), Files.readAllBytes(internal("enru.prc").toPath()));
            assertFalse(internal("enru.tmp").exists());
        } finally {
            server.stop();
        }
    }

    @Test
    public void aServerThatIgnoresTheRangeReplacesThePartlyDownloadedPart() throws Exception {
        // This uses the same 1000-byte partial, but this server answers every request with status
        // 200 and the whole file. If the client appended that body to the partial, enru.prc would
        // be 1000 bytes too long and the final comparison would fail.
        Files.write(internal("enru.tmp").toPath(), Arrays.copyOf(built("enru"), 1000));
        // Bound to the same localhost port as DownloadServer, so the app reaches it unchanged; a
        // backlog of 0 lets the JDK use its default.
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", DownloadServer.PORT), 0);
        server.createContext("/", exchange -> {
            // getName keeps only the last path segment, so a request for any path maps to that
            // file name in data().
            byte[] body = Files.readAllBytes(new File(data(), new File(exchange.getRequestURI().getPath()).getName()).toPath());
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            openLoadBaseOnFirstStart();
            installDictionaryOnly();
            waitFor(loader::isFinishing);
            assertArrayEquals(built("enru"), Files.readAllBytes(internal("enru.prc").toPath()));
        } finally {
            // A delay of 0 stops the server at once instead of waiting for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void stopAsksAndThenReturnsToTheChoice() {
        // No server is started here; the test only needs the download screen up long enough to
        // press Stop.
        openLoadBaseOnFirstStart();
        installDictionaryOnly();
        assertEquals(View.VISIBLE, loader.findViewById(R.id.load_base_download).getVisibility());
        click(loader, R.id.Stop_Load);
        assertEquals("Stop the download?", dialogText());
        // button1 is the dialog's positive button, which confirms the stop.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        // The main choice layout showing while the activity is not finishing means LoadBase stayed
        // open for a new choice.
        waitFor(() -> loader.findViewById(R.id.main).getVisibility() == View.VISIBLE);
        assertFalse(loader.isFinishing());
    }

    @Test
    public void aServerThatRefusesEndsInTheErrorDialogAfterThreeTries() {
        // No server listens on the port in this test, so every connection fails, and the test
        // waits for the error dialog rather than for a finished activity.
        openLoadBaseOnFirstStart();
        installDictionaryOnly();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        assertEquals("No connection to the server", dialogText());
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertEquals(View.VISIBLE, loader.findViewById(R.id.main).getVisibility());
    }

    @Test
    public void copyingFromAPcAndTheSdCardNeedAMountedCard() {
        openLoadBaseOnFirstStart();
        ((android.widget.RadioButton) loader.findViewById(R.id.ButtonPC)).setChecked(true);
        click(loader, R.id.Ok_Load);
        String howTo = ((TextView) loader.findViewById(R.id.load_base_text_offline)).getText().toString();
        assertTrue(howTo.contains("enru.prc") && howTo.contains("ruen.prc") && howTo.contains("/sdcard/EvriVo"));
        click(loader, R.id.load_base_offline_forward);
        assertEquals("No SD card is mounted.", dialogText());
        click(loader, R.id.load_base_offline_back);
        ((android.widget.RadioButton) loader.findViewById(R.id.ButtonOTA)).setChecked(true);
        click(loader, R.id.Ok_Load);
        ((android.widget.RadioButton) loader.findViewById(R.id.onlineButtonExternal)).setChecked(true);
        // Clears the dialog record, so dialogText can only read a dialog shown after this point,
        // not the one from the PC route.
        ShadowDialog.reset();
        click(loader, R.id.load_base_online_forward);
        assertEquals("No SD card is mounted.", dialogText());
        // The online page stays visible because the external download stopped at the message.
        assertEquals(View.VISIBLE, loader.findViewById(R.id.load_base_online_ota).getVisibility());
    }

    @Test
    public void theComponentsMenuAddsTheSoundPartLater() throws Exception {
        startInstalled();
        // The sound part starts inactive here, so the Components route must be what adds it.
        assertFalse(ClientState.isSoundBaseActive());
        DownloadServer server = new DownloadServer(data());
        try {
            menu(R.id.Components);
            loader = loadBase().get();
            click(loader, R.id.Ok_Load);
            // The dictionary box is disabled and the sound box starts checked.
            assertFalse(loader.findViewById(R.id.CheckDict).isEnabled());
            assertTrue(((CheckBox) loader.findViewById(R.id.CheckSound)).isChecked());
            ((CheckBox) loader.findViewById(R.id.CheckMorph)).setChecked(false);
            click(loader, R.id.load_base_online_forward);
            waitFor(loader::isFinishing);
            // Kept so the wait below can tell when the start screen has built a new adapter and
            // set it on the list.
            Adp before = app.getAdapter();
            returnToStart(loader);
            waitFor(() -> app.getAdapter() != before && app.getListAdapter() == app.getAdapter());
            assertTrue(ClientState.isSoundBaseActive());
            assertArrayEquals(built("snen"), Files.readAllBytes(internal("snen.prc").toPath()));
            // Morphology was deselected, so mren must stay absent.
            assertFalse(internal("mren.prc").exists());
        } finally {
            server.stop();
        }
    }
}
