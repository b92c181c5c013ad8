package com.evrivo.engine;

/**
 * The dictionary's sort order: letters compare without regard to case, so "May" and "may" are
 * equal here while sldStr.strWCmp tells them apart.
 */
public class sldCompare {
    public void init(sldPRC prc, sldStr str, boolean utf8) {
    }

    /**
     * Case is ignored, and past its end a string reads as 0, so "ab" sorts before "Abc"; an
     * embedded 0 char ends the comparison.
     */
    public int strWCMP(char[] str1, char[] str2) {
        for (int i = 0; ; i++) {
            char c1 = (i < str1.length) ? Character.toLowerCase(str1[i]) : 0;
            char c2 = (i < str2.length) ? Character.toLowerCase(str2[i]) : 0;
            if (c1 != c2) {
                return (c1 > c2) ? 1 : -1;
            }
            if (c1 == 0) {
                return 0;
            }
        }
    }
}
