package com.bridania.master.share;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.profile.ProfileModel;

/**
 * Offers a performer, event, stage, place or parking lot to other apps as plain text: its name,
 * the festival, and its web site when it has one.
 */
public class Share {

    public void shareModel(Context context, ProfileModel model) {
        if (context == null || model == null) {
            return;
        }
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        sendIntent.setType("text/plain");
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, model.getName());
        sendIntent.putExtra(Intent.EXTRA_TEXT, getShareText(context, model));

        Intent chooser = Intent.createChooser(sendIntent, context.getString(R.string.share_model_chooser_title));
        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(chooser);
    }

    public String getShareText(Context context, ProfileModel model) {
        String text = context.getString(R.string.share_model_text, model.getName(),
                PreferencesFactory.getGlobalPreferences().getFestivalName());
        if (!TextUtils.isEmpty(model.getWebsite())) {
            text += " " + model.getWebsite();
        }
        return text;
    }
}
