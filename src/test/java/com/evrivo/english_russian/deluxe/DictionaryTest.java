package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.view.KeyEvent;

import com.evrivo.engine.sldExceptionInternal;
import com.evrivo.engine.sldExceptionResource;

import org.junit.Test;

public class DictionaryTest extends AppTestBase {

    @Test
    public void enterTranslatesTheTypedWord() throws Exception {
        startInstalled();
        type("cat");
        String html = article(() -> press(KeyEvent.KEYCODE_ENTER));
        System.out.println(html);
        assertEquals(HardcodedConstants.MODE_TRANSLATION, ClientState.getMode());
        assertTrue(html.contains(">cat<"));
        assertTrue(html.contains("кошка"));
        assertTrue(html.contains("data:image/png;base64,"));
        assertTrue(html.contains("font-weight: bold"));
        assertTrue(html.contains("font-style: italic"));
    }
}
