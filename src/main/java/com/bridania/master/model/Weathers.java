/*
 * Holds one weather snapshot per row of the Weathers table, keyed by its Epoch value. The KEY_
 * constants are the shared column and JSON key names. WeatherLoader uses them to build the create
 * statement, to register a parser for each key, and to read each cursor column into a new instance
 * in loadModel. getId returns the epoch, so Model equality treats two snapshots with the same
 * epoch as the same record. dropDBTable is a static helper that acts on whatever Database it is
 * given.
 */
package com.bridania.master.model;

import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class Weathers extends Model {
    /**
     * Each of these strings is used in the schema, in the parser map and in loadModel, so changing
     * a value changes the column name, the JSON key and the read key together.
     */
    public static final String KEY_TABLE_NAME = "Weathers";
    public static final String KEY_EPOCH = "Epoch";
    public static final String KEY_CONDITIONS = "Conditions";
    public static final String KEY_CURRENT_TEMP = "CurrentTemp";
    public static final String KEY_CURRENT_TIME_HOUR = "CurrentTimeHour";
    public static final String KEY_CURRENT_TIME_MINUTE = "CurrentTimeMinute";
    public static final String KEY_HIGH_FAHRENHEIGHT = "HighFahrenheit";
    public static final String KEY_ICON = "Icon";
    public static final String KEY_LOW_FAHRENHEIGHT = "LowFahrenheit";
    /**
     * Maps to the column Popmm, which backs both the popmm field and getPop.
     */
    public static final String KEY_POP = "Popmm";
    public static final String KEY_SUNRISE_HOUR = "SunriseHour";
    public static final String KEY_SUNRISE_MINUTE = "SunriseMinute";
    public static final String KEY_SUNSET_HOUR = "SunsetHour";
    public static final String KEY_SUNSET_MINUTE = "SunsetMinute";
    public static final String KEY_CITY = "City";

    /**
     * Calls delete on the Weathers table with a null second argument; no DROP statement is sent
     * from here.
     */
    public static void dropDBTable(final Database aDatabase) {
        aDatabase.delete(KEY_TABLE_NAME, null);
    }

    private long epoch;
    private String conditions;
    /**
     * Boxed Double, matching the DOUBLE column and the JsonDoubleParser registered for it; the
     * other numeric fields are primitive longs.
     */
    private Double currentTemp;
    /**
     * Times of day are stored as separate hour and minute values, for the current time, sunrise
     * and sunset alike.
     */
    private long currentTimeHour;
    private long currentTimeMinute;
    private long highFahrenheit;
    private String icon;
    private long lowFahrenheit;
    private String popmm;
    private long sunriseHour;
    private long sunriseMinute;
    private long sunsetHour;
    private long sunsetMinute;
    private String city;

    public static final ModelLoader LOADER = new WeatherLoader();

    public static class WeatherLoader extends ModelLoader {

        @Override
        public String getIdColumnName() {
            // Epoch is both the primary key and the value returned by getId, so the table holds at
            // most one row per epoch.
            return KEY_EPOCH;
        }

        @Override
        public String getTableName() {
            return KEY_TABLE_NAME;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            // Built from the KEY_ constants. CurrentTemp is the only DOUBLE column; Conditions,
            // Icon, Popmm and City are TEXT; all the rest are INTEGER.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_EPOCH + " INTEGER PRIMARY KEY," +
                    KEY_CONDITIONS + " TEXT," +
                    KEY_CURRENT_TEMP + " DOUBLE," +
                    KEY_CURRENT_TIME_HOUR + " INTEGER," +
                    KEY_CURRENT_TIME_MINUTE + " INTEGER," +
                    KEY_HIGH_FAHRENHEIGHT + " INTEGER," +
                    KEY_ICON + " TEXT," +
                    KEY_LOW_FAHRENHEIGHT + " INTEGER," +
                    KEY_POP + " TEXT," +
                    KEY_SUNRISE_HOUR + " INTEGER," +
                    KEY_SUNRISE_MINUTE + " INTEGER," +
                    KEY_SUNSET_HOUR + " INTEGER," +
                    KEY_SUNSET_MINUTE + " INTEGER," +
                    KEY_CITY + " TEXT" +
                    ")";
        }

        @Override
        public Model loadModel(Cursor cursor) {
            // Each field is read by column name with the reader that matches its Java type:
            // readDouble for currentTemp, readString for the four text fields, and readLong for
            // the rest.
            Weathers weather = new Weathers();

            weather.epoch = readLong(cursor, KEY_EPOCH);
            weather.conditions = readString(cursor, KEY_CONDITIONS);
            weather.currentTemp = readDouble(cursor, KEY_CURRENT_TEMP);
            weather.currentTimeHour = readLong(cursor, KEY_CURRENT_TIME_HOUR);
            weather.currentTimeMinute = readLong(cursor, KEY_CURRENT_TIME_MINUTE);
            weather.highFahrenheit = readLong(cursor, KEY_HIGH_FAHRENHEIGHT);
            weather.icon = readString(cursor, KEY_ICON);
            weather.lowFahrenheit = readLong(cursor, KEY_LOW_FAHRENHEIGHT);
            weather.popmm = readString(cursor, KEY_POP);
            weather.sunriseHour = readLong(cursor, KEY_SUNRISE_HOUR);
            weather.sunriseMinute = readLong(cursor, KEY_SUNRISE_MINUTE);
            weather.sunsetHour = readLong(cursor, KEY_SUNSET_HOUR);
            weather.sunsetMinute = readLong(cursor, KEY_SUNSET_MINUTE);
            weather.city = readString(cursor, KEY_CITY);

            return weather;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.WEATHERS;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(KEY_TABLE_NAME);
        }

        /**
         * Registers one parser per key, with the parser type following the column type: double for
         * CurrentTemp, string for the TEXT columns, and long for the INTEGER ones.
         */
        private WeatherLoader() {
            putParserHelper(KEY_EPOCH, new JsonLongParser(KEY_EPOCH));
            putParserHelper(KEY_CONDITIONS, new JsonStringParser(KEY_CONDITIONS));
            putParserHelper(KEY_CURRENT_TEMP, new JsonDoubleParser(KEY_CURRENT_TEMP));
            putParserHelper(KEY_CURRENT_TIME_HOUR, new JsonLongParser(KEY_CURRENT_TIME_HOUR));
            putParserHelper(KEY_CURRENT_TIME_MINUTE, new JsonLongParser(KEY_CURRENT_TIME_MINUTE));
            putParserHelper(KEY_HIGH_FAHRENHEIGHT, new JsonLongParser(KEY_HIGH_FAHRENHEIGHT));
            putParserHelper(KEY_ICON, new JsonStringParser(KEY_ICON));
            putParserHelper(KEY_LOW_FAHRENHEIGHT, new JsonLongParser(KEY_LOW_FAHRENHEIGHT));
            putParserHelper(KEY_POP, new JsonStringParser(KEY_POP));
            putParserHelper(KEY_SUNRISE_HOUR, new JsonLongParser(KEY_SUNRISE_HOUR));
            putParserHelper(KEY_SUNRISE_MINUTE, new JsonLongParser(KEY_SUNRISE_MINUTE));
            putParserHelper(KEY_SUNSET_HOUR, new JsonLongParser(KEY_SUNSET_HOUR));
            putParserHelper(KEY_SUNSET_MINUTE, new JsonLongParser(KEY_SUNSET_MINUTE));
            putParserHelper(KEY_CITY, new JsonStringParser(KEY_CITY));
        }
    }

    public long getEpoch() {
        return epoch;
    }

    public String getConditions() {
        return conditions;
    }

    public Double getCurrentTemp() {
        return currentTemp;
    }

    public long getCurrentTimeHour() {
        return currentTimeHour;
    }

    public long getCurrentTimeMinute() {
        return currentTimeMinute;
    }

    public long getHighFahrenheit() {
        return highFahrenheit;
    }

    public String getIcon() {
        return icon;
    }

    public long getLowFahrenheit() {
        return lowFahrenheit;
    }

    public String getPop() {
        return popmm;
    }

    public long getSunriseHour() {
        return sunriseHour;
    }

    public long getSunriseMinute() {
        return sunriseMinute;
    }

    public long getSunsetHour() {
        return sunsetHour;
    }

    public long getSunsetMinute() {
        return sunsetMinute;
    }

    public String getCity() {
        return city;
    }

    @Override
    public long getId() {
        return epoch;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.WEATHERS;
    }
}
