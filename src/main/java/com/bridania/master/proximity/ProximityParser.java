/*
 * Replaces the stored proximity configuration with the one in a downloaded JSON object. parse
 * reads its "configurations" object and, for each of the rules, groups, reactions and
 * reactions_groups arrays present, stores every entry that fromJson returns and that passes the
 * checks for its kind. The rules, groups and reactions tables are emptied just before their array
 * is loaded, so a present array replaces the stored set, while an absent array leaves it as it
 * was.
 */
package com.bridania.master.proximity;

import com.bridania.master.proximity.models.Group;
import com.bridania.master.proximity.models.GroupReaction;
import com.bridania.master.proximity.models.ProximityBaseModel;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.models.ReactionsGroups;
import com.bridania.master.proximity.models.Rule;
import com.bridania.master.proximity.models.RuleGroup;
import com.bridania.master.proximity.models.TimeWindow;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProximityParser {
    public static void parse(JSONObject jsonConfig) {
        JSONObject root = jsonConfig.optJSONObject("configurations");

        if (root == null) {
            return;
        }

        //Initialize config JSONArrays
        JSONArray rules = root.optJSONArray("rules");
        JSONArray groups = root.optJSONArray("groups");
        JSONArray reactions = root.optJSONArray("reactions");
        JSONArray reactions_groups = root.optJSONArray("reactions_groups");

        //Remove all groups and reactions associations
        RuleGroup.deleteTable();
        GroupReaction.deleteTable();

        if (rules != null) {
            // One Rule instance is handed to fromJson for each entry, and whatever it returns is
            // the model checked and stored for that entry.
            Rule rule = new Rule();

            ProximityBaseModel.deleteTable(rule);

            for (int i = 0; i < rules.length(); i++) {
                JSONObject jsonRule = rules.optJSONObject(i);
                rule = Rule.fromJson(rule, jsonRule);

                // Besides failing isRuleValid, a rule is skipped when its type or its mode parsed
                // as unknown.
                if (rule != null && Rule.isRuleValid(rule) && rule.type != Rule.Type.unknown && rule.mode != Rule.Mode.unknown) {
                    ProximityBaseModel.createOrUpdateFromJSON(rule);
                }
            }
        }

        if (groups != null) {
            Group group = new Group();

            ProximityBaseModel.deleteTable(group);

            for (int i = 0; i < groups.length(); i++) {
                JSONObject jsonGroup = groups.optJSONObject(i);
                group = Group.fromJson(group, jsonGroup);

                if (group != null && group.mode != Group.Mode.unknown) {
                    ProximityBaseModel.createOrUpdateFromJSON(group);
                }
            }
        }

        if (reactions != null) {
            // This one TimeWindow is passed with every reaction into Reaction.fromJson.
            TimeWindow timeWindow = new TimeWindow();
            Reaction reaction = new Reaction();

            ProximityBaseModel.deleteTable(reaction);

            for (int i = 0; i < reactions.length(); i++) {
                JSONObject jsonReaction = reactions.optJSONObject(i);
                reaction = Reaction.fromJson(reaction, timeWindow, jsonReaction);

                if (reaction != null && reaction.type != Reaction.Type.unknown) {
                    ProximityBaseModel.createOrUpdateFromJSON(reaction);
                }
            }
        }

        // Stored reactions groups are not deleted first, so entries left out of a new config stay
        // in storage.
        if (reactions_groups != null) {
            ReactionsGroups reactionsGroups = new ReactionsGroups();

            for (int i = 0; i < reactions_groups.length(); i++) {
                JSONObject jsonReactionGroup = reactions_groups.optJSONObject(i);
                reactionsGroups = ReactionsGroups.fromJson(reactionsGroups, jsonReactionGroup);

                if (reactionsGroups != null) {
                    ProximityBaseModel.createOrUpdateFromJSON(reactionsGroups);
                }
            }
        }
    }
}
