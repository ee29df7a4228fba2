package com.bridania.master.search;

/**
 * One searchable entry: the words it is found by, the key it is listed under, and the artist,
 * event or POI it opens.
 */
public class SearchResult implements SearchResultItem {

    private String key;
    private String type;
    private String image;
    private String words;
    private long entityId;

    @Override
    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    @Override
    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    @Override
    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    @Override
    public String getWords() {
        return words;
    }

    public void setWords(String words) {
        this.words = words;
    }

    @Override
    public long getEntityId() {
        return entityId;
    }

    public void setEntityId(long entityId) {
        this.entityId = entityId;
    }
}
