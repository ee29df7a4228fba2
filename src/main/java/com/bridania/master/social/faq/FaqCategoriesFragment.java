/*
 * Lists the FAQ categories that contain at least one FAQ and opens the matching detail screen when
 * one is tapped. onViewCreated requests the "FAQCategories" data set with this fragment as loader.
 * load reads categories from the app database, optionally keeps only the one named by
 * ARG_CATEGORY_FILTER, sorts them by sort order, then drops those with no FAQs while recording
 * each remaining count. onReady hides the progress bar and shows either the empty layout or the
 * list. A tap opens FaqDetailsActivity straight on the FAQ when its category holds one, otherwise
 * on the question list.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseListFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class FaqCategoriesFragment extends BaseListFragment implements DataSet.DataSetLoader {

    public static final String CATEGORIES_TAG = FaqCategoriesFragment.class.getSimpleName();

    /**
     * Optional long argument: when set, only the category with this id is listed; absent or -1
     * means no filter.
     */
    public static final String ARG_CATEGORY_FILTER = "FAQ_CAT_FILTER";

    public ProgressBar progressBar;
    public LinearLayout emptyLayout;
    public CategoryAdapter categoryAdapter;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bridania_faq_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ModelCore.getCore().requestDataSet("FAQCategories", this);

        progressBar = (ProgressBar) view.findViewById(R.id.progress_bar);
        emptyLayout = (LinearLayout) view.findViewById(R.id.empty_layout);
        // Stays visible until onReady hides it.
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_faq_categories));
    }

    /**
     * screen tells FaqDetailsActivity how to read id: an FAQ id for SCREEN_DETAILS, a category id
     * for SCREEN_QUESTIONS.
     */
    public final void openDetails(String title, long id, int screen) {
        Intent intent = new Intent(getActivity(), FaqDetailsActivity.class);
        intent.putExtra(FaqDetailsActivity.INTENT_ID, id);
        intent.putExtra(FaqDetailsActivity.INTENT_TITLE, title);
        intent.putExtra(FaqDetailsActivity.INTENT_SCREEN, screen);
        startActivity(intent);
    }

    @Override
    public DataSet load() {
        CategoryDataSet categories = new CategoryDataSet();

        categories.categories = ModelQueries.getAllFaqCategories(DatabaseFactory.getAppDatabase());

        // -1 is the no-filter value, both as the starting value and as the getLong fallback.
        long categoryId = -1;
        if(getArguments() != null) {
            categoryId = getArguments().getLong(ARG_CATEGORY_FILTER, -1);
        }

        // Example: with categories A(1), B(2), C(3) and filter 2, removing A at i=0 shifts B to
        // index 0, so i-- makes the next pass check it; then C is removed and only B remains.
        if(categoryId != -1) {
            for(int i = 0; i < categories.categories.size(); i++){
                FaqCategory category = categories.categories.get(i);

                if(category.getId() != categoryId) {
                    categories.categories.remove(category);
                    // the next category has moved to index i
                    i--;
                }
            }
        }

        // Ascending by getSortOrder; the difference of the two values is cast to int for the
        // comparator result.
        Collections.sort(categories.categories, new Comparator() {
            @Override
            public int compare(Object o1, Object o2) {
                FaqCategory cat1 = (FaqCategory)o1;
                FaqCategory cat2 = (FaqCategory)o2;
                return (int)(cat1.getSortOrder() - cat2.getSortOrder());
            }
        });

        // Keyed by category id; only categories with a nonzero count get an entry.
        categories.counts = new HashMap<>(categories.categories.size());

        Iterator<FaqCategory> iter = categories.categories.iterator();

        // An Iterator is used so categories can be removed while walking the list; one count query
        // runs per category.
        while (iter.hasNext()) {

            FaqCategory category = iter.next();

            int faqCount = ModelQueries.getFaqCategoryCount(DatabaseFactory.getAppDatabase(), category.getId());

            if (faqCount == 0) {

                // remove from list
                iter.remove();

            } else {

                // save count for UI updates
                categories.counts.put(category.getId(), faqCount);

            }


        }

        return categories;
    }

    @Override
    public void onReady(DataSet data) {
        // The fragment may have lost its activity before loading finished; then no view is
        // touched.
        if (getActivity() == null) {
            return;
        }
        progressBar.setVisibility(View.GONE);

        CategoryDataSet categories = (CategoryDataSet) data;

        int catSize = categories.categories.size();
        if (catSize == 0) {
            emptyLayout.setVisibility(View.VISIBLE);
        } else {
            // The adapter keeps the first data set it receives; later onReady calls only notify it
            // and do not hand over the new set.
            if (categoryAdapter == null) {
                categoryAdapter = new CategoryAdapter(categories);
                setListAdapter(categoryAdapter);
            }
            categoryAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public DataSet reload(DataSet data) {
        return data;
    }

    @Override
    public void process(DataSet data, Object object) {

    }

    @Override
    public void onListItemClick(ListView l, View v, int position, long id) {

        FaqCategory selectedCategory = categoryAdapter.data.categories.get(position);
        // The count is looked up by the tapped category's id in the map built by load.
        int count = categoryAdapter.data.counts.get(categoryAdapter.data.categories.get(position).getId());

        // No FAQs in category
        if (count == 0) return;
        // Only one FAQ in category
        if (count == 1) {
            // Takes the category's single FAQ and opens it directly by its own title and id,
            // skipping the question list.
            Faq faq = (Faq) ModelQueries.getAllFaqsForCategory(DatabaseFactory.getAppDatabase(),
                    selectedCategory.getId()).get(0);

            openDetails(faq.getTitle(), faq.getId(), FaqDetailsActivity.SCREEN_DETAILS);
        }
        // Multiple FAQs in category
        else {
            openDetails(selectedCategory.getName(), selectedCategory.getId(), FaqDetailsActivity.SCREEN_QUESTIONS);
        }
    }

    /**
     * Backs the list with CategoryDataSet.categories; each item id is the category id.
     */
    public class CategoryAdapter extends LifeCycleAdapter {

        public LayoutInflater inflater;

        public CategoryDataSet data;

        public CategoryAdapter(CategoryDataSet dataSet) {
            this.data = dataSet;
        }

        @Override
        public int getCount() {
            return data.categories.size();
        }

        @Override
        public Object getItem(int position) {
            return data.categories.get(position);
        }

        @Override
        public long getItemId(int position) {
            return data.categories.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            FaqCategory category = data.categories.get(position);
            View view = convertView;
            if (view == null) {
                // The inflater is created lazily from the first parent's context and reused for
                // later rows.
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                view = inflater.inflate(R.layout.faq_list_item, parent, false);
            }

            TextView text1 = (TextView) view.findViewById(R.id.faq_list_item_txt);
            text1.setText(category.getName());

            return view;
        }

    }

    /**
     * Result of load: categories in display order, and counts mapping each listed category id to
     * its FAQ count.
     */
    public static class CategoryDataSet implements DataSet {
        public List<FaqCategory> categories;
        public HashMap<Long, Integer> counts;
    }

}
