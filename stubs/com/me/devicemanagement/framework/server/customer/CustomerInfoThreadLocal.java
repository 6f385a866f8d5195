// Stand-in for the host's per-thread customer context: holds whether customer filtering is skipped on this thread.
package com.me.devicemanagement.framework.server.customer;

public class CustomerInfoThreadLocal {

    private static final ThreadLocal<String> SKIP_CUSTOMER_FILTER = new ThreadLocal<>();

    public static String getSkipCustomerFilter() {
        return SKIP_CUSTOMER_FILTER.get();
    }

    public static void setSkipCustomerFilter(String skipCustomerFilter) {
        SKIP_CUSTOMER_FILTER.set(skipCustomerFilter);
    }
}
