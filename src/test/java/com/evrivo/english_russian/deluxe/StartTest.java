/*
 * Robolectric tests of the app's start: with the English-Russian pair installed it shows the title
 * and the 28-word list, and with nothing installed it starts LoadBase.
 */
package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void withThePairInstalledShowsTheWordListAndTitle() throws Exception {
        install("enru", "ruen");
        // The keyboard message is switched off, so start() reaches the word list directly.
        keyboardMessageOff();
        start();
        assertEquals("English-Russian Dictionary", ResourseApp.getTitleWindow().getId().getText().toString());
        assertEquals(28, app.getAdapter().getCount());
        assertEquals("apple", row(0));
        assertEquals("bird", row(1));
        assertEquals("window", row(27));
    }

    @Test
    public void withNoDictionaryOpensLoadBase() {
        launch();
        // Waits until the app has started an activity for result, then takes that intent; its
        // target must be LoadBase.
        waitFor(() -> shadowOf(app).peekNextStartedActivityForResult() != null);
        Intent next = shadowOf(app).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoadBase.class.getName(), next.getComponent().getClassName());
    }
}
