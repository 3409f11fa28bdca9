package standin;

/**
 * Bound accounts and authorization codes (/AssociateAccount/*, /Member/getAutorizationcode) of the backend stand-in.
 */
public class Associations {

	Associations(BackendServer server) {
	}
}
