/*
 * Shows a dialog listing CategoryFilter entries through PoiFilterAdapter and passes the adapter
 * the selected subtype id. The caller supplies the list under CATEGORY_FILTERS and must set a
 * target fragment, because results go straight to that fragment's onActivityResult. Picking an
 * item sends CATEGORY_RESULT with CATEGORY_ID and CATEGORY_NAME. The close button sends
 * CATEGORY_RESULT_DISMISS with CATEGORY_RESULT_DISMISS_STRING set to true. Either way the dialog
 * then dismisses itself.
 */
package com.bridania.master.lineup;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.util.Utils;

import java.util.ArrayList;

public class   FilterDialogFragment extends DialogFragment {

    /**
     * Result code sent when an item is chosen.
     */
    public static final int CATEGORY_RESULT = 123;
    /**
     * -1 is the same number as Activity.RESULT_OK, so a target must compare against this constant,
     * not RESULT_OK, to tell a dismiss apart.
     */
    public static final int CATEGORY_RESULT_DISMISS = -1;
    public static final String CATEGORY_RESULT_DISMISS_STRING = "CATEGORY_DISMISS";
    public static final String CATEGORY_FILTERS = "CATEGORY_FILTERS";
    public static final String SELECTED_SUBTYPE_ID = "SELECTED_SUBTYPE_ID";
    public static final String CATEGORY_ID = "CATEGORY_ID";
    public static final String CATEGORY_NAME = "CATEGORY_NAME";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.filter_dialog_fragment, container, false);

        Toolbar toolbar = view.findViewById(R.id.toolbar);
        toolbar.setTitle(Utils.formatTitleText(getContext(), getString(R.string.filter)));

        Drawable closeIcon = getResources().getDrawable(R.drawable.ic_close_black_36dp);
        // mutate() gives this icon its own state, so the tint does not spread to other users of
        // the same drawable resource.
        DrawableCompat.setTint(closeIcon.mutate(), getResources().getColor(R.color.nav_bar_text_color));
        toolbar.setNavigationIcon(closeIcon);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent data = new Intent();
                data.putExtra(CATEGORY_RESULT_DISMISS_STRING, true);
                // The target is told before dismiss(); getTargetRequestCode returns the code given
                // with setTargetFragment.
                getTargetFragment().onActivityResult(getTargetRequestCode(), CATEGORY_RESULT_DISMISS, data);
                dismiss();
            }
        });

        setHasOptionsMenu(true);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        RecyclerView poiFilterList = view.findViewById(R.id.category_list);
        poiFilterList.setLayoutManager(new LinearLayoutManager(getContext()));

        // This is allowed because the list's own size does not depend on how many entries the
        // adapter holds.
        poiFilterList.setHasFixedSize(true);

        ArrayList<CategoryFilter> categoryFilters = getArguments().getParcelableArrayList(CATEGORY_FILTERS);
        // getLong yields 0 when the key is missing.
        long selectedSubtypeId = getArguments().getLong(SELECTED_SUBTYPE_ID);

        PoiFilterAdapter poiFilterAdapter = new PoiFilterAdapter(categoryFilters, selectedSubtypeId,
                new PoiFilterAdapter.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(long subtypeId, String subtypeName) {
                        Intent data = new Intent();
                        data.putExtra(CATEGORY_ID, subtypeId);
                        data.putExtra(CATEGORY_NAME, subtypeName);
                        // Passes the chosen subtype's id and name back in the Intent extras.
                        getTargetFragment().onActivityResult(getTargetRequestCode(), CATEGORY_RESULT, data);
                        dismiss();
                    }
                });

        poiFilterList.setAdapter(poiFilterAdapter);
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Removes the title bar; this is requested before the fragment's view is added.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
