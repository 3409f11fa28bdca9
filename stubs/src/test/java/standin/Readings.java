package standin;

/**
 * Thermometer readings (/Temperature/add, /Temperature/getchildReport) of the backend stand-in.
 */
public class Readings {

	Readings(BackendServer server) {
	}
}
