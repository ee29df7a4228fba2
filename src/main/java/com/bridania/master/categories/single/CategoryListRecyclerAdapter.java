/*
 * Binds a list of Categories to rows showing each category name and opens a confirmation dialog
 * when a row is tapped. Cancel dismisses the dialog through DismissClickListener. Confirm hands
 * the listener, category and dialog to CategorySelectClickListener. The choice listener is typed
 * as the empty CategoryChoiceListener interface but is cast to CategoryAdapterListener on click,
 * and that listener's fragment supplies the dialog's context.
 */
package com.bridania.master.categories.single;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.model.Categories;
import com.bridania.master.view.FestButton;
import com.bridania.master.view.FestCardDialog;
import com.bridania.master.view.FestTextView;

import app.categories.select.CategoryAdapterListener;
import app.categories.select.CategorySelectClickListener;
import app.categories.select.DismissClickListener;

import java.util.List;

public class CategoryListRecyclerAdapter extends RecyclerView.Adapter<CategoryListRecyclerAdapter.ViewHolder> {


    /**
     * Must be non-null, since getItemCount calls size() on it directly and the click handler
     * indexes into it.
     */
    public List<Categories> categories;
    /**
     * Must actually be a CategoryAdapterListener, otherwise a row tap throws ClassCastException at
     * the cast in onBindViewHolder.
     */
    public CategoryChoiceListener choiceListener;


    public CategoryListRecyclerAdapter(List<Categories> categories, CategoryChoiceListener choiceListener){
        this.categories = categories;
        this.choiceListener = choiceListener;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.category_list_item, parent, false );

        return new ViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return categories.size();
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // The name comes from the category at this position, and the click handler below reads
        // that same position again when the row is tapped.
        holder.titleView.setText(categories.get(position).getCategoryName());


        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CategoryListRecyclerAdapter adapter = CategoryListRecyclerAdapter.this;
                CategoryChoiceListener choice = adapter.choiceListener;
                Categories category = adapter.categories.get(position);
                // The marker interface has no members, so this cast is needed to reach the
                // fragment whose context builds the dialog.
                CategoryAdapterListener listener = (CategoryAdapterListener) choice;

                // Ask the user to confirm the chosen category
                FestCardDialog dialog = new FestCardDialog(listener.fragment.getContext());
                dialog.setContentView(R.layout.category_list_selected_modal);
                // The lookups below search the category_list_selected_modal layout set here, so
                // those ids must exist in it or the text and listener calls fail on null.
                dialog.show();
                ((FestTextView) dialog.findViewById(R.id.category_choice_text)).setText(category.getCategoryName());
                Button cancelButton = (FestButton) dialog.findViewById(R.id.category_cancel_button);
                Button confirmButton = (FestButton) dialog.findViewById(R.id.category_confirm_button);
                cancelButton.setOnClickListener(new DismissClickListener(dialog));
                confirmButton.setOnClickListener(new CategorySelectClickListener(listener, category, dialog));
            }
        });
    }


    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView titleView;

        public ViewHolder(View itemView) {
            super(itemView);
            // Only the title view is cached, so R.id.track_title must be present in
            // category_list_item.
            titleView = itemView.findViewById(R.id.track_title);
        }
    }

    public interface CategoryChoiceListener {}

}
