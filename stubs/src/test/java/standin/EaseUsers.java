package standin;

/**
 * Chat user directory (/EaseUser/*) of the backend stand-in.
 */
public class EaseUsers {

	EaseUsers(BackendServer server) {
	}
}
