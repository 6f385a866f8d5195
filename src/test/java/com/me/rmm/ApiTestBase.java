/*
 * Starts one embedded server per JVM through Launcher, on a port the OS picks, backed by an H2
 * in-memory database, and gives subclasses helpers against it. startLauncher has to run before
 * call, get or sql, since base is only set there. JUnit's BeforeAll runs it for every subclass,
 * and the null check makes each later class reuse the same server and database. call and get send
 * HTTP through one shared client, sql runs parameterised updates, and withSettings wraps a call in
 * temporary system properties.
 */
package com.me.rmm;

import com.adventnet.db.api.RelationalAPI;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.concurrent.Callable;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;

import standin.HostSettings;
import standin.Launcher;

/** Starts the launcher once per JVM on a free port with its own in-memory database; small HTTP and SQL helpers. */
public abstract class ApiTestBase {

    /**
     * The nanoTime suffix gives each JVM its own database name. DB_CLOSE_DELAY=-1 keeps the
     * in-memory data alive after the last connection closes, so rows written by sql stay visible
     * to the server.
     */
    protected static final String DB_URL = "jdbc:h2:mem:test" + System.nanoTime() + ";DB_CLOSE_DELAY=-1";
    private static final HttpClient CLIENT = HttpClient.newHttpClient();
    private static String base;

    @BeforeAll
    static synchronized void startLauncher() throws Exception {
        // Port 0 lets the OS choose a free port, and the port actually bound is read back from the
        // first connector.
        if (base == null) {
            Server server = Launcher.start(0, DB_URL);
            base = "http://" + HostSettings.get("rmm.host") + ":" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        }
    }

    public record Reply(int status, String body) {
        public JSONObject json() {
            return new JSONObject(body);
        }
    }

    /** headers: name, value, name, value... */
    protected static Reply call(String method, String path, String body, String... headers) throws Exception {
        // A null body sends no body, which is what get passes.
        HttpRequest.Builder request = HttpRequest.newBuilder(URI.create(base + path)).method(method,
                body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(body));
        // The builder takes headers as name, value pairs, so an odd count fails there.
        if (headers.length > 0) {
            request.headers(headers);
        }
        HttpResponse<String> response = CLIENT.send(request.build(), HttpResponse.BodyHandlers.ofString());
        return new Reply(response.statusCode(), response.body());
    }

    protected static Reply get(String path, String... headers) throws Exception {
        return call("GET", path, null, headers);
    }

    /**
     * Binds params in order to the 1-based placeholders and returns the count of updated rows.
     */
    protected static int sql(String statement, Object... params) throws Exception {
        try (Connection c = RelationalAPI.getInstance().getConnection(); PreparedStatement ps = c.prepareStatement(statement)) {
            for (int i = 0; i < params.length; i++) {
                ps.setObject(i + 1, params[i]);
            }
            return ps.executeUpdate();
        }
    }

    /** Runs the call with the settings (name, value, ...) set as system properties, then restores them. */
    protected static <T> T withSettings(Callable<T> call, String... settings) throws Exception {
        // One slot per name, value pair, so an odd trailing name is ignored; five arguments give
        // two pairs. setProperty returns the prior value, or null when there was none.
        String[] old = new String[settings.length / 2];
        for (int i = 0; i < old.length; i++) {
            old[i] = System.setProperty(settings[2 * i], settings[2 * i + 1]);
        }
        try {
            return call.call();
        } finally {
            for (int i = 0; i < old.length; i++) {
                // Restoring runs in finally even when the call throws. A null prior value means
                // the property was absent, so it is cleared rather than set back.
                if (old[i] == null) {
                    System.clearProperty(settings[2 * i]);
                } else {
                    System.setProperty(settings[2 * i], old[i]);
                }
            }
        }
    }
}
