/*
 * Contract for views that expose a title string that can be read and set.
 */
package com.bridania.master.view;

public interface FestViewInterface {
	public void setTitle(String title);
	public String getTitle();
}
