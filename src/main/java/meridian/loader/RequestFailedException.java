package meridian.loader;

/**
 * Thrown by {@link Loader#load} when the request cannot start.
 */
public class RequestFailedException extends Exception {

	public RequestFailedException(Throwable cause) {
		super(cause);
	}
}
