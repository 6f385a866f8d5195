// Stand-in for the host persistence layer's query API: a condition on a column (0 equal, 1 not equal, 9 not in),
// or two conditions joined with AND.
package com.adventnet.ds.query;

import com.adventnet.persistence.Row;

import java.util.Collection;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

public class Criteria {

    public static final int EQUAL = 0;
    public static final int NOT_IN = 9;

    private final Column column;
    private final Object value;
    private final int comparator;
    private final boolean caseSensitive;
    private final Criteria left;
    private final Criteria right;

    public Criteria(Column column, Object value, int comparator) {
        this(column, value, comparator, true);
    }

    public Criteria(Column column, Object value, int comparator, boolean caseSensitive) {
        this(column, value, comparator, caseSensitive, null, null);
    }

    private Criteria(Column column, Object value, int comparator, boolean caseSensitive, Criteria left, Criteria right) {
        this.column = column;
        this.value = value;
        this.comparator = comparator;
        this.caseSensitive = caseSensitive;
        this.left = left;
        this.right = right;
    }

    public Criteria and(Criteria other) {
        return new Criteria(null, null, -1, true, this, other);
    }

    /** The table of the first column that the criteria names. */
    public String getTableName() {
        return left != null ? left.getTableName() : column.getTableAlias();
    }

    /** The condition as SQL with ? for each value, the values appended to params in order. */
    public String toSql(List<Object> params) {
        if (left != null) {
            return "(" + left.toSql(params) + " AND " + right.toSql(params) + ")";
        }
        String col = column.toSql();
        if (comparator == NOT_IN) {
            if (value instanceof DerivedColumn) {
                return col + " NOT IN (" + ((DerivedColumn) value).getSubQuery().toSql(params) + ")";
            }
            Collection<?> values = (Collection<?>) value;
            params.addAll(values);
            return values.isEmpty() ? "TRUE" : col + " NOT IN (" + values.stream().map(v -> "?").collect(Collectors.joining(", ")) + ")";
        }
        if (value == null) {
            return col + (comparator == EQUAL ? " IS NULL" : " IS NOT NULL");
        }
        params.add(value);
        // Every comparator other than 0 and 9 becomes not equal in this stub, unlike the host's
        // Criteria, where other comparators such as IN or LIKE keep their own meaning.
        String operator = comparator == EQUAL ? " = " : " <> ";
        return caseSensitive ? col + operator + "?" : "UPPER(" + col + ")" + operator + "UPPER(?)";
    }

    /** Evaluates the criteria on a row held in memory. */
    public boolean matches(Row row) {
        if (left != null) {
            return left.matches(row) && right.matches(row);
        }
        Object rowValue = row.get(column.getColumnName());
        if (comparator == NOT_IN) {
            return ((Collection<?>) value).stream().noneMatch(v -> same(rowValue, v));
        }
        return same(rowValue, value) == (comparator == EQUAL);
    }

    private boolean same(Object a, Object b) {
        if (a instanceof Number && b instanceof Number) {
            return ((Number) a).longValue() == ((Number) b).longValue();
        }
        if (!caseSensitive && a instanceof String && b instanceof String) {
            return ((String) a).equalsIgnoreCase((String) b);
        }
        return Objects.equals(a, b);
    }
}
