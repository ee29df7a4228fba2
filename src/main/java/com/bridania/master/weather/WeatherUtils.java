/*
 * Shared helpers for the weather screens: HTML snippets for degree marks that callers pass through
 * Html.fromHtml, a lookup from an icon code to a condition drawable, and a Fahrenheit to Celsius
 * conversion that rounds to the nearest whole degree.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.bridania.master.R;

public class WeatherUtils {

    /**
     * Each snippet draws a small superscript "o" as the degree sign, so it needs HTML rendering
     * rather than plain setText.
     */
    public static final String degreesF = "<sup><small>o</small></sup>F";
    public static final String degreesC = "<sup><small>o</small></sup>C";
    public static final String degrees = "<sup><small>o</small></sup>";

    /**
     * Day and night codes of a pair map to the same drawable, and an unmatched code returns null.
     * A null code makes the string switch throw NullPointerException.
     */
    public static Drawable getConditionsIcon(String icon, Context context) {
        Drawable image = null;
        switch (icon) {
            case "01d":
            case "01n":
                image = context.getResources().getDrawable(R.drawable.weather_clear_ic_menu);
                break;
            case "02d":
            case "02n":
                image = context.getResources().getDrawable(R.drawable.weather_partlycloudy_ic_menu);
                break;
            case "03d":
            case "03n":
                image = context.getResources().getDrawable(R.drawable.weather_cloudy_ic_menu);
                break;
            case "04d":
            case "04n":
                image = context.getResources().getDrawable(R.drawable.weather_cloudy_ic_menu);
                break;
            case "09d":
            case "09n":
                image = context.getResources().getDrawable(R.drawable.weather_rain_ic_menu);
                break;
            case "10d":
            case "10n":
                image = context.getResources().getDrawable(R.drawable.weather_rain_ic_menu);
                break;
            case "11d":
            case "11n":
                image = context.getResources().getDrawable(R.drawable.weather_tstorm_ic_menu);
                break;
            case "13d":
            case "13n":
                image = context.getResources().getDrawable(R.drawable.weather_snow_ic_menu);
                break;
            case "50d":
            case "50n":
                image = context.getResources().getDrawable(R.drawable.weather_fog_ic_menu);
                break;
        }
        return image;
    }

    /**
     * Converts farenheit temp to celsius, rounded to the nearest degree
     */
    public static int fahrenheightToCelsius(int temperature) {
        // Example: 71 gives 39 * 5 / 9 = 21.67, floor 21, and since 21.67 is at least 21.5 the
        // result is 22.
        float temporal = (temperature - 32.0f) * 5.0f / 9.0f;
        // Floor is used instead of a cast so negatives round correctly: -5 gives -20.56, floor
        // -21, and -20.56 is below -20.5, so the result stays -21.
        int value = (int) Math.floor(temporal);
        if (temporal >= value + 0.5) {
            value++;
        }
        return value;
    }
}
