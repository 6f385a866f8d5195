// Stand-in for the host's security settings, setting defaultAdminDisabled of host-settings.properties (stubs/).
package com.me.ems.onpremise.security.securitysettings;

import standin.HostSettings;

public class SecuritySettingsUtil {

    private static final SecuritySettingsUtil INSTANCE = new SecuritySettingsUtil();

    public static SecuritySettingsUtil getInstance() {
        return INSTANCE;
    }

    public boolean isDefaultAdminDisabled() {
        return Boolean.parseBoolean(HostSettings.get("defaultAdminDisabled"));
    }
}
