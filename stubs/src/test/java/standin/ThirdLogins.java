package standin;

import java.util.Collections;

/**
 * Third-party sign-in (/Member/login_by_third) of the backend stand-in: the member whose account is
 * the platform's open id (type "3", made with its nickname on the first sign-in) is logged in as
 * /Member/login does. The avatar URL (imgurls) is not kept: it points at the platform's own servers.
 */
public class ThirdLogins {

	ThirdLogins(final BackendServer server) {
		server.route("/Member/login_by_third", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				String openId = request.param("open_id");
				if (openId.length() == 0) {
					throw new BackendServer.Failure(400, "open_id is needed");
				}
				Accounts.Account a = server.accounts.find(openId);
				if (a == null) {
					a = server.accounts.create(openId, "", request.param("type"));
					a.nickName = request.param("nickname");
				}
				server.accounts.newToken(a);
				return Collections.singletonList(a);
			}
		});
	}
}
