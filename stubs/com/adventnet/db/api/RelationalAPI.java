// Stand-in for the host's relational database API: JDBC connections to the database (H2 here) and raw queries.
package com.adventnet.db.api;

import com.adventnet.ds.query.DataSet;
import com.adventnet.ds.query.SelectQuery;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

public class RelationalAPI {

    private static final RelationalAPI INSTANCE = new RelationalAPI();
    private static String jdbcUrl;

    public static void initialize(String url) {
        jdbcUrl = url;
    }

    public static RelationalAPI getInstance() {
        return INSTANCE;
    }

    public Connection getConnection() throws SQLException {
        return DriverManager.getConnection(jdbcUrl, "sa", "");
    }

    public DataSet executeQuery(SelectQuery query, Connection connection) throws SQLException {
        PreparedStatement statement = prepare(query, connection);
        return new DataSet(statement, statement.executeQuery());
    }

    /** The query as a statement with its values bound. */
    public static PreparedStatement prepare(SelectQuery query, Connection connection) throws SQLException {
        List<Object> params = new ArrayList<>();
        PreparedStatement statement = connection.prepareStatement(query.toSql(params));
        for (int i = 0; i < params.size(); i++) {
            statement.setObject(i + 1, params.get(i));
        }
        return statement;
    }
}
