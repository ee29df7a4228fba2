package com.bridania.master.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * TextView whose title is its text, for the menu rows whose handlers read a FestViewInterface title.
 */
public class FestTitleTextView extends TextView implements FestViewInterface {
    /**
     * Only the XML inflation constructor exists, so this view cannot be built in code from a
     * Context alone.
     */
    public FestTitleTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setTitle(String title) {
        setText(title);
    }

    @Override
    public String getTitle() {
        // Returns whatever text is shown, including text set in XML or through setText.
        return getText().toString();
    }
}
