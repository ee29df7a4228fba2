/*
 * Wraps DBFlow queries for RecordedRuleObject rows: reading all rows or a filtered subset,
 * deleting and saving. Every list query orders by the auto-increment id in descending order, so
 * the rows inserted last come first. getRulesForRuleIds merges one query per id and then restores
 * that order with RuleComparator.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.sql.language.Delete;
import com.raizlabs.android.dbflow.sql.language.Select;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class RecordedRuleObjectDao {

    public static List<RecordedRuleObject> getAll() {
        // Passing false to orderBy sorts in descending order.
        return new Select().from(RecordedRuleObject.class)
                .orderBy(RecordedRuleObject_Table.id, false)
                .queryList();
    }

    /**
     * Returns null when no row has this id.
     */
    public static RecordedRuleObject getItem(long id) {
        return new Select().from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.id.is(id))
                .querySingle();
    }

    /**
     * Both bounds are exclusive: with start 1000 and end 2000, rows stamped exactly 1000 or 2000
     * are left out.
     */
    public static List<RecordedRuleObject> getRulesBetweenTimestamps(long start, long end) {
        return new Select().from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.timestamp.greaterThan(start))
                .and(RecordedRuleObject_Table.timestamp.lessThan(end))
                .orderBy(RecordedRuleObject_Table.id, false)
                .queryList();
    }

    /**
     * LIKE treats % and _ in ruleName as wildcards. Without them it matches the whole name, and
     * SQLite compares ASCII letters without regard to case.
     */
    public static List<RecordedRuleObject> getRulesForName(String ruleName) {
        return new Select().from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.name.like(ruleName))
                .orderBy(RecordedRuleObject_Table.id, false)
                .queryList();
    }

    public static List<RecordedRuleObject> getRulesForRuleIds(long[] ruleIds) {

        List<RecordedRuleObject> items = new ArrayList<RecordedRuleObject>();

        // Runs one query per id. Duplicate ids add their rows twice, and an empty array returns an
        // empty list.
        for (long id : ruleIds) {
            List<RecordedRuleObject> sublist = new Select().from(RecordedRuleObject.class)
                    .where(RecordedRuleObject_Table.ruleId.is(id))
                    .orderBy(RecordedRuleObject_Table.id, false)
                    .queryList();

            items.addAll(sublist);
        }

        // Each sublist is already in descending order, but the joined list is grouped by id, so it
        // needs one sort over all rows.
        Collections.sort(items, new RuleComparator());

        return items;
    }

    public static List<RecordedRuleObject> getRulesForType(RecordedRuleObject.Type type) {
        return new Select().from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.type.is(type))
                .orderBy(RecordedRuleObject_Table.id, false)
                .queryList();
    }

    public static void removeAll() {
        // Deletes every row in the table.
        Delete.table(RecordedRuleObject.class);
    }

    public static void removeItem(long id) {
        new Delete().from(RecordedRuleObject.class)
                .where(RecordedRuleObject_Table.id.is(id))
                .execute();
    }

    public static void saveItem(RecordedRuleObject item) {
        // Delegates to BaseModel.save on the given row.
        item.save();
    }

    public static class RuleComparator implements Comparator<RecordedRuleObject> {

        @Override
        public int compare(RecordedRuleObject lhs, RecordedRuleObject rhs) {
            // Larger ids sort first: for rows with ids 5 and 9, compare(row 5, row 9) is 9 - 5 =
            // 4, which puts row 9 ahead.
            return (int) rhs.getId() - (int) lhs.getId();
        }
    }

}
