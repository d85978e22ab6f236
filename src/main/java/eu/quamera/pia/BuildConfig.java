package eu.quamera.pia;

/** The SDK's build flags: a release build. */
public final class BuildConfig {
    public static final boolean DEBUG = false;
}
