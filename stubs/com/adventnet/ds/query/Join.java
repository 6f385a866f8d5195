// Stand-in for the host persistence layer's query API: a join of two tables (1 left outer, 2 inner).
package com.adventnet.ds.query;

public class Join {

    public static final int LEFT_JOIN = 1;

    private final String baseTable;
    private final String referencedTable;
    private final String[] baseColumns;
    private final String[] referencedColumns;
    private final int joinType;

    public Join(String baseTable, String referencedTable, String[] baseColumns, String[] referencedColumns, int joinType) {
        this.baseTable = baseTable;
        this.referencedTable = referencedTable;
        this.baseColumns = baseColumns;
        this.referencedColumns = referencedColumns;
        this.joinType = joinType;
    }

    public String getReferencedTable() {
        return referencedTable;
    }

    String toSql() {
        StringBuilder sql = new StringBuilder(joinType == LEFT_JOIN ? " LEFT OUTER JOIN " : " INNER JOIN ");
        sql.append(referencedTable).append(" ON ");
        for (int i = 0; i < baseColumns.length; i++) {
            sql.append(i > 0 ? " AND " : "").append(baseTable).append('.').append(baseColumns[i])
                    .append(" = ").append(referencedTable).append('.').append(referencedColumns[i]);
        }
        return sql.toString();
    }
}
