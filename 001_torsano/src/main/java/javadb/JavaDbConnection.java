/*
 * Wraps one JDBC Connection to an embedded Derby database named by a path string, with auto-commit
 * turned off so writes last only after commit or close. Callers construct it, call getConnection
 * (optionally asking Derby to create the database), then run queries, updates or prepared
 * statements on the shared connection, and finally call close, which commits and closes. Query,
 * update and prepare failures are printed and rethrown, while connection failures come back as
 * false and commit or close failures are printed and swallowed. Separate methods shut down this
 * one database or the whole embedded engine.
 */
package javadb;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Properties;

import util.TimeUtil;

public class JavaDbConnection {
	/** These 2 instance variables specify the Java DB driver: Embedded driver jar file and the address for the driver class. */ 
	private String javaDbDriver = "org.apache.derby.jdbc.EmbeddedDriver"; 
	
	private String javaDbProtocol = "jdbc:derby:";		//	embedded db URL is kept simple.  Full URL constructed in methods.
	private Connection myConn;
	/**
	 * Set only after a connection succeeds and cleared by close, and commit and close check it
	 * before touching myConn.
	 */
	boolean bConnected = false;
	
	boolean debug = false;  // prints lots of debug
	boolean showQueries = false;  // prints queries as they're processed. useful for development only.
	String user, password;
	
	String database;
	boolean bShowConnections = false;
	String description = "no description";
	/**
	 * Taken when the object is built, not when it connects; the diagnostic line in close measures
	 * duration from here.
	 */
	long startTime = System.currentTimeMillis();
	
	public JavaDbConnection(String db, String u, String pw) {
		bConnected = false;
		database = new String(db);
		user = new String(u);
		password = new String(pw);
	}

	public JavaDbConnection(String db) {
		bConnected = false;
		database = new String(db);
		user = "";
		password = "";
	}
	//  set up a connection to the database. 
	public boolean getConnection(boolean bCreate) throws SQLException  {
		// User and password are passed as Properties, and the one-argument constructor leaves both
		// as empty strings.
		Properties props = new Properties(); 
	    props.put("user",user);
	    props.put("password",password);

	   	try {  
	   		StringBuilder url = new StringBuilder();
	   		url.append(javaDbProtocol);
	   		url.append(database );
	   		// With bCreate the URL becomes, for example, jdbc:derby:mydb;create=true, which asks
	   		// Derby to build the database if it is absent.
	   		if (bCreate) {
	   			url.append(";create=true");
	   		}
	   		
	   		System.out.println("DEBUG in JavaDbConnection: url = " + url.toString());

		   	myConn = DriverManager.getConnection(url.toString(), props ); 
		   	// Auto-commit is off, so every update stays pending until commit or close runs.
		   	myConn.setAutoCommit(false);
		   	bConnected = true;
		   	return true;
		}   
		catch (SQLException se) {
			if (bCreate) {
				// Only this error code and SQLState pair leads to one retry with the plain URL,
				// without the create option.
				if (se.getErrorCode() == 40000 && "XJ041".equals(se.getSQLState())) {
					System.out.println("JavaDbConnection: Create option failed, trying to connect to " + database + " user " + user);
					StringBuilder url = new StringBuilder();
					
					try {
				   		url.append(javaDbProtocol);
				   		url.append(database );
				   		
				   		myConn = DriverManager.getConnection(url.toString(), props ); 
					   	myConn.setAutoCommit(false);
					   	bConnected = true;
						return true;

					}
					catch (SQLException se2) {
						System.out.println("JavaDbConnection: Still failed, trying to connect to " + url.toString() + " user " + user);
						printSQLException(se2);
						return false;
					}
				}
			} else {
				System.out.println("JavaDbConnection: Connection couldn't be established to " + database + " user " + user);
				printSQLException(se);
				return false;
			}
			// Reached when the create attempt fails with any other error: nothing is printed and
			// no retry is made.
			return false;
		}
	}
	
	public void setDescription(String d) {
		description = d;
	}
	
	public String getDescription() {
		return description;
	}
	
	public void commit() {
		try {
			// Without a connection this does nothing, and prints only when bShowConnections is
			// set.
			if (!bConnected) {
				if (bShowConnections) System.out.println("JavaDbConnection: commit  db " + database + " > " + description + " NEVER CONNECTED");
			} else {
				myConn.commit();
			}
		} catch (Exception e) {
			System.out.println("JavaDbConnection: close Exception for " + description + " > " + e.toString());
		}
	}
	
	/**	commits and closes the connection if it is open.
	 */
	public void close() {
		try {
			if (!bConnected) {
				if (bShowConnections) System.out.println("JavaDbConnection: close  db " + database + " > " + description + " NEVER CONNECTED");
			} else {
				if (bShowConnections) System.out.println("JavaDbConnection: " + TimeUtil.getTimeStamp() + " close db " + database + " > " + description + " started at " + TimeUtil.getTimeStampFromLong(startTime) + " duration " + (System.currentTimeMillis()-startTime) );
				
				// Pending work is committed before closing because auto-commit is off.
				myConn.commit();
				myConn.close();
				// Cleared so that later commit or close calls skip the connection that is now
				// closed.
				bConnected = false;
			}
		} catch (Exception e) {
			System.out.println("JavaDbConnection: close Exception for " + description + " > " + e.toString());
		}
	}
	
	public void shutdownDerby() {
		try {
			// A shutdown=true URL with no database name stops the whole embedded Derby engine;
			// Derby reports success by throwing, so the normal path ends in the catch block.
			DriverManager.getConnection("jdbc:derby:;shutdown=true");
		}
		catch (SQLException se) {
			// Error 50000 with SQLState XJ015 is treated as the normal outcome and printed only in
			// debug mode, and any other exception is reported in full.
			if (( (se.getErrorCode() == 50000)	&& ("XJ015".equals(se.getSQLState()) ))	) {
				if (debug)System.out.println("shutdownDerby: Derby shut down normally");
			} else {
				System.out.println("shutdownDerby: Derby did not shut down normally");
				printSQLException(se);
			}
		}
	}
	
	public void shutdownDatabase() {
		try {
			// Shuts down only this database, where the expected exception is error 45000 with
			// SQLState 08006.
			DriverManager.getConnection("jdbc:derby:" + database + ";shutdown=true");
		}
		catch (SQLException se) {
			if (( (se.getErrorCode() == 45000)	&& ("08006".equals(se.getSQLState()) ))	) {
				if (debug)System.out.println("shutdownDatabase: database shut down normally");
			} else {
				System.out.println("shutdownDatabase: Database did not shut down normally");
				printSQLException(se);
			}
		}
	}


	public ResultSet executeQuery(String sqlStatement) throws SQLException {
		ResultSet rs;
		
		try {
			if (debug || showQueries) System.out.println("DEBUG JavaDbConnection: QUERY > " + sqlStatement);
			// Needs a successful getConnection first, since myConn is null until then; the
			// Statement stays open because closing it would also close the ResultSet returned to
			// the caller.
			Statement s = myConn.createStatement();
			rs = s.executeQuery(sqlStatement);
		} catch (SQLException e) {
			System.out.println("Error executing sql Query statement = " + sqlStatement + "\r\n" + e.toString());
			e.printStackTrace();	
			throw e;
		}
		return rs;
	}

	/**
	 * Failures are printed and thrown again, as in executeQuery.
	 */
	public int executeUpdate(String sqlStatement) throws SQLException {
		int rowcount = 0;

		try {
			if (debug || showQueries) System.out.println("DEBUG JavaDbConnection: UPDATE > " + sqlStatement);
			Statement s = myConn.createStatement();
			// The inner finally closes the Statement even when the update throws, before the outer
			// catch prints and rethrows.
			try {
				rowcount = s.executeUpdate(sqlStatement);
			} finally {
				s.close();
			}
		} catch (SQLException e) {
			System.out.println("Error executing sql Update statement: " + sqlStatement + "\r\n" + e.toString());
			throw e;
		}
		return rowcount;
	}
	
	public PreparedStatement prepareStatement(String sql) throws SQLException {
		PreparedStatement ps;
		try {
			// The returned statement runs inside the same uncommitted transaction as the other
			// calls, and the caller is responsible for closing it.
			ps = myConn.prepareStatement(sql);
		} catch (SQLException e) {
			System.out.println("Error executing prepareStatement request = " + sql + "\r\n" + e.toString());
			e.printStackTrace();	
			throw e;
		}
		return ps;
	}

	/* if exception is just a dropped connection, attempt to recover it.  Avoid endless loop!!
	 */
	private boolean handleSqlException(SQLException sqle) {
		// java.net.SocketException: Software caused connection abort: recv failed
		if (sqle.toString().indexOf("SocketException") > 0) {
			// Only exception text containing SocketException leads to a reconnect; the result is
			// whether that reconnect left the object connected.
			System.out.println("JavaDbConnection: handleSqlException!!!!!!!!!! attempting reconnect after failure: " + sqle.toString());
			// Closing first commits pending work and clears bConnected, and the reconnect then
			// uses the URL without the create option.
			this.close();
			try {
				this.getConnection(false);
				return bConnected;
			} catch ( Exception e) {
				System.out.println("JavaDbConnection: handleSqlException!!!!!!!!!! failed reconnect after failure: " + e.toString());
				return false;
			}
			
		} else {
			// Any other exception is only printed and reported as not handled.
			System.out.println("JavaDbConnection: can't handle exception after failure: " + sqle.toString());
		}
		return false;
	}
		

	 /**
	  * Writes to standard error, unlike the rest of the class, and a null argument prints nothing.
	  */
	 public static void printSQLException(SQLException e)
	    {
	        // Unwraps the entire exception chain to unveil the real cause of the
	        // Exception.
	        while (e != null)
	        {
	            System.err.println("\n----- SQLException -----");
	            System.err.println("  SQL State:  " + e.getSQLState());
	            System.err.println("  Error Code: " + e.getErrorCode());
	            System.err.println("  Message:    " + e.getMessage());
	            e = e.getNextException();
	        }
	    }
}
