/*
 * Stand-in for the maker's BDB JDBC driver (client of the Bulk Data Server Engine, BSE), which is not served.
 * It hands on to H2: jdbc:bdb:localprocess(<bse path>) opens the H2 database "bdb" in that BSE folder (which must
 * exist), any other jdbc:bdb:<rest> URL the in-memory H2 database named after <rest>.
 */
package com.branerix.bdb.jdbc;

import java.io.File;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.Properties;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BdbDriver implements Driver {

    private static final String PREFIX = "jdbc:bdb:";
    private static final Pattern LOCAL_PROCESS = Pattern.compile("localprocess\\((.+)\\)");

    public Connection connect(String p_url, Properties p_info) throws SQLException {
        if (!acceptsURL(p_url)) {
            return null;
        }
        String rest = p_url.substring(PREFIX.length());
        Matcher local = LOCAL_PROCESS.matcher(rest);
        String h2Url;
        if (local.matches()) {
            File bse = new File(local.group(1));
            if (!bse.isDirectory()) {
                throw new SQLException("No BSE at " + bse);
            }
            h2Url = "jdbc:h2:" + new File(bse, "bdb").getAbsolutePath();
        } else {
            h2Url = "jdbc:h2:mem:" + rest.replaceAll("\\W", "_") + ";DB_CLOSE_DELAY=-1";
        }
        return new org.h2.Driver().connect(h2Url, p_info);
    }

    public boolean acceptsURL(String p_url) {
        return p_url != null && p_url.startsWith(PREFIX);
    }

    public DriverPropertyInfo[] getPropertyInfo(String p_url, Properties p_info) {
        return new DriverPropertyInfo[0];
    }

    public int getMajorVersion() {
        return 1;
    }

    public int getMinorVersion() {
        return 0;
    }

    public boolean jdbcCompliant() {
        return false;
    }

    public Logger getParentLogger() throws SQLFeatureNotSupportedException {
        throw new SQLFeatureNotSupportedException();
    }
}
