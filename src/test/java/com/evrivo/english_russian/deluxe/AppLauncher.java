package com.evrivo.english_russian.deluxe;

import android.view.KeyEvent;

import org.junit.Test;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import stubs.DownloadServer;

/**
 * The README's start command: runs the app under Robolectric, its host here, as a user would
 * (excluded from the test run by its name; phonetics and the speaker are images, marked here).
 * First start: LoadBase downloads the parts from the stand-in server; then each word of the
 * "words" property is typed and Enter pressed. It prints what each screen shows.
 */
public class AppLauncher extends AppTestBase {

    @Test
    public void run() throws Exception {
        // Stopped in finally so the server never outlives the run, even when a step fails.
        DownloadServer server = new DownloadServer(data());
        try {
            launch();
            System.out.println("== LoadBase: no dictionary yet, downloading over the air");
            LoadBase loader = loadBase().get();
            click(loader, R.id.Ok_Load);
            click(loader, R.id.load_base_online_forward);
            // The download must end before LoadBase's answer is handed back.
            waitFor(loader::isFinishing);
            // Start only learns the result when it is handed back here.
            returnToStart(loader);
            System.out.println("== keyboard message: no store visit, don't show it again");
            IncomingMessageDialog message = keyboardMessage().get();
            click(message, R.id.Finish);
            click(message, R.id.VirtualNo);
            returnToStart(message);
            waitFor(() -> ResourseApp.getApp() == app && app.getListAdapter() != null);
            idle();
            System.out.println("== " + ResourseApp.getTitleWindow().getId().getText());
            // At most ten rows, fewer for a shorter list.
            for (int i = 0; i < Math.min(10, app.getAdapter().getCount()); i++) {
                System.out.println("   " + row(i));
            }
            // Defaults to "cat"; trim keeps leading blanks from giving an empty first word.
            for (String word : System.getProperty("words", "cat").trim().split("\\s+")) {
                type(word);
                // Waits until the typed text has been taken in before checking for a match.
                waitFor(() -> !WindowInput.flagEdit);
                if (!found(word)) {
                    // a word of the other language: change direction as the menu does
                    menu(R.id.Direction);
                    System.out.println("== direction: " + ResourseApp.getTitleWindow().getId().getText());
                    type(word);
                    waitFor(() -> !WindowInput.flagEdit);
                    if (!found(word)) {
                        System.out.println("== \"" + word + "\" is in neither direction");
                        continue;
                    }
                }
                // With no row selected (-1), the row to translate is shown, clamped to 0.
                System.out.println("== typed \"" + word + "\": list at " + row(list().getSelectedItemPosition() < 0
                        ? Math.max(ClientState.getIndexForTranslation(), 0) : list().getSelectedItemPosition()));
                String html = article(() -> press(KeyEvent.KEYCODE_ENTER));
                System.out.println("== article");
                System.out.println(text(html));
                app.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                // Back to the main list so the next word is typed there.
                ClientState.recoverySettingMainFromTranslation(app);
                idle();
            }
        } finally {
            server.stop();
        }
    }

    /** Whether Enter on the word opens an article: a headword, or a form that morphology knows. */
    private boolean found(String word) {
        return ResourseApp.getWindowTranslate().wordFindCorrect(word) != -1 || Morphology.changeList;
    }

    /** The article's text: markup dropped, phonetic images marked, character references decoded. */
    static String text(String html) {
        // Sound images are replaced before the general image rule, which would otherwise mark them
        // as phonetics; (?s) lets a style block span lines.
        String s = html.replaceAll("(?s)<style>.*?</style>", "").replaceAll("<img[^>]*window.location='4'[^>]*>", "[sound] ")
                .replaceAll("<img[^>]*>", "[phonetics]")
                .replaceAll("<BR>", "\n").replaceAll("<[^>]+>", "");
        Matcher m = Pattern.compile("&#(\\d+);").matcher(s);
        StringBuffer sb = new StringBuffer();
        while (m.find()) {
            // Each reference becomes its character, e.g. "&#69;" gives "E".
            m.appendReplacement(sb, String.valueOf((char) Integer.parseInt(m.group(1))));
        }
        m.appendTail(sb);
        // Collapses the blank lines left where tags were dropped.
        return sb.toString().replaceAll("\n\\s*\n", "\n").trim();
    }
}
