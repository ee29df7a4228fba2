/*
 * Shows a category list in which the user ticks several categories and then confirms them. When
 * the view is created it loads either all categories or those for a comma separated id string from
 * its arguments, on an io thread, handing the result on the main thread to CategoryListConsumer.
 * The row adapter writes the ticked categories into selectedCategories and enables continueButton;
 * pressing it sorts the selection, shows the chosen names in a dialog and wires cancel and
 * confirm. The load subscription lives in disposables until onDestroy.
 */
package com.bridania.master.categories.multiple;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.categories.CategoryListViewModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Categories;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestCardDialog;
import com.bridania.master.view.FestTextView;
import com.google.android.material.appbar.AppBarLayout;

import app.categories.ui.CategoryListConsumer;
import app.categories.ui.CategorySelectListener;
import app.categories.ui.FestCardDismissListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MultiCategoryListFragment extends Fragment  {

    /**
     * Holds the load subscription; created per view, so a recreated view starts a fresh one.
     */
    public CompositeDisposable disposables;
    /**
     * Assigned here and enabled or disabled by the adapter as rows are ticked.
     */
    public FestButton continueButton;
    /**
     * Replaced with an empty list in onViewCreated, then refilled by the adapter on each tap; it
     * is sorted in place when continuing.
     */
    public List<Categories> selectedCategories;

    /**
     * Argument key shared with MultiCategoryListActivity, which forwards its intent extra under
     * it.
     */
    public static final String CATEGORY_IDS = "category_ids";

    public MultiCategoryListFragment() {}

    /**
     * The continue button's handler; it carries the fragment so the confirm listener can read the
     * selection from it.
     */
    public abstract static class ContinueClickListener implements View.OnClickListener {
        public final MultiCategoryListFragment fragment;

        public ContinueClickListener(MultiCategoryListFragment fragment) {
            this.fragment = fragment;
        }
    }

    public static MultiCategoryListFragment newInstance() {
        MultiCategoryListFragment fragment = new MultiCategoryListFragment();
        return fragment;
    }
    /**
     * A null id string here behaves like the no-argument newInstance and loads all categories.
     */
    public static MultiCategoryListFragment newInstance(String categoryIdString) {
        MultiCategoryListFragment fragment = new MultiCategoryListFragment();
        Bundle args = new Bundle();
        args.putString(CATEGORY_IDS, categoryIdString);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.multi_category_list_landing_layout, container, false);
    }

    @Override
    public void onDestroy() {
        // disposables is created in onViewCreated, so a fragment that never got a view has
        // nothing to dispose.
        if (disposables != null) {
            disposables.dispose();
        }
        super.onDestroy();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        disposables = new CompositeDisposable();
        final AppBarLayout appBarLayout = (AppBarLayout) view.findViewById(R.id.app_bar_layout);
        RecyclerView categoryListRecyclerView = (RecyclerView) view.findViewById(R.id.category_list_recycler);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        final FestTextView toolbarBodyText = (FestTextView) view.findViewById(R.id.toolbar_body_text);

        continueButton = (FestButton) view.findViewById(R.id.continue_btn);
        // Starts disabled, so continuing needs at least one ticked row.
        continueButton.setEnabled(false);
        // One dialog per view, reused by every click of the continue button.
        final FestCardDialog modal_dialog = new FestCardDialog(this.getContext());
        modal_dialog.setContentView(R.layout.multi_category_list_selected_modal);

        CategoryListViewModel viewModel = ViewModelProviders.of(this).get(CategoryListViewModel.class);

        // Categories come from the database of the active app id in preferences.
        Database db = DatabaseFactory.getAppDatabase(PreferencesFactory.getActiveAppPreferences().getAppId());

        Single<List<Categories>> categoryListSingle;
        selectedCategories = new ArrayList<>();

        // newInstance() without ids sets no arguments, and then the full category list is
        // loaded.
        Bundle args = getArguments();
        String categoryIdString = args != null ? args.getString(CATEGORY_IDS) : null;
        if (categoryIdString != null) {
            categoryListSingle = viewModel.getCategoryListFromCategoryIds(db, categoryIdString);
        } else {
            categoryListSingle = viewModel.getCategoryList(db);
        }

        // Work runs on the io scheduler and the result comes back on the main thread, where views
        // may be touched; holding the disposable lets onDestroy cancel a load still running.
        disposables.add(
                categoryListSingle.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new CategoryListConsumer(this, progressBar, categoryListRecyclerView))
        );

        // The listener subclass carries this fragment, which CategorySelectListener receives
        // below.
        continueButton.setOnClickListener(new ContinueClickListener(this) {
            @Override
            public void onClick(View v) {
                modal_dialog.show();
                TextView choiceText = (FestTextView) modal_dialog.findViewById(R.id.category_choice_text);
                
                // Ascending by getSortOrder: for orders 5 and 2 the difference 5 − 2 = 3 is
                // positive, so the order-2 category is placed first.
                Collections.sort(selectedCategories, new Comparator() {

                    public int compare(Object o1, Object o2) {

                        Categories a = (Categories) o1;

                        Categories b = (Categories) o2;

                        return (int) (a.getSortOrder()-b.getSortOrder());
                    }

                });

               
                final ArrayList<String> selectedNames = new ArrayList<String>();
                for (Categories category : selectedCategories){
                    selectedNames.add(category.getCategoryName());
                }
                String selectedCat = Utils.listToCommaSeparatedStringWithSpace(selectedNames);

                // Listeners are set anew on every click, replacing those set by the previous one.
                FestButton cancelButton = (FestButton) modal_dialog.findViewById(R.id.category_cancel_button);
                FestButton confirmButton = (FestButton) modal_dialog.findViewById(R.id.category_confirm_button);
                cancelButton.setOnClickListener(new FestCardDismissListener(modal_dialog));
                // Here this is the ContinueClickListener, not the fragment; its fragment field
                // gives access to the selection.
                confirmButton.setOnClickListener(new CategorySelectListener(this));
                choiceText.setText(selectedCat);
            }
        });

        appBarLayout.addOnOffsetChangedListener( new AppBarLayout.OnOffsetChangedListener() {
            @Override
            public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                // An offset of 0 means the app bar is fully expanded; any scroll that collapses it
                // hides the body text.
                if (verticalOffset==0){
                    toolbarBodyText.setVisibility(View.VISIBLE);
                }
                else{
                    toolbarBodyText.setVisibility(View.GONE);
                }
            }
        });
    }
}
