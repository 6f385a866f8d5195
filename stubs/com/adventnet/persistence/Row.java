// Stand-in for the host persistence layer: one row of a table, column name to value.
package com.adventnet.persistence;

import java.util.LinkedHashMap;
import java.util.Map;

public class Row {

    private final String tableName;
    private final Map<String, Object> values = new LinkedHashMap<>();

    public Row(String tableName) {
        this.tableName = tableName;
    }

    public String getTableName() {
        return tableName;
    }

    public void set(String columnName, Object value) {
        values.put(columnName, value);
    }

    public Object get(String columnName) {
        return values.get(columnName);
    }

    Map<String, Object> getValues() {
        return values;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof Row && ((Row) other).tableName.equalsIgnoreCase(tableName) && ((Row) other).values.equals(values);
    }

    @Override
    public int hashCode() {
        return values.hashCode();
    }
}
