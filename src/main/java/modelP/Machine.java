package modelP;

import java.io.Serializable;

/**
 * A Machine on which Operations are processed.
 */
public class Machine implements Serializable {
	/** Required for serialization */
	private static final long serialVersionUID = 1L;

	/** The unique ID of the machine within the problem */
	private int id = -1;

	/**
	 * Instantiates a new machine.
	 * 
	 * @param id the Machine id
	 */
	protected Machine(int id) {
		this.id = id;
	}

	protected int getId() {
		return id;
	}

    /**
     * Create a copy of this object.
     * @return the copy
     */
    protected Machine copy() {
    	// The copy is a new object carrying only the id, since the id is the machine's whole
    	// state.
    	return new Machine(id);
    }
}
