/*
 * Supplies the sub-type headers for the type list. needsSeparator starts a new header wherever two
 * neighboring items have sub-type names that differ, ignoring case. makeSeparator labels the
 * header with the item's sub-type name.
 */
package com.bridania.master.retail.menuitem;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.MapPinItems;

import app.broadcast.TextHelper;

public class MenuItemTypeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<MapPinItems> {

    public final LayoutInflater inflater;

    public MenuItemTypeSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(MapPinItems previous, View convertView) {
        View view;

        if (convertView == null) {
            view = inflater.inflate(R.layout.list_separator_default, null);
        } else {
            view = convertView;
        }

        // The header text is built from the sub-type name through a TextHelper builder started
        // with an empty string.
        String currentType = TextHelper.newBuilder("")
                .append(previous.subType.getName())
                .toString();

        TextView textView = (TextView) view.findViewById(R.id.text);
        textView.setText(currentType);

        return view;
    }

    @Override
    public boolean needsSeparator(MapPinItems previous, MapPinItems current) {
        // A missing neighbor always forces a header. Otherwise "Drinks" and "drinks" share one
        // header, and since load sorts by the lower-cased name, such items end up next to each
        // other.
        if (previous == null || current == null) {
            return true;
        } else {
            return !previous.subType.getName().equalsIgnoreCase(current.subType.getName());
        }
    }

}
