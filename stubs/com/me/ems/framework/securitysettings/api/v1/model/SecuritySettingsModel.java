// Stand-in for the host's security-settings model: basic settings, total and secure scores, extra values.
package com.me.ems.framework.securitysettings.api.v1.model;

import java.util.LinkedHashMap;
import java.util.Map;

public class SecuritySettingsModel {

    private final Map<String, Object> basicSettings = new LinkedHashMap<>();
    private final Map<String, Object> extraValues = new LinkedHashMap<>();
    private double basicSettingTotalScore;
    private double basicSettingSecureScore;

    public void setBasicSettings(String key, Object value) {
        basicSettings.put(key, value);
    }

    public void setExtraVal(String key, Object value) {
        extraValues.put(key, value);
    }

    public void incrementBasicSettingTotalScore(double points) {
        basicSettingTotalScore += points;
    }

    public void incrementBasicSettingSecureScore(double points) {
        basicSettingSecureScore += points;
    }

    public Map<String, Object> getBasicSettings() {
        return basicSettings;
    }

    public Map<String, Object> getExtraValues() {
        return extraValues;
    }

    public double getBasicSettingTotalScore() {
        return basicSettingTotalScore;
    }

    public double getBasicSettingSecureScore() {
        return basicSettingSecureScore;
    }
}
