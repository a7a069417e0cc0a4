/*
 * Carries a message string, passing it unchanged to BaseMessageException.
 */
package welrenex;

public class MessageException extends BaseMessageException {

	public MessageException(String message) {
		super(message);
	}

}
