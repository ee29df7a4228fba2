/*
 * Contract for items with a settable name, long id and integer sort order.
 */
package com.bridania.master.model;

public interface FilterableType {

    public String getName();

    public void setName(String name);

    public long getId();

    public void setId(long id);

    public int getSortOrder();

    public void setSortOrder(int sortOrder);

}
