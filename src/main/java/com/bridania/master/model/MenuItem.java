/*
 * Holds one menu item row and its loader, which parses menu item JSON into columns, creates the
 * MenuItems table and rebuilds items from cursor rows. The toggle methods change the user's tried
 * and menu flags in memory and write them straight to the app database, updating only the row
 * whose MenuItemId equals this item's id. IsDirty marks a menu change that is still pending:
 * toggleUserMenu flips it, clearDirty resets it, and added() folds a dirty change into the tried
 * count.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;

public class MenuItem extends Model {

    public static final ModelLoader LOADER = new MenuItemLoader();

    public static class MenuItemLoader extends ModelLoader {

        private MenuItemLoader() {
            // Each JSON key maps to the column of the same name, except Tries. IsUserTried,
            // IsUserMenu, MenuItemUrlId, TriedTime, ReviewCount, RatingTotal and IsDirty have no
            // parser entry, so this loader does not take them from JSON.
            putParserHelper("MenuItemId", new JsonLongParser("MenuItemId"));
            putParserHelper("VendorId", new JsonLongParser("VendorId"));
            putParserHelper("MenuItemImage", new JsonStringParser("MenuItemImage"));
            // Price is parsed as a double to match the REAL column.
            putParserHelper("MenuItemPrice", new JsonDoubleParser("MenuItemPrice"));
            putParserHelper("MenuItemSort", new JsonLongParser("MenuItemSort"));
            putParserHelper("MenuItemName", new JsonStringParser("MenuItemName"));
            putParserHelper("MenuItemDescription", new JsonStringParser("MenuItemDescription"));
            putParserHelper("Likes", new JsonLongParser("Likes"));
            // Stores the JSON field "Tries" in the column "Tried" that loadModel reads.
            putParserHelper("Tries", new JsonLongParser("Tried"));
        }

        @Override
        public Model loadModel(Cursor c) {
            final MenuItem menuItem = new MenuItem();

            menuItem.mId = readLong(c, "MenuItemId");
            menuItem.mVendorId = readLong(c, "VendorId");
            menuItem.mIsUserTried = readBoolean(c, "IsUserTried");
            menuItem.mIsUserMenu = readBoolean(c, "IsUserMenu");
            menuItem.mMenuItemUrlId = readString(c, "MenuItemUrlId");
            menuItem.mMenuItemImage = readString(c, "MenuItemImage");
            // getColumnIndex returns -1 when the cursor has no MenuItemPrice column, and only then
            // does the read fall back to readLong under the same name. Otherwise the stored REAL
            // is read with its fraction kept, so 4.5 stays 4.5.
            final int priceIndex = c.getColumnIndex("MenuItemPrice");
            menuItem.mMenuItemPrice = priceIndex >= 0 ? c.getDouble(priceIndex) : readLong(c, "MenuItemPrice");
            menuItem.mMenuItemSort = readLong(c, "MenuItemSort");
            menuItem.mMenuItemName = readString(c, "MenuItemName");
            menuItem.mMenuItemDescription = readString(c, "MenuItemDescription");
            menuItem.mLikes = readLong(c, "Likes");
            menuItem.mTried = readLong(c, "Tried");
            menuItem.mRatingTotal = readLong(c, "RatingTotal");
            menuItem.mReviewCount = readLong(c, "ReviewCount");
            menuItem.mTriedTime = readLong(c, "TriedTime");
            menuItem.mIsDirty = readBoolean(c, "IsDirty");

            return menuItem;
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public ModelType getModelType() {
            return ModelType.MENU_ITEM;
        }

        @Override
        public String getTableName() {
            return "MenuItems";
        }

        @Override
        public String getIdColumnName() {
            return "MenuItemId";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("MenuItems");
        }

        @Override
        public String getSqlCreateString() {
            return "CREATE TABLE IF NOT EXISTS MenuItems(MenuItemId INTEGER PRIMARY KEY,VendorId INTEGER,IsUserTried INTEGER,IsUserMenu INTEGER,MenuItemUrlId TEXT,MenuItemImage TEXT,MenuItemPrice REAL,MenuItemSort INTEGER,MenuItemName TEXT,MenuItemDescription TEXT,Likes INTEGER,Tried INTEGER,TriedTime INTEGER,ReviewCount INTEGER,RatingTotal INTEGER,IsRemoved INTEGER,IsDirty INTEGER)";
        }
    }

    private long mId;
    private boolean mIsUserTried;
    private boolean mIsUserMenu;
    private long mVendorId;
    private long mTried;
    private long mTriedTime;
    private long mRatingTotal;
    private long mReviewCount;
    private double mMenuItemPrice;
    private long mMenuItemSort;
    private long mLikes;
    private boolean mIsDirty;

    private String mMenuItemImage;
    private String mMenuItemUrlId;
    private String mMenuItemName;
    private String mMenuItemDescription;

    /**
     * The constructor is private, so instances come only from MenuItemLoader.loadModel.
     */
    private MenuItem(){}

    /**
     * Resets the flag both here and in the row, which ends the pending change that added() counts.
     * The where clause is built from the numeric id, so it matches exactly one primary-key row, or
     * none if the item is not stored.
     */
    public void clearDirty() {
        mIsDirty = false;

        final ContentValues contentValues = new ContentValues();
        contentValues.put("IsDirty", 0);

        final Database db = DatabaseFactory.getAppDatabase();
        final String whereClause = "MenuItemId=" + mId;

        db.update("MenuItems", contentValues, whereClause);
    }

    public boolean isDirty(){return mIsDirty;}

    public boolean isUserTried(){
        return mIsUserTried;
    }

    public void setIsUserTried(boolean isUserTried){
        this.mIsUserTried = isUserTried;
    }

    public boolean isUserMenu(){
        return mIsUserMenu;
    }

    public void setIsUserMenu(boolean isUserMenu){
        this.mIsUserMenu = isUserMenu;
    }

    /**
     * IsDirty flips together with IsUserMenu, so a second toggle undoes the first. Starting clean
     * and off, one toggle gives on and dirty, and a second gives off and clean. TriedTime takes
     * the current Unix time in seconds, and all three columns are written in one update.
     */
    public void toggleUserMenu() {
        mIsUserMenu = !mIsUserMenu;
        mIsDirty = !mIsDirty;
        mTriedTime = System.currentTimeMillis() / 1000;

        ContentValues cv = new ContentValues();
        cv.put("IsUserMenu", mIsUserMenu ? 1 : 0);
        cv.put("IsDirty", mIsDirty ? 1 : 0);
        cv.put("TriedTime", mTriedTime);

        Database db = DatabaseFactory.getAppDatabase();
        String where = "MenuItemId=" + mId;

        db.update("MenuItems", cv, where);
    }
    /**
     * Changes only IsUserTried; the dirty state and TriedTime are left alone.
     */
    public void toggleUserTried() {
        mIsUserTried = !mIsUserTried;

        ContentValues cv = new ContentValues();
        cv.put("IsUserTried", mIsUserTried ? 1 : 0);

        Database db = DatabaseFactory.getAppDatabase();
        String where = "MenuItemId=" + mId;

        db.update("MenuItems", cv, where);
    }

    public long getVendorId(){
        return mVendorId;
    }

    /**
     * These string getters return "" instead of null, so callers get a non-null string even for
     * unset columns.
     */
    public String getMenuItemImage() {
        return mMenuItemImage != null ? mMenuItemImage : "";
    }

    public double getMenuItemPrice(){
        return mMenuItemPrice;
    }

    public long getMenuItemSort(){
        return mMenuItemSort;
    }

    public String getMenuItemName() {
        return mMenuItemName != null ? mMenuItemName : "";
    }

    public String getMenuItemDescription() {
        return mMenuItemDescription != null ? mMenuItemDescription : "";
    }

    public long getLikes(){
        return mLikes;
    }

    public String getMenuItemUrlId() {
        return mMenuItemUrlId != null ? mMenuItemUrlId : "";
    }

    public long getTried(){
        return mTried;
    }

    public long getTriedTime(){
        return mTriedTime;
    }

    /**
     * Tried count including the user's not yet cleared menu change.
     */
    public long added(){
        // With mTried at 10: dirty and on the menu gives 11, dirty and off the menu gives 9, and
        // clean gives 10 whatever the menu flag.
        long added = 0;
        if(mIsDirty) {
            if (mIsUserMenu) {
                added += 1;
            } else {
                added -= 1;
            }
        }
        return mTried + added;
    }

    public int getAverageRating(){
        // Zero reviews returns 0, which avoids a long division by zero that would throw
        // ArithmeticException.
        if(mReviewCount == 0) {
            return 0;
        }else {
            // mRatingTotal / mReviewCount is long division, so the fraction is dropped before
            // rounding. For example, a total of 9 over 2 reviews gives 4, then 400.0, rounded to
            // 400, back to 4.0 and cast to 4.
            return (int) (Math.round(mRatingTotal / mReviewCount * 100.0) / 100.0);
        }
    }

    public long getRatingTotal(){
        return mRatingTotal;
    }

    public long getReviewCount(){
        return mReviewCount;
    }

    @Override
    public ModelType getModelType() {
        return ModelType.MENU_ITEM;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public String toString() {
        String out = "";
        out = out + "MenuItemId: " + mId + " ; ";
        out = out + "VendorId: " + mVendorId + " ; ";
        out = out + "IsUserTried: " + mIsUserTried + " ; ";
        out = out + "IsUserMenu: " + mIsUserMenu + " ; ";
        out = out + "MenuItemUrlId: " + mMenuItemUrlId + " ; ";
        out = out + "MenuItemImage: " + mMenuItemImage + " ; ";
        out = out + "MenuItemPrice: " + mMenuItemPrice + " ; ";
        out = out + "MenuItemSort: " + mMenuItemSort + " ; ";
        out = out + "MenuItemName: " + mMenuItemName + " ; ";
        out = out + "MenuItemDescription: " + mMenuItemDescription + " ; ";
        out = out + "Likes: " + mLikes + " ; ";
        out = out + "Tried: " + mTried + " ; ";
        out = out + "TriedTime: " + mTriedTime + " ; ";
        out = out + "ReviewCount: " + mReviewCount + " ; ";
        out = out + "RatingTotal: " + mRatingTotal + " ; ";
        out = out + "IsDirty: " + mIsDirty + " ; ";
        return out;
    }
}
