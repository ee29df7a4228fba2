/*
 * Inserts letter headings into the parking list. needsSeparator decides whether a heading belongs
 * between two parkings, and makeSeparator fills a heading view with the uppercase first letter of
 * a parking's name.
 */
package com.bridania.master.parking;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Parking;

public class ParkingSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Parking>{

    public final LayoutInflater inflater;

    public ParkingSeparatorFactory(Context context) {
        inflater = LayoutInflater.from(context);
    }

    @Override
    public View makeSeparator(Parking parking, View separatorView) {
        if (separatorView == null) {
            // A recycled heading view is reused; only a missing one is inflated.
            separatorView = inflater.inflate(R.layout.list_separator_small, null);
        }
        char letter = Character.toUpperCase(parking.getName().charAt(0));
        ((TextView) separatorView.findViewById(R.id.text)).setText("" + letter);
        return separatorView;
    }

    @Override
    public boolean needsSeparator(Parking parking, Parking lastParking) {
        // A null first argument always gets a heading; otherwise first letters are compared
        // ignoring case, so "Airport" and "apple Lot" share one heading.
        if (parking == null) return true;
        char lastLetter = Character.toLowerCase(parking.getName().charAt(0));
        char letter = Character.toLowerCase(lastParking.getName().charAt(0));
        return lastLetter != letter;
    }
}
