/*
 * Drives Start through AppTestBase to check its screen modes and its look-up history. Each test
 * installs both parts with startInstalled, acts by row taps, menu items and Back presses, and then
 * checks ClientState's mode, which views are visible, the list rows and History. assertMainList
 * holds the checks that every return to the main screen must pass. Each action is followed by idle
 * or by a page wait, so the looper has run the app's answer before anything is asserted.
 */
package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.KeyEvent;
import android.view.View;

import org.junit.Test;

public class ClientStateTest extends AppTestBase {

    /**
     * The built English-Russian data has 28 headwords, so a different count means the wrong
     * direction or a list that was not restored.
     */
    private void assertMainList() {
        assertEquals(HardcodedConstants.MODE_MAIN, ClientState.getMode());
        assertEquals(View.VISIBLE, list().getVisibility());
        assertEquals(View.VISIBLE, ResourseApp.getWindowInput().getId().getVisibility());
        assertEquals(28, app.getAdapter().getCount());
        assertEquals("English-Russian Dictionary", ResourseApp.getTitleWindow().getId().getText().toString());
    }

    @Test
    public void backFromEachScreenReturnsToTheMainList() throws Exception {
        startInstalled();
        tapArticle(3);
        assertEquals(View.GONE, list().getVisibility());
        backFromArticle();
        assertMainList();
        assertEquals(View.GONE, app.findViewById(R.id.webLayout).getVisibility());

        menu(R.id.History);
        assertEquals(HardcodedConstants.MODE_HISTORY, ClientState.getMode());
        assertEquals("History", ResourseApp.getTitleWindow().getId().getText().toString());
        // one press of Back on the list, down and up, leaves the history and no more
        keys(list()).onKey(list(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // The up event of the same press is sent as well, and assertFalse(isFinishing) then shows
        // that it is not taken as a second Back that would close the app.
        keys(list()).onKey(list(), KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertMainList();
        assertFalse(app.isFinishing());

        menu(R.id.About);
        assertEquals(HardcodedConstants.MODE_ABOUT, ClientState.getMode());
        assertEquals(View.VISIBLE, app.findViewById(R.id.webAboutLayout).getVisibility());
        back();
        assertMainList();
        assertEquals(View.GONE, app.findViewById(R.id.webAboutLayout).getVisibility());

        // Item 1 shows an info article in webArticles, and page waits for that view's new load, so
        // the mode check sees the finished switch.
        page(app.findViewById(R.id.webArticles), () -> menu(1));
        assertEquals(HardcodedConstants.MODE_ARTICLES, ClientState.getMode());
        back();
        assertMainList();
        assertEquals(View.GONE, app.findViewById(R.id.webArticlesLayout).getVisibility());
    }

    /**
     * The history lists the newest look-up first and tags each row with its direction. Tapping the
     * "cat" row switches back to English-Russian and moves "cat" to the front again.
     */
    @Test
    public void historyListsLookUpsWithTheirDirectionsAndARowTranslatesAgain() throws Exception {
        startInstalled();
        tapArticle(3);
        backFromArticle();
        menu(R.id.Direction);
        tapArticle(0);
        backFromArticle();
        menu(R.id.History);
        assertEquals(2, app.getAdapter().getCount());
        assertEquals("вода (Rus-Eng)", row(0));
        assertEquals("cat (Eng-Rus)", row(1));
        String html = tapArticle(1);
        assertTrue(html.contains(">кошка<"));
        assertEquals("English-Russian Dictionary", ClientState.getTitle());
        assertEquals("cat", History.getWord(0));
    }

    /**
     * Rows 0 to 20 are looked up, which is 21 words. The cap of 20 drops row 0, leaving row 20
     * newest at index 0 and row 1 oldest at index 19.
     */
    @Test
    public void theHistoryKeepsTheTwentyNewestLookUps() throws Exception {
        startInstalled();
        for (int i = 0; i < 21; i++) {
            tapArticle(i);
            backFromArticle();
        }
        assertEquals(20, History.getSize());
        assertEquals(row(20), History.getWord(0));
        assertEquals(row(1), History.getWord(19));
    }

    /**
     * Restarting checks that the cleared history was also saved, and not only emptied in memory.
     */
    @Test
    public void clearEmptiesTheHistoryForGood() throws Exception {
        startInstalled();
        tapArticle(3);
        backFromArticle();
        menu(R.id.History);
        menu(R.id.Clear_History);
        assertEquals("History cleared", toast());
        assertMainList();
        assertEquals(0, History.getSize());
        restart();
        assertEquals(0, History.getSize());
        assertTrue(ClientState.isHistoryEmpty());
    }

    /**
     * "кошка" is only typed, never looked up, so after the restart it is the selected word and
     * row, but the history still holds "cat" alone.
     */
    @Test
    public void theWordTheDirectionAndTheHistoryOutliveARestart() throws Exception {
        startInstalled();
        tapArticle(3);
        backFromArticle();
        menu(R.id.Direction);
        type("кошка");
        restart();
        assertEquals("Russian-English Dictionary", ResourseApp.getTitleWindow().getId().getText().toString());
        assertEquals("кошка", ResourseApp.getWindowInput().getId().getText().toString());
        assertEquals("кошка", row(ClientState.getIndexForTranslation()));
        assertEquals(1, History.getSize());
        assertEquals("cat", History.getWord(0));
    }
}
