/*
 * Builds the app's SQLite schema and migrates older copies of it already on disk. A static list
 * collects each table's CREATE statement from the model loaders and creators. onCreate runs that
 * list in order on a fresh database. When Database opens an existing file whose stored version is
 * older, it calls onUpgrade. onUpgrade either wipes and rebuilds very old files or applies, in
 * ascending order, every step whose target is above the stored version. Most steps only create
 * tables or add columns, and they swallow any exception so later steps still run.
 */
package com.bridania.master.database;

import android.content.Context;

import com.bridania.master.facebook.sharing.FacebookGeneral;
import com.bridania.master.facebook.sharing.FacebookLocation;
import com.bridania.master.facebook.sharing.FacebookSchedule;
import com.bridania.master.model.Artist;
import com.bridania.master.model.Categories;
import com.bridania.master.model.DiscoverImage;
import com.bridania.master.model.Event;
import com.bridania.master.model.EventAlert;
import com.bridania.master.model.EventArtist;
import com.bridania.master.model.EventReview;
import com.bridania.master.model.EventType;
import com.bridania.master.model.FacebookFriendLocation;
import com.bridania.master.model.Faq;
import com.bridania.master.model.FaqCategory;
import com.bridania.master.model.FeaturedEvent;
import com.bridania.master.model.FeaturedMapPin;
import com.bridania.master.model.FeaturedNews;
import com.bridania.master.model.Feed;
import com.bridania.master.model.Filter;
import com.bridania.master.model.FilterImageOverlays;
import com.bridania.master.model.FoodType;
import com.bridania.master.model.Map;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.MapPinCategories;
import com.bridania.master.model.MapPinItemTypes;
import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.MapPinSubTypes;
import com.bridania.master.model.MapPinTypes;
import com.bridania.master.model.MenuItem;
import com.bridania.master.model.News;
import com.bridania.master.model.POI;
import com.bridania.master.model.Parking;
import com.bridania.master.model.ParkingTypes;
import com.bridania.master.model.Partners;
import com.bridania.master.model.PushTag;
import com.bridania.master.model.RadioHistory;
import com.bridania.master.model.SavedPin;
import com.bridania.master.model.ScheduleDay;
import com.bridania.master.model.Social;
import com.bridania.master.model.Sponsors;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.bridania.master.model.SubTypes;
import com.bridania.master.model.VendorFoodType;
import com.bridania.master.model.VendorReview;
import com.bridania.master.model.Weathers;
import com.bridania.master.proximity.manager.geofence.GeoNotification;
import com.bridania.master.userdb.ArtistLike;
import com.bridania.master.userdb.MapPinItemSaved;
import com.bridania.master.userdb.ScheduledEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Concrete schema for the Database base class. The base constructor calls getVersion, onCreate and
 * onUpgrade, so the static list below must be filled before any instance exists, which class
 * initialization guarantees.
 */
public class AppDatabase extends Database {

    /**
     * Schema version written to new files and compared with the stored one on open. Raising it
     * only changes existing installs if onUpgrade also gains a matching currentVersion < n block
     * for the new number.
     */
    public static final int VERSION = 63;

    /**
     * Every statement onCreate runs, in list order. The list is public and mutable, so anything
     * appended to it before a database is created also runs.
     */
    public static final List<String> sqlCreateStatements;

    static {
        sqlCreateStatements = new ArrayList<>();

        // Order here is the order in which tables are created in a new file. The three Facebook
        // sharing entries come from fresh instances rather than a shared loader. A table added
        // here also needs a create step in onUpgrade, or files upgraded from older versions will
        // lack it.
        sqlCreateStatements.addAll(Arrays.asList(
                Artist.LOADER.getSqlCreateString(),
                Categories.LOADER.getSqlCreateString(),
                DiscoverImage.LOADER.getSqlCreateString(),
                Event.LOADER.getSqlCreateString(),
                EventArtist.LOADER.getSqlCreateString(),
                EventReview.LOADER.getSqlCreateString(),
                EventType.LOADER.getSqlCreateString(),
                Faq.LOADER.getSqlCreateString(),
                FaqCategory.LOADER.getSqlCreateString(),
                FeaturedEvent.LOADER.getSqlCreateString(),
                FeaturedMapPin.LOADER.getSqlCreateString(),
                Feed.LOADER.getSqlCreateString(),
                Filter.LOADER.getSqlCreateString(),
                FilterImageOverlays.LOADER.getSqlCreateString(),
                FoodType.LOADER.getSqlCreateString(),
                MapPinCategories.LOADER.getSqlCreateString(),
                MapPinItems.LOADER.getSqlCreateString(),
                MapPinSubTypes.LOADER.getSqlCreateString(),
                MapPinItemTypes.LOADER.getSqlCreateString(),
                MapPinTypes.LOADER.getSqlCreateString(),
                MenuItem.LOADER.getSqlCreateString(),
                News.LOADER.getSqlCreateString(),
                Parking.LOADER.getSqlCreateString(),
                ParkingTypes.LOADER.getSqlCreateString(),
                Partners.LOADER.getSqlCreateString(),
                POI.LOADER.getSqlCreateString(),
                PushTag.LOADER.getSqlCreateString(),
                RadioHistory.LOADER.getSqlCreateString(),
                ScheduleDay.LOADER.getSqlCreateString(),
                Sponsors.LOADER.getSqlCreateString(),
                Stage.LOADER.getSqlCreateString(),
                StageAddress.LOADER.getSqlCreateString(),
                SubTypes.LOADER.getSqlCreateString(),
                VendorFoodType.LOADER.getSqlCreateString(),
                VendorReview.LOADER.getSqlCreateString(),
                MapPinAddress.LOADER.getSqlCreateString(),
                Weathers.LOADER.getSqlCreateString(),
                new FacebookSchedule().getSqlCreateString(),
                new FacebookLocation().getSqlCreateString(),
                new FacebookGeneral().getSqlCreateString(),
                GeoNotification.LOADER.getSqlCreateString(),
                FeaturedNews.LOADER.getSqlCreateString(),
                ArtistLike.CREATOR.getSqlCreateString(),
                ScheduledEvent.CREATOR.getSqlCreateString(),
                MapPinItemSaved.CREATOR.getSqlCreateString(),
                EventAlert.LOADER.getSqlCreateString(),
                SavedPin.LOADER.getSqlCreateString(),
                Map.LOADER.getSqlCreateString(),
                FacebookFriendLocation.LOADER.getSqlCreateString()
        ));

        // Social supplies an array of statements, appended after all single-table entries so they
        // run last.
        sqlCreateStatements.addAll(Arrays.asList(Social.SQL_CREATE_STRINGS));
    }

    /**
     * The base constructor opens, upgrades or creates the file before this returns, calling back
     * into this class along the way.
     */
    public AppDatabase(Context context, String databaseName) {
        super(context, databaseName);
    }

    /**
     * Runs on a file that already has VERSION stored. Any SQLiteException escapes, and
     * createNewDatabase then deletes the file and rethrows, so a new database is never left half
     * built.
     */
    @Override
    public void onCreate() {
        for (String statement : sqlCreateStatements) {
            execSQL(statement);
        }
    }

    /**
     * Returns the version the caller stores. Files at version 7 or below are deleted and rebuilt
     * from sqlCreateStatements, which already yields the full current schema, so no step runs.
     * Otherwise each block tests only currentVersion, so every step with a target above it runs in
     * sequence: a file at 50 gets blocks 51 through 63, while one at 62 gets only 63. When
     * currentVersion exceeds newVersion nothing is changed and newVersion is still returned.
     */
    @Override
    public int onUpgrade(int currentVersion, int newVersion) {
        if (currentVersion <= 7) {
            // Closes and deletes the file, then createNewDatabase replaces the database field with
            // a new file already stamped with VERSION.
            dropAndCreateDatabase();

            return newVersion;
        }
        // Steps are ordered by target version; a new step belongs after the 63 block so that order
        // holds.
        if (currentVersion <= newVersion) {
            if (currentVersion < 23) {
                upgradeToVersion23();
            }
            if (currentVersion < 24) {
                upgradeToVersion24();
            }
            if (currentVersion < 25) {
                upgradeToVersion25();
            }
            if (currentVersion < 32) {
                upgradeToVersion32();
            }
            if (currentVersion < 33) {
                upgradeToVersion33();
            }
            if (currentVersion < 34) {
                upgradeToVersion34();
            }
            if (currentVersion < 35) {
                upgradeToVersion35();
            }
            if (currentVersion < 37) {
                upgradeToVersion37();
            }
            if (currentVersion < 38) {
                upgradeToVersion38();
            }

            // Inline steps from here on follow one pattern: statements run inside a try, and the
            // first one that throws skips the rest of that block and moves on to the next version
            // check. So if an add-column fails, for example because SQLite reports the column
            // already exists, the statements after it in the same block are dropped too.
            if (currentVersion < 39) {
                try {
                    // The FeaturedNews table is created before the News columns are added, so if
                    // this create throws, none of the three columns below are added.
                    execSQL(FeaturedNews.LOADER.getSqlCreateString());

                    String tableName = News.LOADER.getTableName();
                    execSQL("ALTER TABLE " + tableName + " ADD COLUMN IsFeatured BOOLEAN");
                    execSQL("ALTER TABLE " + tableName + " ADD COLUMN SmallImageUrl TEXT");
                    execSQL("ALTER TABLE " + tableName + " ADD COLUMN BigImageUrl TEXT");
                }
                catch (Exception e) { }
            }
            if (currentVersion < 40) {
                try {
                    execSQL(ScheduleDay.LOADER.getSqlCreateString());
                    String tableName = ScheduleDay.LOADER.getTableName();
                    execSQL("ALTER TABLE " + tableName + " ADD COLUMN ScheduleDayTitle TEXT");
                }
                catch (Exception e) { }
            }
            if (currentVersion < 41) {
                try {
                    execSQL(News.LOADER.getSqlCreateString());
                    String tableName = News.LOADER.getTableName();
                    execSQL("ALTER TABLE " + tableName + " ADD COLUMN HasRead BOOLEAN");
                }
                catch (Exception e) { }
            }
            if (currentVersion < 42) {
                try {
                    execSQL(News.LOADER.getSqlCreateString());
                    // These three sort columns are added only if the News create statement just
                    // above does not throw.
                    execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN StartSortTypeId INTEGER");
                    execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                    execSQL("ALTER TABLE " + SubTypes.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                }
                catch (Exception e) { }
            }
            if (currentVersion < 43) {
                try {
                    execSQL(PushTag.LOADER.getSqlCreateString());
                } catch (Exception e) {
                }
            }
            if (currentVersion < 44) {
                try {
                    execSQL(EventAlert.LOADER.getSqlCreateString());
                } catch (Exception e) {
                }
            }
            // Steps 46 and 47 are methods again; they only add columns to the News table and, like
            // the inline blocks, ignore failures.
            if (currentVersion < 46) {
                upgradeToVersion46();
            }
            if (currentVersion < 47) {
                upgradeToVersion47();
            }

            if (currentVersion < 49) {
                try {
                    // Despite its name, eventsTableName holds the POI table name. The POI and
                    // Stage tables each gain the same three map columns, added in alternating
                    // order, so a failure partway can leave the two tables with different columns.
                    String eventsTableName = POI.LOADER.getTableName();
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN MapPinCategoryId INTEGER");
                    String stageTableName = Stage.LOADER.getTableName();
                    execSQL("ALTER TABLE " + stageTableName + " ADD COLUMN MapPinCategoryId INTEGER");
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN PreferredMapId INTEGER");
                    execSQL("ALTER TABLE " + stageTableName + " ADD COLUMN PreferredMapId INTEGER");
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN MapIds TEXT");
                    execSQL("ALTER TABLE " + stageTableName + " ADD COLUMN MapIds TEXT");
                    execSQL(SavedPin.LOADER.getSqlCreateString());
                    execSQL(Map.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + MapPinTypes.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                    execSQL("ALTER TABLE " + MapPinCategories.LOADER.getTableName() + " ADD COLUMN CanGroup INTEGER");
                    execSQL("ALTER TABLE " + MapPinCategories.LOADER.getTableName() + " ADD COLUMN IconUrl STRING");
                    execSQL("ALTER TABLE " + Parking.LOADER.getTableName() + " ADD COLUMN MapIds STRING");
                    execSQL("ALTER TABLE " + Parking.LOADER.getTableName() + " ADD COLUMN PreferredMapId STRING");
                }
                catch (Exception e) { }
            }

            if (currentVersion < 50) {
                try {
                    execSQL(FacebookFriendLocation.LOADER.getSqlCreateString());
                } catch (Exception e) {}
            }

            if(currentVersion < 51) {
                try {
                    execSQL("ALTER TABLE " + Weathers.LOADER.getTableName() + " ADD COLUMN Popmm TEXT");
                } catch (Exception e) {}
            }
            // The Categories table is created here and again in the 53 block. Whether each of
            // those creates succeeds decides whether the columns that follow it in the same block
            // are added.
            if (currentVersion < 52) {
                try {
                    execSQL(Categories.LOADER.getSqlCreateString());
                    execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN CategoryIds TEXT");
                    execSQL("ALTER TABLE " + Event.LOADER.getTableName() + " ADD COLUMN CategoryIds TEXT");
                } catch (Exception e) {}
            }

            if (currentVersion < 53) {
                try {
                    execSQL(Categories.LOADER.getSqlCreateString());
                    String eventsTableName = Event.LOADER.getTableName();
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN CommonUrl TEXT");
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN CommonUrlButtonText TEXT");
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN CommonUrlButtonColor TEXT");
                } catch (Exception e) {}
            }

            if (currentVersion < 54) {
                try {
                    String newsTableName = News.LOADER.getTableName();
                    execSQL("ALTER TABLE " + newsTableName + " ADD COLUMN IsSegmentedPush BOOLEAN");
                } catch (Exception e) {}
            }

            if (currentVersion < 55) {
                try {
                    execSQL(FeaturedMapPin.LOADER.getSqlCreateString());
                } catch (Exception e) { }
            }
            if (currentVersion < 56) {
                try {
                    // The loader is kept in a local of its concrete loader type, so the same
                    // instance supplies both the create statement and the table name.
                    PushTag.PushTagModelLoader pushTagLoader = PushTag.LOADER;
                    execSQL(pushTagLoader.getSqlCreateString());
                    execSQL("ALTER TABLE " + pushTagLoader.getTableName() + " ADD COLUMN SortOrder INTEGER");
                } catch (Exception e) { }
            }
            if (currentVersion < 57) {
                try {
                    execSQL("ALTER TABLE " + Categories.LOADER.getTableName() + " ADD COLUMN SortOrder INTEGER");
                } catch (Exception e) { }
            }
            if (currentVersion < 58) {
                try {
                    execSQL("ALTER TABLE " + Map.LOADER.getTableName() + " ADD COLUMN ListSortOrder INTEGER");
                    execSQL("ALTER TABLE " + Map.LOADER.getTableName() + " ADD COLUMN IsMapList BOOLEAN");
                } catch (Exception e) { }
            }
            if (currentVersion < 59) {
                try {
                    execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN MusicUrl TEXT");
                } catch (Exception e) { }
            }
            if (currentVersion < 60) {
                try {
                    execSQL(DiscoverImage.LOADER.getSqlCreateString());
                } catch (Exception e) { }
            }
            // Creates the three tables whose statements come from CREATOR objects rather than
            // LOADER; these are the same three the static list includes for new files.
            if (currentVersion < 61) {
                try {
                    execSQL(ArtistLike.CREATOR.getSqlCreateString());
                    execSQL(ScheduledEvent.CREATOR.getSqlCreateString());
                    execSQL(MapPinItemSaved.CREATOR.getSqlCreateString());
                } catch (Exception e) { }
            }
            if (currentVersion < 62) {
                try {
                    execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN DeezerUrl TEXT");
                } catch (Exception e) { }
            }
            if (currentVersion < 63) {
                try {
                    // Despite the variable name, this adds to the POI table the same three link
                    // columns that the Event table gained in the version 53 block.
                    String eventsTableName = POI.LOADER.getTableName();
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN CommonUrl TEXT");
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN CommonUrlButtonText TEXT");
                    execSQL("ALTER TABLE " + eventsTableName + " ADD COLUMN CommonUrlButtonColor TEXT");
                } catch (Exception e) { }
            }
        }
        // Also reached when currentVersion is above newVersion, in which case newVersion is
        // returned without touching the schema.
        return newVersion;
    }

    /**
     * Adds the two absolute time columns to the Event table. A failure on the first statement
     * skips the second, and the error is discarded.
     */
    public void upgradeToVersion23() {
        try {
            Event.EventLoader loader = Event.LOADER;

            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN AbsoluteStartTime INTEGER");
            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN AbsoluteEndTime INTEGER");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion24() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN MapPinWebsite TEXT");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion25() {
        try {
            MapPinItemTypes.MapPinItemTypesLoader loader = MapPinItemTypes.LOADER;

            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN MapPinItemId INTEGER");
            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN SubTypeId INTEGER");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion26() {
        try {
            Event.EventLoader loader = Event.LOADER;

            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN Waitlisted INTEGER");
        }
        catch (Exception e) { }
    }

    /**
     * Unlike the other steps, this one has no try, so a failure to create the PushTag table
     * propagates to the caller.
     */
    public void upgradeToVersion28() {
        execSQL(PushTag.LOADER.getSqlCreateString());
    }

    public void upgradeToVersion29() {
        try {
            POI.POILoader loader = POI.LOADER;

            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN Facebook TEXT");
            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN Instagram TEXT");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion30() {
        try {
            execSQL("ALTER TABLE " + ParkingTypes.LOADER.getTableName() + " ADD COLUMN ParkingTypeColor TEXT");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion31() {
    }

    public void upgradeToVersion32() {
        try {
            execSQL("ALTER TABLE " + Sponsors.LOADER.getTableName() + " ADD COLUMN SponsorImage2x TEXT");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion33() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN SpotifyTrackUri TEXT");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion34() {
        try {
            execSQL("ALTER TABLE " + Artist.LOADER.getTableName() + " ADD COLUMN InstagramUrl TEXT");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion35() {
        try {
            execSQL("ALTER TABLE " + POI.LOADER.getTableName() + " ADD COLUMN IsFavorited BOOLEAN");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion37() {
        try {
            POI.POILoader loader = POI.LOADER;
            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN LikedTime TEXT");
            execSQL("ALTER TABLE " + loader.getTableName() + " ADD COLUMN IsDirty BOOLEAN");
        }
        catch (Exception e) { }
    }

    /**
     * The only step that reports its failure, by printing the stack trace, before carrying on like
     * the others.
     */
    public void upgradeToVersion38() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeepLinkUrl TEXT");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void upgradeToVersion46() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN Url TEXT");
        }
        catch (Exception e) { }
    }

    public void upgradeToVersion47() {
        try {
            execSQL("ALTER TABLE " + News.LOADER.getTableName() + " ADD COLUMN DeviceType TEXT");
        }
        catch (Exception e) { }
    }

    /**
     * Read by the Database constructor and by createNewDatabase to compare and stamp the file's
     * version.
     */
    @Override
    public int getVersion() {
        return VERSION;
    }
}
