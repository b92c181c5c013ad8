/*
 * Holds a word together with its form names and a translate flag.
 */
package com.evrivo.morphology;

public class WordForm {
	public String word;
	public String[] formNames;
	public boolean translate;

}
