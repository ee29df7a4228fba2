/*
 * Forecast screen that loads the stored weather list once its view is created. The first entry
 * fills the header with location, weekday, date, current temperature, conditions, rain chance and
 * high and low. Every later entry goes to a WeatherAdapter in the list below. Temperatures are
 * shown in Celsius or Fahrenheit following the global preference, and each resume reports a screen
 * view to analytics.
 */
package com.bridania.master.weather;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.analytics.AnalyticsManagerVersion4;
import com.bridania.master.base.BaseFragment;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

public class WeatherFragment extends BaseFragment {
    public static final String TAG = WeatherFragment.class.getSimpleName();

    public List<Weathers> weathers;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.weather_fragment_layout, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        AnalyticsManagerVersion4.trackScreenView(getActivity(), getClass());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The stored order decides which entry counts as today, because the first entry becomes
        // the header and the rest become rows.
        weathers = ModelQueries.getWeathers();
        Weathers currentDay = null;
        List<Weathers> nextDays = new ArrayList<Weathers>();
        for (Weathers week : weathers) {
            if (currentDay == null) {
                currentDay = week;
            } else {
                nextDays.add(week);
            }
        }
        // getView() returns the view just created here, so these lookups match lookups on the view
        // parameter.
        TextView locationTxt = (TextView) getView().findViewById(R.id.weather_current_day_location_txt);
        TextView dayTxt = (TextView) getView().findViewById(R.id.weather_current_day_day_txt);

        TextView dateTxt = (TextView) getView().findViewById(R.id.weather_current_day_date_txt);

        TextView tempTxt = (TextView) getView().findViewById(R.id.weather_current_day_temperature_txt);
        ImageView tempImg = (ImageView) getView().findViewById(R.id.weather_current_day_condition_img);
        TextView conditionTxt = (TextView) getView().findViewById(R.id.weather_current_day_condition_txt);
        TextView rainChanceTxt = (TextView) getView().findViewById(R.id.weather_current_day_rain_chance_txt);
        TextView highTemp = (TextView) getView().findViewById(R.id.weather_current_day_temp_high_txt);
        TextView lowTemp = (TextView) getView().findViewById(R.id.weather_current_day_temp_low_txt);
        TextView degreeTxt = (TextView) getView().findViewById(R.id.weather_current_day_temperature_far);

        String degree;


        // With no stored weather the header views keep their layout defaults and the list below is
        // empty.
        if (currentDay != null) {

            Long epoch = currentDay.getEpoch();
            String day = Utils.getDayOfWeekWeather(epoch, getActivity());
            dayTxt.setText(day.toUpperCase());

            String date = Utils.getReviewDateWeather(epoch, getActivity());
            dateTxt.setText(date);

            Drawable conditionsIcon = WeatherUtils.getConditionsIcon(currentDay.getIcon(), getActivity());
            tempImg.setImageDrawable(conditionsIcon);
            conditionTxt.setText(currentDay.getConditions());
            rainChanceTxt.setText(currentDay.getPop());

            // Current, high and low temperatures are truncated to whole Fahrenheit degrees, for
            // example 71.9 becomes 71, before any Celsius conversion.
            int temperature = (int) currentDay.getCurrentTemp().doubleValue();
            int highFahrenheit = (int) currentDay.getHighFahrenheit();
            int lowFahrenheit = (int) currentDay.getLowFahrenheit();
            if(PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
                // The unit label is written only for Celsius, so Fahrenheit relies on the text set
                // in the layout.
                degreeTxt.setText("C");
                temperature = WeatherUtils.fahrenheightToCelsius(temperature);
                highFahrenheit = WeatherUtils.fahrenheightToCelsius(highFahrenheit);
                lowFahrenheit = WeatherUtils.fahrenheightToCelsius(lowFahrenheit);
            }

            locationTxt.setText(currentDay.getCity());

            if (PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
                degree = WeatherUtils.degreesC;
            } else {
                degree = WeatherUtils.degreesF;
            }
            // Appending an empty string makes the int into text, which keeps setText from treating
            // it as a resource id.
            tempTxt.setText(temperature + "");
            highTemp.setText(Html.fromHtml(highFahrenheit + degree));
            lowTemp.setText(Html.fromHtml(lowFahrenheit + degree));
        }


        // Only the later days go to the adapter, so today is not repeated in the list.
        WeatherAdapter adapter = new WeatherAdapter(getActivity(), nextDays);
        ListView list = (ListView) getView().findViewById(R.id.weather_list);
        list.setAdapter(adapter);
    }

}
