package com.bridania.master.social.news;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentTransaction;

import com.bridania.master.R;
import com.bridania.master.base.BaseActivity;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

/**
 * Opens a single news item by id, optionally switching the active app first.
 */
public class NewsDetailActivity extends BaseActivity {

	public static final String NEWS_ID = "news_id";

    public static final String TAG = NewsDetailActivity.class.getSimpleName();

	public static Intent createIntent(Context context, long newsId, int appId) {

		Intent intent = new Intent(context, NewsDetailActivity.class);
		intent.putExtra(NEWS_ID, newsId);
        // -1 means no app id was given and the active app is left unchanged.
        intent.putExtra("app_id", appId);

		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        setDrawerAllEnabled(false);

		Intent intent = getIntent();
		// A missing id becomes 0.
		long newsId = intent.getLongExtra(NEWS_ID, 0);
        int newsIntentAppId = intent.getIntExtra("app_id", -1);

        // The active app is set before the model lookup, which may depend on the active app.
        if(newsIntentAppId != -1) {
            PreferencesFactory.getGlobalPreferences().putActiveAppId(newsIntentAppId);
        }

		try {

			News news = (News) ModelCore.getCore().requestModel(Model.ModelType.NEWS, newsId);

			// If the item is not found or the lookup throws, no fragment is added and the screen
			// stays empty. After recreation the restored fragment is kept.
			if (news != null && savedInstanceState == null) {

				FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
				transaction.add(R.id.content_frame, NewsDetailFragment.newInstance(newsId));
				transaction.commit();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
