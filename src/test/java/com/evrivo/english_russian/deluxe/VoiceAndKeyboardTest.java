/*
 * Robolectric tests of speech input and of the keyboard message shown at start. speak answers the
 * app's speech-recognition request with a chosen list of heard words: one word fills the input and
 * selects its row, while several open a pick list. The keyboard tests install the pair without
 * switching the message off, answer it, return to the start screen and check the ShowLoadKeyboard
 * preference.
 */
package com.evrivo.english_russian.deluxe;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;

public class VoiceAndKeyboardTest extends AppTestBase {

    /** Presses the speak button and answers with what the recognizer heard. */
    private void speak(String... heard) {
        click(app, R.id.ButtonSpeak);
        ShadowActivity.IntentForResult asked = shadowOf(app).getNextStartedActivityForResult();
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, asked.intent.getAction());
        // The answer below is delivered for this request, so its code must be
        // Start.GET_SPEECH_RESULTS.
        assertEquals(Start.GET_SPEECH_RESULTS, asked.requestCode);
        Intent answer = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<String>(Arrays.asList(heard)));
        // Delivers RESULT_OK with EXTRA_RESULTS to the request the app started; idle then runs
        // before the outcome is read.
        shadowOf(app).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        idle();
    }

    private String input() {
        return ResourseApp.getWindowInput().getId().getText().toString();
    }

    @Test
    public void oneRecognizedWordFillsTheInputAndSelectsIt() throws Exception {
        startInstalled();
        speak("dog");
        assertEquals("dog", input());
        // The index chosen for translation points at the row that holds the spoken word.
        assertEquals("dog", row(ClientState.getIndexForTranslation()));
    }

    @Test
    public void severalRecognizedWordsOpenAPickList() throws Exception {
        startInstalled();
        // a wrong serial's dialog, shown and closed before, stays out of the pick list
        menu(R.id.Register);
        // The positive button on the register dialog with nothing typed, then the negative button
        // on the dialog that follows.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button2).performClick();
        speak("dog", "day");
        AlertDialog pick = (AlertDialog) ShadowDialog.getLatestDialog();
        // The absence of a partWrong view shows that the latest dialog is the pick list, not the
        // earlier wrong-serial one.
        assertNull(pick.findViewById(R.id.partWrong));
        // One item per heard word; item 1 is day.
        assertEquals(2, pick.getListView().getAdapter().getCount());
        shadowOf(pick).clickOnItem(1);
        idle();
        assertEquals("day", input());
        assertEquals("day", row(ClientState.getIndexForTranslation()));
    }

    @Test
    public void noKeepsTheKeyboardMessageFromShowingAgain() throws Exception {
        install("enru", "ruen");
        launch();
        // keyboardMessageOff is not called here, and the message activity is taken after launch.
        IncomingMessageDialog message = keyboardMessage().get();
        assertEquals(View.GONE, message.findViewById(R.id.LinearLayoutKeyLoadNext).getVisibility());
        click(message, R.id.Finish);
        // Pressing Finish first makes the LinearLayoutKeyLoadNext layout visible.
        assertEquals(View.VISIBLE, message.findViewById(R.id.LinearLayoutKeyLoadNext).getVisibility());
        click(message, R.id.VirtualNo);
        returnToStart(message);
        waitFor(() -> ResourseApp.getApp() == app && app.getListAdapter() != null);
        // getBoolean defaults to true here, so false can only come from a stored value.
        assertFalse(prefs().getBoolean("ShowLoadKeyboard", true));
        restart();
        // After the restart, no activity is started for result.
        assertNull(shadowOf(app).peekNextStartedActivityForResult());
    }

    @Test
    public void theStoreBoxOpensTheStore() throws Exception {
        install("enru", "ruen");
        launch();
        IncomingMessageDialog message = keyboardMessage().get();
        ((CheckBox) message.findViewById(R.id.VisitMarket)).setChecked(true);
        click(message, R.id.Finish);
        // Read from the message activity, which starts the store view itself and then finishes.
        Intent store = shadowOf(message).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertTrue(store.getDataString().endsWith("pname:com.evrivo.ime.softkeyboard"));
        assertTrue(message.isFinishing());
        returnToStart(message);
        waitFor(() -> ResourseApp.getApp() == app && app.getListAdapter() != null);
        // The lookup defaults to false, so true shows that the preference is stored as true.
        assertTrue(prefs().getBoolean("ShowLoadKeyboard", false));
    }
}
