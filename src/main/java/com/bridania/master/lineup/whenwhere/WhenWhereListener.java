/*
 * Two callbacks: one receives a list of events, the other an index.
 */
package com.bridania.master.lineup.whenwhere;

import com.bridania.master.model.Event;

import java.util.List;

public interface WhenWhereListener {

    void onWhenWhereStart(List<Event> events);

    void onWhenWhereScroll(int mWhereStartIndex);
}
