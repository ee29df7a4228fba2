/*
 * Lists the FAQs of one category and hands a tapped question to the host activity. newInstance
 * stores the category id and title. onAttach casts the activity to Callback, onViewCreated reads
 * the id, and each onResume requests a data set keyed by ARG_FAQ_CAT_ID plus that id, with this
 * fragment as loader. load walks every FAQ id, keeps those whose category matches and sorts them
 * by sort order. onReady installs a fresh adapter and a click listener that calls showFaqDetails
 * with the FAQ's title and id.
 */
package com.bridania.master.social.faq;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Faq;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.BundleChecker;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class FaqQuestionsFragment extends BaseFragment implements DataSet.DataSetLoader {

    public static final String QUESTIONS_TAG = FaqQuestionsFragment.class.getSimpleName();

    public static final String ARG_FAQ_CAT_ID = "FaqCatId";
    public static final String ARG_FAQ_CAT_TITLE = "FaqCatTitle";

    /**
     * Implemented by the host activity and obtained through castActivity in onAttach.
     */
    public interface Callback {
        void showFaqDetails(String title, long faqId);
    }

    public ListView listView;

    public QuestionAdapter adapter;

    /**
     * Set in onViewCreated; load compares each FAQ's category id against it, and -1 yields an
     * empty list.
     */
    public long categoryId;

    public Callback callback;

    public static FaqQuestionsFragment newInstance(String categoryName, long categoryId) {
        FaqQuestionsFragment fragment = new FaqQuestionsFragment();

        Bundle args = new Bundle();
        args.putString(ARG_FAQ_CAT_TITLE, categoryName);
        args.putLong(ARG_FAQ_CAT_ID, categoryId);

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        callback = castActivity(Callback.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_questions_activity, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        categoryId = BundleChecker.getExtraOrThrow(ARG_FAQ_CAT_ID, Long.class, getArguments());
        listView = (ListView) view.findViewById(R.id.faq_questions_listview);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Example: category 7 gives the data set name "FaqCatId7", so each category requests its
        // own set.
        ModelCore.getCore().requestDataSet(ARG_FAQ_CAT_ID + categoryId, this);
    }

    @Override
    public DataSet load() {
        List<Faq> faqs = new ArrayList<>();

        // Every FAQ model is loaded to read its category, so the work grows with the total number
        // of FAQs, not with this category's size.
        if (categoryId != -1) {
            List<Long> allFaqs = ModelQueries.getAllFaqs(DatabaseFactory.getAppDatabase());
            ModelCore core = ModelCore.getCore();

            for (long id : allFaqs) {
                // An FAQ that fails to load is skipped and the rest are still listed.
                try {
                    Faq faq = (Faq) core.requestModel(Model.ModelType.FAQ, id);
                    if (faq.getCategoryId() == categoryId) {
                        faqs.add(faq);
                    }
                } catch (Exception ex) {

                }
            }
        }

        // Ascending by getSortOrder; the difference of the two values is cast to int for the
        // comparator result.
        Collections.sort(faqs, new Comparator<Faq>() {
            @Override
            public int compare(Faq faq1, Faq faq2) {
                return (int) (faq1.getSortOrder() - faq2.getSortOrder());
            }
        });

        return new QuestionDataSet(faqs);
    }

    @Override
    public void onReady(DataSet data) {
        // Skipped if the fragment lost its activity before the data arrived.
        if (getActivity() == null) {
            return;
        }

        QuestionDataSet questions = (QuestionDataSet) data;
        // Each onReady builds a new adapter, replacing the previous one along with its data.
        adapter = new QuestionAdapter(questions);

        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // position indexes the same questions list that the adapter displays.
                Faq faq = (Faq) adapter.data.questions.get(position);
                callback.showFaqDetails(faq.getTitle(), faq.getId());
            }
        });
    }

    @Override
    public DataSet reload(DataSet data) {
        return data;
    }

    @Override
    public void process(DataSet data, Object object) {
    }

    public class QuestionAdapter extends LifeCycleAdapter {

        public LayoutInflater inflater;

        public QuestionDataSet data;

        public QuestionAdapter(QuestionDataSet data) {
            this.data = data;
        }

        @Override
        public int getCount() {
            return data.questions.size();
        }

        @Override
        public Object getItem(int position) {
            return data.questions.get(position);
        }

        @Override
        public long getItemId(int position) {
            return data.questions.get(position).getId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Faq question = data.questions.get(position);

            if (convertView == null) {
                if (inflater == null) {
                    inflater = LayoutInflater.from(parent.getContext());
                }
                convertView = inflater.inflate(R.layout.faq_list_item, parent, false);
            }

            TextView text1 = (TextView) convertView.findViewById(R.id.faq_list_item_txt);
            text1.setText(question.getTitle());
            // The row's tag holds the Faq it shows.
            convertView.setTag(question);

            return convertView;
        }

    }

    /**
     * Result of load: the category's FAQs in display order.
     */
    public static class QuestionDataSet implements DataSet {

        public List<Faq> questions;

        public QuestionDataSet(List<Faq> questions) {

            this.questions = questions;

        }

    }

}
