package com.me.rmm.server.util;

/**
 * This is a class for defining the remote office related constants
 */
public class RMMRemoteOfficeConstants {

    /**
     * Keys for the remote office name and the probe-enabled flag.
     */
    public static final String REMOTE_OFFICE_NAME = "remoteOfficeName";
    public static final String IS_PROBE_ENABLED = "isProbeServerEnabled";

}
