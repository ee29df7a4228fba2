/*
 * Shows the recorded presence rule log as a scrolling list, with a running count and a toolbar
 * filter button. onCreateView builds the list with an empty adapter and starts a
 * RecordedRulesLoadTask that is handed this fragment. Android then calls onViewCreated, which
 * finds the count view and toolbar. The adapter reports each data update through its listener,
 * which writes the count into logCountView. Clicks on the filter container open a filter dialog
 * that targets this fragment.
 */
package com.bridania.master.developer;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.util.Utils;

import app.developer.logs.RecordedRulesLoadTask;

import java.util.ArrayList;

public class DeveloperViewLogsFragment extends BaseFragment {

    public String tag = DeveloperViewLogsFragment.class.getSimpleName();

    public RecyclerView recyclerView;
    public RecyclerView.LayoutManager layoutManager;
    /**
     * Created in onCreateView, so it is null before then and replaced each time the view is
     * rebuilt.
     */
    public PresenceLogsRecyclerViewAdapter adapter;
    public TextView logCountView;
    public Toolbar toolbar;

    public DeveloperViewLogsFragment() {}

    /**
     * Exposes the adapter built in onCreateView, or null if the view has not been created yet.
     */
    public PresenceLogsRecyclerViewAdapter getPresenceLogsRecyclerViewAdapter() {
        return adapter;
    }

    @Override
    public void onClick(View rootView) {
        int id = rootView.getId();

        // Only the filter container is handled here; every other id goes on to BaseFragment's
        // onClick.
        if (id == R.id.logs_toolbar_filter_button_container) {
            onClickFilter();
        } else {
            super.onClick(rootView);
        }
    }

    /**
     * Display the filter dialog fragment when the Toolbar's
     * Filter button is clicked
     */
    public void onClickFilter() {
        DeveloperViewLogsFilterDialogFragment filterDialog = new DeveloperViewLogsFilterDialogFragment();
        // Makes this fragment the dialog's target, so the dialog can reach it through
        // getTargetFragment; the request code 0 is not read anywhere here.
        filterDialog.setTargetFragment(this, 0);
        filterDialog.show(getFragmentManager(), DeveloperViewLogsFilterDialogFragment.class.getSimpleName());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.developer_view_logs_fragment, container, false);

        recyclerView = (RecyclerView) rootView.findViewById(R.id.logs_recycler_view);
        layoutManager = new LinearLayoutManager(getActivity());

        recyclerView.setLayoutManager(layoutManager);

        // Create a fresh adapter
        adapter = new PresenceLogsRecyclerViewAdapter(getActivity().getApplicationContext(), new ArrayList<RecordedRuleObject>(), new PresenceLogsRecyclerViewAdapter.OnUpdateListener() {
			@Override
			public void getItemCount(int count) {
				// logCountView is only set in onViewCreated, which runs after onCreateView. An
				// update that arrives before then is skipped instead of throwing, and the count is
				// written on the next update.
				if (logCountView == null || adapter == null) {
					return;
				}

				// Concatenation turns the count into a string, so setText shows the number instead
				// of treating the int as a string resource id.
				logCountView.setText(count + "");
			}
		});
        recyclerView.setAdapter(adapter);

        // Load the initial data into the adapter
        Utils.executeSafely(new RecordedRulesLoadTask(this));

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        super.onViewCreated(rootView, savedInstanceState);

        logCountView = (TextView) rootView.findViewById(R.id.developer_view_log_count_value_text_view);
        toolbar = (Toolbar) rootView.findViewById(R.id.developer_view_logs_toolbar);

        AppCompatActivity activity = (AppCompatActivity) getActivity();
        // getSupportActionBar below returns the bar backed by this toolbar only after this call,
        // so the order matters.
        activity.setSupportActionBar(toolbar);

        //set custom toolbar icon (from ic_action_arrow_back)
        Drawable backArrow = getResources().getDrawable(R.drawable.ic_action_arrow_back);
        // SRC_ATOP tints the arrow's opaque pixels with the nav bar text color and keeps its
        // shape.
        backArrow.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        ((AppCompatActivity) getActivity()).getSupportActionBar().setHomeAsUpIndicator(backArrow);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Registered once the toolbar is in place; onClick above handles this id.
        registerForClickListener(R.id.logs_toolbar_filter_button_container);
    }

}
