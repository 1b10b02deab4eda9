package com.accenture.lincoln.mylincolnmobilecn;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.lincoln.mlmchina";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "lincoln";
  public static final int VERSION_CODE = 20170401;
  public static final String VERSION_NAME = "1.0.5";
  public static final boolean DEBUGGABLE = false;
  public static final boolean IS_QA_ENV = false;
}
