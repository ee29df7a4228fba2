package com.bridania.master.social;

import android.app.Activity;
import android.content.Context;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.bridania.master.AppTestCase;
import com.bridania.master.SplashAppActivity;
import com.bridania.master.SplashPromoterActivity;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Base of the social area's tests: the app's start past its splash, and what a user sees. */
public abstract class SocialTestCase extends AppTestCase {

    /**
     * Each test starts the app as a new process does: the static caches of preferences and
     * databases that an earlier test in this JVM filled are dropped first.
     */
    @Override
    public void installProviders() throws Exception {
        for (Class<?> holder : new Class<?>[] {PreferencesFactory.class, DatabaseFactory.class}) {
            for (Field field : holder.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || Context.class.isAssignableFrom(field.getType())) continue;
                field.setAccessible(true);
                Object value = field.get(null);
                if (value instanceof Map) ((Map<?, ?>) value).clear();
                else if (value instanceof SparseArray) ((SparseArray<?>) value).clear();
                else if (!Modifier.isFinal(field.getModifiers()) && !field.getType().isPrimitive()) field.set(null, null);
            }
        }
        ModelCore.instance = null;
        super.installProviders();
    }

    /** The splash waits for the package import running in the background, however long it takes. */
    @Override
    protected Activity startApp() throws Exception {
        Activity top = super.startApp();
        for (int i = 0; i < 10 && (top instanceof SplashAppActivity || top instanceof SplashPromoterActivity); i++) {
            app.settle("splash");
            top = app.top();
        }
        return top;
    }

    /** The visible texts below a view, in layout order. */
    protected static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, TextView.class, out, true);
        return out;
    }

    /** The first view of a type below a view, or null. */
    protected static <T extends View> T find(View v, Class<T> type) {
        List<T> out = new ArrayList<>();
        collect(v, type, out, false);
        return out.isEmpty() ? null : out.get(0);
    }

    @SuppressWarnings("unchecked")
    private static <T> void collect(View v, Class<? extends View> type, List<T> out, boolean text) {
        if (type.isInstance(v) && (!text || v.isShown())) out.add(text ? (T) ((TextView) v).getText().toString() : (T) v);
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out, text);
        }
    }

    /** Taps a list row as a user does: the list's own item click with the row's id. */
    protected Activity tapRow(ListView list, int row) throws Exception {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getChildAt(position), position, list.getAdapter().getItemId(position));
        app.settle("row " + row);
        return app.top();
    }

    protected static View screen(Activity activity) {
        return activity.getWindow().getDecorView();
    }
}
