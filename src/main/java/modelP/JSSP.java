package modelP;

import java.awt.Dimension;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JFrame;

/**
 * Primary class that interacts with and processes JSSPs.
 */
public class JSSP {
	/**
	 * One shared, unseeded generator, so random solutions differ from run to run.
	 */
	static Random random = new Random();
	
	public static void main(String[] args) {
		
	}

	/**
	 * Gets a JSSP problem from the database.
	 * @param id the database id of the problem to retrieve.
	 * @return the problem
	 */
	public static Problem getProblem(int id) {
		return DatabaseProbs.getProblem(id);
	}
	
	/**
	 * Creates a 2-dimension int array representing a random solution with no infeasible jobs.
	 * Gene 1 maps to a machine id.
	 * Gene 2 maps to a job id.
	 * @param problem the Problem to solve
	 */
	public static int[][] getRandomSolution(Problem problem) {
		// Return null if no problem
		if (problem == null) {
			return null;
		}
		
		// Dimension of this array must be #machines x #jobs
		int nMachines = problem.getMachines().size();
		int nJobs = problem.getNumberOfJobs();
		
		// The array to return that holds the solution ordering
		int[][] solutionArray = new int[nMachines][nJobs];
		
		// Create an ArrayList of Integers to hold the job ids
		ArrayList<Integer> jobIds = null;

		// Independently create a solution ordering for each machine
		for (int m = 0; m < nMachines; m++) {
			// Initialise an ArrayList of Integers representing the job ids for this machine
			jobIds = new ArrayList<Integer>();
			for (int i = 0; i < nJobs; i++) {
				jobIds.add(i);
			}
			
			// Add a randomly selected id from the ArrayList of job ids for this machine
			for (int j = 0; j < nJobs; j++) {
				// Randomly select an id from the ArrayList and add the id to the 2-dimensional solution array
				solutionArray[m][j] = jobIds.remove(random.nextInt(jobIds.size()));
			}
		}
		
		return solutionArray;
	}

	/**
	 * Row m lists job ids in their processing order on machine m. An operation is placed only
	 * once its job's previous operation is placed; when every row waits on another, the first
	 * operation in any row that can go is placed out of its row's order.
	 */
	private static Solution getSolution(int[][] solution, Problem problem) {
		// Create new solution from problem
		Solution s = new Solution(problem);
		
		// Create the schedule by adding operations to the schedule on the correct machine in the order specified
		boolean placed = true;
		while (placed) {
			placed = false;
			for (int pass = 0; pass < 2 && !placed; pass++) {
				for (int m = 0; m < solution.length && !placed; m++) {
					for (int j : solution[m]) {
						Operation op = problem.getOperation(m, j);
						// Start times are computed from whatever has already been scheduled, so the order
						// of these calls determines the result.
						if (s.getOpsRemaining().get(op.getJob()).indexOf(op) == 0) {
							addOperationToSchedule(op, s);
							placed = true;
							break;
						}
						if (pass == 0 && op.getStart() == -1) {
							break;
						}
					}
				}
			}
		}
		
		return s;
	}
	
	public static int getFitness(int[][] solution, Problem problem) {
		if (problem == null) {
			System.err.println("No problem supplied");
			// Integer.MAX_VALUE marks an unusable input as the worst possible makespan.
			return Integer.MAX_VALUE;
		}
		
		// Copy the problem for solution evaluation
		Problem p = problem.copy();

		if (!checkSolution(solution, p)) {
			System.err.println("Error in solution");
			return Integer.MAX_VALUE;
		}
		
		Solution s = getSolution(solution, p);
		
		// The double makespan is truncated to int.
		return (int)(new MakespanFitnessMetric().getFitness(s));
	}

	private static boolean checkSolution(int[][] solution, Problem p) {
		if (p == null || solution == null) {
			System.out.println("Error solution and problem are required");
			return false;
		}
		
		// Only the length of the first row is checked here; every row's length and contents are
		// checked by the loop below.
		if (solution.length != p.getNumberOfMachines() || solution[0].length != p.getNumJobs()) {
			System.err.println("different sized problem and solution");
			return false;
		}
		// For each machine
		for (int i = 0; i < solution.length; i++) {
			ArrayList<Integer> jobs = new ArrayList<Integer>();
			// For each job on this machine add the job id to the list
			for (int j = 0; j < solution[i].length; j++) {
				jobs.add(solution[i][j]);
			}
			for (int j = 0; j < p.getNumberOfJobs(); j++) {
				// Remove each job id 0,1,2,3,...numJobs in turn
				if (!jobs.remove(new Integer(j))) {
					// Stops at the first missing id. A row of the right length then keeps its
					// duplicate, e.g. [0, 2, 2] keeps [2, 2]; a short row is rejected by its length.
					break;
				}
			}
			if (jobs.size() > 0 || solution[i].length != p.getNumberOfJobs()) {
				// reject solution as it is missing a part of the problem or has a duplicate job
				System.err.println("missing or duplicate job on machine " + i);
				return false;
			}
		}
		return true;
	}

	/**
	 * Display the solution in a window.
	 * @param filename the file holding the saved solution
	 */
	public static void displaySolution(String filename) {
		int[][] aSolution = loadSolution(filename);
		
		// Double check input
		if (aSolution == null) {
			return;
		}
		
		// Get the problem.
		Problem problem = getProblem(getProblemIdFromSolution(filename));

		Solution solution = getSolution(aSolution, problem);
		
    	// Create, size and display the JFrame.
    	JFrame jFrame = new JFrame();
    	SolutionPanel panel = new SolutionPanel();
    	jFrame.setContentPane(panel);
    	jFrame.setSize(new Dimension(800,600));
    	panel.updateSolution(solution);
    	jFrame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
    	jFrame.setVisible(true);
	}

	/**
	 * Start = max(time the machine is free, finish of the job's previous operation). A first
	 * operation waits only for its machine, and release time is not considered. Example: machine
	 * free at 7, previous operation ends at 10, so start is 10.
	 */
	private static void addOperationToSchedule(Operation selectedOperation, Solution aSolution) {

		// set the start time of the operation based on the  machine and job availability
		
		// if this is the first operation on a job then the machine availability determines when the job can start on that machine
		if (selectedOperation.getJob().getOperations().indexOf(selectedOperation) == 0) {
			if (aSolution.getSchedule().get(selectedOperation.getMachine()).size() == 0) {
				// if this is a empty machine with available capacity then start now
				selectedOperation.setStart(0);
			} else {
				// start after the last operation on the machine is finished
				ArrayList<Operation> list = aSolution.getSchedule().get(selectedOperation.getMachine());
				Operation lastOp = list.get(list.size()-1);
				selectedOperation.setStart(lastOp.getStart() + lastOp.getDuration());
			}
		} else {
			// this is not the first operation on the job so we need to consider both machine and job availability
			int machineTime = 0;
			
			ArrayList<Operation> list = aSolution.getSchedule().get(selectedOperation.getMachine());
			if (list.size() > 0) {
				// Find when this job can be started
				Operation lastOperation = list.get(list.size() - 1);
				machineTime = lastOperation.getStart() + lastOperation.getDuration();
			}
			
			int jobTime = 0;
			
			// find the previous operation to this one on this job 
			int idx = selectedOperation.getJob().getOperations().indexOf(selectedOperation);
			// Uses the start time already set on the job's previous operation.
			Operation lastOperation = selectedOperation.getJob().getOperations().get(idx - 1);
			jobTime = lastOperation.getStart() + lastOperation.getDuration();
			
			// set the start time to be the latest of machine and finish times
			int latestTime = machineTime;
			if (jobTime > latestTime) {
				latestTime = jobTime;
			}
			selectedOperation.setStart(latestTime);
		}
		
		// remove the operation from remaining list for this job and add to schedule at the end of the appropriate machine list
		aSolution.getOpsRemaining().get(selectedOperation.getJob()).remove(selectedOperation);
		// Appending keeps each machine list in start order, which the next call relies on when it
		// reads the last element.
		aSolution.getSchedule().get(selectedOperation.getMachine()).add(selectedOperation);
	}

	public static void printSolution(int[][] solution, Problem problem) {
		Solution s = getSolution(solution, problem.copy());
		System.out.println(s);
	}

	public static void printProblem(Problem problem) {
		System.out.println(problem);
	}

	public static String saveSolution(int[][] solution, Problem problem) {
		// The file name is the current time in milliseconds, written to the working directory.
		String filename = System.currentTimeMillis() + ".txt";
		try {
			PrintStream out = new PrintStream(filename);
			// Format: the problem id on the first line, then one comma-separated line of job ids
			// per machine, separated by CRLF.
			String str = "" + problem.getId();
			for (int i = 0; i < solution.length; i++) {
				int[] machineOps = solution[i];
				str += "\r\n";
				for (int j = 0; j < machineOps.length; j++) {
					str += machineOps[j];
					if (j < machineOps.length-1) {
						str += ",";
					}
				}
			}
			out.println(str);
			out.flush();
			out.close();
		} catch (Exception e) {
			System.err.println("Error Writing File");
			filename = null;
		}
		
		return filename;
	}
	
	public static int[][] loadSolution(String filename) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(new File(filename)));
			// Any failure, including an unknown id or a bad number, is caught below and gives
			// null.
			int pId = Integer.parseInt(reader.readLine());
			Problem p = JSSP.getProblem(pId);
			if (p == null) {
				// Invalid problem id
				throw new Exception();
			}
			int[][] solution = new int[p.getNumberOfMachines()][p.getNumberOfJobs()];
			
			String line = null;
			int m = -1;
			while ((line = reader.readLine()) != null) {
				// More lines than machines throws an index exception, which is caught and gives
				// null.
				m++;
				String[] data = line.split(",");
				if (data.length != p.getNumberOfJobs()) {
					// Incomplete solution for problem
					throw new Exception();
				}
				
				for (int i = 0; i < data.length; i++) {
					solution[m][i] = Integer.parseInt(data[i]);
				}
			}
			// Fewer lines than machines is rejected as well.
			if (m != p.getNumberOfMachines() - 1) {
				// Incomplete solution for problem
				throw new Exception();
			}
			reader.close();
			return solution;
		} catch (Exception e) {
			System.err.println("Error Reading File " + filename);
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
			return null;
		}
	}
	
	public static int getProblemIdFromSolution(String filename) {
		BufferedReader reader = null;
		try {
			reader = new BufferedReader(new FileReader(new File(filename)));
			int pId = Integer.parseInt(reader.readLine());
			reader.close();
			return pId;
		} catch (Exception e) {
			System.err.println("Error Reading File " + filename);
			if (reader != null) {
				try {
					reader.close();
				} catch (IOException e1) {
				}
			}
			// Returns -1 when the file cannot be read or the first line is not a number.
			return -1;
		}
	}
}
