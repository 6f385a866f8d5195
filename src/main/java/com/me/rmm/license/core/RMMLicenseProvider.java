/*
 * Hands this product's code the LicenseProvider that the host framework's getInstance returns.
 */
package com.me.rmm.license.core;

import com.me.devicemanagement.framework.server.license.LicenseProvider;

public class RMMLicenseProvider {

    /**
     * The host's license.
     */
    public static LicenseProvider getGeneralLicenseAPI() {
        return LicenseProvider.getInstance();
    }
}
