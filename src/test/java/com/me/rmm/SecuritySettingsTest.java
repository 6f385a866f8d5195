/*
 * Checks the security score model served at /standin/host/securitySettings, whose inputs are read
 * from system properties that each test sets through withSettings. basicSettingTotalScore counts
 * the checks that apply and basicSettingSecureScore counts those that pass, so each case below is
 * traced through both numbers.
 */
package com.me.rmm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import com.me.rmm.common.RmmProductLoader;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class SecuritySettingsTest extends ApiTestBase {

    /**
     * Settings are name, value pairs and are restored after the request.
     */
    private static JSONObject score(String... settings) throws Exception {
        return withSettings(() -> get("/standin/host/securitySettings"), settings).json();
    }

    @Test
    void defaultScore() throws Exception {
        JSONObject model = score();
        // four host checks, the upgrade check and two advisories; the free edition with the default
        // admin enabled leaves the admin check out
        assertEquals(7.0, model.getDouble("basicSettingTotalScore"));
        // Of the seven default checks, only one passes.
        assertEquals(1.0, model.getDouble("basicSettingSecureScore"));
        JSONObject basic = model.getJSONObject("basicSettings");
        assertEquals(true, basic.get("isCentralServerUpgraded"));
        assertFalse(basic.has("isDefaultAdminDisabled"));
        assertEquals("1", model.getJSONObject("extraValues").get("noOfTechBuy"));
    }

    @Test
    void scoreFollowsUpdateAdminAndAdvisorySettings() throws Exception {
        // Appending a digit gives a build the code treats as newer; 1.0.0 becomes 1.0.01.
        String newer = RmmProductLoader.getInstance().getValue("rmm_productversion") + "1";
        // Priority 1 with a newer build marks the server as not upgraded and a security fix as
        // available. It also passes the download URL through and takes the secure score to 0.
        JSONObject fix = score("LATEST_BUILD_VERSION", newer, "UPDATE_MESSAGE_PRIORITY", "1",
                "UPDATE_DOWNLOAD_URL", "http://localhost/servicepack");
        JSONObject basic = fix.getJSONObject("basicSettings");
        assertEquals(false, basic.get("isCentralServerUpgraded"));
        assertEquals(true, basic.get("isSecurityFixAvailable"));
        assertEquals("http://localhost/servicepack", basic.get("servicePackUrl"));
        assertEquals(0.0, fix.getDouble("basicSettingSecureScore"));

        // a newer version with fewer digits than the installed 1.0.0
        assertEquals(false, score("LATEST_BUILD_VERSION", "2.0", "UPDATE_MESSAGE_PRIORITY", "1")
                .getJSONObject("basicSettings").get("isCentralServerUpgraded"));

        // With priority 2 the newer build is ignored, so the server still counts as upgraded.
        JSONObject notFix = score("LATEST_BUILD_VERSION", newer, "UPDATE_MESSAGE_PRIORITY", "2");
        assertEquals(true, notFix.getJSONObject("basicSettings").get("isCentralServerUpgraded"));
        assertEquals(1.0, notFix.getDouble("basicSettingSecureScore"));

        // Disabling the default admin adds the admin check, raising the total from 7 to 8. That
        // check passes, so the secure score goes from 1 to 2.
        JSONObject admin = score("defaultAdminDisabled", "true");
        assertEquals(true, admin.getJSONObject("basicSettings").get("isDefaultAdminDisabled"));
        assertEquals(8.0, admin.getDouble("basicSettingTotalScore"));
        assertEquals(2.0, admin.getDouble("basicSettingSecureScore"));

        // Each advisory status of 1 adds one point.
        assertEquals(2.0, score("securityAdvisoryStatus", "1").getDouble("basicSettingSecureScore"));
        assertEquals(3.0, score("securityAdvisoryStatus", "1", "offlineSecurityAdvisoryStatus", "1")
                .getDouble("basicSettingSecureScore"));
    }
}
