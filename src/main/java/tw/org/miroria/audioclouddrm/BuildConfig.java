package tw.org.miroria.audioclouddrm;

public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "tw.org.miroria.audioclouddrm";
    public static final String BUILD_TYPE = "drmRelease";
    public static final int VERSION_CODE = 13;
    public static final String VERSION_NAME = "1.4.9";
}
