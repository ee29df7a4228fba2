/*
 * Shows category filters in a RecyclerView as rows with a radio button, checking the row whose id
 * equals selectedId and reporting a tapped row's id and name to the listener.
 */
package com.bridania.master.lineup;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;

import java.util.List;

public class PoiFilterAdapter extends RecyclerView.Adapter<PoiFilterAdapter.FilterViewHolder>{

    public List<CategoryFilter> filters;
    public OnItemSelectedListener listener;
    /**
     * Defaults to -1 and is replaced by the constructor; clicks do not change it, so a rebind
     * checks rows by the id given at construction.
     */
    public long selectedId = -1;

    public PoiFilterAdapter(List<CategoryFilter> filters, long selectedId, OnItemSelectedListener listener) {
        this.filters = filters;
        this.selectedId = selectedId;
        this.listener = listener;
    }

    @Override
    public FilterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.filter_list_item, parent, false);
        return new FilterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final FilterViewHolder holder, int position) {

        final CategoryFilter categoryFilter = filters.get(position);

        if (categoryFilter == null) {
            return;
        }

        holder.nameView.setText(categoryFilter.getName());

        holder.radioButton.setChecked(selectedId == categoryFilter.getId());

        holder.container.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Flips only this row's radio button and then notifies the listener; no
                        // other row is unchecked here, so what a selection means is left to the
                        // listener.
                        holder.radioButton.setChecked(!holder.radioButton.isChecked());
                        listener.onItemSelected(categoryFilter.getId(), categoryFilter.getName());
                    }
                }
        );
    }

    @Override
    public long getItemId(int position) {
        // Uses the position as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public int getItemCount() {
        return filters.size();
    }

    public class FilterViewHolder extends RecyclerView.ViewHolder {

        public RelativeLayout container;
        public TextView nameView;
        public AppCompatRadioButton radioButton;

        /**
         * Expects filter_list_item to hold views with ids cell, category_name and radio_button of
         * these types; any other view type there fails the cast.
         */
        public FilterViewHolder(View itemView) {
            super(itemView);
            container = (RelativeLayout) itemView.findViewById(R.id.cell);
            nameView = (TextView)itemView.findViewById(R.id.category_name);
            radioButton = (AppCompatRadioButton)itemView.findViewById(R.id.radio_button);
        }
    }

    public interface OnItemSelectedListener {
        void onItemSelected(long id, String name);
    }
}
