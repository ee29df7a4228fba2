/*
 * Shows the user's own stored rating and review text for a map pin item or a POI, read from
 * MapPinItemSaved or POISaved. newInstance puts the id into the arguments bundle but stores the
 * model type in a field through setMyMenuType. onViewCreated reads both and fills the rating box
 * and review text only when the saved state is marked as reviewed.
 */
package com.bridania.master.retail.mymenu;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.base.BaseDialogFragment;
import com.bridania.master.modelcore.Model;
import com.bridania.master.retail.RatingHolder;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.POISaved;
import com.bridania.master.util.BundleChecker;

public class ViewMyReviewDialog extends BaseDialogFragment {

    public static final String ARG_MAP_PIN_ID = "map_pin_id";
    public static final String ARG_MENU_MODEL_TYPE = "model_type";

    public Model.ModelType menuModelType;
    public RatingHolder ratingBox;
    public long mapPinId;
    public TextView reviewText;

    public static ViewMyReviewDialog newInstance(long mapPinId, Model.ModelType modelType) {
        ViewMyReviewDialog fragment = new ViewMyReviewDialog();
        Bundle arguments = new Bundle();
        arguments.putLong(ARG_MAP_PIN_ID, mapPinId);
        fragment.setMyMenuType(modelType);
        fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The cancel button closes the dialog and returns early; every other view falls through to
        // super.onClick.
        if (v.getId() == R.id.rating_cancel) {
            getDialog().dismiss();

            return;
        }

        super.onClick(v);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // A window feature must be requested before the dialog gets its content, so it is
        // requested here, before onCreateView runs.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.view_my_review_dialog, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // When the argument is absent, the id falls back to -1.
        mapPinId = BundleChecker.getExtra(ARG_MAP_PIN_ID, Long.valueOf(-1L), getArguments()).longValue();

        // no id was passed in, so there is nothing to show
        if (mapPinId == -1) {
            getDialog().dismiss();
        }

        TextView dialogTitle = (TextView) view.findViewById(R.id.review_header);
        dialogTitle.setText("My Rating");

        ratingBox = (RatingHolder) view.findViewById(R.id.rating_box);
        reviewText = (TextView) view.findViewById(R.id.review_text);

        // The saved rating and text are shown only when the user has reviewed the item.
        if (menuModelType == Model.ModelType.MAP_PIN_ITEM) {
            MapPinItemSaved userSaved = new MapPinItemSaved(mapPinId);
            boolean reviewed = userSaved.isReviewed();

            if (reviewed) {
                int itemRating = userSaved.getReviewRating();

                // A rating of 0 or less is not applied, so the rating box keeps the layout's
                // default.
                if (itemRating > 0) { ratingBox.setRating(itemRating); }

                String review = userSaved.getReviewText();

                // The text is set only if the layout has a review_text view.
                if (reviewText != null) { reviewText.setText(review); }
            }
        } else if (menuModelType == Model.ModelType.POI) {
            POISaved userSaved = new POISaved(mapPinId);

            boolean reviewed = userSaved.isReviewed();

            if (reviewed) {
                int itemRating = userSaved.getReviewRating();

                if (itemRating > 0) { ratingBox.setRating(itemRating); }

                String review = userSaved.getReviewText();

                if (reviewText != null) { reviewText.setText(review); }
            }
        } else {
            // Any model type other than MAP_PIN_ITEM or POI dismisses the dialog, including
            // MENU_ITEM and a type that was never set.
            getDialog().dismiss();
        }

        // The cancel button's taps go to onClick, which dismisses the dialog.
        registerForClickListener(new int[] { R.id.rating_cancel });
    }

    public void setMyMenuType(Model.ModelType modelType) {
        menuModelType = modelType;
    }

}
