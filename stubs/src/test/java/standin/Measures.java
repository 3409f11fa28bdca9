package standin;

/**
 * Care measures (/Measure/*) of the backend stand-in.
 */
public class Measures {

	Measures(BackendServer server) {
	}
}
