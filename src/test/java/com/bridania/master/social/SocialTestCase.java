package com.bridania.master.social;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppTestCase;

import java.util.ArrayList;
import java.util.List;

/** Base of the social area's tests: what a user sees. */
public abstract class SocialTestCase extends AppTestCase {

    /** The visible texts below a view, in layout order. */
    protected static List<String> texts(View v) {
        // Only TextViews that are shown count, so texts hidden by a gone or invisible ancestor are
        // left out.
        List<String> out = new ArrayList<>();
        collect(v, TextView.class, out, true);
        return out;
    }

    /** The first view of a type below a view, or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(v, type, out, false);
        // The whole tree is walked first; the first match is the first view in depth-first,
        // parent-before-child order.
        return out.isEmpty() ? null : out.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(View v, Class<? extends View> type, List<T> out, boolean text) {
        // The unchecked casts hold because text mode always fills a List<String>, while find
        // passes a list of the searched view type.
        if (type.isInstance(v) && (!text || v.isShown())) out.add(text ? (T) ((TextView) v).getText().toString() : (T) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out, text);
        }
    }

    /** Taps a list row as a user does: the list's own item click with the row's id. */
    protected Activity tapRow(ListView list, int row) throws Exception {
        // Header rows come before the adapter's rows, so row 0 sits at position
        // getHeaderViewsCount().
        int position = list.getHeaderViewsCount() + row;
        // getChildAt counts only laid-out children, so this finds the row only while the list is
        // scrolled to the top.
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        app.settle("row " + row);
        return app.top();
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
