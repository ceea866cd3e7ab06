/*
 * Stand-in for the two servers that the app calls and that cannot be reached here: the news line
 * (http://www.samplesite.example/news-for-android-app.php, port 80) and the retired clip feed
 * (https://gdata.youtube.com/feeds/api/playlists/<id>?v=2&alt=jsonc, port 443, TLS with the key
 * that javax.net.ssl.keyStore names). It listens on 127.0.0.1 and answers both from a data file laid
 * out as stubs/sample-data.json: "news", the news line, and "playlists", clips keyed by playlist id.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class StandInServer {

	private static final String NEWS = "/news-for-android-app.php";
	private static final String PLAYLISTS = "/feeds/api/playlists/";

	private final JSONObject data;
	private final HttpServer news;
	private final HttpsServer feed;

	private StandInServer(String dataFile) throws Exception {
		data = new JSONObject(new String(Files.readAllBytes(Paths.get(dataFile)), StandardCharsets.UTF_8));
		news = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
		news.createContext(NEWS, this::reply);
		feed = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
		feed.setHttpsConfigurator(new HttpsConfigurator(SSLContext.getDefault()));
		feed.createContext(PLAYLISTS, this::reply);
		news.start();
		feed.start();
	}

	/** Serves dataFile until stop. */
	public static StandInServer start(String dataFile) throws Exception {
		return new StandInServer(dataFile);
	}

	public void stop() {
		news.stop(0);
		feed.stop(0);
	}

	/** The reply to a path, or null where the data has nothing for it. */
	private JSONObject answer(String path) throws JSONException {
		if (!path.startsWith(PLAYLISTS)) {
			return data.has("news") ? new JSONObject().put("msg", data.getString("news")) : null;
		}
		JSONArray clips = data.getJSONObject("playlists").optJSONArray(path.substring(PLAYLISTS.length()));
		if (clips == null) {
			return null;
		}
		JSONArray items = new JSONArray();
		for (int i = 0; i < clips.length(); i++) {
			JSONObject clip = clips.getJSONObject(i);
			String clipId = clip.getString("id");
			items.put(new JSONObject().put("video", new JSONObject()
					.put("title", clip.getString("title"))
					.put("duration", clip.getInt("duration"))
					.put("viewCount", clip.getLong("views"))
					.put("thumbnail", new JSONObject().put("sqDefault", "https://i.ytimg.com/vi/" + clipId + "/default.jpg"))
					.put("player", new JSONObject().put("mobile", "https://m.youtube.com/details?v=" + clipId))));
		}
		return new JSONObject().put("data", new JSONObject().put("items", items));
	}

	/** Sends the answer as JSON, or 404 where there is none. */
	private void reply(HttpExchange ex) throws IOException {
		JSONObject body;
		try {
			body = answer(ex.getRequestURI().getPath());
		} catch (JSONException err) {
			throw new IOException(err);
		}
		byte[] bytes = body == null ? new byte[0] : body.toString().getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		ex.sendResponseHeaders(body == null ? 404 : 200, bytes.length == 0 ? -1 : bytes.length);
		ex.getResponseBody().write(bytes);
		ex.close();
	}
}
