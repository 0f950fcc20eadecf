// Stands in for Huawei's com.huawei.hms.jos.AppUpdateClient. No app market is rebuilt: the check
// answers that there is no update, unless a test called StandInMarket.offerUpdate(version); the next
// check then hands that version as update info, and showUpdateDialog shows a plain dialog in place of
// the market's update screen.
package com.huawei.hms.jos;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;

import com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo;
import com.huawei.updatesdk.service.otaupdate.CheckUpdateCallBack;

public class AppUpdateClient {

    /** Status value for "no update available". */
    private static final int NO_UPGRADE_INFO = 3;
    /** Status value for "update available". */
    private static final int HAS_UPGRADE_INFO = 7;

    /** The version the market offers at the next check, or null. */
    static String offeredVersion;

    /** Answers at once through onUpdateInfo: the offered version as update info, else no update. */
    public void checkAppUpdate(Context context, CheckUpdateCallBack callBack) {
        String version = offeredVersion;
        offeredVersion = null;
        if (version == null) {
            callBack.onUpdateInfo(new Intent().putExtra("status", NO_UPGRADE_INFO));
        } else {
            callBack.onUpdateInfo(new Intent().putExtra("status", HAS_UPGRADE_INFO)
                    .putExtra("updatesdk_update_info", new ApkUpgradeInfo(version)));
        }
    }

    /** Shows the offered version on the given screen; it can be closed unless mustUpdate. */
    public void showUpdateDialog(Context context, ApkUpgradeInfo info, boolean mustUpdate) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle("发现新版本")
                .setMessage("新版本：" + info.getVersion_())
                .setCancelable(!mustUpdate);
        if (!mustUpdate) {
            builder.setPositiveButton("关闭", null);
        }
        builder.show();
    }
}
