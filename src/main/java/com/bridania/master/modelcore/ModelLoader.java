/*
 * Turns JSON objects read from a JsonReader into ContentValues field by field, writes nested
 * records into database tables, and reads typed column values back from Cursors. Subclasses
 * register one JsonParser per field through putParserHelper. parseModel then walks one object and
 * hands each field to its parser. Overlay arrays and address objects instead go to a loader from
 * rootLoader.getSpecificLoader and are written through persistData. The static PARENT_ID fields on
 * StageAddress and MapPinAddress are shared state: they are set while a parent is parsed and read
 * when its nested address is stored. The opt* readers wrap the read* readers and turn any failure
 * into a default value.
 */
package com.bridania.master.modelcore;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;

import com.bridania.master.database.Database;
import com.bridania.master.model.MapPinAddress;
import com.bridania.master.model.POI;
import com.bridania.master.model.Stage;
import com.bridania.master.model.StageAddress;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;

import app.broadcast.TextHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONArray;

public abstract class ModelLoader {
    private static final String TAG = ModelLoader.class.getSimpleName();

    public abstract Collection<String> getSupportedSubpackages();

    /**
     * Field names in the order they were first registered, without duplicates; mParserMap holds
     * the parser for each name, and a later registration replaces the earlier parser.
     */
    private final ArrayList<String> mFieldNames = new ArrayList<>();
    public final Map<String, JsonParser> mParserMap = new HashMap<>();

    public final ArrayList<String> getFieldNames() {
        return mFieldNames;
    }

    public abstract String getTableName();

    public abstract String getSqlCreateString();

    public abstract HashMap<String, HashMap<String, String>> getTableHashMap();

    public abstract Model.ModelType getModelType();

    public abstract String getIdColumnName();

    public abstract Model loadModel(Cursor cursor);

    /**
     * The base version throws, so only subclasses that override it can load a sub-model by id.
     */
    public Model loadModel(Model.ModelType sub_model, long id) {
        throw new UnsupportedOperationException();
    }

    /**
     * parseModel calls this on rootLoader for "ImageOverlays", "ColorOverlays", "MapPinAddress"
     * and "Address". The root loader therefore has to override it whenever the JSON can contain
     * those fields.
     */
    public ModelLoader getSpecificLoader(String type) {
        throw new UnsupportedOperationException();
    }

    /**
     * An implementation must consume exactly one JSON value, null included. A leftover token would
     * be read as the next field name by parseModel.
     */
    public interface JsonParser {
        void parse(JsonReader reader, ContentValues cv) throws IOException;
    }

    public static class JsonBooleanParser implements JsonParser {
        public final String columnName;

        public JsonBooleanParser(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues cv) throws IOException {
            final boolean value;
            // JSON null is stored as false, so an explicit null and false cannot be told apart in
            // cv.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                value = false;
            } else {
                value = reader.nextBoolean();
            }
            cv.put(columnName, value);
        }
    }

    public static class JsonLongParser implements JsonParser {
        public final String columnName;

        public JsonLongParser(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues cv) throws IOException {
            final long value;
            // JSON null is stored as 0 rather than leaving the column out.
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                value = 0;
            } else {
                value = reader.nextLong();
            }
            cv.put(columnName, value);
        }
    }

    public static class JsonStringParser implements JsonParser {
        public final String columnName;

        public JsonStringParser(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues cv) throws IOException {
            String value;
            // Unlike the numeric parsers, null is kept: the token is checked here, consumed by
            // nextNull below, and a null value is put for the column.
            if (reader.peek() == JsonToken.NULL) {
                value = null;
            } else {
                value = reader.nextString();
            }
            if (value == null) {
                reader.nextNull();
            }
            cv.put(columnName, value);
        }
    }

    public static class JsonStringArrayParser implements JsonParser {
        public final String columnName;

        public JsonStringArrayParser(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues cv) throws IOException {
            // The array is stored as JSON text, e.g. ["a","b"] becomes the string ["a","b"]; a
            // JSON null stores "[]".
            JSONArray value = new JSONArray();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else {
                reader.beginArray();
                while (reader.hasNext()) {
                    value.put(reader.nextString());
                }
                reader.endArray();
            }
            cv.put(columnName, value.toString());
        }
    }

    public static class JsonLongArrayParser implements JsonParser {
        public final String columnName;

        public JsonLongArrayParser(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues cv) throws IOException {
            // For example [3, 5] is stored as the text [3,5]; an element that is not a whole
            // number makes nextLong throw.
            JSONArray value = new JSONArray();
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
            } else {
                reader.beginArray();
                while (reader.hasNext()) {
                    value.put(reader.nextLong());
                }
                reader.endArray();
            }
            cv.put(columnName, value.toString());
        }
    }

    public static class JsonDoubleParser implements JsonParser {
        public final String columnName;

        public JsonDoubleParser(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues cv) throws IOException {
            final double value;
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                value = 0;
            } else {
                value = reader.nextDouble();
            }
            cv.put(columnName, value);
        }
    }

    public static class JsonDoubleStringParser implements JsonParser {
        public final String columnName;

        public JsonDoubleStringParser(String columnName) {
            this.columnName = columnName;
        }

        @Override
        public void parse(JsonReader reader, ContentValues cv) throws IOException {
            final String value;
            if (reader.peek() == JsonToken.NULL) {
                reader.nextNull();
                value = "0";
            } else {
                // The number is stored as text, e.g. 2 becomes "2.0"; a JSON null stores "0".
                value = Double.toString(reader.nextDouble());
            }
            cv.put(columnName, value);
        }
    }

    public ModelLoader() {
        this(true);
    }

    /**
     * Pass false for records without IsRemoved. persistData reads IsRemoved for every table except
     * the two overlay tables.
     */
    public ModelLoader(boolean addIsRemovedColumn) {
        if (addIsRemovedColumn) {
            putParserHelper("IsRemoved", new JsonBooleanParser("IsRemoved"));
        }
    }

    /**
     * Replacing a parser keeps the field at its original position in mFieldNames.
     */
    public final void putParserHelper(String fieldName, JsonParser parser) {
        if (!mFieldNames.contains(fieldName)) {
            mFieldNames.add(fieldName);
        }
        mParserMap.put(fieldName, parser);
    }

    /**
     * Expects the reader to be at the start of an object. Returns the columns filled by registered
     * parsers and writes nested records as a side effect. An exception thrown inside a single
     * parser is printed and that field is left out of cv. Any other failure is rethrown wrapped in
     * a RuntimeException.
     */
    public ContentValues parseModel(JsonReader reader, ModelLoader rootLoader, Database database) throws IOException {
        HashSet<String> unknownFieldNames = new HashSet<>();
        final ContentValues cv = new ContentValues();
        ContentValues pendingMapPinAddress = null;
        try {
            reader.beginObject();
            while (reader.hasNext()) {
                String fieldName = reader.nextName();
                switch (fieldName) {
                    case "ImageOverlays":
                    case "ColorOverlays":
                        // Each element is one object. The inner parseModel consumes it whole, so
                        // hasNext moves on, and the result is written keyed on FilterOverlayId.
                        reader.beginArray();
                        while (reader.hasNext()) {
                            ModelLoader l = rootLoader.getSpecificLoader(fieldName);
                            persistData(fieldName, "FilterOverlayId", l.parseModel(reader, rootLoader, database), database);
                        }
                        reader.endArray();
                        break;
                    case "MapPinAddress": {
                        JsonToken peek = reader.peek();
                        if (peek == null || JsonToken.NULL.name().equalsIgnoreCase(peek.name())) {
                            reader.skipValue();
                        } else if (peek == JsonToken.BEGIN_OBJECT) {
                            ModelLoader l = rootLoader.getSpecificLoader(fieldName);
                            // Stored once the whole object is read, so the parent id is known
                            // whatever the field order.
                            pendingMapPinAddress = l.parseModel(reader, rootLoader, database);
                        }
                        break;
                    }
                    case "Address": {
                        JsonToken peek = reader.peek();
                        if (peek == null || JsonToken.NULL.name().equalsIgnoreCase(peek.name())) {
                            reader.skipValue();
                        } else if (peek == JsonToken.BEGIN_OBJECT) {
                            ModelLoader l = rootLoader.getSpecificLoader(fieldName);
                            ContentValues result = l.parseModel(reader, rootLoader, database);
                            // StageId must be read before Address for the right StageId to be
                            // attached.
                            final Long parentId = StageAddress.PARENT_ID;
                            // If no StageLoader has set PARENT_ID yet, the address is stored
                            // without a StageId.
                            if (parentId != null) {
                                result.put("StageId", parentId);
                            }
                            persistData("Address", "AddressId", result, database);
                        }
                        break;
                    }
                    default: {
                        JsonParser parser = mParserMap.get(fieldName);
                        if (parser == null) {
                            unknownFieldNames.add(fieldName);
                            reader.skipValue();
                        } else {
                            try {
                                parser.parse(reader, cv);
                                // The id just parsed is copied into the shared static so that
                                // nested addresses read in this or later objects can attach to it.
                                if (this instanceof POI.POILoader && fieldName.equalsIgnoreCase("MapPinId")) {
                                    MapPinAddress.PARENT_ID = cv.getAsLong("MapPinId");
                                } else if (this instanceof Stage.StageLoader && fieldName.equalsIgnoreCase("StageId")) {
                                    StageAddress.PARENT_ID = cv.getAsLong("StageId");
                                }
                            } catch (Exception e) {
                                // The field is dropped from cv and parsing goes on with the next
                                // name.
                                e.printStackTrace();
                            }
                        }
                    }
                }
            }

            // Written only after all fields are read, so a MapPinId that appears after
            // MapPinAddress in the JSON is still used.
            if (pendingMapPinAddress != null) {
                // A POI uses its own MapPinId; other loaders keep the shared static id.
                final Long parentId = this instanceof POI.POILoader
                        ? cv.getAsLong("MapPinId") : MapPinAddress.PARENT_ID;
                if (parentId != null) {
                    pendingMapPinAddress.put("MapPinId", parentId);
                }
                persistData("MapPinAddress", "AddressId", pendingMapPinAddress, database);
            }

            if (!unknownFieldNames.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                sb.append("Unknown field names: ");
                for (String name : unknownFieldNames) {
                    sb.append(name);
                    sb.append(" ");
                }
            }

            // Consumes the closing brace, leaving the caller's reader just past this object; the
            // overlay array loop relies on this.
            reader.endObject();
            return cv;
        } catch (Exception ex) {
            rootLoader.getClass().getSimpleName();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Inserts, updates or deletes one row keyed on pkColumnName. Example: with values
     * {AddressId=7, IsRemoved=true}, an existing row 7 is deleted, and if there is no row nothing
     * is written. With IsRemoved=false, an existing row is updated, and otherwise the values are
     * inserted.
     */
    public void persistData(String tableName, String pkColumnName, ContentValues values, Database database) {
        // Rows in the two overlay tables are never deleted here, because IsRemoved is not
        // consulted for them.
        boolean isTracksOrPreferences = tableName.equals("ImageOverlays") || tableName.equals("ColorOverlays");
        boolean isRemoved = !(isTracksOrPreferences) && values.getAsBoolean("IsRemoved");
        boolean shouldRemove = isRemoved && isRemoved;
        // Removed before any write, so IsRemoved is never stored as a column.
        values.remove("IsRemoved");

        // The key column must be present in values; its Long is unboxed here.
        long id = values.getAsLong(pkColumnName);
        String where = TextHelper.concatStrings(pkColumnName, "= ?");

        Cursor cursor = database.rawQuery("SELECT * FROM " + tableName + " WHERE " + where, new String[]{String.valueOf(id)});
        boolean newRow;
        try {
            // moveToFirst is true only when at least one row with this id already exists.
            newRow = cursor.moveToFirst();
        } finally {
            cursor.close();
        }

        if (newRow) {
            if (shouldRemove) {
                database.delete(tableName, where, new String[]{String.valueOf(id)});
            } else {
                String whereClause = pkColumnName + "=" + id;
                database.update(tableName, values, whereClause);
            }
        } else if (!shouldRemove) {
            database.insert(tableName, values);
        }
    }

    /**
     * Any exception from the read, such as a missing column or a stored value other than 0 or 1,
     * gives false.
     */
    public final boolean optBoolean(Cursor cursor, String name) {
        try {
            return readBoolean(cursor, name);
        } catch (Exception e) {
            return false;
        }
    }

    public final double optDouble(Cursor cursor, String name) {
        try {
            return readDouble(cursor, name);
        } catch (Exception e) {
            return 0;
        }
    }

    public final float optFloat(Cursor cursor, String name) {
        try {
            return readFloat(cursor, name);
        } catch (Exception e) {
            return 0;
        }
    }

    public final int optInt(Cursor cursor, String name) {
        try {
            return readInt(cursor, name);
        } catch (Exception e) {
            return 0;
        }
    }

    public final long optLong(Cursor cursor, String name) {
        try {
            return readLong(cursor, name);
        } catch (Exception e) {
            return 0;
        }
    }

    public final String optString(Cursor cursor, String name) {
        try {
            return readString(cursor, name);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Booleans are stored as the integers 0 and 1; any other stored value throws.
     */
    public final boolean readBoolean(Cursor cursor, String name) {
        try {
            int raw = cursor.getInt(cursor.getColumnIndex(name));
            switch (raw) {
                case 0:
                    return false;
                case 1:
                    return true;
                default:
                    throw new RuntimeException("boolean can only be 0 or 1");
            }
        } catch (CursorIndexOutOfBoundsException ex) {
            throw new RuntimeException(ex);
        }
    }

    public final double readDouble(Cursor cursor, String name) {
        try {
            return cursor.getDouble(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException ex) {
            throw new RuntimeException(ex);
        }
    }

    public final float readFloat(Cursor cursor, String name) {
        try {
            return cursor.getFloat(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException ex) {
            throw new RuntimeException(ex);
        }
    }

    public final int readInt(Cursor cursor, String name) {
        try {
            return cursor.getInt(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException ex) {
            throw new RuntimeException(ex);
        }
    }

    public final long readLong(Cursor cursor, String name) {
        try {
            return cursor.getLong(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException ex) {
            throw new RuntimeException(ex);
        }
    }

    public final String readString(Cursor cursor, String name) {
        try {
            return cursor.getString(cursor.getColumnIndex(name));
        } catch (CursorIndexOutOfBoundsException ex) {
            throw new RuntimeException(ex);
        }
    }
}
