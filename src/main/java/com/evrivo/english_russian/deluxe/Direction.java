/*
 * A translation direction held as two Language values, from and to. It can be built from a code
 * string, from two codes or two names, or loaded from a stream or SharedPreferences. The text
 * forms join the from and to forms with a hyphen. save writes from and then to, and load reads
 * them in the same order.
 */
package com.evrivo.english_russian.deluxe;

import android.content.SharedPreferences;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class Direction
{
    private Language from, to;


    public Direction(String code)
    {
        // Length 5 takes two 2-char codes around a one-char separator, 8 takes two adjoining
        // 4-char codes, and 9 takes two 4-char codes around a separator; for example "xx-yy" gives
        // "xx" and "yy". Any other length leaves both languages null.
        if (code.length() == 5)
        {

            from = new Language(code.substring(0, 2));
            to = new Language(code.substring(3, 5));
        }
        else if (code.length() == 8)
        {
            from = new Language(code.substring(0, 4));
            to = new Language(code.substring(4, 8));
        }
        else if (code.length() == 9)
        {
            from = new Language(code.substring(0, 4));
            to = new Language(code.substring(5, 9));
        }
    }

    private Direction(Language from, Language to)
    {
        this.from = from;
        this.to = to;
    }

    public Direction(int fromCode, int toCode)
    {
        from = new Language(fromCode);
        to = new Language(toCode);
    }

    public Direction(String fromName, String toName)
    {
        from = new Language(fromName);
        to = new Language(toName);
    }

    public final boolean same(Direction direction)
    {
        // Order matters, so a direction and its inverse differ unless both languages match.
        return from.same(direction.from) && to.same(direction.to);
    }

    public final String getFormForEnterWordScreen()
    {
        return from.getFormForEnterWordScreen() + "-" + to.getFormForEnterWordScreen();
    }

    public final String getShortForm()
    {
        return from.getShortForm() + "-" + to.getShortForm();
    }

    public final String getMediumForm()
    {
        return from.getMediumForm() + "-" + to.getMediumForm();
    }

    public final String getFullForm()
    {
        return from.getFullForm() + "-" + to.getFullForm();
    }

    public final Direction getInvertedDirection()
    {
        // Returns a new Direction with the same two Language objects swapped.
        return new Direction(to, from);
    }

    public final void save(DataOutputStream stream) throws IOException
    {
        from.save(stream);
        to.save(stream);
    }

    public final void saveToXml(SharedPreferences.Editor editor, int position)
    {
        from.saveToXml(editor, position, "From");
        to.saveToXml(editor, position, "To");
    }

    public static Direction load(DataInputStream stream) throws IOException
    {
        // Java evaluates arguments left to right, so the first Language read becomes from,
        // matching the order save writes.
        return new Direction(Language.load(stream), Language.load(stream));
    }

    public static Direction loadFromXml(SharedPreferences prefs, int position)
    {
        // The two entries at one position are told apart by the "From" and "To" suffixes.
        return new Direction(Language.loadFromXml(prefs, position, "From"), Language.loadFromXml(prefs, position, "To"));
    }

    public Language getFromLang()
    {
        return from;
    }

    public Language getToLang()
    {
        return to;
    }
    /**
     * Two directions are equal when both languages match by Language.same, the same test that same
     * uses.
     */
    public boolean equals(Object obj){
        Direction dir = (Direction)obj;
        return (dir.getFromLang().same(from) && dir.getToLang().same(to));
    }
    /**
     * The medium form, for example as shown in lists.
     */
    public String toString()
    {
        return this.getMediumForm();
    }
}
