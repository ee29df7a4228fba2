/*
 * Shows each CitizenPushNotification as a row with its label and an on/off toggle, and writes
 * toggle changes straight back into the objects in items. The constructor keeps the caller's list
 * and getItems returns that same list, so a caller reading it later sees the user's choices with
 * no extra sync step.
 */
package com.bridania.master.push.citizen;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;
import com.bridania.master.push.citizen.models.CitizenPushNotification;
import com.bridania.master.view.FestToggle;

import java.util.ArrayList;

public class CitizenPushSettingAdapter extends RecyclerView.Adapter<CitizenPushSettingAdapter.ViewHolder> {

    public ArrayList<CitizenPushNotification> items;

    public CitizenPushSettingAdapter(ArrayList<CitizenPushNotification> items) {
        this.items = items;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public ArrayList<CitizenPushNotification> getItems() { return items; }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final CitizenPushNotification notification = items.get(position);
        holder.title.setText(notification.getLabel());

        // The toggle starts from the model's state on each bind, since a recycled holder still
        // shows the checked state of the row it showed before.
        holder.toggle.setChecked(notification.isEnabled());

        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The click inverts the toggle's checked state here, and the model then copies
                // that new state, so toggle and model agree after each tap.
                holder.toggle.setChecked(!holder.toggle.isChecked());
                notification.setEnabled(holder.toggle.isChecked());
            }
        });
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View defaultView = inflater.inflate(R.layout.push_tag_item, parent, false);

        return new ViewHolder(defaultView);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public TextView title;
        public FestToggle toggle;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.push_tag_title_text);
            toggle = itemView.findViewById(R.id.push_tag_status_btn);
        }
    }
}
