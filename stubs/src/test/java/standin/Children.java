package standin;

import java.util.ArrayList;
import java.util.List;

/**
 * Babies of the backend stand-in, each kept under its owner's member id.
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

	Children(final BackendServer server) {
		this.server = server;
		server.route("/Children/getList", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				return of(server.accounts.byToken(request).mid);
			}
		});
	}

	/** Adds a baby to the member's list and returns it. */
	public Child add(int mid, String name) {
		Child c = new Child();
		c.id = String.valueOf(nextId++);
		c.childId = c.id;
		c.userId = String.valueOf(mid);
		c.name = name;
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
