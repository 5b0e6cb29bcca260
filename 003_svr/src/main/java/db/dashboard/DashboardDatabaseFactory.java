/*
 * Checks for and builds the ivdashboard MySQL database and its devicestats table. Two probes
 * report whether the database and the table exist, two methods create the database and give the
 * netvue account access to it, and createTables drops and recreates devicestats with its indexes
 * and primary key. Callers need to probe before creating, because create database throws when the
 * database is already there. No method throws: SQL errors are printed or swallowed and come back
 * as false.
 */
package db.dashboard;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import mysql.MysqlConnection;
import mysql.WbcSqlConnection;

public class DashboardDatabaseFactory
{

    /**
     * Read only by doesIvdashboardExist; both createNewDatabase methods declare a local debug that
     * hides it, and createTables takes its own flag.
     */
    static private boolean debug = false;
    
    /**
     * Returns true when SHOW DATABASES finds a row for the pattern. The pattern contains no % or _
     * wildcard, so only that exact name can match. An SQLException is printed and yields false.
     */
    public static boolean doesIvdashboardExist(MysqlConnection conn)
    {
        boolean result = false;

        try
        {
            Statement stmt = conn.createStatement();
            ResultSet rs = stmt.executeQuery ("show databases like 'ivdashboard' ");
            if (rs.next())
            {
                rs.close();

                result =  true;
            }
            else
            {
                rs.close();
                stmt.close();
                if (debug)
                    System.out.println("DashboardDatabaseFactory:doesIvdashboardExist = NO ");
            }
        }
        catch (SQLException se)
        {
            System.out.println("DashboardDatabaseFactory:doesIvdashboardExist SQL exception " + se.getMessage());
        }
        return result;
    }
        
    /**
     * True only when the database lists a table named devicestats. A failed query is swallowed
     * and reads as false too.
     */
    public static boolean doDashboardTablesExist(MysqlConnection conn)
    {
        boolean result = false;
        
        try
        {
            Statement stmt = conn.createStatement();
            // SHOW TABLES searches the connection's current database, so the answer depends on
            // which database conn has selected.
            ResultSet rs = stmt.executeQuery ("show tables like 'devicestats' ");
            if (rs.next())
            {
                rs.close();

                result =  true;
            }
            else
            {
                rs.close();
                stmt.close();
            }
        } catch (SQLException e)
        {}
        return result;
    }


    /**
     * Opens its own connection to the local server with the given superuser account (the settings
     * mysql.root.user and mysql.root.pw), so no existing MysqlConnection is needed. Returns false
     * if ivdashboard already exists, because create database then throws before any grant runs.
     */
    public static boolean createNewDatabase(String rootUser, String rootPassword)
    {
        boolean debug = false;
        boolean result = false;
        if (debug)
            System.out.println("DashboardDatabaseFactory:createNewDatabase, start ");

        Connection conn = null;
        Statement s = null;
        try
        {
            try{
                // If the driver class is missing, only a message is printed and getConnection
                // below is still tried; if that throws, the catch returns false.
                Class.forName("com.mysql.jdbc.Driver");
            }
            catch(java.lang.ClassNotFoundException classNotFoundException){
                System.out.println("Connection failed - com.mysql.jdbc.Driver not found");
            }
            // The URL selects no database; create database and both grants use fully qualified
            // names, so none is needed.
            String url="jdbc:mysql://127.0.0.1";
            conn = DriverManager.getConnection(url, rootUser, rootPassword);
            
            int count = 0;

            if (debug)
                System.out.println("DashboardDatabaseFactory:createNewDatabase, before create");
            s = conn.createStatement();
            // The row count from create database is not checked; a failure such as an existing
            // database arrives as an SQLException, which returns false before any grant runs.
            count = s.executeUpdate("create database ivdashboard");

            if (debug)
                System.out.println("DashboardDatabaseFactory:createNewDatabase, after create");

            // A GRANT changes no rows, so any count other than 0 counts as failure. The method
            // then returns false before the second grant, and the database created above is left
            // in place.
            count = s.executeUpdate("grant usage on *.* to netvue@localhost identified by 'DB_PASSWORD_PLACEHOLDER' ");
            if (count != 0)
            {
                System.out.println("DashboardDatabaseFactory:createNewDatabase failed to grant usage on ivdashboard");
                return false;
            }
            if (debug)
                System.out.println("DashboardDatabaseFactory:createNewDatabase, after usage, count " + count);

            // Gives netvue full rights on every table in ivdashboard, so that account can create
            // and use tables such as devicestats.
            count = s.executeUpdate("grant all privileges on ivdashboard.* to netvue@localhost");
            if (count != 0)
            {
                System.out.println("DashboardDatabaseFactory:createNewDatabase failed to grant privileges on ivdashboard");
                return false;
            }
            if (debug)
                System.out.println("DashboardDatabaseFactory:createNewDatabase, after privlege, count " + count);

            s.cancel();
            conn.close();
            
            return true;

        }
        catch (SQLException se) {
            if (debug)
                System.out.println("Connection couldn't be established to ");
            // result is still false here, so every SQLException path reports failure.
            return result;
        }
        finally {
            // an early false return or an exception closes the connection here
            try {
                if (conn != null)
                    conn.close();
            }
            catch (SQLException se) {}
        }
    }
    
    
    /**
     * Runs the same create-and-grant sequence on the caller's connection, which needs the rights
     * to create databases and to grant. On success this method closes that connection, so the
     * caller can't reuse it. On a false return or an exception the connection stays open.
     */
    public static boolean createNewDatabase(MysqlConnection conn)
    {
        boolean debug = false;
        boolean result = false;
        if (debug)
            System.out.println("DashboardDatabaseFactory:createNewDatabase, start ");

        Statement s = null;
        try
        {
            int count = 0;

            s = conn.createStatement();
            // Throws if ivdashboard already exists. The catch then returns false and neither grant
            // runs.
            count = s.executeUpdate("create database ivdashboard");

            if (debug)
                System.out.println("DashboardDatabaseFactory:createNewDatabase, after create");

            count = s.executeUpdate("grant usage on *.* to netvue@localhost identified by 'DB_PASSWORD_PLACEHOLDER' ");
            if (count != 0)
            {
                System.out.println("DashboardDatabaseFactory:createNewDatabase failed to grant usage on ivdashboard");
                return false;
            }
            if (debug)
                System.out.println("DashboardDatabaseFactory:createNewDatabase, after usage, count " + count);

            count = s.executeUpdate("grant all privileges on ivdashboard.* to netvue@localhost");
            if (count != 0)
            {
                System.out.println("DashboardDatabaseFactory:createNewDatabase failed to grant privileges on ivdashboard");
                return false;
            }
            if (debug)
                System.out.println("DashboardDatabaseFactory:createNewDatabase, after privlege, count " + count);

            s.cancel();
            conn.close();
            
            return true;

        }
        catch (SQLException se) {
            if (debug)
                System.out.println("Connection couldn't be established  ");
            return result;
        }       
    }
  
   /**
    * Works on the connection's current database, and every call discards whatever devicestats
    * held, because the table is dropped first. Returns true only when the connection reports
    * itself connected and all three statements succeed. Otherwise the reason is printed and false
    * is returned.
    */
   public static boolean createTables(WbcSqlConnection conn, boolean debug)
    {
        boolean result = false;
        
        if (debug)
            System.out.println("DashboardDatabaseFactory:createTables, start");

        try
        {
            if (conn.isConnected())
            {
                int count = 0;

                String sql = "";
                
                // IF EXISTS lets the first run, when the table is still missing, get past this
                // step without an error.
                sql = "DROP TABLE IF EXISTS `devicestats` ";
                Statement stmt = conn.createStatement();
                count = stmt.executeUpdate(sql);

                StringBuffer sb = new StringBuffer();
                sb.append("CREATE TABLE `devicestats` ( ");
                sb.append("  `descid` int(10) NOT NULL , ");
                sb.append("  `sampleno` int(10) NOT NULL DEFAULT '0', ");
                sb.append("  `type` int(10) NOT NULL DEFAULT '0', ");
                sb.append("  `nwid` int(10) NOT NULL DEFAULT '0', ");
                sb.append("  `value` int(10) NOT NULL DEFAULT '0', ");
                
                sb.append("  KEY `DescidIdx` (`descid`), ");
                sb.append("  KEY `SampleIdx` (`sampleno`), ");
                sb.append("  KEY `NwIdx` (`nwid`) ");
                
                // ENGINE=MEMORY keeps rows only in server memory, so the table comes back empty
                // after a MySQL restart. The three KEY lines add non-unique indexes on descid,
                // sampleno and nwid.
                sb.append(") ENGINE=MEMORY ");
                count = stmt.executeUpdate(sb.toString());
                if (debug)
                    System.out.println("DashboardDatabaseFactory:createTables: created devicestats");
                
                //  make sure there are no duplicate entries
                count = stmt.executeUpdate("ALTER TABLE devicestats ADD PRIMARY KEY (descid, sampleno, type)");
                
                // Reached only after the primary key is added. An exception from any earlier
                // statement skips this and leaves result false.
                result = true;
                if (debug)
                    System.out.println("DashboardDatabaseFactory:createTables, done");

            }
            else
            {
                System.out.println("DashboardDatabaseFactory:createTables: connection was not connected!");
            }
        }
        catch(SQLException se) 
        {
            System.out.println("DashboardDatabaseFactory:createTables:  SQLException: " + se.getMessage());
        }
        catch (Exception e)
        {
            // A null conn throws NullPointerException at isConnected and lands here, so the method
            // still returns false instead of throwing.
            System.out.println("DashboardDatabaseFactory:createTables:   Exception: " + e.getMessage());

        }
        return result;
    }

}
