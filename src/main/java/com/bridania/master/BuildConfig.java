package com.bridania.master;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.bridania.master";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "festapp";
  public static final String CORE_VERSION = "23.2.0";
}
