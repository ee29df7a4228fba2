package com.bridania.master.form;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.form.models.Form;
import com.bridania.master.form.models.Header;
import com.bridania.master.form.models.Section;
import com.bridania.master.form.models.TermsAndConditions;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.form.views.FormView;
import com.bridania.master.form.views.TermsAndConditionsView;
import com.bridania.master.onboarding.OnboardingListener;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.ImageLoader;
import com.bridania.master.util.LanguageUtils;

import app.form.FormSponsorClickListener;
import app.form.FormSubmitClickListener;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows a form read from a JSON file (the "file_name" argument, signup_form.json by default),
 * fetched from the file host into the "forms" folder or bundled in the assets' "forms" folder. Its
 * sections become rows of fields that share a row by their widths (out of 100), its terms lines
 * and its submit button follow, and a sent form is replaced by the finished page.
 */
public class FormFragment extends BaseFragment {

    public static final String ARG_FILE_NAME = "file_name";
    public static final String DEFAULT_FILE_NAME = "signup_form.json";
    public static final String FORMS_FOLDER = "forms";
    public static final int FULL_WIDTH = 100;

    public CompositeDisposable disposables;
    public List<FormView> formViews = new ArrayList<>();
    public FormActions actions;

    public View progressSpinner;
    public View formLayout;
    public View finishedLayout;
    public View continueLayout;
    public ImageView headerImage;
    public TextView titleText;
    public TextView descriptionText;
    public ImageView sponsorImage;
    public LinearLayout itemsLayout;
    public LinearLayout termsLayout;
    public Button submitButton;

    public Form form;

    public static FormFragment newInstance(String fileName) {
        FormFragment fragment = new FormFragment();
        Bundle arguments = new Bundle();
        arguments.putString(ARG_FILE_NAME, fileName);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        disposables = new CompositeDisposable();
        actions = new FormActions(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.form_fragment, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        progressSpinner = view.findViewById(R.id.form_progress_spinner);
        formLayout = view.findViewById(R.id.form_layout);
        finishedLayout = view.findViewById(R.id.form_finished_layout);
        continueLayout = view.findViewById(R.id.form_continue_layout);
        headerImage = view.findViewById(R.id.form_header_image);
        titleText = view.findViewById(R.id.form_title);
        descriptionText = view.findViewById(R.id.form_description);
        sponsorImage = view.findViewById(R.id.form_sponsor_image);
        itemsLayout = view.findViewById(R.id.form_items);
        termsLayout = view.findViewById(R.id.form_terms);
        submitButton = view.findViewById(R.id.form_submit_button);

        // A missing or empty argument falls back to signup_form.json.
        String fileName = getArguments() == null ? null : getArguments().getString(ARG_FILE_NAME);
        final AssetFile file = new AssetFile();
        file.setFileName(TextUtils.isEmpty(fileName) ? DEFAULT_FILE_NAME : fileName);
        file.setLanguageCode(LanguageUtils.getBestMatchLanguage());
        file.setAssetsFolder(FORMS_FOLDER);
        // Setting the host folder makes getJsonFile download the file each time the form opens.
        // The bundled copy is read only when no download has ever been stored.
        file.setS3FolderName(FORMS_FOLDER);
        file.setAppId(PreferencesFactory.getGlobalPreferences().getActiveAppId());

        // The file read on the io thread uses the application context rather than the fragment's.
        final android.content.Context context = getContext().getApplicationContext();
        progressSpinner.setVisibility(View.VISIBLE);
        // The form file is fetched off the main thread; a file that is missing or unreadable
        // leaves the "form unavailable" text.
        disposables.add(Single.<Form>fromCallable(() -> FormUtils.parseForm(FileFetcher.getJsonFile(context, file)))
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(this::showForm, error -> {
                    hideProgressSpinner();
                    titleText.setText(R.string.form_unavailable);
                }));
    }

    @Override
    public void onDestroy() {
        // Disposing drops a fetch still in flight, so neither showForm nor the error handler runs
        // once the fragment is destroyed.
        disposables.dispose();
        super.onDestroy();
    }

    public void hideProgressSpinner() {
        progressSpinner.setVisibility(View.GONE);
    }

    public void showForm(Form form) {
        this.form = form;
        hideProgressSpinner();
        if (!TextUtils.isEmpty(form.getViewTitle())) {
            setTitle(form.getViewTitle());
        }

        // A one-time form this device has sent already shows only its finished page.
        if (!form.isResubmittable() && FormUtils.isCompletedForm(form.getAppFormId())) {
            formLayout.setVisibility(View.GONE);
            finishedLayout.setVisibility(View.VISIBLE);
            // Outside onboarding the continue row stays hidden, though its button is still bound
            // below.
            if (isInOnboarding()) {
                continueLayout.setVisibility(View.VISIBLE);
            }
            actions.bindContinue();
            return;
        }

        Header header = form.getHeader();
        // Header parts are optional. Each image is made visible and loaded only when the file
        // gives it a non-empty URL.
        if (header != null) {
            titleText.setText(header.getTitle());
            descriptionText.setText(header.getDescription());
            if (!TextUtils.isEmpty(header.getHeaderImage())) {
                headerImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(getContext(), header.getHeaderImage(), headerImage);
            }
            if (!TextUtils.isEmpty(header.getSponsorImage())) {
                sponsorImage.setVisibility(View.VISIBLE);
                ImageLoader.loadImage(getContext(), header.getSponsorImage(), sponsorImage);
            }
        }

        // Clearing both the list and the layout keeps formViews in step with the rows on screen if
        // showForm runs again.
        formViews.clear();
        itemsLayout.removeAllViews();
        if (form.getSectionList() != null) {
            for (Section section : form.getSectionList()) {
                addSection(section);
            }
        }

        // This is cleared for the same reason, so a second call does not repeat the terms lines.
        termsLayout.removeAllViews();
        if (form.getTermsAndConditions() != null) {
            for (TermsAndConditions terms : form.getTermsAndConditions()) {
                termsLayout.addView(new TermsAndConditionsView(getContext(), terms).getView());
            }
        }

        // Without a text in the file, the button keeps the label from the layout.
        if (form.getSubmitButton() != null && !TextUtils.isEmpty(form.getSubmitButton().getText())) {
            submitButton.setText(form.getSubmitButton().getText());
        }
        actions.bind(form);
    }

    /**
     * Items fill a row until their widths would pass 100, then a new row starts; for example
     * widths 40, 60 and 100 give two rows.
     */
    public void addSection(Section section) {
        if (section.getFormItemList() == null) {
            return;
        }
        LinearLayout row = null;
        int rowWidth = 0;
        for (FormItem item : section.getFormItemList()) {
            // Items of an unknown type, or of a type with no model class, are read as null by
            // FormUtils.ITEM_DESERIALIZER and are skipped.
            if (item == null || item.getType() == null) {
                continue;
            }
            FormView formView = item.getType().createView(getContext(), item);
            // Header, submit button and terms types have no view and add nothing to a row.
            if (formView == null) {
                continue;
            }
            // A width of 0 or less counts as 100, taking a whole row.
            int width = item.getWidth() > 0 ? item.getWidth() : FULL_WIDTH;
            // For example, 40 then 60 share a row because the sum is 100, while a following 30
            // would pass 100 and opens a new row. An item wider than 100 still gets a row of its
            // own.
            if (row == null || rowWidth + width > FULL_WIDTH) {
                row = new LinearLayout(getContext());
                row.setOrientation(LinearLayout.HORIZONTAL);
                itemsLayout.addView(row, new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                rowWidth = 0;
            }
            rowWidth += width;
            formViews.add(formView);
            // Here width decides only where rows break; it is not passed to the row as a layout
            // weight or size.
            row.addView(formView.getView());
        }
    }

    /**
     * The form's buttons: the sponsor link of the header, submit, and continue after sending.
     */
    public static class FormActions {
        public final FormFragment fragment;

        public FormActions(FormFragment fragment) {
            this.fragment = fragment;
        }

        public void bind(Form form) {
            Header header = form.getHeader();
            // The sponsor tap is bound only when a sponsor URL exists, so the image alone does
            // nothing on tap.
            if (header != null && !TextUtils.isEmpty(header.getSponsorUrl())) {
                fragment.sponsorImage.setOnClickListener(new FormSponsorClickListener(this, header));
            }
            fragment.submitButton.setOnClickListener(new FormSubmitClickListener(this, form));
            bindContinue();
        }

        /**
         * In onboarding, continue goes to the next page; a resubmittable form later puts its
         * restart action on the same button.
         */
        public void bindContinue() {
            fragment.finishedLayout.findViewById(R.id.finished_continue_button).setOnClickListener(v -> {
                // In a host activity that is not an OnboardingListener, the tap does nothing.
                if (fragment.getActivity() instanceof OnboardingListener) {
                    ((OnboardingListener) fragment.getActivity()).onClickNext();
                }
            });
        }
    }
}
