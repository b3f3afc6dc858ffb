package modelP;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * Calculates the Makespan of the Solution.
 */
public class MakespanFitnessMetric extends FitnessMetric implements Serializable {

	/** Required for serialization */
	private static final long serialVersionUID = 1L;

	protected MakespanFitnessMetric() {
		super();
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * Calculates the Makespan of the Solution schedule.
	 */
	@Override
	protected double getFitness(Solution solution) {
		// Variable to hold the largest machine finish time
		double makespan = 0;
		
		for (Machine key : solution.getSchedule().keySet()) {
			ArrayList<Operation> list = solution.getSchedule().get(key);
			// Expects every machine in the schedule to hold at least one operation; an empty list
			// throws.
			Operation lastop = list.get(list.size() - 1);
			// Example: last operation starting at 12 with duration 5 finishes at 17.
			int finishTime = lastop.getStart() + lastop.getDuration();
			if (finishTime > makespan) {
				makespan = finishTime;
			}
		}
		
		// Return the Makespan for this schedule
		return makespan;
	}

    /**
     * Gets a string representation of this object.
     * 
     * @return the string representation
     */
    public String toString() {
    	return this.getClass().getSimpleName();
    }
    
	/**
	 * Finds the lower bound of the makespan - this is the minimum makespan value.
	 * 
	 * @param problem the problem to be scheduled
	 * @return the minimum possible makespan
	 */
	protected static int getLowerBound(Problem problem) {
		// Get the maximum total machine time
		int maxMachineTime = 0;
		// For each machine, the bound is its total load plus the smallest head of any operation on
		// it, where head = job release time + durations of the job's earlier operations.
		for (int k = 0; k < problem.getMachines().size(); k++) {
			Machine machine = problem.getMachines().get(k);
			int time = 0;
			// Get the earliest start time to use this machine
			int earliestWaitTime = Integer.MAX_VALUE;
			// Loop through all job operations to find what is required of this machine
			for (int j = 0; j < problem.getJobs().size(); j++) {
				Job job = problem.getJobs().get(j);
				for (Operation op : job.getOperations()) {
					if (op.getMachine() == machine) {
						// Add the required time for this machine
						time += op.getDuration();
						// Is the job ready to use this machine earlier than others?
						int waitTime = op.getJob().getReleaseTime();
						// Adds the durations of the operations that come before op in its job.
						for (Operation op1 : op.getJob().getOperations()) {
							if (op1 == op) {
								break;
							}
							waitTime += op1.getDuration();
						}
						if (waitTime < earliestWaitTime) {
							earliestWaitTime = waitTime;
						}
					}
				}
			}
			
			// Add in the wait time for this machine, if any operation uses it
			if (earliestWaitTime != Integer.MAX_VALUE) {
				time += earliestWaitTime;
			}
			
			// Keeps the largest machine bound across all machines.
			if (time > maxMachineTime) {
				maxMachineTime = time;
			}
		}
		
		// Get the longest Job
		int maxJobTime = 0;
		for (Job job : problem.getJobs()) {
			// A job cannot finish before its release time plus all of its processing time.
			int time = job.getTotalProcessingTime() + job.getReleaseTime();
			if (time > maxJobTime) {
				maxJobTime = time;
			}
		}

		// Return the maximum of machine and job times
		if (maxJobTime > maxMachineTime) {
			return maxJobTime;
		} else {
			return maxMachineTime;
		}
	}
}
