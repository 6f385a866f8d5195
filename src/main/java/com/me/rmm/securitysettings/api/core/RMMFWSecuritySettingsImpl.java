/*
 * Scores the security settings of this edition by running a fixed series of checks on one
 * SecuritySettingsModel. Each check raises the basic total score and, when its setting is in the
 * secure state, the basic secure score as well. This class overrides two of the checks and adds a
 * private check that scores two advisory-status items; the other checks are inherited. The
 * finished model also carries the purchased technician count as an extra value.
 */
package com.me.rmm.securitysettings.api.core;

import com.me.devicemanagement.framework.server.license.LicenseProvider;
import com.me.devicemanagement.onpremise.server.util.UpdatesParamUtil;
import com.me.ems.framework.security.breachnotification.core.BreachNotificationCoreUtil;
import com.me.ems.framework.security.breachnotification.core.OfflineBreachNotificationCoreUtil;
import com.me.ems.framework.securitysettings.api.core.SecuritySettingsAPI;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import com.me.ems.onpremise.security.securitysettings.FWSecuritySettingsImpl;
import com.me.ems.onpremise.security.securitysettings.SecuritySettingsUtil;
import com.me.rmm.common.RmmProductLoader;

import java.util.logging.Level;
import java.util.logging.Logger;

public class RMMFWSecuritySettingsImpl extends FWSecuritySettingsImpl implements SecuritySettingsAPI{
	Logger logger = Logger.getLogger(RMMFWSecuritySettingsImpl.class.getName());
	/**
	 * Fetched once when the object is built and then reused by setDefaultAdminDisabled.
	 */
	private SecuritySettingsUtil opSecuritySettingsUtil = SecuritySettingsUtil.getInstance();
    
	/**
	 * An exception thrown by any step stops the steps after it and leaves the model partly scored.
	 */
	public void getSecuritySettings(SecuritySettingsModel model) throws Exception {
		setSecureCommunicationEnabled(model);
    	setDefaultAdminDisabled(model);
    	setThirdPartSSLCertificateUsed(model);
    	setTwoFactorEnabled(model);
    	setBackUpPassword(model);
    	setCentralServerUpgrade(model);
		setPersonalizedSecuritySettings(model);
    	model.setExtraVal("noOfTechBuy", LicenseProvider.getInstance().getNoOfTechnicians());
    }
    
	/**
	 * Scores two items, the online and the offline advisory status, at one point each. An item
	 * counts as secure only when its map holds 1 under securityAdvisoryStatus. The cast unboxes an
	 * Integer, so a missing key throws NullPointerException.
	 */
	private void setPersonalizedSecuritySettings(SecuritySettingsModel model) throws Exception {
		model.incrementBasicSettingTotalScore(1.0);
    	if((int) BreachNotificationCoreUtil.getInstance().getUserInfo().get("securityAdvisoryStatus") == 1)
    	{
    		model.incrementBasicSettingSecureScore(1.0);
    	}
      //Get the offline breach notification status
        model.incrementBasicSettingTotalScore(1.0);
    	if((int)OfflineBreachNotificationCoreUtil.getInstance().getOfflineBreachNotifyInfo().get("securityAdvisoryStatus") == 1)
    	{
    		model.incrementBasicSettingSecureScore(1.0);
    	}
	}

	/**
	 * The item is scored only for a licence type of T, a technician count other than 1, or an
	 * admin account that is already disabled. For example, a non-T licence with 1 technician and
	 * the admin still enabled adds nothing to either score and sets no flag.
	 */
	protected void setDefaultAdminDisabled(SecuritySettingsModel model) throws Exception {
        final boolean isDefaultAdminDisabled = this.opSecuritySettingsUtil.isDefaultAdminDisabled();
        if (((LicenseProvider.getInstance().getLicenseType().equalsIgnoreCase("T")) || (!LicenseProvider.getInstance().getNoOfTechnicians().equalsIgnoreCase("1"))) || isDefaultAdminDisabled) {
            model.incrementBasicSettingTotalScore(1.0);
            if (isDefaultAdminDisabled) {
                model.setBasicSettings("isDefaultAdminDisabled", Boolean.TRUE);
                model.incrementBasicSettingSecureScore(1.0);
            }
            else {
                model.setBasicSettings("isDefaultAdminDisabled", Boolean.FALSE);
            }
        }
    }
    
	/**
	 * Always adds one to the total score and withholds the secure point only when the running
	 * build is older than the latest build and the update priority is 1. A missing latest version
	 * counts as up to date, and equal versions leave isUpToDate true. A non-numeric segment throws
	 * NumberFormatException.
	 */
	protected void setCentralServerUpgrade(SecuritySettingsModel model) {
		logger.log(Level.INFO, "Inside setCentralServerUpgrade of RMMFWSecuritySettingsImpl");
        model.incrementBasicSettingTotalScore(1.0);
        final String latestVer = UpdatesParamUtil.getUpdParameter("LATEST_BUILD_VERSION");
        final String currentVer = RmmProductLoader.getInstance().getValue("rmm_productversion");
        boolean isUpToDate = true;
        boolean isSecurityFix = false;
        if (latestVer != null) {
            // Both versions compare segment by segment as integers, a missing segment counting as
            // 0, e.g. "11.10.0" is newer than "11.9.5".
            final String[] latestVerParts = latestVer.split("\\.");
            final String[] currentVerParts = currentVer.split("\\.");
            for (int i = 0; i < Math.max(latestVerParts.length, currentVerParts.length); i++) {
                final int intLatestVer = i < latestVerParts.length ? Integer.parseInt(latestVerParts[i]) : 0;
                final int intCurrentVer = i < currentVerParts.length ? Integer.parseInt(currentVerParts[i]) : 0;
                if (intCurrentVer != intLatestVer) {
                    // The first differing segment decides: current 11.1 against latest 11.2 gives
                    // false.
                    isUpToDate = intCurrentVer > intLatestVer;
                    break;
                }
            }
        }
        final String updPriority = UpdatesParamUtil.getUpdParameter("UPDATE_MESSAGE_PRIORITY");
        // A server that is behind with any other priority, such as 2, still earns the secure point
        // and is marked as upgraded.
        if (!isUpToDate && updPriority != null && updPriority.equals("1")) {
            isSecurityFix = true;
        }
        if (isSecurityFix) {
            model.setBasicSettings("isCentralServerUpgraded", false);
            model.setBasicSettings("isSecurityFixAvailable", isSecurityFix);
            model.setBasicSettings("servicePackUrl", UpdatesParamUtil.getUpdParameter("UPDATE_DOWNLOAD_URL"));
        }
        else {
            model.incrementBasicSettingSecureScore(1.0);
            model.setBasicSettings("isCentralServerUpgraded", true);
        }
    }

}
