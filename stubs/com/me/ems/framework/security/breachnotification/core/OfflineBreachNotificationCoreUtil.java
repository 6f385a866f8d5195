// Stand-in for the host's offline security advisory (breach notification) status, setting offlineSecurityAdvisoryStatus of host-settings.properties (stubs/).
package com.me.ems.framework.security.breachnotification.core;

import java.util.HashMap;
import java.util.Map;

import standin.HostSettings;

public class OfflineBreachNotificationCoreUtil {

    private static final OfflineBreachNotificationCoreUtil INSTANCE = new OfflineBreachNotificationCoreUtil();

    public static OfflineBreachNotificationCoreUtil getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getOfflineBreachNotifyInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("securityAdvisoryStatus", Integer.valueOf(HostSettings.get("offlineSecurityAdvisoryStatus")));
        return info;
    }
}
