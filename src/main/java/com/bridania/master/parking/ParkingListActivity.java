/*
 * Hosts the parking list: it disables the drawer, sets the parking title and adds a
 * ParkingListFragment to the content frame. It implements that fragment's callback by opening
 * fixed weather and traffic pages in WebActivity.
 */
package com.bridania.master.parking;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.web.WebActivity;

public class ParkingListActivity extends BaseActivity implements ParkingListFragment.Callback {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setDrawerAllEnabled(false);

        setTitle(R.string.map_parking_tag);

        // After a configuration change the fragment manager restores the list fragment itself, so
        // adding it again would stack a second copy.
        if (savedInstanceState == null) {
            FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
            ft.add(R.id.content_frame, Fragment.instantiate(this, ParkingListFragment.class.getName()));
            ft.commit();
        }
    }

    @Override
    public void onClickTraffic() {
        Intent intent = new Intent(this, WebActivity.class);
        // WebActivity receives the page address through the webview_url extra; the weather handler
        // below does the same with its own address.
        intent.putExtra("webview_url", "http://shortlinks.example/rhtraff");
        startActivity(intent);
    }

    @Override
    public void onClickWeather() {
        Intent intent = new Intent(this, WebActivity.class);
        intent.putExtra("webview_url", "http://shortlinks.example/rhweath");
        startActivity(intent);
    }
}
