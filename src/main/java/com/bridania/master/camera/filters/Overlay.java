package com.bridania.master.camera.filters;

import android.database.Cursor;

/**
 * Base for one overlay row; keeps its draw order and raw blend mode id.
 */
public abstract class Overlay implements Comparable<Overlay> {

    public final int orderNum;
    public final int mBlendModeId;

    public Overlay(Cursor cursor) {

        orderNum = cursor.getInt(cursor.getColumnIndexOrThrow("OrderNum"));
        mBlendModeId = cursor.getInt(cursor.getColumnIndexOrThrow("BlendModeId"));
    }

    /**
     * determines if this overlay can be used (its blend mode is one of the known BlendModes).
     * @return true if the blend mode is supported
     */
    public boolean usesSupportedBlendMode() {
        if (BlendMode.getBlendMode(mBlendModeId) != null) {
            return true;
        }
        return false;
    }

    /**
     * sort overlays based on the order number
     */
    @Override
    public final int compareTo(Overlay another) {
        // Subtraction is only correct while the gap between orderNum values fits in an int; larger
        // gaps overflow and reverse the order.
        return this.orderNum - another.orderNum;
    }
}
