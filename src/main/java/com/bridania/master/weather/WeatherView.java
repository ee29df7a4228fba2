/*
 * Compact weather badge that inflates its own layout and fills itself in the constructor from the
 * first stored weather entry. It shows the current temperature with a degree mark and a condition
 * icon, in Celsius when the global preference says so. Both views are hidden when there is no data
 * or the active app preferences turn menu weather off.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;

import java.util.List;

public class WeatherView extends LinearLayout {

    public Weathers weather;
    public ImageView iconView;
    public TextView textView;

    public WeatherView(Context context) {
        this(context, null);
    }

    public WeatherView(Context context, AttributeSet attrs) {
        super(context, attrs);

         // In the layout editor the constructor stops here, before any inflation or data queries
         // run.
         if(isInEditMode())return;

        LayoutInflater.from(context).inflate(R.layout.weather_custom, this);

        List<Weathers> weathers = ModelQueries.getWeathers();
        this.weather = null;
        // Only the first stored entry is used; a null or empty list leaves weather null and hides
        // the badge.
        if (weathers != null && !weathers.isEmpty() && weathers.get(0) != null) {
            this.weather = weathers.get(0);
        }

        iconView = (ImageView) findViewById(R.id.weather_view_icon);
        textView = (TextView) findViewById(R.id.weather_view_text);

        if (attrs != null) {
            TypedArray typeArray = context.obtainStyledAttributes(attrs,
                    R.styleable.WeatherView);

            typeArray.recycle();
        }
        // The data is read once at construction, so later preference or data changes show only in
        // a newly created view.
        if(weather != null && PreferencesFactory.getActiveAppPreferences().isMenuWeatherDataEnabled()) {
            textView.setVisibility(VISIBLE);
            iconView.setVisibility(VISIBLE);

            // The current temperature is truncated to a whole Fahrenheit degree before any Celsius
            // conversion.
            int temp = (int) weather.getCurrentTemp().doubleValue();
            if (PreferencesFactory.getGlobalPreferences().isWeatherCelsius()) {
                temp = WeatherUtils.fahrenheightToCelsius(temp);
            }

            textView.setText(Html.fromHtml(temp + WeatherUtils.degrees));

            Drawable conditionsIcon = WeatherUtils.getConditionsIcon(weather.getIcon(), getContext());
            iconView.setImageDrawable(conditionsIcon);
        }else{
            iconView.setVisibility(GONE);
            textView.setVisibility(GONE);
        }
    }
}
