/*
 * Supplies the letter headers for the alphabetical list. needsSeparator starts a new header
 * wherever the first letter of two neighboring titles differs, ignoring case. makeSeparator labels
 * the header with the upper-case first letter of the item's title.
 */
package com.bridania.master.retail.menuitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.MapPinItems;

public class MenuItemNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<MapPinItems> {

    public final LayoutInflater inflater;

    public MenuItemNameSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(MapPinItems previous, View convertView) {
        View view;

        if (convertView == null) {
            // The layout is inflated without a parent; a recycled separator view is reused as is.
            view = inflater.inflate(R.layout.list_separator_default, null);
        } else {
            view = convertView;
        }

        // For example, "espresso" gives the header "E".
        char firstCharacter = Character.toUpperCase(previous.getTitle().charAt(0));

        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(firstCharacter + "");

        return view;
    }

    @Override
    public boolean needsSeparator(MapPinItems previous, MapPinItems current) {
        // A missing neighbor or an empty title always forces a header. "Apple" followed by
        // "avocado" shares one header, while "Apple" followed by "Banana" starts a new one.
        boolean needsNewSeparator = (previous == null || current == null) ||
                 (previous.getTitle().length() == 0 || current.getTitle().length() == 0) ||
                 Character.toLowerCase(previous.getTitle().charAt(0)) != Character.toLowerCase(current.getTitle().charAt(0));

        return needsNewSeparator;
    }

}
