/*
 * Common view of discover items: id, title, image URL and model type.
 */
package com.bridania.master.discover;

import com.bridania.master.modelcore.Model;

public interface DiscoverModel {

    long getId();
    String getDiscoverTitle();
    String getDiscoverImageUrl();
    Model.ModelType getModelType();
}
