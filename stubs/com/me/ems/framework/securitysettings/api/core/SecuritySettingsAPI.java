// Stand-in for the host's interface that each product's security-settings score implements.
package com.me.ems.framework.securitysettings.api.core;

import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;

public interface SecuritySettingsAPI {

    void getSecuritySettings(SecuritySettingsModel model) throws Exception;
}
