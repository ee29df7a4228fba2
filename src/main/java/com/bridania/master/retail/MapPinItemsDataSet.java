/*
 * Builds a DataSet of menu items together with a map from each item's map pin id to its POI,
 * resolved through ModelCore. All three factories finish in makeFromMapPinItemList. make loads the
 * items from ids through Utils, while makeFromMapPinItemAddTried joins an added list and a tried
 * list and also keeps both source lists.
 */
package com.bridania.master.retail;

import com.bridania.master.model.MapPinItems;
import com.bridania.master.model.POI;
import com.bridania.master.modelcore.Model;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MapPinItemsDataSet implements DataSet {

    public List<MapPinItems> mapPinItemsList;
    public List<MapPinItems> addedItemsList;
    public List<MapPinItems> triedItemsList;

    public Map<Long, POI> poiMap;

    public static MapPinItemsDataSet makeFromMapPinItemAddTried(List<MapPinItems> addedItemsList,
            List<MapPinItems> triedItemsList) {

        List<MapPinItems> combinedList = new ArrayList<>();

        // Added items come first, then tried items. An item present in both lists appears twice in
        // the combined list.
        combinedList.addAll(addedItemsList);
        combinedList.addAll(triedItemsList);

        MapPinItemsDataSet dataSet = makeFromMapPinItemList(combinedList);

        dataSet.addedItemsList = addedItemsList;
        dataSet.triedItemsList = triedItemsList;

        return dataSet;
    }

    public static MapPinItemsDataSet make(List<Long> ids) {

        List<MapPinItems> list = Utils.loadMapPinItemsFromIds(ids);

        return makeFromMapPinItemList(list);
    }

    public static MapPinItemsDataSet makeFromMapPinItemList(List<MapPinItems> mapPinItemsList) {
        ModelCore core = ModelCore.getCore();

        MapPinItemsDataSet dataSet = new MapPinItemsDataSet();

        if (dataSet.mapPinItemsList != null) {
            dataSet.mapPinItemsList.clear();
        }
        // The caller's list is stored as is, so later changes to it show up in this data set.
        dataSet.mapPinItemsList = mapPinItemsList;
        dataSet.poiMap = new HashMap<>();

        for (MapPinItems item : dataSet.mapPinItemsList) {
            Long poiId = item.getMapPinId();

            POI poi = null;
            // Lookup failures are silently skipped. A map pin whose POI cannot be loaded gets no
            // map entry, so readers must expect a missing key. Items that share a pin write the
            // same key again.
            try {
                poi = (POI) core.requestModel(Model.ModelType.POI, poiId);
                dataSet.poiMap.put(poiId, poi);
            } catch (Exception ignored) {
            }
        }

        return dataSet;
    }

}
