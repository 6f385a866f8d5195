// Stand-in for the host's security-settings call: creates the model, has this product's implementation score it, answers it as JSON.
package standin.host;

import com.me.ems.framework.securitysettings.api.core.SecuritySettingsAPI;
import com.me.ems.framework.securitysettings.api.v1.model.SecuritySettingsModel;
import com.me.rmm.securitysettings.api.core.RMMFWSecuritySettingsImpl;

import javax.ws.rs.GET;
import javax.ws.rs.Path;
import javax.ws.rs.Produces;
import javax.ws.rs.core.MediaType;

@Path("host/securitySettings")
public class SecuritySettingsResource {

    @GET
    @Produces(MediaType.APPLICATION_JSON)
    public SecuritySettingsModel getSecuritySettings() throws Exception {
        SecuritySettingsModel model = new SecuritySettingsModel();
        SecuritySettingsAPI api = new RMMFWSecuritySettingsImpl();
        api.getSecuritySettings(model);
        return model;
    }
}
