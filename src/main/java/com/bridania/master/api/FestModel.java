/*
 * Storable item: model name, target table, and its column values.
 */
package com.bridania.master.api;

import android.content.ContentValues;

public interface FestModel {

    String getModelName();

    String getTableName();

    ContentValues getContentValues(ContentValues contentValues);
}
