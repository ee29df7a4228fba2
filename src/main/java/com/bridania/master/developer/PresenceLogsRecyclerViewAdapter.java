/*
 * Binds RecordedRuleObject rows to list items that show rule id, name, type and time. The adapter
 * keeps the list it was given. updateData swaps in a new list, redraws all rows and reports the
 * new size to the OnUpdateListener, which the logs fragment uses for its count.
 */
package com.bridania.master.developer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bridania.master.R;

import java.text.DateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class PresenceLogsRecyclerViewAdapter extends RecyclerView.Adapter<PresenceLogsRecyclerViewAdapter.Holder> {

    /**
     * Must not be null, since getItemCount reads its size. The adapter keeps the caller's list
     * object itself instead of a copy.
     */
    public List<RecordedRuleObject> rules;
    public Context context;
	public OnUpdateListener listener;

	public PresenceLogsRecyclerViewAdapter(Context context, List<RecordedRuleObject> rules, OnUpdateListener listener) {
        this.rules = rules;
        this.context = context;
		this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return rules.size();
    }

    /**
     * notifyDataSetChanged redraws every row. The listener is called afterward with the new size,
     * for example 12 after loading 12 rows, and it must be non-null.
     */
    public void updateData(List<RecordedRuleObject> updatedRules) {
        this.rules = updatedRules;
        notifyDataSetChanged();
		listener.getItemCount(getItemCount());
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        RecordedRuleObject rule = rules.get(position);

        // Populate text fields with rule data
        holder.ruleID.setText(rule.getRuleId() + "");
        holder.ruleName.setText(rule.getName());
        // Enum toString gives the constant name, so a geo rule shows geo and not its Geofence
        // label.
        holder.ruleType.setText(rule.getType().toString());

        // Short date with medium time in the device locale; a new formatter is built for each row
        // that is bound.
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.MEDIUM, Locale.getDefault());
        // The timestamp is in milliseconds, as ProximityManager records it.
        Date date = new Date(rule.getTimestamp());

        String dateText = format.format(date);
        holder.ruleDate.setText(dateText);
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup viewGroup, int position) {
        View view = LayoutInflater.from(context).inflate(R.layout.developer_view_log_list_item, viewGroup, false);
        return new Holder(view);
    }

    /**
     * Caches the four text views of one row so binding does not look them up again.
     */
    public static class Holder extends RecyclerView.ViewHolder {

        public TextView ruleID;
        public TextView ruleName;
        public TextView ruleType;
        public TextView ruleDate;

        public Holder(View rootView) {
            super(rootView);

            // Get reference to view items for the rule
            ruleID = (TextView) rootView.findViewById(R.id.developer_view_logs_ruleId_value);
            ruleName = (TextView) rootView.findViewById(R.id.developer_view_logs_ruleName_value);
            ruleType = (TextView) rootView.findViewById(R.id.developer_view_logs_ruleType_value);
            ruleDate = (TextView) rootView.findViewById(R.id.developer_view_logs_ruleTime_value);
        }
    }

	/**
	 * Receives the item count after each updateData call.
	 */
	public interface OnUpdateListener {
		void getItemCount(int count);
	}

}
