// Test hook of the app update stand-in (no Huawei class): the market offers no update, and only a
// test's own call here makes it offer one.
package com.huawei.hms.jos;

public class StandInMarket {

    /** The next AppUpdateClient.checkAppUpdate answers that the given version is available. */
    public static void offerUpdate(String version) {
        AppUpdateClient.offeredVersion = version;
    }
}
