/*
 * Builds the view for one terms entry: the terms text, plus a link label that opens WebActivity
 * with that label as the title and the entry's URL as the page. It does not implement FormView, so
 * it has no response and no validation.
 */
package com.bridania.master.form.views;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.form.models.TermsAndConditions;
import com.bridania.master.web.WebActivity;

public class TermsAndConditionsView {
    public Context context;
    public TermsAndConditions terms;

    public TermsAndConditionsView(Context context, TermsAndConditions terms) {
        this.context = context;
        this.terms = terms;
    }

    public View getView() {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The layout is inflated with no parent, so its root layout attributes are dropped.
        View view = inflater.inflate(R.layout.form_terms_and_conditions_layout, null);
        TextView termsAndConditions = view.findViewById(R.id.terms_and_conditions_label);
        TextView linkText = view.findViewById(R.id.link_text);
        termsAndConditions.setText(terms.getText());
        linkText.setText(terms.getLinkText());
        linkText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra keys title_string and webview_url are how the title and URL reach
                // WebActivity. Renaming them on this side alone changes what it receives.
                Intent intent = new Intent(context, WebActivity.class);
                intent.putExtra("title_string", terms.getLinkText());
                intent.putExtra("webview_url", terms.getUrl());
                context.startActivity(intent);
            }
        });
        return view;
    }
}
