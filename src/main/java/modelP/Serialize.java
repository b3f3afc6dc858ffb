package modelP;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;

/**
 * Turns the bytes stored in the database back into objects.
 */
public class Serialize {
	/**
	 * Restores a Problem from its serialized bytes.
	 * 
	 * @param data the bytes of a serialized Problem
	 * @return the problem, or null if the bytes cannot be read
	 */
	protected static Problem restoreProblemFromMemory(byte[] data) {
		try {
			ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
			Problem problem = (Problem)in.readObject();
			in.close();
			return problem;
		} catch (IOException e) {
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		// Both read failures end here, so callers must check for null; the printed stack trace is
		// the only record of the cause.
		return null;
	}
}
