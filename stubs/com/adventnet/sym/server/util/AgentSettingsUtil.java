// Stand-in for the host's agent settings: whether the Linux agent is enabled for a customer.
package com.adventnet.sym.server.util;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;

public class AgentSettingsUtil {

    /** "true" or "false"; a customer with no setting has it off. */
    public String getLinuxSettingsfromCache(Long customerId) throws DataAccessException {
        Criteria criteria = new Criteria(Column.getColumn("LinuxAgentSettings", "CUSTOMER_ID"), customerId, 0);
        Row row = SyMUtil.getPersistence().get("LinuxAgentSettings", criteria).getRow("LinuxAgentSettings");
        return String.valueOf(row != null && Boolean.TRUE.equals(row.get("LINUX_ENABLED")));
    }
}
