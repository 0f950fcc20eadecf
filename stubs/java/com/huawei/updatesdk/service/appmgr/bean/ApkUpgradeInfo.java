// Stands in for Huawei's update SDK com.huawei.updatesdk.service.appmgr.bean.ApkUpgradeInfo: the update
// info an update check carries when the market offers a newer version, naming that version.
package com.huawei.updatesdk.service.appmgr.bean;

import java.io.Serializable;

public class ApkUpgradeInfo implements Serializable {

    private final String version_;

    public ApkUpgradeInfo(String version) {
        this.version_ = version;
    }

    public String getVersion_() {
        return version_;
    }
}
