// Stand-in for the host's settings: host-settings.properties (stubs/), each value overridable by a Java system property of the same name.
package standin;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.util.Properties;

public class HostSettings {

    private static final Properties FILE = new Properties();

    static {
        try (InputStream in = HostSettings.class.getResourceAsStream("/host-settings.properties")) {
            FILE.load(in);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The system property of that name, else the file's value, else null. */
    public static String get(String name) {
        return System.getProperty(name, FILE.getProperty(name));
    }
}
