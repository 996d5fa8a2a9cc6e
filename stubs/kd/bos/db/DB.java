// Host platform stand-in (kd.bos): runs SQL over JDBC on the database that the setting
// "hjm.db.url" names, by default an in-memory H2; the shipped DDL (hjm_ddl.sql) is applied when it
// opens. Every route goes to that one database.
package kd.bos.db;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

public class DB {

    private static Connection connection;

    private static synchronized Connection connection() throws SQLException, IOException {
        if (connection == null) {
            connection = DriverManager.getConnection(System.getProperty("hjm.db.url", "jdbc:h2:mem:hjm;DB_CLOSE_DELAY=-1"));
            try (InputStream ddl = DB.class.getResourceAsStream("/hjm_ddl.sql"); Statement st = connection.createStatement()) {
                for (String sql : new String(ddl.readAllBytes(), StandardCharsets.UTF_8).split(";")) {
                    if (!sql.isBlank()) {
                        st.execute(sql);
                    }
                }
            }
        }
        return connection;
    }

    private static PreparedStatement prepare(String sql, Object[] params) throws SQLException, IOException {
        PreparedStatement st = connection().prepareStatement(sql);
        for (int i = 0; params != null && i < params.length; i++) {
            st.setObject(i + 1, params[i]);
        }
        return st;
    }

    public static <T> T query(String routeKey, String sql, Object[] params, ResultSetHandler<T> handler) {
        try (PreparedStatement st = prepare(sql, params); ResultSet rs = st.executeQuery()) {
            return handler.handle(rs);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static int execute(String routeKey, String sql, Object... params) {
        try (PreparedStatement st = prepare(sql, params)) {
            return st.executeUpdate();
        } catch (SQLException | IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
