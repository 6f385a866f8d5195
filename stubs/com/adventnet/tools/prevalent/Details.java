// Stand-in for the host's licence file details of one product: the properties of each component section, filled by its caller.
package com.adventnet.tools.prevalent;

import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

public class Details {

    private final Map<String, Properties> components = new HashMap<>();

    public void setComponentProperties(String component, Properties properties) {
        components.put(component, properties);
    }

    /** The component's section, or null when the file has none. */
    public Properties getComponentProperties(String component) {
        return components.get(component);
    }
}
