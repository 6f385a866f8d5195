// Stand-in for the host's database sync to subscribed servers; the stand-in host has no subscribers.
package com.me.dc.common.util;

public class RmmDbSyncUtil {

    public static void dbSyncWithSubscribers() {
    }
}
