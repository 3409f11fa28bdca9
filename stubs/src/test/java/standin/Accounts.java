package standin;

import com.easemob.chat.EMChatServer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.UUID;

/**
 * Accounts of the backend stand-in: members with their MD5 passwords as the app sends them,
 * tokens, and each member's chat user.
 */
public class Accounts {

	/** One member; the field names are the JSON keys of bean.UserInfoBean. */
	public static class Account {
		public String userId;
		public String account;
		public String pwd;
		public String type;
		public String head = "";
		public String nickName = "";
		public String tokenId;
		public String easeUser;
		public String easePwd;
		public int mid;
		public String autorizationCode;
	}

	private final BackendServer server;
	final List<Account> list = new ArrayList<Account>();

	Accounts(BackendServer server) {
		this.server = server;
		server.route("/Member/login", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				Account a = find(request.param("account"));
				if (a == null || !a.pwd.equals(request.param("pwd"))) {
					throw new BackendServer.Failure(102, "wrong account or password");
				}
				newToken(a);
				return Collections.singletonList(a);
			}
		});
	}

	/** Creates a member (as /Member/register does) and returns it. */
	public Account create(String account, String md5Pwd, String type) {
		Account a = new Account();
		a.mid = list.size() + 1;
		a.userId = String.valueOf(a.mid);
		a.account = account;
		a.pwd = md5Pwd;
		a.type = type;
		a.easeUser = "u" + a.mid;
		a.easePwd = UUID.randomUUID().toString().substring(0, 8);
		EMChatServer.getInstance().register(a.easeUser, a.easePwd);
		list.add(a);
		return a;
	}

	public Account find(String account) {
		for (Account a : list) {
			if (a.account.equalsIgnoreCase(account)) {
				return a;
			}
		}
		return null;
	}

	public Account byMid(int mid) {
		for (Account a : list) {
			if (a.mid == mid) {
				return a;
			}
		}
		return null;
	}

	/** Issues a new token for the member, as a login does. */
	public String newToken(Account a) {
		a.tokenId = UUID.randomUUID().toString();
		return a.tokenId;
	}

	/** The member whose token the request carries ("token"); code 101 when it is unknown. */
	public Account byToken(BackendServer.Request request) throws BackendServer.Failure {
		String token = request.param("token");
		for (Account a : list) {
			if (token.length() > 0 && token.equals(a.tokenId)) {
				return a;
			}
		}
		throw new BackendServer.Failure(101, "token timeout");
	}
}
