package uk.co.syrodex.myschoolapp.app;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "uk.co.syrodex.myschoolapp.app";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mainapp";
  public static final int VERSION_CODE = 326;
  public static final String VERSION_NAME = "2.3.34";
  public static final int USE_COMPOSE = 0;
  public static final int USE_LAST_UPDATE = 0;
  public static final int USE_STRONG_PASSWORD = 1;
}
