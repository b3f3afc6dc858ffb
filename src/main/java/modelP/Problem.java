package modelP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Class Problem
 * Container model for information about scheduling problems.
 */
public class Problem implements Serializable {
	private static final long serialVersionUID = 1L;
	/** ID */
	private int id=-1;
	/** Machines which created schedules must allocate jobs to */
	private ArrayList<Machine> machines=null;
	/** Jobs which created schedules must allocate to Machines */
	private ArrayList<Job> jobs=null;
	/** Lower bound, if known, or -1 */
	private int lowerBound=-1;
	/** Upper bound, if known, or -1 */
	private int upperBound=-1;
	/** The name of the file used to build this Problem */
	private String filename="";
	/** An informal description of the problem*/
	private String description="";
	/** The fitness metric to be used when evaluating a solution to this problem*/
	private FitnessMetric fitnessMetric=null;

	/**
	 * Construct an empty problem container class.
	 */
	protected Problem() {
	}

	/**
	 * Both indexes are positions in the job and operation lists, not ids, and an out-of-range
	 * value throws IndexOutOfBoundsException.
	 */
	public int getOperationDuration(int jobId, int opId) {
		return getJobs().get(jobId).getOperations().get(opId).getDuration();
	}

	public int getOperationMachineId(int jobId, int opId) {
		return getJobs().get(jobId).getOperations().get(opId).getMachineId();
	}
	
	/**
	 * @return the number of machines
	 */
	public int getNumberOfMachines() {
		return getMachines().size();
	}
	/**
	 * @return the number of jobs
	 */
	public int getNumberOfJobs() {
		return getJobs().size();
	}

	/**
	 * Return machines
	 * @return  the machines
	 */
	protected ArrayList<Machine> getMachines() {
		// Lazily creates an empty list, so a Problem with no machines set reports zero machines
		// instead of failing on null.
		if (machines==null) machines=new ArrayList<Machine>();
		return machines;
	}

	/**
	 * Set the machines
	 * @param machines  the machines to set
	 */
	protected void setMachines(ArrayList<Machine> machines) {
		this.machines = machines;
	}

	/**
	 * Return jobs
	 * @return  the jobs
	 */
	protected ArrayList<Job> getJobs() {
		if (jobs==null) jobs=new ArrayList<Job>();
		return jobs;
	}

	/**
	 * Set the jobs
	 * @param jobs  the jobs to set
	 */
	protected void setJobs(ArrayList<Job> jobs) {
		this.jobs = jobs;
	}

	/**
	 * Return number of machines
	 * @return number of machines
	 */
	protected int getNumMachines() {
		return getMachines().size();
	}

	/**
	 * Return number of jobs
	 * @return number of jobs
	 */
	protected int getNumJobs() {
		return getJobs().size();
	}

	/**
	 * Return id
	 * @return  the id
	 */
	public int getId() {
		return id;
	}

	/**
	 * Set the id
	 * @param id  the id to set
	 */
	protected void setId(int id) {
		this.id = id;
	}

	/**
	 * Return the lower bound
	 * @return  the lower bound
	 */
	public int getLowerBound() {
		// -1 doubles as "not yet computed", so the bound is worked out from the makespan metric on
		// first use and cached. A bound that really is -1 would be recomputed on every call.
		if (lowerBound==-1) lowerBound= MakespanFitnessMetric.getLowerBound(this);
		return lowerBound;
	}

	/**
	 * Set the lower bound
	 * @param lowerBound  the lower bound to set
	 */
	protected void setLowerBound(int lowerBound) {
		this.lowerBound = lowerBound;
	}

	/**
	 * Return the upper bound
	 * @return the upper bound
	 */
	protected int getUpperBound() {
		return upperBound;
	}

	/**
	 * Set the upper bound
	 * @param upperBound  the upper bound to set
	 */
	protected void setUpperBound(int upperBound) {
		this.upperBound = upperBound;
	}

	/**
	 * Get the filename used to build this Problem
	 * @return the filename
	 */
	protected String getFilename() {
		return filename;
	}
	/**
	 * Set the filename used to build this Problem
	 * @param filename to set
	 */
	protected void setFilename(String filename) {
		this.filename = filename;
	}

	/**
	 * Return description
	 * @return description
	 */
	protected String getDescription() {
		return description;
	}

	/**
	 * Set the description
	 * @param description the description to set
	 */
	protected void setDescription(String description) {
		this.description = description;
	}

	/**
	 * Return fitnessMetric
	 * @return fitnessMetric
	 */
	protected FitnessMetric getFitnessMetric() {
		if(fitnessMetric==null) fitnessMetric=new MakespanFitnessMetric();
		return fitnessMetric;
	}
	/**
	 * Set the fitnessMetric
	 * @param fitnessMetric the fitnessMetric to set
	 */
	protected void setFitnessMetric(FitnessMetric fitnessMetric) {
		this.fitnessMetric = fitnessMetric;
	}

	/**
	 * Method to return the longest job
	 * @return the longest job
	 */
	protected Job getLongestJob() {

		// Reads the field directly, so an unset job list gives null here rather than an empty
		// list. On ties the earliest job wins, because only a strictly greater total replaces it.
		if (jobs==null || jobs.size()==0) return null;
		Job longestJob=null;
		for (Job job:jobs) {
			if (longestJob==null || (job.getTotalProcessingTime()>longestJob.getTotalProcessingTime())) longestJob=job;
		}
		return longestJob;
	}

	/**
	 * Method to return a small string describing this problem
	 * @return a small string describing this problem
	 */
	protected String toSmallString() {
		return this.getId()+", "+this.getJobs().size()+", "+this.getMachines().size();
	}

	/**
	 * Method to print this Problem
	 * @return to string
	 */
	public String toString() {
		// first print summary line
		String result="ID\tJobs\tMachines\tLB\r\n";
		// Calling getLowerBound here may compute and cache the bound as a side effect of printing.
		result+=this.getId()+"\t"+this.getJobs().size()+"\t"+this.getMachines().size()+"\t\t"+this.getLowerBound()+"\r\n";
		// now print each job line
		for (Job j:this.getJobs()) {
			result+="Job "+j.getId()+" [machine,duration]	";
			for (Operation op:j.getOperations()) {
				result+="["+op.getMachine().getId()+","+op.getDuration()+"]	";
			}
			result+="\r\n";
		}
		return result;
	}

	/**
	 * Method to return a copy of this Problem
	 * @return a copy of this Problem
	 */
	protected Problem copy() {

		Problem p= new Problem();

		// Machines are copied first so the copied operations can be pointed at the copies rather
		// than at this Problem's machines.
		p.id=this.id;

		// first copy machines
		p.machines=new ArrayList<Machine>();
		HashMap<Integer,Machine> machineIdMap=new HashMap<Integer,Machine>();
		for(Machine m:machines) {
			Machine mCopy=m.copy();
			p.machines.add(mCopy);
			// Keyed by machine id, so if two machines share an id the later copy replaces the
			// earlier one in the map.
			machineIdMap.put(mCopy.getId(), mCopy);
		}
		// now copy jobs
		p.jobs=new ArrayList<Job>();
		for (Job j:this.jobs) {
			Job jCopy=j.copy();
			p.jobs.add(jCopy);
			// Each copied job is repointed at the new Problem so it no longer refers back to this
			// one.
			jCopy.setProblem(p);
			// finally point the copied operations at the copied machines
			for (Operation op:j.getOperations()) {
				// find operation index in job
				int idx=j.getOperations().indexOf(op);
				int mId=op.getMachine().getId();
				jCopy.getOperations().get(idx).setMachine(machineIdMap.get(mId));

			}
		}
		p.lowerBound=this.lowerBound;
		p.upperBound=this.upperBound;
		p.filename=this.filename;
		p.description=this.description;
		// The fitness metric is shared between the two Problems, not copied.
		p.fitnessMetric=this.fitnessMetric;

		return p;
	}

	/**
	 * Method to output this Problem as plain text
	 * @return  this Problem as plain text
	 */
	protected String toTxt() {

		StringBuilder sb=new StringBuilder();
		// The third figure is machines times jobs, e.g. 3 machines and 4 jobs gives "4, 3, 12".
		// Throws if jobs or machines was never set.
		sb.append(jobs.size()+", "+machines.size()+", "+(machines.size()*jobs.size())+"\r\n");
		// loop through jobs
		for (Job job:jobs) {
			sb.append(job.toTxt()+"\r\n");
		}
		return sb.toString();
	}


	/**
	 * Return the first operation of job j that runs on machine m, or null
	 */
	protected Operation getOperation(int m, int j) {
		for (Operation op:getJobs().get(j).getOperations()) {
			// Machine m is matched by id and j is a list index. Only the earliest matching
			// operation in job order is returned.
			if (op.getMachineId()==m) return op;
		}
		return null;
	}
}
