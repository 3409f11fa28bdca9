package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Care measures (/Measure/*) of the backend stand-in: each baby's measures, listed newest first with
 * the baby's stored readings (Readings) at the measure's time and half an hour later.
 */
public class Measures {

	/** Every basic measure works for half an hour. */
	public static final long EFFECT_MS = 30 * 60 * 1000;
	/** A reading stands for an instant when it lies within five minutes of it. */
	private static final long NEAR_MS = 5 * 60 * 1000;
	private static final String[] NAMES = {"Fever patch", "Warm water sponge bath", "Fever medicine", "Drink more water", "Physical cooling", "See a doctor"};

	/** One basic measure; the field names are the JSON keys of /Measure/getData. */
	public static class Basic {
		public int basicMeasureId;
		public String measureName;
		public String effectTime = String.valueOf(EFFECT_MS);
	}

	/** One measure as stored: its baby and the keys of bean.MeasureBean that are not computed. */
	public static class Measure {
		transient String mcid;
		public String measureid;
		public int basicMeasureId;
		public String measureName;
		public String createTime;
		public String content;
		public String photo = "";
	}

	/** A measure as listed: temperatures and status computed from the readings. */
	static class Listed extends Measure {
		public String effectTime = String.valueOf(EFFECT_MS);
		public float createTemp;
		public float halfHourTemp;
		public int measureStatus;
	}

	private final BackendServer server;
	public final List<Measure> list = new ArrayList<Measure>();
	private int nextId = 1;

	Measures(final BackendServer server) {
		this.server = server;
		server.route("/Measure/addMeasure", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				add(request.param("mcid"), Integer.parseInt(request.param("measureid")), request.param("createTime"), request.param("content"));
				return null;
			}
		});
		server.route("/Measure/getMeasureList", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				// a bound baby is asked for without mid and token
				if (request.param("token").length() > 0) {
					server.accounts.byToken(request);
				}
				return page(request.param("mcid"), Integer.parseInt(request.param("page")), Integer.parseInt(request.param("count")));
			}
		});
		server.route("/Measure/delMeasure", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				for (Measure m : list) {
					if (m.measureid.equals(request.param("measureid")) && m.mcid.equals(request.param("mcid"))) {
						list.remove(m);
						return null;
					}
				}
				throw new BackendServer.Failure(102, "no such measure");
			}
		});
		server.route("/Measure/getData", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				List<Basic> basics = new ArrayList<Basic>();
				for (int i = 0; i < NAMES.length; i++) {
					Basic b = new Basic();
					b.basicMeasureId = i + 1;
					b.measureName = NAMES[i];
					basics.add(b);
				}
				return basics;
			}
		});
	}

	/** Keeps a measure of type basicId (1..6) for the baby; createTime "yyyy-MM-dd HH:mm:ss". */
	public Measure add(String mcid, int basicId, String createTime, String content) {
		Measure m = new Measure();
		m.mcid = mcid;
		m.measureid = String.valueOf(nextId++);
		m.basicMeasureId = basicId;
		m.measureName = basicId >= 1 && basicId <= NAMES.length ? NAMES[basicId - 1] : "";
		m.createTime = createTime;
		m.content = content;
		list.add(m);
		return m;
	}

	/** The baby's measures of page (from 1), newest first; an empty list past the last page. */
	private List<Listed> page(String mcid, int page, int count) {
		List<Measure> mine = new ArrayList<Measure>();
		for (Measure m : list) {
			if (m.mcid.equals(mcid)) {
				int i = 0;
				while (i < mine.size() && mine.get(i).createTime.compareTo(m.createTime) > 0) {
					i++;
				}
				mine.add(i, m);
			}
		}
		List<Listed> result = new ArrayList<Listed>();
		List<Readings.Reading> readings = server.readings.readings(mcid);
		for (int i = (page - 1) * count; i >= 0 && i < mine.size() && i < page * count; i++) {
			Measure m = mine.get(i);
			Listed l = new Listed();
			l.measureid = m.measureid;
			l.basicMeasureId = m.basicMeasureId;
			l.measureName = m.measureName;
			l.createTime = m.createTime;
			l.content = m.content;
			l.photo = m.photo;
			long at = time(m.createTime);
			l.createTemp = near(readings, at);
			l.halfHourTemp = at + EFFECT_MS <= System.currentTimeMillis() ? near(readings, at + EFFECT_MS) : 0;
			// after the window: 1 the temperature went down, 2 it did not, 0 unknown
			if (at + EFFECT_MS <= System.currentTimeMillis() && l.createTemp != 0 && l.halfHourTemp != 0) {
				l.measureStatus = l.halfHourTemp < l.createTemp ? 1 : 2;
			}
			result.add(l);
		}
		return result;
	}

	/** The reading nearest to the instant within five minutes of it, or 0. */
	private static float near(List<Readings.Reading> readings, long at) {
		float num = 0;
		long best = NEAR_MS + 1;
		for (Readings.Reading r : readings) {
			long d = Math.abs(time(r.date) - at);
			if (d < best) {
				best = d;
				num = r.num;
			}
		}
		return num;
	}

	private static long time(String date) {
		try {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).parse(date).getTime();
		} catch (ParseException e) {
			return 0;
		}
	}
}
