package com.zenlenia.destinyinventorymanager;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.zenlenia.destinyinventorymanager";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "2.0.742";
  public static final int VERSION_CODE = 96;
}
