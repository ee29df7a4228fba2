/*
 * Records links between reactions and groups in the group_reaction table. getSqlCreateString gives
 * its DDL, storeGroupReaction inserts one row per call and deleteTable empties the table.
 * storeGroupReaction does no lookup first, so storing the same pair twice gives two rows.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;

import com.bridania.master.database.Database;
import com.bridania.master.database.DatabaseFactory;

public class GroupReaction {

    public long id;
    public long groupId;
    public long reactionId;

    /**
     * Incremented once per GroupReaction constructed.
     */
    public static int groupReactionObjectCount = 0;

    public static final class Columns {
        public static final String TABLE_NAME = "group_reaction";

        public static final String KEY_ID = "id";
        public static final String KEY_GROUP_ID = "group_id";
        public static final String KEY_REACTION_ID = "reaction_id";
    }

    public GroupReaction() {
        incrementObjectCountAndPrint();
    }

    public static String getSqlCreateString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(Columns.TABLE_NAME)
                .append("(")
                .append(Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                .append(Columns.KEY_GROUP_ID).append(" INTEGER,")
                .append(Columns.KEY_REACTION_ID).append(" INTEGER")
                .append(")");
        return builder.toString();
    }

    public static void incrementObjectCountAndPrint() {
        groupReactionObjectCount++;
        printLogs();
    }

    public static void printLogs() {
    }

    /**
     * Takes the reaction id first and the group id second, the reverse of the column order. The id
     * column is not set here.
     */
    public static void storeGroupReaction(long reactionId, long groupId) {
        ContentValues composite = new ContentValues();
        composite.put(Columns.KEY_GROUP_ID, groupId);
        composite.put(Columns.KEY_REACTION_ID, reactionId);
        DatabaseFactory.getProximityDatabase().insert(Columns.TABLE_NAME, composite);
    }

    public static void deleteTable() {
        Database db = DatabaseFactory.getProximityDatabase();
        db.delete(Columns.TABLE_NAME, null);
    }
}
