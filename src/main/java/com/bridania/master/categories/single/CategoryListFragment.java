/*
 * Shows the category list for the active app. Once the view exists, it fetches categories from
 * that app's database on an IO thread. The result is handed on the main thread to
 * CategoryListLoadConsumer along with the progress bar and recycler. The toolbar body text is
 * shown or hidden as the app bar collapses. The load subscription lives in a CompositeDisposable
 * that is created in onViewCreated and disposed in onDestroy.
 */
package com.bridania.master.categories.single;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.categories.CategoryListViewModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.AppBarLayout;

import app.categories.select.CategoryListLoadConsumer;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

public class CategoryListFragment extends Fragment {

    /**
     * Stays null until onViewCreated runs, and so stays null if the view was never created.
     */
    public CompositeDisposable disposables;


    public static CategoryListFragment newInstance() {
        return new CategoryListFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view= inflater.inflate(R.layout.category_list_landing_layout,container,false);
        return view;
    }


    @Override
    public void onDestroy() {
        // The null check covers a fragment destroyed before onViewCreated ever ran.
        if (disposables != null) {
            disposables.dispose();
        }

        super.onDestroy();
    }



    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        disposables = new CompositeDisposable();

        AppBarLayout appBar = view.findViewById(R.id.app_bar_layout);
        RecyclerView recycler = view.findViewById(R.id.category_list_recycler);
        ProgressBar loadingView = view.findViewById(R.id.progress_bar);
        FestTextView bodyTextView = view.findViewById(R.id.toolbar_body_text);


        // Scoped to this fragment, so the same view model instance is returned across
        // configuration changes.
        CategoryListViewModel viewModel = ViewModelProviders.of(this).
                get(CategoryListViewModel.class);

        // The database is chosen by the app id held in the active app preferences, so each app's
        // categories come from its own database.
        Database database = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        disposables.add(viewModel
                .getCategoryList(database)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new CategoryListLoadConsumer(this, loadingView, recycler)));

        appBar.addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int i) {
                // An offset of 0 means the app bar is fully expanded; any scroll away from that
                // hides the body text with GONE, so it takes no space.
                if(i==0){
                    bodyTextView.setVisibility(View.VISIBLE);
                }
                else{
                    bodyTextView.setVisibility(View.GONE);
                }
            }
        });

    }
}
