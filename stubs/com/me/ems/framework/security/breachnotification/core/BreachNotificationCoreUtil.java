// Stand-in for the host's security advisory (breach notification) status, setting securityAdvisoryStatus of host-settings.properties (stubs/).
package com.me.ems.framework.security.breachnotification.core;

import java.util.HashMap;
import java.util.Map;

import standin.HostSettings;

public class BreachNotificationCoreUtil {

    private static final BreachNotificationCoreUtil INSTANCE = new BreachNotificationCoreUtil();

    public static BreachNotificationCoreUtil getInstance() {
        return INSTANCE;
    }

    public Map<String, Object> getUserInfo() {
        Map<String, Object> info = new HashMap<>();
        info.put("securityAdvisoryStatus", Integer.valueOf(HostSettings.get("securityAdvisoryStatus")));
        return info;
    }
}
