/*
 * Fetches two card sets, "official" and "random", from a localized URL with Volley and keeps them
 * in static fields that the getters hand out. retrieveCysaTra only queues the request. The fields
 * stay null until the response arrives, so a getter called before then returns null. Each set is
 * parsed in its own try block, so a missing or malformed "random" section leaves the official set
 * intact, and the reverse. The card getters shuffle the stored lists in place and may return a
 * 9-item view of them.
 */
package com.bridania.master.cysatra;

import android.content.Context;

import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LanguageUtils;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CysaTraClient {

    /**
     * Resolved once, when the class is initialized, so a later locale change does not alter this
     * URL for the rest of the process.
     */
    public static final String cysaTraUrl = LanguageUtils.getLocalizedCysaTraUrl();

    /**
     * Static and shared by all callers; each successful parse replaces these fields wholesale.
     */
    public static List<String> officialCards;
    public static String       officialCenterCard;
    public static List<String> randomCards;
    public static String       randomCenterCard;

    public static final void retrieveCysaTra(Context context) {

        // A new request queue is created on every call rather than reused.
        RequestQueue queue = Volley.newRequestQueue(context);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET, cysaTraUrl, null,
                // Listener
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        JSONObject cards = null;

                        try {

                            // Cards go into a local list that is assigned only after the whole
                            // array parses, so a bad entry leaves officialCards unchanged. If
                            // "centerCard" is missing, the new list is already assigned while
                            // officialCenterCard keeps its old value.
                            List<String> cardNames = new ArrayList<String>();

                            cards = response.getJSONObject("official");
                            JSONArray cardArray = cards.getJSONArray("cards");
                            for (int i = 0; i < cardArray.length(); i++) {
                                cardNames.add(cardArray.getString(i));
                            }
                            officialCards = cardNames;
                            officialCenterCard = cards.getString("centerCard");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        try {

                            // Same parsing as the official block, so a failure here cannot undo
                            // the official assignment above.
                            List<String> cardNames = new ArrayList<String>();

                            cards = response.getJSONObject("random");
                            JSONArray cardArray = cards.getJSONArray("cards");
                            for (int i = 0; i < cardArray.length(); i++) {
                                cardNames.add(cardArray.getString(i));
                            }
                            randomCards = cardNames;
                            randomCenterCard = cards.getString("centerCard");

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                },
                // Error listener
                new Response.ErrorListener() {
                    // Volley errors are dropped, and the static fields keep whatever they held
                    // before.
                    @Override
                    public void onErrorResponse(VolleyError e) {
                    }
                }
        );

        queue.add(request);
    }

    // shuffles the official cards if randomizing is enabled in the app preferences
    public static List<String> getOfficialCards(Boolean random) {
        // Shuffling mutates the stored list, so its order carries over from call to call. With
        // random true and 24 cards, the first 9 of the shuffled order are returned. With 8 or
        // fewer cards, or random false, the whole list comes back. random is unboxed only once
        // size exceeds 8, so a null random throws only in that case.
        if (officialCards != null) {
            if (PreferencesFactory.getActiveAppPreferences().isCysatraRandomized()) {
                Collections.shuffle(officialCards);
            }
            if (officialCards.size() > 8 && random) { // keep only the first 9 cards if there are at least 9
                // Returns a 9-item view; the stored list keeps its full length for later calls.
                return officialCards.subList(0, 9);
            }
            return officialCards;
        } else {
            return null;
        }
    }

    public static String getOfficialCenterCard() {
        return officialCenterCard;
    }

    /**
     * Unlike the official getter, this one shuffles whatever the randomize preference says.
     */
    public static List<String> getRandomCards(Boolean random) {
        if (randomCards != null) {
            // Always shuffles in place. Like the official set, the stored list keeps its full
            // length and only the returned view holds 9 items.
            Collections.shuffle(randomCards);
            if (randomCards.size() > 8 && random) { // take the first 9 cards if there are at least 9
                return randomCards.subList(0, 9);
            } else {
                return randomCards;
            }
        } else {
            return null;
        }
    }

    public static String getRandomCenterCard() {
        return randomCenterCard;
    }
}
