/*
 * Runnable that opens the fragment's deep-linked pin. It picks a key prefix from the fragment's
 * pin type, looks up the Pin in the view model's marker map under the prefix plus the pin id, and
 * passes it to handleMarkerClick with 16.0f. Any pin type other than the three listed does
 * nothing.
 */
package com.bridania.master.map;

import com.bridania.master.map.models.Pin;

import app.broadcast.TextHelper;

public class FestMapFragmentClosure implements Runnable {
    public final FestMapFragment fragment;

    public FestMapFragmentClosure(FestMapFragment festMapFragment) {
        this.fragment = festMapFragment;
    }

    @Override
    public void run() {
        // Marker keys are prefixed by pin type: "0_" POI, "1_" stage, "2_" saved pin
        if (this.fragment.mPinType.equals("POI")) {
            // For example, a POI with pin id 42 is looked up under the key "0_42".
            this.fragment.handleMarkerClick((Pin) this.fragment.getMapViewModel().getMarkerMap().get(TextHelper.newBuilder("0_").append(this.fragment.mPinId).toString()), 16.0f);
        } else if (this.fragment.mPinType.equals("STAGE")) {
            this.fragment.handleMarkerClick((Pin) this.fragment.getMapViewModel().getMarkerMap().get(TextHelper.newBuilder("1_").append(this.fragment.mPinId).toString()), 16.0f);
        } else if (this.fragment.mPinType.equals("SAVED_PIN")) {
            this.fragment.handleMarkerClick((Pin) this.fragment.getMapViewModel().getMarkerMap().get(TextHelper.newBuilder("2_").append(this.fragment.mPinId).toString()), 16.0f);
        }
    }
}
