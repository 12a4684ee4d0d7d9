package meridian.loader;

/**
 * Thrown by {@link LoaderCallback#parse} when a response cannot be read.
 */
public class ParseFailedException extends Exception {
}
