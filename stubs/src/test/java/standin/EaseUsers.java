package standin;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Chat user directory (/EaseUser/*) of the backend stand-in: the profiles of the accounts' chat
 * users, looked up by chat id or searched by word, a page at a time.
 */
public class EaseUsers {

	EaseUsers(final BackendServer server) {
		server.route("/EaseUser/getEaseUser", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (String id : request.param("easeIds").split(",")) {
					for (Accounts.Account a : server.accounts.list) {
						if (id.trim().length() > 0 && a.easeUser.equalsIgnoreCase(id.trim())) {
							found.add(profile(a));
						}
					}
				}
				return page(found, request);
			}
		});
		server.route("/EaseUser/findEaseUser", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				String word = request.param("word").toLowerCase(Locale.US);
				List<Map<String, Object>> found = new ArrayList<Map<String, Object>>();
				for (Accounts.Account a : server.accounts.list) {
					if (a.nickName.toLowerCase(Locale.US).contains(word) || a.account.toLowerCase(Locale.US).contains(word)) {
						found.add(profile(a));
					}
				}
				return page(found, request);
			}
		});
	}

	private static Map<String, Object> profile(Accounts.Account a) {
		Map<String, Object> p = new LinkedHashMap<String, Object>();
		p.put("easeUser", a.easeUser);
		p.put("nickName", a.nickName);
		p.put("head", a.head);
		p.put("account", a.account);
		p.put("mid", a.mid);
		return p;
	}

	/** Page "page" (from 1) of "count" entries. */
	private static List<Map<String, Object>> page(List<Map<String, Object>> all, BackendServer.Request request) {
		int count = Integer.parseInt(request.param("count"));
		int from = Math.max(0, (Integer.parseInt(request.param("page")) - 1) * count);
		return all.subList(Math.min(from, all.size()), Math.min(from + count, all.size()));
	}
}
