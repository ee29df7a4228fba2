/*
 * Supplies theme colors from app resources and the active app preferences.
 */
package com.bridania.master.theme;

import android.content.Context;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class ThemeManager {

	public static int getActionBarTextColor(Context context) {
		return context.getResources().getColor(R.color.nav_bar_text_color);
	}

	public static int getScheduledTextColor(Context context) {
		// When the active app preferences override dispatch colors, the color comes from a
		// resource; otherwise it is the preferences' accent color.
		return (PreferencesFactory.getActiveAppPreferences().shouldOverrideDispatchColors()) ? context.getResources().getColor(R.color.lineup_list_item_scheduled) : PreferencesFactory.getActiveAppPreferences().getAccentColor();
	}
}
