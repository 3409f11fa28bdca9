package standin;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Version gate and newest app version of the backend stand-in. The gate compares the build number
 * at the end of the app's "appVersion" header (…SPC341) with {@link #minimumBuild}: an older app
 * gets code 220 (forced update).
 */
public class Versions {

	public int minimumBuild = 0;
	/** The newest app's versionCode and the URL of its file, which the stand-in serves. */
	public String newestVersion = "341";
	public String newestUrl;

	Versions(BackendServer server) {
		newestUrl = server.putFile("BabyT.apk", new byte[64 * 1024]);
		server.route("/version/get/checkappversion", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) throws BackendServer.Failure {
				String header = request.header("appVersion");
				int build = Integer.parseInt(header.replaceAll(".*?(\\d+)$", "$1"));
				if (build < minimumBuild) {
					throw new BackendServer.Failure(220, "please update");
				}
				return newest();
			}
		});
		server.route("/version/get", new BackendServer.Route() {
			@Override
			public Object handle(BackendServer.Request request) {
				return newest();
			}
		});
	}

	private List<Map<String, String>> newest() {
		List<Map<String, String>> data = new ArrayList<Map<String, String>>();
		Map<String, String> version = new HashMap<String, String>();
		version.put("appVersion", newestVersion);
		version.put("appAddr", newestUrl);
		data.add(version);
		return data;
	}
}
