/*
 * Local SQL store for proximity rules, groups, reactions and time windows, plus the tables linking
 * them and their status. There is one database per app id, named from the global preferences with
 * a dash and the id appended. A new database gets all ten tables, while one upgraded from below
 * version 5 gets only the three status tables.
 */
package com.bridania.master.proximity;

import android.content.Context;

import com.bridania.master.database.Database;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.GroupStatus;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionStatus;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.RuleStatus;
import com.bridania.master.proximity.models.TimeWindow;

public class ProximityDatabase extends Database {

    public ProximityDatabase(Context context, int appId) {
        // For example, a configured base name and appId 7 give base-7, so each app id has its own
        // database.
        super(context, PreferencesFactory.getGlobalPreferences().getProximityDatabaseName() +"-"+appId);
    }

    @Override
    public int getVersion() {
        return 5;
    }

    @Override
    public void onCreate() {
        execSQL(Reaction.getSqlCreateString());
        execSQL(Group.getSqlCreateString());
        execSQL(Rule.getSqlCreateString());
        execSQL(TimeWindow.getSqlCreateString());
        execSQL(RuleGroup.getSqlCreateString());
        execSQL(GroupReaction.getSqlCreateString());
        execSQL(ReactionsGroups.getSqlCreateString());
        execSQL(RuleStatus.getSqlCreateString());
        execSQL(GroupStatus.getSqlCreateString());
        execSQL(ReactionStatus.getSqlCreateString());
    }

    @Override
    public int onUpgrade(int oldVersion, int currentVersion) {
        // Databases at versions 1 to 4 lack the three status tables. Any exception while creating
        // them is caught and dropped, so the method still returns currentVersion.
        if(oldVersion < 5) {
            try {
                execSQL(RuleStatus.getSqlCreateString());
                execSQL(GroupStatus.getSqlCreateString());
                execSQL(ReactionStatus.getSqlCreateString());
            } catch (Exception e) {}
        }
        return currentVersion;
    }
}
