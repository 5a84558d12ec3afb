package jalnetia.app.barcode.client.android;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "jalnetia.app.barcode.client.android";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "4.2";
  public static final int VERSION_CODE = 12;
}
