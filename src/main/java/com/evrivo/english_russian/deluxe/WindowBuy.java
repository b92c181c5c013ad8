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
	
	/**
	 * Maps the brand name from shdd_bernd_dictonary to the numeric shell id used in the buy link.
	 * A brand not in the map gives the text "null".
	 */
	public static final HashMap<String, Integer> shell_all = new HashMap<String, Integer>();

	static{
		shell_all.put("Duden", 0x1103);
		shell_all.put("Harrap", 0x1108);
		shell_all.put("Merriam-Webster", 0x1104);
		shell_all.put("Oxford", 0x1105);
		shell_all.put("PONS", 0x1106);
		shell_all.put("VOX", 0x1107);
		shell_all.put("EvriVo", 0xE95);
	}
	public static String getBuyLink(Start app){

		shell_id = String.valueOf(shell_all.get(app.getString(R.string.shdd_bernd_dictonary)));
		
		// Drops the first two characters of the prefix; the prefix must be at least two characters
		// long.
		base = WindowRegister.getPrefix(app).substring(2);		
		lang = Locale.getCurrentLanguage().getFullForm();
		
		fullAddressBuy = String.format("http://go.dictshop.example/fcgid/go.fcg?shell=%s&base=%s&lang=%s", shell_id, base, lang);
		
		return fullAddressBuy;
	}
}
