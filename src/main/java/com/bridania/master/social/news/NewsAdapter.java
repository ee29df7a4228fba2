package com.bridania.master.social.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * List adapter for news items, showing a shortened plain-text body and marking items already read.
 */
public class NewsAdapter extends LifeCycleAdapter {

    public static class NewsDataSet implements DataSet {

        public final List<News> list = new ArrayList<News>();
        /**
         * Keyed by feed id; this adapter never reads it.
         */
        public final Map<Long, String> feedNames = new HashMap<Long, String>();
    }

    public static final int NEWS_ITEM = R.id.NEWS_ITEM;
    public static final int NEWS_HOLDER = R.id.NEWS_HOLDER;

    public SharedPreferences prefs;
    public LayoutInflater inflater;
    public Context context;

    public NewsDataSet dataSet;

    public NewsAdapter(Context context, NewsDataSet dataSet) {

        this.dataSet = dataSet;
        this.context = context;

        // Read state is looked up per item under "news_id_<id>" in this private preferences file.
        prefs = context.getSharedPreferences("NEWS_PREFS", Context.MODE_PRIVATE);
        inflater = LayoutInflater.from(this.context);
    }

    @Override
    public int getCount() {
        return dataSet.list.size();
    }

    @Override
    public News getItem(int index) {
        return dataSet.list.get(index);
    }

    @Override
    public long getItemId(int index) {
        return dataSet.list.get(index).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup container) {

        final NewsItemViewHolder holder;

        if (convertView == null) {

            // Inflated without a parent, so layout params from the item root are not applied.
            convertView = inflater.inflate(R.layout.news_item, null);
            holder = new NewsItemViewHolder(convertView);

            // The holder is stored under a resource-id key so other tags on the same view are not
            // overwritten.
            convertView.setTag(NEWS_HOLDER, holder);

        } else {

            holder = (NewsItemViewHolder) convertView.getTag(NEWS_HOLDER);
        }

        News item = dataSet.list.get(position);
        long id = item.getId();

        String displayDate = Utils.getNewsArticleDate(item.getCreatedDate());

        holder.timeView.setText(displayDate);
        holder.titleView.setText(item.getTitle());

        // Html.fromHtml strips markup; U+FFFC below is the placeholder it leaves for embedded
        // objects such as images.
        String text = Html.fromHtml(item.getText()).toString();

        // Replace line breaks, non-breaking spaces and object placeholders with plain spaces
        text = text.replace('\n', ' ');
        text = text.replace('\u00a0', ' ');     // A non-breaking space
        text = text.replace('\ufffc', ' ');

        // Cleanup the text
        text = text.trim();

        // Caps the preview at 200 characters: a 250-character body becomes the first 197 plus
        // "...", exactly 200.
        holder.textView.setText(text.length() > 200 ? text.substring(0, 197) + "..." : text);

        // Both views carry the item so click handlers can find which news entry was tapped.
        holder.infoContainer.setTag(NEWS_ITEM, item);

        holder.shareButton.setTag(NEWS_ITEM, item);

        // Convey 'has been read' state
        if (prefs.getBoolean("news_id_" + id, false)) {

            // Recycled views must have both branches set, or a read row's background would leak
            // into an unread one.
            convertView.setBackgroundColor(context.getResources().getColor(
                    R.color.news_bg_s));

            holder.readIndicator.setVisibility(View.VISIBLE);

        } else {

            convertView.setBackgroundResource(R.drawable.news_item_selector);

            holder.readIndicator.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class NewsItemViewHolder {

        public final ViewGroup infoContainer;
        public final ImageView shareButton;
        public final TextView timeView;
        public final TextView titleView;
        public final TextView textView;
        public final ImageView readIndicator;

        public NewsItemViewHolder(View view) {

            infoContainer = (ViewGroup) view.findViewById(R.id.news_info_container);

            shareButton = (ImageView) view.findViewById(R.id.news_share);
            titleView = (TextView) view.findViewById(R.id.news_item_title);
            timeView = (TextView) view.findViewById(R.id.news_time_text);
            textView = (TextView) view.findViewById(R.id.news_text);

            readIndicator = (ImageView) view.findViewById(R.id.news_read);
        }
    }
}
