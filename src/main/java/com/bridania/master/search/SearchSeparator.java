/*
 * Decides where a list of search results needs a header and builds that header, a reused or newly
 * inflated separator row showing the result's type.
 */
package com.bridania.master.search;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;

import java.util.Locale;

public class SearchSeparator implements SeparatorAdapter.SeparatorFactory<SearchResult> {

    public final LayoutInflater inflater;

    public SearchSeparator(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(SearchResult model, View convertView) {
        View view;
        // convertView is reused when the list offers one, so only the title text is rebound.
        if (convertView == null) {
            view = inflater.inflate(R.layout.list_separator_default, null);
        } else {
            view = convertView;
        }

        String type = model.getType();

        TextView titleTextView = (TextView) view.findViewById(R.id.text);
        titleTextView.setText(type);

        return view;
    }

    @Override
    public boolean needsSeparator(SearchResult previous, SearchResult model) {
        // The first result always gets a header, while a missing current result or a null type on
        // either side never does.
        if (previous == null) return true;
        if (model == null) return false;

        String oldType = previous.getType();
        String currentType = model.getType();

        if (oldType == null) return false;
        if (currentType == null) return false;

        oldType = oldType.toLowerCase(Locale.US);
        currentType = currentType.toLowerCase(Locale.US);

        // Types compare case-insensitively, so "Artist" followed by "ARTIST" stays under one
        // header, while "ARTIST" followed by "EVENT" starts a new one.
        return oldType.toLowerCase().compareTo(currentType.toLowerCase()) != 0;
    }

}
