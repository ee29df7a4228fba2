/*
 * Carries the sorted list built by MyMenuFragment.reload as a DataSet. makeFromMyMenuListItems
 * stores the list by reference, not as a copy.
 */
package com.bridania.master.retail.mymenu;

import com.bridania.master.modelcore.dataset.DataSet;

import java.util.List;

public class MyMenuListItemDataSet implements DataSet{

    public List<MyMenuFragment.MyMenuListItem> listItems;

    public static MyMenuListItemDataSet makeFromMyMenuListItems(List<MyMenuFragment.MyMenuListItem> listItems){
        MyMenuListItemDataSet dataSet = new MyMenuListItemDataSet();
        dataSet.listItems = listItems;
        return dataSet;
    }
}
