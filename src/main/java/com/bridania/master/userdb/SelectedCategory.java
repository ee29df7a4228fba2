/*
 * Stores, per category id, whether the user selected the category and whether that choice is
 * dirty, in its own table. Unlike ScheduledEvent, it holds no database. Callers set fields through
 * the setters and pass a Database to save, clearDirty and remove, and nothing here loads a row
 * back into an instance. save chooses update or insert by whether ModelQueries.getCategories lists
 * the id.
 */
package com.bridania.master.userdb;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.model.ModelQueries;

public class SelectedCategory extends PersonalDataModel {

    public static final String KEY_TABLE_NAME = "SelectedCategory";
    public static final String KEY_ID = "CategoryId";
    public static final String KEY_IS_DIRTY = "IsDirty";
    public static final String KEY_IS_SELECTED = "IsSelected";

    public long categoryId;
    public boolean selected;
    public boolean dirty;
    
    /**
     * Empty instance for callers that fill it through setId and the other setters.
     */
    public SelectedCategory() {
        
    }
    
    public SelectedCategory(long categoryId) {
        this.categoryId = categoryId;
    }

    @Override
    public long getId() {
        return categoryId;
    }

    public boolean isSelected() {
        return selected;
    }

    public boolean isDirty() {
        return dirty;
    }

    public void setId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setIsSelected(boolean selected) {
        this.selected = selected;
    }

    public void setIsDirty(boolean dirty) {
        this.dirty = dirty;
    }

    /**
     * Resets dirty both in memory and in the row; for an id with no row, the update changes
     * nothing.
     */
    public void clearDirty(Database database) {
        dirty = false;
        ContentValues args = new ContentValues();
        args.put(KEY_IS_DIRTY, 0);
        database.update(KEY_TABLE_NAME, args, KEY_ID + "=" + categoryId);
    }

    /**
     * Writes both flags as 1 or 0. The insert branch adds CategoryId because only the update
     * branch names the id, in its WHERE clause. An update whose id matches no row in this table
     * changes nothing.
     */
    public void save(Database database) {
        ContentValues args = new ContentValues();
        args.put(KEY_IS_SELECTED, selected ? 1 : 0);
        args.put(KEY_IS_DIRTY, dirty ? 1 : 0);
        if (ModelQueries.getCategories(database).contains(categoryId)) {
            database.update(KEY_TABLE_NAME, args, KEY_ID + "=" + categoryId);
        } else {
            args.put(KEY_ID, categoryId);
            database.insert(KEY_TABLE_NAME, args);
        }
    }
    
    public void remove(Database database) {
    	database.delete(KEY_TABLE_NAME, KEY_ID + "=" + categoryId);
    }

    public static class SelectedSqlCreator implements SqlCreator {

        @Override
        public String getSqlCreateString() {
            // IF NOT EXISTS lets this run repeatedly, and CategoryId as primary key allows at most
            // one row per category.
            return "CREATE TABLE IF NOT EXISTS " + KEY_TABLE_NAME + "(" +
                    KEY_ID              + " INTEGER PRIMARY KEY," +
                    KEY_IS_DIRTY        + " INTEGER," +
                    KEY_IS_SELECTED     + " INTEGER" +
                    ")";
        }
        
    }
    public static final SelectedSqlCreator CREATOR = new SelectedSqlCreator();
}
