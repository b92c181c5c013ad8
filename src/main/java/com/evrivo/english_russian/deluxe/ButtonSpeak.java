/*
 * Wires the speak image button to launch the platform speech recognizer for free-form speech in
 * the source language of the current direction; visible shows or hides the button.
 */
package com.evrivo.english_russian.deluxe;

import android.content.Intent;
import android.speech.RecognizerIntent;
import android.view.View;
import android.widget.ImageButton;

/**
 * The speak button: asks the speech recognizer for a word; Start.onActivityResult takes the answer.
 */
public class ButtonSpeak {
    private ImageButton speak;

    public ButtonSpeak(final Start app) {
        speak = (ImageButton) app.findViewById(R.id.ButtonSpeak);
        speak.setFocusable(false);
        speak.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                // The language is read at each click, so a direction change counts from the next
                // press.
                intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE,
                        ClientState.getDirectionForTranslation().getFromLang().getShortForm());
                // The request code lets Start tell this answer apart from other activity results.
                app.startActivityForResult(intent, Start.GET_SPEECH_RESULTS);
            }
        });
    }

    public void visible(boolean visible) {
        // GONE also frees the button's layout space.
        speak.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
