/*
 * Global switches: a mutable CVC flag that starts true, and a test-environment check that returns
 * BuildConfig.DEBUG.
 */
package core;

import eu.quamera.pia.BuildConfig;

/** Where the SDK runs: the test terminal in debug builds; and whether the card form asks for the CVC. */
public final class EnvironmentConfig {

    public static boolean showCvc = true;

    private EnvironmentConfig() {
    }

    public static boolean isTestEnvironment() {
        return BuildConfig.DEBUG;
    }
}
