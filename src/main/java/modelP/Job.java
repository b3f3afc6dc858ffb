package modelP;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A Job consists of a number of Operations.
 */
public class Job implements Serializable {
	/** Required for serialization */
	private static final long serialVersionUID = 1L;

	/** The unique ID of the job within the problem */
	private int id = -1;
	
	/** The list of Operations */
	private ArrayList<Operation> operations = null;
	
	/** The time of day when the job can be first started on a machine */
	private int releaseTime = 0;
	
	/** The time of day when the job should be finished */
	private int dueTime = 0;
	
	/** The weight (similar to priority) of the job  */
	private double weight = 1;
	
	/** The problem that this job belongs to */
	private transient Problem problem = null;
	
	/**
	 * Instantiates a new job.
	 */
	protected Job() {
	}

	/**
	 * Instantiates a new job.
	 * 
	 * @param id the Job id
	 */
	protected Job(int id) {
		this.id = id;
	}	
	
	protected ArrayList<Operation> getOperations() {
		// Created lazily, so this getter never returns null.
		if (operations == null) {
			operations = new ArrayList<Operation>();
		}
		return operations;
	}

	protected void setOperations(ArrayList<Operation> operations) {
		this.operations = operations;
	}

	protected int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	protected Problem getProblem() {
		return problem;
	}

	protected void setProblem(Problem problem) {
		this.problem = problem;
	}

	protected int getReleaseTime() {
		return releaseTime;
	}

	protected void setReleaseTime(int releaseTime) {
		this.releaseTime = releaseTime;
	}

	protected int getDueTime() {
		return dueTime;
	}

	protected void setDueTime(int dueTime) {
		this.dueTime = dueTime;
	}

	protected double getWeight() {
		return weight;
	}

	protected void setWeight(double weight) {
		this.weight = weight;
	}

	/**
	 * Sum of operation durations only; release time is not included.
	 */
	protected int getTotalProcessingTime() {
		int result = 0;
		for (Operation op : getOperations()) {
			result += op.getDuration();
		}
		return result;
	}
	
    /**
     * Gets a string representation of this object.
     * 
     * @return the string representation
     */
    public String toString() {
    	StringBuilder sb = new StringBuilder();
    	sb.append("Job " + id + "\t");
    	// Reads the field directly and uses its last element, so it needs a non-empty operations
    	// list.
    	sb.append("Finish Time "+ operations.get(operations.size()-1).getFinishTime() + "\t");
    	sb.append("Processing Time " + getTotalProcessingTime());
    	return sb.toString();
    }	

    /**
     * Create a copy of this object.
     * @return the copy
     */
    protected Job copy() {
    	// Each operation copy is pointed at the new job; the problem back-reference stays null for
    	// the caller to set, and copied operations are unscheduled.
    	Job j = new Job();
    	j.setId(id);
    	j.setReleaseTime(releaseTime);
    	j.setDueTime(dueTime);
    	j.setWeight(weight);
    	j.operations = new ArrayList<Operation>();
    	for (Operation op : operations) {
    		Operation opCopy = op.copy();
    		opCopy.setJob(j);
    		j.operations.add(opCopy);
    	}
    	return j;
    }
    
    /**
     * Gets a textual representation.
     * @return the textual representation
     */
    protected String toTxt() {
    	StringBuilder sb = new StringBuilder();
		// Weight is truncated to int. Layout: release, due, weight, operation count, then one
		// machine id, duration pair per operation.
		sb.append(releaseTime + ", " + dueTime + ", " + (int)weight + ", " + operations.size() + ", ");
		for (Operation op : operations) {
			sb.append(op.getMachine().getId() + ", " + op.getDuration());
			// The separator is left off after the last operation.
			if (operations.indexOf(op) != operations.size()-1){
				sb.append(", ");
			}
		}
		return sb.toString();
    }
}
