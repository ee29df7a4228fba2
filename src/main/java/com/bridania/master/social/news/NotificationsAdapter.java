/*
 * Binds a list of News items to notification rows. getView reuses row views through a ViewHolder
 * kept in the row tag. It styles the title by read state, and shows an on-site alert header only
 * for items whose feed id equals the on-site feed type id. That id is read from the active app
 * preferences when the adapter is built. Clicking a row marks notifications read for the
 * notification feed ids, refreshes the list, then opens a deep link, the detail screen or a web
 * page, depending on which links the item has.
 */
package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.deeplink.DeepLinkActivity;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.News;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;
import com.bridania.master.view.FestImageView;
import com.bridania.master.web.WebActivity;

public class NotificationsAdapter extends BaseAdapter {

	public LayoutInflater inflater;
	public long feedTypeId;
	public NewsAdapter.NewsDataSet dataSet;
	public Context context;

	public NotificationsAdapter(Context context, NewsAdapter.NewsDataSet set){
		this.inflater = LayoutInflater.from(context);
		this.dataSet = set;
		// Read once here, so a later change to the preference is not seen by an existing adapter.
		this.feedTypeId = PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId();
		this.context = context;
	}

    @Override
    public int getCount() {
        return dataSet.list.size();
    }

    @Override
    public News getItem(int i) {
        return dataSet.list.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row id is the News id, so list click handlers receive the item's model id.
        return dataSet.list.get(i).getId();
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {

		ViewHolder holder;
    	// A new row is inflated and given a holder only when no recycled view is offered; a
    	// recycled row already carries its holder as its tag.
    	if(convertView == null){
    		convertView = inflater.inflate(R.layout.notification_item, null);
    		holder = new ViewHolder(convertView);
    		convertView.setTag(holder);
    	} else {
    		holder = (ViewHolder) convertView.getTag();
    	}

		// This layout is looked up on every bind instead of being cached in the ViewHolder.
		LinearLayout alertTitleLayout = (LinearLayout) convertView.findViewById(R.id.notification_onsite_title);

    	final News item = dataSet.list.get(i);

    	String time = Utils.getNewsNotificationDate(item.getCreatedDate());

    	holder.time.setText(time);



		// Both branches set colour and typeface, because a recycled row keeps the style of the
		// item it showed before.
		if (!item.isRead()) {
			holder.title.setTextColor(context.getResources().getColor(R.color.notification_unread_text));
			holder.title.setTypeface(null , Typeface.BOLD);
		}
		else {
			holder.title.setTextColor(context.getResources().getColor(R.color.notification_read_text));
			holder.title.setTypeface(null , Typeface.NORMAL);
		}

		// On-site items get HTML stripped from the title and show the alert header; other items
		// show the raw title and hide the icon, icon title and header.
		if (item.getFeedId() == feedTypeId) {
			holder.icon.setImageResource(R.drawable.notifications_onsite_ic);
			holder.icon.setVisibility(View.VISIBLE);
			holder.iconTitle.setVisibility(View.VISIBLE);
			holder.iconTitle.setText(R.string.on_site_alert_title);
			holder.title.setText(Utils.stripHtml(item.getTitle()));
			holder.title.setVisibility(View.VISIBLE);
			alertTitleLayout.setVisibility(View.VISIBLE);
		}
		else {
			holder.icon.setVisibility(View.GONE);
			holder.iconTitle.setVisibility(View.GONE);
			holder.title.setText(item.getTitle());
			holder.title.setVisibility(View.VISIBLE);
			alertTitleLayout.setVisibility(View.GONE);
		}


		final long newsId = item.getId();

        // The listener is replaced on every bind, so a recycled row opens the item it currently
        // shows and not an earlier one.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ModelQueries.setAllNotificationsToRead(Utils.getNotificationFeedIdsString());
				notifyDataSetChanged();
				// Checks run in order: a non-empty deep link wins, then a null url opens the
				// detail screen, otherwise the web screen. For example, an empty deep link and a
				// non-null url open WebActivity.
				if(item.getDeepLinkUrl() != null && ! item.getDeepLinkUrl().isEmpty()){

					// Fires DeepLinkActivity
					Intent intent = new Intent(Intent.ACTION_VIEW);
					intent.setClass(view.getContext(), DeepLinkActivity.class);
					intent.setData(Uri.parse(item.getDeepLinkUrl()));
					intent.putExtra("message", item.getTitle());
					view.getContext().startActivity(intent);
				}
                else if(item.getUrl() == null){

					// Fires NewsDetailActivity
                    Intent intent = new Intent(view.getContext(), NewsDetailActivity.class);
                    intent.putExtra("news_id", newsId);
                    view.getContext().startActivity(intent);
                }
				else {
					// Fires WebActivity
					Intent intent = new Intent(view.getContext(), WebActivity.class);
					intent.putExtra("webview_url", item.getUrl());
					view.getContext().startActivity(intent);
                }
            }
        });

    	return convertView;
    }

    /**
     * Only swaps the reference; the caller must call notifyDataSetChanged to redraw.
     */
    public void setData(NewsAdapter.NewsDataSet set) {
        dataSet = set;
    }

	public class ViewHolder {
		public final FestImageView icon;
		public final TextView iconTitle;

		public final TextView title;
    	public final TextView time;

    	public ViewHolder(View v) {
			this.icon = (FestImageView) v.findViewById(R.id.notifications_icon);
			this.iconTitle = (TextView) v.findViewById(R.id.notifications_icon_title);
    		this.title = (TextView) v.findViewById(R.id.notifications_title);
    		this.time = (TextView) v.findViewById(R.id.notifications_time);
    	}
    }
}
