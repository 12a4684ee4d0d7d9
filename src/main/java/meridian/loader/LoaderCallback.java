package meridian.loader;

/**
 * What a {@link Loader} asks of its user: parse a response, take the result, judge a held one.
 */
public interface LoaderCallback {

	/** Called off the main thread. */
	Object parse(LoaderResponse response) throws ParseFailedException;

	/** Called on the main thread with the response and its parsed object (null when parsing failed). */
	boolean onLoaded(LoaderResponse response, Object obj);

	/** Whether a response the loader already holds for the URL may answer instead of a request. */
	boolean isUsable(LoaderResponse response, Object obj);
}
