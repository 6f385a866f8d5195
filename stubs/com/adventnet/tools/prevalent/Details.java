// Stand-in for the host's license file details of one product: the unpaid free edition, which has no component section.
package com.adventnet.tools.prevalent;

import java.util.Properties;

public class Details {

    /** The component's section, or null when the file has none. */
    public Properties getComponentProperties(String component) {
        return null;
    }
}
