// Stand-in for the host's per-thread customer context under its older package name: the same thread-local.
package com.adventnet.sym.server.admin;

public class CustomerInfoThreadLocal extends com.me.devicemanagement.framework.server.customer.CustomerInfoThreadLocal {
}
