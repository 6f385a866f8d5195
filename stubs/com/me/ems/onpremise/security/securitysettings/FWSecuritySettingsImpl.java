// Stand-in for the host's security-settings score: the checks a product's score inherits, read from host-settings.properties (stubs/).
package com.me.ems.onpremise.security.securitysettings;

import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;

import standin.HostSettings;

public class FWSecuritySettingsImpl {

    protected void setSecureCommunicationEnabled(SecuritySettingsModel model) {
        score(model, "secureCommunicationEnabled", "isSecureCommunicationEnabled");
    }

    protected void setThirdPartSSLCertificateUsed(SecuritySettingsModel model) {
        score(model, "thirdPartySSLCertificateUsed", "isThirdPartySSLCertificateUsed");
    }

    protected void setTwoFactorEnabled(SecuritySettingsModel model) {
        score(model, "twoFactorEnabled", "isTwoFactorEnabled");
    }

    protected void setBackUpPassword(SecuritySettingsModel model) {
        score(model, "backUpPasswordSet", "isBackUpPasswordSet");
    }

    /** Products override this check. */
    protected void setDefaultAdminDisabled(SecuritySettingsModel model) throws Exception {
    }

    /** Products override this check. */
    protected void setCentralServerUpgrade(SecuritySettingsModel model) {
    }

    /** One point to the total; one to the secure score when the setting is on. */
    private void score(SecuritySettingsModel model, String setting, String key) {
        boolean on = Boolean.parseBoolean(HostSettings.get(setting));
        model.incrementBasicSettingTotalScore(1.0);
        if (on) {
            model.incrementBasicSettingSecureScore(1.0);
        }
        model.setBasicSettings(key, on);
    }
}
