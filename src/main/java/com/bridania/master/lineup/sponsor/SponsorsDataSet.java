/*
 * Builds a data set whose sponsor list is loaded by Utils from the given sponsor ids; make is the
 * factory that fills it.
 */
package com.bridania.master.lineup.sponsor;

import com.bridania.master.database.Database;
import com.bridania.master.model.Sponsors;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.List;

public class SponsorsDataSet implements DataSet {

    /**
     * Filled by make; null on an instance created directly.
     */
    public List<Sponsors> sponsorList;

    public static SponsorsDataSet make(List<Long> sponsorIds, Database db) {
        SponsorsDataSet dataSet = new SponsorsDataSet();

        dataSet.sponsorList = Utils.loadSponsorsFromIds(sponsorIds);
        ModelCore.getCore();
        return dataSet;
    }
}
