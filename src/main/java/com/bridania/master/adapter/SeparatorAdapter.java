package com.bridania.master.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Wraps a base adapter and inserts separator rows produced by factories. Factory i gets view type
 * i + 1, and type 0 is reserved for items.
 */
public class SeparatorAdapter<E> extends LifeCycleAdapter {
    public static final int DEFAULT_VIEW_TYPE = 0;

    public final List<Row<E>> rows;
    public final List<SeparatorFactory<E>> factories;
    public final Map<Integer, SeparatorFactory<E>> factoriesByViewType;
    public final LifeCycleAdapter baseAdapter;

    public SeparatorAdapter(final LifeCycleAdapter baseAdapter) {
        this(baseAdapter, new ArrayList<SeparatorFactory<E>>());
    }

    public SeparatorAdapter(final LifeCycleAdapter baseAdapter, List<SeparatorFactory<E>> separatorHeaders) {
        this.baseAdapter = baseAdapter;
        rows = new ArrayList<Row<E>>();
        factories = separatorHeaders;

        factoriesByViewType = new HashMap<Integer, SeparatorFactory<E>>();
        for (int i = 0; i < separatorHeaders.size(); i++) {
            factoriesByViewType.put(i + 1, separatorHeaders.get(i));
        }

        // Any change in the base adapter rebuilds the row list before notifying, so positions stay
        // in sync.
        baseAdapter.registerDataSetObserver(new DataSetObserver() {

            @Override
            public void onChanged() {
                super.onChanged();
                rebuildRows();
                notifyDataSetChanged();
            }

            @Override
            public void onInvalidated() {
                super.onInvalidated();
                rebuildRows();
                notifyDataSetInvalidated();
            }

        });

        rebuildRows();
    }

    /**
     * Rebuilds the list of rows based on the provided core adapter.
     */
    public final void rebuildRows() {
        rows.clear();

        E lastItem = null;
        for (int i = 0; i < baseAdapter.getCount(); i++) {
            E item = (E) baseAdapter.getItem(i);
            // Several factories may add separators before the same item, in view-type order. For
            // the first item, lastItem is null.
            for (int separatorNumber = 1; separatorNumber <= factoriesByViewType.size(); separatorNumber++) {
                if (factoriesByViewType.get(separatorNumber).needsSeparator(lastItem, item)) {
                    rows.add(new Row<E>(separatorNumber));
                }
            }
            rows.add(new Row<E>(true, item, i));
            lastItem = item;
        }
    }

    /**
     * Take the provided position and convert it to a position in the base adapter. Returns the
     * closest mapping.
     *
     * @param position position to convert
     * @return converted position
     */
    public int convertPositionToBase(int position) {
        int baseAdapterPosition = 0;

        // Counts the item rows before the position. For example, rows [sep, item0, sep, item1]
        // with position 3 give 1.
        for (int i = 0; i < position; i++) {
            if (rows.get(i).isItem) {
                baseAdapterPosition++;
            }
        }

        return baseAdapterPosition;
    }

    /**
     * Access the wrapped base adapter.
     *
     * @return base adapter
     */
    public LifeCycleAdapter getBaseAdapter() {
        return baseAdapter;
    }

    @Override
    public int getCount() {
        return rows.size();
    }

    @Override
    public Object getItem(int position) {
        Row<E> row = rows.get(position);
        return row.isItem ? baseAdapter.getItem(row.index) : null;
    }

    @Override
    public long getItemId(int position) {
        // Out-of-range positions and separators both report -1.
        if (rows.size() <= position ||
                !rows.get(position).isItem) {
            return -1;
        }
        return baseAdapter.getItemId(rows.get(position).index);
    }

    @Override
    public int getItemViewType(int position) {
        Row<E> row = rows.get(position);

        return row.isItem ?
                DEFAULT_VIEW_TYPE :
                row.index;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Row<E> row = rows.get(position);
        if (row.isItem) {
            return baseAdapter.getView(row.index, convertView, parent);
        }

        int separatorNumber = row.index;
        // A separator is rendered using the next item row. The search assumes a separator is never
        // the last row, which rebuildRows guarantees.
        do {
            row = rows.get(++position);
        }
        while (!row.isItem);

        return factoriesByViewType.get(separatorNumber).makeSeparator(row.item, convertView);
    }

    @Override
    public int getViewTypeCount() {
        return factories.size() + 1;
    }

    @Override
    public void onPause() {
        baseAdapter.onPause();
    }

    @Override
    public void onResume() {
        baseAdapter.onResume();
    }

    /**
     * Handles supplying the necessary header views.
     */
    public static interface SeparatorFactory<T> {

        /**
         * Determines if a separator should be put between the two items.
         *
         * @param currItem item before the one being inspected, null for the first item
         * @param nextItem item being inspected
         * @return true if a separator should be inserted, false otherwise
         */
        public boolean needsSeparator(T currItem, T nextItem);

        /**
         * Used to inflate the separator.
         *
         * @param currItem    first item following the separator
         * @param convertView convert view for reference
         * @return a view to use as the separator
         */
        public View makeSeparator(T currItem, View convertView);
    }

    /**
     * Holds metadata for a row that represents an item from the base adapter or a separator view
     * from a separator view factory.
     */
    public static class Row<E> {
        public final boolean isItem;
        public final E item;
        /**
         * Represents an index in the base adapter when isItem is true.
         * <p>
         * Represents the view type (factory position + 1) for a separator.
         */
        public final int index;

        public Row(boolean isItem, E item, int index) {
            this.isItem = isItem;
            this.item = item;
            this.index = index;
        }

        public Row(int viewType) {
            this.isItem = false;
            this.item = null;
            this.index = viewType;
        }
    }
}
