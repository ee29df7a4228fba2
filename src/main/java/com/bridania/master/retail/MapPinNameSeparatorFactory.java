/*
 * Produces alphabetical section headers for a POI list. A separator shows the upper-cased first
 * letter of a name, with a leading "The " ignored. needsSeparator starts a new section when two
 * consecutive POIs begin with different letters. For example, "The Grove" is shown under G.
 */
package com.bridania.master.retail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.POI;

import java.util.Locale;

public class MapPinNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<POI> {

    public final LayoutInflater inflater;

    public MapPinNameSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(POI item, View convertView) {
        if (convertView == null) {

            // A recycled separator view is reused as it is, and only its letter is replaced.
            convertView = inflater.inflate(R.layout.list_separator_default, null);
        }

        String name = item.getName();

        String lowercaseName = name.toLowerCase();

        // The prefix check is done on a lowercased copy so that "THE " and "The " both match, but
        // the text that is cut comes from the original name.
        if (lowercaseName.startsWith("the ")) {
            name = name.substring(4);
        }

        char letter = name.charAt(0);
        letter = Character.toUpperCase(letter);

        TextView textView = convertView.findViewById(R.id.text);

        textView.setText(letter + "");

        return convertView;
    }

    @Override
    public boolean needsSeparator(POI checkItem, POI item) {
        if (checkItem == null) {
            // A null previous item means this is the first row, which always gets a header.
            return true;
        }

        String checkItemString = checkItem.getName();
        String itemString = item.getName();

        if (checkItemString == null || itemString == null) {
            // If either name is missing, no header is added between the two rows.
            return false;
        }

        String checkItemTitle = checkItemString.toLowerCase(Locale.US);
        String itemTitle = itemString.toLowerCase(Locale.US);

        if (checkItemTitle.startsWith("the ")) {
            checkItemTitle = checkItemTitle.substring(4);
        }

        if (itemTitle.startsWith("the ")) {
            itemTitle = itemTitle.substring(4);
        }

        // First letters are compared in lowercase, so "The Bakery" and "bistro" both give 'b' and
        // share a section.
        char checkLetter = checkItemTitle.charAt(0);
        char letter = itemTitle.charAt(0);
        return (checkLetter != letter);
    }

}
