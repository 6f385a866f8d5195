// Stand-in for the host's server utilities: the persistence service and time zone display.
package com.me.devicemanagement.framework.server.util;

import com.adventnet.persistence.JdbcPersistence;
import com.adventnet.persistence.Persistence;

import java.time.Instant;
import java.time.ZoneId;

public class SyMUtil {

    public static Persistence getPersistence() {
        return JdbcPersistence.INSTANCE;
    }

    /** A time zone id as shown to users, for example "(GMT+05:30) Asia/Kolkata". */
    public static String getFormattedTimeZone(String timeZoneId) {
        String offset = ZoneId.of(timeZoneId).getRules().getOffset(Instant.now()).getId();
        return "(GMT" + ("Z".equals(offset) ? "" : offset) + ") " + timeZoneId;
    }
}
