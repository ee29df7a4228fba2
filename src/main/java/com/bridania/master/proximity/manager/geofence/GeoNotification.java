/*
 * Persisted geofence notification record whose fields mirror the GeoNotifications table, plus a
 * latitude and longitude that are not stored but are filled at load time from the linked stage.
 * The nested loader reads rows into instances, creates the table when a full read fails, and
 * registers a JSON parser for each column. pushToDB upserts a row by id, and incrementDisplayCount
 * bumps and saves the shown count. isValid is true only while that count is under its limit and
 * the current time is inside the date window. toGeofence turns a record into a circular geofence
 * whose request id is the record id as text.
 */
package com.bridania.master.proximity.manager.geofence;

import android.content.ContentValues;
import android.database.Cursor;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.Stage;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.util.TimeUtils;
import com.google.android.gms.location.Geofence;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.sqlite.database.sqlite.SQLiteException;

public class GeoNotification extends Model {

    /**
     * Table and column names shared by the content values, the create SQL and the loader, so a
     * rename here changes the schema.
     */
    public interface Columns {
        public static final String TABLE_NAME = "GeoNotifications";

        public static final String GEOFENCE_ID        = "GeoNotificationId";
        public static final String RADIUS             = "Radius";
        public static final String MESSAGE            = "Message";
        public static final String START_DATE         = "StartDate";
        public static final String END_DATE           = "EndDate";
        public static final String LINKING_TYPE_ID    = "LinkingTypeId";
        public static final String LINKING_ID         = "LinkingId";
        public static final String MAX_DISPLAY_COUNT  = "MaxDisplayCount";
        public static final String DISPLAY_COUNT      = "DisplayCount";
        public static final String DISPLAY_ON_ENTRY   = "DisplayOnEntry";
    }

	/**
	 * Record id, stored as the primary key and used as the geofence request id.
	 */
	public long mId;
	public long mRadius;
	public String mMessage;
	public long mStartDate;
	public long mEndDate;
	public int mLinkingTypeId;
	public long mLinkingId;
	public int mMaxDisplayCount;
	public int mDisplayCount;
	public boolean mDisplayOnEntry;
	/**
	 * Not stored in the table; loadModel sets them from the linked stage, or to 0 when there is
	 * none.
	 */
	public double mLat;
	public double mLon;

	public GeoNotification() {}

	/**
	 * Full constructor; here lat and lon are taken as given, while rows loaded from the database
	 * get them from the stage lookup.
	 */
	public GeoNotification(long id, long radius, String message,
                           long startDate, long endDate, int linkingTypeId, long linkingId,
                           int maxDisplayCount, int displayCount, boolean displayOnEntry,
                           double lat, double lon) {
		this.mId = id;
		this.mRadius = radius;
		this.mMessage = message;
		this.mStartDate = startDate;
		this.mEndDate = endDate;
		this.mLinkingTypeId = linkingTypeId;
		this.mLinkingId = linkingId;
		this.mMaxDisplayCount = maxDisplayCount;
		this.mDisplayCount = displayCount;
		this.mDisplayOnEntry = displayOnEntry;

		this.mLat = lat;
		this.mLon = lon;
	}

    /**
     * Id-only instance; every other field keeps its default until updateModel loads it.
     */
    public GeoNotification(Long id) {
        this.mId = id;
    }

    /**
     * Two GeoNotifications are considered equal if they have the same Id
     *
     * @param obj Instance of GeoNotification
     *
     * @return True if the Id of passed in instance is equal to Id of this instance
     * and if incoming instance is a GeoNotification, else false.
     */
    @Override
    public boolean equals(Object obj){
        // Objects that are not GeoNotifications are passed to the superclass's equals.
        if ( obj instanceof GeoNotification ) {
            return this.mId == ((GeoNotification) obj).mId;
        }

        return super.equals(obj);
    }

    /**
     * Builds the column values for insert or update; mLat and mLon are left out because the table
     * has no columns for them.
     */
    public ContentValues getContentValues() {
        ContentValues values = new ContentValues();

        values.put(Columns.GEOFENCE_ID, mId);
        values.put(Columns.RADIUS, mRadius);

        values.put(Columns.MESSAGE, mMessage);
        values.put(Columns.START_DATE, mStartDate);
        values.put(Columns.END_DATE, mEndDate);

        values.put(Columns.LINKING_TYPE_ID, mLinkingTypeId);
        values.put(Columns.LINKING_ID, mLinkingId);

        values.put(Columns.MAX_DISPLAY_COUNT, mMaxDisplayCount);
        values.put(Columns.DISPLAY_COUNT, mDisplayCount);
        // SQLite stores a boolean put into ContentValues as 1 or 0 in the INTEGER column.
        values.put(Columns.DISPLAY_ON_ENTRY, mDisplayOnEntry);

        return values;
    }

    @Override
    public long getId() {
        return mId;
    }

    @Override
    public ModelType getModelType() {
        return LOADER.getModelType();
    }

	public boolean hasReachedDisplayLimit() {
		// A maximum of 0 counts as already reached, since 0 >= 0; for example, a count of 3 with a
		// maximum of 3 is reached, and a count of 2 with a maximum of 3 is not.
		return mDisplayCount >= mMaxDisplayCount;
	}

    /**
     * Increments mDisplayCount of object and updates the record by Id in database to persist.
     */
    public void incrementDisplayCount() {
        // The whole row is upserted first, which creates it if it is absent, and then the count
        // column is written again by id.
        ++this.mDisplayCount;

        pushToDB();

        ContentValues values = new ContentValues();
        values.put(Columns.DISPLAY_COUNT, mDisplayCount);
        DatabaseFactory.getAppDatabase().update(Columns.TABLE_NAME, values,
                Columns.GEOFENCE_ID + "=?", new String[]{ String.valueOf(mId) });
    }

	public boolean isValid() {
		boolean displayCountReached = hasReachedDisplayLimit();
        long currentTime = TimeUtils.getCurrentTime();
		boolean time;

        // The window is inclusive at both ends: with start 100 and end 200, a current time of 200
        // is inside and 201 is outside, so time becomes true and isValid returns false.
        if ( mStartDate <= currentTime && currentTime <= mEndDate) {
            time = false;
        } else {
            time = true;
        }
		return !displayCountReached && !time;
	}

    /**
     * Shared loader used for every database read of this type.
     */
    public static final GeoNotificationModelLoader LOADER = new GeoNotificationModelLoader();
    public void updateModel() {
        // Copies every field except the id from the row the loader finds for mId.
        GeoNotification result = LOADER.getGeoNotification(mId);
        if(result != null){
            this.mRadius           = result.mRadius;
            this.mMessage          = result.mMessage;
            this.mStartDate        = result.mStartDate;
            this.mEndDate          = result.mEndDate;
            this.mLinkingTypeId    = result.mLinkingTypeId;
            this.mLinkingId        = result.mLinkingId;
            this.mMaxDisplayCount  = result.mMaxDisplayCount;
            this.mDisplayCount     = result.mDisplayCount;
            this.mDisplayOnEntry   = result.mDisplayOnEntry;
            this.mLat              = result.mLat;
            this.mLon              = result.mLon;
        }
    }

    /**
     * Convert to a GeoFence for Geofence setup
     *
     * @return Geofence from this object's latlong, radius
     */
    public Geofence toGeofence() {
        // The request id is the record id as text, which the geofence receiver passes on as a rule
        // id, and the geofence is given no expiration.
        return (new Geofence.Builder()).setRequestId(String.valueOf(mId)).setTransitionTypes(3).setCircularRegion(mLat, mLon, mRadius).setExpirationDuration(com.google.android.gms.location.Geofence.NEVER_EXPIRE).build();
    }

	@Override
	public String toString() {
        StringBuilder sb = new StringBuilder("--------------").
                append(super.toString()).append("--------------");

        sb.append("\n").append("mId:"                +  mId);
        sb.append("\n").append("mRadius:"            +  mRadius);
        sb.append("\n").append("mMessage:"           +  mMessage);
        sb.append("\n").append("mStartDate:"         +  mStartDate);
        sb.append("\n").append("mEndDate:"           +  mEndDate);
        sb.append("\n").append("mLinkingTypeId:"     +  mLinkingTypeId);
        sb.append("\n").append("mLinkingId:"         +  mLinkingId);
        sb.append("\n").append("mMaxDisplayCount:"   +  mMaxDisplayCount);
        sb.append("\n").append("mDisplayCount:"      +  mDisplayCount);
        sb.append("\n").append("mDisplayOnEntry:"    +  mDisplayOnEntry);
        sb.append("\n").append("mLat:"               +  mLat);
        sb.append("\n").append("mLon:"               +  mLon);

        sb.append("\n").append("--------------").append(super.toString()).
                       append("--------------");

		return sb.toString();
	}

    /**
     * Push this instance into DB
     */
    public void pushToDB() {
        ContentValues values = getContentValues();
        // id falls back to 0 when it cannot be read back from the values.
        long id = 0;

        try {
            id = values.getAsLong(Columns.GEOFENCE_ID);
        } catch (Exception e) { e.printStackTrace(); }

        Database db = DatabaseFactory.getAppDatabase();
        String checkExistsQuery = "SELECT " + Columns.GEOFENCE_ID +
                " FROM " + Columns.TABLE_NAME +
                " WHERE " + Columns.GEOFENCE_ID + "=?";

        // The existence check chooses between update and insert, so calling this twice for one id
        // leaves a single row.
        Cursor cursor = db.rawQuery(checkExistsQuery,
                new String[] { String.valueOf(id) });

        // moveToFirst is true only when a row came back, and the cursor is closed before any
        // write.
        boolean exists = cursor.moveToFirst();
        cursor.close();
        if(exists) {
            db.update(Columns.TABLE_NAME, values, Columns.GEOFENCE_ID + "=?",
                    new String[] { String.valueOf(id) });
        } else {
            db.insert(Columns.TABLE_NAME, values);
        }
    }

    /**
     * Maps cursor rows and JSON columns onto GeoNotification and supplies the table's create SQL
     * and names.
     */
    public static class GeoNotificationModelLoader extends ModelLoader {

        /**
         * Registers a parser for each column under its own name; integer columns such as the
         * counts and the linking type use the long parser.
         */
        public GeoNotificationModelLoader() {
            putParserHelper(
                    Columns.GEOFENCE_ID,
                    new JsonLongParser(Columns.GEOFENCE_ID)
            );

            putParserHelper(
                    Columns.RADIUS,
                    new JsonLongParser(Columns.RADIUS)
            );

            putParserHelper(
                    Columns.MESSAGE,
                    new JsonStringParser(Columns.MESSAGE)
            );

            putParserHelper(
                    Columns.START_DATE,
                    new JsonLongParser(Columns.START_DATE)
            );

            putParserHelper(
                    Columns.END_DATE,
                    new JsonLongParser(Columns.END_DATE)
            );

            putParserHelper(
                    Columns.LINKING_TYPE_ID,
                    new JsonLongParser(Columns.LINKING_TYPE_ID)
            );

            putParserHelper(
                    Columns.LINKING_ID,
                    new JsonLongParser(Columns.LINKING_ID)
            );

            putParserHelper(
                    Columns.MAX_DISPLAY_COUNT,
                    new JsonLongParser(Columns.MAX_DISPLAY_COUNT)
            );

            putParserHelper(
                    Columns.DISPLAY_COUNT,
                    new JsonLongParser(Columns.DISPLAY_COUNT)
            );

            putParserHelper(
                    Columns.DISPLAY_ON_ENTRY,
                    new JsonBooleanParser(Columns.DISPLAY_ON_ENTRY)
            );
        }

        /**
         * Get all GeoNotifications from database
         *
         * @return A list of of type GeoNotification
         */
        public List<GeoNotification> getAllGeoNotification() {
            List<GeoNotification> notificationList;
            notificationList = new ArrayList<>();

            Cursor cursor;

            // If the query fails, the table is created if absent and an empty list is returned, so
            // a later call reads from the new table.
            try {
                cursor = DatabaseFactory.getAppDatabase().
                        rawQuery("SELECT * FROM " + Columns.TABLE_NAME);
            } catch(SQLiteException e) {
                DatabaseFactory.getAppDatabase().execSQL(getSqlCreateString());
                return notificationList;
            }

            // Each row becomes a new instance through loadModel, which also runs one stage lookup
            // per row whose linking type is 0.
            if (cursor.moveToFirst()) {
                do {
                    GeoNotification notification = (GeoNotification) GeoNotification.LOADER.loadModel(cursor);
                    notificationList.add(notification);
                } while (cursor.moveToNext());
            }
            cursor.close();

            return notificationList;
        }

        /**
         * Get a single GeoNotification by geofenceId
         *
         * @param geofenceId GeoNotificationId to search for
         *
         * @return object instance of GeoNotification
         */
        public GeoNotification getGeoNotification(long geofenceId) {
            Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery(
                    "SELECT * FROM " + Columns.TABLE_NAME + " WHERE " + Columns.GEOFENCE_ID + "=" + geofenceId);

            // When no row matches, the method returns a blank instance with id 0 instead of null.
            GeoNotification geofence = new GeoNotification();

            try {
                if (cursor.moveToFirst()) {
                    geofence = (GeoNotification) LOADER.loadModel(cursor);
                }
            } finally {
                cursor.close();
            }

            return geofence;
        }

        @Override
        public ModelType getModelType() {
            // Type reported by the loader and, through getModelType, by every instance.
            return ModelType.GEOFENCE;
        }

        @Override
        public String getSqlCreateString() {
            StringBuilder sb = new StringBuilder();
            // GeoNotificationId is an INTEGER PRIMARY KEY, so SQLite uses it as the row id and
            // keeps it unique; there are no latitude or longitude columns.
            sb.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME).append("(")
                    .append(Columns.GEOFENCE_ID).append(" INTEGER PRIMARY KEY,").append(Columns.RADIUS).append(" INTEGER,");
            sb.append(Columns.MESSAGE).append(" TEXT,")
                    .append(Columns.START_DATE).append(" INTEGER,").append(Columns.END_DATE).append(" INTEGER,")
                    .append(Columns.LINKING_TYPE_ID).append(" INTEGER,");
            sb.append(Columns.LINKING_ID).append(" INTEGER,")
                    .append(Columns.MAX_DISPLAY_COUNT).append(" INTEGER,")
                    .append(Columns.DISPLAY_COUNT).append(" INTEGER,")
                    .append(Columns.DISPLAY_ON_ENTRY).append(" INTEGER")
                    .append(")");

            return sb.toString();
        }

        @Override
        public String getIdColumnName() {
            return Columns.GEOFENCE_ID;
        }

        @Override
        public String getTableName() {
            return Columns.TABLE_NAME;
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList(Columns.TABLE_NAME);
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            // Callers must not ask for a table map for this type, because this always throws.
            throw new UnsupportedOperationException();
        }

        @Override
        public Model loadModel(Cursor cursor) {
            GeoNotification model = new GeoNotification();

            model.mId             = readLong(cursor, Columns.GEOFENCE_ID);
            model.mRadius         = readLong(cursor, Columns.RADIUS);
            model.mMessage        = readString(cursor, Columns.MESSAGE);
            model.mStartDate      = readLong(cursor, Columns.START_DATE);
            model.mEndDate        = readLong(cursor, Columns.END_DATE);
            model.mLinkingTypeId  = readInt(cursor, Columns.LINKING_TYPE_ID);
            model.mLinkingId      = readLong(cursor, Columns.LINKING_ID);
            model.mMaxDisplayCount= readInt(cursor, Columns.MAX_DISPLAY_COUNT);
            model.mDisplayCount   = readInt(cursor, Columns.DISPLAY_COUNT);
            model.mDisplayOnEntry = readBoolean(cursor, Columns.DISPLAY_ON_ENTRY);

            // Defaults to 0,0, which is the result for any linking type other than 0 or for a
            // stage with no matching row.
            LatLng latLng = new LatLng(0, 0);

            // Linking type 0 takes its position from the linked stage
            if (model.mLinkingTypeId == 0) {
                Cursor stageLookUp;

                // The linked id is concatenated into the query as a number, and the stage table
                // and id column names come from the Stage loader.
                stageLookUp = DatabaseFactory.getAppDatabase().rawQuery(
                        new StringBuilder("SELECT Latitude, Longitude FROM ").
                                append(Stage.LOADER.getTableName()).append(" WHERE ").
                                append(Stage.LOADER.getIdColumnName()).append("=").
                                append(model.mLinkingId).toString());

                try {
                    if (stageLookUp.moveToFirst()) {
                        // If several rows come back, the loop keeps the coordinates of the last
                        // one.
                        do {
                            latLng = new LatLng(
                                    readDouble(stageLookUp, "Latitude"),
                                    readDouble(stageLookUp, "Longitude"));
                        } while (stageLookUp.moveToNext());
                    }
                } finally {
                    // Closed in finally, so the cursor is released even if reading a coordinate
                    // throws.
                    stageLookUp.close();
                }
            }

            model.mLat = latLng.latitude;
            model.mLon = latLng.longitude;

            return model;
        }
    }
}
