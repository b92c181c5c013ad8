/*
 * Robolectric tests of the lookup of inflected forms. Each test installs the mren and mrru parts,
 * starts the app, types a word, and checks the extra list row and the article HTML. typeAndWait
 * waits for the static WindowInput.flagEdit to read false before any assertion.
 */
package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Before;
import org.junit.Test;

public class MorphologyTest extends AppTestBase {

    @Before
    public void startWithMorphology() throws Exception {
        // install runs before startInstalled, so both morphology parts are in place when the app
        // starts.
        install("mren", "mrru");
        startInstalled();
    }

    /** Types a word and waits until the list has followed it. */
    private void typeAndWait(String word) {
        type(word);
        waitFor(() -> !WindowInput.flagEdit);
    }

    @Test
    public void anInflectedFormGetsItsOwnRowThatTranslatesTheBaseForm() {
        typeAndWait("went");
        // 29 rows: the 28 dictionary words plus one row for the typed form. A word that gets no
        // lookup leaves 28, as the separator test shows.
        assertEquals(29, app.getAdapter().getCount());
        int row = app.getMorphology().getIndexMorphology();
        assertEquals("went", row(row));
        ViewHolderList holder = (ViewHolderList) app.getAdapter().getView(row, null, list()).getTag();
        assertEquals(View.VISIBLE, holder.morpho.getVisibility());
        // The form's row sits directly before white in the list.
        assertEquals("white", row(row + 1));
        String html = tapArticle(row);
        // The heading may appear as plain text or as character references, so either spelling is
        // accepted.
        assertTrue(html.contains(">Morphology<") || html.contains("&#77;&#111;&#114;&#112;&#104;"));
        assertTrue(html.contains(">went<"));
        assertTrue(html.contains(">past<"));
        assertTrue(html.contains(">идти<"));
        // The word passed on for translation is the base form, not the typed one.
        assertEquals("go", ClientState.getWordForTranslation());
    }

    @Test
    public void aFormWhoseBaseFormIsMissingShowsTheBaseFormsOnly() {
        typeAndWait("geese");
        String html = tapArticle(app.getMorphology().getIndexMorphology());
        assertTrue(html.contains(">geese<"));
        assertTrue(html.contains(">goose<"));
        assertTrue(html.contains(">plural<"));
        assertFalse(html.contains("&#69;&#110;&#103;"));
    }

    @Test
    public void aWordWithASeparatorGetsNoLookup() {
        typeAndWait("ice-creams");
        // A hyphenated word is not looked up: the count stays at 28 and Morphology.changeList
        // stays false.
        assertEquals(28, app.getAdapter().getCount());
        assertFalse(Morphology.changeList);
    }

    @Test
    public void theOtherDirectionUsesTheOtherLanguagesForms() {
        // After the direction switch, the Russian form is resolved through the other part.
        menu(R.id.Direction);
        typeAndWait("кошки");
        String html = tapArticle(app.getMorphology().getIndexMorphology());
        assertTrue(html.contains(">кошки<"));
        assertTrue(html.contains(">cat<"));
    }
}
