/*
 * Holds the partners to display, loaded by make from a list of partner ids. The public list is
 * read by PartnersAdapter and sorted in place by PartnersFragment.
 */
package com.bridania.master.lineup.partner;

import com.bridania.master.database.Database;
import com.bridania.master.model.Partners;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;
import com.bridania.master.util.Utils;

import java.util.List;

public class PartnersDataSet implements DataSet {
    //Holds our list of Partner Objects.
    public List<Partners> partnerList;

    /**
     * The list comes straight from Utils.loadPartnersFromIds. Ordering for display happens later
     * in PartnersFragment.load.
     */
    public static PartnersDataSet make(List<Long> partnerIds, Database db){
        PartnersDataSet ds = new PartnersDataSet();

        ds.partnerList = Utils.loadPartnersFromIds(partnerIds);


        ModelCore core = ModelCore.getCore();

        return ds;

    }
}
