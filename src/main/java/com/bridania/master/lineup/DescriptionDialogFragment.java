/*
 * Shows a full-screen dialog with a formatted title in a toolbar, a close button and an HTML
 * description in a ProfileWebView. newInstance stores the title and body in the arguments under
 * DESCRIPTION_TITLE and DESCRIPTION_BODY. onCreateView and onViewCreated read them back without a
 * null check, so instances should come from newInstance. The dialog's window is made full size and
 * transparent in onStart.
 */
package com.bridania.master.lineup;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;

import com.bridania.master.R;
import com.bridania.master.profile.ProfileWebView;
import com.bridania.master.util.Utils;

public class DescriptionDialogFragment extends DialogFragment {
    public static final String TAG = DescriptionDialogFragment.class.getSimpleName();

    public static DescriptionDialogFragment newInstance(String title, String description) {
        Bundle bundle = new Bundle();
        bundle.putString("DESCRIPTION_TITLE", title);
        bundle.putString("DESCRIPTION_BODY", description);

        DescriptionDialogFragment descriptionDialogFragment = new DescriptionDialogFragment();
        descriptionDialogFragment.setArguments(bundle);

        return descriptionDialogFragment;
    }

    //region lifecycle methods
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.description_dialog_fragment, container, false);

        String title = getArguments().getString("DESCRIPTION_TITLE");

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        String formattedTitle = Utils.formatTitleText(getContext(), title);

        toolbar.setTitle(formattedTitle);

        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_close_black_36dp);
        // SRC_ATOP paints the nav bar text colour over the icon's opaque pixels and keeps its
        // shape.
        closeIcon.setColorFilter(getResources().getColor(R.color.nav_bar_text_color), PorterDuff.Mode.SRC_ATOP);

        toolbar.setNavigationIcon(closeIcon);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        String description = getArguments().getString("DESCRIPTION_BODY");

        ProfileWebView webView = view.findViewById(R.id.description);
        // Only the exact text <font color="white"> is rewritten, and this happens before escaping;
        // a tag with single quotes or different letter case stays white.
        description = description.replace("<font color=\"white\">", "<font color=\"black\">");

        // The page is the XML declaration, then the escaped description, then a fixed suffix,
        // loaded as UTF-8 HTML.
        webView.loadDataWithBaseURL(null, "<?xml version=\"1.0\" encoding=\"UTF-8\" ?>" +
                Utils.escapeHtmlContent(description) +
                "</div><body style='margin:15;padding:15;'>", "text/html", "UTF-8", null);
    }

    @Override
    public void onStart() {
        super.onStart();

        Dialog mDialog = getDialog();

        if (mDialog != null) {
            // Done in onStart because the dialog window exists by then; the transparent background
            // lets the layout's own background show across the whole screen.
            mDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before content is set; this runs first because
        // DialogFragment adds the view later.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
    //endregion
}
