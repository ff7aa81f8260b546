package com.zalnovo.goodpromise;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "goodpromise.zalnovo.com";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 23052301;
  public static final String VERSION_NAME = "1.0.9";
}
