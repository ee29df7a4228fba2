/*
 * Stores links between rules and groups as rows of rule id and group id pairs. storeRuleGroup
 * inserts one pair at a time. deleteTable clears rows through a delete call with no selection
 * rather than dropping the table.
 */
package com.bridania.master.proximity.models;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseFactory;

public class RuleGroup {

    // Database fields
    public static final class Columns {
        public static final String TABLE_NAME = "rule_group";

        public static final String KEY_ID = "id";
        public static final String KEY_RULE_ID = "rule_id";
        public static final String KEY_GROUP_ID = "group_id";
    }

    public long id;
    public long ruleId;
    public long groupId;

    public RuleGroup() {
        ruleGroupObjectCount++;
        printLogs();
    }

    public static String getSqlCreateString() {
        StringBuilder builder = new StringBuilder();
        builder.append("CREATE TABLE IF NOT EXISTS ").append(RuleGroup.Columns.TABLE_NAME).append("(")
                .append(RuleGroup.Columns.KEY_ID).append(" INTEGER PRIMARY KEY,")
                .append(RuleGroup.Columns.KEY_RULE_ID).append(" INTEGER,")
                .append(RuleGroup.Columns.KEY_GROUP_ID).append(" INTEGER")
                .append(")");
        return builder.toString();
    }

    /**
     * Takes the group first and then the rule. No id is put, so the INTEGER PRIMARY KEY column is
     * assigned by SQLite, and repeated calls with the same pair add duplicate rows.
     */
    public static void storeRuleGroup(long groupId, long ruleId) {
        ContentValues values = new ContentValues();
        values.put( RuleGroup.Columns.KEY_RULE_ID, ruleId );
        values.put( RuleGroup.Columns.KEY_GROUP_ID, groupId );
        DatabaseFactory.getProximityDatabase().insert(RuleGroup.Columns.TABLE_NAME, values);
    }

    public static void deleteTable() {
        DatabaseFactory.getProximityDatabase().delete(RuleGroup.Columns.TABLE_NAME, null);
    }

    public static void incrementObjectCountAndPrint() {
        ruleGroupObjectCount++;
        printLogs();
    }

    public static void printLogs() {}

    /**
     * Static count of RuleGroup constructions and explicit increments.
     */
    public static int ruleGroupObjectCount;
}
