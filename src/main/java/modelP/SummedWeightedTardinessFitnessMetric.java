package modelP;

import java.io.Serializable;

/**
 * Class SummedWeightedTardinessFitnessMetric
 * Fitness function summing the weighted tardiness of all jobs
 */
public class SummedWeightedTardinessFitnessMetric extends FitnessMetric implements Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * Protected constructor
	 */
	protected SummedWeightedTardinessFitnessMetric() {
	}
	protected double getFitness(Solution solution) {
		double result=0;
		// for each job get the difference between its due time and the finish time
		for (Job j:solution.getProblem().getJobs()) {
			int dueTime=j.getDueTime();
			// get the last operation in the job
			Operation lastOp=j.getOperations().get(j.getOperations().size()-1);
			double tardiness=lastOp.getFinishTime()-dueTime;
			// Early jobs count as zero, e.g. finish 12, due 10, weight 3 adds 6, while finish 8
			// adds 0.
			result+=j.getWeight() * Math.max(0, tardiness);
		}
		return result;
	}
	
	public String toString() {
		return getClass().getSimpleName();
	}
}
