/*
 * Builds an HTML page in the shared StringBuilder sb from the IDS_STR_DEMO_DICT resource text and
 * makes this object ClientState.translation. Each $-marked keyword in that text becomes a link. A
 * status other than 0 leaves sb untouched, and the result is true in every case.
 */
package com.evrivo.english_russian.deluxe;

import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTree;

final class FormattedTextData extends Translation {

	public boolean translate(sldInfo info, sldTree tree, char[] word, int status, int numbers) {

		if (status == 0) {

			ClientState.translation = this;

			char[] text;
			boolean link;
			String tmpLink;
			String linkText = "";
			int i, offset;

			sb = new StringBuilder("");
			blocks.removeAllElements();
			AddHTMLHeaderStart(sb, true);
			AddHTMLHeaderEnd(sb);
			sb.append("<FONT Size=5>\n");
			sb.append("<div align=center>\n");
			tmpLink = ResourseApp.getResourseString(R.string.IDS_STR_DEMO_DICT);
			// The extra slot holds the '\0' terminator that the scan loop stops on.
			text = new char[tmpLink.length() + 1];
			// Copy the string into a zero-terminated char array
			tmpLink.getChars(0, tmpLink.length(), text, 0);
			text[tmpLink.length()] = '\0';
			i = 0;
			offset = 0;
			link = false;
			while(text[i] != '\0') {

				if(text[i] == '$') {

					if(link) {

						sb.append("</a>");
						link = false;
						i++;
						continue;

					} else {

						i++;
						sb.append("<a href=\"");

						// offset is the length of the link keyword in the template text
						switch(text[i]) {

							case 'R':

								linkText = ResourseApp.getResourseString(R.string.shdd_register);
								offset = 12;
								tmpLink = "http://Registration";
								break;

							case 'I':

								linkText = ResourseApp.getResourseString(R.string.shdd_info);
								offset = 4;
								tmpLink = "Info";
								break;

							case 'B':
								
								tmpLink = WindowBuy.getBuyLink(ResourseApp.getApp());
								linkText = ResourseApp.getResourseString(R.string.shdd_buy);
								offset = 3;
								break;

							default:

								continue;
						}

						sb.append(tmpLink);
						sb.append("\">");
						link = true;
					}
				}

				// Once a link opens, linkText replaces the keyword and the keyword is skipped: for
				// "$Info$", i moves from 'I' by offset 4 onto the closing '$', which on the next
				// pass appends </a>.
				if(link) {

					sb.append(linkText);
					i += offset - 1;

				} else if(text[i] == '\n') {

					sb.append("<BR>");

				} else {

					// Every other character is written as a numeric character reference, so 'A'
					// becomes "&#65;".
					sb.append("&#" + (int)text[i] + ";");
				}

				i++;
			}

			sb.append("</FONT></BODY></HTML>");
		}

		return true;
	}

	/**
	 * Empties blocks and resets isNextBlockAtNewLine so the next rendering starts on a fresh line.
	 */
	public void clear() {

		blocks.removeAllElements();
		isNextBlockAtNewLine = true;
	}
}
