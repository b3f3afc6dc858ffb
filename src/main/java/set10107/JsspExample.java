/*
 * Runs the JSSP helpers end to end: it fetches problem 86, prints it, scores a random solution,
 * saves that solution, then reloads it with its problem from the saved file alone and prints and
 * displays it.
 */
package set10107;

import modelP.JSSP;
import modelP.Problem;

public class JsspExample 
{
    public static void main(String[] args) 
    {
        // JSSP 1 example: get problem, get random solution, save to file, reload and display
        int problemIndex1 = 86;
        Problem p = JSSP.getProblem(problemIndex1);
        
        JSSP.printProblem(p);
        
        int[][] soln1 = JSSP.getRandomSolution(p);
        
        JSSP.printSolution(soln1, p);
        
        int fitness = JSSP.getFitness(soln1, p);
        System.out.println("Fitness = " + fitness);
        
        String solnFilename = JSSP.saveSolution(soln1, p);
        int[][] soln2 = JSSP.loadSolution(solnFilename);
        
        // The problem id is read back from the saved file rather than reusing problemIndex1, so
        // the reload depends only on that file.
        int problemIndex2 = JSSP.getProblemIdFromSolution(solnFilename);
        Problem p2 = JSSP.getProblem(problemIndex2);
        
        JSSP.printSolution(soln2, p2);
        
        JSSP.displaySolution(solnFilename);
    }
}
