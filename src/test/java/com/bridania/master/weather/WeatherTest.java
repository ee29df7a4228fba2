package com.bridania.master.weather;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.AlertDialog;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppTestCase;
import com.bridania.master.R;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class WeatherTest extends AppTestCase {

    @Test
    public void drawerAndWeatherScreenShowThePackagesForecastInCelsiusThenInFahrenheitChosenInSettings() throws Exception {
        Activity landing = startAtLanding();
        act("drawer");
        // The drawer shows the current temperature, in Celsius by default.
        assertEquals("26o", text(landing, R.id.weather_fragment_text));

        Activity weather = act("tapText:Weather");
        assertEquals(WeatherActivity.class, weather.getClass());
        assertEquals("Chicago", text(weather, R.id.weather_current_day_location_txt));
        assertEquals("FRIDAY", text(weather, R.id.weather_current_day_day_txt));
        assertEquals("Sunny", text(weather, R.id.weather_current_day_condition_txt));
        assertEquals("26", text(weather, R.id.weather_current_day_temperature_txt));
        assertEquals("C", text(weather, R.id.weather_current_day_temperature_far));
        assertEquals("29oC", text(weather, R.id.weather_current_day_temp_high_txt));
        ListView days = weather.findViewById(R.id.weather_list);
        // The list holds the two days after the current one.
        assertEquals(2, days.getAdapter().getCount());
        // getChildAt needs the rows laid out, which holds while the list is unscrolled.
        assertEquals("SATURDAY", ((TextView) days.getChildAt(0).findViewById(R.id.weather_list_item_date_day_txt)).getText().toString());
        assertEquals("17o", ((TextView) days.getChildAt(0).findViewById(R.id.weather_list_item_temperature_low_txt)).getText().toString());

        act("back");
        act("drawer");
        act("tapText:Settings");
        act("tap:settings_tempature_button");
        AlertDialog units = (AlertDialog) ShadowDialog.getLatestDialog();
        // Position 0 with no row view, as a tap on the first unit choice; the test expects
        // Fahrenheit from this.
        units.getListView().performItemClick(null, 0, 0);
        // Closes the units dialog so the back below leaves Settings, not the dialog.
        units.dismiss();
        act("back");
        act("drawer");
        // A new weather screen is opened so it reads the unit just saved.
        weather = act("tapText:Weather");
        // Every value changes with the unit: 26 becomes 78, 29 becomes 84 and 17 becomes 63.
        assertEquals("78", text(weather, R.id.weather_current_day_temperature_txt));
        assertEquals("84oF", text(weather, R.id.weather_current_day_temp_high_txt));
        days = weather.findViewById(R.id.weather_list);
        assertEquals("63o", ((TextView) days.getChildAt(0).findViewById(R.id.weather_list_item_temperature_low_txt)).getText().toString());
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }
}
