package modelP;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.HashMap;

import org.sqlite.SQLiteConfig;
import org.sqlite.SQLiteDataSource;

/**
 * Singleton connection to the Job Shop Problem database.
 */
public class DatabaseProbs {
	/** Database name and location */
    private static String dbName = "ProbDb/JspDb.s3db";

	/** Singleton database connection */
	private static Connection conn = null;

    /**
     * Testing only
     * @param args command line arguments
     */
    protected static void main(String[] args) {
    	// Prints each id in 5000..5199 with its computed makespan lower bound.
    	for (int i = 5000; i < 5200; i++) {
    		Problem p = DatabaseProbs.getProblem(i);
    		System.out.println(p.getId() + "," + MakespanFitnessMetric.getLowerBound(p));
    	}
    	System.exit(-1);

    	HashMap<Integer, Integer> sizeCount = new HashMap<Integer, Integer>();
    	
    	for (int id = 1; id <= 80; id++) {
    		Problem p = DatabaseProbs.getProblem(id);
    		System.out.println(id + ", " + p.getMachines().size() + ", " + p.getJobs().size() + ", " + p.getLowerBound());
    	}
    	
    	for (int key : sizeCount.keySet()) {
    		System.out.println(key + "," + sizeCount.get(key));
    	}
    }
    
    /**
     * Gets the problem ids from the database.
     * 
     * @return the problem ids
     */
    protected static ArrayList<Integer> getProblemIds() {
    	// ArrayList to hold the problem ids
    	ArrayList<Integer> problemIds = new ArrayList<Integer>();
    	
    	// Variables to store the id
    	int id = -1;
    	
		// Get the database connection
		Connection conn = getConnection();
		
		// SQL statement to retrieve the problem ids
		String sql = String.format("select id from problem");
		
		// Run the query
		try (Statement stat = conn.createStatement()) {
			ResultSet rs = stat.executeQuery(sql);
			while (rs.next()) {
				// Ids are returned in the order the query yields them; no ordering is requested.
				id = rs.getInt(1);
				problemIds.add(id);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
    	
    	// Return the ArrayList of problem ids
    	return problemIds;
    }

	// ------------------------------------------------------------------------
	// Database connection methods
	// ------------------------------------------------------------------------
	
    /**
     * Returns a cached database connection. If one does not exist, then one is created.
     * 
     * @return the connection
     */
    private static Connection getConnection() {
    	// The connection is created once, lazily, and shared by every query until resetConnection
    	// clears it.
    	if (conn == null) {
    		// Get connection from jar
    		DatabaseProbs d = new DatabaseProbs();
    		// The database packaged in the jar is tried first; a null result falls back to the
    		// file path, resolved against the working directory.
    		conn = d.getJarConnection();
    		if (conn == null) {
        		// If jar connection fails try normal connection
    			conn = getNormalConnection();
    		}
    	}
    	return conn;
    }

    /**
     * Gets a connection to the database that is stored within the jar.
     * @return the connection
     */
    protected Connection getJarConnection() {
        Connection conn = null;
        try {
            Class.forName("org.sqlite.JDBC");

            // Set up a writable SQLiteDataSource.
            SQLiteConfig config = new SQLiteConfig();
            // The connection is opened writable with full sync enabled.
            config.enableFullSync(true);
            config.setReadOnly(false);

            SQLiteDataSource ds = new SQLiteDataSource(config);

            // getResource returns null when the database is not on the classpath; toString then
            // throws the NullPointerException caught below, so conn stays null and the fallback
            // runs.
            ds.setUrl("jdbc:sqlite::resource:" + getClass().getResource("/" + dbName).toString());
            conn = ds.getConnection();
        }
        catch (SQLException se) {
        	se.printStackTrace();
        } catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (NullPointerException e) {
			// Database resource not found in the jar
		}
        return conn;
    }

    /**
     * Gets a connection to a flat file database.
     */
    private static Connection getNormalConnection() {
		Connection conn = null;
		try {
			Class.forName("org.sqlite.JDBC");
			conn = DriverManager.getConnection("jdbc:sqlite:" + dbName);
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (SQLException e) {
			e.printStackTrace();
		}
		return conn;
    }
    
    /**
     * Close the database connection
     */
    protected static void resetConnection() {
    	// The field is nulled even when close fails, so the next getConnection always opens a
    	// fresh connection.
    	if (conn != null) {
    		try {
    			conn.close();
    		} catch (SQLException e) {
    		}
    	}
    	conn = null;
    }
    
    /**
     * Gets an instance of the problem object from the database.
     * 
     * @param id the database id of the problem
     * @return the problem
     */
    protected static Problem getProblem(int id) {
    	// Assume the default fitness metric 
    	FitnessMetric  fitnessMetric = new MakespanFitnessMetric();
		
    	// Variable to hold the database id, with ten thousand subtracted - for weighted tardiness problems
    	int dbId = id;
    	
    	// If this is a weighted tardiness problem then adjust the database id and set the weighted tardiness fitness metric 
    	if (id >= 10000) {
    		// Ids of 10000 and above reuse the same stored rows under the weighted tardiness
    		// metric, e.g. id 10042 reads row 42.
    		fitnessMetric = new SummedWeightedTardinessFitnessMetric();
    		dbId = id - 10000;
    	}
    	
    	// Initialise
    	Problem problem = null;
    	byte[] data = null;

		// Get the database connection
		Connection conn = getConnection();
		
		// SQL statement to retrieve the problem
		String sql = String.format("select * from problem where id = %d", dbId);
		
		// Run the query
		try (Statement stat = conn.createStatement()) {
			ResultSet rs = stat.executeQuery(sql);
			// Only the first matching row is read; column 2 holds the serialized problem bytes.
			if (rs.next()) {
				// Read in the ganttData
				data = rs.getBytes(2);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		// If the database has not returned a problem then return nothing
		if (data == null) {
			// Also reached when the query itself failed, since data stays null.
			System.err.println("Invalid Problem ID " + id);
			return null;
		}
		
		// Restore the problem from the byte array read in from the database 
		problem = Serialize.restoreProblemFromMemory(data);
		
		// Setup the objects correctly
		for (Job j : problem.getJobs()) {
			// Job and operation back-references are transient and come back null after
			// deserialization, so they are rebuilt here; start -1 marks each operation as
			// unscheduled.
			j.setProblem(problem);
			for (Operation o : j.getOperations()) {
				o.setJob(j);
				o.setStart(-1);
			}
		}
		
		// The problem keeps the requested id, e.g. 10042 rather than 42, so the id still shows
		// which metric applies.
		problem.setId(id);
		problem.setFitnessMetric(fitnessMetric);
		
		// Return the requested problem
		return problem;
    }

    /**
     * Gets all problems from the database
     * @return an ArrayList of all problems
     */
    protected static ArrayList<Problem> getAllProblems() {
    	// Initialise
    	ArrayList<Problem> problems = new ArrayList<Problem>();
    	byte[] data = null;

		// Get the database connection
		Connection conn = getConnection();
		
		// SQL statement to retrieve the problems
		String sql = String.format("select * from problem");
		
		// Run the query
		try (Statement stat = conn.createStatement()) {
			ResultSet rs = stat.executeQuery(sql);
			// Each row is deserialized on its own; an SQLException ends the loop and the problems
			// read so far are returned.
			while (rs.next()) {
				// Get the ganttData
				data = rs.getBytes(2);

				// Restore the problem from the byte array read in from the database 
				Problem problem = Serialize.restoreProblemFromMemory(data);
				
				// Setup the objects correctly
				for (Job j : problem.getJobs()) {
					j.setProblem(problem);
					for (Operation o : j.getOperations()) {
						o.setJob(j);
						o.setStart(-1);
					}
				}
				
				problems.add(problem);
			}
		} catch (SQLException e1) {
			e1.printStackTrace();
		}
		
		// Return the requested problems
		return problems;
    }    
}
