package modelP;

import java.io.Serializable;

/**
 * Sub-classes of FitnessMetric are used to calculate the 
 * fitness of a JSSP solution.
 */
public abstract class FitnessMetric implements Serializable {
	/** Required for serialization */
	private static final long serialVersionUID = 1L;

	/**
	 * Gets the fitness of a Solution based on the FitnessMetric.
	 * 
	 * @param solution the scheduling solution to evaluate.
	 * @return the fitness of the supplied solution.
	 */
	protected abstract double getFitness(Solution solution);
}
