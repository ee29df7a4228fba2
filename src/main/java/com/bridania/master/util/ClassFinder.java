package com.bridania.master.util;

import android.content.Context;

/**
 * Resolves screen classes from their fully-qualified names (the launch_* string resources), so a
 * build can swap a screen by overriding a string. A name that does not resolve gives null.
 */
public class ClassFinder {

    /**
     * Screens that some builds of the app carry and others do not. The menu handlers check for
     * null before starting one.
     */
    public enum Findable {
        PartnersActivity("com.bridania.master.lineup.partner.PartnersActivity"),
        TourWebViewTabActivity("com.bridania.master.tour.TourWebViewTabActivity"),
        PoiExploreActivity("com.bridania.master.poiexplore.PoiExploreActivity"),
        TourCoreLineupActivity("com.bridania.master.tour.TourCoreLineupActivity");

        public final String className;

        Findable(String className) {
            this.className = className;
        }
    }

    /**
     * A null, blank or unresolvable name gives null and never throws. The name is trimmed first,
     * so a string resource with stray spaces still resolves.
     */
    public static Class<?> findClass(Context context, String className) {
        if (className == null || className.trim().isEmpty()) {
            return null;
        }
        try {
            // The false argument loads the class without initialising it, so looking up a screen
            // runs none of its static code.
            return Class.forName(className.trim(), false, context.getClassLoader());
        } catch (ClassNotFoundException e) {
            return null;
        }
    }

    /**
     * Follows the same null rules as the string form.
     */
    public static Class<?> findClass(Context context, Findable findable) {
        return findClass(context, findable.className);
    }
}
