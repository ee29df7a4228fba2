/*
 * Handles the playlist button. It logs a play analytics event, then opens WebActivity on the url
 * captured when the list loaded.
 */
package playlist;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.playlist.PlaylistListFragment;
import com.bridania.master.web.WebActivity;

public final class PlaylistOpenListener implements View.OnClickListener {
    public final PlaylistListFragment fragment;
    public final String url;

    public PlaylistOpenListener(PlaylistListFragment fragment, String url) {
        this.fragment = fragment;
        this.url = url;
    }

    @Override
    public final void onClick(View v) {
        // Category, type and event name all come from string resources, while the name value is
        // the fixed text "Personalized Playlist".
        Bundle bundle = new Bundle();
        bundle.putString(fragment.getString(R.string.analytics_param_key_category),
                fragment.getString(R.string.analytics_param_value_radio));
        bundle.putString(fragment.getString(R.string.analytics_param_key_type),
                fragment.getString(R.string.analytics_param_value_playlist));
        bundle.putString(fragment.getString(R.string.analytics_param_key_name), "Personalized Playlist");
        String eventName = fragment.getString(R.string.analytics_event_play);
        // The event is tracked before the activity starts, so it is logged even if the web screen
        // then fails to load.
        AnalyticsManagerVersion4.trackEvent(fragment.getContext(), eventName, bundle);
        Intent intent = new Intent(fragment.getContext(), WebActivity.class);
        // The url travels under the "webview_url" extra and the screen title under "title_string",
        // which is the playlist button's label.
        intent.putExtra("webview_url", url);
        intent.putExtra("title_string", fragment.getString(R.string.playlist_list_button));
        fragment.startActivity(intent);
    }
}
