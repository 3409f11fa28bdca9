package standin;

import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

/**
 * Babies of the backend stand-in, each kept under its owner's member id; photos (Base64 JPEG) are
 * kept as files and given back by URL.
 */
public class Children {

	/** One baby; the field names are the JSON keys of bean.ChildrenInfoBean. */
	public static class Child {
		public String id;
		public String childId;
		public String userId;
		public String name;
		public String grade = "";
		public String birth = "";
		public String photo = "";
		public String avatar = "";
	}

	private final BackendServer server;
	final List<Child> list = new ArrayList<Child>();
	private int nextId = 1;
	private int photos;

	Children(final BackendServer server) {
		this.server = server;
		server.route("/Children/getList", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				return of(server.accounts.byToken(request).mid);
			}
		});
		server.route("/Children/add", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				int mid = server.accounts.byToken(request).mid;
				Child c = save(mid, new Child(), request);
				add(mid, c);
				return Collections.singletonList(c);
			}
		});
		server.route("/Children/modify", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				int mid = server.accounts.byToken(request).mid;
				return Collections.singletonList(save(mid, own(mid, request), request));
			}
		});
		server.route("/Children/del", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				list.remove(own(server.accounts.byToken(request).mid, request));
				return "";
			}
		});
	}

	/** Fills the baby from the request; code 105 when another baby of the member has the name. */
	private Child save(int mid, Child c, BackendServer.Request request) throws BackendServer.Failure {
		String name = request.param("name");
		for (Child other : of(mid)) {
			if (other != c && other.name.equalsIgnoreCase(name)) {
				throw new BackendServer.Failure(105, "baby name already used");
			}
		}
		c.name = name;
		c.grade = request.param("grade");
		c.birth = request.param("birth");
		if (request.params.containsKey("photo")) {
			byte[] jpeg = Base64.getMimeDecoder().decode(request.param("photo"));
			c.photo = server.putFile("child" + mid + "_" + (++photos) + ".jpg", jpeg);
		}
		return c;
	}

	private Child own(int mid, BackendServer.Request request) throws BackendServer.Failure {
		for (Child c : of(mid)) {
			if (c.id.equals(request.param("id"))) {
				return c;
			}
		}
		throw new BackendServer.Failure(400, "no such baby");
	}

	/** Adds a baby to the member's list and returns it. */
	public Child add(int mid, String name) {
		Child c = new Child();
		c.name = name;
		return add(mid, c);
	}

	private Child add(int mid, Child c) {
		c.id = String.valueOf(nextId++);
		c.childId = c.id;
		c.userId = String.valueOf(mid);
		list.add(c);
		return c;
	}

	public List<Child> of(int mid) {
		List<Child> result = new ArrayList<Child>();
		for (Child c : list) {
			if (c.userId.equals(String.valueOf(mid))) {
				result.add(c);
			}
		}
		return result;
	}
}
