package com.bridania.master.form;

import android.content.Context;
import android.content.SharedPreferences;

import com.bridania.master.form.models.Form;
import com.bridania.master.form.models.items.FormItem;
import com.bridania.master.util.ContextHelper;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads a form file and remembers which one-time forms this device has already sent.
 */
public class FormUtils {

    public static final String PREFERENCES_NAME = "forms";
    public static final String COMPLETED_FORM_PREFIX = "completed_form_";

    /**
     * Items of a section are read into the model class their "Type" names; an item of an unknown
     * type is read as null.
     */
    public static final JsonDeserializer<FormItem> ITEM_DESERIALIZER = new JsonDeserializer<FormItem>() {
        @Override
        public FormItem deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
            // "Type" is mapped through the SerializedName names. A missing or unknown value gives
            // null, and an item that is not a JSON object throws and fails the whole parse.
            FormItemType type = context.deserialize(json.getAsJsonObject().get("Type"), FormItemType.class);
            if (type == null || type.itemClass == null) {
                return null;
            }
            // Deserializing into the concrete class, not FormItem, keeps this deserializer from
            // being called again for the same item.
            return context.deserialize(json, type.itemClass);
        }
    };

    public static Form parseForm(String json) {
        // Parsing a null string, meaning no file was found, yields a null Form. The Single in
        // FormFragment then reports this as an error.
        Gson gson = new GsonBuilder().registerTypeAdapter(FormItem.class, ITEM_DESERIALIZER).create();
        return gson.fromJson(json, Form.class);
    }

    public static SharedPreferences getPreferences() {
        return ContextHelper.getApplicationContext().getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
    }

    public static void setCompletedForm(int appFormId) {
        // The key holds the form id; for example, id 7 is stored as completed_form_7. apply writes
        // to disk in the background.
        getPreferences().edit().putBoolean(COMPLETED_FORM_PREFIX + appFormId, true).apply();
    }

    public static boolean isCompletedForm(int appFormId) {
        return getPreferences().getBoolean(COMPLETED_FORM_PREFIX + appFormId, false);
    }
}
