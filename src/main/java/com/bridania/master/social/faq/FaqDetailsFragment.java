/*
 * Shows one FAQ: its title in a TextView and its description as HTML in a WebView. newInstance
 * stores the title and FAQ id as arguments. onViewCreated reads them, loads the FAQ through
 * ModelCore and escapes the description with Utils.escapeHtmlContent before loading it. If any
 * step throws, the stack trace is printed and both views are left unfilled, title included.
 */
package com.bridania.master.social.faq;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.Faq;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.util.Utils;

public class FaqDetailsFragment extends BaseFragment {

    public static final String EXTRA_FAQ_TITLE = "FaqTitle";
    public static final String EXTRA_FAQ_ID = "FaqId";

    public String title;

    public static FaqDetailsFragment newInstance(String title, long faqId) {

        Bundle bundle = new Bundle();

        bundle.putString(EXTRA_FAQ_TITLE, title);
        bundle.putLong(EXTRA_FAQ_ID, faqId);

        FaqDetailsFragment fragment = new FaqDetailsFragment();

        fragment.setArguments(bundle);

        return fragment;

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.faq_detail_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        TextView text = (TextView) view.findViewById(R.id.faq_detail_title);
        WebView webView = (WebView) view.findViewById(R.id.faq_detail_webview);

        title = getArguments().getString(EXTRA_FAQ_TITLE);
        // 0 is the fallback id when the argument is missing.
        long faqId = getArguments().getLong(EXTRA_FAQ_ID, 0L);

        try {
            ModelCore mc = ModelCore.getCore();
            Faq faq = (Faq) mc.requestModel(Model.ModelType.FAQ, faqId);

            String escapedDescription = Utils.escapeHtmlContent(faq.getDescription());

            // No base URL or history URL; the content is passed as HTML in UTF-8.
            webView.loadDataWithBaseURL(null, escapedDescription, "text/html", "utf-8", null);
            text.setText(title);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onResume() {
        super.onResume();
        // Logged under the categories screen name with the FAQ title as detail; title is set in
        // onViewCreated, which runs before onResume.
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getString(R.string.analytics_faq_categories), title);
    }

}
