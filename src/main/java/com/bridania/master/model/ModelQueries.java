/*
 * Static SQLite query helpers that read and update the festival app's tables for events, artists,
 * stages, categories, map pins, FAQs, news, feeds, parking, sponsors, reviews and push tags. Most
 * methods build a SQL string and run it through Database.rawQuery. The cursor then goes to a
 * converter such as convertCursorToIds, convertCursorToStrings or createEventCellDataList, which
 * walks the rows and closes the cursor. Time-ordered event queries share the cached
 * TAG_SCHEDULE_ORDER, which is set lazily from app preferences, so the schedule lists sort
 * StartTime in one direction. News, feed and notification methods pick their own database from the
 * app mode, while the rest work on the Database passed in. Many id filters are comma-separated
 * strings placed straight into SQL IN lists, so callers must pass them already formatted, e.g.
 * "3,7,12".
 */
package com.bridania.master.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.Html;

import com.bridania.master.api.FestApiModel;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.GlobalPreferences;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.search.SearchResult;
import com.bridania.master.userdb.ScheduledEvent;
import com.bridania.master.userdb.SelectedCategory;
import com.bridania.master.util.TimeUtils;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds no instance state; every member is static, and the only mutable shared value is
 * TAG_SCHEDULE_ORDER.
 */
public class ModelQueries {

    private static final String TAG = ModelQueries.class.getSimpleName();
    /**
     * Sort direction, "ASC" or "DESC", appended after ORDER BY StartTime in the schedule queries.
     * It stays null until the first such query calls setTagScheduleOrder. After that it keeps its
     * value for the life of the class, so a later change to the descending-order preference is not
     * seen by these queries.
     */
    private static String TAG_SCHEDULE_ORDER;

    /**
     * Private so the class cannot be instantiated; callers use the static methods only.
     */
    private ModelQueries(){}

    /**
     * Resets the dirty flag on every ArtistLikes row whose IsDirty is exactly 1; rows holding 0 or
     * NULL are left as they are, since IS 1 only matches the value 1.
     */
    public static void clearDirtyArtistLikes(Database database) {


        database.execSQL("UPDATE ArtistLikes SET IsDirty=0 WHERE IsDirty IS 1");

    }

    /**
     * Same reset for MapPinSaves: one UPDATE turns every IsDirty of 1 into 0.
     */
    public static void clearDirtySavedMapPins(Database database) {


        database.execSQL("UPDATE MapPinSaves SET IsDirty=0 WHERE IsDirty IS 1");

    }

    /**
     * Same reset for the ScheduledEvents table.
     */
    public static void clearDirtyScheduledEvents(Database database) {


        database.execSQL("UPDATE ScheduledEvents SET IsDirty=0 WHERE IsDirty IS 1");

    }

    /**
     * Resets IsDirty from 1 to 0 on POI rows; no like value is changed by this statement.
     */
    public static void clearLikedPois(Database database) {


        database.execSQL("UPDATE POI SET IsDirty=0 WHERE IsDirty IS 1");

    }

    /**
     * Reads the scheduled event ids from the given database through ScheduledEvent, then issues
     * one UPDATE per id that sets IsScheduled to 0. The writes always go to DatabaseFactory's user
     * database, not to the database argument. An empty id list results in no writes.
     */
    public static void clearScheduledEvents(Database database) {
        List<Long> scheduledEventsArray = ScheduledEvent.getScheduledEvents(database);

        if (!scheduledEventsArray.isEmpty()) {
            for (Long eventId : scheduledEventsArray) {
                ContentValues cv = new ContentValues();
                cv.put("IsScheduled", 0);
                // Each update matches one EventId, so n scheduled events cost n separate UPDATE
                // statements.
                DatabaseFactory.getUserDatabase().update("ScheduledEvents",
                        cv, "EventId=" + eventId);
            }
        }
    }

    /**
     * Maps column 0 of each row to a Boolean: 0 gives false and any other integer gives true, so
     * values 0, 1, 2 become false, true, true. The cursor is closed in finally even if reading
     * throws, and an empty cursor yields an empty list.
     */
    public static ArrayList<Boolean> convertCursorToBooleans(Cursor cursor) {
        ArrayList<Boolean> arrayList = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    Boolean isTrue = false;
                    if(cursor.getInt(0) != 0) {
                        isTrue = true;
                    }
                    arrayList.add(isTrue);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return arrayList;
    }

    /**
     * Reads column 0 of every row as a long. It starts with moveToNext, so it relies on the cursor
     * sitting before the first row, as a freshly returned query cursor does. The cursor is closed
     * in finally. Only the first column is read, so queries may select extra columns, as
     * getAllMapPinItemIdsByPOIId does.
     */
    public static ArrayList<Long> convertCursorToIds(Cursor cursor) {
        ArrayList<Long> longArrayList = new ArrayList<>();

        try {

            while (cursor.moveToNext()) {
                longArrayList.add(cursor.getLong(0));
            }

        } finally {
            cursor.close();
        }

        return longArrayList;
    }

    /**
     * Collects column 0 of each row as a string, in cursor order, and closes the cursor when done;
     * an empty cursor gives an empty list.
     */
    public static ArrayList<String> convertCursorToStrings(Cursor cursor) {
        ArrayList<String> arrayList = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    arrayList.add(cursor.getString(0));
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return arrayList;
    }

    /**
     * Builds the full event-cell query for the ids in eventIds, e.g. "12,15,20". Rows are ordered
     * by start time in the cached direction, then by title ascending. Because of the inner joins,
     * an event whose ArtistId or StageId has no matching Artists or Stages row is left out of the
     * result.
     */
    public static List<EventCellData> createEventCellDataFromEventIds(Database database,
                                                                      String eventIds) {
        // Lazy setup of the shared sort direction; the same guard comes before each time-ordered
        // query in this class.
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;
        // The select list has exactly twenty columns, which createEventCellDataList reads by
        // position. Any column added, removed or moved here must be mirrored there and in every
        // other copy of this select list.
        String query = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Events.EventId IN (").append(eventIds).append(") ORDER BY Events.StartTime ").append(order).append(", Events.EventTitle ASC").toString();
        Cursor cursor = database.rawQuery(query);
        return createEventCellDataList(cursor);
    }

    /**
     * Turns each row of a twenty-column event query into an EventCellData, reading columns by
     * fixed index 0 to 19 in the order of the shared select list. Any exception while reading is
     * printed and swallowed. The method then returns the cells built before the failure instead of
     * throwing, and the cursor is closed in every case.
     */
    private static List<EventCellData> createEventCellDataList(Cursor cursor) {

        ArrayList<EventCellData> events = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    EventCellData cellData = new EventCellData();
                    long id = cursor.getLong(0);
                    // Only a stored 1 counts as true here, so 2 or -1 give false;
                    // convertCursorToBooleans instead treats any non-zero value as true.
                    boolean isPaidEvent = (cursor.getInt(1) == 1);
                    boolean isFeatured = (cursor.getInt(2) == 1);
                    String ticketingUrl = cursor.getString(3);
                    String ticketStatus = cursor.getString(4);
                    double ticketsAvailable = cursor.getDouble(5);
                    String registrationUrl = cursor.getString(6);
                    long startTime = cursor.getLong(7);
                    long endTime = cursor.getLong(8);
                    long stageId = cursor.getLong(9);
                    long artistId = cursor.getLong(10);
                    String name = cursor.getString(11);
                    String artistUrl = cursor.getString(12);
                    String stageName = cursor.getString(13);
                    String commonUrl = cursor.getString(14);
                    String commonUrlButtonText = cursor.getString(15);
                    String commonUrlButtonColor = cursor.getString(16);
                    long eventTypeId = cursor.getLong(17);
                    // Column 18 is Events.Scheduled and is stored as the scheduled count, read as
                    // a long rather than as a yes/no flag.
                    long scheduledCount = cursor.getLong(18);
                    int artistLikes = cursor.getInt(19);

                    cellData.setEventId(id);
                    cellData.setPaidEvent(isPaidEvent);
                    cellData.setFeatured(isFeatured);
                    cellData.setTicketingUrl(ticketingUrl);
                    cellData.setTicketStatus(ticketStatus);
                    cellData.setTicketsAvailable(ticketsAvailable);
                    cellData.setRegistrationUrl(registrationUrl);
                    cellData.setStartTime(startTime);
                    cellData.setEndTime(endTime);
                    cellData.setStageId(stageId);
                    cellData.setArtistId(artistId);
                    cellData.setEventTitle(name);
                    cellData.setImageUrl(artistUrl);
                    cellData.setStageName(stageName);
                    cellData.setEventTypeId(eventTypeId);
                    cellData.setScheduledCount(scheduledCount);
                    cellData.setArtistLikes(artistLikes);
                    cellData.setCommonButtonUrl(commonUrl);
                    cellData.setCommonButtonText(commonUrlButtonText);
                    cellData.setCommonButtonColor(commonUrlButtonColor);
                    events.add(cellData);
                } while (cursor.moveToNext());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            cursor.close();
        }

        return events;
    }

    /**
     * Same as createEventCellDataFromEventIds, but also drops events whose EventTypeId is in
     * typeIds. With eventIds "1,2,3" and typeIds "4", it keeps those of the three events whose
     * type is not 4.
     */
    public static List<EventCellData> createExcludedFilteredEventCellDataFromEventIds(
            Database database,
            String eventIds,
            String typeIds) {
        String SCHEDULE_CELL_QUERY_WITH_FILTERS_TO_EXCLUDE;
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;
        SCHEDULE_CELL_QUERY_WITH_FILTERS_TO_EXCLUDE = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Events.EventId IN (").append(eventIds).append(") AND Events.EventTypeId NOT IN (").append(typeIds).append(") ORDER BY Events.StartTime ").append(order).append(", Events.EventTitle ASC").toString();
        Cursor cursor = database.rawQuery(SCHEDULE_CELL_QUERY_WITH_FILTERS_TO_EXCLUDE);
        return createEventCellDataList(cursor);
    }

    /**
     * Counterpart of the excluding variant: of the listed events, it keeps only those whose
     * EventTypeId appears in typeIds, with the same joins and ordering.
     */
    public static List<EventCellData> createIncludedFilteredEventCellDataFromEventIds(Database database,
                                                                                      String eventIds,
                                                                                      String typeIds) {
        String SCHEDULE_CELL_QUERY_WITH_FILTERS_TO_INCLUDE;
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;
        SCHEDULE_CELL_QUERY_WITH_FILTERS_TO_INCLUDE = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Events.EventId IN (").append(eventIds).append(") AND Events.EventTypeId IN (").append(typeIds).append(") ORDER BY Events.StartTime ").append(order).append(", Events.EventTitle ASC").toString();
        Cursor cursor = database.rawQuery(SCHEDULE_CELL_QUERY_WITH_FILTERS_TO_INCLUDE);
        return createEventCellDataList(cursor);
    }

    /**
     * Walks the selected category ids and saves a SelectedCategory for each with IsSelected false
     * and IsDirty true, which is the flag getDirtyCategories selects on. There is one save per
     * row. An exception is printed and ends the loop, so the categories saved before it stay
     * deselected. A null cursor is skipped without error.
     */
    public static void deselectAllCategories(Database database) {
        String query = "SELECT CategoryId FROM SelectedCategory WHERE IsSelected=1";
        Cursor cursor = database.rawQuery(query);
        if(cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    SelectedCategory category = new SelectedCategory();
                    category.setId(id);
                    category.setIsSelected(false);
                    category.setIsDirty(true);
                    category.save(database);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }
    }

    /**
     * Resolves modelKey to a FestApiModel and asks whether the model core can return an instance
     * of that type with the given id. An unknown key gives false without any lookup.
     */
    public static boolean doesItemExistOnDevice(String modelKey, long id){
        FestApiModel model = FestApiModel.getModel(modelKey);
        return model != null && doesItemExistOnDevice(model.getModelType(), id);
    }

    /**
     * An item exists when requestModel returns non-null; any exception from the lookup is printed
     * and counted as not existing.
     */
    private static boolean doesItemExistOnDevice(Model.ModelType modelType, long id) {
        boolean exists;

        Model result = null;
        try {
            result = ModelCore.getCore().requestModel(modelType, id);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        if (result != null) {
            exists = true;
        } else {
            exists = false;
        }

        return exists;
    }

    /**
     * Calls delete on FacebookFriendLocation with a null where clause, which clears its rows; the
     * table itself is not dropped by this call.
     */
    public static void dropFacebookFriendLocationTable(Database database) {
        database.delete("FacebookFriendLocation", null);
    }

    /**
     * Two steps: first find the MapPinTypeIds whose display name equals the argument, then collect
     * the POI ids of each of those types through getAllPins. Several types may share a display
     * name, and their pins are then concatenated type by type. No match gives an empty list.
     */
    public static List<Long> getALlPOIIdsByMapPinTypeDisplayName(Database database, String mapPinTypeDisplayName) {
        String queryMapTypeIds = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?";
        Cursor cursorType = database.rawQuery(queryMapTypeIds, new String[]{mapPinTypeDisplayName});
        ArrayList<Long> mapPinTypeId = convertCursorToIds(cursorType);
        // use the Id to get all the matching pins
        List<Long> cursor = getAllPins(database, mapPinTypeId);
        return cursor;
    }

    /**
     * Same two-step lookup as the display-name version, but it matches the MapPinTypeName column.
     */
    public static List<Long> getALlPOIIdsByMapPinTypeName(Database database, String mapPinTypeName) {
        String queryMapTypeIds = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=?";
        Cursor cursorType = database.rawQuery(queryMapTypeIds, new String[]{mapPinTypeName});
        ArrayList<Long> mapPinTypeId = convertCursorToIds(cursorType);
        // use the Id to get all the matching pins
        List<Long> cursor = getAllPins(database, mapPinTypeId);

        return cursor;
    }

    /**
     * Runs exactly the same MapPinTypeName lookup as getALlPOIIdsByMapPinTypeName, so the two
     * return the same ids for the same string.
     */
    public static List<Long> getALlPOIIdsByName(Database database, String typeName) {
        String queryMapTypeIds = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=?";
        Cursor cursorType = database.rawQuery(queryMapTypeIds, new String[]{typeName});
        ArrayList<Long> mapPinTypeId = convertCursorToIds(cursorType);
        // use the Id to get all the matching pins
        List<Long> cursor = getAllPins(database, mapPinTypeId);

        return cursor;
    }

    /**
     * Every ArtistId in Artists; there is no ORDER BY, so the order is whatever SQLite returns.
     */
    public static ArrayList<Long> getAllArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Returns only child categories, sorted by SortOrder: rows whose ParentCategoryId is anything
     * but 0, including NULL, because IS NOT compares NULL as a value. Each row becomes a
     * Categories model through its LOADER, and the cursor is closed in finally.
     */
    public static List<Categories> getAllCategoriesWithParents(Database database) {
        String query = "SELECT * FROM Categories WHERE ParentCategoryId IS NOT 0 ORDER BY SortOrder";
        Cursor cursor = database.rawQuery(query);

        ArrayList<Categories> categories = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    Categories category = (Categories) Categories.LOADER.loadModel(cursor);

                    categories.add(category);

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return categories;
    }

    /**
     * Same child-category filter and SortOrder as getAllCategoriesWithParents, limited to the
     * comma-separated ids in categoryIds.
     */
    public static List<Categories> getAllCategoriesWithParentsFromCategoryIds(Database database, String categoryIds) {
        String query = "SELECT * FROM Categories WHERE CategoryId IN (" + categoryIds + ") AND ParentCategoryId IS NOT 0 ORDER BY SortOrder";
        Cursor cursor = database.rawQuery(query);

        ArrayList<Categories> categories = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    Categories category = (Categories) Categories.LOADER.loadModel(cursor);

                    categories.add(category);

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return categories;
    }

    /**
     * json_each expands each event's CategoryIds JSON array into one row per element, and an event
     * qualifies when any element is in categoryIds. DISTINCT folds the repeats: an event with
     * CategoryIds [3,5] and categoryIds "3,5" joins to two rows but yields one id. Ordering is
     * start time in the shared direction, then title.
     */
    public static ArrayList<Long> getAllCategorizedEvents(Database database, String categoryIds) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        String query = new StringBuilder("SELECT DISTINCT EventId FROM Events, json_each(CategoryIds) WHERE json_each.value IN (").append(categoryIds).append(") ORDER BY StartTime ").append(order).append(", EventTitle ASC").toString();

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Every EventArtistId, the keys of the event–artist link rows, not artist ids.
     */
    public static ArrayList<Long> getAllEventArtists(Database database) {
        String query = "SELECT EventArtistId FROM EventArtists";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * The full event-cell list with no filter, using the same joins, twenty-column layout and
     * ordering as the id-based variant.
     */
    public static List<EventCellData> getAllEventData(Database database) {
        String eventsFromRelationshipsIds;
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;


        eventsFromRelationshipsIds = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId ORDER BY StartTime ").append(order).append(", EventTitle ASC").toString();


        Cursor cursor = database.rawQuery(eventsFromRelationshipsIds);
        return createEventCellDataList(cursor);
    }

    /**
     * One StageId per event with no DISTINCT, so a stage with three events appears three times;
     * getAllStages gives each stage once.
     */
    public static ArrayList<Long> getAllEventStages(Database database) {
        Cursor cursor = database.rawQuery("SELECT StageId FROM Events");

        return convertCursorToIds(cursor);
    }

    /**
     * Stage ids of the events of one type, bound as a parameter; repeats are kept as in
     * getAllEventStages.
     */
    public static ArrayList<Long> getAllEventStagesForEventTypeId(Database database, long eventTypeId) {
        Cursor cursor = database.rawQuery("SELECT StageId FROM Events WHERE EventTypeId=?", new String[]{String.valueOf(eventTypeId)});

        return convertCursorToIds(cursor);
    }

    public static ArrayList<Long> getAllEventTypes(Database database) {
        Cursor cursor = database.rawQuery("SELECT EventTypeId FROM EventTypes");

        return convertCursorToIds(cursor);
    }

    /**
     * Event type ids outside the comma-separated list: types 1 to 5 with "2,4" give 1, 3 and 5 in
     * table order.
     */
    public static ArrayList<Long> getAllEventTypesNotWithEventTypes(Database database, String eventTypeIds) {
        Cursor cursor = database.rawQuery("SELECT EventTypeId FROM EventTypes WHERE EventTypeId NOT IN (" + eventTypeIds + ")");

        return convertCursorToIds(cursor);
    }

    /**
     * Ids from the list that actually have an EventTypes row; listed ids with no row are dropped.
     */
    public static ArrayList<Long> getAllEventTypesWithEventTypes(Database database, String eventTypeIds) {
        Cursor cursor = database.rawQuery("SELECT EventTypeId FROM EventTypes WHERE EventTypeId IN (" + eventTypeIds + ")");

        return convertCursorToIds(cursor);
    }

    /**
     * Every event id, sorted like the schedule lists: start time in the cached direction, with
     * ties broken by title ascending.
     */
    public static ArrayList<Long> getAllEvents(Database database) {
        String eventsFromRelationshipsIds;
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;


        eventsFromRelationshipsIds = new StringBuilder("SELECT EventId FROM Events ORDER BY StartTime ").append(order).append(", EventTitle ASC").toString();


        Cursor cursor = database.rawQuery(eventsFromRelationshipsIds);
        return convertCursorToIds(cursor);
    }

    /**
     * Every event except those of one type, ordered like getAllEvents; the type id is appended as
     * a number.
     */
    public static ArrayList<Long> getAllEventsExcludingFilterId(Database database, long eventFilterId) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        String query = new StringBuilder("SELECT EventId FROM Events WHERE EventTypeId != ").append(eventFilterId).append(" ORDER BY StartTime ").append(order).append(", EventTitle ASC").toString();

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Full event cells for all events whose type is outside eventTypeIds, with the shared
     * start-time and title ordering.
     */
    public static List<EventCellData> getAllEventsNotWithEventTypes(Database database, String eventTypeIds) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        String query = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE EventTypeId NOT IN (").append(eventTypeIds).append(") ORDER BY Events.StartTime ").append(order).append(", Events.EventTitle ASC").toString();

        Cursor cursor = database.rawQuery(query);
        return createEventCellDataList(cursor);
    }

    /**
     * Ids of the events of one type, bound as a parameter and left unordered.
     */
    public static ArrayList<Long> getAllEventsWithEventType(Database database, long eventTypeId) {
        String query = "SELECT EventId FROM Events WHERE EventTypeId=?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(eventTypeId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Inclusive counterpart of getAllEventsNotWithEventTypes: cells only for events whose type is
     * in the list.
     */
    public static List<EventCellData> getAllEventsWithEventTypes(Database database, String eventTypeIds) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        String query = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE EventTypeId IN (").append(eventTypeIds).append(") ORDER BY Events.StartTime ").append(order).append(", Events.EventTitle ASC").toString();

        Cursor cursor = database.rawQuery(query);
        return createEventCellDataList(cursor);
    }

    /**
     * Loads every FaqCategory row into a model through FaqCategory.LOADER, in table order. The
     * cursor is closed in finally, and a loading exception still propagates to the caller.
     */
    public static ArrayList<FaqCategory> getAllFaqCategories(Database database) {
        ArrayList<FaqCategory> faqCategories = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM FaqCategory");

        try {
            if (cursor.moveToFirst()) {
                do {
                    FaqCategory faqCategory = (FaqCategory) FaqCategory.LOADER.loadModel(cursor);

                    faqCategories.add(faqCategory);

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return faqCategories;
    }

    /**
     * Every FaqId in Faq, unordered.
     */
    public static ArrayList<Long> getAllFaqs(Database database) {
        Cursor cursor = database.rawQuery("SELECT FaqId FROM Faq");

        return convertCursorToIds(cursor);
    }

    /**
     * Full Faq models for one category, built row by row by Faq.LOADER; an unknown category gives
     * an empty list.
     */
    public static List<Faq> getAllFaqsForCategory(Database database, long faqCategoryId) {
        Cursor cursor = database.rawQuery("SELECT * FROM Faq WHERE FaqCategoryId=?", new String[]{String.valueOf(faqCategoryId)});

        ArrayList<Faq> faqs = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    Faq faq = (Faq) Faq.LOADER.loadModel(cursor);

                    faqs.add(faq);

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return faqs;
    }

    /**
     * Ids of all FeaturedArtists rows, with none of the time filtering that getFeaturedArtist
     * applies.
     */
    public static ArrayList<Long> getAllFeaturedArtists(Database database) {
        Cursor cursor = database.rawQuery("SELECT FeaturedArtistId FROM FeaturedArtists");

        return convertCursorToIds(cursor);
    }

    /**
     * Uses the global database only when the app runs in FEST_PROMOTER mode and the active app has
     * master news enabled; in every other case it uses the app database. It then returns each
     * AppFeedId in Feeds there.
     */
    public static ArrayList<Long> getAllFeeds() {
        // Special case - if we're in fest promoter mode AND using shared news, we're referencing the global database to get news items
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase();
        }

        Cursor cursor = database.rawQuery("SELECT AppFeedId FROM Feeds");

        return convertCursorToIds(cursor);
    }

    /**
     * Column and table names are concatenated into a plain SELECT that returns every FoodTypeId.
     */
    public static ArrayList<Long> getAllFoodTypes(Database database) {
        String query = "FoodTypeId";

        Cursor cursor = database.rawQuery("SELECT " + query + " FROM " + "FoodTypes");

        return convertCursorToIds(cursor);
    }

    /**
     * One name per MapPinCategories row, in table order.
     */
    public static ArrayList<String> getAllMapPinCategoryNames(Database database) {
        String query = "SELECT MapPinCategoryName FROM MapPinCategories";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToStrings(cursor);
    }

    /**
     * Every MapPinItemId in MapPinItem, unordered.
     */
    public static List<Long> getAllMapPinItemIds(Database database) {
        String query = "MapPinItemId";
        Cursor cursor = database.rawQuery("SELECT " + query + " FROM " + "MapPinItem");
        return convertCursorToIds(cursor);
    }

    /**
     * MapPinItemSort is selected along with the id, but convertCursorToIds reads only column 0.
     * The result is the pin's item ids in ascending sort order.
     */
    public static List<Long> getAllMapPinItemIdsByPOIId(Database database, long poiId){
        String query = "SELECT MapPinItemId, MapPinItemSort FROM MapPinItem WHERE MapPinId=? ORDER BY MapPinItemSort ASC";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(poiId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Items whose IsUserMenu flag is 1.
     */
    public static List<Long> getAllMapPinItemIdsUserMenu(Database database) {
        String query = "SELECT MapPinItemId FROM MapPinItem WHERE IsUserMenu=1";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Items whose IsUserTried flag is 1.
     */
    public static List<Long> getAllMapPinItemIdsUserTried(Database database) {
        String query = "SELECT MapPinItemId FROM MapPinItem WHERE IsUserTried=1";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Every MapPinId in MapPinModels, built from concatenated column and table names.
     */
    public static ArrayList<Long> getAllMapPinModels(Database database) {
        String query = "MapPinId";

        Cursor cursor = database.rawQuery("SELECT " + query + " FROM " + "MapPinModels");

        return convertCursorToIds(cursor);
    }

    /**
     * Every MapPinTypeId, unordered.
     */
    public static List<Long> getAllMapPinTypeIds(Database database) {
        Cursor cursor = database.rawQuery("SELECT MapPinTypeId FROM MapPinTypes");

        return convertCursorToIds(cursor);
    }

    /**
     * Every MapPinTypes row as a model built by MapPinTypes.LOADER; the cursor is closed in
     * finally.
     */
    public static ArrayList<MapPinTypes> getAllMapPinTypes(Database database) {
        Cursor cursor = database.rawQuery("SELECT * FROM MapPinTypes");

        ArrayList<MapPinTypes> mapPinTypes = new ArrayList<>();

        try {
            if (cursor.moveToFirst()) {
                do {
                    MapPinTypes mapPinType = (MapPinTypes) MapPinTypes.LOADER.loadModel(cursor);

                    mapPinTypes.add(mapPinType);

                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return mapPinTypes;
    }

    /**
     * Same database choice as getAllFeeds; returns news ids newest first by CreatedDate.
     */
    public static ArrayList<Long> getAllNews() {
        // Special case - if we're in fest promoter mode AND using shared news, we're referencing the global database to get news items
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase();
        }

        String query = "SELECT NewsId FROM News ORDER BY CreatedDate DESC";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Keeps news in the listed feeds and drops rows whose DeviceType is 'IOS'. Rows with a NULL
     * DeviceType are kept, because IS NOT treats NULL as a distinct value. Results are newest
     * first, from the database chosen by the shared-news rule.
     */
    public static ArrayList<Long> getAllNotifications(String feedIds) {
        // Special case - if we're in fest promoter mode AND using shared news, we're referencing the global database to get news items
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase();
        }

        String query = "SELECT NewsId FROM News WHERE FeedId IN (" + feedIds + ") AND DeviceType IS NOT 'IOS' ORDER BY CreatedDate DESC";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Every MapPinId in POI, unordered.
     */
    public static List<Long>getAllPOIIds(Database database) {
        String query = "SELECT MapPinId FROM POI";
        Cursor cursor = database.rawQuery(query);
        return convertCursorToIds(cursor);
    }

    /**
     * Finds the types in the given map pin category, then gathers their pins with getAllPins. The
     * result is grouped by type, in the order the type query returns the types.
     */
    public static List<Long> getAllPOIIdsByCategory(Database database, int category) {
        String queryMapTypeIds = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinCategoryId=?";
        Cursor cursorType = database.rawQuery(queryMapTypeIds,
                new String[]{String.valueOf(category)});
        List<Long> mapPinTypeIds = convertCursorToIds(cursorType);
        // use the Id to get all the matching pins
        List<Long> cursor = getAllPins(database, mapPinTypeIds);

        return cursor;
    }

    /**
     * Pins of exactly one type, unordered; getAllSortedMapPinIds returns the same set ordered by
     * SortOrder.
     */
    public static List<Long> getAllPOIIdsByType(Database database, long type) {
        List<Long> cursor = convertCursorToIds(database.rawQuery("SELECT MapPinId FROM POI WHERE MapPinTypeId=?",
                new String[]{String.valueOf(type)}));
        return cursor;
    }

    /**
     * Chains three lookups: category names to category ids, each category id to its type ids, then
     * those types to pins. It returns null, not an empty list, when no name matches or when any
     * step throws, so callers must handle null. If names A and B match categories with types 7 and
     * 9, the result is the pins of type 7 followed by those of type 9.
     */
    public static List<Long> getAllPOIsByGivenCategoryNames(Database database, String[] categoryNames) {

        try {
            List<Long> categoryIds = getPOICategoryIdFromCategoryName(database, categoryNames);
            if (categoryIds != null) {

                ArrayList<Long> mapPinTypeIds = new ArrayList<>();
                for(Long categoryId : categoryIds)
                    mapPinTypeIds.addAll(getMapPinTypeIdsByCategory(database, categoryId));

                // use the Id to get all the matching pins
                List<Long> cursor = getAllPins(database, mapPinTypeIds);
                return cursor;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }

    /**
     * Every ParkingId, unordered.
     */
    public static List<Long> getAllParking(Database database) {
        String query = "SELECT ParkingId FROM Parking";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * The table name comes from ParkingTypes.LOADER, so the query follows whatever table the
     * loader uses; each row becomes a ParkingTypes model.
     */
    public static List<ParkingTypes>getAllParkingTypes(Database database) {
        List<ParkingTypes> parkingTypeList = new ArrayList<>();
        String query = new StringBuilder("SELECT * FROM ").append(ParkingTypes.LOADER.getTableName()).toString();
        Cursor cursor = database.rawQuery(query);
        try {
            if (cursor.moveToFirst()){
                do {
                parkingTypeList.add((ParkingTypes)ParkingTypes.LOADER.loadModel(cursor));
            } while (cursor.moveToNext());
        }} finally {
            cursor.close();
        }
        return parkingTypeList;
    }

    /**
     * Runs one query per type id and appends that type's pins to a single list, so types [4, 2]
     * give every pin of type 4 and then every pin of type 2. An empty input list returns an empty
     * list without querying.
     */
    public static List<Long>getAllPins(Database database, List<Long> mapPinTypeId) {

        List<Long> combinedList = new ArrayList<>();
        for(Long item : mapPinTypeId) {
            String query = "SELECT MapPinId FROM POI WHERE MapPinTypeId=?";
            Cursor cursor = database.rawQuery(query, new String[]{Long.toString(item)});

            ArrayList<Long> cursorIds  = convertCursorToIds(cursor);
            combinedList.addAll(cursorIds);
        }
        return combinedList;
    }

    /**
     * Pins whose type is flagged IsGeneric=1, gathered type by type with getAllPins.
     */
    public static List<Long> getAllRankedPOIIds(Database database) {
        String queryMapTypeIds = "SELECT MapPinTypeId FROM MapPinTypes WHERE IsGeneric=1";
        Cursor cursorType = database.rawQuery(queryMapTypeIds);
        List<Long> mapPinTypeIds = convertCursorToIds(cursorType);
        // use the Id to get all the matching pins
        List<Long> cursor = getAllPins(database, mapPinTypeIds);

        return cursor;
    }

    /**
     * Reads from the database of the given app id, not the active one, and keeps tags whose
     * IsRegistered is '1', ordered by PushTagName; PushTag turns the cursor into the list.
     */
    public static List<PushTag> getAllRegisteredTags(int appId) {

        Database db = DatabaseFactory.getAppDatabase(appId);

        String selection = "IsRegistered= ?";
        String[] selectionArgs = new String[]{"1"};

        Cursor cursor = db.query("PushTags", null, selection, selectionArgs, null, null, "PushTagName", null);

        return PushTag.convertTagCursorToList(cursor);
    }

    /**
     * The sort column comes from ScheduleDay.getKeyStart(), so the day names come back in
     * ascending order of that start value.
     */
    public static ArrayList<String> getAllScheduleDayNames(Database database) {
        String keyStart = ScheduleDay.getKeyStart();
        String query = new StringBuilder("SELECT ScheduleDayName FROM ScheduleDays ORDER BY ").append(keyStart).append(" ASC").toString();
        Cursor cursor = database.rawQuery(query);

        return convertCursorToStrings(cursor);
    }

    /**
     * Same ordering as getAllScheduleDayNames, but returns whole ScheduleDay models built by the
     * loader, closing the cursor in finally.
     */
    public static List<ScheduleDay> getAllScheduleDays(Database database) {
        String keyStart = ScheduleDay.getKeyStart();
        String query = new StringBuilder("SELECT * FROM ScheduleDays ORDER BY ").append(keyStart).append(" ASC").toString();
        Cursor cursor = database.rawQuery(query);
        ArrayList<ScheduleDay> scheduleDays = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                ScheduleDay day = (ScheduleDay) ScheduleDay.LOADER.loadModel(cursor);

                scheduleDays.add(day);
            }
        } finally {
            cursor.close();
        }

        return scheduleDays;
    }

    /**
     * Pins of one type ordered by their SortOrder column; the type id is appended as a number.
     */
    public static List<Long> getAllSortedMapPinIds(Database database, long mapPinTypeId) {
        String query = "SELECT MapPinId FROM POI WHERE MapPinTypeId = " + mapPinTypeId + " ORDER BY SortOrder";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Each stage once, ordered by StageOrder ascending.
     */
    public static ArrayList<Long> getAllStages(Database database) {
        Cursor cursor = database.rawQuery("SELECT DISTINCT StageId FROM Stages ORDER BY StageOrder ASC");

        return convertCursorToIds(cursor);
    }

    /**
     * Subtype ids linked to one pin through MapPinSubType, unordered.
     */
    public static List<Long> getAllSubTypeIdsForPoiId(Database database, long poiId) {
        List<Long> subTypeIdList = convertCursorToIds(database.rawQuery("SELECT SubTypeId FROM MapPinSubType WHERE MapPinId=?",
                new String[]{String.valueOf(poiId)}));
        return subTypeIdList;
    }

    /**
     * Builds SubTypes straight from column 0 as the id and column 1 as the name, so it depends on
     * the SubType table's column order. Every entry is created with the third constructor argument
     * set to false.
     */
    public static List<SubTypes> getAllSubTypes(Database database) {
        List<SubTypes> subTypes = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM SubType");

        try {
            if (cursor.moveToFirst()) {
                do {
                    SubTypes subType = new SubTypes(cursor.getLong(0), cursor.getString(1), false);
                    subTypes.add(subType);
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        return subTypes;
    }

    /**
     * Every VendorFoodTypeId in VendorFoodTypes.
     */
    public static ArrayList<Long> getAllVendorFoodTypes(Database database) {
        String query = "VendorFoodTypeId";

        Cursor cursor = database.rawQuery("SELECT " + query + " FROM " + "VendorFoodTypes");

        return convertCursorToIds(cursor);
    }

    /**
     * The lookup matches MapPinTypeName exactly, and if several types carry that name only the
     * first returned row is used.
     */
    public static List<Long>getAllVendorIds(Database database) {
        String vendorQuery = "SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeName=\"Vendors\"";
        Cursor vendorCursor = database.rawQuery(vendorQuery);
        try {
            vendorCursor.moveToFirst();
            // The first row is read without checking moveToFirst. If no type named Vendors exists,
            // getLong throws. The pins of that type are returned.
            List<Long> mapPinInfoTypeIds = getAllPOIIdsByType(database, vendorCursor.getLong(0));
            return mapPinInfoTypeIds;
        } finally {
            vendorCursor.close();
        }
    }

    /**
     * Every ReviewId in VendorReviews.
     */
    public static ArrayList<Long> getAllVendorReviews(Database database) {
        String query = "ReviewId";

        Cursor cursor = database.rawQuery("SELECT " + query + " FROM " + "VendorReviews");

        return convertCursorToIds(cursor);
    }

    /**
     * Merges two sources: events whose own ArtistId is this artist, then events linked through
     * EventArtists. A linked id is added only when it is not already present and still has an
     * Events row, so no id appears twice. Direct events [10, 11] with links [11, 12, 99], where 99
     * has no Events row, give [10, 11, 12].
     */
    public static List<Long> getArtistEvents(Database database, long artistId) {

        Cursor cursor = database.rawQuery("Select EventId FROM Events WHERE ArtistId=?",
                new String[]{String.valueOf(artistId)});

        List<Long> eventIds = convertCursorToIds(cursor);
        // Loads every event id so each linked id can be checked for an Events row; contains is a
        // linear scan, so the cost grows with events times links.
        List<Long> rows = convertCursorToIds(database.rawQuery("Select EventId FROM Events"));
        Cursor relationshipCursor = database.rawQuery("Select EventId FROM EventArtists WHERE ArtistId=?",
                new String[]{String.valueOf(artistId)});
        for (long currentId : convertCursorToIds(relationshipCursor)) {
            if (!eventIds.contains(currentId)) {
                if (rows.contains(currentId)) {
                    eventIds.add(currentId);
                }
            }
        }

        return eventIds;
    }

    /**
     * Same merge as getArtistEvents, limited to events whose EndTime is later than the current
     * festival time from TimeUtils. Both the direct query and the existence list apply that limit,
     * so a linked event that has already ended is skipped.
     */
    public static List<Long> getArtistFutureEvents(Database database, long artistId) {
        long curTime = TimeUtils.getCurrentUserTimeAsFestivalTime();

        Cursor cursor = database.rawQuery("Select EventId FROM Events WHERE ArtistId=? AND EndTime > ?",
                new String[]{String.valueOf(artistId), String.valueOf(curTime)});

        List<Long> eventIds = convertCursorToIds(cursor);
        List<Long> rows = convertCursorToIds(database.rawQuery("Select EventId FROM Events WHERE EndTime > ?",
                new String[]{String.valueOf(curTime)}));
        Cursor relationshipCursor = database.rawQuery("Select EventId FROM EventArtists WHERE ArtistId=?",
                new String[]{String.valueOf(artistId)});
        for (long currentId : convertCursorToIds(relationshipCursor)) {
            if (!eventIds.contains(currentId)) {
                if (rows.contains(currentId)) {
                    eventIds.add(currentId);
                }
            }
        }



        return eventIds;
    }

    /**
     * The ArtistId stored on the event row, or 0 when the event id is not found.
     */
    public static long getArtistIdFromEvent(Database database, long eventId) {
        long artistId;
        Cursor cursor = database.rawQuery("Select ArtistId FROM Events WHERE EventId=?",
                new String[]{String.valueOf(eventId)});

        try {
            if(cursor.moveToFirst()) {
                artistId = cursor.getLong(0);
            } else {
                artistId = 0L;
            }
        } finally {
            cursor.close();
        }

        return artistId;
    }

    /**
     * The artist's name, or null for an unknown artist id.
     */
    public static String getArtistName(Database database, long artistId) {
        String artistName;
        Cursor cursor = database.rawQuery("Select ArtistName FROM Artists WHERE ArtistId=?",
                new String[]{String.valueOf(artistId)});

        try {
            if(cursor.moveToFirst()) {
                artistName = cursor.getString(0);
            } else {
                artistName = null;
            }
        } finally {
            cursor.close();
        }

        return artistName;
    }

    /**
     * Mirror of getArtistFutureEvents using an EndTime strictly before now. An event whose EndTime
     * equals the current time is in neither list.
     */
    public static List<Long> getArtistPastEvents(Database database, long artistId) {
        long curTime = TimeUtils.getCurrentUserTimeAsFestivalTime();

        Cursor cursor = database.rawQuery("Select EventId FROM Events WHERE ArtistId=? AND EndTime < ?",
                new String[]{String.valueOf(artistId), String.valueOf(curTime)});

        List<Long> eventIds = convertCursorToIds(cursor);
        List<Long> rows = convertCursorToIds(database.rawQuery("Select EventId FROM Events WHERE EndTime < ?",
                new String[]{String.valueOf(curTime)}));
        Cursor relationshipCursor = database.rawQuery("Select EventId FROM EventArtists WHERE ArtistId=?",
                new String[]{String.valueOf(artistId)});
        for (long currentId : convertCursorToIds(relationshipCursor)) {
            if (!eventIds.contains(currentId)) {
                if (rows.contains(currentId)) {
                    eventIds.add(currentId);
                }
            }
        }



        return eventIds;
    }

    /**
     * Expects a cursor whose columns are name, artist id, description and image URL, in that
     * order. The regex removes every HTML tag except opening and closing a tags, and Html.fromHtml
     * then turns the rest, links included, into plain text. For example, "<p>Live <a
     * href='x'>set</a></p>" becomes "Live set". The searchable words are the name, a space and
     * that text, and a null description adds nothing after the space.
     */
    public static List<SearchResult> getArtistSearchData(Cursor cursor) {

        List<SearchResult> searchResults = new ArrayList<>();

        try {
            while(cursor.moveToNext()) {
                SearchResult searchResult = new SearchResult();
                String name = cursor.getString(0);
                long artistId = cursor.getLong(1);
                String desc = cursor.getString(2);
                String imageUrl = cursor.getString(3);

                String stripped = "";
                if(desc != null) {
                    stripped = Html.fromHtml(desc.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).toString();
                }

                String words = name + " " + stripped;

                searchResult.setEntityId(artistId);
                searchResult.setType("ARTIST");
                searchResult.setWords(words);
                searchResult.setKey(name);
                searchResult.setImage(imageUrl);

                searchResults.add(searchResult);
            }
        } finally {
            cursor.close();
        }

        return searchResults;
    }

    /**
     * One ArtistId per event of that type with no DISTINCT, so an artist with several events of
     * the type is listed several times.
     */
    public static List<Long> getArtistsFromEventType(Database database, long eventTypeId) {
        return convertCursorToIds(database.rawQuery("SELECT ArtistId FROM Events WHERE EventTypeId=" + eventTypeId));
    }

    /**
     * Every CategoryId in SelectedCategory regardless of IsSelected; conversion goes through
     * Utils.convertCursorToIds rather than this class's converter.
     */
    public static ArrayList<Long> getCategories(Database database) {
        String query = "SELECT CategoryId FROM SelectedCategory";

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Categories whose ids are outside the comma-separated list, sorted by name. A loading error
     * is printed, and the categories built up to that point are returned.
     */
    public static List<Categories> getCategoriesExcluding(Database database, String excludeCategoryIds) {
        String query = "SELECT * FROM Categories WHERE CategoryId NOT IN (" + excludeCategoryIds + ") ORDER BY CategoryName ASC";
        Cursor cursor = database.rawQuery(query);

        ArrayList<Categories> categoryObjects = new ArrayList<>();

        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        Categories category = (Categories) Categories.LOADER.loadModel(cursor);
                        categoryObjects.add(category);
                    }
                    while(cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return categoryObjects;
    }

    /**
     * Inclusive counterpart of getCategoriesExcluding: only the listed categories, sorted by name,
     * with the same error handling.
     */
    public static List<Categories> getCategoriesIncluding(Database database, String categoryIds) {
        String query = "SELECT * FROM Categories WHERE CategoryId IN (" + categoryIds + ") ORDER BY CategoryName ASC";
        Cursor cursor = database.rawQuery(query);

        ArrayList<Categories> categoryObjects = new ArrayList<>();

        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        Categories category = (Categories) Categories.LOADER.loadModel(cursor);
                        categoryObjects.add(category);
                    }
                    while(cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return categoryObjects;
    }

    /**
     * An event counts when it is linked to the artist through EventArtists and any element of its
     * CategoryIds is in categoryIds; DISTINCT removes the repeats from several matching
     * categories. Unlike getArtistEvents, the Events.ArtistId column is not consulted.
     */
    public static List<Long> getCategorizedArtistEvents(Database database, long artistId, String categoryIds) {
        String query = "SELECT DISTINCT Events.EventId FROM Events INNER JOIN EventArtists ON EventArtists.EventId = Events.EventId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND EventArtists.ArtistId = " + artistId;
        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Lineup artists who play at least one event in the given categories and also have at least
     * one artist category outside excludeArtistCategoryIds. Both JSON arrays are expanded, so each
     * artist yields one row per pair of event category and artist category; GROUP BY ArtistId
     * folds these to one row. An artist with categories [1,2] and exclude "1" is kept through
     * category 2. An artist whose CategoryIds array is empty produces no rows and is left out.
     */
    public static List<Artist> getCategorizedLineupArtistsByCategoryIdsExcluding(Database database, String excludeArtistCategoryIds, String categoryIds) {
        String query = "SELECT DISTINCT Artists.* FROM Artists INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) AS eventTracks, json_each(Artists.CategoryIds) AS artistCategories WHERE eventTracks.value IN (" + categoryIds + ") AND artistCategories.value NOT IN (" + excludeArtistCategoryIds + ") AND Artists.IsLineup=1 GROUP BY Artists.ArtistId ORDER BY Artists.ArtistName ASC";

        Cursor cursor = database.rawQuery(query);

        ArrayList<Artist> artists = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Artist mArtist = (Artist) Artist.LOADER.loadModel(cursor);
                        artists.add(mArtist);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return artists;
    }

    /**
     * Same joins as the excluding variant, but an artist qualifies when at least one of its own
     * categories is in includeArtistCategoryIds.
     */
    public static List<Artist> getCategorizedLineupArtistsByCategoryIdsIncluding(Database database, String includeArtistCategoryIds, String categoryIds) {
        String query = "SELECT DISTINCT Artists.* FROM Artists INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) AS eventTracks, json_each(Artists.CategoryIds) AS artistCategories WHERE eventTracks.value IN (" + categoryIds + ") AND artistCategories.value IN (" + includeArtistCategoryIds + ") AND Artists.IsLineup=1 GROUP BY Artists.ArtistId ORDER BY Artists.ArtistName ASC";
        Cursor cursor = database.rawQuery(query);

        ArrayList<Artist> artists = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Artist mArtist = (Artist) Artist.LOADER.loadModel(cursor);
                        artists.add(mArtist);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return artists;
    }

    /**
     * Distinct stages that host events in any of the categories, ordered by StageOrder through the
     * Stages join.
     */
    public static List<Long> getCategorizedStageIds(Database database, String categoryIds) {
        String query = "SELECT DISTINCT Events.StageId FROM Events INNER JOIN Stages On Stages.StageId = Events.StageId, json_each(CategoryIds) WHERE json_each.value IN (" + categoryIds + ") ORDER BY StageOrder ASC";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Same as getCategorizedStageIds, but events whose type is in eventTypeIds are removed before
     * the stages are collected.
     */
    public static List<Long> getCategorizedStageIdsNotWithEventTypeIds(Database database, String eventTypeIds, String categoryIds) {
        String query = "SELECT DISTINCT Events.StageId FROM Events INNER JOIN Stages On Stages.StageId = Events.StageId, json_each(CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND EventTypeId NOT IN (" + eventTypeIds + ") ORDER BY StageOrder ASC";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Same as getCategorizedStageIds, but only events whose type is in eventTypeIds contribute
     * stages.
     */
    public static List<Long> getCategorizedStageIdsWithEventTypeIds(Database database, String eventTypeIds, String categoryIds) {
        String query = "SELECT DISTINCT Events.StageId FROM Events INNER JOIN Stages On Stages.StageId = Events.StageId, json_each(CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND EventTypeId IN (" + eventTypeIds + ") ORDER BY StageOrder ASC";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Two lookups: the FAQ's FaqCategoryId, then that category's name. Neither step checks the
     * result of moveToFirst, so an unknown FAQ or category makes the read throw. Each cursor is
     * still closed by its own finally block.
     */
    public static String getCategoryFromFaq(Database database, long faqId) {
        long categoryId;

        // Get the category ID
        Cursor cursor = database.rawQuery("SELECT FaqCategoryId FROM Faq WHERE FaqId=?",
                new String[]{String.valueOf(faqId)});

        try {
            cursor.moveToFirst();
            categoryId = cursor.getLong(0);
        } finally {
            cursor.close();
        }

        // Now use the faq category id to get the actual category name
        Cursor categoryCursor = database.rawQuery("SELECT CategoryName FROM FaqCategory WHERE FaqCategoryId=?",
                new String[]{String.valueOf(categoryId)});

        try {
            categoryCursor.moveToFirst();
            return categoryCursor.getString(0);
        } finally {
            categoryCursor.close();
        }
    }

    /**
     * The category name for the id, or null when no row matches.
     */
    public static String getCategoryNameFromCategoryId(Database database, long categoryId) {
        String categoryName;
        Cursor cursor = database.rawQuery("SELECT CategoryName FROM Categories WHERE CategoryId=?",
                new String[]{String.valueOf(categoryId)});
        try {
            if(cursor.moveToFirst()) {
                categoryName = cursor.getString(0);
            } else {
                categoryName = null;
            }
        } finally {
            cursor.close();
        }

        return categoryName;
    }

    /**
     * Finds the EventTypeId named 'DJs', then returns the ArtistId of each event of that type,
     * repeats included. The first cursor is read without a moveToFirst check, so a missing 'DJs'
     * type makes getLong throw. The inner cursor is closed by convertCursorToIds.
     */
    public static List<Long> getDJs(Database database) {
        List<Long> cursor;
        String query = "SELECT EventTypeId FROM EventTypes WHERE EventTypeName='DJs'";
        Cursor djCategoryCursor = database.rawQuery(query);
        try {
            djCategoryCursor.moveToFirst();
            cursor = convertCursorToIds(database.rawQuery("SELECT ArtistId FROM Events WHERE EventTypeId=" + djCategoryCursor.getLong(0)));
        } finally {
            djCategoryCursor.close();
        }

        return cursor;
    }

    /**
     * Picks the database by the shared-news rule, using the app database of appId otherwise, and
     * returns the first feed named DeepLinkPush. When no such feed exists, get(0) on the empty
     * list throws IndexOutOfBoundsException.
     */
    public static long getDeepLinkPushFeedId(int appId) {
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase(appId);
        }

        String query = "SELECT AppFeedId FROM Feeds WHERE FeedName IS 'DeepLinkPush' LIMIT 1";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor).get(0);
    }

    /**
     * Returns the categories whose IsDirty is 1. Each is rebuilt with its stored selection, where
     * only a 1 counts as selected, and with IsDirty true. Errors are printed and the entries read
     * so far are returned.
     */
    public static List<SelectedCategory> getDirtyCategories(Database database) {
        String query = "SELECT CategoryId, IsSelected FROM SelectedCategory WHERE IsDirty=1";
        Cursor cursor = database.rawQuery(query);

        ArrayList<SelectedCategory> selectedCategoryObjects = new ArrayList<>();

        if(cursor != null) {
            try {
                while(cursor.moveToNext()) {
                    long id = cursor.getLong(0);
                    boolean isSelected = false;
                    if(cursor.getInt(1) == 1) {
                        isSelected = true;
                    }

                    SelectedCategory mSelectedCategory = new SelectedCategory();
                    mSelectedCategory.setId(id);
                    mSelectedCategory.setIsSelected(isSelected);
                    mSelectedCategory.setIsDirty(true);

                    selectedCategoryObjects.add(mSelectedCategory);

                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return selectedCategoryObjects;
    }

    /**
     * Artists whose IsDirty flag is 1, regardless of IsLiked.
     */
    public static List<Long> getDirtyLikedArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists WHERE IsDirty=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Dirty or liked artists in one query, so an artist matching both conditions appears once.
     */
    public static List<Long> getDirtyOrLikedArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists WHERE IsDirty=1 OR IsLiked=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Events with IsDirty=1, read from the Events table rather than ScheduledEvents.
     */
    public static List<Long> getDirtyScheduledEvents(Database database) {
        String query = "SELECT EventId FROM Events WHERE IsDirty=1";

        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * MapPinItem rows whose IsDirty flag is 1.
     */
    public static List<Long> getDirtyTriedMapPinItemIds(Database database) {
        String query = "SELECT MapPinItemId FROM MapPinItem WHERE IsDirty=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Loads every EventAlert row as a model. On an empty table moveToFirst fails and isAfterLast
     * is already true, so the loop does not run and an empty list is returned.
     */
    public static List<EventAlert> getEventAlertIds(Database database) {
        List<EventAlert> result = new ArrayList<>();

        String tableName = EventAlert.LOADER.getTableName();
        Cursor cursor = database.query(tableName, null, null, null, null, null, null);

        try {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                EventAlert model = (EventAlert) EventAlert.LOADER.loadModel(cursor);
                result.add(model);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return result;
    }

    /**
     * Artists linked to the event through EventArtists only; the event's own ArtistId column is
     * not added.
     */
    public static List<Long> getEventArtists(Database database, long eventId) {
        Cursor cursor = database.rawQuery("SELECT ArtistId FROM EventArtists WHERE EventId=?",
                new String[]{String.valueOf(eventId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Reverse of getEventArtists: event ids linked to the artist, with the artist id appended as a
     * number.
     */
    public static ArrayList<Long> getEventArtistsEventId(Database database, long artistId) {
        String query = "SELECT EventId FROM EventArtists WHERE ArtistId=" + artistId;

        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Event cells whose StartTime falls in the half-open range [startTime, endTime), sorted in the
     * shared direction and then by title. An event starting exactly at endTime belongs to the next
     * range, so adjacent ranges never share an event. getEventsByTime builds the same query.
     */
    public static List<EventCellData> getEventDataByTime(Database database, long startTime, long endTime) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;
        StringBuilder sb = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ");
        String query = sb.append(order).append(", EventTitle ASC").toString();

        String query2 = query;
        Cursor cursor = database.rawQuery(query2, new String[]{String.valueOf(startTime),
                String.valueOf(endTime)});

        return createEventCellDataList(cursor);

    }

    public static boolean getEventIsFeatured(Database database, long eventId) {
        String query = "Select IsFeatured FROM Events WHERE EventId=" + eventId;
        Cursor cursor = database.rawQuery(query);

        try {
            boolean canMove = cursor.moveToFirst();
            if (!canMove) {
                // No such event counts as featured
                return true;
            } else {
                // Only a stored 1 counts as featured; 0 or any other value returns false.
                boolean featured  = (Integer.valueOf(cursor.getInt(0)) == 1);
                return featured ;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * The event title, or null for an unknown event id.
     */
    public static String getEventName(Database database, long eventId) {
        String eventName;
        Cursor cursor = database.rawQuery("Select EventTitle FROM Events WHERE EventId=?",
                new String[]{String.valueOf(eventId)});

        try {
            if(cursor.moveToFirst()) {
                eventName = cursor.getString(0);
            } else {
                eventName = null;
            }
        } finally {
            cursor.close();
        }

        return eventName;
    }

    /**
     * Same parsing and tag stripping as getArtistSearchData, for a cursor of event title, event
     * id, description and image URL, with the result type "EVENT".
     */
    public static List<SearchResult> getEventSearchData(Cursor cursor) {

        List<SearchResult> searchResults = new ArrayList<>();

        try {
            while(cursor.moveToNext()) {
                SearchResult searchResult = new SearchResult();
                String name = cursor.getString(0);
                long eventId = cursor.getLong(1);
                String desc = cursor.getString(2);
                String imageUrl = cursor.getString(3);

                String stripped = "";
                if(desc != null) {
                    stripped = Html.fromHtml(desc.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).toString();
                }

                String words = name + " " + stripped;

                searchResult.setEntityId(eventId);
                searchResult.setType("EVENT");
                searchResult.setWords(words);
                searchResult.setKey(name);
                searchResult.setImage(imageUrl);

                searchResults.add(searchResult);
            }
        } finally {
            cursor.close();
        }

        return searchResults;
    }

    /**
     * The event's StartTime, or 0 when the id is not found.
     */
    public static long getEventStartTime(Database database, long eventId) {
        long startTime;
        Cursor cursor = database.rawQuery("Select StartTime FROM Events WHERE EventId=?",
                new String[]{String.valueOf(eventId)});

        try {
            if(cursor.moveToFirst()) {
                startTime = cursor.getLong(0);
            } else {
                startTime = 0L;
            }
        } finally {
            cursor.close();
        }

        return startTime;
    }

    /**
     * Returns the stored color with a leading '#' added when it is missing, so "FF8800" becomes
     * "#FF8800" and "#FF8800" stays the same. Null and empty values come back as stored, and an
     * unknown type returns null. The Long id is appended as text, so a null argument puts the word
     * null into the WHERE clause, which matches no row.
     */
    public static String getEventTypeColor(Database database, Long eventTypeId) {
        String query = "SELECT EventTypeColor FROM EventTypes WHERE EventTypeId=" + eventTypeId;
        Cursor cursor = database.rawQuery(query);

        try {
            if(cursor.moveToFirst()) {
                String color = cursor.getString(0);

                if(color != null && !color.isEmpty() && !color.startsWith("#")) {
                    color = "#" + color;
                }
                return color;
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * The type's name, or null for an unknown type; same lookup shape as getEventTypeColor without
     * the prefix step.
     */
    public static String getEventTypeName(Database database, Long eventTypeId) {
        String query = "SELECT EventTypeName FROM EventTypes WHERE EventTypeId=" + eventTypeId;
        Cursor cursor = database.rawQuery(query);

        try {
            if(cursor.moveToFirst()) {
                String color = cursor.getString(0);
                return color;
            }
        } finally {
            cursor.close();
        }

        return null;
    }

    /**
     * Every event type id, sorted by EventTypeName ascending.
     */
    public static List<Long> getEventTypes(Database database) {
        Cursor cursor = database.rawQuery("SELECT EventTypeId FROM EventTypes ORDER BY EventTypeName ASC");

        return convertCursorToIds(cursor);
    }

    /**
     * Events starting at or after time, in the shared start-time direction with no title
     * tie-break. getEventsBeforeTime uses a strict less-than, so each event with a start time
     * lands in exactly one of the two lists.
     */
    public static List<Long> getEventsAfterTime(Database database, long time) {
        String orderByString = "";
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        orderByString = new StringBuilder(" ORDER BY StartTime ").append(order).toString();
        Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime >= ?" + orderByString, new String[]{String.valueOf(time)});

        return convertCursorToIds(cursor);
    }

    /**
     * Events starting strictly before time, ordered like getEventsAfterTime.
     */
    public static List<Long> getEventsBeforeTime(Database database, long time) {
        String orderByString = "";
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        orderByString = new StringBuilder(" ORDER BY StartTime ").append(order).toString();
        Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StartTime < ?" + orderByString, new String[]{String.valueOf(time)});

        return convertCursorToIds(cursor);
    }

    /**
     * One artist's events in [lowerTimeBound, upperTimeBound), matched on Events.ArtistId only and
     * left unordered.
     */
    public static List<Long> getEventsByArtistAndTime(Database database, long artistId, long lowerTimeBound, long upperTimeBound) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND ArtistId=?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound), String.valueOf(artistId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Event cells for one stage with the shared ordering; the stage id is appended as a number.
     */
    public static List<EventCellData> getEventsByStage(Database database, long stageId) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        String query = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Stages.StageId=").append(stageId).append(" ORDER BY Events.StartTime ").append(order).append(", Events.EventTitle ASC").toString();
        Cursor cursor = database.rawQuery(query);
        return createEventCellDataList(cursor);
    }

    /**
     * The stage's event cells minus the types listed in eventTypeIds, with the shared ordering.
     */
    public static List<EventCellData> getEventsByStageAndNotWithType(Database database, long stageId, String eventTypeIds) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        String query = "SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Stages.StageId=" + stageId + " AND EventTypeId NOT IN (" + eventTypeIds + ") ORDER BY StartTime " + order + ", EventTitle ASC";

        Cursor cursor = database.rawQuery(query);
        return createEventCellDataList(cursor);
    }

    /**
     * Ids of one stage's events in the half-open window, unordered.
     */
    public static List<Long> getEventsByStageAndTime(Database database, long stageId, long lowerTimeBound, long upperTimeBound) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound), String.valueOf(stageId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Adds a type exclusion to getEventsByStageAndTime; the time and stage values are bound, while
     * the type list is inlined.
     */
    public static List<Long> getEventsByStageAndTimeExcludingEventTypes(Database database, long stageId, long lowerTimeBound, long upperTimeBound, String excludeEventTypeIds) {

        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=? AND EventTypeId NOT IN (" + excludeEventTypeIds + ")";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound), String.valueOf(stageId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Despite its parameter name, the list here acts as an inclusion filter: only events whose
     * type is in it are returned.
     */
    public static List<Long> getEventsByStageAndTimeIncludingEventTypes(Database database, long stageId, long lowerTimeBound, long upperTimeBound, String excludeEventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND StageId=? AND EventTypeId IN (" + excludeEventTypeIds + ")";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound), String.valueOf(stageId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Ids of one stage's events of a single type, both values bound.
     */
    public static List<Long> getEventsByStageAndType(Database database, long stageId, long eventType) {
        Cursor cursor = database.rawQuery("SELECT EventId FROM Events WHERE StageId=? AND EventTypeId=?",
                new String[]{String.valueOf(stageId), String.valueOf(eventType)});

        return convertCursorToIds(cursor);
    }

    /**
     * The eventIds parameter holds event type ids: it fills the EventTypeId IN list, so only the
     * stage's events of those types are returned.
     */
    public static List<EventCellData> getEventsByStageAndWithType(Database database, long stageId, String eventIds) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;

        String query = "SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE Stages.StageId=" + stageId + " AND EventTypeId IN (" + eventIds + ") ORDER BY StartTime " + order + ", EventTitle ASC";

        Cursor cursor = database.rawQuery(query);
        return createEventCellDataList(cursor);
    }

    /**
     * Builds the same query and ordering as getEventDataByTime over the half-open window.
     */
    public static List<EventCellData> getEventsByTime(Database database, long lowerTimeBound, long upperTimeBound) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;
        StringBuilder sb = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE StartTime >= ? AND StartTime < ? ORDER BY StartTime ");
        String query = sb.append(order).append(", EventTitle ASC").toString();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound)});

        return createEventCellDataList(cursor);
    }

    /**
     * Events in the half-open window except those of one type, with all three values bound;
     * unordered.
     */
    public static List<Long> getEventsByTimeExcludeFilterId(Database database, long lowerTimeBound, long upperTimeBound, long eventFilterId) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId != ?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound), String.valueOf(eventFilterId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Cells in the window whose type is not in eventFilterIds, with the shared ordering.
     */
    public static List<EventCellData> getEventsByTimeNotWithEventFilterIds(Database database, long lowerTimeBound, long upperTimeBound, String eventFilterIds) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;
        StringBuilder sb = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (").append(eventFilterIds).append(") ORDER BY Events.StartTime ");

        String query = sb.append(order).append(", Events.EventTitle ASC").toString();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound)});

        return createEventCellDataList(cursor);
    }

    /**
     * Adds EndTime != 0 to the windowed exclusion, so events with a zero end time are skipped.
     * Rows with a NULL EndTime are skipped too, since the comparison is not true for NULL.
     */
    public static List<Long> getEventsByTimeNotWithEventFilterIdsWithEndTimes(Database database, long lowerTimeBound, long upperTimeBound, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN (" + eventTypeIds + ") AND EndTime != 0";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound)});

        return convertCursorToIds(cursor);
    }

    /**
     * Same as getEventsByTimeNotWithEventFilterIdsWithEndTimes without the EndTime condition;
     * unordered.
     */
    public static List<Long> getEventsByTimeNotWithEventTypeIds(Database database, long startTime, long endTime, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId NOT IN ("
                + eventTypeIds + ")";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(startTime), String.valueOf(endTime)});
        return convertCursorToIds(cursor);
    }

    /**
     * Ids in the window with a non-zero EndTime, ordered like the schedule lists.
     */
    public static List<Long> getEventsByTimeWithEndTimes(Database database, long lowerTimeBound, long upperTimeBound) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;
        StringBuilder sb = new StringBuilder("SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EndTime != 0 ORDER BY StartTime ");

        String query = sb.append(order).append(", EventTitle ASC").toString();

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound)});

        return convertCursorToIds(cursor);
    }

    /**
     * Cells in the window whose type is in eventFilterIds, with the shared ordering.
     */
    public static List<EventCellData> getEventsByTimeWithEventFilterIds(Database database, long lowerTimeBound, long upperTimeBound, String eventFilterIds) {
        if (TAG_SCHEDULE_ORDER == null) {
            setTagScheduleOrder();
        }
        String order = TAG_SCHEDULE_ORDER;
        StringBuilder sb = new StringBuilder("SELECT Events.EventId, Events.IsPaidEvent, Events.IsFeatured, Events.TicketingUrl, Events.TicketStatus, Events.TicketsAvailable, Events.RegistrationUrl, Events.StartTime, Events.EndTime, Events.StageId, Artists.ArtistId, Events.EventTitle, Artists.ListViewImage, Stages.StageName, Events.CommonUrl, Events.CommonUrlButtonText, Events.CommonUrlButtonColor, Events.EventTypeId, Events.Scheduled, Artists.Likes FROM Events INNER JOIN Artists ON Artists.ArtistId = Events.ArtistId INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (").append(eventFilterIds).append(") ORDER BY Events.StartTime ");
        String query = sb.append(order).append(", Events.EventTitle ASC").toString();
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound)});

        return createEventCellDataList(cursor);
    }

    /**
     * Ids in the window of the listed types with a non-zero EndTime, unordered.
     */
    public static List<Long> getEventsByTimeWithEventFilterIdsWithEndTimes(Database database, long lowerTimeBound, long upperTimeBound, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN (" + eventTypeIds + ") AND EndTime != 0";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound)});

        return convertCursorToIds(cursor);
    }

    /**
     * Ids in the window of the listed types, unordered.
     */
    public static List<Long> getEventsByTimeWithEventTypeIds(Database database, long lowerTimeBound, long upperTimeBound, String eventTypeIds) {
        String query = "SELECT EventId FROM Events WHERE StartTime >= ? AND StartTime < ? AND EventTypeId IN ("
                + eventTypeIds + ")";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound), String.valueOf(upperTimeBound)});
        return convertCursorToIds(cursor);
    }

    /**
     * Every stored friend location as a model, in table order; the cursor is closed in finally.
     */
    public static List<FacebookFriendLocation> getFacebookFriendLocations(Database database) {
        List<FacebookFriendLocation> list = new ArrayList<>();

        String query = "SELECT * FROM FacebookFriendLocation";

        Cursor cursor = database.rawQuery(query);
        try {
            while (cursor.moveToNext()) {
                FacebookFriendLocation friendLocation = (FacebookFriendLocation) FacebookFriendLocation.LOADER.loadModel(cursor);
                list.add(friendLocation);
            }
        } finally {
            cursor.close();
        }

        return list;
    }

    /**
     * Counts rows with getCount instead of SQL COUNT, so every FaqId of the category is fetched
     * first; a category with no FAQs gives 0.
     */
    public static int getFaqCategoryCount(Database database, long faqCategoryId) {
        int count;

        Cursor cursor = database.rawQuery("SELECT FaqId FROM Faq WHERE FaqCategoryId=?",
                new String[]{String.valueOf(faqCategoryId)});

        try {
            count = cursor.getCount();
        } finally {
            cursor.close();
        }

        return count;
    }

    /**
     * Takes the first row whose Start is at or after the current festival time and whose End is
     * after it. If there is none, it falls back to the row with the latest End, and it returns -1
     * when the table is empty. At now = 100 with rows (Start 90, End 120) and (Start 150, End
     * 200), only the second matches the first query. With only the first row present, the fallback
     * returns it.
     */
    public static long getFeaturedArtist(Database database) {
        long featuredArtistId;
        long currentTime = TimeUtils.getCurrentUserTimeAsFestivalTime();
        String query = new StringBuilder("SELECT FeaturedArtistId FROM FeaturedArtists WHERE Start >= ").append(currentTime).append(" AND End > ").append(currentTime).toString();
        Cursor cursor = database.rawQuery(query);

        try {
            if(cursor.moveToFirst()) {
                featuredArtistId = cursor.getLong(0);
                return featuredArtistId;
            }
        } finally {
            cursor.close();
        }

        Cursor featuredArtistCursor = database.rawQuery("SELECT * FROM FeaturedArtists ORDER BY End DESC");

        try {
            if(featuredArtistCursor.moveToFirst()) {
                // The fallback query selects every column, so FeaturedArtistId is located by name
                // rather than by position.
                featuredArtistId = featuredArtistCursor.getLong(featuredArtistCursor.getColumnIndex("FeaturedArtistId"));
                return featuredArtistId;
            }
        } finally {
            featuredArtistCursor.close();
        }

        return -1L;
    }

    // Gets the last time of last day.
    public static long getFestEnd(Database database) {
        // The largest ScheduleDayEnd across all days, or -1 only if the cursor has no row.
        long festEndTime;

        Cursor cursor = database.rawQuery("SELECT MAX(ScheduleDayEnd) FROM ScheduleDays");

        try {
            if(cursor.moveToFirst()) {
                festEndTime = cursor.getLong(0);
            } else {
                festEndTime = -1L;
            }
        } finally {
            cursor.close();
        }

        return festEndTime;
    }

    /**
     * Finds the minimum of the start column named by ScheduleDay.getKeyStart() in Java. Starting
     * from Long.MAX_VALUE, start times 300, 100 and 200 give 100. With no days, Long.MAX_VALUE
     * itself is returned.
     */
    public static long getFirstEvent(Database database) {
        long firstEventTime = Long.MAX_VALUE;
        String keyStart = ScheduleDay.getKeyStart();
        String query = new StringBuilder("SELECT ").append(keyStart).append(" FROM ").append("ScheduleDays").toString();
        List<Long> startTimeList = convertCursorToIds(database.rawQuery(query));
        for(long startTime : startTimeList) {
            if(startTime <= firstEventTime) {
                firstEventTime = startTime;
            }
        }

        return firstEventTime;
    }

    /**
     * The smallest ScheduleDayId referenced by Tickets, taken as the first row of the ascending
     * sort, or -1 when there are no tickets.
     */
    public static long getFirstTicketDay(Database database) {
        long firstTicketDay;
        Cursor cursor = database.rawQuery("SELECT ScheduleDayId FROM Tickets ORDER BY ScheduleDayId");

        try {
            if (cursor.moveToFirst()) {
                firstTicketDay = cursor.getLong(0);
            } else {
                firstTicketDay = -1L;
            }
        } finally {
            cursor.close();
        }

        return firstTicketDay;
    }

    /**
     * Artists whose IsLiked flag is 1.
     */
    public static List<Long> getLikedArtists(Database database) {
        List<Long> cursor;
        String query = "SELECT ArtistId FROM Artists WHERE IsLiked=1";
        cursor = convertCursorToIds(database.rawQuery(query));

        return cursor;
    }

    /**
     * Artists whose IsLineup flag is 1.
     */
    public static List<Long> getLineupArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists WHERE IsLineup=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Lineup artists with at least one category outside the excluded list. json_each gives one row
     * per artist category, GROUP BY ArtistId keeps one row per artist, and the result is sorted by
     * name. An artist whose CategoryIds array is empty yields no joined row and is not returned.
     */
    public static List<Artist> getLineupArtistsByCategoryIdsExcluding(Database database, String excludeArtistCategoryIds) {
        String query = "SELECT DISTINCT * FROM Artists, json_each(Artists.CategoryIds) WHERE json_each.value NOT IN (" + excludeArtistCategoryIds + ") AND Artists.IsLineup=1 GROUP BY ArtistId ORDER BY Artists.ArtistName ASC";

        Cursor cursor = database.rawQuery(query);

        ArrayList<Artist> artists = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Artist mArtist = (Artist) Artist.LOADER.loadModel(cursor);
                        artists.add(mArtist);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return artists;
    }

    /**
     * Inclusive counterpart: lineup artists with at least one category in artistCategoryIds, one
     * row each, sorted by name.
     */
    public static List<Artist> getLineupArtistsByCategoryIdsIncluding(Database database, String artistCategoryIds) {
        String query = "SELECT DISTINCT * FROM Artists, json_each(Artists.CategoryIds) WHERE json_each.value IN (" + artistCategoryIds + ") AND Artists.IsLineup=1 GROUP BY ArtistId ORDER BY Artists.ArtistName ASC";

        Cursor cursor = database.rawQuery(query);

        ArrayList<Artist> artists = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    do {
                        Artist mArtist = (Artist) Artist.LOADER.loadModel(cursor);
                        artists.add(mArtist);
                    } while (cursor.moveToNext());
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return artists;
    }

    /**
     * Ids of lineup artists linked through EventArtists to events in any of the given categories;
     * the artist's own CategoryIds are not checked.
     */
    public static List<Long> getLineupCategorizedArtists(Database database, String categoryIds) {
        String query = "SELECT DISTINCT Artists.ArtistId FROM Artists INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) WHERE json_each.value IN (" + categoryIds + ") AND IsLineup=1";

        return convertCursorToIds(database.rawQuery(query));

    }

    /**
     * Artists with both IsLineup and IsMultiArtist set to 1.
     */
    public static List<Long> getLineupMultiArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists WHERE IsLineup=1 AND IsMultiArtist = 1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Only the first address row is loaded. A loader exception is swallowed, and the method then
     * returns null, as it does when the pin has no address.
     */
    public static MapPinAddress getMapPinAddressFromPoiId(Database database, long poiId){
        String query = "SELECT * FROM MapPinAddress WHERE MapPinId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(poiId)});

        MapPinAddress mapPinAddress = null;
        try {
            if (cursor.moveToFirst()) {
                try {
                    mapPinAddress = (MapPinAddress) MapPinAddress.LOADER.loadModel(cursor);
                } catch (Exception ex) {
                }
            }
        } finally {
            cursor.close();
        }

        return mapPinAddress;
    }

    /**
     * Category models for the listed category ids, in table order.
     */
    public static List<MapPinCategories> getMapPinCategories(Database database, String categoryIds) {
        String query = "SELECT * FROM MapPinCategories WHERE MapPinCategoryId IN (" + categoryIds + ")";
        Cursor cursor = database.rawQuery(query);

        List<MapPinCategories> mapPinCategories = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                MapPinCategories mapPinCategory = (MapPinCategories) MapPinCategories.LOADER.loadModel(cursor);

                mapPinCategories.add(mapPinCategory);
            }
        } finally {
            cursor.close();
        }

        return mapPinCategories;
    }

    /**
     * A list holding the category id of the given type, or an empty list when the type id is
     * unknown.
     */
    public static List<Long> getMapPinCategoryIdsByMapPinTypeId(Database database, long mapPinTypeId){
        Cursor cursor = database.rawQuery(
                "SELECT MapPinCategoryId" +
                        " FROM MapPinTypes" +
                        " WHERE MapPinTypeId=?",
                new String[] { String.valueOf(mapPinTypeId) });
        return convertCursorToIds(cursor);
    }

    /**
     * The category name for the id, or null when no row matches.
     */
    public static String getMapPinCategoryNameById(Database database, long categoryId) {
        Cursor cursor = database.rawQuery("SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?", new String[]{String.valueOf(categoryId)});

        try {
            if(!cursor.moveToFirst()) {
                return null;
            }

            return cursor.getString(0);
        } finally {
            cursor.close();
        }
    }

    /**
     * Reverse of getAllSubTypeIdsForPoiId: every pin id linked to the subtype.
     */
    public static List<Long> getMapPinIdsBySubTypeId(Database database, long subTypeId) {
        Cursor cursor = database.rawQuery("SELECT MapPinId FROM MapPinSubType WHERE SubTypeId=?",
                new String[]{String.valueOf(subTypeId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Collects items pin by pin: the category's pins come from getAllPOIIdsByCategory, then each
     * pin's items in MapPinItemSort order. The category id is narrowed to int for that call, so
     * values beyond the int range wrap around.
     */
    public static List<Long> getMapPinItemsFromMapPinCategory(Database database, long mapPinCategoryId){

        List<Long> mapPinItems = new ArrayList<>();
        for(Long mapPinId : getAllPOIIdsByCategory(database, (int) mapPinCategoryId)){
            mapPinItems.addAll(getAllMapPinItemIdsByPOIId(database, mapPinId));
        }


        return mapPinItems;
    }

    /**
     * Display names of every type in the category, unordered.
     */
    public static ArrayList<String> getMapPinTypeDisplayNamesByCategory(Database database, long categoryId){
        Cursor cursor = database.rawQuery(
                "SELECT MapPinTypeDisplayName" +
                        " FROM MapPinTypes" +
                        " WHERE MapPinCategoryId=?",
                new String[] { String.valueOf(categoryId) });
        return convertCursorToStrings(cursor);
    }

    /**
     * Type ids of every type in the category; getAllPOIsByGivenCategoryNames calls this once per
     * category.
     */
    public static List<Long> getMapPinTypeIdsByCategory(Database database, long categoryId){
        Cursor cursor = database.rawQuery(
                "SELECT MapPinTypeId" +
                        " FROM MapPinTypes" +
                        " WHERE MapPinCategoryId=?",
                new String[] { String.valueOf(categoryId) });
        return convertCursorToIds(cursor);
    }

    /**
     * Full MapPinTypes models for the category's types; a null cursor yields an empty list.
     */
    public static ArrayList<MapPinTypes> getMapPinTypesByCategory(Database database, long categoryId) {
        Cursor cursor = database.rawQuery("SELECT * FROM MapPinTypes WHERE MapPinCategoryId=?",
                new String[]{String.valueOf(categoryId)});
        ArrayList<MapPinTypes> mapPinTypes = new ArrayList<>();

        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {

                    do {

                        MapPinTypes mapPinType = (MapPinTypes) MapPinTypes.LOADER.loadModel(cursor);

                        mapPinTypes.add(mapPinType);

                    } while (cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return mapPinTypes;
    }

    /**
     * Pins of one type, unordered; the same query as getAllPOIIdsByType.
     */
    public static List<Long> getMapPinsByMapPinTypeId(Database database, long mapPinTypeId) {
        String query = "SELECT MapPinId FROM POI WHERE MapPinTypeId=?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(mapPinTypeId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Top-level maps only, those with ParentMapId 0; a NULL parent is not matched, because IS 0
     * requires the value 0.
     */
    public static List<Map> getMaps(Database database) {
        List<Map> maps = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM Maps WHERE ParentMapId IS 0");

        try {
            while(cursor.moveToNext()) {
                Map map = (Map) Map.LOADER.loadModel(cursor);
                maps.add(map);
            }
        } finally {
            cursor.close();
        }

        return maps;
    }

    /**
     * Maps flagged IsMapList=1, ordered by ListSortOrder.
     */
    public static List<Map> getMapsForMapList(Database database) {
        List<Map> maps = new ArrayList<>();

        Cursor cursor = database.rawQuery("SELECT * FROM Maps WHERE IsMapList=1 ORDER BY ListSortOrder");

        try {
            while(cursor.moveToNext()) {
                Map map = (Map) Map.LOADER.loadModel(cursor);
                maps.add(map);
            }
        } finally {
            cursor.close();
        }

        return maps;
    }

    /**
     * Runs one query per id, in list order. Unknown ids add nothing, and a repeated id adds the
     * same map again.
     */
    public static List<Map> getMapsFromIds(Database database, List<Long> mapIdList) {
        List<Map> maps = new ArrayList<>();

        for(int i = 0; i < mapIdList.size(); i++) {
            Cursor cursor = database.rawQuery("SELECT * FROM Maps WHERE MapId IS ?",
                    new String[]{String.valueOf(mapIdList.get(i))});
            try {
                while(cursor.moveToNext()) {
                    Map map = (Map) Map.LOADER.loadModel(cursor);
                    maps.add(map);
                }
            } finally {
                cursor.close();
            }
        }

        return maps;
    }

    /**
     * Items with any of the three flags IsDirty, IsUserTried or IsUserMenu set to 1, each listed
     * once.
     */
    public static List<Long> getMenuTriedOrDirtyMapPinItemIds(Database database) {
        String query = "SELECT MapPinItemId FROM MapPinItem"
                + " WHERE IsDirty=1 OR IsUserTried=1 OR IsUserMenu=1";

        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Artists whose IsMultiArtist flag is 1, lineup or not.
     */
    public static List<Long> getMultiArtists(Database database) {
        String query = "SELECT ArtistId FROM Artists WHERE IsMultiArtist=1";
        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Same database choice as getDeepLinkPushFeedId; returns the first feed named News and throws
     * IndexOutOfBoundsException when none exists.
     */
    public static long getNewsFeedId(int appId) {
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase(appId);
        }

        String query = "SELECT AppFeedId FROM Feeds WHERE FeedName IS 'News' LIMIT 1";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor).get(0);
    }

    /**
     * Ids of the feeds named Push or DeepLinkPush, from the database picked by the shared-news
     * rule.
     */
    public static ArrayList<Long> getNotificationFeeds() {
        // Special case - if we're in fest promoter mode AND using shared news, we're referencing the global database to get news items
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase();
        }

        String query = "SELECT AppFeedId FROM Feeds WHERE FeedName IS 'Push' OR FeedName IS 'DeepLinkPush'";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Events running at the current festival time, found through getPlayingAtTime.
     */
    public static List<Long> getNowPlaying(Database database){
        long time = TimeUtils.getCurrentUserTimeAsFestivalTime();
        return getPlayingAtTime(database, time);
    }

    public static List<Long>getPOICategoryIdFromCategoryName(Database database, String[] poiCategoryName) {
        List<Long> poiCategoryId = new ArrayList<>();
        // The whole array is passed as bind arguments, with one placeholder per name. It returns
        // null when nothing matches, not an empty list.
        StringBuilder placeholders = new StringBuilder("?");
        // Appends one ",?" for each name after the first, so three names give "?,?,?" to match the
        // three bind arguments.
        for (int i = 1; i < poiCategoryName.length; i++) {
            placeholders.append(",?");
        }
        Cursor cursorPlainText = database.rawQuery("SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName IN (" + placeholders + ")", poiCategoryName);
        try {
            if (cursorPlainText.moveToFirst()) {
                while(!cursorPlainText.isAfterLast()) {
                    poiCategoryId.add(cursorPlainText.getLong(0));
                    cursorPlainText.moveToNext();
                }
            }else {
                return null;
            }
        } finally {
            cursorPlainText.close();
        }
        return poiCategoryId;
    }

    /**
     * Every map pin category id, unordered.
     */
    public static List<Long> getPOICategoryIds(Database database) {
        Cursor cursor = database.rawQuery("SELECT MapPinCategoryId FROM MapPinCategories");
        return convertCursorToIds(cursor);
    }

    /**
     * The category name for the id, or null when no row matches.
     */
    public static String getPOICategoryNameFromCategoryId(Database database, long poiCategoryId) {

        String poiCategoryName;
        Cursor cursor = database.rawQuery("SELECT MapPinCategoryName FROM MapPinCategories WHERE MapPinCategoryId=?", new String[]{String.valueOf(poiCategoryId)});
        try {
            if(cursor.moveToFirst()) {
                poiCategoryName = cursor.getString(0);
            } else {
                poiCategoryName = null;
            }
        } finally {
            cursor.close();
        }
        return poiCategoryName;
    }

    /**
     * Walks from the POI to its type id, from the type to its category id, then from the category
     * to its name; any missing step yields null.
     */
    public static String getPOICategoryNameFromPOIId(Database database, long poiId){
        String categoryName = null;
        Long mapPinTypeId = getPOITypeIdFromPOIId(database, poiId);
        if (mapPinTypeId != null) {
            categoryName = getPOICategoryNameFromTypeId(database, mapPinTypeId);
        }

        if(categoryName != null) {
            return categoryName;
        }

        return null;
    }

    /**
     * Reads the category id with getInt and widens it to long for the name lookup; returns null
     * when the type is unknown.
     */
    public static String getPOICategoryNameFromTypeId(Database database, long typeId){
        Cursor cursor = database.rawQuery("SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeId=?", new String[]{String.valueOf(typeId)});
        try {
            if(cursor.moveToFirst()) {
                return getPOICategoryNameFromCategoryId(database, cursor.getInt(0));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Same as getPOICategoryNameFromTypeId, but the type is found by MapPinTypeName and the first
     * matching type decides.
     */
    public static String getPOICategoryNameFromTypeName(Database database, String mapPinTypeName) {
        Cursor cursor = database.rawQuery("SELECT MapPinCategoryId FROM MapPinTypes WHERE MapPinTypeName=?", new String[]{mapPinTypeName});
        try {
            if(cursor.moveToFirst()) {
                return getPOICategoryNameFromCategoryId(database, cursor.getInt(0));
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Every map pin category name, in table order.
     */
    public static List<String> getPOICategoryNames(Database database) {
        Cursor cursor = database.rawQuery("SELECT MapPinCategoryName FROM MapPinCategories");
        return convertCursorToStrings(cursor);
    }

    /**
     * The pin's MapPinName, or null when the id is unknown.
     */
    public static String getPOINameFromPOIId(Database database, long poiId) {
        String poiName;
        String query = "SELECT MapPinName FROM POI WHERE MapPinId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(poiId)});
        try {
            if(cursor.moveToFirst()) {
                poiName = cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return poiName;
    }

    /**
     * The category's SortOrder, or 0 when the category is unknown, so an unknown id and a stored 0
     * look the same.
     */
    public static int getPOISortOrderFromCategoryId(Database database, long categoryId){
        String query = "SELECT SortOrder FROM MapPinCategories WHERE MapPinCategoryId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(categoryId)});
        try {
            if(cursor.moveToFirst()) {
                return cursor.getInt(0);
            } else {
               return 0;
            }
        } finally {
            cursor.close();
        }
    }

    /**
     * Returns a Long so that null can mean no such POI, separate from a stored type id of 0.
     */
    public static Long getPOITypeIdFromPOIId(Database database, long poiId) {
        Long typeId;

        Cursor cursor = database.rawQuery("SELECT MapPinTypeId FROM POI WHERE MapPinId=?", new String[]{String.valueOf(poiId)});

        try {
            if(cursor.moveToFirst()) {
                typeId = cursor.getLong(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }

        return typeId;
    }

    /**
     * Matches MapPinTypeDisplayName, not MapPinTypeName, and returns the first matching id or
     * null.
     */
    public static Long getPOITypeIdFromTypeName(Database database, String typeName){
        Long typeId;
        Cursor cursor = database.rawQuery("SELECT MapPinTypeId FROM MapPinTypes WHERE MapPinTypeDisplayName=?", new String[]{typeName});
        try {
            if(cursor.moveToFirst()) {
                typeId = cursor.getLong(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return  typeId;
    }

    /**
     * The type's display name, or null for an unknown type id.
     */
    public static String getPOITypeNameFromTypeId(Database database, long mapPinTypeId){
        String typeName;
        Cursor cursor = database.rawQuery("SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?", new String[]{String.valueOf(mapPinTypeId)});
        try {
            if(cursor.moveToFirst()) {
                typeName = cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return  typeName;
    }

    /**
     * The ParkingTypeName for the id, or null when no row matches.
     */
    public static String getParkingDisplayName(Database database, long parkingTypeId){
        String parkingTypeDisplayName;
        Cursor cursor = database.rawQuery("SELECT ParkingTypeName FROM ParkingTypes WHERE ParkingTypeId=?", new String[]{String.valueOf(parkingTypeId)});
        try {
            if(cursor.moveToFirst()) {
                parkingTypeDisplayName = cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return  parkingTypeDisplayName;
    }

    /**
     * Reverse lookup: the first ParkingTypeId with that name, or null.
     */
    public static Long getParkingTypeId(Database database, String parkingTypeName){
        Long typeId;
        Cursor cursor = database.rawQuery("SELECT ParkingTypeId FROM ParkingTypes WHERE ParkingTypeName=?", new String[]{parkingTypeName});
        try {
            if(cursor.moveToFirst()) {
                typeId = cursor.getLong(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return  typeId;
    }

    /**
     * Loads the distinct artist rows linked to the event when the event's categories include any
     * of categoryIds. Column 0 of each row is read as the artist id, and the full Artist is
     * fetched through ModelCore. The ORDER BY on artist name sets the order of the result. An
     * exception while fetching is printed, and the artists gathered so far are returned.
     */
    public static List<Artist> getParticipantsCategorized(Database database, long eventId, String categoryIds) {
        List<Artist>participants  = new ArrayList<>();
        String participantsCategorizedQuery =
                "SELECT DISTINCT Artists.* FROM Artists INNER JOIN EventArtists ON EventArtists.ArtistId = Artists.ArtistId INNER JOIN Events ON Events.EventId = EventArtists.EventId, json_each(Events.CategoryIds) WHERE Artists.ArtistId = EventArtists.ArtistId AND EventArtists.EventId="
                        + eventId + " AND json_each.value IN (" + categoryIds +")ORDER BY Artists.ArtistName ASC";
        Cursor cursor = database.rawQuery(participantsCategorizedQuery);
        try {
            if(cursor.moveToFirst()) {
                do {
                    long artistId = cursor.getLong(0);
                    Artist artist = (Artist)ModelCore.getCore().requestModel(Model.ModelType.ARTIST, artistId);
                    participants.add(artist);
                } while(cursor.moveToNext());
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return participants;
    }

    /**
     * Every PartnerId, unordered.
     */
    public static List<Long> getPartners(Database database) {
        Cursor cursor = database.rawQuery("SELECT PartnerId FROM Partners");

        return convertCursorToIds(cursor);
    }

    /**
     * Events running at time, with both bounds inclusive: an event from 100 to 200 matches at 100,
     * 150 and 200. The same string fills both placeholders.
     */
    public static List<Long> getPlayingAtTime(Database database, long time) {
        String timeStamp = String.valueOf(time);
        String query = "SELECT EventId FROM Events WHERE StartTime <= ? AND EndTime >= ?";

        Cursor cursor = database.rawQuery(query, new String[]{timeStamp, timeStamp});

        return convertCursorToIds(cursor);
    }

    /**
     * Same parsing and tag stripping as getArtistSearchData, for a cursor of POI name, POI id,
     * description and image URL, with the result type "POI".
     */
    public static List<SearchResult> getPoiSearchData(Cursor cursor) {
        List<SearchResult> searchResults = new ArrayList<>();

        try {
            while (cursor.moveToNext()) {
                SearchResult searchResult = new SearchResult();
                String poiName = cursor.getString(0);
                long poiId = cursor.getLong(1);
                String desc = cursor.getString(2);
                String imageUrl = cursor.getString(3);

                String stripped = "";
                if (desc != null) {
                    stripped = Html.fromHtml(desc.replaceAll("(<(?!/?a(?=>|\\s.*>))/?.*?>)", "")).toString();
                }

                String words = poiName + " " + stripped;

                searchResult.setEntityId(poiId);
                searchResult.setType("POI");
                searchResult.setWords(words);
                searchResult.setKey(poiName);
                searchResult.setImage(imageUrl);

                searchResults.add(searchResult);
            }
        } finally {
            cursor.close();
        }

        return searchResults;
    }

    /**
     * Returns the id and StartSortTypeId of the first type in the category. When the category has
     * no types, it still returns a new, unset MapPinTypes rather than null.
     */
    public static MapPinTypes getPoiStartSortOrderFromCategoryId(Database database, long categoryId){
        String query = "SELECT MapPinTypeId, StartSortTypeId FROM MapPinTypes WHERE MapPinCategoryId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(categoryId)});

        MapPinTypes mapPinType = new MapPinTypes();
        try {
            if (cursor.moveToFirst()) {

                long mapPinTypeId = cursor.getLong(cursor.getColumnIndex("MapPinTypeId"));
                int mapPinStartSortId = cursor.getInt(cursor.getColumnIndex("StartSortTypeId"));
                mapPinType.setId(mapPinTypeId);
                mapPinType.setStartSortTypeId(mapPinStartSortId);

            }
        } finally {
            cursor.close();
        }

        return mapPinType;
    }

    /**
     * Same database rule and the same exception on a missing feed as getNewsFeedId, for the first
     * feed named Push.
     */
    public static long getPushFeedId(int appId) {
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase(appId);
        }

        String query = "SELECT AppFeedId FROM Feeds WHERE FeedName IS 'Push' LIMIT 1";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor).get(0);
    }

    /**
     * Event reviews with real text: SQL drops rows whose ReviewText is empty, NULL or the literal
     * string 'null'. Each remaining row becomes an EventReview, returned as a ReviewModel.
     */
    public static List<ReviewModel> getReviewsByEvent(Database database, long eventId) {
        List<ReviewModel> reviews = new ArrayList<>();

        Cursor cursor = database.query("EventReviews", null,
                "EventId=? AND ReviewText!='' AND ReviewText IS NOT NULL AND ReviewText!='null'", new String[]{Long.toString(eventId)}, null, null, null);

        try {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                EventReview review = (EventReview) EventReview.LOADER.loadModel(cursor);
                reviews.add(review);
                cursor.moveToNext();
            }
        } finally {
            cursor.close();
        }

        return reviews;
    }

    /**
     * All VendorReviews rows whose VendorId equals the POI id, with no filtering on review text.
     */
    public static List<ReviewModel> getReviewsByPOI(Database database, long poiId) {
        List<ReviewModel> reviews = new ArrayList<>();

        Cursor cursor = database.query("VendorReviews", null,
                "VendorId=?", new String[]{Long.toString(poiId)}, null, null, null);

        try {
            cursor.moveToFirst();
            while(!cursor.isAfterLast()) {
                VendorReview review = (VendorReview) VendorReview.LOADER.loadModel(cursor);
                reviews.add(review);
                cursor.moveToNext();
            }

        } finally {
            cursor.close();
        }

        return reviews;
    }

    /**
     * The start value of one schedule day, read from the column named by
     * ScheduleDay.getKeyStart(); an unknown day gives an empty list. The extra spaces in the built
     * SQL have no effect.
     */
    public static ArrayList<Long> getScheduleDayStart(Database database, long scheduleDayId) {
        String keyStart = ScheduleDay.getKeyStart();
        String query = new StringBuilder("SELECT").append("  ").append(keyStart).append("  FROM ").append("ScheduleDays").append(" WHERE ").append("ScheduleDayId").append("=?").toString();
        return convertCursorToIds(database.rawQuery(query, new String[]{String.valueOf(scheduleDayId)}));
    }

    /**
     * Events whose IsScheduled flag is 1, unordered.
     */
    public static List<Long> getScheduledEvents(Database database) {
        String query = "SELECT EventId FROM Events WHERE IsScheduled=1";

        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Scheduled events whose StartTime is in [lowerTimeBound, upperTimeBound).
     */
    public static List<Long> getScheduledEventsByTime(Database database, long lowerTimeBound, long upperTimeBound) {

        String query = "SELECT EventId FROM Events WHERE IsScheduled=1 AND StartTime >= ? AND StartTime < ?";

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(lowerTimeBound),
                String.valueOf(upperTimeBound)});

        return convertCursorToIds(cursor);
    }

    /**
     * Events that are scheduled, dirty or both, each listed once.
     */
    public static List<Long> getScheduledOrDirtyEvents(Database database) {
        String query = "SELECT EventId FROM Events WHERE IsScheduled=1 OR IsDirty=1";

        return convertCursorToIds(database.rawQuery(query));
    }

    /**
     * Category ids whose IsSelected is 1, converted through Utils.convertCursorToIds.
     */
    public static ArrayList<Long> getSelectedCategories(Database database) {
        String query = "SELECT CategoryId FROM SelectedCategory WHERE IsSelected=1";

        Cursor cursor = database.rawQuery(query);

        return Utils.convertCursorToIds(cursor);
    }

    /**
     * Builds a SelectedCategory from the row, treating only a stored 1 as true for both flags.
     * Returns null when the row is missing, the cursor is null or reading fails.
     */
    public static SelectedCategory getSelectedCategory(Database database, long categoryId) {
        String query = "SELECT CategoryId, IsSelected, IsDirty FROM SelectedCategory WHERE CategoryId=" + categoryId;
        Cursor cursor = database.rawQuery(query);
        SelectedCategory selectedCategoryObject = null;

        if(cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    long id = cursor.getLong(0);
                    boolean isSelected = false;
                    if (cursor.getInt(1) == 1) {
                        isSelected = true;
                    }
                    boolean isDirty = false;
                    if (cursor.getInt(2) == 1) {
                        isDirty = true;
                    }

                    selectedCategoryObject = new SelectedCategory();
                    selectedCategoryObject.setId(id);
                    selectedCategoryObject.setIsSelected(isSelected);
                    selectedCategoryObject.setIsDirty(isDirty);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            } finally {
                cursor.close();
            }
        }

        return selectedCategoryObject;
    }

    /**
     * Parking ids of one parking type, bound as a parameter.
     */
    public static List<Long> getSpecificParking(Database database, long parkingTypeId) {
        String query = "SELECT ParkingId FROM Parking WHERE ParkingTypeId = ?";

        Cursor cursor = database.rawQuery(query, new String[]{Long.toString(parkingTypeId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Sponsor images in table order; getSponsorNames and getSponsorUrl read the same table with
     * the same unordered query shape.
     */
    public static List<String> getSponsorImages(Database database) {
        String query = "SELECT SponsorImage FROM Sponsors";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToStrings(cursor);
    }

    /**
     * Sponsor names in table order, one per Sponsors row.
     */
    public static List<String> getSponsorNames(Database database) {
        String query = "SELECT SponsorName FROM Sponsors";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToStrings(cursor);
    }

    /**
     * Sponsor URLs in table order, one per Sponsors row.
     */
    public static List<String> getSponsorUrl(Database database) {
        String query = "SELECT SponsorUrl FROM Sponsors";
        Cursor cursor = database.rawQuery(query);

        return convertCursorToStrings(cursor);
    }

    /**
     * Every SponsorId in Sponsors.
     */
    public static List<Long> getSponsors(Database database) {

        String query = "SELECT SponsorId FROM Sponsors";

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Walks every address row for the stage and keeps the last one that loads to a non-null model.
     * A loader exception sets the result to null, but the loop goes on. With rows A, B (fails) and
     * C the result is C, while rows A and B (fails) give null.
     */
    public static StageAddress getStageAddressFromStageId(Database database, long stageId){
        String query = "SELECT * FROM Address WHERE StageId=?";
        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(stageId)});

        StageAddress stageAddress = null;
        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        StageAddress temp = (StageAddress) StageAddress.LOADER.loadModel(cursor);
                        if (temp != null) {
                            stageAddress = temp;
                        }
                    } catch (Exception ex) {
                        stageAddress = null;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }

        return stageAddress;
    }

    /**
     * Distinct stage ids for one event type from the table named by Event.LOADER, ordered by
     * StageOrder.
     */
    public static List<Long> getStageIdsByEventTypeId(Database database, long eventTypeId) {
        String query = new StringBuilder("SELECT DISTINCT StageId FROM ").append(Event.LOADER.getTableName()).append(" WHERE EventTypeId=? ORDER BY StageOrder ASC").toString();

        Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(eventTypeId)});

        return convertCursorToIds(cursor);
    }

    /**
     * Distinct stages of the events whose type is not in the list, ordered by StageOrder through
     * the Stages join.
     */
    public static List<Long> getStageIdsNotWithEventTypeIds(Database database, String eventTypeIds) {
        String query = new StringBuilder("SELECT DISTINCT Events.StageId FROM ").append(Event.LOADER.getTableName()).append(" INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE EventTypeId NOT IN (").append(eventTypeIds).append(") ORDER BY StageOrder ASC").toString();

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Builds the same query as getStageIdsWithEventTypeIds; the single String may hold one id or a
     * comma-separated list.
     */
    public static List<Long> getStageIdsWithEventTypeId(Database database, String eventTypeId) {
        String query = new StringBuilder("SELECT DISTINCT Events.StageId FROM ").append(Event.LOADER.getTableName()).append(" INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE EventTypeId IN (").append(eventTypeId).append(") ORDER BY StageOrder ASC").toString();

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * Distinct stages of the events whose type is in the list, ordered by StageOrder through the
     * Stages join.
     */
    public static List<Long> getStageIdsWithEventTypeIds(Database database, String eventTypeIds) {
        String query = new StringBuilder("SELECT DISTINCT Events.StageId FROM ").append(Event.LOADER.getTableName()).append(" INNER JOIN Stages ON Stages.StageId = Events.StageId WHERE EventTypeId IN (").append(eventTypeIds).append(") ORDER BY StageOrder ASC").toString();

        Cursor cursor = database.rawQuery(query);

        return convertCursorToIds(cursor);
    }

    /**
     * The stage name, or null for an unknown stage id.
     */
    public static String getStageNameById(Database database, long stageId){
        String stageName;
        Cursor cursor = database.rawQuery("Select StageName FROM Stages WHERE StageId=?", new String[]{String.valueOf(stageId)});

        try {
            if(cursor.moveToFirst()) {
                stageName = cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return stageName;
    }

    /**
     * Events at the stage whose EndTime is after now, so an event already in progress counts as
     * future.
     */
    public static List<Long> getStagesFutureEvents(Database database, long stageId){
        long curTime = TimeUtils.getCurrentUserTimeAsFestivalTime();

        Cursor cursor = database.rawQuery("Select EventId FROM Events WHERE StageId=? AND EndTime > ?",
                new String[]{String.valueOf(stageId), String.valueOf(curTime)});

        return convertCursorToIds(cursor);
    }

    /**
     * Events at the stage whose EndTime is before now; as with the artist lists, an EndTime
     * exactly equal to now is in neither list.
     */
    public static List<Long> getStagesPastEvents(Database database, long stageId){
        long curTime = TimeUtils.getCurrentUserTimeAsFestivalTime();

        Cursor cursor = database.rawQuery("Select EventId FROM Events WHERE StageId=? AND EndTime < ?",
                new String[]{String.valueOf(stageId), String.valueOf(curTime)});

        return convertCursorToIds(cursor);
    }

    /**
     * Picks the database by the shared-news rule and counts news in the listed feeds whose HasRead
     * is 0 or NULL. COUNT(*) returns exactly one row, so the result is 0 rather than missing when
     * nothing is unread.
     */
    public static int getUnreadNotificationsCount(String feedIds) {
        int count;
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase();
        }

        String countQuery = "SELECT COUNT(*) FROM News WHERE (FeedId IN (" + feedIds + ")) AND (HasRead=0 OR HasRead IS NULL)";

        Cursor cursor = database.rawQuery(countQuery);

        cursor.moveToFirst();
        count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Events that will be running 3600 after the current festival time, found through
     * getPlayingAtTime.
     */
    public static List<Long> getUpcoming(Database database){
        long time = TimeUtils.getCurrentUserTimeAsFestivalTime() + 3600L;
        return getPlayingAtTime(database, time);
    }

    /**
     * Every weather row from the active app database, oldest Epoch first; a null cursor yields an
     * empty list.
     */
    public static List<Weathers> getWeathers() {
        List<Weathers> weathers = new ArrayList<>();

        Cursor cursor = DatabaseFactory.getAppDatabase().rawQuery("SELECT * FROM Weathers ORDER BY Epoch ASC");

        if(cursor != null) {
            try {
                if(cursor.moveToFirst()) {
                    do {
                        Weathers weatherObject = (Weathers) Weathers.LOADER.loadModel(cursor);
                        weathers.add(weatherObject);
                    } while(cursor.moveToNext());
                }
            } finally {
                cursor.close();
            }
        }

        return weathers;
    }

    /**
     * True as soon as one top-level map from getMaps has a type other than "basic"; having no maps
     * gives false.
     */
    public static boolean hasGPSMap(Database database) {
        boolean hasGPSMap = false;

        for(Map map : getMaps(database)) {
            if(!map.getMapType().equals("basic")) {
                hasGPSMap = true;
                break;
            }
        }

        return hasGPSMap;
    }

    /**
     * Reads IsMultiArtist as text and parses it with Integer.valueOf, so "0" gives false and "1"
     * or "2" give true; an unknown artist gives false.
     */
    public static boolean isArtistMulti(Database database, long artistId) {
        boolean isMulti;
        Cursor cursor = database.rawQuery("Select IsMultiArtist FROM Artists WHERE ArtistId=?",
                new String[]{String.valueOf(artistId)});

        try {
            if(cursor.moveToFirst()) {
                isMulti = (Integer.valueOf(cursor.getString(0)) != 0);
                return isMulti;
            }
        } finally {
            cursor.close();
        }

        return false;
    }

    /**
     * True when any event whose own ArtistId is this artist has a non-zero IsScheduled;
     * EventArtists links are not consulted.
     */
    public static boolean isArtistScheduled(Database database, long artistId){
        List<Boolean> isScheduled = convertCursorToBooleans(database.rawQuery("Select IsScheduled FROM Events WHERE ArtistId=?",
                new String[]{String.valueOf(artistId)}));

        for(boolean go : isScheduled){
            if(go){
                return true;
            }
        }

        return false;
    }

    /**
     * Same parse as isArtistMulti on the event's IsMultiArtist, except that a NULL value returns
     * false before parsing; an unknown event also gives false.
     */
    public static boolean isEventMulti(Database database, long eventId){
        boolean isMulti;
        Cursor cursor = database.rawQuery("Select IsMultiArtist FROM Events WHERE EventId=?",
                new String[]{String.valueOf(eventId)});

        try {
            if(cursor.moveToFirst()) {
                String isMultiArtistValue = cursor.getString(0);
                if (isMultiArtistValue == null){
                    return false;
                } else {
                    isMulti = (Integer.valueOf(isMultiArtistValue) != 0);
                }
                return isMulti;
            }
        } finally {
            cursor.close();
        }
        return false;
    }

    /**
     * Looks for a sqlite_master row whose tbl_name equals the name and uses only the row count;
     * the cursor is closed on both paths.
     */
    public static boolean isTableExists(Database database, String tableName) {
        String query = "select DISTINCT tbl_name from sqlite_master where tbl_name = ?";
        Cursor cursor = database.rawQuery(query, new String[]{tableName});
        if(cursor!=null) {
            if(cursor.getCount()>0) {
                cursor.close();
                return true;
            }
            cursor.close();
        }
        return false;
    }

    /**
     * Marks as read exactly the rows that getUnreadNotificationsCount counts for the same feeds,
     * in the database chosen by the same rule. The count for those feeds is therefore 0
     * afterwards.
     */
    public static void setAllNotificationsToRead(String feedIds) {
        Database database;

        if(PreferencesFactory.getGlobalPreferences().getAppMode() == GlobalPreferences.AppMode.FEST_PROMOTER
                && PreferencesFactory.getActiveAppPreferences().hasUseMasterAppNewsEnabled()) {
            database = DatabaseFactory.getGlobalDatabase();
        } else {
            database = DatabaseFactory.getAppDatabase();
        }

        String readString = "UPDATE News SET HasRead=1 WHERE (FeedId IN (" + feedIds + ")) AND (HasRead=0 OR HasRead IS NULL)";

        database.execSQL(readString);
    }

    /**
     * Fills the cached direction from the active app preference: "DESC" when descending order is
     * enabled, otherwise "ASC".
     */
    private static void setTagScheduleOrder() {
        TAG_SCHEDULE_ORDER = PreferencesFactory.getActiveAppPreferences().getDescendingScheduleOrderEnabled() ? "DESC" : "ASC";
    }

    /**
     * Loads the app's registered tags, clears each tag's registered flag and writes its content
     * values back through ModelCore to the same app database, keyed on PushTagId. With no
     * registered tags, nothing is written.
     */
    public static void unsubscribeFromAllTags(int appId) {
        List<PushTag> pushTags = getAllRegisteredTags(appId);

        for(PushTag tag : pushTags) {
            tag.setRegistered(false);
            ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(appId), "PushTags", "PushTagId", tag.getContentValues());
        }
    }

    /**
     * String overload of getPOITypeNameFromTypeId: the id string is bound as given, and the result
     * is the display name or null.
     */
    public static String getPOITypeNameFromTypeId(Database database, String mapPinTypeId){
        String typeName;
        Cursor cursor = database.rawQuery("SELECT MapPinTypeDisplayName FROM MapPinTypes WHERE MapPinTypeId=?", new String[]{mapPinTypeId});
        try {
            if(cursor.moveToFirst()) {
                typeName = cursor.getString(0);
            } else {
                return null;
            }
        } finally {
            cursor.close();
        }
        return  typeName;
    }

    /**
     * Single-name overload: the first MapPinCategoryId whose name matches, or null; the array
     * overload returns every match.
     */
    public static Long getPOICategoryIdFromCategoryName(Database database, String poiCategoryName) {
        Long mapPinCategoryId;
        Cursor cursorPlainText = database.rawQuery("SELECT MapPinCategoryId FROM MapPinCategories WHERE MapPinCategoryName=?", new String[]{poiCategoryName});
        try {
            if (cursorPlainText.moveToFirst()) {
                mapPinCategoryId = cursorPlainText.getLong(0);
            } else {
                return null;
            }
        } finally {
            cursorPlainText.close();
        }
        return mapPinCategoryId;
    }
}
