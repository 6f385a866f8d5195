// Stand-in for the host's message strings: bundles RmmMessages (own) and HostMessages (stubs/).
package com.adventnet.i18n;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class I18N {

    private static final String[] BUNDLES = {"RmmMessages", "HostMessages"};

    public static String getMsg(String key, Object... args) {
        for (String bundle : BUNDLES) {
            try {
                String text = ResourceBundle.getBundle(bundle).getString(key);
                return (args == null || args.length == 0) ? text : MessageFormat.format(text, args);
            } catch (MissingResourceException e) {
                // not in this bundle
            }
        }
        return key;
    }
}
