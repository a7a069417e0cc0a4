/*
 * Checked exception carrying only a message; callers must declare or catch it.
 */
package welrenex;

public class BaseMessageException extends Exception {

	public BaseMessageException(String message) {
		super(message);
	}

}
