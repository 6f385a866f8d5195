// Stand-in for the host's product URL settings, read from host-settings.properties (stubs/).
package com.me.devicemanagement.framework.webclient.common;

import standin.HostSettings;

public class ProductUrlLoader {

    private static final ProductUrlLoader INSTANCE = new ProductUrlLoader();

    public static ProductUrlLoader getInstance() {
        return INSTANCE;
    }

    public String getValue(String key) {
        return HostSettings.get(key);
    }
}
