// Stand-in for the host persistence layer's query API: a column of a table, "*", or COUNT of a column.
package com.adventnet.ds.query;

public class Column {

    private final String tableAlias;
    private final String columnName;
    private final boolean counted;
    private String columnAlias;

    public Column(String tableAlias, String columnName) {
        this(tableAlias, columnName, false);
    }

    private Column(String tableAlias, String columnName, boolean counted) {
        this.tableAlias = tableAlias;
        this.columnName = columnName;
        this.counted = counted;
    }

    public static Column getColumn(String tableAlias, String columnName) {
        return new Column(tableAlias, columnName);
    }

    public Column count() {
        return new Column(tableAlias, columnName, true);
    }

    public void setColumnAlias(String columnAlias) {
        this.columnAlias = columnAlias;
    }

    public String getTableAlias() {
        return tableAlias;
    }

    public String getColumnName() {
        return columnName;
    }

    /** The column as SQL: table.column, or * for all columns. */
    String toSql() {
        return tableAlias == null ? columnName : tableAlias + "." + columnName;
    }

    /** The column as an item of a select list; a count is read back as an Integer. */
    String toSelectSql() {
        String sql = counted ? "CAST(COUNT(" + toSql() + ") AS INT)" : toSql();
        return columnAlias == null ? sql : sql + " AS " + columnAlias;
    }
}
