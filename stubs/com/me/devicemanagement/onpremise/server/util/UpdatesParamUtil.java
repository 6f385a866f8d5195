// Stand-in for the host's update-check values (LATEST_BUILD_VERSION, UPDATE_MESSAGE_PRIORITY, UPDATE_DOWNLOAD_URL), read from host-settings.properties (stubs/).
package com.me.devicemanagement.onpremise.server.util;

import standin.HostSettings;

public class UpdatesParamUtil {

    /** The value, or null when unset. */
    public static String getUpdParameter(String name) {
        return HostSettings.get(name);
    }
}
