/*
 * Read-only view of one search hit: its text, type, image and entity id.
 */
package com.bridania.master.search;

public interface SearchResultItem {
    String getKey();
    String getType();
    String getImage();
    String getWords();
    long getEntityId();
}
