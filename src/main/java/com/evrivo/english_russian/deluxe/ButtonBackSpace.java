/*
 * Connects the backspace ImageButton to the input EditText. A tap focuses the field and sends it a
 * delete key press. A long press clears the list selection flag and removes the text before the
 * cursor. If the field is not focused or the cursor is at the end, it removes all the text. It
 * then stores the rest in ClientState and in the input list.
 */
package com.evrivo.english_russian.deluxe;

import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

public class ButtonBackSpace
{
    private ImageButton backSpace;
    private EditText window;

    public ButtonBackSpace(Start app){
        backSpace = (ImageButton)app.findViewById(R.id.Button);
        window = ResourseApp.getWindowInput().getId();
        init();
    }

    private void init()
    {
        // The button does not take focus, so focus stays with the text field.
        backSpace.setFocusable(false);

        this.backSpace.setOnClickListener(new View.OnClickListener(){
                public void onClick(View v)
                {
                    requestFocus();
                    // The delete event goes to the field after it has focus; only ACTION_DOWN is
                    // sent.
                    window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
                }
        });

       this.backSpace.setOnLongClickListener(new View.OnLongClickListener()
       {
                public boolean onLongClick(View v)
                {
                    ClientState.setFlagListSelected(false);//закрываем спсиок и выходим из него

                    // For example, with "hello" and the cursor at 2, the text becomes "llo"; a
                    // cursor at or past the end gives "".
                    int place = window.getSelectionEnd();
                    String word = ClientState.getWordForTranslation();
                    // An empty word leaves the field and state unchanged.
                    if(!word.equals(""))
                    {
                        if(place < word.length() && window.isFocused()) {
                            word = word.substring(place);
                        } else {
                            word = "";
                        }
                        window.setText(word);
                        ClientState.setWordForTranslation(word);
                        ResourseApp.getWindowInput().setItemList(word);
                    }
                    return true;
                }
       });
    }

    private void requestFocus()
    {
        if(!window.isFocused())
            window.requestFocus();
    }
    public ImageButton getId()
    {
        return backSpace;
    }
}
