/*
 * Opens web addresses through the system, and builds the purchase link from the brand's shell id,
 * the registration prefix and the current language.
 */
package com.evrivo.english_russian.deluxe;

import android.content.Intent;
import android.net.Uri;

import java.util.HashMap;

public class WindowBuy {

	public WindowBuy(){}
	public static void getInetAddress(Start app, String s){


		Intent i = new Intent(Intent.ACTION_VIEW);
		Uri u = Uri.parse(s);
		i.setData(u);
		app.startActivity(i);
	}

	private static String shell_id;
	private static String base;
	private static String lang;
	private static String fullAddressBuy;
	
	public static final HashMap<String, Integer> shell_all = new HashMap<String, Integer>();

	static{
		shell_all.put(HardcodedConstants.DUDEN, HardcodedConstants.SHELL_ID_DUDEN);
		shell_all.put(HardcodedConstants.HARRAP, HardcodedConstants.SHELL_ID_HARRAP);
		shell_all.put(HardcodedConstants.MERRIAM, HardcodedConstants.SHELL_ID_MERRIAM);
		shell_all.put(HardcodedConstants.OXFORD, HardcodedConstants.SHELL_ID_OXFORD);
		shell_all.put(HardcodedConstants.PONS, HardcodedConstants.SHELL_ID_PONS);
		shell_all.put(HardcodedConstants.VOX, HardcodedConstants.SHELL_ID_VOX);
		shell_all.put(HardcodedConstants.EVRIVO, HardcodedConstants.SHELL_ID_EVRIVO);
	}
	public static String getBuyLink(Start app){

		// A brand string missing from shell_all yields a null Integer, which String.valueOf writes
		// as the text null.
		shell_id = String.valueOf(shell_all.get(app.getString(R.string.shdd_bernd_dictonary)));
		
		// Drops the first two characters, so a prefix of ab1234 gives a base of 1234; a prefix
		// shorter than two characters throws.
		base = WindowRegister.getPrefix(app).substring(2);		
		lang = Locale.getCurrentLanguage().getFullForm();
		
		// The static fields are overwritten on each call, so only the latest link is kept.
		fullAddressBuy = String.format("http://go.dictshop.example/fcgid/go.fcg?shell=%s&base=%s&lang=%s", shell_id, base, lang);
		
		return fullAddressBuy;
	}
}
