/*
 * List adapter that renders one forecast day per row from a caller-supplied list of Weathers. Each
 * row shows the weekday, date, high and low temperatures, a condition icon and the chance of rain.
 * Temperatures are converted to Celsius when the global preference says so, and view holders
 * cached in row tags let recycled rows skip the lookups.
 */
package com.bridania.master.weather;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.LifeCycleAdapter;
import com.bridania.master.model.Weathers;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.Utils;

import java.util.List;

public class WeatherAdapter extends LifeCycleAdapter {

    /**
     * Read on every getView call, so the list must not shrink without the list view being
     * refreshed.
     */
    public List<Weathers> weathers;
    public LayoutInflater inflater;
    public Context context;

    public WeatherAdapter(Context context, List<Weathers> weathers){
        this.weathers = weathers;
        inflater = LayoutInflater.from(context);
        this.context = context;
    }
    @Override
    public int getCount() {

        return weathers.size();
    }

    @Override
    public Weathers getItem(int position) {
        return weathers.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The day's epoch serves as the row id, so ids stay distinct only while no two entries
        // share an epoch.
        return weathers.get(position).getEpoch();
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        Holder holder;
        Weathers weather = weathers.get(position);

        if(view == null){
            // Inflated with no parent, so layout parameters from the row's root element are not
            // applied from the list.
            view = inflater.inflate(R.layout.weather_list_item, null);
            holder = new Holder(view);
            // Storing the holder in the tag lets recycled rows reach their child views without
            // calling findViewById again.
            view.setTag(holder);
        }else{
            holder = (Holder) view.getTag();
        }


        String day = Utils.getDayOfWeekWeather(weather.getEpoch(), context);
        holder.day.setText(day.toUpperCase());
        String aDate = Utils.getReviewDateWeather(weather.getEpoch(), context);
        holder.date.setText(aDate);
        // The cast drops the fraction before any conversion, so Celsius values are computed from
        // whole Fahrenheit degrees.
        int high = (int) weather.getHighFahrenheit();
        int low = (int) weather.getLowFahrenheit();

        if(PreferencesFactory.getGlobalPreferences().isWeatherCelsius()){
            high = WeatherUtils.fahrenheightToCelsius(high);
            low = WeatherUtils.fahrenheightToCelsius(low);
        }

        // The degrees markup turns into a small superscript mark with no unit letter once
        // Html.fromHtml parses it.
        holder.highTemp.setText(Html.fromHtml(high + WeatherUtils.degrees));
        holder.lowTemp.setText(Html.fromHtml(low + WeatherUtils.degrees));

        Drawable conditionsIcon = WeatherUtils.getConditionsIcon(weather.getIcon(), context);
        holder.conditionImg.setImageDrawable(conditionsIcon);
        holder.chanceOfRain.setText(weather.getPop());


        return view;
    }

    /**
     * Looks up each child view of a row once, when the row is first inflated.
     */
    public class Holder{
        public TextView day, date, highTemp, lowTemp;
        public ImageView conditionImg;
        public TextView chanceOfRain;
        public Holder(View view){
            day = (TextView) view.findViewById(R.id.weather_list_item_date_day_txt);
            date = (TextView) view.findViewById(R.id.weather_list_item_date_txt);
            highTemp = (TextView) view.findViewById(R.id.weather_list_item_temperature_high_txt);
            lowTemp = (TextView) view.findViewById(R.id.weather_list_item_temperature_low_txt);
            conditionImg = (ImageView) view.findViewById(R.id.weather_list_item_temperature_img);
            chanceOfRain = (TextView) view.findViewById(R.id.weather_list_item_rain_chance_txt);
        }
    }
}
