/*
 * Builds an HTML page for one dictionary article from the text chunks that the engine passes to
 * translate. The start call resets all state and opens the style sheet. Each middle call stores a
 * TranslationBlock and writes a CSS class for any style combination not seen before. The finish
 * call closes the style sheet, adds the title, sound icon and morphology sections, then turns the
 * joined text into spans and click links through ComposeTranslation. Phonetic runs become PNG
 * images: their text goes to the UI handler, the code waits on ClientState's measure flag, and the
 * view's drawing cache is embedded as base64.
 */
package com.evrivo.english_russian.deluxe;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;

import com.evrivo.engine.sldConst;
import com.evrivo.engine.sldInfo;
import com.evrivo.engine.sldTranslatorListener;
import com.evrivo.engine.sldTree;
import com.evrivo.morphology.WordForm;

import java.io.ByteArrayOutputStream;
import java.util.Vector;

public class Translation implements sldTranslatorListener {

    /**
     * Base64 PNG data that getSound writes straight into a data: URI, so the icon needs no
     * separate file.
     */
    private final static String imageString = "iVBORw0KGgoAAAANSUhEUgAAACAAAAAgCAYAAABzenr0AAAABHNCSVQICAgIfAhkiAAABhRJREFUWIXtl21oFEcYx/+zr3d7r5vYXBPvxaRNxIhCrC8pCLWlpoLapFIjNfXLBUwL7ceCWkGUEhBpU2gqKsUPfmhIkBILRawUvNRordoXaFKISUwraCKJMbncJXt7O9MPN3ts0tQmodAvDjws7Dwzz2/+z8zss8DT9j83spRBjDECQHCMZwAoIYQtdi5pCcEFPk7lTwrAAGACsOYBdS6SzYUUlhBcAeDr6up6Ph6PfxWPx88BcAMQ5/GVeZ/GgUUOtTgAxhhhjIkAXAAC7e3tL7a1tV2glG7xer2V/L3g9EdOHe3MmTNVTU1NHw8ODj5jgzoh/hWAO4t8cLC1tfWN69evt2uaFiktLYXH4wEP5lwZASB3dXVFbty48WUqldp//PjxzwAEuBL5uE8EcKzEA6Dg6NGjBwYHBz8vKCjQVqxYAVHMq04AEK6UvUGlW7dufVhWVhYJh8NIpVKvHzp06F0AXgCyrYJgy8sYUxljGmPMw80LwAcg2N/fHz5w4EDr48eP3y8pKRGWL18OQogNOWvVPB0uAOLmzZvPRCKR8Wg0imXLlmFoaOiDtra2tXa/rYDAXwQALAMQ4lYE4Nlr166taW1tbc9kMjuj0Sh0XQdjDJRSUEphWZY9jwLA29zc/MqxY8e2A1A2btx4JxqNHnS73YhEItA0TU4kEge5ojJjjEi2xPv27fsFQLG9HFEUoSgKVFWFqqqIxWJwuVyglM4CcKTSderUqRd6enraKKVCR0dHbX19fe+WLVu+ffDgwXlN094sLCzEyMjIS52dneV1dXU/A8hIXApXeXl5scfjgSTlrgZBECBJEgghebntgDaAQ36ht7dX7+/vP1dUVOQdHx/HpUuXmuvr63cDMNauXXsykUjsCgaDwqNHj4Tu7u636+rqegGk7dtMcrvd0DQNiqJAUZQ8iHO185kgCADAKisrp1atWvV9WVkZioqKkM1mN5w9e3Y9ALZ69eohQRCuqqoKt9uNVCpVzVMm5k/Bk4LMZ3PSQAGYNTU1HxFCjGAwCFVV0dfXt52nx/R4PN2UUqiqCsuyKiYnJ11/A7Asa1FGKYVpmnmASCTykFJ6lRACt9uNmZmZlRyAejyeAdM0oSgKCCFyd3d3CIAgzVVgIW2eU8CQ+w5YpmmOG4YBRVGQyWR0nmImy/JjDgtRFDE9Pe0GHB+jpQLMOQlCMpnUp6en7T00yftIMpkMGoaRcxQE+Hy+6VkAtqwLBbBTwAEEAPLw8LBvbGxsg8vlAiEEXq/3d+TSIzx8+PC5TCYDWZYBwNy0adMIAPpfKSACkE+fPv2WYRj+QCAA0zQRDoe7OYAyOjpaZZomZFmGLMt9fr9/ZhaAPelCAWzjx5DcvXtXM03zvZKSEhBCQCkdbGxs/A4Abt++HRodHX1Z0zQwxuD3+28CyACwJOQ2kLkYCDsFjpTR0tLSdGVlZUsqlTqYTqdVn893ggeROzo6GrPZrKqqKkzTxLp16847ASwARjgc/lPX9ejcQIZhYHJyEslk0j5ys1KQzWbBZZ7Zu3fvycuXL18dGhqqicfjXwMgnZ2dK+/fv9+g6zokSQJj7Obu3bt/Ra6KohKALIBUU1PTBuS+1bKDQRwZGSm8cuXKUVEUa6amppBOp2ddRo57IAPA3Lp16w8AfgQgTUxM6BcuXPhEURTN7/fDsiysWbPmUwBpACYhhAk2PYAJAGMARhw2HAqF7uzZs2d/OBw+HAwG036/H6Io5veAo9kQ09yslpaWRl3XV4dCIciyDK/X+1VDQ0PC7gcAgRDCCCEWIcQghKQJISnbAExxsNGdO3d+UVVVVavrek8gEICiKHP3C+NzUQ6Tra6uvhiLxQaLi4shSdIfDQ0NhwEkAWTs4vSJFRGfMMuJJ9avX//Tjh07dhUXF58tKChAMBi0XbPIbeY8DABz27Ztv9XW1m5XFOWbioqKd2Kx2DBXO0++4P8CR3nmAuC7ePHiqwMDAyfGxsbuHTly5DUASUJIxuFvl+8ycveEnaIsV2nxzVG+uRlj+r1795YnEolSXsqJ/+Av8DHC3JIcWPqfkV3K2Sm0sMQ/o6ftL5Dcfd6kpbxqAAAAAElFTkSuQmCC";

    /**
     * One entry per middle chunk, in arrival order; starts ascend and follow one another, which
     * the forward-only searches in ComposeTranslation and PrintWord rely on.
     */
    public Vector<TranslationBlock> blocks = new Vector<TranslationBlock>();
    protected boolean isNextBlockAtNewLine = false;
    /**
     * The HTML being built; it is cleared at each start block and is complete only after the
     * finish block.
     */
    public StringBuilder sb = new StringBuilder();
    /**
     * Text of every chunk joined in order; each block's start is an offset into it.
     */
    public StringBuffer tr = new StringBuffer();
    /**
     * Running offset: the start of the next block to be added.
     */
    int star = 0;
    /**
     * Style for each CSS class number, so trees[N] matches class trN in the sheet; PrintFormatted
     * reads the phonetic colour from here.
     */
    private sldTree[] trees;
    private boolean flagR;
    /**
     * Index of the stored style matched by the current chunk; valid only while flagR is set.
     */
    private int CurTree;
    private boolean AdditionalEntryFlag;
    /**
     * Next free class number; AddHTMLHeaderContinue names the class from it, so it is incremented
     * only after that call.
     */
    private int treeIndex;
    /**
     * Set when the current phonetic run stands on a line of its own; it selects the image's bottom
     * margin.
     */
    private boolean fonetic_new_line;
    /**
     * Block cursor shared by ComposeTranslation, which resets it, and PrintWord, which advances
     * it.
     */
    private int indBlock;
    /**
     * Copy of the text being composed, with a trailing 0 so the scans stop at the end without a
     * length check.
     */
    char bufres[];
    /**
     * Collects the characters of the current phonetic piece until getPhoneticBitmap turns them
     * into an image.
     */
    private StringBuffer fonetic = new StringBuffer();

    @Override
	public boolean translate(sldInfo pSldInfo, sldTree pTree, char[] pBuffer, int pBlockNumber, int pNumChunks) {
        // An info article starts an additional entry; it is treated as a start block, but the
        // flag stays set until the end block so that titles, sound and morphology are skipped and
        // plain formatting is used.
        if (sldConst.DECODE_INFO_START == pBlockNumber) {
            AdditionalEntryFlag = true;
            pBlockNumber = sldConst.DECODE_TRANSLATION_START;
        }

        if (pBlockNumber == sldConst.DECODE_TRANSLATION_START) {
            // Publishes this instance before any chunk arrives.
            ClientState.translation = this;
            // Two more slots for the morphology styles that addMorphologyHeader may take first.
            trees = new sldTree[pSldInfo.getNumberOfTrees() + 2];
            treeIndex = 0;
            CurTree = 0;
            flagR = false;
            blocks.removeAllElements();
            sb.delete(0, sb.length());
            tr.delete(0, tr.length());
            star = 0;
            indBlock = 0;

            // Passing false adds the rule that shows links black and without underline, so
            // clickable words look like plain text.
            AddHTMLHeaderStart(sb, false);
            if (!AdditionalEntryFlag) {
                // Only a main entry reports its chunk count to NodeWorking.
                NodeWorking.setChunksToGo(pNumChunks);
                switch (ClientState.getMorphologyFlag()) {
                    case Morphology.STATE_WORD_YES_AND_BASEFORM_YES:
                    case Morphology.STATE_BASEFORM_YES_AND_TRANSLATE_YES:
                        addMorphologyHeader(sb);
                        break;
                }
            }
        } else if (sldConst.DECODE_TRANSLATION_FINISH != pBlockNumber) {
            // A middle chunk: it gets a block plus a class number for its style.
            TranslationBlock b = new TranslationBlock(pBuffer, pTree);

            // Every stored style is searched; slots 0 and 1 stay empty when addMorphologyHeader
            // has taken them for the two morphology styles.
            for (int c = 0; c < treeIndex; ++c){
                if (trees[c] != null && pTree.isBold() == trees[c].isBold() &&
                        pTree.isItalic() == trees[c].isItalic() &&
                        pTree.isUnderline() == trees[c].isUnderline() &&
                        pTree.getFontSize() == trees[c].getFontSize() &&
                        pTree.getColor() == trees[c].getColor() &&
                        pTree.getLevel() == trees[c].getLevel()) {
                    flagR = true;
                    CurTree = c;
                    break;
                }
            }
            // The style is new, so its class is written under the current treeIndex number and
            // stored in that same slot.
            if (!flagR){
                AddHTMLHeaderContinue(sb, pTree);
                trees[treeIndex] = pTree;
                b.tree = treeIndex;
                treeIndex++;
            }
            else b.tree = CurTree;
            // Cleared so that the next chunk starts matching afresh.
            flagR = false;

            tr.append(String.valueOf(b.text));

            // The block starts where the previous one ended; lengths 3 and 2 give starts 0 and 3
            // and leave star at 5.
            b.start = star;
            star += b.getLen();
            blocks.addElement(b);
        } else {
            // Closes the style sheet and opens the body, so all output below goes into the body.
            AddHTMLHeaderEnd(sb);

            if (!AdditionalEntryFlag) {
                switch (ClientState.getMorphologyFlag()) {
                    // In this mode the morphology section comes before the dictionary title; in
                    // the other mode it follows the translation.
                    case Morphology.STATE_BASEFORM_YES_AND_TRANSLATE_YES:
                        addMorphology(sb);
                        break;
                }

                // The dictionary name is fetched in the current interface language.
                AddTitle(sb, pSldInfo.getText(Locale.getCurrentLanguage().getCode(), sldConst.TextDictionaryName));
                // Any value other than -1 adds the sound icon after the title.
                if (-1 != ClientState.getCurrentWordHasSound()){
                    getSound(sb);
                }
            }

            ComposeTranslation(blocks, sb, tr);

            if (ClientState.getMorphologyFlag() == Morphology.STATE_WORD_YES_AND_BASEFORM_YES) {
                addMorphology(sb);
            }
            sb.append("</body></HTML>");
            // Reset so that the next article is a main entry unless it also begins with an info
            // block.
            AdditionalEntryFlag = false;

            ClientState.setTranslationFinished(true); // finished
        }
        return true;
	}

    @Override
    public boolean getRegistrationData(int dictId, int[] registrationData) {
        return ClientState.getRegistrationData(dictId, registrationData);
    }

    @Override
    public void saveRegistrationData(int dictId, int[] registrationData) {
        // The data is stored and then written out at once through saveToXml.
        ClientState.setRegistrationData(dictId, registrationData);
        ClientState.saveToXml();
    }

    /**
     * Writes the text centred in a one-row table; buf is one char longer to hold the terminator.
     */
    private void AddTitle(StringBuilder pData, String pDictName) {
        char[] buf = new char[pDictName.length() + 1];

        pData.append("<table width=\"100%\" cellpadding=\"0\" cellspacing=\"0\">\n<tr>\n<td height=\"40\">\n" +
                "<div align=center>\n<b>\n<div class='line title'>");
        int n = pDictName.length();
        pDictName.getChars(0, n, buf, 0);
        buf[n] = 0;

        // The terminating 0 stops the loop, so any '\0' inside the name also ends the title there.
        // Each character is written as a numeric entity, so a 'A' becomes "&#65;".
        for(int i = 0; buf[i] != '\0'; i++){
            // Characters that are not defined in Unicode are left out.
            if (Character.isDefined(buf[i]))
                pData.append("&#" + (int)buf[i] + ";");
        }
        pData.append("</div></b>\n</div>\n</td>\n</tr>\n</table>\n");
    }

    protected void AddHTMLHeaderStart(StringBuilder pData, boolean pAddImagePath) {
        pData.append("<HTML>\n<style>\n");
        if (!pAddImagePath) {
            pData.append("a {\n\tcolor: #000000;\n text-decoration: none;\n}\n");
        }
    }

    /**
     * Writes class .trN for this style, where N is treeIndex. Only the low 24 bits of the colour
     * are used, each channel as two hex digits: 0x00FF0A05 gives r=255, g=10, b=5 and so #ff0a05.
     */
    private void AddHTMLHeaderContinue(StringBuilder pData, sldTree pTree){
        int aColor = pTree.getColor();
        int r = ((aColor >>> 16) & 0xFF);
        int g = ((aColor >>> 8) & 0xFF);
        int b = (aColor & 0xFF);

        pData.append(".tr" + treeIndex + "{\n");
        pData.append("\tcolor:#");
        // toHexString gives a single digit below 16, so a leading 0 is added to keep six digits.
        if (r < 16) {
            pData.append("0");
        }
        pData.append(Integer.toHexString(r));

        if (g < 16) {
            pData.append("0");
        }
        pData.append(Integer.toHexString(g));

        if (b < 16) {
            pData.append("0");
        }
        pData.append(Integer.toHexString(b));

        pData.append(";\n");

        if (pTree.isBold()) {
            pData.append("\tfont-weight: bold;\n");
        }
        if (pTree.isItalic()) {
            pData.append("\tfont-style: italic;\n");
        }
        if (pTree.isUnderline()) {
            pData.append("\ttext-decoration: underline;\n");
        }
        // Only the large and small sizes add a rule; any other size keeps the body's 12pt.
        if (pTree.getFontSize() == TranslationBlock.bftLarge) {
            pData.append("\tfont-size: large;\n");
        }
        if (pTree.getFontSize() == TranslationBlock.bftSmall) {
            pData.append("\tfont-size: small;\n");
        }
        if (pTree.getLevel() == TranslationBlock.btLevelSub) {
            pData.append("\tvertical-align: sub;\n");
        }
        if (pTree.getLevel() == TranslationBlock.btLevelSuper) {
            pData.append("\tvertical-align: super;\n");
        }
        pData.append("}\n\n");
    }

    private void getSound(StringBuilder pData){
        pData.append("<img src=\"data:image/png;base64,");
        pData.append(imageString);
        // A click sets window.location to '4', which the host page sees as a navigation; the icon
        // floats to the right.
        pData.append("\" align=right onclick=\"javascript: window.location='"+4+"'\" ");
        pData.append("style=\"margin:0px 0px 0px 2px;\"/>");
    }

    /**
     * Builds its own text and block list side by side, with startMorph tracking each block's
     * offset, then renders them through ComposeTranslation. A word form "go" with form names inf
     * and pres adds " go," then " inf," and " pres.\n".
     */
    protected void addMorphology(StringBuilder pData) {
        AddTitle(pData,  ResourseApp.getApp().getString(R.string.shdd_translate_morph_title));
        StringBuffer morphText = new StringBuffer(ResourseApp.getApp().getString(R.string.shdd_translate_morph_find, ResourseApp.getApp().getMorphology().getMorphologyWordForTranslate()));
        int startMorph = 0;
        Morphology mBase = ResourseApp.getApp().getMorphology();
        WordForm wordForm[] = mBase.getWordForm();
        int lenBaseForm = mBase.getCountWordForm();
        Vector<TranslationBlock> blocksMorph = new Vector<TranslationBlock>();
        // The header text gets the not-pressed language, which PrintWord never turns into a link;
        // a word form gets the pressed (clickable) one only when it is marked translate and the
        // base form's translation is not already shown.
        blocksMorph.add(new TranslationBlock(startMorph, morphText.length(), 0,
                MorphologyTree.DECODER_LANGUAGE_MORPHOLOGY_NO_PRESSED));
        // The header text takes the first block, so word forms begin right after it.
        startMorph += morphText.length();
        for (int i = 0; i < lenBaseForm; i++) {
            String tempStr = addFormatText(wordForm[i].word, false);
            blocksMorph.add(new TranslationBlock(startMorph,
                    tempStr.length(),
                    0,
                    (wordForm[i].translate && (ClientState.getMorphologyFlag() != Morphology.STATE_BASEFORM_YES_AND_TRANSLATE_YES)
                            ? MorphologyTree.DECODER_LANGUAGE_MORPHOLOGY_PRESSED
                            : MorphologyTree.DECODER_LANGUAGE_MORPHOLOGY_NO_PRESSED)));
            startMorph+= tempStr.length();
            morphText.append(tempStr);
            String[] formName = wordForm[i].formNames;
            int lenMorphArray = formName.length;
            for (int j = 0; j < lenMorphArray; j++) {
                tempStr = addFormatText(formName[j], j == lenMorphArray - 1);
                blocksMorph.add(new TranslationBlock(startMorph,
                                                    tempStr.length(),
                                                    1,
                                                    MorphologyTree.DECODER_LANGUAGE_MORPHOLOGY_NO_PRESSED));
                startMorph += tempStr.length();
                morphText.append(tempStr);
            }
        }
        // ComposeTranslation resets indBlock and bufres, so this is safe before or after the main
        // translation is composed.
        ComposeTranslation(blocksMorph, pData, morphText);

    }

    private String addFormatText(String s, boolean end) {
        // Each item gets a leading space and a comma, and the last name of a form gets ".\n"
        // instead.
        return " " + s + (end ? ".\n" : ",");
    }

    protected void addMorphologyHeader(StringBuilder pData) {
        // Slots 0 and 1 of the CSS class numbering go to the two morphology styles; translate
        // later begins its own counting at 2 by leaving them empty.
        treeIndex = 0;
        MorphologyTree [] treeMorph = {new MorphologyTree(false), new MorphologyTree(true)};
        for (int i = 0; i < 2; i++) {
            AddHTMLHeaderContinue(pData, treeMorph[i]);
            treeIndex++;
        }
    }

    /**
     * Writes the rules for div.line and for the bordered title box, whose border image is cut 6 px
     * in from each side. It then sets the body font and opens the body.
     */
    protected void AddHTMLHeaderEnd(StringBuilder pData) {
        pData.append("div.line {\n\tdisplay: block;\n border-width: 6px 6px 6px 6px;\n\tposition: relative;\n max-width: 100%\n}\n\n");

        pData.append("div.line.title {\n");
        pData.append("\tborder-width: 6px 6px 6px 6px;\n");
        pData.append("\t-webkit-border-image: url('");
        pData.append("data:image/png;base64,");
        pData.append("iVBORw0KGgoAAAANSUhEUgAAABQAAAAnCAYAAAAPZ2gOAAAABGdBTUEAAK/INwWK6QAAABl0RVh0U29mdHdhcmUAQWRvYmUgSW1hZ2VSZWFkeXHJZTwAAAHBSURBVHja7JdLLwNRFMfPfbRTivFINK0iyNhYiUjsSCQW1tZ2NpY+gq/hK/gEEgs7ImLBqp7R0pAI1U7MdHrvdc5UhUWlWss5d/7zODnnl/vY/Icdnd0BxvTTY3EDteC9e7ZStRi0EELIINGVKA2n0oeoHUzlJN4Gb64utqtBsDQx6Qwlk0kZi7XEgyAIwHXdWqGQd9xKZXRiytmUt9eX64nunlUnO9JLRQaltQETvjUPhkNICbZtS1QqX7hfJRZ/KZW2RjKZXm0MKAQppfGpQ+hvopp6LX5jLzGIJe3+gXQ4F0waA38O89XEgFhSciFNO6Qf0PpmEYvjhOG/glic9r7TGX4tHS8O/xwRMAJGwAgYASNgBOwEaD49V+e+gcQbbqoT90C9DQ4PajiqVTC6fY9DvcQgFi+Xy8ee70EVE7oNKPVQLzGIxc5zeZG7unPj8bhlJSyIxyzgnAPjLPR8zfbLhEtEWOCD7/kE9aenxpJyxsmq55fS+EPx6dT33tNCCOAoxnhTW0x22Bh0uUqhi1UIrRUz6eFZYrHvh7F3cDL/+lZZ01oto8O3flsq/in4nIv9/r6e3ZXFueNG/kOAAQCrsxKgdYqGXAAAAABJRU5ErkJggg==");
        pData.append("') 6 6 6 6;\n");
        pData.append("\tfloat: center;\n");
        pData.append("\ttext-align: center;\n");
        pData.append("}\n\n");

        pData.append("body {\n\tfont-size: 12pt;\n\tfont-family: Arial Black;\n}\n</style>\n\n<body>\n\n");
    }

    /**
     * Copies the text into bufres with a 0 terminator. For a main entry it cuts the text into runs
     * with GetNextWord and passes each run to PrintWord. An info entry prints each block whole,
     * with no links.
     */
    private void ComposeTranslation(Vector<TranslationBlock> bloc, StringBuilder sb, StringBuffer translateText) {
        int index = 0;
        int indexOld = 0;
        indBlock=0;
        String res = translateText.toString();
        int len = res.length();
        bufres = new char[len+1];
        res.getChars(0,len, bufres, 0);
        bufres[len]=0;
        if (!AdditionalEntryFlag) {
            int indexBlock = 0;
            for (;;) {
                index = GetNextWord(bufres, index, false);
                // At the terminator GetNextWord returns len+1. For "a b" the runs are [0,1), [1,2)
                // and [2,3); the next call returns 4, which ends the loop.
                if (index > len)
                    break;
                TranslationBlock tempBlock = bloc.get(indexBlock);
                // Moves to the block that holds the run's start; this needs the blocks to cover
                // the whole text in order.
                while (indexOld >= tempBlock.start + tempBlock.getLen()) {
                    tempBlock = bloc.get(++indexBlock);
                }
                if (tempBlock.Language == sldConst.DECODER_LANGUAGE_PHONETIC) {
                    // Inside a phonetic block the run is cut again from its start with the
                    // narrower phonetic separators, so a transcription stays in larger pieces.
                    index = GetNextWord(bufres, indexOld, true);
                }
                PrintWord(sb, indexOld, index, bloc);
                indexOld = index;
            }
        } else {
            // Info entries are printed block by block with their styles but no links.
            for (int i=0; i<bloc.size(); i++) {
                TranslationBlock b = bloc.get(i);

                PrintFormatted(sb, bloc, b.start, b.start + b.getLen(), i);
            }
        }
    }

	/**
	 * Returns the end of the run that starts at index. In normal mode word characters are grouped
	 * and each separator is returned alone. In phonetic mode a run of either kind is grouped. At a
	 * '\0' it returns index+1, which is the caller's signal to stop.
	 */
	private int GetNextWord(char []text, int index, boolean phonetik) {
        int oldIndex = index;
		if(text[index] == '\0')
			{index++;}
		else if(phonetik) {
			boolean type = IS_SEPARATOR_Fonetic(text[index]);
			while(text[index] != '\0' && IS_SEPARATOR_Fonetic(text[index]) == type)
				index++;
		}else {
			boolean type = IS_SEPARATOR(text[index]);
			while(text[index] != '\0' && IS_SEPARATOR(text[index]) == type) {
                // Stops after one separator, so ", " becomes two runs.
                if (type && oldIndex != index) break;
                index++;
            }
        }
		return index;
	}
	
	/**
	 * Prints bufres[start,end) from block index onward, splitting at block ends. With start 2 and
	 * end 8, a block at [0,5) prints positions 2 to 4 and the next block prints 5 to 7. Because i
	 * keeps its value across passes, each piece continues where the last one ended.
	 */
	private boolean PrintFormatted(StringBuilder pData, Vector<TranslationBlock> bloc, int start, int end, int index) {

		TranslationBlock b;
        int iStart, iEnd, i;
        int l1, l2;
        i = 0;
        fonetic_new_line = false;
		while(start + i < end){
            b = bloc.get(index);
            l1 = b.getLen();
            l2 = end-start;
           // The block reaches past end, so this piece runs to the end of the range and the loop
           // stops.
           if (b.start + l1 >= start + l2) {
                iStart = i;
                iEnd = l2;
            } else {
                iStart = i;
                // Ends this piece at the block's end, given relative to start, and moves to the
                // next block.
                iEnd = l1-(start - b.start);
                index++;
            }
            if (b.Language == sldConst.DECODER_LANGUAGE_PHONETIC) {
                // The phonetic view takes this block's stored colour before it draws.
                ResourseApp.getPhoneticBilder().setTextColor(trees[b.tree].getColor() - 16777216);
                fonetic = new StringBuffer();
                // The run counts as standing alone when it starts at the text start or at or after
                // a newline, and ends at or before a newline.
                if ((bufres[start + iStart] == '\n' || start + iStart == 0 || bufres[start + iStart - 1] == '\n') &&
                        (bufres[start + iEnd - 1] == '\n' || bufres[start + iEnd] == '\n'))
                    fonetic_new_line = true;
            } else {
                pData.append("<span class=\"tr" + b.tree + "\">");
            }

            for (i = iStart; i < iEnd; ++i){
                // A newline inside a phonetic piece first writes the collected part as an image,
                // so each line gets its own image.
                if (bufres[start+i] == '\n'){
					if (b.Language == sldConst.DECODER_LANGUAGE_PHONETIC){
                        getPhoneticBitmap(pData);
                        pData.append("<BR>\n");
						fonetic = new StringBuffer();
                    }
					else {
                        pData.append("<BR>\n");
                    }
                } else {
					int ch = bufres[start+i];
					// Characters rejected by isSupported are dropped from both plain and phonetic
					// output.
					if (isSupported(ch)) {
						if(b.Language == sldConst.DECODER_LANGUAGE_PHONETIC){
                            if (ch == 791 && i == iStart){
                                fonetic.append(" ");
                            }
                            fonetic.append(String.valueOf((char) ch));
                        } else {
                            pData.append((char) ch);
                        }
					}
				}
			}
            // A phonetic piece ends with its image; any other piece closes its span.
            if (b.Language == sldConst.DECODER_LANGUAGE_PHONETIC)
                getPhoneticBitmap(pData);
            else pData.append("</span>");
		}
        return true;
	}

    /**
     * Draws the collected phonetic text on the UI thread and inserts the result as an inline
     * base64 PNG. If no drawing cache is available, nothing is added and the text is lost.
     */
    private void getPhoneticBitmap(StringBuilder pData){
        String phoneticText = fonetic.toString();

        // postReply clears the measure flag before sending, so the wait below cannot pass on an
        // earlier true.
        postReply(phoneticText);

        // wait until the phonetic view has been measured on the UI thread
        while (!ClientState.getMeasure()) ;

        ResourseApp.getPhoneticBilder().postInvalidate();
        Bitmap bmp = ResourseApp.getPhoneticBilder().getDrawingCache();


        if (bmp != null) {
            // This local string hides the icon field of the same name.
            String imageString = BitmapToStr(bmp);
            pData.append("<img src=\"data:image/png;base64,");
            if (fonetic_new_line)
                pData.append(imageString + "\" style=\"margin-bottom:0px;\"/>");
            else pData.append(imageString + "\" style=\"margin-bottom:-6px;\"/>");
        }

    }

    private String BitmapToStr(Bitmap bmp){
        ByteArrayOutputStream ost = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument has no effect.
        bmp.compress(Bitmap.CompressFormat.PNG, 0, ost);
        byte[] in = ost.toByteArray();

        return Base64.encode(in);
    }
	
	/**
	 * Sends the text to the app's update handler as message 2, under key "str".
	 */
	private void postReply(String text) {
        Message m = new Message();
        Bundle data = new Bundle();

        data.putString("str", text);
        m.setData(data);

        m.what = 2;
        ClientState.setMeasure(false);
        ResourseApp.getApp().getUpdateHandler().sendMessage(m);
    }
	
	/**
	 * Prints one run, wrapped in a link when the word is clickable. The link holds the block's
	 * language and then each character code, each followed by '_'; for language L, "go" gives
	 * "L_103_111_".
	 */
	private void PrintWord(StringBuilder pData, int start, int end, Vector<TranslationBlock> bloc) {

        int k = 0;

		// indBlock only moves forward across calls within one ComposeTranslation run, so words must
		// be printed in increasing text order.
		TranslationBlock b = bloc.get(indBlock);
		while(start >= b.start + b.getLen())
			{b = bloc.get(++indBlock);}
		// Links are made only for words outside separators and outside phonetic and not-pressed
		// blocks; pair language words are linked only when the engine has a language pair.
		if (!IS_SEPARATOR(bufres[start]) &&
                (b.Language != sldConst.DECODER_LANGUAGE_PHONETIC) &&
                (b.Language != MorphologyTree.DECODER_LANGUAGE_MORPHOLOGY_NO_PRESSED) &&
                (ResourseApp.getApp().getEngine().getPair() != null || b.Language != sldConst.DECODER_LANGUAGE_PAIR)){
            pData.append("<a onClick=\"javascript: window.location='");
            pData.append(b.Language + "_");
            while (start + k < end)
            { pData.append(((int)bufres[start+ k++]) + "_");}
            pData.append("'\">");
        }
		// indBlock now points at the block holding start, so printing begins in the right block.
		PrintFormatted(pData, bloc, start, end, indBlock);
        // The same test as the opening one, so every opening tag gets its closing tag.
        if (!IS_SEPARATOR(bufres[start]) &&
                (b.Language != sldConst.DECODER_LANGUAGE_PHONETIC) &&
                (b.Language != MorphologyTree.DECODER_LANGUAGE_MORPHOLOGY_NO_PRESSED)  &&
                 (ResourseApp.getApp().getEngine().getPair() != null || b.Language != sldConst.DECODER_LANGUAGE_PAIR))
            pData.append("</a>");
	}
	
    /**
     * Separators for normal word splitting; runs that begin with one are never linked.
     */
    private boolean IS_SEPARATOR(char a) {
        return (a == ' ' || a == '\n' || a == '\t' || a == '.' || a == ',' ||
                a == '!' || a == '?' || a == ';' || a == ':' || a=='(' ||
                a == ')' || a == '~' || a == '/' || a=='[' || a==']' || a == '<' || a == '>');
    }

    /**
     * A narrower set: '.', ',', ':', brackets, parentheses and angle brackets stay inside phonetic
     * words.
     */
    private boolean IS_SEPARATOR_Fonetic(char a) {
        return (a == ' ' || a == '\n' || a=='\t' || a=='!' || a == '?' ||
                a == ';' || a=='~' || a == '/');
    }
	
	/**
	 * Accepts every code below 768 or above 865, and only the listed sub-ranges between them; for
	 * example 784 and 792 are rejected, while 790 and 809 pass.
	 */
	private boolean isSupported (int x){
		if (x < 768 || x > 865 || (x <= 783 && x >= 768) 
			 ||(x <= 791 && x >= 785) || (x <= 800 && x >= 796) ||
			(x <= 807 && x >= 803) || (x == 809) || (x <= 818 && x >= 812) || (x == 837))
				return true;
		else return false;
	}
	
		
}
