/*
 * Supplies separator views for a SeparatorAdapter over Event models. needsSeparator reports false
 * for every pair of events.
 */
package com.bridania.master.lineup.partner;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Event;

//Needed for Seperator Adapt
public class PartnerSeperatorFactory implements SeparatorAdapter.SeparatorFactory<Event> {

    public final LayoutInflater inflater;

    public PartnerSeperatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(Event model, View convertView) {

        if(convertView == null) {
            // A new separator is inflated with no parent, so the layout's root parameters are not
            // applied. A recycled view is returned as is, with nothing bound from the model.
            convertView = inflater.inflate(R.layout.list_separator_default, null);
        }
        return convertView;
    }

    @Override
    public boolean needsSeparator(Event model1, Event model2) {
        return false;
    }
}
