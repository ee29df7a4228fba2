/*
 * Adapts the push tag list for onboarding by stripping the weekend prefix from each tag's display
 * name and showing toggles instead of button backgrounds. The two static helpers map a tag name to
 * its prefix or to a readable weekend title.
 */
package com.bridania.master.onboarding;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.push.PushTagAdapter;
import com.bridania.master.push.PushTagSelectionFragment;
import com.bridania.master.view.FestToggle;

public class NotificationTagAdapter extends PushTagAdapter{
	
	public static final String WK2_TITLE = "Weekend Two";
	public static final String WK1 = "weekend1-";
	public static final String WK2 = "weekend2-";
	public static final String WK1_TITLE = "Weekend One";
	

	public NotificationTagAdapter(PushTagSelectionFragment fragment, PushTagSelectionFragment.UrbanAirshipTagDataSet dataSet, PushTagSelectionFragment.OnTagItemClick clickListener) {
		super(fragment, dataSet, clickListener);
	}
	
	/**
	 * Identifies the prefix of a push tag name:
	 * weekend1- or weekend2-, otherwise null
	 */
	public static String getPrefix(String name) {
    	// The name must be non-null; for example weekend2-main returns weekend2-, while main
    	// returns null.
    	if (name.startsWith(WK1)){
    		return WK1;
    	}
    	else { 
    		if(name.startsWith(WK2)){
    			return WK2; 
    		}
    		else return null;
    	}
    }
	
	/**
	 * Matches the same prefixes as getPrefix, so weekend1-anything gives Weekend One and an
	 * unprefixed name gives null.
	 */
	public static String getTitleForPrefix(String name) {
		if (name.startsWith(WK1)){
    		return WK1_TITLE;
    	}
    	else { 
    		if(name.startsWith(WK2)){
    			return WK2_TITLE; 
    		}
    		else return null;
    	}
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
        View view = super.getView(position, convertView, parent);
        
        String tagName = getItem(position).getDisplayName();
        String prefix = getPrefix(tagName);
        // replace removes every occurrence of the prefix, not just the leading one; weekend1-main
        // becomes main, which is then shown after three spaces.
        String tagTitle = prefix != null ? tagName.replace(prefix, "") : tagName;
        
        TextView titleText = (TextView) view.findViewById(R.id.push_tag_title_text);
        
        titleText.setText("   " + tagTitle);
        
        return view;
    }

	@Override
	public void setButtonBackground(View textButton, boolean checked) {
		if (textButton instanceof FestToggle) {
            ((FestToggle) textButton).setChecked(checked);
        }
		
	}

}
