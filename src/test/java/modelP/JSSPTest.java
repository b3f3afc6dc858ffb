/*
 * Tests drive JSSP's static entry points with problem 86, fetched through JSSP.getProblem, and
 * with a hand-built two-job, two-machine problem whose schedule is worked out in smallProblem's
 * comment. They cover reading and printing problems, random solutions, fitness decoding and its
 * rejections, the makespan lower bound, saving and reloading solution files, and painting a
 * schedule. Two helpers capture standard output, so fitness can be read from JSSP.printSolution's
 * text and compared with JSSP.getFitness.
 */
package modelP;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

public class JSSPTest {
	/** Machine 0 runs job 1 then job 0, machine 1 runs job 0 then job 1. */
	private static final int[][] SMALL_SOLUTION = {{1, 0}, {0, 1}};

	/**
	 * Two jobs on two machines: job 0 is [machine 0, 3] then [machine 1, 2], job 1 is
	 * [machine 0, 2] then [machine 1, 4]. Decoding SMALL_SOLUTION by hand: job 1 runs 0-2 and
	 * job 0 2-5 on machine 0; job 0 runs 5-7 and job 1 7-11 on machine 1.
	 */
	private static Problem smallProblem() {
		Problem p = new Problem();
		p.getMachines().add(new Machine(0));
		p.getMachines().add(new Machine(1));
		// Each row holds machine, duration, machine, duration, so operation o of job j takes its
		// machine from slot 2*o and its duration from slot 2*o+1.
		int[][] jobs = {{0, 3, 1, 2}, {0, 2, 1, 4}};
		for (int j = 0; j < jobs.length; j++) {
			Job job = new Job(j);
			job.setProblem(p);
			for (int o = 0; o < 2; o++) {
				Operation op = new Operation(o, jobs[j][2 * o + 1], p.getMachines().get(jobs[j][2 * o]));
				op.setJob(job);
				job.getOperations().add(op);
			}
			p.getJobs().add(job);
		}
		return p;
	}

	private static String printed(Runnable r) {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// While r runs, output goes to a buffer.
		System.setOut(new PrintStream(bytes));
		try {
			r.run();
		} finally {
			// The real stream is restored in finally, even when r throws, so later tests print
			// normally.
			System.setOut(out);
		}
		return bytes.toString();
	}

	private static double printedFitness(int[][] solution, Problem problem) {
		// Only the first token after "has fitness" is taken, and the test fails if the phrase is
		// missing; parsing as a double accepts integer and decimal forms alike.
		Matcher m = Pattern.compile("has fitness (\\S+)").matcher(printed(() -> JSSP.printSolution(solution, problem)));
		assertTrue(m.find());
		return Double.parseDouble(m.group(1));
	}

	@Test
	public void getsAndPrintsProblemFromDatabase() {
		Problem p = JSSP.getProblem(86);
		assertEquals(6, p.getNumberOfJobs());
		assertEquals(6, p.getNumberOfMachines());
		assertEquals(55, p.getLowerBound());
		assertEquals(1, p.getOperationDuration(0, 0));
		assertEquals(2, p.getOperationMachineId(0, 0));
		// A copied job must print the same text as the original.
		assertEquals(p.getJobs().get(0).toTxt(), p.getJobs().get(0).copy().toTxt());
		assertTrue(printed(() -> JSSP.printProblem(p)).contains("Job 0 [machine,duration]\t[2,1]\t[0,3]\t[1,6]"));
		// An id with no stored problem gives null.
		assertNull(JSSP.getProblem(5));
	}

	@Test
	public void randomSolutionHasAPermutationOfJobsPerMachine() {
		int[][] solution = JSSP.getRandomSolution(JSSP.getProblem(86));
		assertEquals(6, solution.length);
		for (int[] row : solution) {
			// Sorting a clone leaves the solution intact; the sorted row must be exactly 0 to 5,
			// so each job appears once per machine.
			int[] sorted = row.clone();
			Arrays.sort(sorted);
			assertArrayEquals(new int[] {0, 1, 2, 3, 4, 5}, sorted);
		}
		assertNull(JSSP.getRandomSolution(null));
	}

	@Test
	public void fitnessIsMakespanAndRejectsUnusableInput() {
		assertEquals(11, JSSP.getFitness(SMALL_SOLUTION, smallProblem()));
		assertEquals(Integer.MAX_VALUE, JSSP.getFitness(SMALL_SOLUTION, null));
		// Job 1 appears twice on machine 1, so the solution is rejected with the largest int.
		assertEquals(Integer.MAX_VALUE, JSSP.getFitness(new int[][] {{1, 0}, {1, 1}}, smallProblem()));
		// A row shorter than the number of jobs is rejected the same way.
		assertEquals(Integer.MAX_VALUE, JSSP.getFitness(new int[][] {{1, 0}, {0}}, smallProblem()));
		// Job 1 becomes [machine 1, 2] then [machine 0, 4], so machine 0's row waits on machine 1.
		Problem p = smallProblem();
		p.getJobs().get(1).getOperations().get(0).setMachine(p.getMachines().get(1));
		p.getJobs().get(1).getOperations().get(1).setMachine(p.getMachines().get(0));
		// Job 1 runs 0-2 on machine 1 and 2-6 on machine 0, job 0 6-9 then 9-11.
		assertEquals(11, JSSP.getFitness(new int[][] {{1, 0}, {1, 0}}, p));
		// Each row's first job waits on the other row: job 0 is placed first, 0-3 and 3-5, then
		// job 1 5-7 and 7-11.
		assertEquals(11, JSSP.getFitness(new int[][] {{1, 0}, {0, 1}}, p));
	}

	@Test
	public void printingTwiceReportsTheFitnessOfGetFitness() {
		Problem p = JSSP.getProblem(86);
		int[][] solution = new int[6][];
		for (int m = 0; m < 6; m++) {
			// Every machine processes the jobs in descending order.
			solution[m] = new int[] {5, 4, 3, 2, 1, 0};
		}
		double first = printedFitness(solution, p);
		// Printing again must give the same number, so printing leaves nothing behind that changes
		// the next result.
		assertEquals(first, printedFitness(solution, p));
		assertEquals(JSSP.getFitness(solution, p), (int)first);
	}

	@Test
	public void tardinessIdsReadTheSameRowUnderWeightedTardiness() {
		// Ids 86 and 10086 read the same problem text; the larger id only changes the fitness
		// metric.
		assertEquals(JSSP.getProblem(86).toTxt(), JSSP.getProblem(10086).toTxt());
		Problem p = smallProblem();
		// The small problem borrows that weighted tardiness metric.
		p.setFitnessMetric(JSSP.getProblem(10086).getFitnessMetric());
		// Job 0 finishes at 7, due 4, weight 3: 9. Job 1 finishes at 11, due 12: early, 0.
		p.getJobs().get(0).setDueTime(4);
		p.getJobs().get(0).setWeight(3);
		p.getJobs().get(1).setDueTime(12);
		p.getJobs().get(1).setWeight(2);
		assertEquals(9.0, printedFitness(SMALL_SOLUTION, p));
	}

	@Test
	public void makespanLowerBoundTakesTheLargestMachineOrJobBound() {
		Problem p = smallProblem();
		p.getJobs().get(1).setReleaseTime(1);
		// Machine 1: load 6 plus the earliest head, 3 (job 0 after 3, job 1 released at 1 after 2).
		assertEquals(9, MakespanFitnessMetric.getLowerBound(p));
		// A machine with no operations adds no load, so the bound stays 9.
		p.getMachines().add(new Machine(2));
		assertEquals(9, MakespanFitnessMetric.getLowerBound(p));
	}

	@Test
	public void savedSolutionLoadsBack(@TempDir Path dir) throws Exception {
		Problem p = JSSP.getProblem(86);
		int[][] solution = JSSP.getRandomSolution(p);
		// saveSolution returns the path of the file it wrote.
		Path saved = Paths.get(JSSP.saveSolution(solution, p));
		try {
			assertArrayEquals(solution, JSSP.loadSolution(saved.toString()));
			assertEquals(86, JSSP.getProblemIdFromSolution(saved.toString()));
			List<String> lines = Files.readAllLines(saved);
			// Dropping the last line leaves an incomplete file, which loadSolution rejects with
			// null.
			Path short1 = Files.write(dir.resolve("short.txt"), lines.subList(0, lines.size() - 1));
			assertNull(JSSP.loadSolution(short1.toString()));
		} finally {
			// The saved file is deleted even when an assertion above fails.
			Files.delete(saved);
		}
		String missing = dir.resolve("missing.txt").toString();
		assertNull(JSSP.loadSolution(missing));
		// A missing file yields -1 as the problem id.
		assertEquals(-1, JSSP.getProblemIdFromSolution(missing));
	}

	@Test
	public void panelPaintsEachJobsBars() {
		Problem p = smallProblem();
		Solution s = new Solution(p);
		// starts[j][o] is the start of operation o of job j, taken from the hand decoding of
		// SMALL_SOLUTION.
		int[][] starts = {{2, 5}, {0, 7}};
		for (int m = 0; m < 2; m++) {
			for (int j : SMALL_SOLUTION[m]) {
				Operation op = p.getOperation(m, j);
				op.setStart(starts[j][op.getId()]);
				// Operations join their machine's schedule in the order the solution row lists
				// them.
				s.getSchedule().get(op.getMachine()).add(op);
			}
		}
		SolutionPanel panel = new SolutionPanel();
		// 110 pixels wide holds the makespan of 11 at 10 pixels per unit.
		panel.setSize(110, 20);
		panel.updateSolution(s);
		BufferedImage image = new BufferedImage(110, 20, BufferedImage.TYPE_INT_RGB);
		panel.paint(image.createGraphics());
		// 10 pixels a time unit and a row of 10 pixels a machine; job 0 is red, job 1 cyan.
		assertEquals(Color.CYAN.getRGB(), image.getRGB(10, 5));
		// x=35 is time 3.5 on machine 0, inside job 0's 2-5; x=60 on machine 1 is time 6, inside
		// job 0's 5-7; x=90 is time 9, inside job 1's 7-11.
		assertEquals(Color.RED.getRGB(), image.getRGB(35, 5));
		assertEquals(Color.RED.getRGB(), image.getRGB(60, 15));
		assertEquals(Color.CYAN.getRGB(), image.getRGB(90, 15));
	}
}
