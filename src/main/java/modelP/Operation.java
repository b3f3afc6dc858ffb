package modelP;

import java.io.Serializable;

/**
 * An Operation represents the time that it takes to perform a process on a machine.
 */
public class Operation implements Serializable {
	/** Required for serialization */
	private static final long serialVersionUID = 1L;

	/** The unique ID within the Job */
	private int id = -1;
	
	/** The Machine that this Operation runs on */
	private Machine machine = null;
	
	/** The time taken to complete this Operation */
	private int duration = -1;
	
	/** The time in the schedule when this operation will start, -1 if not scheduled */
	private int start = -1;
	
	/** The value for sorting data structures */
	private double score = 0;

	/** The job that this operation belongs to */
	private transient Job job = null;
	
	/**
	 * Instantiates a new Operation object.
	 * 
	 * @param id the id of the Operation
	 * @param duration the time taken to complete this Operation
	 * @param machine the Machine that this Operation runs on
	 */
	protected Operation(int id, int duration, Machine machine) {
		// Assign ID, duration and machine.
		this.id = id;
		this.duration = duration;
		this.machine = machine;
	}

	// Constructor
	
	protected Operation() {
	}

	// Getters and setters
	
	public int getDuration() {
		return duration;
	}

	protected void setDuration(int duration) {
		this.duration = duration;
	}

	protected Machine getMachine() {
		return machine;
	}

	public int getMachineId() {
		return this.getMachine().getId();
	}

	protected void setMachine(Machine machine) {
		this.machine = machine;
	}

	public int getId() {
		return id;
	}

	protected void setId(int id) {
		this.id = id;
	}

	public Job getJob() {
		return job;
	}

	protected void setJob(Job job) {
		this.job = job;
	}

	protected int getStart() {
		return start;
	}

	protected void setStart(int start) {
		this.start = start;
	}

	protected double getScore() {
		return score;
	}

	protected void setScore(double score) {
		this.score = score;
	}

	protected int getFinishTime() {
		// -1 means unscheduled, so no finish time can be given.
		if (start != -1) {
			return start + duration;
		} else {
			return -1;
		}
	}

	/**
     * Gets a string representation of this object.
     * 
     * @return the string representation
     */
    public String toString() {
    	// Needs the job and machine to be set.
    	return "Job "+this.getJob().getId()+"\tOp "+this.getId()+"\tMachine "+this.getMachine().getId()+"\t"+this.getStart()+"\tDuration "+this.getDuration();
    }

    protected Operation copy() {
    	Operation op = new Operation();
    	op.id = this.id;
    	op.duration = this.duration;
    	op.machine = this.machine;
    	// A copy never carries schedule state or score; its job reference is set by the caller, as
    	// Job.copy does, and Problem.copy repoints its machine at the copied machines.
    	op.start = -1;
    	op.score = 0;
		return op;
    }
    
}
