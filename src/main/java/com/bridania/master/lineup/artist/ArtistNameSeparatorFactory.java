/*
 * Decides where alphabetical headers go in an artist list and draws them. needsSeparator compares
 * the first letters of two neighbouring names, after lower-casing them and dropping a leading "the
 * ". makeSeparator shows that same letter, upper-cased, in a reused or newly inflated separator
 * view.
 */
package com.bridania.master.lineup.artist;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.bridania.master.R;
import com.bridania.master.adapter.SeparatorAdapter;
import com.bridania.master.model.Artist;

import java.util.Locale;

public class ArtistNameSeparatorFactory implements SeparatorAdapter.SeparatorFactory<Artist> {

	public final LayoutInflater inflater;
	
	public ArtistNameSeparatorFactory(Context context) {
		inflater = LayoutInflater.from(context);
	}
	
	@Override
	public boolean needsSeparator(Artist current, Artist next) {
		
		// A null current means there is no earlier artist, so a header is placed.
		if(current == null) {
			return true;
		}
		
		String currentSortBy = current.getName();
		String nextSortBy = next.getName();
		
		// When either name is missing, no header is placed.
		if(currentSortBy == null) {
			return false;
		}
		
		if(nextSortBy == null) {
			return false;
		}

		currentSortBy = currentSortBy.toLowerCase(Locale.US);
		nextSortBy = nextSortBy.toLowerCase(Locale.US);
		
		// "The Cure" becomes "cure", so it falls under C, not T.
		if(currentSortBy.startsWith("the ")) {
			currentSortBy = currentSortBy.substring(4);
		}
		
		if(nextSortBy.startsWith("the ")) {
			nextSortBy = nextSortBy.substring(4);
		}
		
		// An empty name, or one that was just "the ", has no first character and never triggers a header.
		if(currentSortBy.length() == 0 || nextSortBy.length() == 0) {
			return false;
		}
		
		// "abba" followed by "beatles" differ at the first character, so a header goes between
		// them; "abba" followed by "air" get none.
		if(currentSortBy.charAt(0) == nextSortBy.charAt(0)) {
			return false;
		} else {
			return true;
		}
	}
	
	@Override
	public View makeSeparator(Artist data, View oldView) {
		// A recycled separator view is reused; a new one is inflated only when none is given.
		if(oldView == null) {
			oldView = inflater.inflate(R.layout.list_separator_default, null);
		} 
		
		String sortBy = data.getName();
		if(sortBy == null) {
			sortBy = "";
		}
		
		sortBy = sortBy.toLowerCase(Locale.getDefault());
		
		if(sortBy.startsWith("the ")) {
			sortBy = sortBy.substring(4);
		}
		
		// An empty name gives an empty header, and "the xx" shows X.
		String letter = sortBy.length() > 0 ? Character.toUpperCase(sortBy.charAt(0)) + "" : "";
		
		TextView tv = (TextView) oldView.findViewById(R.id.text);
		
		tv.setText(letter + "");
		
		return oldView;
	}

}
