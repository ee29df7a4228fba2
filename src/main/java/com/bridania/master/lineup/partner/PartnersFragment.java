/*
 * Shows the partner list. When its view is created it shows a progress bar and requests the
 * "Partners" data set from ModelCore, with itself as loader. load reads partner ids from the app
 * database, builds a PartnersDataSet and sorts it by order. onReady then hides the progress bar,
 * reveals the empty layout when there are no partners, and installs a fresh adapter. Clicks open a
 * partner's website in WebActivity when the global preferences allow it, and the adapter's pause
 * and resume follow the fragment's.
 */
package com.bridania.master.lineup.partner;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Partners;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.web.WebActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class PartnersFragment extends BaseListFragment implements DataSet.DataSetLoader, View.OnClickListener {

    public PartnersAdapter adapter;
    public ProgressBar progressBar;
    public RelativeLayout emptyLayout;

    /**
     * Set only in onReady, so a view rebuilt after the data arrived does not show the progress bar
     * again.
     */
    public Boolean dataLoaded = false;

    public PartnersFragment() {

    }

    public static PartnersFragment newInstance(){
        return new PartnersFragment();
    }

    @Override
    public DataSet load() {

        Database db = DatabaseFactory.getAppDatabase();

        List<Long> partnerIds = ModelQueries.getPartners(db);

        PartnersDataSet partnerSet = PartnersDataSet.make(partnerIds, db);

        Collections.sort(partnerSet.partnerList, new Comparator<Partners>() {
            @Override
            public int compare(Partners p1, Partners p2) {
                // This gives ascending order. For example, orders 3 and 7 give -4, so the partner
                // with order 3 comes first.
                return (int) (p1.getOrder() - p2.getOrder());
            }
        });

        return partnerSet;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout must contain empty_layout and progress_bar, which onViewCreated looks up.
        return inflater.inflate(R.layout.partners_activity, container, false);
    }

    @Override
    public DataSet reload(DataSet ds) {
        return ds;
    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {
        // Unless the global preference enables clickable partners, taps are ignored.
        if (!PreferencesFactory.getGlobalPreferences().hasClickableLineupPartners()) {
            return;
        }
        Partners partner;

        try {
            // The id comes from the list's adapter, and PartnersAdapter reports partner ids. If
            // the lookup fails, the stack trace is printed and the click does nothing.
            partner = (Partners) ModelCore.getCore().requestModel(Model.ModelType.PARTNERS, id);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        String webUrl = partner.getWebsite();

        if (webUrl == null) {
            return;
        }

        if (!webUrl.contains("http://") && !webUrl.contains("https://")) {
            String urlModifier = "http://";
            webUrl = urlModifier + webUrl;
        }

        Bundle bundle = new Bundle();
        // The click is logged with the partners category and the partner's name before the web
        // page opens.
        bundle.putString(getString(R.string.analytics_param_key_category), getString(R.string.analytics_param_value_partners));
        bundle.putString(getString(R.string.analytics_param_key_name), partner.getName());

        String eventName = getString(R.string.analytics_event_click);

        AnalyticsManagerVersion4.trackEvent(this.getContext(), eventName, bundle);

        final Intent webIntent = new Intent(getContext(), WebActivity.class);
        webIntent.putExtra("title_string", partner.getName());
        webIntent.putExtra("webview_url", webUrl);
        startActivity(webIntent);
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    public void onPause(){

        // The adapter stays null until the first onReady.
        if(adapter != null) {
            adapter.onPause();
        }

        super.onPause();
    }

    @Override
    public void onReady(DataSet ds) {

        if(getActivity() == null){
            //The activity was detached.  Not safe to update UI.
            return;
        }

        // progressBar and emptyLayout are assigned in onViewCreated, which issues the request that
        // leads here.
        progressBar.setVisibility(View.GONE);

        dataLoaded = true;

        PartnersDataSet partnerSet = (PartnersDataSet)ds;

        // Nothing here hides the empty layout again. It stays visible for the life of the view
        // once shown.
        if(partnerSet.partnerList.size() == 0) {
            //There were no partners to be loaded so lets show the 'no partners' text.
            emptyLayout.setVisibility(View.VISIBLE);
        }

        // The previous adapter is paused before it is replaced, and the new one is resumed
        // straight away, so only one adapter is active.
        if(adapter != null) {
            adapter.onPause();
        }

        adapter = new PartnersAdapter(getActivity(), partnerSet);
        adapter.onResume();

        // The wrapper gets an empty list of separator factories, so it has no factory to ask for
        // separators.
        List<SeparatorAdapter.SeparatorFactory<Partners>> partnerList = new ArrayList<>();

        SeparatorAdapter<Partners> separatorAdapter;

        separatorAdapter = new SeparatorAdapter<Partners>(adapter, partnerList);

        setListAdapter(separatorAdapter);
    }

    @Override
    public void onResume() {
        super.onResume();
        // After a pause the adapter is resumed and redrawn from the same data set.
        if(adapter != null) {
            adapter.onResume();
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void process(DataSet ds, Object param) {

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        emptyLayout = view.findViewById(R.id.empty_layout);
        progressBar = view.findViewById(R.id.progress_bar);

        // Skipping the progress bar once data has loaded keeps a rebuilt view from showing it over
        // an existing list.
        if (!dataLoaded) {
            progressBar.setVisibility(View.VISIBLE);
        }

        // The request is made on every view creation, and its result comes back through onReady.
        ModelCore.getCore().requestDataSet("Partners", this);
    }



}
