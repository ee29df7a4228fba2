/*
 * Shows the current temperature and a conditions icon in a small menu widget. onCreate loads the
 * first stored weather record, unless the active app id is -999. onCreateView then shows or hides
 * both views together, depending on whether a record exists and whether menu weather is enabled.
 * Temperatures are converted to Celsius only when the global preference asks for it.
 */
package com.bridania.master.fragmentmods;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.bridania.master.R;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.weather.WeatherUtils;

import java.util.List;

public class WeatherModFragment extends Fragment {

    public ImageView weatherIcon;
    public TextView weatherText;

    /**
     * Stays null when no records exist or the app id is -999; onCreateView treats null as "hide
     * the widget".
     */
    public Weathers currentWeather;

    public WeatherModFragment() {

    }

    public void initializeWeatherInfo() {
        if (PreferencesFactory.getActiveAppPreferences().getAppId() != -999) {
            List<Weathers> weathersList = ModelQueries.getWeathers();
            currentWeather = null;

            if (weathersList != null && weathersList.size() > 0) {
                // Only the first record in the list is used.
                currentWeather = weathersList.get(0);
            }
        }
    }

    /**
     * Loading happens in onCreate, so the record is ready before onCreateView reads it.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initializeWeatherInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.weather_fragment, container, false);

        weatherIcon = (ImageView) v.findViewById(R.id.weather_fragment_icon);
        weatherText = (TextView) v.findViewById(R.id.weather_fragment_text);

        if (currentWeather != null && PreferencesFactory.getActiveAppPreferences().isMenuWeatherDataEnabled()) {

            weatherText.setVisibility(View.VISIBLE);
            weatherIcon.setVisibility(View.VISIBLE);

            // default displays in fahrenheight
            int displayTemp = currentWeather.getCurrentTemp().intValue();

            if (PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
                displayTemp = WeatherUtils.fahrenheightToCelsius(displayTemp);
            }

            // A small superscript "o" serves as the degree mark, for example "22" followed by a
            // raised "o".
            weatherText.setText(Html.fromHtml(displayTemp + "<sup><small>o</small></sup>"));

            Drawable conditionsDrawable = WeatherUtils.getConditionsIcon(currentWeather.getIcon(), getActivity());
            weatherIcon.setImageDrawable(conditionsDrawable);
        } else {
            // Both views are hidden together, so the layout never shows an icon without a
            // temperature.
            weatherIcon.setVisibility(View.GONE);
            weatherText.setVisibility(View.GONE);
        }

        return v;
    }
}
