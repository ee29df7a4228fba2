/*
 * Binds a list of categories to rows with a title and a checkbox and tracks which are ticked. Each
 * tap toggles the row, recolours its title and updates the adapter's own selectedCategories, then
 * copies that list into the owning MultiCategoryListFragment and enables its continue button only
 * while something is ticked. The fragment is reached by casting selectionListener to
 * CategoryAdapterListener, so the listener passed in must be of that type.
 */
package com.bridania.master.categories.multiple;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Categories;
import com.bridania.master.view.FestTextView;

import app.categories.ui.CategoryAdapterListener;

import java.util.ArrayList;
import java.util.List;

public class MultiCategoryListRecyclerAdapter extends RecyclerView.Adapter<MultiCategoryListRecyclerAdapter.ViewHolder> {

    /**
     * Declares no methods; it only types the listener, which onBindViewHolder casts to reach the
     * fragment.
     */
    public interface SelectionListener {

    }

    public List<Categories> categories;
    /**
     * Starts empty; membership checks and removal go through Categories equality.
     */
    public List<Categories> selectedCategories;
    public MultiCategoryListRecyclerAdapter.SelectionListener selectionListener;
    public Context context;


    public MultiCategoryListRecyclerAdapter(List<Categories> categories, MultiCategoryListRecyclerAdapter.SelectionListener selectionListener, Context context) {
        this.categories = categories;
        this.selectionListener = selectionListener;
        this.selectedCategories = new ArrayList<>();
        this.context = context;
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @NonNull
    @Override
    public MultiCategoryListRecyclerAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.multi_category_list_item, viewGroup, false);
        return new MultiCategoryListRecyclerAdapter.ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        String name = categories.get(position).getCategoryName();

        holder.titleView.setText(name);

        // Captured at bind time; the click handler uses it to pick the category for this row.
        final int finalPosition = position;
        // Checkbox and title colour are restored from selectedCategories on every bind, so what is
        // shown matches the selection after scrolling.
        boolean selected = selectedCategories.contains(categories.get(position));
        holder.checkBox.setChecked(selected);
        holder.titleView.setTextColor(context.getResources().getColor(selected ? R.color.main_fest_color : R.color.black));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checkbox is flipped first, and the branch below reads its new state to add
                // or remove the category.
                holder.checkBox.setChecked(!holder.checkBox.isChecked());
                if (holder.checkBox.isChecked()){
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.main_fest_color));
                    selectedCategories.add(categories.get(finalPosition));
                } else {
                    holder.titleView.setTextColor(context.getResources().getColor(R.color.black));
                    // Removes the first equal entry; unticking a row not in the list changes
                    // nothing.
                    selectedCategories.remove(categories.get(finalPosition));
                }

                // copy the selection into the fragment and enable continuing only when something is selected
                MultiCategoryListFragment fragment = ((CategoryAdapterListener) selectionListener).fragment;
                // Clearing and refilling keeps the fragment's list object the same while its
                // contents match this one, e.g. ticking A then B leaves [A, B] in both.
                fragment.selectedCategories.clear();
                fragment.selectedCategories.addAll(selectedCategories);
                // Enabled for one or more ticked categories; at zero the button is disabled and
                // given the negative background.
                if (selectedCategories.size() > 0) {
                    fragment.continueButton.setEnabled(true);
                    fragment.continueButton.setBackgroundResource(R.drawable.onboarding_positive_btn);
                } else {
                    fragment.continueButton.setEnabled(false);
                    fragment.continueButton.setBackgroundResource(R.drawable.onboarding_negative_btn);
                }

            }
        });
    }

    /**
     * Holds the title and checkbox views of one row, looked up once when the row is inflated.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {

        public FestTextView titleView;
        public CheckBox checkBox;

        public ViewHolder(View cellView) {
            super(cellView);

            titleView = (FestTextView) cellView.findViewById(R.id.track_title);
            checkBox = (CheckBox) cellView.findViewById(R.id.category_check_box);
        }
    }
}
