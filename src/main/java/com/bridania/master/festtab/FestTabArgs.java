package com.bridania.master.festtab;

/**
 *  Model class for the arguments that belong to a FestTab.
 *  Its type, key, and value will be stored into a Bundle
 *  and passed in to its FestTab's Fragment.
 */
public class FestTabArgs {
    /**
     * One of string, int, long, long_array or boolean; anything else is dropped.
     */
    public String type;
    public String key;
    public String value;
}
