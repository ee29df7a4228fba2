/*
 * Builds the query string for the live reservations URL. The native and device flags are always
 * present, followed by a route and JSON-style params chosen by which of the three ids are
 * non-null.
 */
package com.bridania.master.livereservations;

import androidx.lifecycle.ViewModel;

import app.broadcast.TextHelper;

public class LiveReservationsViewModel extends ViewModel {

    public String createUrlArgs(String category, String event, String appId) {
        String urlArgs;

        // Example: category null, event "7", appId null gives only
        // "?isNative=true&deviceType=android", with no route.
        if (category == null && (event == null || appId == null)) {
            return "?isNative=true&deviceType=android";
        } else if (event == null) {
            urlArgs = TextHelper.newBuilderFive("?isNative=true&deviceType=android",
            "&route=Events&params={\"categoryId\":\"", category, "\",\"appId\":\"",appId).append("\"}").toString();
        } else {
            // An event is present, so it routes to EventDetails with eventId, categoryId and appId
            // in that order.
            urlArgs = TextHelper.appendThreeStrings(TextHelper.newBuilderFive("?isNative=true&deviceType=android",
            "&route=EventDetails&params={\"eventId\":\"",event,"\",\"categoryId\":\"",category),
            "\",\"appId\":\"",appId, "\"}");
        }
        return urlArgs;
    }
}
