/*
 * A fragment for the festival menu that inflates its layout and then fills the festival logo. The
 * logo URL comes from the active app preferences and the bundled festival_logo drawable is the
 * placeholder, so the view is filled in onViewCreated once it exists.
 */
package com.bridania.master.drawer;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;

public class FestMenuFragment extends Fragment {

    @Override
    public View onCreateView(final LayoutInflater inflater,
                             final ViewGroup container,
                             final Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fest_menu_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ImageView festivalLogo = view.findViewById(R.id.festival_logo);
        String imageUrl = PreferencesFactory.getActiveAppPreferences().getHomescreenLogoImageUrl();
        // The placeholder drawable is shown while the remote logo loads.
        ImageLoader.loadImageWithPlaceholder(getContext(), imageUrl, festivalLogo, R.drawable.festival_logo);
    }
}
