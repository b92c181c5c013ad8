package com.evrivo.morphology;

/**
 * Finds the base forms of a word form.
 */
public interface IMorphology {
    /**
     * MorphoData returns null rather than an empty array when nothing matches.
     */
    WordForm[] getBaseForms(String word);
}
