package com.bridania.master.landing.lyft;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;

public class LyftLandingFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.lyft_landing_layout, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        FestButton button = view.findViewById(R.id.lyft_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);

                // Utils.isAppInstalled decides between the two targets; both are sent as the same
                // ACTION_VIEW intent.
                if(Utils.isAppInstalled(getContext(), getString(R.string.lyft_package_name))) {
                    intent.setData(Uri.parse("lyft://"));
                } else {
                    // The package name is appended directly to the base URL string, so that string
                    // must already end where the package name belongs.
                    intent.setData(Uri.parse(getString(R.string.base_playstore_url)+getString(R.string.lyft_package_name)));
                }

                startActivity(intent);
            }
        });
    }
}
