// Stand-in for the host web server: opens the database, runs the schemas, and serves the five controllers
// (/api/*) and the stand-in APIs of the two products and of the host (/standin/*) with Jetty and Jersey.
package standin;

import com.adventnet.db.api.RelationalAPI;
import com.me.dc.common.api.annotations.CustomerSegmented;
import com.me.dc.common.api.response.DCAPIResponse;
import com.me.dc.common.api.utils.DCAPIException;
import com.me.rmm.license.api.v1.controller.EndpointsController;
import com.me.rmm.server.api.v1.controller.RebrandController;
import com.me.rmm.server.api.v1.controller.RemoteOfficeController;
import com.me.rmm.server.api.v1.controller.RmmCustomerController;
import com.me.rmm.server.api.v1.controller.RmmIntegrationController;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.security.Principal;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.Arrays;
import java.util.EnumSet;

import javax.servlet.DispatcherType;
import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.MultipartConfigElement;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.ws.rs.container.ContainerRequestContext;
import javax.ws.rs.container.ContainerRequestFilter;
import javax.ws.rs.container.DynamicFeature;
import javax.ws.rs.container.PreMatching;
import javax.ws.rs.container.ResourceInfo;
import javax.ws.rs.core.FeatureContext;
import javax.ws.rs.core.MediaType;
import javax.ws.rs.core.Response;
import javax.ws.rs.core.SecurityContext;
import javax.ws.rs.ext.ExceptionMapper;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.FilterHolder;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.glassfish.jersey.jackson.JacksonFeature;
import org.glassfish.jersey.server.ResourceConfig;
import org.glassfish.jersey.server.filter.RolesAllowedDynamicFeature;
import org.glassfish.jersey.servlet.ServletContainer;

public class Launcher {

    public static void main(String[] args) throws Exception {
        start(Integer.parseInt(HostSettings.get("rmm.port")), HostSettings.get("rmm.db.url"), args).join();
    }

    /** Port 0 takes a free port; the DC and OpManager product rows get the bound one. */
    public static Server start(int port, String dbUrl, String... sqlFiles) throws Exception {
        RelationalAPI.initialize(dbUrl);
        try (Connection c = RelationalAPI.getInstance().getConnection()) {
            // A file database keeps the tables: its schemas run on the first start only.
            if (!c.getMetaData().getTables(null, null, "CUSTOMERINFO", null).next()) {
                runScript(c, "classpath:/host-schema.sql");
            }
            if (!c.getMetaData().getTables(null, null, "ADSPRODUCTDETAILS", null).next()) {
                runScript(c, "classpath:/rmm-schema.sql");
            }
            for (String file : sqlFiles) {
                runScript(c, file);
            }
        }
        String host = HostSettings.get("rmm.host");
        Server server = new Server(new InetSocketAddress(host, port));
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(jersey(new ResourceConfig(RemoteOfficeController.class, RmmCustomerController.class,
                RebrandController.class, RmmIntegrationController.class, EndpointsController.class)
                .register(RolesAllowedDynamicFeature.class).register(DCAPIExceptionMapper.class).register(SignIn.class)
                .register(CustomerHeader.class)), "/api/*");
        context.addServlet(jersey(new ResourceConfig().packages("standin.dc", "standin.opm", "standin.host")), "/standin/*");
        context.addFilter(new FilterHolder(new MultipartFilter()), "/*", EnumSet.of(DispatcherType.REQUEST));
        server.setHandler(context);
        server.start();
        try (Connection c = RelationalAPI.getInstance().getConnection();
             PreparedStatement ps = c.prepareStatement("UPDATE ADSProductDetails SET PROTOCOL = ?, HOST = ?, PORT = ? WHERE TAG_NAME IN ('DC', 'OpManager')")) {
            ps.setString(1, "http");
            ps.setString(2, host);
            ps.setInt(3, ((ServerConnector) server.getConnectors()[0]).getLocalPort());
            ps.executeUpdate();
        }
        return server;
    }

    private static void runScript(Connection c, String file) throws Exception {
        try (PreparedStatement ps = c.prepareStatement("RUNSCRIPT FROM ?")) {
            ps.setString(1, file);
            ps.execute();
        }
    }

    private static ServletHolder jersey(ResourceConfig config) {
        ServletHolder holder = new ServletHolder(new ServletContainer(config.register(JacksonFeature.class)));
        holder.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        return holder;
    }

    /** A DCAPIException becomes its status with {"errorCode", "errorMsg"}. */
    public static class DCAPIExceptionMapper implements ExceptionMapper<DCAPIException> {
        @Override
        public Response toResponse(DCAPIException e) {
            return StandInJdbc.error(e.getStatus().getStatusCode(), e.getErrorCode(), e.getErrorMsg());
        }
    }

    /** A method marked @CustomerSegmented(requireCustomerID = true) is answered 400 without an X-Customer header. */
    public static class CustomerHeader implements DynamicFeature {
        @Override
        public void configure(ResourceInfo resource, FeatureContext context) {
            CustomerSegmented segmented = resource.getResourceMethod().getAnnotation(CustomerSegmented.class);
            if (segmented != null && segmented.requireCustomerID()) {
                context.register((ContainerRequestFilter) request -> {
                    String customer = request.getHeaderString("X-Customer");
                    if (customer == null || customer.isEmpty()) {
                        request.abortWith(DCAPIResponse.missingHeaderErrorResponse("X-Customer"));
                    }
                }, ContainerRequestFilter.class);
            }
        }
    }

    /** Signs every request in as one user with the roles of the rmm.roles setting (read per request). */
    @PreMatching
    public static class SignIn implements ContainerRequestFilter {
        @Override
        public void filter(ContainerRequestContext request) {
            request.setSecurityContext(new SecurityContext() {
                public Principal getUserPrincipal() {
                    return () -> "admin";
                }
                public boolean isUserInRole(String role) {
                    return Arrays.stream(HostSettings.get("rmm.roles").split(",")).map(String::trim).anyMatch(role::equals);
                }
                public boolean isSecure() {
                    return false;
                }
                public String getAuthenticationScheme() {
                    return SecurityContext.BASIC_AUTH;
                }
            });
        }
    }

    /** Parses a multipart body up front so that getParameter sees its text fields. */
    public static class MultipartFilter implements Filter {
        public void init(FilterConfig config) {
        }
        public void doFilter(ServletRequest req, ServletResponse res, FilterChain chain) throws IOException, ServletException {
            String type = req.getContentType();
            if (type != null && type.startsWith(MediaType.MULTIPART_FORM_DATA)) {
                ((HttpServletRequest) req).getParts();
            }
            chain.doFilter(req, res);
        }
        public void destroy() {
        }
    }
}
