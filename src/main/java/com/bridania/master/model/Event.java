/*
 * Holds one event's data and converts it between four forms: rows of the Events table (loadModel
 * reads them, getContentValues writes them), Parcels (writeToParcel and the Parcel constructor,
 * which must keep the same field order), a JSON string (the String constructor), and the getters
 * behind the discover and profile interfaces. The nested EventLoader, shared as LOADER, owns the
 * table schema, the JSON parser helpers, and the raw queries that build discover lists. Those
 * queries join Artists and alias the artist's big image as "Image" so that loadModel can pick it
 * up. Scheduled and waitlisted status are not read from fields; they are looked up on every call,
 * through ScheduledEvent and through the database. The UTC start and end times are filled only by
 * loadModel.
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.bridania.master.api.FestModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.discover.DiscoverModel;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.ModelLoader;
import com.bridania.master.profile.ProfileModel;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.util.TimeUtils;

import app.broadcast.TextHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class Event extends Model implements DiscoverModel, Parcelable, ProfileModel, FestModel {
    public static final String TAG = Event.class.getSimpleName();
    /**
     * Only instance of the private EventLoader constructor; per-event lookups such as isWaitlisted
     * and getTableName go through it.
     */
    public static final EventLoader LOADER = new EventLoader();

    /**
     * Rebuilds events sent through a Parcel, using the Parcel constructor below.
     */
    public static final Parcelable.Creator<Event> CREATOR = new Parcelable.Creator<Event>() {
        public Event createFromParcel(Parcel in) {
            return new Event(in);
        }

        public Event[] newArray(int size) {
            return new Event[size];
        }
    };

    /**
     * Keys shared by the JSON parsing and the table columns; several hold the same string as a
     * public KEY_ constant, for example ALERT_MESSAGE and KEY_ALERT_MESSAGE are both
     * "AlertMessage", and loadModel uses both kinds interchangeably.
     */
    private static final String EVENT_ID = "EventId";
    private static final String STAGE_ID = "StageId";

    private static final String START_TIME = "StartTime";
    private static final String END_TIME = "EndTime";
    /**
     * "Title" is the JSON key only; the table column is "EventTitle", as written in loadModel,
     * getContentValues and the parser helper.
     */
    private static final String TITLE = "Title";
    private static final String SCHEDULED = "Scheduled";
    private static final String TICKETING_URL = "TicketingUrl";
    private static final String IS_MULTI_ARTIST = "IsMultiArtist";
    private static final String ARTIST_ID = "ArtistId";
    private static final String SHOW_INFO = "ShowInfo";
    private static final String NUMBER_OF_REVIEWS = "NumberOfReviews";
    private static final String AVERAGE_RATING = "AverageRating";
    private static final String ALERT_MESSAGE = "AlertMessage";
    private static final String IS_FEATURED = "IsFeatured";
    private static final String TICKET_STATUS = "TicketStatus";
    private static final String IS_PAID_EVENT = "IsPaidEvent";
    private static final String DOOR_DATE = "DoorDate";
    private static final String BIG_IMAGE_URL = "BigImageUrl";
    private static final String REGISTRATION_URL = "RegistrationUrl";
    private static final String EVENT_TYPE_ID = "EventTypeId";
    private static final String EVENT_CAPACITY = "EventCapacity";
    private static final String TICKETS_AVAILABLE = "TicketsAvailable";
    private static final String CATEGORY_IDS = "CategoryIds";
    private static final String COMMON_URL = "CommonUrl";
    private static final String COMMON_BUTTON_TEXT = "CommonUrlButtonText";
    private static final String COMMON_BUTTON_COLOR = "CommonUrlButtonColor";

    public static final String KEY_ALERT_MESSAGE = "AlertMessage";
    public static final String KEY_IS_FEATURED = "IsFeatured";
    public static final String KEY_SCHEDULING_EVENT_ID = "SchedulingServiceEventId";
    public static final String KEY_TICKET_STATUS = "TicketStatus";
    public static final String KEY_IS_PAID_EVENT = "IsPaidEvent";
    public static final String KEY_SHOW_INFO = "ShowInfo";
    public static final String KEY_NUM_REVIEWS = "NumberOfReviews";
    public static final String KEY_AVG_RATING = "AverageRating";
    public static final String KEY_DOOR_DATE = "DoorDate";
    public static final String KEY_VENUE_NAME = "venueName";
    public static final String KEY_VENUE_ADDRESS = "venueAddress";
    public static final String KEY_VENUE_CITY = "venueCity";
    public static final String KEY_VENUE_STATE = "venueState";
    public static final String KEY_VENUE_ZIP = "venueZip";
    public static final String KEY_EVENT_CAPACITY = "EventCapacity";
    public static final String KEY_TICKETS_AVAILABLE = "TicketsAvailable";
    public static final String KEY_WAITLISTED = "Waitlisted";
    public static final String KEY_UTC_START = "AbsoluteStartTime";
    public static final String KEY_UTC_END = "AbsoluteEndTime";
    public static final String KEY_REGISTRATION_URL = "RegistrationUrl";
    public static final String KEY_CATEGORY_IDS = "CategoryIds";
    public static final String KEY_COMMON_URL = "CommonUrl";
    public static final String KEY_COMMON_BUTTON_TEXT = "CommonUrlButtonText";
    public static final String KEY_COMMON_BUTTON_COLOR = "CommonUrlButtonColor";
    public long mId;
    public long mStageId;
    public long mEventTypeId;
    public long mStart;
    public long mEnd;
    public long mArtistId;
    public String mTitle;
    /**
     * Stored count from the Scheduled column; the most-scheduled discover queries sort on it, and
     * scheduled() adds the local pending change to it.
     */
    public long mScheduled;
    private long mScheduledTime;
    private boolean mIsMulti;
    private String mTicketingUrl;
    /**
     * Not a table column; filled only from the "Image" alias that the discover queries select, or
     * from BigImageUrl in the JSON constructor.
     */
    private String mArtistBigImage;
    private String mShowInfo;
    private String mAlertMessage;
    private boolean mIsFeatured;
    private String mTicketStatus;
    private boolean mIsPaidEvent;
    private int mNumReviews;
    private double mAvgRating;
    private int mFeaturedSortOrder;
    public long mDoorDate;
    private String mVenueName;
    private String mVenueAddress;
    private String mVenueCity;
    private String mVenueState;
    private String mVenueZip;
    private String mRegistrationUrl;

    private double mEventCapacity;
    private double mTicketsAvailable;
    /**
     * Kept only for parcelling; isWaitlisted() ignores this field and queries the table instead.
     */
    private boolean mIsWaitlisted;
    /**
     * Set only in loadModel, from mStart and mEnd; events built from a Parcel or from JSON keep 0
     * here.
     */
    private long mUTCStartTime;
    private long mUTCEndTime;
    private long mSchedulingServiceEventId;
    private String mCategoryIds;
    private String mCommonUrl;
    private String mCommonButtonText;
    private String mCommonButtonColor;

    public Event() {
    }

    public String getArtistBigImageUrl() {
        return mArtistBigImage;
    }

    public void setArtistBigImageUrl(final String bigImageUrl) {
        mArtistBigImage = bigImageUrl;
    }

    @Override
    public long getId() {
        return mId;
    }

    public long getArtistId() {
        return mArtistId;
    }

    public String getCommonUrl() {
        return mCommonUrl;
    }

    public String getCategoryIds() {
        return mCategoryIds;
    }

    public String getCommonButtonText() {
        return mCommonButtonText;
    }

    public String getCommonButtonColor() {return mCommonButtonColor;}

    public long getStageId() {
        return mStageId;
    }

    public long getEventTypeId() {
        return mEventTypeId;
    }

    public String getTitle() {
        return mTitle;
    }

    public long getStart() {
        return mStart;
    }

    /**
     * mStart is held in seconds, so a start of 90 gives 90000 milliseconds.
     */
    public long getStartMillis() {
        return mStart * 1000;
    }

    public long getEnd() {
        return mEnd;
    }

    public long getEndMillis() {
        return mEnd * 1000;
    }

    public String getTicketingUrl() {
        return mTicketingUrl;
    }

    public String getShowInfo() {
        return mShowInfo;
    }

    /**
     * Asks ScheduledEvent for the current state on every call rather than reading a field, so the
     * answer reflects changes made after this event was loaded.
     */
    public boolean isScheduled() {
        return new ScheduledEvent(mId).isScheduled();
    }

    public boolean isWaitlisted() {
        return LOADER.isWaitlisted(mId);
    }

    /**
     * Combines the stored count with a change that ScheduledEvent still marks as dirty. For
     * example, with mScheduled 42, a dirty scheduled entry returns 43, a dirty unscheduled entry
     * returns 41, and a clean entry returns 42.
     */
    public long scheduled() {
        final ScheduledEvent scheduledEvent = new ScheduledEvent(mId);
        final boolean isDirty = scheduledEvent.isDirty();
        final boolean isScheduled = scheduledEvent.isScheduled();

        final long scheduleOffset;

        if (isDirty && isScheduled) {
            // Was not scheduled but is now.
            scheduleOffset = 1;
        } else if (isDirty && !isScheduled) {
            // Was scheduled but removed.
            scheduleOffset = -1;
        } else {
            // Not dirty. No change.
            scheduleOffset = 0;
        }

        return mScheduled + scheduleOffset;
    }

    public long getScheduledTime() {
        return mScheduledTime;
    }

    public boolean isMultiArtist() {
        return mIsMulti;
    }

    public String getAlertMessage() {
        return mAlertMessage;
    }

    public boolean isFeatured() {
        return mIsFeatured;
    }

    public String getTicketStatus() {
        return mTicketStatus;
    }

    public boolean isPaidEvent() {
        return mIsPaidEvent;
    }

    public int getReviewCount() {
        return mNumReviews;
    }

    public double getAvgRating() {
        return mAvgRating;
    }

    public long getDoorDate() {
        return mDoorDate;
    }

    public String getVenueName() {
        return mVenueName;
    }

    public String getVenueAddress() {
        return mVenueAddress;
    }

    public String getVenueCity() {
        return mVenueCity;
    }

    public String getVenueState() {
        return mVenueState;
    }

    public String getVenueZip() {
        return mVenueZip;
    }

    public double getEventCapacity() {
        return mEventCapacity;
    }

    public double getTicketsAvailable() {
        return mTicketsAvailable;
    }

    public String getRegistrationUrl() {
        return mRegistrationUrl;
    }

    public int getFeaturedSortOrder() {
        return mFeaturedSortOrder;
    }

    public long getSchedulingServiceEventId() {
        return mSchedulingServiceEventId;
    }

    /**
     * Returns the value computed by loadModel, or 0 for events that never went through it.
     */
    public long getUTCStart() {
        return (mUTCStartTime != 0 && (Long) mUTCStartTime != null ) ? mUTCStartTime : 0;
    }

    public long getUTCEnd() {
        return (mUTCEndTime != 0 && (Long) mUTCEndTime != null) ? mUTCEndTime : 0;
    }

    /**
     * Fills the caller's ContentValues with the persisted columns and returns the same object.
     * IsScheduled is written from the live ScheduledEvent lookup, not from a field. Waitlisted,
     * SchedulingServiceEventId, AbsoluteStartTime and AbsoluteEndTime are not put here, and
     * neither is the artist image.
     */
    @Override
    public android.content.ContentValues getContentValues(ContentValues values) {
        // fill metadata
        values.put(EVENT_ID, mId);
        values.put("EventTitle", mTitle);
        values.put(EVENT_TYPE_ID, mEventTypeId);
        values.put(STAGE_ID, mStageId);
        values.put(ARTIST_ID, mArtistId);
        values.put(START_TIME, mStart);
        values.put(END_TIME, mEnd);
        values.put(SCHEDULED, mScheduled);
        values.put("IsScheduled", isScheduled());
        values.put("ScheduledTime", mScheduledTime);
        values.put(IS_MULTI_ARTIST, mIsMulti);
        values.put(TICKETING_URL, mTicketingUrl);
        values.put(SHOW_INFO, mShowInfo);
        values.put(ALERT_MESSAGE, mAlertMessage);
        values.put(IS_FEATURED, mIsFeatured);
        values.put(TICKET_STATUS, mTicketStatus);
        values.put(IS_PAID_EVENT, mIsPaidEvent);
        values.put(NUMBER_OF_REVIEWS, mNumReviews);
        values.put(AVERAGE_RATING, mAvgRating);
        values.put(DOOR_DATE, mDoorDate);
        values.put(KEY_VENUE_NAME, mVenueName);
        values.put(KEY_VENUE_ADDRESS, mVenueAddress);
        values.put(KEY_VENUE_CITY, mVenueCity);
        values.put(KEY_VENUE_STATE, mVenueState);
        values.put(KEY_VENUE_ZIP, mVenueZip);
        values.put(EVENT_CAPACITY, mEventCapacity);
        values.put(TICKETS_AVAILABLE, mTicketsAvailable);
        values.put(REGISTRATION_URL, mRegistrationUrl);
        values.put(CATEGORY_IDS, mCategoryIds);
        values.put(COMMON_URL, mCommonUrl);
        values.put(COMMON_BUTTON_TEXT, mCommonButtonText);
        values.put(COMMON_BUTTON_COLOR, mCommonButtonColor);
        return values;
    }

    @Override
    public Model.ModelType getModelType() {
        return Model.ModelType.EVENT;
    }

    @Override
    public String getTableName() {
        // Delegates to the loader, so an event and LOADER always report the same table name.
        return LOADER.getTableName();
    }

    /**
     * Reads events from the Events table and runs the discover queries. It also handles waitlist
     * flags and participant lookups, and registers the JSON parser helpers for each event key in
     * its constructor.
     */
    public static class EventLoader extends ModelLoader {
        /**
         * Turns each row of a discover query into an Event and closes the cursor in finally, even
         * when a row throws. A failing row is dropped without ending the loop, so the list can be
         * shorter than the cursor's row count. A null cursor yields an empty list.
         */
        private List<Event> loadDiscoverEventsCursor(final Cursor featuredEvents) {
            final List<Event> events = new ArrayList<>();
            if (featuredEvents != null) {
                try {
                    final int eventIdIndex = featuredEvents.getColumnIndex(Event.EVENT_ID);
                    while (featuredEvents.moveToNext()) {
                        try {
                            final Event event = (Event) Event.LOADER.loadModel(featuredEvents);
                            events.add(event);
                        } catch (final Exception ignored) {
                            // rows missing a required property are skipped
                            featuredEvents.getLong(eventIdIndex);
                        }
                    }
                } finally {
                    featuredEvents.close();
                }
            }

            return events;
        }

        @Override
        public Model.ModelType getModelType() {
            return Model.ModelType.EVENT;
        }

        @Override
        public String getTableName() {
            return "Events";
        }

        @Override
        public HashMap<String, HashMap<String, String>> getTableHashMap() {
            return null;
        }

        @Override
        public String getSqlCreateString() {
            // The column names here must match the keys used by getContentValues, loadModel and
            // the KEY_ constants. CategoryIds is TEXT but is queried with json_each, so it must
            // hold a JSON array for the category queries to match.
            return "CREATE TABLE IF NOT EXISTS Events(EventId INTEGER PRIMARY KEY,EventTypeId \t\t\tINTEGER,StageId \t\t\t\tINTEGER,ArtistId \t\t\tINTEGER,EventTitle \t\t\tTEXT,StartTime \t\t\tINTEGER,EndTime \t\t\t\tINTEGER,Scheduled \t\t\tINTEGER,IsScheduled \t\t\tINTEGER,IsDirty \t\t\t\tINTEGER,ScheduledTime \t\tINTEGER,IsMultiArtist \t\tINTEGER,TicketingUrl\t\t\tSTRING,ShowInfo TEXT,AlertMessage TEXT,IsFeatured INTEGER,TicketStatus TEXT,IsPaidEvent INTEGER,NumberOfReviews INTEGER,AverageRating DOUBLE,DoorDate INTEGER,venueName TEXT,venueAddress TEXT,venueCity TEXT,venueState TEXT,venueZip TEXT,EventCapacity DOUBLE,TicketsAvailable DOUBLE,Waitlisted INTEGER,SchedulingServiceEventId INTEGER,AbsoluteStartTime INTEGER,AbsoluteEndTime INTEGER,RegistrationUrl TEXT,CategoryIds TEXT,CommonUrl TEXT,CommonUrlButtonText TEXT,CommonUrlButtonColor TEXT)";
        }

        @Override
        public String getIdColumnName() {
            return "EventId";
        }

        @Override
        public Collection<String> getSupportedSubpackages() {
            return Arrays.asList("Events");
        }

        /**
         * limit is spliced into the SQL as given, so it must be a numeric string such as "10". The
         * inner joins drop events that are not in FeaturedEvents, that have no matching artist, or
         * whose artist has no BigImage. Results follow FeaturedEvents.SortOrder.
         */
        public List<Event> loadDiscoverFeaturedEvents(final String limit) {
            final Database database = DatabaseFactory.getAppDatabase();

            final Cursor featuredEvents = database.rawQuery("SELECT Events.*, Artists.BigImage AS Image FROM Events " +
                    "INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId " +
                    "INNER JOIN FeaturedEvents ON FeaturedEvents.EventId = Events.EventId " +
                    "WHERE Events." + IS_FEATURED + "=1 AND Artists.BigImage IS NOT NULL " +
                    "ORDER BY FeaturedEvents.SortOrder ASC " +
                    "LIMIT " + limit);

            return loadDiscoverEventsCursor(featuredEvents);
        }

        /**
         * categoryIds is spliced as-is into an IN list, so it must be a comma-separated list such
         * as "7,9". Each element of an event's CategoryIds array becomes its own joined row. An
         * event whose CategoryIds is "[3,7]" matches "3,7" twice, and DISTINCT collapses it to one
         * result.
         */
        public List<Event> loadDiscoverFeaturedCategorizedEvents(final String limit, final String categoryIds) {
            final Database database = DatabaseFactory.getAppDatabase();

            final Cursor featuredEvents = database.rawQuery("SELECT DISTINCT Events.*, Artists.BigImage AS Image FROM Events " +
                    "INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId " +
                    "INNER JOIN FeaturedEvents ON FeaturedEvents.EventId = Events.EventId, " +
                    "json_each(Events.CategoryIds) " +
                    "WHERE json_each.value" + " IN (" + categoryIds + ") AND Events." + IS_FEATURED + "=1 AND Artists.BigImage IS NOT NULL " +
                    "ORDER BY FeaturedEvents.SortOrder ASC " +
                    "LIMIT " + limit);

            return loadDiscoverEventsCursor(featuredEvents);
        }

        /**
         * eventTypeId is a long, so it is concatenated as plain digits. The other filters and the
         * ordering are the same as in loadDiscoverFeaturedEvents.
         */
        public List<Event> loadDiscoverFeaturedEventsByEventType(final long eventTypeId, final String limit) {

            final Database database = DatabaseFactory.getAppDatabase();

            final Cursor featuredEvents = database.rawQuery("SELECT Events.*, Artists.BigImage AS Image FROM Events " +
                    "INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId " +
                    "INNER JOIN FeaturedEvents ON FeaturedEvents.EventId = Events.EventId " +
                    "WHERE Events." + IS_FEATURED + "=1 AND Events." + EVENT_TYPE_ID + "=" + eventTypeId + " " + "AND Artists.BigImage IS NOT NULL " +
                    "ORDER BY FeaturedEvents.SortOrder ASC " +
                    "LIMIT " + limit);

            return loadDiscoverEventsCursor(featuredEvents);
        }

        /**
         * Not limited to featured events. It orders by the stored Scheduled count, highest first,
         * and breaks ties alphabetically by title, so two events that both have 12 come out in
         * EventTitle order.
         */
        public List<Event> loadDiscoverMostScheduled(final String limit) {
            final Database database = DatabaseFactory.getAppDatabase();

            final Cursor mostScheduledEvents = database.rawQuery("SELECT Events.*, Artists.BigImage AS Image FROM Events " +
                    "INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId " +
                    "WHERE Artists.BigImage IS NOT NULL " +
                    "ORDER BY Scheduled DESC, EventTitle ASC LIMIT " + limit);

            return loadDiscoverEventsCursor(mostScheduledEvents);
        }

        /**
         * Combines the category filtering of loadDiscoverFeaturedCategorizedEvents with the
         * most-scheduled ordering; DISTINCT again removes repeats from events that match several
         * categories.
         */
        public List<Event> loadDiscoverMostScheduledCategorizedEvents(final String limit, final String categoryIds) {
            final Database database = DatabaseFactory.getAppDatabase();

            final Cursor mostScheduledEvents = database.rawQuery("SELECT DISTINCT Events.*, Artists.BigImage AS Image FROM Events " +
                    "INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId, " +
                    "json_each(Events.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") " +
                    "AND Artists.BigImage IS NOT NULL " +
                    "ORDER BY Scheduled DESC, EventTitle ASC " +
                    "LIMIT " + limit);

            return loadDiscoverEventsCursor(mostScheduledEvents);
        }

        @Override
        public Model loadModel(final Cursor cursor) {
            final Event model = new Event();

            // load metadata
            model.mId = readLong(cursor, EVENT_ID);
            model.mEventTypeId = readLong(cursor, EVENT_TYPE_ID);
            model.mStageId = readLong(cursor, STAGE_ID);
            model.mArtistId = readLong(cursor, ARTIST_ID);
            model.mTitle = readString(cursor, "EventTitle");
            model.mStart = readLong(cursor, START_TIME);
            model.mEnd = readLong(cursor, END_TIME);
            model.mScheduled = readLong(cursor, SCHEDULED);
            model.mScheduledTime = readLong(cursor, "ScheduledTime");
            model.mIsMulti = readBoolean(cursor, IS_MULTI_ARTIST);
            model.mTicketingUrl = readString(cursor, TICKETING_URL);
            try {
                model.mAlertMessage = readString(cursor, Event.ALERT_MESSAGE);
                model.mIsFeatured = readBoolean(cursor, Event.IS_FEATURED);
                model.mTicketStatus = readString(cursor, Event.TICKET_STATUS);
                model.mIsPaidEvent = readBoolean(cursor, Event.IS_PAID_EVENT);
                model.mShowInfo = readString(cursor, Event.KEY_SHOW_INFO);
                model.mNumReviews = readInt(cursor, Event.NUMBER_OF_REVIEWS);
                model.mAvgRating = readDouble(cursor, Event.AVERAGE_RATING);
                model.mDoorDate = readLong(cursor, Event.DOOR_DATE);
                model.mVenueName = readString(cursor, Event.KEY_VENUE_NAME);
                model.mVenueAddress = readString(cursor, Event.KEY_VENUE_ADDRESS);
                model.mVenueCity = readString(cursor, Event.KEY_VENUE_CITY);
                model.mVenueState = readString(cursor, Event.KEY_VENUE_STATE);
                model.mVenueZip = readString(cursor, Event.KEY_VENUE_ZIP);
                model.mEventCapacity = readDouble(cursor, Event.EVENT_CAPACITY);
                model.mTicketsAvailable = readDouble(cursor, Event.TICKETS_AVAILABLE);
                model.mSchedulingServiceEventId = readLong(cursor, Event.KEY_SCHEDULING_EVENT_ID);
                model.mRegistrationUrl = readString(cursor, Event.REGISTRATION_URL);
                model.mCategoryIds = readString(cursor, Event.CATEGORY_IDS);
                model.mCommonUrl = readString(cursor, Event.COMMON_URL);
                model.mCommonButtonText = readString(cursor, Event.COMMON_BUTTON_TEXT);
                model.mCommonButtonColor = readString(cursor, Event.COMMON_BUTTON_COLOR);
                // "Image" is the BigImage alias that only the discover queries select.
                if (cursor.getColumnIndex("Image") != -1) model.mArtistBigImage = readString(cursor, "Image");
            }catch (RuntimeException exception){
                //ignored
            }
            // Read outside the try, so this flag is loaded even when one of the optional columns
            // above failed.
            model.mIsWaitlisted = readBoolean(cursor, Event.KEY_WAITLISTED);
            //the event's absolute start and end times are in Festival time.
            model.mUTCStartTime = TimeUtils.getUTCFestivalTimeFromServerTime(model.mStart);
            model.mUTCEndTime = TimeUtils.getUTCFestivalTimeFromServerTime(model.mEnd);
            return model;
        }

        /**
         * Sets the Waitlisted column to 1 or 0 for the row whose EventId matches, passing the id
         * as a bound argument. It returns the number of rows updated, which is 0 when no such
         * event is stored.
         */
        public int setWaitlisted(final boolean waitlisted, final long eventId) {
            int rowsUpdated = 0;

            Database database = DatabaseFactory.getAppDatabase();
            ContentValues cv = new ContentValues();

            cv.put(KEY_WAITLISTED, waitlisted ? 1 : 0);

            String where = getIdColumnName() + "= ?";
            String[] whereArgs = new String[]{TextHelper.concatLong("", eventId)};
            rowsUpdated = database.update(this.getTableName(), cv, where, whereArgs);

            return rowsUpdated;
        }

        /**
         * Returns false when no row matches or the column is NULL. Otherwise the text is parsed as
         * an integer, where "0" means false and any other number means true. Text that is not a
         * number throws NumberFormatException after the cursor is closed.
         */
        public boolean isWaitlisted(final long eventId) {
            Database database = DatabaseFactory.getAppDatabase();
            String isWaitlistedSql = "Select " + KEY_WAITLISTED
                    + " FROM " + getTableName() + " WHERE " + getIdColumnName() + "=?";

            Cursor cursor = database.rawQuery(isWaitlistedSql, new String[]{String.valueOf(eventId)});
            try {
                if (cursor.moveToFirst()) {
                    String isWaitlisted = cursor.getString(0);
                    if (isWaitlisted == null) return false;
                    return Integer.valueOf(isWaitlisted) == 0 ? false : true;
                }
                return false;
            } finally {
                cursor.close();
            }
        }

        /**
         * Uses the database passed in rather than the app database. It takes the first column of
         * each distinct Artists row, joined through EventArtists and ordered by ArtistName, as the
         * id passed to ModelCore for an ARTIST model. An exception is printed, and the artists
         * collected so far are still returned.
         */
        public List<Artist> getParticipants(Database db, long eventId) {
            final List<Artist> returnlist = new ArrayList<Artist>();
            Cursor cursor = db.rawQuery("SELECT DISTINCT Artists.* FROM Artists, EventArtists WHERE (Artists.ArtistId = EventArtists.ArtistId AND EventArtists.EventId=" + eventId + ") ORDER BY Artists.ArtistName ASC");
            Artist artist;
            try {
                if (cursor.moveToFirst()) {
                    do {
                        artist = (Artist) ModelCore.getCore().requestModel(Model.ModelType.ARTIST, cursor.getLong(0));
                        returnlist.add(artist);
                    } while (cursor.moveToNext());
                }
            } catch (final Exception e) {
                e.printStackTrace();
            } finally {
                cursor.close();
            }
            return returnlist;
        }

        /**
         * Private, so LOADER is the only loader. Each call pairs a key with a typed parser. TITLE
         * is the one pair whose two names differ, "Title" with "EventTitle". CategoryIds uses the
         * long-array parser, which fits the JSON array the category queries expect.
         */
        private EventLoader() {
            putParserHelper(EVENT_ID, new JsonLongParser("EventId"));
            putParserHelper(EVENT_TYPE_ID, new JsonLongParser(EVENT_TYPE_ID));
            putParserHelper(STAGE_ID, new JsonLongParser("StageId"));
            putParserHelper(ARTIST_ID, new JsonLongParser("ArtistId"));
            putParserHelper(TITLE, new JsonStringParser("EventTitle"));
            putParserHelper(START_TIME, new JsonLongParser("StartTime"));
            putParserHelper(END_TIME, new JsonLongParser("EndTime"));
            putParserHelper(SCHEDULED, new JsonLongParser(SCHEDULED));
            putParserHelper(IS_MULTI_ARTIST, new JsonBooleanParser(IS_MULTI_ARTIST));
            putParserHelper(TICKETING_URL, new JsonStringParser(TICKETING_URL));
            putParserHelper(SHOW_INFO, new JsonStringParser(SHOW_INFO));
            putParserHelper(Event.ALERT_MESSAGE, new JsonStringParser(Event.ALERT_MESSAGE));
            putParserHelper(Event.IS_FEATURED, new JsonBooleanParser(Event.IS_FEATURED));
            putParserHelper(Event.TICKET_STATUS, new JsonStringParser(Event.TICKET_STATUS));
            putParserHelper(Event.IS_PAID_EVENT, new JsonBooleanParser(Event.IS_PAID_EVENT));
            putParserHelper(Event.NUMBER_OF_REVIEWS, new JsonLongParser(Event.NUMBER_OF_REVIEWS));
            putParserHelper(Event.AVERAGE_RATING, new JsonDoubleParser(Event.AVERAGE_RATING));
            putParserHelper(Event.DOOR_DATE, new JsonStringParser(Event.DOOR_DATE));
            putParserHelper(Event.KEY_VENUE_NAME, new JsonStringParser(Event.KEY_VENUE_NAME));
            putParserHelper(Event.KEY_VENUE_ADDRESS, new JsonStringParser(Event.KEY_VENUE_ADDRESS));
            putParserHelper(Event.KEY_VENUE_CITY, new JsonStringParser(Event.KEY_VENUE_CITY));
            putParserHelper(Event.KEY_VENUE_STATE, new JsonStringParser(Event.KEY_VENUE_STATE));
            putParserHelper(Event.KEY_VENUE_ZIP, new JsonStringParser(Event.KEY_VENUE_ZIP));
            putParserHelper(Event.EVENT_CAPACITY, new JsonDoubleParser(Event.EVENT_CAPACITY));
            putParserHelper(Event.TICKETS_AVAILABLE, new JsonDoubleParser(Event.TICKETS_AVAILABLE));
            putParserHelper(Event.KEY_SCHEDULING_EVENT_ID, new JsonLongParser(Event.KEY_SCHEDULING_EVENT_ID));
            putParserHelper(Event.REGISTRATION_URL, new JsonStringParser(Event.REGISTRATION_URL));
            putParserHelper(Event.CATEGORY_IDS, new JsonLongArrayParser(Event.CATEGORY_IDS));
            putParserHelper(Event.COMMON_URL, new JsonStringParser(Event.COMMON_URL));
            putParserHelper(Event.COMMON_BUTTON_TEXT, new JsonStringParser(Event.COMMON_BUTTON_TEXT));
            putParserHelper(Event.COMMON_BUTTON_COLOR, new JsonStringParser(Event.COMMON_BUTTON_COLOR));
        }
    }

    @Override
    public String getDiscoverTitle() {
        return getTitle();
    }

    @Override
    public String getDiscoverImageUrl() {
        // Null unless the event came from a discover query or from JSON carrying BigImageUrl.
        return getArtistBigImageUrl();
    }
    
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeLong(mId);
        out.writeLong(mEventTypeId);
        out.writeLong(mStageId);
        out.writeLong(mArtistId);
        out.writeString(mArtistBigImage);
        out.writeString(mTitle);
        out.writeString(mShowInfo);
        out.writeLong(mStart);
        out.writeLong(mEnd);
        out.writeLong(mScheduled);
        out.writeLong(mScheduledTime);
        out.writeInt(mIsMulti ? 1 : 0);
        out.writeString(mTicketingUrl);
        out.writeString(mAlertMessage);
        out.writeInt(mIsFeatured ? 1 : 0);
        out.writeString(mTicketStatus);
        out.writeInt(mIsPaidEvent ? 1 : 0);
        out.writeInt(mNumReviews);
        out.writeDouble(mAvgRating);
        out.writeLong(mDoorDate);
        out.writeString(mVenueName);
        out.writeString(mVenueAddress);
        out.writeString(mVenueCity);
        out.writeString(mVenueState);
        out.writeString(mVenueZip);
        out.writeDouble(mEventCapacity);
        out.writeDouble(mTicketsAvailable);
        out.writeInt(mIsWaitlisted ? 1 : 0);
        out.writeLong(mSchedulingServiceEventId);
        out.writeString(mRegistrationUrl);
        out.writeString(mCategoryIds);
        out.writeString(mCommonUrl);
        out.writeString(mCommonButtonText);
        out.writeString(mCommonButtonColor);
    }

    @Override
    public String getName() {
        return getTitle();
    }

    @Override
    public String getModelName() {
        return "event";
    }

    @Override
    public String getAbout() {
        return getShowInfo();
    }

    @Override
    public String getType() {
        return "event";
    }

    @Override
    public String getWebsite() {
        return null;
    }

    @Override
    public String getFacebook() {
        return null;
    }

    @Override
    public String getTwitter() {
        return null;
    }

    @Override
    public String getInstagram() {
        return null;
    }

    @Override
    public String getVideo() {
        return null;
    }

    @Override
    public String getSoundcloud() {
        return null;
    }

    @Override
    public String getSpotify() {
        return null;
    }

    @Override
    public String getAddress() {
        return null;
    }

    /**
     * Reads fields in exactly the order writeToParcel wrote them; booleans travel as ints, where 1
     * means true.
     */
    public Event(Parcel in) {
        mId = in.readLong();
        mEventTypeId = in.readLong();
        mStageId = in.readLong();
        mArtistId = in.readLong();
        mArtistBigImage = in.readString();
        mTitle = in.readString();
        mShowInfo = in.readString();
        mStart = in.readLong();
        mEnd = in.readLong();
        mScheduled = in.readLong();
        mScheduledTime = in.readLong();
        mIsMulti = in.readInt() == 1 ? true : false;
        mTicketingUrl = in.readString();
        mAlertMessage = in.readString();
        mIsFeatured = in.readInt() == 1 ? true : false;
        mTicketStatus = in.readString();
        mIsPaidEvent = in.readInt() == 1 ? true : false;
        mNumReviews = in.readInt();
        mAvgRating = in.readDouble();
        mDoorDate = in.readLong();
        mVenueName = in.readString();
        mVenueAddress = in.readString();
        mVenueCity = in.readString();
        mVenueState = in.readString();
        mVenueZip = in.readString();
        mEventCapacity = in.readDouble();
        mTicketsAvailable = in.readDouble();
        mIsWaitlisted = in.readInt() == 1;
        mSchedulingServiceEventId = in.readLong();
        mRegistrationUrl = in.readString();
        mCategoryIds = in.readString();
        mCommonUrl = in.readString();
        mCommonButtonText = in.readString();
        mCommonButtonColor = in.readString();
    }

    //JSON Constructor
    public Event(final String eventJson) {
        try {
            final JSONObject json = new JSONObject(eventJson);
            mId = json.getLong(EVENT_ID);

            if (json.isNull(EVENT_TYPE_ID)) {
                mEventTypeId = 0;
            } else {
                mEventTypeId = json.getLong(EVENT_TYPE_ID);
            }

            if (json.isNull(STAGE_ID)) {
                mStageId = 0;
            } else {
                mStageId = json.getLong(STAGE_ID);
            }
            mArtistId = json.getLong(ARTIST_ID);
            mArtistBigImage = json.optString(BIG_IMAGE_URL, null);
            mTitle = json.optString(TITLE, null);
            mShowInfo = json.optString(SHOW_INFO, null);
            if (json.isNull(START_TIME)) {
                mStart = 0;
            } else {
                mStart = json.getLong(START_TIME);
            }
            if (json.isNull(END_TIME)) {
                mEnd = 0;
            } else {
                mEnd = json.getLong(END_TIME);
            }
            mIsMulti = json.optBoolean(IS_MULTI_ARTIST);
            mTicketingUrl = json.optString(TICKETING_URL, null);
            mAlertMessage = json.optString(ALERT_MESSAGE, null);
            mIsFeatured = json.optBoolean(IS_FEATURED);
            mTicketStatus = json.optString(TICKET_STATUS, null);
            mIsPaidEvent = json.optBoolean(IS_PAID_EVENT);

            if (json.isNull(NUMBER_OF_REVIEWS)) {
                mNumReviews = 0;
            } else {
                mNumReviews = json.getInt(NUMBER_OF_REVIEWS);
            }

            if (json.isNull(AVERAGE_RATING)) {
                mAvgRating = 0;
            } else {
                mAvgRating = json.getDouble(AVERAGE_RATING);
            }

            if (json.isNull(DOOR_DATE)) {
                mDoorDate = 0;
            } else {
                mDoorDate = json.getLong(DOOR_DATE);
            }


            if (json.isNull(Event.EVENT_CAPACITY)) {
                mEventCapacity = 0;
            } else {
                mEventCapacity = json.getDouble(EVENT_CAPACITY);
            }

            if (json.isNull(TICKETS_AVAILABLE)) {
                mTicketsAvailable = 0;
            } else {
                // Read with getInt, so a JSON value such as 12.7 is stored as 12.0.
                mTicketsAvailable = json.getInt(TICKETS_AVAILABLE);
            }

            mRegistrationUrl = json.optString(REGISTRATION_URL, null);
            mCategoryIds = json.optString(CATEGORY_IDS, null);
            mCommonUrl = json.optString(COMMON_URL, null);
            mCommonButtonText = json.optString(COMMON_BUTTON_TEXT, null);
            mCommonButtonColor = json.optString(COMMON_BUTTON_COLOR, null);
        } catch (final Exception e) {
            e.printStackTrace();
        }
    }
}
