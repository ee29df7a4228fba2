package app.lineup.sort;

import com.bridania.master.model.Event;

import java.util.Comparator;

/**
 * Orders events by scheduled value, latest first: event2 minus event1, cast to int, is negative
 * when event1 comes later.
 */
public final class EventScheduleComparator implements Comparator {
    @Override
    public int compare(Object o1, Object o2) {
        Event event1 = (Event) o1;
        Event event2 = (Event) o2;
        return (int) (event2.scheduled() - event1.scheduled());
    }
}
