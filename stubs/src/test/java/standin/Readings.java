package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Thermometer readings of the backend stand-in: /Temperature/add keeps each child's readings, and
 * /Temperature/getchildReport computes the report status from the child's last 30 readings
 * (one minute at one reading every 2 s): 2 fever now, 3 fever going down, 1 rising, 0 nothing.
 */
public class Readings {

	public static final float FEVER = 37.5f;

	/** One reading; the field names are the JSON keys of bean.HistoryTempBean. */
	public static class Reading {
		public float num;
		public String date;
	}

	private final Map<String, List<Reading>> byChild = new HashMap<String, List<Reading>>();

	Readings(final BackendServer server) {
		server.route("/Temperature/add", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				Reading r = new Reading();
				r.num = Float.parseFloat(request.param("num"));
				r.date = request.param("date");
				readings(request.param("mcid")).add(r);
				return null;
			}
		});
		server.route("/Temperature/getchildReport", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				BackendServer.TopLevel answer = new BackendServer.TopLevel();
				answer.put("Status", status(readings(request.param("mcid"))));
				return answer;
			}
		});
	}

	/** The child's readings in the order they arrived. */
	public List<Reading> readings(String childId) {
		List<Reading> list = byChild.get(childId);
		if (list == null) {
			list = new ArrayList<Reading>();
			byChild.put(childId, list);
		}
		return list;
	}

	private static int status(List<Reading> all) {
		if (all.isEmpty()) {
			return 0;
		}
		List<Reading> last = all.subList(Math.max(0, all.size() - 30), all.size());
		float latest = last.get(last.size() - 1).num, max = latest, min = latest;
		for (Reading r : last) {
			max = Math.max(max, r.num);
			min = Math.min(min, r.num);
		}
		return latest >= FEVER ? 2 : max >= FEVER ? 3 : latest - min >= 0.5f ? 1 : 0;
	}
}
