package com.me.rmm.util.settings;

import com.adventnet.ds.query.Column;
import com.adventnet.ds.query.Criteria;
import com.adventnet.persistence.DataAccess;
import com.adventnet.persistence.DataAccessException;
import com.adventnet.persistence.DataObject;
import com.adventnet.persistence.Row;
import com.me.devicemanagement.framework.server.util.SyMUtil;
import com.me.rmm.util.DBUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * Named settings of this product, kept in the RMMSettings table as JSON object text.
 */
public class RMMSettingsUtil {

    private static Criteria nameCriteria(String settingsName) {
        return new Criteria(Column.getColumn("RMMSettings", "SETTINGS_NAME"), settingsName, 0);
    }

    /**
     * Returns a new mutable map of the stored settings, empty when none are stored.
     */
    public static Map<String, Object> getSettingsAsMap(String settingsName) throws DataAccessException {
        String value = (String) DBUtil.getColumnValue("RMMSettings", "SETTINGS_VALUE", nameCriteria(settingsName));
        if (value == null || value.isEmpty()) {
            return new HashMap<>();
        }
        return new JSONObject(value).toMap();
    }

    /**
     * Replaces the stored settings of this name with the given map.
     */
    public static void addOrUpdateSettings(String settingsName, Map settings) throws DataAccessException {
        DataObject dataObject = DataAccess.get("RMMSettings", nameCriteria(settingsName));
        Row row = new Row("RMMSettings");
        row.set("SETTINGS_NAME", settingsName);
        row.set("SETTINGS_VALUE", new JSONObject(settings).toString());
        if (dataObject.isEmpty()) {
            dataObject.addRow(row);
            SyMUtil.getPersistence().add(dataObject);
        } else {
            dataObject.updateRow(row);
            SyMUtil.getPersistence().update(dataObject);
        }
    }
}
