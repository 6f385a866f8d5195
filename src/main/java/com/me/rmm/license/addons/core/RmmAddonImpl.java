package com.me.rmm.license.addons.core;

import com.adventnet.tools.prevalent.Details;
import com.me.rmm.license.addons.impl.RmmNcmAddonImpl;

import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

/**
 * Base of the licensed addons: each addon counts, lists and deletes the endpoints it manages.
 */
public abstract class RmmAddonImpl {

    protected static Logger logger = Logger.getLogger("RmmLogger");
    protected static Logger licenseLogger = Logger.getLogger("RmmLicenseLogger");

    /**
     * Names of the known addons, each served by getAddon.
     */
    public static final List<String> ADDON_NAMES = List.of("ncmAddon");

    public abstract int getPurchasedEndpointsCount(Map<String, Details> componentLicenseFileDetails) throws Exception;

    public abstract int getPurchasedEndpointsCount() throws Exception;

    public abstract int getFreeEditionEndpointsCount();

    public abstract int getManagedEndpointsCount();

    public abstract List getManagedEndpointsDetails(Map params) throws Exception;

    public abstract Map deleteManagedEndpoints(Boolean inverseDelete, List<Map> deleteList) throws Exception;

    /**
     * A missing or blank count is 0; any other text must be an integer.
     */
    protected int parseCountToInt(String count) {
        return (count == null || count.trim().isEmpty()) ? 0 : Integer.parseInt(count.trim());
    }

    /**
     * The addon for a name, or null when there is no such addon.
     */
    public static RmmAddonImpl getAddon(String addonName) {
        if ("ncmAddon".equals(addonName)) {
            return new RmmNcmAddonImpl();
        }
        return null;
    }
}
