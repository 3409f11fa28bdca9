package standin;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Feedback and shop pages (/feedback/addfeedback, /Member/ecode) of the backend stand-in. The mall
 * (header type 0) and e-code (type 1) pages are served by the stand-in; a null URL means it has none.
 */
public class Feedbacks {

	public static class Feedback {
		public final String userid;
		public final String message;

		Feedback(String userid, String message) {
			this.userid = userid;
			this.message = message;
		}
	}

	public final List<Feedback> list = new ArrayList<Feedback>();
	public String mallUrl;
	public String ecodeUrl;
	/** The query (and body) values of the last /Member/ecode request. */
	public Map<String, String> ecodeQuery;

	Feedbacks(final BackendServer server) {
		mallUrl = server.putFile("mall.htm", "<html><body>Shop</body></html>".getBytes());
		ecodeUrl = server.putFile("ecode.htm", "<html><body>Production licence</body></html>".getBytes());
		server.route("/feedback/addfeedback", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				list.add(new Feedback(request.param("userid"), request.param("message")));
				return null;
			}
		});
		server.route("/Member/ecode", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				ecodeQuery = request.params;
				Accounts.Account a = server.accounts.find(request.header("account"));
				if (a == null || !a.pwd.equals(request.header("pwd"))) {
					throw new BackendServer.Failure(102, "wrong account or password");
				}
				String url = "1".equals(request.header("type")) ? ecodeUrl : mallUrl;
				if (url == null) {
					throw new BackendServer.Failure(201, "no page");
				}
				return url;
			}
		});
	}
}
