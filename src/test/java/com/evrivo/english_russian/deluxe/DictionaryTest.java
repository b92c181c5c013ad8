/*
 * Checks what the user sees of the dictionary in Start: typing and editing the input, articles and
 * their links, back and forward through articles, switching direction, info articles, and the
 * engine's errors on indexes past the end. Each test installs both parts with startInstalled. The
 * row numbers and counts it uses (28 English rows with "cat" at 3, and 17 Russian rows) come from
 * the data the stubs builder makes.
 */
package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Menu;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

import org.junit.Test;
import org.robolectric.fakes.RoboMenu;

public class DictionaryTest extends AppTestBase {

    /**
     * The nearest headword is selected as each prefix is typed. "zz" sorts after every headword,
     * so the last one, "window", is selected while the input keeps "zz".
     */
    @Test
    public void typingSelectsTheNearestHeadword() throws Exception {
        startInstalled();
        type("ki");
        assertEquals("kitten", row(ClientState.getIndexForTranslation()));
        type("wa");
        assertEquals("water", row(ClientState.getIndexForTranslation()));
        type("zz");
        assertEquals("window", row(ClientState.getIndexForTranslation()));
        assertEquals("zz", ResourseApp.getWindowInput().getId().getText().toString());
    }

    /**
     * R.id.Button deletes one character, turning "dogx" into "dog", and the selection follows once
     * WindowInput.flagEdit is cleared. A long press empties the field and moves the selection back
     * to row 0.
     */
    @Test
    public void backspaceDeletesACharacterAndALongPressClearsTheWord() throws Exception {
        startInstalled();
        type("dogx");
        click(app, R.id.Button);
        waitFor(() -> !WindowInput.flagEdit);
        assertEquals("dog", ResourseApp.getWindowInput().getId().getText().toString());
        assertEquals("dog", row(ClientState.getIndexForTranslation()));
        app.findViewById(R.id.Button).performLongClick();
        idle();
        assertEquals("", ResourseApp.getWindowInput().getId().getText().toString());
        assertEquals(0, ClientState.getIndexForTranslation());
    }

    /**
     * Row 3 is "cat". Its article embeds the phonetics as a base64 PNG and writes bold, italic and
     * underline as inline styles.
     */
    @Test
    public void aRowShowsItsArticle() throws Exception {
        startInstalled();
        String html = tapArticle(3);
        assertEquals(HardcodedConstants.MODE_TRANSLATION, ClientState.getMode());
        assertTrue(html.contains(">cat<"));
        assertTrue(html.contains("data:image/png;base64,"));
        assertTrue(html.contains(">кошка<"));
        assertTrue(html.contains(">asleep<"));
        assertTrue(html.contains("font-weight: bold"));
        assertTrue(html.contains("font-style: italic"));
        assertTrue(html.contains("text-decoration: underline"));
        // the title is written as character references
        assertTrue(html.contains("&#69;&#110;&#103;&#108;&#105;&#115;&#104;"));
    }

    /**
     * "May" and "may" open different articles, so Enter matches case.
     * recoverySettingMainFromTranslation returns to the main screen between look-ups. "mayday" is
     * not a headword, so Enter leaves the mode at MAIN.
     */
    @Test
    public void enterTellsCaseApartAndFindsNothingForAnUnknownWord() throws Exception {
        startInstalled();
        type("May");
        assertTrue(article(() -> press(KeyEvent.KEYCODE_ENTER)).contains(">май<"));
        ClientState.recoverySettingMainFromTranslation(app);
        type("may");
        assertTrue(article(() -> press(KeyEvent.KEYCODE_ENTER)).contains(">мочь<"));
        ClientState.recoverySettingMainFromTranslation(app);
        type("mayday");
        press(KeyEvent.KEYCODE_ENTER);
        idle();
        assertEquals(HardcodedConstants.MODE_MAIN, ClientState.getMode());
    }

    @Test
    public void linksOpenArticlesAndBackAndForwardWalkThem() throws Exception {
        startInstalled();
        tapArticle(3);
        assertTrue(follow(link(0, "dog")).contains(">собака<"));
        Menu menu = new RoboMenu(context());
        app.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.Forward_History_Menu).isEnabled());
        assertTrue(page(ResourseApp.getWindowTranslate().getWeb(), () -> menu(R.id.Back_History_Menu)).contains(">кошка<"));
        app.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.Back_History_Menu).isEnabled());
        assertTrue(menu.findItem(R.id.Forward_History_Menu).isEnabled());
        assertTrue(page(ResourseApp.getWindowTranslate().getWeb(), () -> menu(R.id.Forward_History_Menu)).contains(">собака<"));
        // a word of the pair's language switches direction
        assertTrue(follow(link(1, "собака")).contains(">dog<"));
        assertEquals("Russian-English Dictionary", ClientState.getTitle());
    }

    /**
     * The look-up history is preset in the preferences with two words. Back is still disabled on
     * the first article, which shows that article navigation does not draw on that history.
     */
    @Test
    public void theOldestArticleDisablesBackWhateverTheLookUpHistoryHolds() throws Exception {
        prefs().edit().putInt("HistorySize", 2).putString("HistoryItem0", "tea").putString("HistoryItem1", "milk").commit();
        startInstalled();
        tapArticle(3);
        follow(link(0, "dog"));
        page(ResourseApp.getWindowTranslate().getWeb(), () -> menu(R.id.Back_History_Menu));
        Menu menu = new RoboMenu(context());
        app.onCreateOptionsMenu(menu);
        assertFalse(menu.findItem(R.id.Back_History_Menu).isEnabled());
    }

    /**
     * Each use of Direction toggles the pair. The first shows the 17 Russian rows starting with
     * "вода", and the second brings back "apple" at row 0.
     */
    @Test
    public void directionSwitchesToThePair() throws Exception {
        startInstalled();
        menu(R.id.Direction);
        assertEquals("Russian-English Dictionary", ResourseApp.getTitleWindow().getId().getText().toString());
        assertEquals(17, app.getAdapter().getCount());
        assertEquals("вода", row(0));
        assertEquals("Direction: Russian-English", toast());
        menu(R.id.Direction);
        assertEquals("apple", row(0));
    }

    /**
     * There are two info articles. Menu item id 0 shows the first, "Abbreviations", in
     * webArticles.
     */
    @Test
    public void infoArticlesOpenFromTheInfoMenu() throws Exception {
        startInstalled();
        assertEquals(2, ClientState.getInfoCount());
        assertEquals("Abbreviations", app.getEngine().getInfoName(0));
        String html = page(app.findViewById(R.id.webArticles), () -> menu(0));
        assertEquals(HardcodedConstants.MODE_ARTICLES, ClientState.getMode());
        assertTrue(html.contains("noun"));
        assertTrue(html.contains("verb"));
    }

    /**
     * Word index 28 is one past the last of the 28 words and gives code 257. Info index 2 is past
     * the two articles and gives code 516. Index 27 still returns "window" afterwards, so the
     * engine keeps working after both failures.
     */
    @Test
    public void theDecoderRefusesAnIndexPastTheEndAndAMissingResource() throws Exception {
        startInstalled();
        try {
            app.getEngine().getWordByIndex(28, 0);
            fail();
        } catch (sldExceptionInternal e) {
            assertEquals(257, e.getCode());
        }
        try {
            app.getEngine().getInfoName(2);
            fail();
        } catch (sldExceptionResource e) {
            assertEquals(516, e.getCode());
        }
        assertEquals("window", app.getEngine().getWordByIndex(27, 0));
    }
}
