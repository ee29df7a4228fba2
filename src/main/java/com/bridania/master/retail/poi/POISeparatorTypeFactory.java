/*
 * Builds section separators that group POIs by sub-type name, for use with SeparatorAdapter.
 * needsSeparator decides whether a separator goes between two neighbouring items, and
 * makeSeparator fills one in, reusing a passed view when there is one.
 */
package com.bridania.master.retail.poi;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.POI;

import app.broadcast.TextHelper;

public class POISeparatorTypeFactory implements SeparatorAdapter.SeparatorFactory<POI> {
    public final LayoutInflater inflater;

    public POISeparatorTypeFactory(final Context context) {
        this.inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(final POI item, View existing) {
        if (existing == null) {
            existing = inflater.inflate(R.layout.list_separator_default, null);
        }

        // Without a sub-type the text is left unchanged, so a reused view keeps its previous
        // label.
        if (item.subType != null) {
            ((TextView) existing.findViewById(R.id.text)).setText(TextHelper.newBuilder("")
                    .append(item.subType.getName())
                    .toString());
        }

        return existing;
    }

    @Override
    public boolean needsSeparator(final POI last, final POI next) {
        // A missing neighbour always asks for a separator.
        if (last == null || next == null) {
            return true;
        }

        if (last.subType == null || next.subType == null) {
            // can't make a comparison if SubType is missing
            return false;
        }

        // Names are compared ignoring case, so "Cafe" followed by "CAFE" gets no separator.
        if (!last.subType.getName().equalsIgnoreCase(next.subType.getName())) {
            return true;
        }

        return false;
    }
}
