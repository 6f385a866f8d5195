// Stand-in for the host persistence layer: Persistence over JDBC, every value bound as a parameter.
package com.adventnet.persistence;

import com.adventnet.db.api.RelationalAPI;
import com.adventnet.ds.query.Criteria;
import com.adventnet.ds.query.SelectQuery;
import com.adventnet.ds.query.SelectQueryImpl;
import com.adventnet.ds.query.Table;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JdbcPersistence implements Persistence {

    public static final JdbcPersistence INSTANCE = new JdbcPersistence();

    public DataObject get(SelectQuery selectQuery) throws DataAccessException {
        DataObject dataObject = new DataObject();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = RelationalAPI.prepare(selectQuery, connection);
             ResultSet resultSet = statement.executeQuery()) {
            ResultSetMetaData metaData = resultSet.getMetaData();
            while (resultSet.next()) {
                // Each result row is split into one row per table; a table that a left join did not match is left out.
                Map<String, Row> rows = new LinkedHashMap<>();
                Set<String> matched = new HashSet<>();
                for (int i = 1; i <= metaData.getColumnCount(); i++) {
                    String tableName = queryTableName(selectQuery, metaData.getTableName(i));
                    if (tableName == null) {
                        continue;
                    }
                    Object value = resultSet.getObject(i);
                    rows.computeIfAbsent(tableName, Row::new).set(metaData.getColumnName(i), value);
                    if (value != null) {
                        matched.add(tableName);
                    }
                }
                rows.values().stream().filter(row -> matched.contains(row.getTableName())).forEach(dataObject::hold);
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return dataObject;
    }

    public DataObject get(String tableName, Criteria criteria) throws DataAccessException {
        SelectQuery selectQuery = new SelectQueryImpl(Table.getTable(tableName));
        selectQuery.setCriteria(criteria);
        return get(selectQuery);
    }

    public void add(DataObject dataObject) throws DataAccessException {
        for (Row row : dataObject.addedRows) {
            List<String> columns = new ArrayList<>(row.getValues().keySet());
            String sql = "INSERT INTO " + row.getTableName() + " (" + String.join(", ", columns) + ") VALUES ("
                    + String.join(", ", columns.stream().map(c -> "?").toArray(String[]::new)) + ")";
            execute(sql, new ArrayList<>(row.getValues().values()));
        }
        dataObject.addedRows.clear();
    }

    public void update(DataObject dataObject) throws DataAccessException {
        for (Row row : dataObject.updatedRows) {
            List<String> keys = primaryKeys(row.getTableName());
            List<String> sets = new ArrayList<>();
            List<Object> params = new ArrayList<>();
            row.getValues().forEach((column, value) -> {
                if (!keys.contains(column.toUpperCase())) {
                    sets.add(column + " = ?");
                    params.add(value);
                }
            });
            if (sets.isEmpty()) {
                continue;
            }
            List<String> where = new ArrayList<>();
            for (String key : keys) {
                where.add(key + " = ?");
                params.add(row.get(key));
            }
            execute("UPDATE " + row.getTableName() + " SET " + String.join(", ", sets) + " WHERE " + String.join(" AND ", where), params);
        }
        dataObject.updatedRows.clear();
    }

    public void delete(Criteria criteria) throws DataAccessException {
        List<Object> params = new ArrayList<>();
        execute("DELETE FROM " + criteria.getTableName() + " WHERE " + criteria.toSql(params), params);
    }

    private String queryTableName(SelectQuery selectQuery, String resultTableName) {
        return selectQuery.getTableNames().stream().filter(name -> name.equalsIgnoreCase(resultTableName)).findFirst().orElse(null);
    }

    private List<String> primaryKeys(String tableName) throws DataAccessException {
        List<String> keys = new ArrayList<>();
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             ResultSet resultSet = connection.getMetaData().getPrimaryKeys(null, null, tableName.toUpperCase())) {
            while (resultSet.next()) {
                keys.add(resultSet.getString("COLUMN_NAME"));
            }
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
        return keys;
    }

    private void execute(String sql, List<Object> params) throws DataAccessException {
        try (Connection connection = RelationalAPI.getInstance().getConnection();
             PreparedStatement statement = connection.prepareStatement(sql)) {
            for (int i = 0; i < params.size(); i++) {
                statement.setObject(i + 1, params.get(i));
            }
            statement.executeUpdate();
        } catch (SQLException e) {
            throw new DataAccessException(e);
        }
    }
}
