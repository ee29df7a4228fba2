package com.bridania.master;

/**
 * The concrete Application the manifest names; all start-up work is in MyApplication.
 */
public class App extends MyApplication {
}
