/*
 * A tree node whose constructor sets a color and an italic flag from one boolean; getColor and
 * isItalic read them back.
 */
package com.evrivo.english_russian.deluxe;

import com.evrivo.engine.sldTree;

public class MorphologyTree extends sldTree{
	public MorphologyTree(boolean italic) {
		if(italic) {
			this.color=0xFF;
			this.italic=1;
		}
		else{
			this.color=0;
			this.italic=0;
		}
	}

	public static final int DECODER_LANGUAGE_MORPHOLOGY_PRESSED=3;
	public static final int DECODER_LANGUAGE_MORPHOLOGY_NO_PRESSED=4;

	private int color;
	public int getColor() {
		return this.color;
	}

	private int italic;
	public boolean isItalic() {
		return this.italic!=0;
	}
}
