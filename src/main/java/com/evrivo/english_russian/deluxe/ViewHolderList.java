/*
 * Holds the views of one list row and, when the row has a sound id, makes its speaker button
 * record the list id and ask the sound module to play the row's text.
 */
package com.evrivo.english_russian.deluxe;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ViewHolderList {
	
	long idList;
	int idSound;
	
	TextView text;
	ImageButton icon;
	ProgressBar mWait;
	ImageView morpho;
	
	public ViewHolderList(View convertView){
		text = (TextView) convertView.findViewById(R.id.text);
		icon = (ImageButton) convertView.findViewById(R.id.icon);
		mWait = (ProgressBar) convertView.findViewById(R.id.progress_small_title);
		morpho = (ImageView) convertView.findViewById(R.id.ImageView01);
		
		// A new row starts with the progress and morphology indicators hidden and the speaker icon
		// set.
		mWait.setVisibility(View.GONE);
		morpho.setVisibility(View.GONE);
		icon.setImageResource(android.R.drawable.ic_lock_silent_mode_off);
	}
	

	public void set(final ViewHolderList holder) {

		// An idSound of -1 means the row has no sound, and then no listener is attached here.
		if(-1 != holder.idSound){
			holder.icon.setFocusable(false);
			holder.icon.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					try {
						ClientState.setIndexListSound(idList);
						// Exceptions from the request, including a failed cast of the text to
						// String, are printed instead of thrown.
						ResourseApp.getApp().getSound().getSoundWord((String) holder.text.getText(), holder);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
