package standin;

/**
 * History of the readings (/Temperature/getList, /Temperature/getStatistics) of the backend stand-in.
 */
public class History {

	History(BackendServer server) {
	}
}
