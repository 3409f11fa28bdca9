package standin;

/**
 * Third-party sign-in (/Member/login_by_third) of the backend stand-in.
 */
public class ThirdLogins {

	ThirdLogins(BackendServer server) {
	}
}
