// Stand-in for the host persistence layer: rows grouped by table, as read from or to be written to the database.
package com.adventnet.persistence;

import com.adventnet.ds.query.Criteria;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class DataObject {

    private final Map<String, List<Row>> rows = new LinkedHashMap<>();
    final List<Row> addedRows = new ArrayList<>();
    final List<Row> updatedRows = new ArrayList<>();

    public boolean isEmpty() {
        return rows.values().stream().allMatch(List::isEmpty);
    }

    public int size(String tableName) {
        return rowsOf(tableName).size();
    }

    public Iterator getRows(String tableName) {
        return rowsOf(tableName).iterator();
    }

    public Row getRow(String tableName) {
        List<Row> tableRows = rowsOf(tableName);
        return tableRows.isEmpty() ? null : tableRows.get(0);
    }

    public Row getRow(String tableName, Criteria criteria) {
        return rowsOf(tableName).stream().filter(criteria::matches).findFirst().orElse(null);
    }

    public void addRow(Row row) {
        hold(row);
        addedRows.add(row);
    }

    public void updateRow(Row row) {
        updatedRows.add(row);
    }

    /** Keeps a row read from the database; the same row read twice (through a join) is kept once. */
    void hold(Row row) {
        List<Row> tableRows = rows.computeIfAbsent(row.getTableName(), name -> new ArrayList<>());
        if (!tableRows.contains(row)) {
            tableRows.add(row);
        }
    }

    private List<Row> rowsOf(String tableName) {
        return rows.getOrDefault(tableName, Collections.emptyList());
    }
}
