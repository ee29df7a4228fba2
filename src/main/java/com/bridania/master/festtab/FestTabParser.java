/*
 * Turns tab JSON text into a FestTabScreen: the root needs title, default_tab and a tabs array,
 * each tab needs name, fragment and an args array that may be empty, and each arg needs type, key
 * and value.
 */
package com.bridania.master.festtab;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *  Simple Json parser for tab activity json files
 */
public class FestTabParser {

    public FestTabScreen parseTabFile(String file) {
        FestTabScreen screen = new FestTabScreen();

        try {
            List<FestTab> tabList = new ArrayList<>();

            JSONObject json = new JSONObject(file);
            screen.title = json.getString("title");
            screen.defaultTab = json.getInt("default_tab");
            JSONArray tabs = json.getJSONArray("tabs");

            for (int i=0; i < tabs.length(); i++) {
                FestTab tab = new FestTab();

                JSONObject js = tabs.getJSONObject(i);
                String name = js.getString("name");
                String fragment = js.getString("fragment");
                JSONArray args = js.getJSONArray("args");

                List<FestTabArgs> festTabArgs = new ArrayList<>();

                for (int j = 0; j < args.length(); j++) {
                    FestTabArgs festTabArg = new FestTabArgs();
                    JSONObject arg = args.getJSONObject(j);
                    festTabArg.type = arg.getString("type");
                    festTabArg.key = arg.getString("key");
                    festTabArg.value = arg.getString("value");
                    festTabArgs.add(festTabArg);
                }

                tab.name = name;
                tab.fragment = fragment;
                tab.args = festTabArgs;
                tabList.add(tab);
            }

            // festTabs is assigned only after every tab parses, so a missing key or malformed JSON
            // leaves it null, while title and defaultTab keep whatever was read before the error.
            screen.festTabs = tabList;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return screen;
    }
}
