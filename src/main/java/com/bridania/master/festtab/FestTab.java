package com.bridania.master.festtab;

import java.util.List;

/**
 *   Model class for an individual tab within a FestTabActivity
 */
public class FestTab {
    /**
     * Fully qualified class name, loaded with Class.forName.
     */
    public String fragment;
    public String name;
    public List<FestTabArgs> args;
}
