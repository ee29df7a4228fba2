/*
 * Defines one recorded rule event as a DBFlow row in PresenceLogsDatabase: the rule's id, name and
 * type, plus the time it was recorded. Getters and setters expose the columns, and toString builds
 * a readable multi-line summary. Type maps text labels to the kinds of rule.
 */
package com.bridania.master.developer;

import com.raizlabs.android.dbflow.annotation.Column;
import com.raizlabs.android.dbflow.annotation.PrimaryKey;
import com.raizlabs.android.dbflow.annotation.Table;
import com.raizlabs.android.dbflow.structure.BaseModel;

import app.broadcast.TextHelper;

import java.text.DateFormat;
import java.text.SimpleDateFormat;

@Table(database=PresenceLogsDatabase.class)
public class RecordedRuleObject extends BaseModel {

    @Column
    @PrimaryKey(autoincrement=true)
    public long id;

    @Column
    public long ruleId;

    @Column
    public long timestamp;

    @Column
    public String name;

    @Column
    public Type type;

    public RecordedRuleObject() {}

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public long getRuleId() {
        return ruleId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public Type getType() {
        return type;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setRuleId(long id) {
        this.ruleId = id;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toString() {
        // Two-digit month, day and year, then hour and minute on a 24-hour clock, in the default
        // time zone. format takes the long timestamp as a Number of milliseconds.
        DateFormat dateFormat = new SimpleDateFormat("MM/dd/yy - HH:mm");

        return TextHelper.newBuilder("Rule ID: ")
                .append(ruleId)
                .append("\nRule Type: ")
                .append(type)
                .append("\nRule Name: ")
                .append(name)
                .append("\nTime: ")
                .append(dateFormat.format(timestamp))
                .toString();

    }

    public enum Type {

        beacon("Beacon"),
        geo("Geofence"),
		unknown("null");

        public String label;

        Type(String label) {
            this.label = label;
        }

        /**
         * Matches labels, not constant names, and ignores case. Geofence returns geo, but the text
         * geo matches no label and returns unknown. Null or any other unmatched text also returns
         * unknown.
         */
        public static Type fromString(String text) {
            if (text != null) {
                for(Type b : Type.values()){
                    if(text.equalsIgnoreCase(b.label)){
                        return b;
                    }
                }
            }
            return unknown;
        }

    }
}
