/*
 * Holds the map screen's pin state and turns database rows into map markers and filter entries.
 * The initialize methods read POI, stage, saved-pin and parking rows for a map id, build a Pin for
 * each, and key it as type plus "_" plus entity id in the marker map. They also compose
 * per-category marker bitmaps once and mark each category and type enabled. The update, show and
 * remove methods later read those maps and push Pins into the add and delete subjects that the map
 * view listens to. Friend pins come from getFacebookFriends, which fills the friend filters before
 * updateFriendPin or showFriendPins can find them. resetData clears the lookup state but keeps
 * composed icons.
 */
package com.bridania.master.map;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;

import androidx.collection.LongSparseArray;
import androidx.lifecycle.ViewModel;

import com.bridania.master.R;
import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.facebook.sharing.FacebookFriend;
import com.bridania.master.facebook.sharing.FacebookShareUtil;
import com.bridania.master.map.filter.models.MapPinCategoryFilter;
import com.bridania.master.map.models.Pin;
import com.bridania.master.model.FacebookFriendLocation;
import com.bridania.master.model.Map;
import com.bridania.master.model.ModelQueries;
import com.bridania.master.model.SavedPin;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.sharing.LocationShare;
import com.bridania.master.sharing.LocationShareManager;
import com.bridania.master.util.Utils;

import app.map.KmlLoader;
import app.map.MapStyleLoader;
import app.map.ParkingJsonImporter;
import app.map.SavedPinLoader;
import app.broadcast.TextHelper;

import io.reactivex.Completable;
import io.reactivex.Single;
import io.reactivex.subjects.PublishSubject;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class MapViewModel extends ViewModel {
    /**
     * Every marker Pin is stored under "type_entityId": 0 is a POI, 1 a stage, 2 a saved pin, 3 a
     * friend and 4 a parking lot. So a saved pin with id 42 is stored under "2_42".
     */
    private HashMap<String, Pin> mMarkerMap = new HashMap<>();
    /**
     * Enabled state per filter category. Keys are MapPinCategoryIds, or for parking maps the
     * STATUS_* values 1 to 3.
     */
    private LongSparseArray<Boolean> mCategoryFilterMap = new LongSparseArray<>();
    /**
     * Enabled state keyed by MapPinTypeId, saved pin id or friend id, which all share this one
     * map.
     */
    private LongSparseArray<Boolean> mTypesFilterMap = new LongSparseArray<>();
    /**
     * Unselected marker bitmaps. Keys are category ids for POI, stage and saved pins, the parking
     * entity id for parking lots, and the friend id for friends.
     */
    private HashMap<Long, Bitmap> mPinIconMap = new HashMap<>();
    /**
     * Selected-state marker bitmaps, filled under the same keys and at the same time as
     * mPinIconMap.
     */
    private HashMap<Long, Bitmap> mSelectedPinIconMap = new HashMap<>();
    /**
     * Marker keys currently shown. This is a list rather than a set, so ArrayList.remove drops
     * only the first matching key.
     */
    private ArrayList<String> mPinsOnMap = new ArrayList<>();
    /**
     * Single-pin add events for the map view. A PublishSubject delivers only to observers
     * subscribed at the time of onNext.
     */
    private PublishSubject<Pin> mAddPinSubject = PublishSubject.create();
    private PublishSubject<Pin> mDeletePinSubject = PublishSubject.create();
    /**
     * Batch add and delete events from updateCategory and updateType. Each call emits on both
     * subjects, and one of the two lists is empty.
     */
    private PublishSubject<List<Pin>> mAddPinListSubject = PublishSubject.create();
    private PublishSubject<List<Pin>> mDeletePinListSubject = PublishSubject.create();
    /**
     * Friend filters keyed by the hashed friend id. getFacebookFriends fills this map, and
     * updateFriendPin looks filters up in it.
     */
    private LongSparseArray<MapPinCategoryFilter> mFriends = new LongSparseArray<>();
    /**
     * Filled only by initializeParkingMap. The value is one of the STATUS_* constants, and
     * updateParkingCategory scans it.
     */
    private HashMap<Long, Long> mEntityCategoryMap = new HashMap<>();  // <EntityId, CategoryId>

    /**
     * Parking status ids. They serve as category filter keys and as filter ids for the parking
     * filter list.
     */
    public static final long STATUS_OPEN = 1L;
    public static final long STATUS_CLOSED = 2L;
    public static final long STATUS_FULL = 3L;

    /**
     * Loads a remote icon through a disk cache named after iconUrl.hashCode() in the app cache
     * directory. It returns null for a null or empty URL, or when loading fails. Callers swap null
     * for a drawable.
     */
    private Bitmap baseCreatePinIcon(Context context, String iconUrl) {
        Bitmap bitmap = null;

        if (iconUrl != null && !iconUrl.isEmpty()) {
            // The file name is the decimal String hash of the URL, so the same URL always maps to
            // the same cache file.
            String filename = String.valueOf(iconUrl.hashCode());
            File file = new File(context.getCacheDir(), filename);

            // A cached file is decoded directly with no network access. If decoding the file
            // fails, the result is null.
            if (file.exists()) {
                bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                try {
                    InputStream inputStream = new URL(iconUrl).openStream();
                    bitmap = BitmapFactory.decodeStream(inputStream);

                    // The downloaded bitmap is written back as PNG so the next call for this URL
                    // takes the file branch.
                    FileOutputStream out = new FileOutputStream(file);
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        return bitmap;
    }

    /**
     * Builds a friend's unselected marker. The base is tinted dark grey, the center graphic is
     * drawn, then the outline, then the friend's photo cropped to an oval on top. The result is
     * enlarged 1.5 times.
     */
    private Bitmap composeFriendPinBitmap(Context context, Bitmap insideBitmap) {
        Bitmap pinBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_base);
        Bitmap pinGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_center);
        Bitmap pinOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_outline);

        // The photo is shrunk to 5 px less than pin_center in each dimension, so it sits inside
        // the center graphic.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(insideBitmap, pinGraphic.getWidth() - 5, pinGraphic.getHeight() - 5, false);

        Bitmap bmOverlay = Bitmap.createBitmap(pinBackground.getWidth(), pinBackground.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // SRC_ATOP with a solid color keeps each pixel's alpha and replaces its color. The base
        // keeps its shape but is painted #333333.
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(pinBackground, 0, 0, paint);

        // The value named top offset is passed as the x coordinate of drawBitmap and the value
        // named left offset as y. Both come from TextHelper.computeBitmapOffset.
        int pinGraphicTopOffset = TextHelper.computeBitmapOffset(pinGraphic, canvas.getWidth(), 2);
        int pinGraphicLeftOffset = TextHelper.computeBitmapOffset(pinGraphic, pinBackground.getWidth(), 2);
        int scaledBitmapTopOffset = TextHelper.computeBitmapOffset(scaledBitmap, canvas.getWidth(), 2);
        int scaledBitmapLeftOffset = TextHelper.computeBitmapOffset(scaledBitmap, pinBackground.getWidth(), 2);

        Paint roundPainter = new Paint();
        roundPainter.setStyle(Paint.Style.FILL_AND_STROKE);
        roundPainter.setAntiAlias(true);
        // The shader paints with the scaled photo, so any shape filled with this paint shows the
        // photo clamped at its edges.
        roundPainter.setShader(new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        canvas.drawBitmap(pinGraphic, pinGraphicTopOffset, pinGraphicLeftOffset, roundPainter);

        // The photo is cropped on a separate canvas of its own size. The rounded rect uses radii
        // of half the width and half the height, which gives an ellipse. An 80x80 photo, for
        // example, becomes a circle of radius 40.
        Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);
        c.drawRoundRect(new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()), scaledBitmap.getWidth()/2, scaledBitmap.getHeight()/2, roundPainter);

        // The outline is drawn before the cropped photo, so the photo stays on top of the outline.
        canvas.drawBitmap(pinOutline, 0, 0, null);
        canvas.drawBitmap(output, scaledBitmapTopOffset, scaledBitmapLeftOffset, roundPainter);

        // The result is scaled 1.5 times with filtering off, and int casts truncate. A 41x60
        // overlay becomes 61x90.
        return Bitmap.createScaledBitmap(bmOverlay, (int)(bmOverlay.getWidth()*1.5), (int)(bmOverlay.getHeight()*1.5), false);
    }

    /**
     * Builds a category marker. A shadow sits at the bottom, with the tinted base above it, then
     * the center graphic, the outline, and the icon drawn in the same tint. The result is enlarged
     * 1.5 times.
     */
    private Bitmap composePinBitmap(Context context, Bitmap insideBitmap, String color) {
        Bitmap pinBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_base);
        Bitmap pinGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_center);
        Bitmap pinOutline = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_outline);
        Bitmap pinShadow = BitmapFactory.decodeResource(context.getResources(), R.drawable.pin_shadow);
        // The icon is reduced to 15 px less than pin_center in each dimension.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(insideBitmap, pinGraphic.getWidth() - 15, pinGraphic.getHeight() - 15, false);

        // Color.parseColor needs a leading '#'. A null or empty color becomes white, and a bare
        // hex such as "333333" becomes "#333333".
        if (color == null || color.isEmpty()) {
            color = "#FFFFFF";
        } else if(!color.startsWith("#")) {
            color = TextHelper.concatStrings("#", color);
        }

        // The canvas is 6 px taller than the base to leave room for the shadow below the pin.
        Bitmap bmOverlay = Bitmap.createBitmap(pinBackground.getWidth(), pinBackground.getHeight() + 6, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);

        int pinShadowLeftOffset = TextHelper.computeBitmapOffset(pinShadow, canvas.getWidth(), 2);
        // The shadow's y is the canvas height minus the shadow height, which aligns it to the
        // bottom. With a 60 px base, the canvas is 66, and a 10 px shadow is drawn at y 56.
        canvas.drawBitmap(pinShadow, pinShadowLeftOffset, canvas.getHeight() - pinShadow.getHeight(), null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));

        // Drawing order decides stacking. The base goes first, so the center graphic, outline and
        // icon all land above it.
        canvas.drawBitmap(pinBackground, 0, 0, paint);

        // Both offset pairs are computed against the base width and passed to drawBitmap with the
        // top value as x.
        int pinGraphicTopOffset = TextHelper.computeBitmapOffset(pinGraphic, pinBackground.getWidth(), 2);
        int pinGraphicLeftOffset = TextHelper.computeBitmapOffset(pinGraphic, pinBackground.getWidth(), 2);
        int scaledBitmapTopOffset = TextHelper.computeBitmapOffset(scaledBitmap, pinBackground.getWidth(), 2);
        int scaledBitmapLeftOffset = TextHelper.computeBitmapOffset(scaledBitmap, pinBackground.getWidth(), 2);

        Paint pinGraphicPainter = new Paint();
        pinGraphicPainter.setStyle(Paint.Style.FILL_AND_STROKE);
        // The center graphic uses an untinted paint, so it keeps its drawable colors.
        canvas.drawBitmap(pinGraphic, pinGraphicTopOffset, pinGraphicLeftOffset, pinGraphicPainter);

        canvas.drawBitmap(pinOutline,0, 0, null);

        // The icon reuses the tinted paint. Its opaque pixels take the category color and its
        // transparency is kept, so it appears as a colored silhouette.
        canvas.drawBitmap(scaledBitmap, scaledBitmapTopOffset, scaledBitmapLeftOffset, paint);

        return Bitmap.createScaledBitmap(bmOverlay, (int)(bmOverlay.getWidth()*1.5), (int)(bmOverlay.getHeight()*1.5), false);
    }

    /**
     * Builds the selected friend marker from the selected base and oval. The photo is cropped to
     * an oval exactly as in composeFriendPinBitmap, and no outline or shadow is drawn.
     */
    private Bitmap composeSelectedFriendPinBitmap(Context context, Bitmap insideBitmap) {
        Bitmap pinBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_base);
        Bitmap pinGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_oval);
        // The selected oval leaves a 20 px margin, which is wider than the 5 px margin of the
        // unselected friend pin.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(insideBitmap, (pinGraphic.getWidth() - 20), (pinGraphic.getHeight() - 20), false);

        Bitmap bmOverlay = Bitmap.createBitmap(pinBackground.getWidth(), pinBackground.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);

        // The base takes the same #333333 tint as the unselected friend pin.
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor("#333333"), PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(pinBackground, 0, 0, paint);

        int pinGraphicTopOffset = TextHelper.computeBitmapOffset(pinGraphic, canvas.getWidth(), 2);
        int pinGraphicLeftOffset = TextHelper.computeBitmapOffset(pinGraphic, pinBackground.getWidth(), 2);
        int scaledBitmapTopOffset = TextHelper.computeBitmapOffset(scaledBitmap, canvas.getWidth(), 2);
        int scaledBitmapLeftOffset = TextHelper.computeBitmapOffset(scaledBitmap, pinBackground.getWidth(), 2);

        Paint roundPainter = new Paint();
        roundPainter.setStyle(Paint.Style.FILL_AND_STROKE);
        roundPainter.setAntiAlias(true);
        roundPainter.setShader(new BitmapShader(scaledBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP));

        canvas.drawBitmap(pinGraphic, pinGraphicTopOffset, pinGraphicLeftOffset, roundPainter);

        // The photo is clipped by filling an ellipse of its own size with the photo shader, then
        // stamped onto the pin.
        Bitmap output = Bitmap.createBitmap(scaledBitmap.getWidth(), scaledBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(output);
        c.drawRoundRect(new RectF(0, 0, scaledBitmap.getWidth(), scaledBitmap.getHeight()), scaledBitmap.getWidth()/2, scaledBitmap.getHeight()/2, roundPainter);

        // The top offset is used as x and the left offset as y, as in the other composers.
        canvas.drawBitmap(output, scaledBitmapTopOffset, scaledBitmapLeftOffset, roundPainter);

        return Bitmap.createScaledBitmap(bmOverlay, (int)(bmOverlay.getWidth()*1.5), (int)(bmOverlay.getHeight()*1.5), false);
    }

    /**
     * Turns a friend location into a type 3 Pin and a filter entry with the same id. The call also
     * composes and caches the friend's two icons the first time, marks the friend enabled and
     * registers the Pin under "3_" plus the id. The caller adds the returned filter to its list
     * and to mFriends.
     */
    private MapPinCategoryFilter createFriendFilter(Context context, FacebookFriendLocation friendLocation) {
        Pin pin = new Pin();
        pin.setName(friendLocation.getName());
        pin.setLatitude(friendLocation.getLatitude());
        pin.setLongitude(friendLocation.getLongitude());
        pin.setIconUrl(friendLocation.getProfileUrl());
        // Friends use the fixed color "333333" with no '#', and type 3, which matches the "3_"
        // marker key below.
        pin.setColor("333333");
        pin.setType(3);
        pin.setCanGroup(false);
        pin.setEntityId(friendLocation.getId());
        // The friend id doubles as the category id, because the friend icons are cached under that
        // same id.
        pin.setMapPinCategoryId(friendLocation.getId());
        // The description is the "updated" text built from the location timestamp by
        // getLastUpdatedTime.
        pin.setDescription(getLastUpdatedTime(context, friendLocation.getUpdatedAt()));

        // Icons are composed only once per friend id. After that, a changed profile URL does not
        // replace the cached bitmaps until the icon maps are cleared, and resetData does not clear
        // them.
        if (!getPinIconMap().containsKey(friendLocation.getId())) {
            Bitmap markerIcon = createFriendPinIcon(context, pin.getIconUrl());
            Bitmap composedMarkerBitmap = composeFriendPinBitmap(context, markerIcon);
            getPinIconMap().put(friendLocation.getId(), composedMarkerBitmap);
            Bitmap composedSelectedMarkerBitmap = composeSelectedFriendPinBitmap(context, markerIcon);
            getSelectedPinIconMap().put(friendLocation.getId(), composedSelectedMarkerBitmap);
        }

        // Every friend starts enabled, so the filter's enabled value read back on the next line is
        // true.
        getTypesFilterMap().put(friendLocation.getId(), true);

        MapPinCategoryFilter filter = new MapPinCategoryFilter();
        filter.setId(friendLocation.getId());
        filter.setName(friendLocation.getName());
        filter.setImageUrl(friendLocation.getProfileUrl());
        filter.setColor("333333");
        filter.setEnabled(getTypesFilterMap().get(friendLocation.getId()));
        filter.setEntityType(3);

        // For friend id 12345 the key is "3_12345", the same key that updateFriendPin and
        // showFriendPins build.
        getMarkerMap().put(TextHelper.newBuilder("3_").append(friendLocation.getId()).toString(), pin);

        return filter;
    }

    /**
     * Falls back to the friends placeholder drawable when the URL is empty or the download fails.
     */
    private Bitmap createFriendPinIcon(Context context, String iconUrl) {
        Bitmap bitmap = baseCreatePinIcon(context, iconUrl);

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.maps_friends_placeholder);
        }

        return bitmap;
    }

    /**
     * Picks the parking drawable for the status, then composes it with the lot's color as a
     * selected or unselected pin. initializeParkingMap passes only the three STATUS_* values.
     */
    private Bitmap createParkingPinIcon(Context context, Pin pin, long status, Boolean selected) {
        Bitmap bitmap = null;

        // Each status has its own drawable. The lot's ParkingTypeColor tints both the pin and the
        // drawable during composition.
        if (status == STATUS_OPEN) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_open);
        } else if (status == STATUS_CLOSED) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_closed);
        } else if (status == STATUS_FULL) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_full);
        }

        // selected is a Boolean, so it is unboxed here. The callers pass literal true or false.
        if (selected) {
            return composeSelectedPinBitmap(context, bitmap, pin.getColor());
        }

        return composePinBitmap(context, bitmap, pin.getColor());
    }

    /**
     * Formats a millisecond timestamp as time then month and day in the default locale, and
     * prefixes it with the "updated" string and a space.
     */
    private String getLastUpdatedTime(Context context, long timestamp) {
        Date date = new Date(timestamp);
        SimpleDateFormat df2 = new SimpleDateFormat("h:mma, MMM d", Locale.getDefault());
        String formattedDate = df2.format(date);

        // Only "AM" and "PM" are lowercased, so "3:05PM" becomes "3:05pm". Locales that print
        // other markers are left as they are.
        return context.getString(R.string.updated) + " "  + formattedDate.replace("AM", "am").replace("PM", "pm");
    }

    /**
     * Marks every pin type of a category that has POIs on the given map as enabled. It runs the
     * same query as getMapPinTypes but reads only the type id.
     */
    private void initializeMapPinTypes(Database database, long mapId, long categoryId) {
        // json_each(MapIds) expands the JSON array in MapIds into rows, so a POI matches when
        // mapId is one of the array's values.
        String query = TextHelper.newBuilderWithLong("SELECT DISTINCT MapPinTypes.MapPinTypeId, MapPinTypes.MapPinTypeDisplayName, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinTypes.SortOrder " +
                "FROM MapPinTypes INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = MapPinTypes.MapPinCategoryId " +
                "INNER JOIN POI ON MapPinTypes.MapPinTypeId = POI.MapPinTypeId, json_each(MapIds) " +
                "WHERE json_each.value = ", mapId, " AND MapPinTypes.MapPinCategoryId = ")
                .append(categoryId).append(" ORDER BY MapPinTypes.SortOrder ASC").toString();

        Cursor cursor = database.rawQuery(query);

        try {
            while (cursor.moveToNext()) {
                long mapPinTypeId = cursor.getLong(0);

                // Types are only ever set to true here. A type disabled earlier is switched back
                // on when categories are initialized again.
                getTypesFilterMap().put(mapPinTypeId, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }
    }

    /**
     * Selected counterpart of composePinBitmap, built from the selected drawables. It is public so
     * other code can compose selected icons from any bitmap and color.
     */
    public Bitmap composeSelectedPinBitmap(Context context, Bitmap insideBitmap, String color) {
        Bitmap pinBackground = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_base);
        Bitmap pinGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_oval);
        Bitmap overlayGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_outline);
        Bitmap shadowGraphic = BitmapFactory.decodeResource(context.getResources(), R.drawable.selected_pin_shadow);
        // The icon margin inside the selected oval is 45 px per dimension.
        Bitmap scaledBitmap = Bitmap.createScaledBitmap(insideBitmap, pinGraphic.getWidth() - 45, pinGraphic.getHeight() - 45, false);

        if (color == null || color.isEmpty()) {
            color = "#FFFFFF";
        } else if(!color.startsWith("#")){
            color = TextHelper.concatStrings("#", color);
        }

        // The canvas is 12 px taller than the selected base to leave room for the bottom-aligned
        // shadow.
        Bitmap bmOverlay = Bitmap.createBitmap(pinBackground.getWidth(), pinBackground.getHeight() + 12, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bmOverlay);

        int shadowGraphicTopOffset = TextHelper.computeBitmapOffset(shadowGraphic, canvas.getWidth(), 2);
        // The shadow's x comes from TextHelper.computeBitmapOffset, and its y puts its bottom edge
        // on the canvas bottom.
        canvas.drawBitmap(shadowGraphic, shadowGraphicTopOffset, canvas.getHeight() - shadowGraphic.getHeight(), null);

        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
        paint.setAntiAlias(true);
        // The same color normalization as composePinBitmap runs above, so parseColor always
        // receives a '#' prefix.
        paint.setColorFilter(new PorterDuffColorFilter(Color.parseColor(color), PorterDuff.Mode.SRC_ATOP));

        canvas.drawBitmap(pinBackground, 0, 0, paint);

        int pinGraphicTopOffset = TextHelper.computeBitmapOffset(pinGraphic, canvas.getWidth(), 2);
        int pinGraphicLeftOffset = TextHelper.computeBitmapOffset(pinGraphic, pinBackground.getWidth(), 2);
        int scaledBitmapTopOffset = TextHelper.computeBitmapOffset(scaledBitmap, canvas.getWidth(), 2);
        int scaledBitmapLeftOffset = TextHelper.computeBitmapOffset(scaledBitmap, pinBackground.getWidth(), 2);

        Paint pinGraphicPainter = new Paint();
        pinGraphicPainter.setStyle(Paint.Style.FILL_AND_STROKE);
        // The oval uses a plain paint. Only the base and the icon are tinted.
        canvas.drawBitmap(pinGraphic, pinGraphicTopOffset, pinGraphicLeftOffset, pinGraphicPainter);

        canvas.drawBitmap(overlayGraphic,0, 0, null);
        // The outline is drawn before the icon, so the icon stays visible over it.
        canvas.drawBitmap(scaledBitmap, scaledBitmapTopOffset, scaledBitmapLeftOffset, paint);

        return Bitmap.createScaledBitmap(bmOverlay, (int)(bmOverlay.getWidth()*1.5), (int)(bmOverlay.getHeight()*1.5), false);
    }

    /**
     * Used for category icons. A missing or failed icon falls back to the parking_full drawable.
     */
    public Bitmap createPinIcon(Context context, String iconUrl) {
        Bitmap bitmap = baseCreatePinIcon(context, iconUrl);

        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.parking_full);
        }

        return bitmap;
    }

    /**
     * Persists a new saved pin and registers it in memory as a type 2 Pin that is enabled and
     * listed on the map. No subject is emitted, so the caller adds the marker itself.
     */
    public Pin createSavedPin(Database database, Map map, String name, double latitude, double longitude) {
        SavedPin savedPin = new SavedPin();
        // The id is the current time in milliseconds, which is also used in the "2_" marker key
        // and the types filter key.
        savedPin.setId(System.currentTimeMillis());
        savedPin.setName(name);
        savedPin.setMapId(map.getId());
        savedPin.setMapPinCategoryId(map.getSavedPinCategoryId());
        savedPin.setLatitude(latitude);
        savedPin.setLongitude(longitude);

        // The row is saved before the category lookup. The returned Pin carries the id that was
        // just stored.
        savedPin.save(database);

        // The category row supplies the icon URL, color, grouping flag and name. The values are
        // read by column position in the order of this SELECT.
        Cursor cursor = database.rawQuery("SELECT IconUrl, CategoryColor, CanGroup, MapPinCategoryId, MapPinCategoryName FROM MapPinCategories WHERE MapPinCategories.MapPinCategoryId = " + map.getSavedPinCategoryId());

        // The code expects the saved pin category to exist for this map, and reads the first row
        // without checking the result of moveToFirst.
        cursor.moveToFirst();
        String iconUrl = cursor.getString(0);
        String color = cursor.getString(1);
        boolean canGroup = cursor.getInt(2) == 1;
        long mapPinCategoryId = cursor.getLong(3);
        String mapPinCategoryName = cursor.getString(4);
        cursor.close();

        Pin pin = new Pin();
        // Type 2 marks a saved pin, matching the literal 2 used in the SQL of initializeMap and
        // updateCategory.
        pin.setType(2);
        pin.setName(name);
        pin.setIconUrl(iconUrl);
        pin.setColor(color);
        pin.setCanGroup(canGroup);
        pin.setLatitude(latitude);
        pin.setLongitude(longitude);
        pin.setEntityId(savedPin.getId());
        pin.setMapPinCategoryId(mapPinCategoryId);
        pin.setMapPinCategoryName(mapPinCategoryName);

        // The "2_" key is built twice, once for the marker map and once for pinsOnMap. Both builds
        // must match so that removeSavedPin and updateSavedPins can find the pin.
        getMarkerMap().put(TextHelper.newBuilder("2_").append(savedPin.getId()).toString(), pin);
        // Saved pins are enabled through mTypesFilterMap under their own id, which getSavedPins
        // and updateSavedPins read.
        getTypesFilterMap().put(savedPin.getId(), true);
        getPinsOnMap().add(TextHelper.newBuilder("2_").append(savedPin.getId()).toString());

        return pin;
    }

    /**
     * The loader runs only when the Single is subscribed, on whatever scheduler the caller
     * chooses.
     */
    public Single<InputStream> fetchKml(Context context, Map map, int mapFormatId) {
        return Single.fromCallable(new KmlLoader(map, context, mapFormatId));
    }

    /**
     * The style loader is deferred to subscription in the same way as fetchKml.
     */
    public Single<String> fetchMapStyleJson(Context context, Map map, int mapFormatId) {
        return Single.fromCallable(new MapStyleLoader(map, context, mapFormatId));
    }

    public PublishSubject<List<Pin>> getAddPinListSubject() {
        return mAddPinListSubject;
    }

    public PublishSubject<Pin> getAddPinSubject() {
        return mAddPinSubject;
    }

    public LongSparseArray<Boolean> getCategoryFilterMap() {
        return mCategoryFilterMap;
    }

    public PublishSubject<List<Pin>> getDeletePinListSubject() {
        return mDeletePinListSubject;
    }

    public PublishSubject<Pin> getDeletePinSubject() {
        return mDeletePinSubject;
    }

    /**
     * Builds the friend filter list when the Single is subscribed. With network access it fetches
     * friends and their shared locations, rewrites the stored locations and composes each friend.
     * Without network it replays the stored locations. If either flag is false it returns an empty
     * list.
     */
    public Single<List<MapPinCategoryFilter>> getFacebookFriends(Context context, boolean sessionOpen, boolean friendsSharing) {
        return Single.fromCallable(() -> {
            // Every subscription starts from an empty friend map, so friends missing from this
            // result can no longer be found by updateFriendPin.
            mFriends.clear();
            List<MapPinCategoryFilter> friends = new ArrayList<>();

            // Both a Facebook session and sharing consent are required. Otherwise the method
            // returns an empty list, and mFriends stays empty after the clear.
            if (sessionOpen && friendsSharing) {
                long appId = PreferencesFactory.getActiveAppPreferences().getAppId();
                Database appDatabase = DatabaseFactory.getAppDatabase(appId);

                // Online, the locations are refreshed from the services. Offline, the
                // FacebookFriendLocation rows written by an earlier online run are used.
                if (Utils.hasNetwork(context)) {
                    List<FacebookFriend> facebookFriends = FacebookShareUtil.retrieveFacebookFriends();

                    // A null friend list skips both the refresh and the table drop, so the stored
                    // locations survive for later offline use.
                    if (facebookFriends != null) {
                        List<LocationShare> locations = LocationShareManager.retrieveFriendsLocationsByFriends(facebookFriends);
                        // The stored location table is dropped before the fresh rows are inserted,
                        // so stale friends do not come back offline.
                        ModelQueries.dropFacebookFriendLocationTable(appDatabase);

                        for (LocationShare location : locations) {
                            for (FacebookFriend friend : facebookFriends) {
                                // Each shared location is matched against every friend by Facebook
                                // id, ignoring case. A friend with no shared location gets no pin.
                                if (location.facebook_id.equalsIgnoreCase(friend.id)) {
                                    // The profile image is the public Graph picture URL for the
                                    // friend id, requested at 100 by 100.
                                    String uriString = TextHelper.newBuilder("https://graph.facebook.com/").append(friend.id)
                                            .append("/picture?width=").append(100).append("&height=").append(100)
                                            .toString();

                                    FacebookFriendLocation friendLocation = new FacebookFriendLocation();
                                    // The numeric id is the String hash of the Facebook id, so it
                                    // stays within int range. This value keys mFriends, the icon
                                    // maps, mTypesFilterMap and the "3_" marker key.
                                    friendLocation.setId(friend.id.hashCode());
                                    friendLocation.setFacebookId(friend.id);
                                    friendLocation.setName(friend.name);
                                    friendLocation.setProfileUrl(uriString);
                                    friendLocation.setLatitude(location.latitude);
                                    friendLocation.setLongitude(location.longitude);
                                    friendLocation.setUpdatedAt(location.updatedAt);

                                    // CONFLICT_IGNORE keeps an existing row when a row with the
                                    // same key is inserted again.
                                    appDatabase.insertWithOnConflict("FacebookFriendLocation", friendLocation.getContentValues(), SQLiteDatabase.CONFLICT_IGNORE);

                                    // createFriendFilter also fills the marker and icon maps, so
                                    // friends are ready for showFriendPins once this Single emits.
                                    MapPinCategoryFilter filter = createFriendFilter(context, friendLocation);

                                    friends.add(filter);
                                    mFriends.put(friendLocation.getId(), filter);
                                }
                            }
                        }
                    }
                } else {
                    // The offline path runs through the same createFriendFilter, so cached friends
                    // get markers and filters just like fresh ones.
                    List<FacebookFriendLocation> facebookFriendLocations = ModelQueries.getFacebookFriendLocations(appDatabase);

                    for (FacebookFriendLocation friendLocation : facebookFriendLocations) {
                        MapPinCategoryFilter filter = createFriendFilter(context, friendLocation);

                        friends.add(filter);
                        mFriends.put(friendLocation.getId(), filter);
                    }
                }
            }

            return friends;
        });
    }

    public LongSparseArray<MapPinCategoryFilter> getFriendsMap() {
        return mFriends;
    }

    /**
     * Returns the fixed three parking status filters, open, closed and full, with ids 1 to 3 and
     * entity type 4. Each enabled state is read from the category filter map that
     * initializeParkingMap sets.
     */
    public List<MapPinCategoryFilter> getMapPinCategories(Context context) {
        List<MapPinCategoryFilter> filters = new ArrayList<>();

        MapPinCategoryFilter openParking = new MapPinCategoryFilter();
        openParking.setId(STATUS_OPEN);
        openParking.setName(context.getString(R.string.parking_open));
        openParking.setEntityType(4);
        // LongSparseArray.get returns null for a missing key. The entry is therefore expected to
        // exist, which initializeParkingMap guarantees.
        openParking.setEnabled(getCategoryFilterMap().get(STATUS_OPEN));

        MapPinCategoryFilter closedParking = new MapPinCategoryFilter();
        closedParking.setId(STATUS_CLOSED);
        closedParking.setName(context.getString(R.string.parking_closed));
        closedParking.setEntityType(4);
        closedParking.setEnabled(getCategoryFilterMap().get(STATUS_CLOSED));

        MapPinCategoryFilter fullParking = new MapPinCategoryFilter();
        fullParking.setId(STATUS_FULL);
        fullParking.setName(context.getString(R.string.parking_full));
        fullParking.setEntityType(4);
        fullParking.setEnabled(getCategoryFilterMap().get(STATUS_FULL));

        filters.add(openParking);
        filters.add(closedParking);
        filters.add(fullParking);

        return filters;
    }

    /**
     * Counts the distinct pin types among this map's POIs in one category. The count is read from
     * the single aggregate row.
     */
    public int getMapPinTypeCount(Database database, long mapId, long categoryId) {
        // COUNT(DISTINCT) always returns exactly one row, so reading the first row is enough even
        // when nothing matches. In that case the count is 0.
        String query = TextHelper.newBuilderWithLong("SELECT COUNT(DISTINCT MapPinTypeId) FROM POI, json_each(MapIds) WHERE json_each.value = ", mapId, " AND MapPinCategoryId = ")
                .append(categoryId).toString();

        Cursor cursor = database.rawQuery(query);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();

        return count;
    }

    /**
     * Lists the pin types of one category that have POIs on this map, ordered by SortOrder. Each
     * entry's enabled state comes from mTypesFilterMap.
     */
    public List<MapPinCategoryFilter> getMapPinTypes(Database database, long mapId, long categoryId) {
        List<MapPinCategoryFilter> mapPinTypes = new ArrayList<>();
        String query = TextHelper.newBuilderWithLong("SELECT DISTINCT MapPinTypes.MapPinTypeId, MapPinTypes.MapPinTypeDisplayName, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinTypes.SortOrder " +
                "FROM MapPinTypes INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = MapPinTypes.MapPinCategoryId " +
                "INNER JOIN POI ON MapPinTypes.MapPinTypeId = POI.MapPinTypeId, json_each(MapIds) " +
                "WHERE json_each.value = ", mapId, " AND MapPinTypes.MapPinCategoryId = ")
                .append(categoryId).append(" ORDER BY MapPinTypes.SortOrder ASC")
                .toString();

        Cursor cursor = database.rawQuery(query);

        try {
            while (cursor.moveToNext()) {
                long mapPinTypeId = cursor.getLong(0);
                String name = cursor.getString(1);
                String imageUrl = cursor.getString(2);
                String color = cursor.getString(3);

                MapPinCategoryFilter filter = new MapPinCategoryFilter();
                filter.setId(mapPinTypeId);
                filter.setName(name);
                filter.setImageUrl(imageUrl);
                // The enabled state depends on initializeMapPinTypes or updateType having stored
                // this type id. If neither has run, the get returns null.
                filter.setEnabled(getTypesFilterMap().get(mapPinTypeId));
                filter.setColor(color);

                mapPinTypes.add(filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return mapPinTypes;
    }

    public HashMap<String, Pin> getMarkerMap() {
        return mMarkerMap;
    }

    public HashMap<Long, Bitmap> getPinIconMap() {
        return mPinIconMap;
    }

    public ArrayList<String> getPinsOnMap() {
        return mPinsOnMap;
    }

    /**
     * Returns the map's saved pin category as a filter with entity type 2, or null when the map
     * has no matching category row.
     */
    public MapPinCategoryFilter getSavedPinCategory(Database db, long mapId) {
        String query = "SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 2, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder " +
                "FROM Maps INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId " +
                "WHERE MapId = ";
        // The query text ends at "MapId = " and is handed to TextHelper.rawQueryWithId with mapId.
        Cursor cursor = TextHelper.rawQueryWithId(query, mapId, db);

        MapPinCategoryFilter mapPinCategoryFilter = null;

        try {
            // Only the first row is read. There is no catch, so a read failure reaches the caller
            // after the cursor is closed.
            if (cursor.moveToNext()) {

                long mapPinCategoryId = cursor.getLong(0);
                String name = cursor.getString(1);
                int entityType = cursor.getInt(2);
                String imageUrl = cursor.getString(3);
                String color = cursor.getString(4);

                mapPinCategoryFilter = new MapPinCategoryFilter();
                mapPinCategoryFilter.setId(mapPinCategoryId);
                mapPinCategoryFilter.setName(name);
                mapPinCategoryFilter.setEntityType(entityType);
                mapPinCategoryFilter.setImageUrl(imageUrl);
                mapPinCategoryFilter.setColor(color);
            }
        } finally {
            cursor.close();
        }

        return mapPinCategoryFilter;
    }

    /**
     * Lists the map's saved pins sorted by name, each styled with its category's icon and color.
     * Enabled state is read per saved pin id from mTypesFilterMap.
     */
    public List<MapPinCategoryFilter> getSavedPins(Database db, long mapId) {
        List<MapPinCategoryFilter> savedPins = new ArrayList<>();
        String query = "SELECT SavedPin.SavedPinId, SavedPin.Name, MapPinCategories.IconUrl, MapPinCategories.CategoryColor " +
                "FROM SavedPin INNER JOIN MapPinCategories ON SavedPin.MapPinCategoryId = MapPinCategories.MapPinCategoryId " +
                "WHERE SavedPin.MapId = " + mapId + " ORDER BY SavedPin.Name ASC";

        Cursor cursor = db.rawQuery(query);

        try {
            while (cursor.moveToNext()) {
                long savedPinId = cursor.getLong(0);
                String name = cursor.getString(1);
                String imageUrl = cursor.getString(2);
                String color = cursor.getString(3);

                MapPinCategoryFilter filter = new MapPinCategoryFilter();
                filter.setId(savedPinId);
                filter.setName(name);
                filter.setImageUrl(imageUrl);
                filter.setColor(color);
                // This is the same key that createSavedPin, initializeSavedPins and
                // updateSavedPins write.
                filter.setEnabled(getTypesFilterMap().get(savedPinId));

                savedPins.add(filter);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        return savedPins;
    }

    public HashMap<Long, Bitmap> getSelectedPinIconMap() {
        return mSelectedPinIconMap;
    }

    public LongSparseArray<Boolean> getTypesFilterMap() {
        return mTypesFilterMap;
    }

    /**
     * Loads every POI, stage and saved pin of the map into the marker map and pinsOnMap, and
     * composes icons once per category. It then makes sure the saved pin category has icons even
     * if it has no pins yet.
     */
    public Completable initializeMap(Context context, Database db, long mapId) {
        return Completable.fromCallable(() -> {
            // The three SELECTs tag their rows with literal types 0, 1 and 2. UNION drops only
            // rows that are identical in every column, including that type.
            String query = TextHelper.newBuilderWithLong("SELECT MapPinId, MapPinName, Lat, Long, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, POI.MapPinCategoryId, 0 " +
                    "FROM POI INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, json_each(MapIds) " +
                    "WHERE json_each.value = ", mapId, " " +
                    "UNION " +
                    "SELECT StageId, StageName, Latitude, Longitude, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, Stages.MapPinCategoryId, 1 " +
                    "FROM Stages INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, json_each(MapIds) " +
                    "WHERE json_each.value = ")
                    .append(mapId).append(" " +
                            "UNION " +
                            "SELECT SavedPinId, Name, Latitude, Longitude, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, SavedPin.MapPinCategoryId, 2 " +
                            "FROM SavedPin INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = SavedPin.MapPinCategoryId " +
                            "WHERE MapId = ").append(mapId).toString();

            // This loop has no catch. A failure closes the cursor and reaches the subscriber as an
            // error, unlike the second query below.
            Cursor locationCursor = db.rawQuery(query);

            try {
                while (locationCursor.moveToNext()) {
                    long entityId = locationCursor.getLong(0);
                    String title = locationCursor.getString(1);
                    double latitude = locationCursor.getDouble(2);
                    double longitude = locationCursor.getDouble(3);
                    String iconUrl = locationCursor.getString(4);
                    boolean canGroup = locationCursor.getInt(5) == 1;
                    String color = locationCursor.getString(6);
                    String mapPinCategoryName = locationCursor.getString(7);
                    long mapPinCategoryId = locationCursor.getLong(8);
                    int type = locationCursor.getInt(9);

                    Pin pin = new Pin();
                    pin.setEntityId(entityId);
                    pin.setName(title);
                    pin.setLatitude(latitude);
                    pin.setLongitude(longitude);
                    pin.setIconUrl(iconUrl);
                    pin.setCanGroup(canGroup);
                    pin.setColor(color);
                    pin.setMapPinCategoryName(mapPinCategoryName);
                    pin.setMapPinCategoryId(mapPinCategoryId);
                    pin.setType(type);

                    // Icons are cached per category id. The first row of a category decides its
                    // icon and color, and later rows reuse it.
                    if (!getPinIconMap().containsKey(mapPinCategoryId)) {
                        Bitmap markerIcon = createPinIcon(context, iconUrl);
                        Bitmap composedMarkerBitmap = composePinBitmap(context, markerIcon, color);
                        getPinIconMap().put(mapPinCategoryId, composedMarkerBitmap);

                        Bitmap composedSelectedMarkerBitmap = composeSelectedPinBitmap(context, markerIcon, color);
                        getSelectedPinIconMap().put(mapPinCategoryId, composedSelectedMarkerBitmap);
                    }

                    // Every loaded pin is also listed as shown, which matches the category filters
                    // that initializeMapPinCategories enables.
                    getMarkerMap().put(type + "_" + entityId, pin);
                    getPinsOnMap().add(type + "_" + entityId);
                }
            } finally {
                locationCursor.close();
            }

            // Composing the saved pin category icon here lets pins created later by createSavedPin
            // find an icon without reloading.
            Cursor savedPinCategoryCursor = db.rawQuery("SELECT MapPinCategories.MapPinCategoryId, MapPinCategories.IconUrl, MapPinCategories.CategoryColor FROM MapPinCategories INNER JOIN Maps ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId + " LIMIT 1");

            try {
                savedPinCategoryCursor.moveToFirst();
                long mapPinCategoryId = savedPinCategoryCursor.getLong(0);
                String iconUrl = savedPinCategoryCursor.getString(1);
                String color = savedPinCategoryCursor.getString(2);

                // An empty result makes the reads throw. The catch prints the error and the
                // Completable still completes.
                if (!getPinIconMap().containsKey(mapPinCategoryId)) {
                    Bitmap markerIcon = createPinIcon(context, iconUrl);
                    Bitmap composedMarkerBitmap = composePinBitmap(context, markerIcon, color);
                    getPinIconMap().put(mapPinCategoryId, composedMarkerBitmap);

                    Bitmap composedSelectedMarkerBitmap = composeSelectedPinBitmap(context, markerIcon, color);
                    getSelectedPinIconMap().put(mapPinCategoryId, composedSelectedMarkerBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                savedPinCategoryCursor.close();
            }

            // Completable.fromCallable discards the returned value. Completion is signalled when
            // the lambda returns.
            return Completable.complete();
        });
    }

    /**
     * Finds every category used by the map's POIs and stages, plus its saved pin category. It
     * enables each category and all of that category's POI types.
     */
    public Completable initializeMapPinCategories(Database db, long mapId) {
        return Completable.fromCallable(() -> {
            // UNION merges the three id lists into one set of distinct category ids.
            String query = TextHelper.newBuilderWithLong("SELECT DISTINCT MapPinCategories.MapPinCategoryId FROM POI INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, json_each(MapIds) WHERE json_each.value = ", mapId,
                            " UNION " +
                                    "SELECT DISTINCT MapPinCategories.MapPinCategoryId FROM Stages INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, json_each(MapIds) " +
                                    "WHERE json_each.value = ").append(mapId).append(" " +
                            "UNION " +
                            "SELECT DISTINCT MapPinCategories.MapPinCategoryId " +
                            "FROM Maps INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = ")
                    .append(mapId).toString();
            Cursor cursor = db.rawQuery(query);

            try {
                while (cursor.moveToNext()) {
                    long filterId = cursor.getLong(0);

                    // initializeMapPinTypes opens a second cursor on the same database while this
                    // one is still being iterated.
                    initializeMapPinTypes(db, mapId, filterId);

                    getCategoryFilterMap().put(filterId, true);
                }
            } finally {
                cursor.close();
            }

            return Completable.complete();
        });
    }

    /**
     * Loads the map's parking lots as type 4 pins. Each lot's status becomes one of the three
     * STATUS_* categories, and each lot gets its own icons. The method also prepares saved pin
     * category icons and enables all three statuses.
     */
    public Completable initializeParkingMap(Context context, Database db, long mapId) {
        return Completable.fromCallable(() -> {
            // The literal 4 in the SELECT supplies the type, which makes the marker keys "4_" plus
            // ParkingId.
            Cursor parkingLocationCursor = TextHelper.rawQueryWithId("SELECT ParkingId, ParkingName, Lat, Long, ParkingStatus, ParkingTypes.ParkingTypeColor, 4 FROM Parking INNER JOIN ParkingTypes ON Parking.ParkingTypeId = ParkingTypes.ParkingTypeId, json_each(MapIds) WHERE json_each.value = ", mapId, db);

            try {
                while (parkingLocationCursor.moveToNext()) {
                    long entityId = parkingLocationCursor.getLong(0);
                    String title = parkingLocationCursor.getString(1);
                    double latitude = parkingLocationCursor.getDouble(2);
                    double longitude = parkingLocationCursor.getDouble(3);
                    String statusName = parkingLocationCursor.getString(4);
                    long categoryId;
                    String categoryName;

                    // Matching ignores case. "Closed" maps to 2 and "Full" to 3, and any other
                    // text, such as "Open", falls through to 1.
                    if (statusName.equalsIgnoreCase("Closed")) {
                        categoryId = STATUS_CLOSED;
                        categoryName = context.getString(R.string.parking_closed);
                    } else if (statusName.equalsIgnoreCase("Full")) {
                        categoryId = STATUS_FULL;
                        categoryName = context.getString(R.string.parking_full);
                    } else {
                        categoryId = STATUS_OPEN;
                        categoryName = context.getString(R.string.parking_open);
                    }

                    String color = parkingLocationCursor.getString(5);
                    int type = parkingLocationCursor.getInt(6);

                    Pin pin = new Pin();
                    pin.setEntityId(entityId);
                    pin.setName(title);
                    pin.setLatitude(latitude);
                    pin.setLongitude(longitude);
                    pin.setCanGroup(false);
                    pin.setColor(color);
                    pin.setMapPinCategoryName(categoryName);
                    // The lot id is used as its category id, because the icon depends on both the
                    // lot's status and its color.
                    pin.setMapPinCategoryId(entityId);
                    pin.setType(type);

                    // Once cached, a lot's icons are not rebuilt. A later status change keeps the
                    // old bitmap until the icon maps are replaced.
                    if (!getPinIconMap().containsKey(entityId)) {
                        Bitmap markerIcon = createParkingPinIcon(context, pin, categoryId, false);
                        getPinIconMap().put(entityId, markerIcon);

                        Bitmap composedSelectedMarkerBitmap = createParkingPinIcon(context, pin, categoryId, true);
                        getSelectedPinIconMap().put(entityId, composedSelectedMarkerBitmap);
                    }

                    // Parking pins go into the marker map but not into pinsOnMap. They are shown
                    // or hidden only through updateParkingCategory.
                    getMarkerMap().put(type + "_" + entityId, pin);
                    // The recorded status is what updateParkingCategory compares against.
                    mEntityCategoryMap.put(entityId, categoryId);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                parkingLocationCursor.close();
            }

            // The saved pin category icon is prepared the same way as in initializeMap.
            Cursor savedPinCategoryCursor = db.rawQuery("SELECT MapPinCategories.MapPinCategoryId, MapPinCategories.IconUrl, MapPinCategories.CategoryColor FROM MapPinCategories INNER JOIN Maps ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = " + mapId + " LIMIT 1");

            try {
                savedPinCategoryCursor.moveToFirst();
                long mapPinCategoryId = savedPinCategoryCursor.getLong(0);
                String iconUrl = savedPinCategoryCursor.getString(1);
                String color = savedPinCategoryCursor.getString(2);

                if (!getPinIconMap().containsKey(mapPinCategoryId)) {
                    Bitmap markerIcon = createPinIcon(context, iconUrl);
                    Bitmap composedMarkerBitmap = composePinBitmap(context, markerIcon, color);
                    getPinIconMap().put(mapPinCategoryId, composedMarkerBitmap);

                    Bitmap composedSelectedMarkerBitmap = composeSelectedPinBitmap(context, markerIcon, color);
                    getSelectedPinIconMap().put(mapPinCategoryId, composedSelectedMarkerBitmap);
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                savedPinCategoryCursor.close();
            }

            // All three statuses start enabled. getMapPinCategories(Context) reads these entries.
            getCategoryFilterMap().put(STATUS_OPEN, true);
            getCategoryFilterMap().put(STATUS_CLOSED, true);
            getCategoryFilterMap().put(STATUS_FULL, true);

            return Completable.complete();
        });
    }

    /**
     * Defers SavedPinLoader to subscription and passes this view model so the loader can write
     * into its maps.
     */
    public Completable initializeSavedPins(Database db, long mapId, long mapPinCategoryId) {
        return Completable.fromCallable(new SavedPinLoader(this, mapPinCategoryId, db, mapId));
    }

    /**
     * Hides every loaded friend and marks each friend filter disabled. The friend entries stay in
     * mFriends, so updateFriendPin can show them again.
     */
    public void removeFriendsFromMap() {
        for (int i = 0; i < mFriends.size(); i++) {
            MapPinCategoryFilter pinFilter = mFriends.valueAt(i);
            // updateFriendPin emits a delete and removes the "3_" key from pinsOnMap, one friend
            // at a time.
            updateFriendPin(pinFilter.getId(), false);
        }
    }

    /**
     * Hides a saved pin and drops its key from pinsOnMap. Its marker, filter entry and database
     * row are untouched here.
     */
    public void removeSavedPin(long id) {
        Pin pin = getMarkerMap().get("2_" + id);
        getDeletePinSubject().onNext(pin);
        getPinsOnMap().remove("2_" + id);
    }

    /**
     * Icon maps are kept, so composed bitmaps are reused after a reset.
     */
    public void resetData() {
        // The subjects are not replaced either, so existing subscribers stay attached across a
        // reset.
        mMarkerMap.clear();
        mEntityCategoryMap.clear();
        mCategoryFilterMap.clear();
        mTypesFilterMap.clear();
        mPinsOnMap.clear();
        mFriends.clear();
    }

    /**
     * The parsing and saving work runs only when the Completable is subscribed.
     */
    public Completable saveParkingData(String response) {
        return Completable.fromCallable(new ParkingJsonImporter(response));
    }

    /**
     * Emits a single add for each friend filter and lists it as shown.
     */
    public void showFriendPins(List<MapPinCategoryFilter> friendsMap) {
        for (MapPinCategoryFilter item : friendsMap) {
            // The key comes from the filter's entity type and id. Friend filters carry type 3, so
            // for id 12345 the key is "3_12345", as createFriendFilter stored it.
            String key = item.getEntityType() + "_" + item.getId();

            getAddPinSubject().onNext(getMarkerMap().get(key));
            getPinsOnMap().add(key);
        }
    }

    /**
     * Shows or hides every POI, stage and saved pin of one category on this map, then records the
     * category's enabled state.
     */
    public void updateCategory(Database db, long mapPinCategoryId, long mapId, boolean enabled) {
        // Each SELECT tags its ids with 0, 1 or 2, so each row rebuilds its "type_id" marker key.
        StringBuilder locationQueryBuilder = TextHelper.newBuilderWithLong("SELECT POI.MapPinId, 0 FROM POI, json_each(MapIds) WHERE json_each.value = ", mapId, " AND POI.MapPinCategoryId = ");
        locationQueryBuilder.append(mapPinCategoryId);
        TextHelper.appendWithLong(locationQueryBuilder, " UNION SELECT Stages.StageId, 1 FROM Stages, json_each(MapIds) WHERE json_each.value = ", mapId, " AND Stages.MapPinCategoryId = ");
        locationQueryBuilder.append(mapPinCategoryId);
        TextHelper.appendWithLong(locationQueryBuilder, " UNION SELECT SavedPin.SavedPinId, 2 FROM SavedPin WHERE MapId = ", mapId, " AND SavedPin.MapPinCategoryId = ");
        String locationQuery = locationQueryBuilder.append(mapPinCategoryId).toString();

        Cursor cursor = db.rawQuery(locationQuery);

        try {
            List<Pin> pinList = new ArrayList<>();
            List<Pin> pinDeleteList = new ArrayList<>();

            // Pins are collected into lists so the map view receives one batch per call.
            while (cursor.moveToNext()) {
                long entityId = cursor.getLong(0);
                int type = cursor.getInt(1);

                // Enabling appends keys without checking for duplicates. Disabling removes one
                // occurrence of each key.
                if (enabled) {
                    pinList.add(getMarkerMap().get(type + "_" + entityId));
                    getPinsOnMap().add(type + "_" + entityId);
                } else {
                    pinDeleteList.add(getMarkerMap().get(type + "_" + entityId));
                    getPinsOnMap().remove(type + "_" + entityId);
                }
            }

            // Both lists are emitted on every call, and one of them is empty. For enabled true,
            // four matches give an add list of four and an empty delete list.
            getAddPinListSubject().onNext(pinList);
            getDeletePinListSubject().onNext(pinDeleteList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // The state is stored after the cursor is closed. It is stored even if building the lists
        // failed.
        getCategoryFilterMap().put(mapPinCategoryId, enabled);
    }

    /**
     * Shows or hides one friend and updates that friend's filter. The friend must have been loaded
     * by getFacebookFriends, because the filter is looked up in mFriends.
     */
    public void updateFriendPin(long id, boolean enabled) {
        if (enabled) {
            getAddPinSubject().onNext(getMarkerMap().get("3_" + id));
            getPinsOnMap().add("3_" + id);
        } else {
            getDeletePinSubject().onNext(getMarkerMap().get("3_" + id));
            getPinsOnMap().remove("3_" + id);
        }

        // The filter is changed in place, so lists that already hold it, such as the one returned
        // by getFacebookFriends, see the new state.
        MapPinCategoryFilter pinFilter = mFriends.get(id);
        pinFilter.setEnabled(enabled);
    }

    /**
     * Shows or hides the parking lots whose recorded status equals the given STATUS_* value, then
     * stores that state in the category filter map.
     */
    public void updateParkingCategory(long mapPinCategoryId, boolean enabled) {
        Set<java.util.Map.Entry<Long, Long>> set = mEntityCategoryMap.entrySet();
        Iterator<java.util.Map.Entry<Long, Long>> iterator = set.iterator();

        while(iterator.hasNext()) {
            java.util.Map.Entry<Long, Long> pair = iterator.next();
            long entityId = pair.getKey();
            long categoryId = pair.getValue();

            // For example, with lots 7 (open) and 8 (closed), passing 2 and false emits one
            // delete, for "4_8".
            if (categoryId == mapPinCategoryId) {
                if (enabled) {
                    getAddPinSubject().onNext(getMarkerMap().get("4_" + entityId));
                } else {
                    getDeletePinSubject().onNext(getMarkerMap().get("4_" + entityId));
                }
            }
        }

        getCategoryFilterMap().put(mapPinCategoryId, enabled);
    }

    /**
     * Shows or hides a single saved pin and records its state under the saved pin id in
     * mTypesFilterMap.
     */
    public void updateSavedPins(long savedPinId, boolean enabled) {
        if (enabled) {
            getAddPinSubject().onNext(getMarkerMap().get("2_" + savedPinId));
            getPinsOnMap().add("2_" + savedPinId);
        } else {
            getDeletePinSubject().onNext(getMarkerMap().get("2_" + savedPinId));
            getPinsOnMap().remove("2_" + savedPinId);
        }

        getTypesFilterMap().put(savedPinId, enabled);
    }

    /**
     * Shows or hides every POI of one pin type on this map, then records the type's state.
     */
    public void updateType(Database db, long mapPinTypeId, long mapId, boolean enabled) {
        // Only POIs carry pin types, so every row is tagged 0 and the keys are "0_" plus MapPinId.
        String locationQuery = TextHelper.newBuilderWithLong("SELECT POI.MapPinId, 0 FROM POI, json_each(MapIds) WHERE json_each.value = ", mapId, " AND POI.MapPinTypeId = ")
                .append(mapPinTypeId).toString();

        Cursor cursor = db.rawQuery(locationQuery);

        try {
            List<Pin> pinList = new ArrayList<>();
            List<Pin> pinDeleteList = new ArrayList<>();

            while (cursor.moveToNext()) {
                long entityId = cursor.getLong(0);
                int type = cursor.getInt(1);

                if (enabled) {
                    pinList.add(getMarkerMap().get(type + "_" + entityId));
                    getPinsOnMap().add(type + "_" + entityId);
                } else {
                    pinDeleteList.add(getMarkerMap().get(type + "_" + entityId));
                    getPinsOnMap().remove(type + "_" + entityId);
                }
            }

            getAddPinListSubject().onNext(pinList);
            getDeletePinListSubject().onNext(pinDeleteList);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            cursor.close();
        }

        // As in updateCategory, the state is stored even if building the lists failed.
        getTypesFilterMap().put(mapPinTypeId, enabled);
    }

    /**
     * Loads only the map's saved pins as type 2 pins, composes their category icons once, and
     * enables each pin. It does not add them to pinsOnMap.
     */
    public Completable initializeSavedPins(Context context, Database db, long mapId) {
        return Completable.fromCallable(() -> {
            Cursor locationCursor = TextHelper.rawQueryWithId("SELECT SavedPinId, Name, Latitude, Longitude, MapPinCategories.IconUrl, MapPinCategories.CanGroup, MapPinCategories.CategoryColor, MapPinCategories.MapPinCategoryName, SavedPin.MapPinCategoryId, 2 FROM SavedPin INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = SavedPin.MapPinCategoryId WHERE MapId = ", mapId, db);

            try {
                while (locationCursor.moveToNext()) {
                    long entityId = locationCursor.getLong(0);
                    String title = locationCursor.getString(1);
                    double latitude = locationCursor.getDouble(2);
                    double longitude = locationCursor.getDouble(3);
                    String iconUrl = locationCursor.getString(4);
                    boolean canGroup = locationCursor.getInt(5) == 1;
                    String color = locationCursor.getString(6);
                    String mapPinCategoryName = locationCursor.getString(7);
                    long mapPinCategoryId = locationCursor.getLong(8);
                    int type = locationCursor.getInt(9);

                    Pin pin = new Pin();
                    pin.setEntityId(entityId);
                    pin.setName(title);
                    pin.setLatitude(latitude);
                    pin.setLongitude(longitude);
                    pin.setIconUrl(iconUrl);
                    pin.setCanGroup(canGroup);
                    pin.setColor(color);
                    pin.setMapPinCategoryName(mapPinCategoryName);
                    pin.setMapPinCategoryId(mapPinCategoryId);
                    pin.setType(type);

                    if (!mPinIconMap.containsKey(mapPinCategoryId)) {
                        Bitmap markerIcon = createPinIcon(context, iconUrl);
                        Bitmap composedMarkerBitmap = composePinBitmap(context, markerIcon, color);
                        mPinIconMap.put(mapPinCategoryId, composedMarkerBitmap);

                        Bitmap composedSelectedMarkerBitmap = composeSelectedPinBitmap(context, markerIcon, color);
                        mSelectedPinIconMap.put(mapPinCategoryId, composedSelectedMarkerBitmap);
                    }

                    // Each saved pin is enabled under its own id, which getSavedPins and
                    // updateSavedPins use.
                    mTypesFilterMap.put(entityId, true);
                    mMarkerMap.put(type + "_" + entityId, pin);
                }
            } finally {
                locationCursor.close();
            }

            return Completable.complete();
        });
    }

    /**
     * Lists the categories used by the map's POIs, its stages and its saved pin category, all
     * sorted together by SortOrder. Each entry's enabled state comes from the category filter map.
     */
    public List<MapPinCategoryFilter> getMapPinCategories(Database db, long mapId) {
        List<MapPinCategoryFilter> mapPinCategories = new ArrayList<>();
        // The union is wrapped in a subquery so a single ORDER BY sorts every branch. A category
        // used by both POIs and stages appears twice, once with entity type 0 and once with 1.
        String query = TextHelper.newBuilderWithLong("SELECT * FROM (SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 0, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder FROM POI INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = POI.MapPinCategoryId, json_each(MapIds) WHERE json_each.value = ", mapId, " UNION SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 1, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder FROM Stages INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Stages.MapPinCategoryId, json_each(MapIds) WHERE json_each.value = ")
                .append(mapId).append(" " +
                        "UNION SELECT DISTINCT MapPinCategories.MapPinCategoryId, MapPinCategories.MapPinCategoryName, 2, MapPinCategories.IconUrl, MapPinCategories.CategoryColor, MapPinCategories.SortOrder " +
                        "FROM Maps INNER JOIN MapPinCategories ON MapPinCategories.MapPinCategoryId = Maps.SavedPinCategoryId WHERE MapId = ").append(mapId).append(") ORDER BY SortOrder ASC")
                .toString();
        Cursor cursor = db.rawQuery(query);

        try {
            while (cursor.moveToNext()) {
                long mapPinCategoryId = cursor.getLong(0);
                String name = cursor.getString(1);
                // The entity type is the branch literal: 0 for POI, 1 for stage and 2 for the
                // saved pin category.
                int entityType = cursor.getInt(2);
                String imageUrl = cursor.getString(3);
                String color = cursor.getString(4);

                MapPinCategoryFilter filter = new MapPinCategoryFilter();
                filter.setId(mapPinCategoryId);
                filter.setName(name);
                filter.setEntityType(entityType);
                filter.setImageUrl(imageUrl);
                // The enabled state is filled in by initializeMapPinCategories or updateCategory
                // under the same category id.
                filter.setEnabled(getCategoryFilterMap().get(mapPinCategoryId));
                filter.setColor(color);

                mapPinCategories.add(filter);
            }
        } finally {
            cursor.close();
        }

        return mapPinCategories;
    }
}
