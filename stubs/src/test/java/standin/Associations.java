package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Bound accounts and authorization codes (/AssociateAccount/*, /Member/getAutorizationcode) of the
 * backend stand-in: a member binds another with that member's authorization code, then sees the
 * other's babies and their newest stored readings (Readings).
 */
public class Associations {

	/** One binding: who bound whom, under which nickname. */
	static class Binding {
		int mid;
		int boundMid;
		String nickName;
	}

	/** A bound account with its babies; the field names are the JSON keys of bean.UserInfoBean. */
	static class Bound {
		public String userId;
		public String account;
		public String nickName;
		public String head;
		public List<Children.Child> children;
	}

	private final BackendServer server;
	final List<Binding> list = new ArrayList<Binding>();
	private final Random random = new Random();

	Associations(final BackendServer server) {
		this.server = server;
		server.route("/Member/getAutorizationcode", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				Accounts.Account a = server.accounts.byToken(request);
				code(a, "0".equals(request.header("Type")));
				return Collections.singletonList(a);
			}
		});
		server.route("/AssociateAccount/bindling", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				Accounts.Account a = server.accounts.byToken(request);
				Accounts.Account other = other(request);
				if (other.autorizationCode == null || !other.autorizationCode.equals(request.param("autorizationcode"))) {
					throw new BackendServer.Failure(104, "wrong authorization code");
				}
				if (binding(a.mid, other.mid) != null) {
					throw new BackendServer.Failure(400, "account already bound");
				}
				bind(a, other, request.param("nickName"));
				return "";
			}
		});
		server.route("/AssociateAccount/freebindling", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				Binding b = binding(server.accounts.byToken(request).mid, other(request).mid);
				if (b == null) {
					throw new BackendServer.Failure(400, "account not bound");
				}
				list.remove(b);
				return "";
			}
		});
		server.route("/AssociateAccount/getbindling", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				return bound(server.accounts.byToken(request).mid);
			}
		});
		server.route("/AssociateAccount/findbabyByboundAccount", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				List<Bound> bound = bound(server.accounts.byToken(request).mid);
				BackendServer.TopLevel answer = new BackendServer.TopLevel();
				// nothing bound: no list, which the app shows as its empty state
				if (!bound.isEmpty()) {
					answer.put("BoundbabyData", bound);
				}
				return answer;
			}
		});
		server.route("/AssociateAccount/getbabyrealtemprature", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) {
				// the newest minute of readings, at most 30 (one every 2 s); Time is the newest reading's
				List<Readings.Reading> all = server.readings.readings(request.header("ChildId"));
				long newest = all.isEmpty() ? 0 : time(all.get(all.size() - 1).date);
				StringBuilder num = new StringBuilder();
				for (int i = Math.max(0, all.size() - 30); i < all.size(); i++) {
					if (newest - time(all.get(i).date) < 60 * 1000) {
						num.append(num.length() > 0 ? "," : "").append(all.get(i).num);
					}
				}
				BackendServer.TopLevel answer = new BackendServer.TopLevel();
				answer.put("Time", String.valueOf(newest));
				answer.put("Num", num.toString());
				return answer;
			}
		});
	}

	/** The member's authorization code: made when there is none, or anew (unlike the old one) on renew. */
	public String code(Accounts.Account a, boolean renew) {
		String old = a.autorizationCode;
		while (a.autorizationCode == null || renew && a.autorizationCode.equals(old)) {
			a.autorizationCode = String.format("%06d", random.nextInt(1000000));
		}
		return a.autorizationCode;
	}

	/** Binds other to a, as /AssociateAccount/bindling does once the code is right. */
	public void bind(Accounts.Account a, Accounts.Account other, String nickName) {
		Binding b = new Binding();
		b.mid = a.mid;
		b.boundMid = other.mid;
		b.nickName = nickName;
		list.add(b);
	}

	private Accounts.Account other(BackendServer.Request request) throws BackendServer.Failure {
		Accounts.Account other = server.accounts.find(request.param("bindingAccount"));
		if (other == null) {
			throw new BackendServer.Failure(107, "account not registered");
		}
		return other;
	}

	private Binding binding(int mid, int boundMid) {
		for (Binding b : list) {
			if (b.mid == mid && b.boundMid == boundMid) {
				return b;
			}
		}
		return null;
	}

	private List<Bound> bound(int mid) {
		List<Bound> result = new ArrayList<Bound>();
		for (Binding b : list) {
			if (b.mid == mid) {
				Accounts.Account other = server.accounts.byMid(b.boundMid);
				Bound entry = new Bound();
				entry.userId = String.valueOf(other.mid);
				entry.account = other.account;
				entry.nickName = b.nickName;
				entry.head = other.head;
				entry.children = server.children.of(other.mid);
				result.add(entry);
			}
		}
		return result;
	}

	private static long time(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
