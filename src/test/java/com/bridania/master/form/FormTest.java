package com.bridania.master.form;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import com.bridania.master.view.FestToggle;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.bridania.master.EngagementTestCase;
import com.bridania.master.R;
import com.bridania.master.form.views.FormView;
import com.google.gson.JsonObject;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FormTest extends EngagementTestCase {

    /** Fills the form's fields (item id to text; the selection takes its first option, the toggle is switched on). */
    private static void fill(FormFragment form, Map<String, String> answers) {
        List<View> items = new ArrayList<>();
        for (int r = 0; r < form.itemsLayout.getChildCount(); r++) {
            ViewGroup row = (ViewGroup) form.itemsLayout.getChildAt(r);
            for (int i = 0; i < row.getChildCount(); i++) items.add(row.getChildAt(i));
        }
        // fill() pairs the i-th child across all rows with formViews.get(i), so the counts must
        // match; a row that is not a ViewGroup, or fields laid out out of formViews order, would
        // put answers in the wrong fields.
        assertEquals(form.formViews.size(), items.size());
        for (int i = 0; i < items.size(); i++) {
            FormView field = form.formViews.get(i);
            View view = items.get(i);
            EditText input = view.findViewById(R.id.input);
            Spinner spinner = view.findViewById(R.id.spinner);
            // A field missing from the map is set to "", so a second fill() clears text left by
            // the first rather than keeping it.
            if (input != null) input.setText(answers.getOrDefault(field.getFormItem().getItemId(), ""));
            else if (spinner != null) spinner.setSelection(1);
            else if (!((FestToggle) view.findViewById(R.id.toggle)).isChecked()) view.findViewById(R.id.toggle).performClick();
        }
    }

    @Test
    public void aFilledFormReachesTheFestivalServerAndARequiredFieldLeftEmptyDoesNot() throws Exception {
        // The count is taken first because the api's submissions are shared, so the test can
        // compare against it rather than against zero.
        int before = api.getFormSubmissions().size();
        startApp();
        FormActivity activity = (FormActivity) open(FormActivity.class, new Intent().putExtra("file_name", "signup_form.json"));
        FormFragment form = (FormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        // Wait for the fields before filling; with no fields fill() would match zero rows and type
        // nothing.
        waitFor(() -> !form.formViews.isEmpty());
        assertEquals("Stay in the loop", form.titleText.getText().toString());

        // LastName is left out, so exactly one required field is empty and the dialog should name
        // only that field.
        fill(form, Map.of("FirstName", "Alex", "Email", "alex@example.com", "Age", "29", "Comments", "See you there"));
        form.submitButton.performClick();
        app.settle("submit");
        // The dialog lists each missing required field's label followed by a newline; one missing
        // field gives "Last name\n".
        assertEquals("Last name\n", ((TextView) dialog().findViewById(android.R.id.message)).getText().toString());
        // A failed check must post nothing: the count is still the one taken before the first
        // submit.
        assertEquals(before, api.getFormSubmissions().size());

        fill(form, Map.of("FirstName", "Alex", "LastName", "Morgan", "Email", "alex@example.com", "Age", "29", "Comments", "See you there"));
        form.submitButton.performClick();
        // Wait for both the post and the finished layout, since either can come before the other.
        waitFor(() -> api.getFormSubmissions().size() > before && form.finishedLayout.isShown());
        // Index before is the first submission this test made, since every earlier one is below
        // it.
        JsonObject sent = api.getFormSubmissions().get(before);
        assertEquals("Morgan", sent.get("LastName").getAsString());
        assertEquals("29", sent.get("Age").getAsString());
        // Values arrive as strings; the toggle that fill() switched on is expected as "true".
        assertEquals("true", sent.get("Offers").getAsString());
        assertEquals(7, sent.get("AppFormId").getAsInt());
        assertTrue(form.finishedLayout.isShown());
    }

    @Test
    public void theSponsorImageAndTheTermsLinkOpenTheirPages() throws Exception {
        startApp();
        FormActivity activity = (FormActivity) open(FormActivity.class, new Intent().putExtra("file_name", "signup_form.json"));
        FormFragment form = (FormFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
        waitFor(() -> !form.formViews.isEmpty());

        form.sponsorImage.performClick();
        // getNextStartedActivity removes the intent it returns, so the next call sees the terms
        // link's intent and not this one.
        assertEquals("https://sponsor.riverside-sound.example/", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
        ((TextView) form.termsLayout.findViewById(R.id.link_text)).performClick();
        assertEquals("https://riverside-sound.example/terms", shadowOf(activity).getNextStartedActivity().getStringExtra("webview_url"));
    }
}
