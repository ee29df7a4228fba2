package com.bridania.master.util;

import android.content.Context;

import com.bridania.master.radio.RadioActivity;

/**
 * Starts screens that several menus open.
 */
public class ActivityLaunchHelper {

    public static void launchRadio(Context context) {
        context.startActivity(RadioActivity.createRadioIntent(context));
    }
}
