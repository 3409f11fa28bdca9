package standin;

import com.easemob.chat.EMChatServer;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

/**
 * Accounts of the backend stand-in: members with their MD5 passwords as the app sends them,
 * tokens, each member's chat user, and the codes sent by SMS (per phone number) and by mail
 * (per address), which a test reads with {@link #sms}/{@link #mail} as the phone or inbox would show them.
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
		/** The time zone sent at registration; not an answer field. */
		public transient String timeZone;
	}

	private final BackendServer server;
	final List<Account> list = new ArrayList<Account>();
	private final Map<String, String> codes = new HashMap<String, String>();
	private final Random random = new Random();
	private int heads;

	Accounts(final BackendServer server) {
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
		server.route("/Member/register", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				String account = request.param("account");
				if (account.length() == 0 || request.param("pwd").length() == 0) {
					throw new BackendServer.Failure(400, "account and pwd are needed");
				}
				if (find(account) != null) {
					throw new BackendServer.Failure(103, "account already registered");
				}
				if ("1".equals(request.param("type"))) {
					useCode(account, request.param("captcha"));
				}
				Account a = create(account, request.param("pwd"), request.param("type"));
				a.timeZone = request.param("timeZone");
				// Every new member starts with one baby under the default name of its language.
				server.children.add(a.mid, "true".equals(request.header("appType")) ? "My baby" : "我的宝贝");
				return Collections.singletonList(a);
			}
		});
		server.route("/Account/getCaptcha", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				String phone = request.param("account");
				boolean registering = "1".equals(request.param("type"));
				if (registering && find(phone) != null) {
					throw new BackendServer.Failure(103, "account already registered");
				} else if (!registering) {
					registered(request);
				}
				System.out.println("SMS to " + phone + ": " + newCode(phone));
				return "";
			}
		});
		server.route("/Account/sendemail", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				String address = registered(request).account;
				System.out.println("Mail to " + address + ": your password reset code is " + newCode(address));
				return "";
			}
		});
		BackendServer.Route reset = new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				Account a = registered(request);
				useCode(a.account, request.param("captcha"));
				a.pwd = request.param("pwd");
				return "";
			}
		};
		server.route("/Member/resetPwd", reset);
		server.route("/Account/findPwd", reset);
		server.route("/Member/modify", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				Account a = byToken(request);
				if (request.params.containsKey("head")) {
					byte[] jpeg = Base64.getMimeDecoder().decode(request.param("head"));
					a.head = server.putFile("head" + a.mid + "_" + (++heads) + ".jpg", jpeg);
				}
				if (request.params.containsKey("nickName")) {
					a.nickName = request.param("nickName");
				}
				if (request.params.containsKey("pwd")) {
					a.pwd = request.param("pwd");
				}
				return Collections.singletonList(a);
			}
		});
		server.route("/Member/logout", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				byToken(request).tokenId = null;
				return "";
			}
		});
	}

	/** The last code sent by SMS to this phone number, as the phone shows it (null if none). */
	public String sms(String phone) {
		return codes.get(phone);
	}

	/** The reset code in the last mail sent to this address (null if none). */
	public String mail(String address) {
		return codes.get(address.toLowerCase());
	}

	private String newCode(String account) {
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(account.toLowerCase(), code);
		return code;
	}

	private void useCode(String account, String code) throws BackendServer.Failure {
		if (code.length() == 0 || !code.equals(codes.get(account.toLowerCase()))) {
			throw new BackendServer.Failure(106, "wrong verification code");
		}
		codes.remove(account.toLowerCase());
	}

	private Account registered(BackendServer.Request request) throws BackendServer.Failure {
		Account a = find(request.param("account"));
		if (a == null) {
			throw new BackendServer.Failure(107, "account not registered");
		}
		return a;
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
