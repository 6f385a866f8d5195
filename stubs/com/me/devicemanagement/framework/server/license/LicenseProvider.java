// Stand-in for the host's license: always the unpaid free edition (type "F", one technician); nothing changes that.
package com.me.devicemanagement.framework.server.license;

public class LicenseProvider {

    private static final LicenseProvider INSTANCE = new LicenseProvider();

    public static LicenseProvider getInstance() {
        return INSTANCE;
    }

    public String getLicenseType() {
        return "F";
    }

    public String getNoOfTechnicians() {
        return "1";
    }
}
