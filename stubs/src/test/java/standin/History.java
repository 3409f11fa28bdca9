package standin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * History of the backend stand-in, computed from the readings that Readings keeps: /Temperature/getList
 * gives a day's readings, /Temperature/getStatistics type 1 the fever days of a month, type 0 each day
 * of the 21 days ending on edate (3 weeks of 7) with readings. A fever (a run of readings at or above
 * Readings.FEVER) lasts from each fever reading to the next reading.
 */
public class History {

	/** One day of the weekly statistics; the field names are the JSON keys of bean.TempHistoryStatisticsBean. */
	public static class Day {
		public String index;
		public String date;
		public float highTemperature;
		public float feverDuration;
		public int feverTimes;
		public String feverConclusion;
	}

	History(final BackendServer server) {
		server.route("/Temperature/getList", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				List<Map<String, Object>> data = new ArrayList<Map<String, Object>>();
				for (Readings.Reading r : between(server, request.param("mcid"), parse(request.param("sdate")), parse(request.param("edate")))) {
					Map<String, Object> m = new LinkedHashMap<String, Object>();
					m.put("num", r.num);
					m.put("date", r.date.substring(0, 10));
					m.put("time", r.date.substring(11));
					data.add(m);
				}
				return data;
			}
		});
		server.route("/Temperature/getStatistics", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				server.accounts.byToken(request);
				String child = request.param("mcid");
				List<Object> data = new ArrayList<Object>();
				Calendar c = Calendar.getInstance();
				if ("1".equals(request.param("type"))) {
					Date end = parse(request.param("edate"));
					for (c.setTime(parse(request.param("sdate"))); !c.getTime().after(end); c.add(Calendar.DATE, 1)) {
						if (stats(day(server, child, c))[0] >= Readings.FEVER) {
							Map<String, Object> m = new LinkedHashMap<String, Object>();
							m.put("feverDate", new SimpleDateFormat("yyyy-MM-dd").format(c.getTime()));
							data.add(m);
						}
					}
					return data;
				}
				c.setTime(parse(request.param("edate")));
				c.add(Calendar.DATE, -20);
				for (int week = 0; week < 3; week++) {
					List<Day> days = new ArrayList<Day>();
					float high = 0, times = 0, seconds = 0;
					for (int i = 0; i < 7; i++, c.add(Calendar.DATE, 1)) {
						float[] s = stats(day(server, child, c));
						if (s[0] > 0) {
							Day d = new Day();
							d.index = (week + 1) + "-" + (i + 1);
							d.date = new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
							d.highTemperature = s[0];
							d.feverTimes = (int) s[1];
							d.feverDuration = s[1] > 0 && s[2] < 300 ? 0.01f : Math.round(s[2] / 360) / 10f;
							days.add(d);
							high = Math.max(high, s[0]);
							times += s[1];
							seconds += s[2];
						}
					}
					String conclusion = String.format(Locale.US, "Highest temperature %.1f℃;", high)
							+ (times == 0 ? "No fever this week" : String.format(Locale.US, "Fever %d times, %.1f hours in all", (int) times, seconds / 3600));
					for (Day d : days) {
						d.feverConclusion = conclusion;
					}
					data.addAll(days);
				}
				return data;
			}
		});
	}

	/** "yyyy-MM-dd HH:mm:ss", or a day as "yyyy-M-d". */
	private static Date parse(String value) {
		try {
			return new SimpleDateFormat(value.length() > 10 ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").parse(value);
		} catch (ParseException e) {
			throw new IllegalArgumentException(value);
		}
	}

	/** The child's readings from from (included) to to (left out), in time order. */
	private static List<Readings.Reading> between(BackendServer server, String child, Date from, Date to) {
		List<Readings.Reading> list = new ArrayList<Readings.Reading>();
		for (Readings.Reading r : server.readings.readings(child)) {
			Date t = parse(r.date);
			if (!t.before(from) && t.before(to)) {
				list.add(r);
			}
		}
		Collections.sort(list, new Comparator<Readings.Reading>() {
			@Override
			public int compare(Readings.Reading a, Readings.Reading b) {
				return a.date.compareTo(b.date);
			}
		});
		return list;
	}

	private static List<Readings.Reading> day(BackendServer server, String child, Calendar day) {
		Calendar next = (Calendar) day.clone();
		next.add(Calendar.DATE, 1);
		return between(server, child, day.getTime(), next.getTime());
	}

	/** Highest temperature (0 without readings), fever times and fever seconds of time-ordered readings. */
	private static float[] stats(List<Readings.Reading> list) {
		float[] s = new float[3];
		for (int i = 0; i < list.size(); i++) {
			Readings.Reading r = list.get(i);
			s[0] = Math.max(s[0], r.num);
			if (r.num >= Readings.FEVER) {
				if (i == 0 || list.get(i - 1).num < Readings.FEVER) {
					s[1]++;
				}
				if (i + 1 < list.size()) {
					s[2] += (parse(list.get(i + 1).date).getTime() - parse(r.date).getTime()) / 1000f;
				}
			}
		}
		return s;
	}
}
