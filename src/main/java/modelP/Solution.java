package modelP;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;

/**
 * Solution class which stores a schedule - a mapping of
 * jobs to machines, with allocated execution order
 */
public class Solution implements Serializable {
	private static final long serialVersionUID = 1L;
	/** SCHEDULE */
	private HashMap<Machine, ArrayList<Operation>> schedule=null;
	/** REFERENCE TO PROBLEM ASSIGNED BY THIS SOLUTION */
	private Problem problem=null;
	/** THIS HASH MAP CONTAINS THE OPERATIONS STILL TO BE SCHEDULED */
	private HashMap<Job,ArrayList<Operation>> opsRemaining=null;
	/** THIS HASH MAP CONTAINS THE OPERATIONS TO BE EXECUTED ON EACH MACHINE */
	protected HashMap<Machine, ArrayList<Operation>> machineOperations=null;
	/** SOLUTION FITNESS - THIS IS ONLY PROCESSED ONCE */
	protected double fitness=-1;
	/**
	 * Not set anywhere in this class.
	 */
	protected String abSig;
	/**
	 * Construct a Solution class with no assigned problem
	 */
	protected Solution() {
	}

	/**
	 * Construct a solution for a Problem problem
	 * @param problem the problem addressed by this solution
	 */
	protected Solution(Problem problem) {
		this.problem=problem;
		init();
	}

	/**
	 * Method to set up the object before usage
	 */
	private void init() {
		if (this.problem==null) return;
		// Both are cleared first so the lazy getters below rebuild them from the current problem.
		schedule=null;
		opsRemaining=null;
		schedule=this.getSchedule();
		opsRemaining=this.getOpsRemaining();
		machineOperations=this.getMachineOperations();
	}
	/**
	 * Method to construct the schedule if null
	 */
	protected HashMap<Machine, ArrayList<Operation>> getSchedule() {
		if (schedule==null) {
			schedule=new HashMap<Machine,ArrayList<Operation>>();
			// Keys are the Machine objects themselves, so lookups rely on the same instances the
			// problem's operations point to.
			for (Machine machine:problem.getMachines()) {
				ArrayList<Operation> list=new ArrayList<Operation>();
				schedule.put(machine, list);
			}
		}
		return schedule;
	}

	/**
	 * Method to loop through the schedule and check Operation list is ok
	 * Operation list per Machine must be non-empty and in order of execution (use sortSchedule)
	 * Also, no Operation finish time may be -1
	 */
	protected void checkSchedule() {
		// Any failure ends the whole process through System.exit, so this check must run only
		// after every machine has operations and start and finish times.
		if (schedule==null || schedule.keySet().size()==0) return;
		for (Machine machine:schedule.keySet()) {
			ArrayList<Operation> ops=schedule.get(machine);
			if (ops==null || ops.size()==0) {
				System.err.println("Error empty op list in schedule for machine "+machine.getId());
				System.exit(-1);
			}
			int lastFinish=0;
			for (Operation op:ops) {
				// Requires start times to be non-decreasing with no overlap. Call sortSchedule
				// first or this exits.
				if (op.getStart()<lastFinish) {
					System.err.println("Error Misordered op list in schedule for machine "+machine.getId());
					System.exit(-1);
				}
				lastFinish=op.getFinishTime();
				if (lastFinish==-1) {
					System.err.println("Error -1 returned from  op "+op.getId()+"list in schedule for machine "+machine.getId());
					System.exit(-1);
				}
			}
		}
	}
	/**
	 * Method to sort each Machine Operation list in order of execution
	 */
	protected void sortSchedule() {
		if (schedule==null || schedule.keySet().size()==0) return;
		for (Machine machine:schedule.keySet()) {
			ArrayList<Operation> ops=schedule.get(machine);
			if (ops==null || ops.size()==0) continue;
			Collections.sort(ops, new Comparator<Operation>() {
				public int compare(Operation op1, Operation op2) {
					// Only start times are compared. Collections.sort is stable, so operations
					// with equal starts keep their existing order.
					if (op1.getStart() < op2.getStart()) return -1;
					else if (op1.getStart() > op2.getStart()) return 1;
					else return 0;
				}				
			} );
		}
	}
	/**
	 * Method to set the schedule object to parameter schedule
	 * @param schedule  the schedule to set
	 */
	protected void setSchedule(HashMap<Machine, ArrayList<Operation>> schedule) {
		this.schedule = schedule;
	}

	/**
	 * Return problem
	 * @return  the problem
	 */
	protected Problem getProblem() {
		return problem;
	}

	/**
	 * Set the problem
	 * @param problem  the problem to set
	 */
	protected void setProblem(Problem problem) {
		this.problem = problem;
	}

	/**
	 * Method to return not-yet-scheduled operations list
	 * @return not-yet-scheduled operations list
	 */
	protected HashMap<Job, ArrayList<Operation>> getOpsRemaining() {
		if (opsRemaining==null) {
			opsRemaining=new HashMap<Job, ArrayList<Operation>>();
			if (this.problem!=null) {
				for (Job job:problem.getJobs()) {
					ArrayList<Operation> listOfOperations=new ArrayList<Operation>();
					for (Operation operation:job.getOperations()) {
						// A fresh list per job holding the same Operation objects. Removing from
						// it marks an operation scheduled without changing the job itself.
						listOfOperations.add(operation);
					}
					opsRemaining.put(job, listOfOperations);
				}
			}
		}
		return opsRemaining;
	}

	protected int getNumOpsToBeScheduled() {
		int total=0;
		HashMap<Job,ArrayList<Operation>> opsRemaining=getOpsRemaining();
		for (Job j:opsRemaining.keySet()) {
			total+=opsRemaining.get(j).size();
		}
		return total;
	}
	/**
	 * Method to get a map of all operations to be executed
	 * on each machine
	 */
	protected HashMap<Machine, ArrayList<Operation>> getMachineOperations() {
		if (machineOperations==null) {
			// create container for machine operations
			machineOperations=new HashMap<Machine, ArrayList<Operation>>();
			if (this.problem!=null) {
				for (Machine machine:problem.getMachines()) {
					ArrayList<Operation> listOfOperations=new ArrayList<Operation>();
					machineOperations.put(machine, listOfOperations);
				}
				// now loop through jobs and operations
				for (Job job:problem.getJobs()) {
					for (Operation operation:job.getOperations()) {
						// for this operation get its machine
						Machine m=operation.getMachine();
						// from the machine operations map, get list of operations for this machine
						// and add this operation to it
						machineOperations.get(m).add(operation);
					}
				}
			}
		}
		return machineOperations;
	}
	/**
	 * Method to return the operations not yet scheduled for
	 * a machine, keyed by job. Note the values of the map are
	 * references to the objects in the solution opsRemaining
	 * map, so no point copying that aspect of them.
	 * @param Machine to get operations for
	 * @return a map of job to operation not yet scheduled for a machine
	 */
	protected HashMap<Job,Operation> getOpsRemainingForMachine(Machine machine) {
		HashMap<Job,Operation> result=new HashMap<Job,Operation>();
		// loop through opsRemaining to get remaining operations for specified Machine
		for (Job job:getOpsRemaining().keySet()) {
			for (Operation operation:getOpsRemaining().get(job)) {
				// Compared by reference. If a job has several remaining operations on this
				// machine, only the last one is kept under that job.
				if (operation.getMachine()==machine) {
					result.put(job, operation);
				}
			}
		}
		return result;
	}
	/**
	 * Return the list of operations yet to be scheduled in
	 * the job which this operation belongs to.
	 * @param operation
	 * @return the operations yet to be scheduled in the job of operation
	 */
	protected ArrayList<Operation> getOpsRemainingInJob(Operation operation) {
		return getOpsRemaining().get(operation.getJob());
	}
	/**
	 * Return the list of operations yet to be scheduled in job
	 * @param job
	 * @return the operations yet to be scheduled in job
	 */
	protected ArrayList<Operation> getOpsRemainingInJob(Job job) {
		return getOpsRemaining().get(job);
	}

	/**
	 * Method to return the processing time so far on the machine that
	 * operation must be assigned to
	 * @param operation, whose machine we are interested in
	 * @return the processing time so far on the machine that operation must be assigned to
	 */
	protected int getMachineTimeSoFar(Operation operation) {		
		int processingTimeSoFar=0;
		// first get the operations allocated to machine so far
		ArrayList<Operation> operationsSoFar=getSchedule().get(operation.getMachine());
		if (operationsSoFar!=null && operationsSoFar.size()>0) {
			// get the last entry in the machine schedule
			Operation lastOp=operationsSoFar.get(operationsSoFar.size()-1);
			// Assumes the schedule list is in execution order, so the last entry finishes latest.
			processingTimeSoFar=lastOp.getFinishTime();
		}
		return processingTimeSoFar;
	}

	/**
	 * Method to return the finish time of the operation preceding
	 * this operation in its job
	 * @return the finish time of the preceding operation in the job, or 0 if there is none
	 */
	protected int getJobTimeSoFar(Operation operation) {	
		// get the job index for this operations job
		int jobIdx=problem.getJobs().indexOf(operation.getJob());
		int opIdx=-1;
		// indexOf minus one gives the predecessor's index. For a first operation this is -1, which
		// yields 0.
		opIdx = problem.getJobs().get(jobIdx).getOperations().indexOf(operation)-1;
		int processingTimeSoFar=0;
		if (opIdx>=0) {
			processingTimeSoFar = problem.getJobs().get(jobIdx).getOperations().get(opIdx).getFinishTime();
		}
		return processingTimeSoFar;
	}

	/**
	 * Method to return the total duration of the operations still
	 * to be scheduled in the job of a given operation
	 * @param operation - you are interested in the remaining operations for this job
	 * @return the total duration of the operations remaining in the job of operation
	 */
	protected int getJobTimeRemaining(Operation operation) {
		int time=0;
		// first get the list of operations for the job in which operation resides
		for (Operation op: getOpsRemainingInJob(operation.getJob())) {
			// agregate duration
			time+=op.getDuration();
		}		
		return time;
	}

	/**
	 * Method to return an estimate of the processing time remaining
	 * on the machine on which operation has been scheduled
	 * @param operation for which we are interested in the remaining operations over the machine it has been scheduled on
	 * @return an estimate of the processing time remaining on the machine on which operation has been scheduled
	 */
	protected int getMachineTimeRemaining(Operation operation) {
		int time=0;
		Machine m=operation.getMachine();
		// get the machine operations for this machine
		ArrayList<Operation> machineOps=getMachineOperations().get(m);
		// get remaining ops as those whose start time is -1
		for (Operation op:machineOps) {
			// A start of -1 marks an operation not yet placed. The sum covers all of this
			// machine's unstarted operations across every job.
			if (op.getStart()==-1) time+=op.getDuration();
		}
		return time;
	}

	/**
	 * Set the opsRemaining
	 * @param opsRemaining  the opsRemaining to set
	 */
	protected void setOpsRemaining(HashMap<Job, ArrayList<Operation>> opsRemaining) {
		this.opsRemaining = opsRemaining;
	}

	/**
	 * Method to return available (i.e. all predecessors of this operation in its
	 * Job have been scheduled). Result is an ArrayList of references to
	 * operations, and entrys/items may be removed from it by the caller
	 * to indicate to this solution that they have been scheduled. The entries
	 * in this array list are still references to the operations in the opsRemaining
	 * structure
	 * @return available operations, or null if there are none
	 */
	protected ArrayList<Operation> getAvailableOperations() {
		ArrayList<Operation> result=new ArrayList<Operation>();
		Operation firstOperation=null;
		// loop through keys in the operations remaining map
		for (Job key:getOpsRemaining().keySet()) {
			// check that there are operations which have yet to be scheduled
			if (getOpsRemaining().get(key).size()>0) {
				// if so, take the first operation in the list for this job. Note that
				// operations for a job are added to the operationsRemaining map in order of job
				// precedence, so the first operation in the list is always the operation with
				// no open precedence constraints
				firstOperation=getOpsRemaining().get(key).get(0);
				// Return a reference to this operation (as was originally added to the operationsRemaining
				// map) and the caller can remove it from the list of all operations contained in the
				// opsRemaining structure. If that happens, we know that the operation has been scheduled
				result.add(firstOperation);
			}
		}
		// just save on processing if there are no operations to return
		if (result.size()==0) result=null;
		return result;
	}

	/**
	 * Method to return a string describing this solution
	 * @return a string describing this solution
	 */
	public String toString() {
		String result="";
		result+="ID\tJobs\tMachines\tLB\r\n";
		result+=this.getProblem().getId()+"\t"+this.getProblem().getJobs().size()+"\t"+this.getProblem().getMachines().size()+"\t\t"+this.getProblem().getLowerBound();
		for (int i=0;i<getProblem().getNumberOfMachines();i++) {
			result+="\r\nMachine "+i+"	";
			for (Operation op:getSchedule().get(getProblem().getMachines().get(i))) {
				result+=op.getJob().getId()+"	";
			}
		}
		result+="\r\nsolution to problem id "+problem.getId()+" with "+problem.getNumberOfJobs()+" jobs and "+problem.getNumberOfMachines()+" machines has fitness "+getFitness()+" The best known solution has fitness "+problem.getLowerBound();
		return result;
	}

	/**
	 * Return fitness
	 * @return  the fitness
	 */
	protected double getFitness() {
		// Cached after the first call, so later schedule changes are not reflected unless fitness
		// is reset to -1. A real fitness of -1 is recomputed on every call.
		if (fitness==-1) fitness=problem.getFitnessMetric().getFitness(this);
		return fitness;
	}

	/**
	 * Method to return the earliest time an operation may be completed on a machine
	 * from the calling solution object
	 * @param operation for which want to know the earliest completion time on its machine
	 * @return the earliest time operation may be completed on machine
	 */
	protected int getEarliestCompletionTime(Operation op) {
		int time=0;
		// get the job index of this operation
		if (op.getJob().getOperations().indexOf(op)==0) {
			// if this is the first operation in a job, then the earliest time is the duration after
			// the end of the last job in this machine, or the time of the operation if this is the first job to be assigned to this machine
			if (this.getSchedule().get(op.getMachine()).size()==0) {
				// nothing yet assigned to this machine
				time=0+op.getDuration();
			} else {
				// get last job in machine schedule
				ArrayList<Operation> list=this.getSchedule().get(op.getMachine());
				Operation lastOp=list.get(list.size()-1);
				// the earliest time is at the end of this operation
				time=(lastOp.getStart()+lastOp.getDuration())+op.getDuration();
			}
		} else {
			// get start time as latest of machine available or job op end time
			int machineTime=0;
			ArrayList<Operation> list=this.getSchedule().get(op.getMachine());
			if (list.size()>0) {
				// get last operation in the schedule of operations for this machine. 
				// stored the machines earliest next available start time
				Operation lastOperation=list.get(list.size()-1);
				machineTime=(lastOperation.getStart()+lastOperation.getDuration())+op.getDuration();
			}
			// get job completion time of previous job
			// first get the job index of this operation
			int jobTime=0;
			int idx=op.getJob().getOperations().indexOf(op);
			// idx is at least 1 in this branch, so a predecessor always exists.
			Operation lastOperation=op.getJob().getOperations().get(idx-1);
			// add the new operation to the previous operation completion time in this job
			jobTime=(lastOperation.getStart()+lastOperation.getDuration())+op.getDuration();
			int latestTime=machineTime;
			// Completion is the later of the machine constraint and the job constraint, e.g.
			// machine 9 and job 11 gives 11.
			if (jobTime>latestTime) latestTime=jobTime;
			time=latestTime;
		}
		return time;
	}


	/**
	 * Method to return the earliest time an operation may be started on a machine
	 * from the calling solution object
	 * @param operation for which want to know the earliest start time on its machine
	 * @return the earliest start time on machine
	 */
	protected int getEarliestStartTime(Operation op) {
		// Subtracts the duration back out of the completion time, e.g. completion 11 and duration
		// 2 gives start 9.
		return this.getEarliestCompletionTime(op)-op.getDuration();
	}

	/**
	 * Method to return the total duration of operations in a job
	 * which have yet to be scheduled in the calling solution object
	 * @param job for which you wish to find the remaining duration
	 * @return the duration of operations in job remaining to be scheduled in this solution
	 */
	protected double getJobTimeRemaining(Job job) {
		double time=0;
		for (Operation op:getOpsRemainingInJob(job)) time+=op.getDuration();
		return time;
	}
}
