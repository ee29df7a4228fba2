/*
 * Handles a tap on a form's sponsor header. It logs an analytics sponsor event tagged with the
 * form category, then opens the header's sponsor URL in the in-app web activity. All strings and
 * the context come from the fragment reached through the FormActions instance.
 */
package app.form;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.form.FormFragment.FormActions;
import com.bridania.master.form.models.Header;
import com.bridania.master.web.WebActivity;

public class FormSponsorClickListener implements View.OnClickListener {
    public final Header header;
    public final FormActions outer;

    public FormSponsorClickListener(FormActions formActions, Header header) {
        this.outer = formActions;
        this.header = header;
    }

    @Override
    public void onClick(View view) {
        Bundle bundle = new Bundle();
        bundle.putString(this.outer.fragment.getString(R.string.analytics_param_key_category), this.outer.fragment.getString(R.string.analytics_param_value_form));
        AnalyticsManagerVersion4.trackEvent(this.outer.fragment.getContext(), this.outer.fragment.getString(R.string.analytics_event_sponsor), bundle);
        Intent intent = new Intent(this.outer.fragment.getContext(), WebActivity.class);
        // The URL is passed as-is under the webview_url key, which the receiving activity must
        // read under the same name.
        intent.putExtra("webview_url", this.header.getSponsorUrl());
        // Started from the fragment's context, so the fragment must be attached when the click
        // arrives.
        this.outer.fragment.getContext().startActivity(intent);
    }
}
