/*
 * List adapter for the Start activity. Its row count is set from outside through setCount. getView
 * reuses or inflates a row and fills it by the ClientState mode. In main mode, words come from the
 * engine by index, and an extra morphology row can be put in at indexMorph, moving later words
 * down one row. In history mode, each row shows the History word with its direction. getView sets
 * the mPosition field, which getSampleView then uses as the engine index.
 */
package com.evrivo.english_russian.deluxe;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.evrivo.engine.sldConst;

public class Adp extends BaseAdapter
{
    private Start app;
    private int counter;
    private String mString;
    private int id;
    private int mPosition;
    private LayoutInflater mInflater;

    public  Adp(Context context)
    {
        // The context must be a Start; any other context makes the cast throw.
        app = (Start)context;
        mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public int getCount()
    {
        return counter;
    }

    public void setCount(int i)
    {
        counter = i;
    }

    /**
     * Both the item and its id are the row position itself.
     */
    public Object getItem(int position)
    {
        return position;
    }

    public long getItemId(int position)
    {
        return position;
    }

    /**
     * Reuses views through the ViewHolderList tag. MODE_MAIN shows dictionary words and
     * MODE_HISTORY shows history entries with their direction.
     */
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolderList holder;
        if (convertView == null)
        {
            convertView = mInflater.inflate(R.layout.list_item_text_icon, null);
            holder = new ViewHolderList(convertView);
            convertView.setTag(holder);
        }
        else holder = (ViewHolderList) convertView.getTag();

        // Bind the data efficiently with the holder.
        if(ClientState.getMode() == HardcodedConstants.MODE_MAIN)
        {
            // mPosition is the engine word index, equal to the row unless a morphology row sits
            // above it.
            mPosition = position;

            if(Morphology.changeList)
            {
                int indexMorph = app.getMorphology().getIndexMorphology();

                // For example, with indexMorph 3, rows 0 to 2 show words 0 to 2, row 3 shows the
                // morphology word, and row 4 shows word 3.
                if(position > indexMorph)
                    mPosition = position - 1;

                if(position == indexMorph)
                {
                    holder.text.setText(app.getMorphology().getWordMorphology());
                    // An idSound of -1 marks a row with no sound.
                    holder.idSound = -1;
                    holder.morpho.setVisibility(View.VISIBLE);
                    holder.mWait.setVisibility(View.GONE);
                    holder.icon.setVisibility(View.GONE);
                    holder.idList = position;
                }
                else getSampleView(holder, position);
            }
            else getSampleView(holder, position);
        }
        else if(ClientState.getMode() == HardcodedConstants.MODE_HISTORY)
        {
            // The text is the word followed by the from and to forms in parentheses, joined by a
            // hyphen.
            holder.text.setText(History.getWord(position) + " ("+ History.getDirection(position).getFromLang().getFormForEnterWordScreen()+"-"+
                    History.getDirection(position).getToLang().getFormForEnterWordScreen()+")");
            holder.idSound = -1;

            holder.icon.setVisibility(View.GONE);
            holder.morpho.setVisibility(View.GONE);
        }
        return convertView;
    }

    private void getSampleView(ViewHolderList holder, int position)
    {
        // The row is cleared first, so a failed lookup shows no stale word.
        holder.text.setText("");
        try
        {
            // Uses mPosition, not position, so the morphology offset is taken into account.
            mString = app.getEngine().getWordByIndex(mPosition, sldConst.DECODE_NO_TRANSLATE);
            holder.text.setText(mString);

            // id is reset if the lookup throws, so a failing row shows no sound.
            if(ClientState.isSoundBaseActive())
                if(app.getSound().getSoundBase().getSoundCore() != null)
                    id = app.getSound().getSoundBase().getSoundCore().findWord(mString);
                else
                    id = -1;
            else id = -1;
        }
        catch(Exception e) {id = -1; e.printStackTrace();}

        // The sound icon shows only when a sound index was found.
        if(-1 != id)
        {
            holder.idSound = id;
            holder.icon.setVisibility(View.VISIBLE);
            holder.set(holder);
        }
        else
        {
            holder.idSound = -1;
            holder.icon.setVisibility(View.GONE);
        }
        holder.mWait.setVisibility(View.GONE);
        // idList holds the list row, not the engine index.
        holder.idList = position;

        holder.morpho.setVisibility(View.GONE);
    }
}
