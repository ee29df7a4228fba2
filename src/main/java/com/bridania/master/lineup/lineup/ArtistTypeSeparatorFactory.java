/*
 * Groups a list of artists under headers by event type name: needsSeparator decides whether a
 * header goes between two artists, and makeSeparator fills the default separator layout with an
 * artist's event type name, reusing a passed view when there is one.
 */
package com.bridania.master.lineup.lineup;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

public class ArtistTypeSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Artist> {

    public final LayoutInflater mInflater;

    public ArtistTypeSeparatorFactory(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    @Override
    public boolean needsSeparator(Artist a, Artist b) {

        // A null first artist always asks for a separator and a null second one never does; both
        // checks run before any field is read.
        if (a == null) {
            return true;
        } else if (b == null) {
            return false;
        }

        String eventTypeA = a.eventType.getName();
        String eventTypeB = b.eventType.getName();

        if (eventTypeA == null) {
            return false;
        }

        if (eventTypeB == null) {
            return false;
        }

        eventTypeA = eventTypeA.toLowerCase(Locale.US);
        eventTypeB = eventTypeB.toLowerCase(Locale.US);

        // Names are compared without regard to case, so "Music" and "music" share one group and
        // give false, while "Music" and "Talks" give true.
        if (eventTypeA.toLowerCase().compareTo(eventTypeB.toLowerCase()) == 0) {
            return false;
        } else {
            return true;
        }
    }

    @Override
    public View makeSeparator(Artist a, View convertView) {

        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.list_separator_default, null);
        }

        String type = a.eventType.getName();
        TextView sep = (TextView) convertView.findViewById(R.id.text);
        // Appending an empty string turns a null name into the text "null" rather than passing
        // null to setText.
        sep.setText(type + "");

        return convertView;
    }
}
