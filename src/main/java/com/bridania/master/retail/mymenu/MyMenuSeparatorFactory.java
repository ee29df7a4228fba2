/*
 * Provides section headers for a SeparatorAdapter over MapPinItems, putting tried items apart from
 * added ones by the saved tried flag read through MapPinItemSaved.
 */
package com.bridania.master.retail.mymenu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.userdb.MapPinItemSaved;

public class MyMenuSeparatorFactory implements SeparatorAdapter.SeparatorFactory<MapPinItems> {

    public final LayoutInflater inflater;

    public MyMenuSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(MapPinItems item, View view) {
        // The passed view is reused when there is one; otherwise the separator layout is inflated
        // with no parent.
        if (view == null) {
            view = inflater.inflate(R.layout.list_separator_default, null);
        }

        String title;

        MapPinItemSaved itemSaved = new MapPinItemSaved(item.getId());

        if (itemSaved.isTried()) {
            title = "Items I've Tried";
        } else {
            title = "Items I've Added";
        }

        TextView separator = (TextView) view.findViewById(R.id.text);
        separator.setText(title);

        return view;
    }

    @Override
    public boolean needsSeparator(MapPinItems prev, MapPinItems item) {
        // The first item always gets a header.
        if (prev == null) {
            return true;
        }

        MapPinItemSaved itemSaved = new MapPinItemSaved(item.getId());
        MapPinItemSaved prevSaved = new MapPinItemSaved(prev.getId());

        // A header appears only where the tried flag changes. For untried, untried, tried, headers
        // go before the first and third items. If the input is not grouped by the flag, the same
        // header appears more than once.
        return itemSaved.isTried() != prevSaved.isTried();
    }
}
