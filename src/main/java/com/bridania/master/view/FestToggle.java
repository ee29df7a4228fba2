/*
 * An image toggle that shows one of two drawables for its checked state and flips that state on
 * each click. The on drawable is tinted with the selected color, taken from the active app
 * preferences or overridden by a tintColor attribute. Outside edit mode, every constructor runs
 * init, which loads both images, tints the on image, then reads XML attributes. The shown image is
 * assigned only when setChecked, toggle or either setToggleBackground runs.
 */
package com.bridania.master.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.bridania.master.R;
import com.bridania.master.preferences.PreferencesFactory;

public class FestToggle extends ImageView implements View.OnClickListener {
	public Drawable onDrawable;
    public Drawable offDrawable;
    public boolean checked;
	public int selectedColor;
	
	public FestToggle(Context context) {
        super(context);
        
        if(!isInEditMode()) {
        	init(context, null);
        }
    }

    public FestToggle(Context context, AttributeSet attrs) {
        super(context, attrs);
        
        if(!isInEditMode()) {
        	init(context, attrs);
        }
    }
    
    public FestToggle(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        
        if(!isInEditMode()) {
        	init(context, attrs);
        }
    }
    
    public void init(Context context, AttributeSet attrs) {
    	selectedColor = PreferencesFactory.getActiveAppPreferences().getFestToggleSelectedColor();
    	onDrawable = context.getResources().getDrawable(R.drawable.toggle_btn_on);
    	// SRC_ATOP paints the color over the image's opaque pixels only. Because the Drawable
    	// object itself is tinted, every later setImageDrawable(onDrawable) shows the tint.
    	onDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
    	offDrawable = context.getResources().getDrawable(R.drawable.toggle_btn_off);
    	
    	this.setBackgroundDrawable(null);
    	// The view handles its own clicks. A listener set by other code replaces this one and
    	// stops toggling.
    	this.setOnClickListener(this);
        
        if(attrs != null) {
	        setupAttributes(context, attrs);
        }
    }

    public boolean isChecked() {
        return checked;
    }
    
    @Override
    public void onClick(View v) {
    	toggle();
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        setToggleBackground();
    }
    
    public void setToggleBackground() {
    	if(isChecked()) {
        	this.setImageDrawable(onDrawable);
        } else {
        	this.setImageDrawable(offDrawable);
        }
    }
    
    public void setupAttributes(Context context, AttributeSet attrs) {
    	TypedArray attributes = context.obtainStyledAttributes(attrs, R.styleable.FestView);
    	String tintColor = null;
        
        for(int i = 0; i < attributes.getIndexCount(); i++) {
        	int attr = attributes.getIndex(i);
        	
        	if(attr == R.styleable.FestView_isEnabled) {
        		// isEnabled sets the initial checked state and assigns the matching image at once.
        		setChecked(attributes.getBoolean(R.styleable.FestView_isEnabled, false));        		
        	} else if(attr == R.styleable.FestView_tintColor) {
        		tintColor = attributes.getString(R.styleable.FestView_tintColor);
        	}
        }	
        
        attributes.recycle();
        
        // The filter goes onto the same onDrawable object, so it also shows when isEnabled was
        // read first.
        if(tintColor != null) {
        	selectedColor = Color.parseColor(tintColor);
        	onDrawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
        }
    }

    public void toggle() {
        checked = !checked;
        setToggleBackground();
    }

    /**
     * Shows the image for the given state without changing checked, so isChecked and the shown
     * image can disagree after this call.
     */
    public void setToggleBackground(boolean checked) {
        if(checked) {
            this.setImageDrawable(onDrawable);
        } else {
            this.setImageDrawable(offDrawable);
        }

    }

}
