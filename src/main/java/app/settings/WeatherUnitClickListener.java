/*
 * Saves the temperature unit picked in the weather unit dialog to the global preferences.
 */
package app.settings;

import android.content.DialogInterface;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.settings.SettingsFragment;

/**
 * Listens for clicks on the weather unit picker.
 */
public class WeatherUnitClickListener implements DialogInterface.OnClickListener {

    public WeatherUnitClickListener(SettingsFragment settingsFragment){
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // The first item, index 0, turns Celsius off, and any other index, such as 1, turns it on.
        // The picker's item order must match this mapping.
        if(i == 0) {
            PreferencesFactory.getGlobalPreferences().setWeatherCelsius(false);
        } else {
            PreferencesFactory.getGlobalPreferences().setWeatherCelsius(true);
        }
    }
}
