/*
 * Filters event types by a list of ids in either include or exclude mode, answering per id whether
 * it is kept or dropped and writing the ids as a comma-separated string. The mode is set only in
 * the constructor and falls back to include.
 */
package com.bridania.master.lineup.lineup;

import java.util.Locale;

public class EventTypeFilteringManager {

    public static final String EVENT_TYPE_FILTER_IDS = "event_type_filter_ids";
    public static final String EVENT_FILTER_TYPE = "event_filter_type";

    public long[] eventTypeIds;
    public FilterMode filterMode = FilterMode.INCLUDE;

    public EventTypeFilteringManager(long[] eventTypeIds, String eventFilterType) {
        // Null or unrecognised text such as "both" becomes include; matching ignores case, so
        // "EXCLUDE" and "exclude" both give FilterMode.EXCLUDE after uppercasing.
        if (eventFilterType == null ||
                !(eventFilterType.equalsIgnoreCase("include") ||
                        (eventFilterType.equalsIgnoreCase("exclude")))) {
            eventFilterType = "include";
        }
        this.eventTypeIds = eventTypeIds;
        this.filterMode = FilterMode.valueOf(eventFilterType.toUpperCase(Locale.ROOT));
    }

    public String getEventFilterType() {
        return filterMode.name();
    }

    public long[] getEventTypeIds() {
        return eventTypeIds;
    }

    public String getIdListString() {

        StringBuilder builder = new StringBuilder();
        if (eventTypeIds != null) {
            for (int i = 0; i < eventTypeIds.length; i++) {
                builder.append(eventTypeIds[i]);
                if (i < (eventTypeIds.length - 1)) {
                    builder.append(",");
                }
            }
        }

        return builder.toString();
    }

    /**
     * A null array means no filter, so nothing is excluded; otherwise, with ids {4, 5} in INCLUDE
     * mode, id 4 gives false and id 6 gives true.
     */
    public boolean isEventTypeExcluded(long eventTypeId) {

        if (eventTypeIds == null) {
            return false;
        }

        for (long id : eventTypeIds) {
            if (id == eventTypeId) {
                return isExcluding();
            }
        }

        return !isExcluding();
    }

    public boolean isEventTypeIncluded(long eventTypeId) {

        // Mirror of isEventTypeExcluded for a non-null array; a null array includes everything,
        // but an empty array in INCLUDE mode includes nothing.
        if (eventTypeIds == null) {
            return true;
        }

        for (long id : eventTypeIds) {
            if (id == eventTypeId) {
                return !isExcluding();
            }
        }

        return isExcluding();
    }

    public boolean isExcluding() {

        return filterMode.equals(FilterMode.EXCLUDE);
    }

    public boolean isFiltering() {
        return (eventTypeIds != null && eventTypeIds.length > 0);
    }

    public boolean isIncluding() {
        return !isExcluding();
    }

    public enum FilterMode {
        INCLUDE, EXCLUDE
    }
}
