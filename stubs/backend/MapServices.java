/*
 * Stand-in (stub) for the two map web services that the locator uses and that can't be had here:
 * AMap's reverse geocode (POST /v3/geocode/regeo, asked by the AMap search library) and the map
 * provider's short-address service (GET /ws/mapapi/shortaddress/transform/, asked by the app's
 * RequestManager.getAutoNaviShareUrl). BackendServer answers both when the phone's HTTP proxy for
 * the map hosts (amap.com, autonavi.com) points at it. A point is named after the nearest place of
 * backend/data/places.json within the radius asked, else by its coordinates; a short link is
 * issued once for each point and kept. It is not the real service.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

class MapServices {

	private final JsonArray places = BackendServer.data("places.json").getAsJsonArray("places");
	/** Point ("lng,lat" as asked) to the short link issued for it. */
	private final Map<String, String> links = new HashMap<String, String>();

	/** The address of the point in the form's "location" ("lng,lat"), in the JSON that AMap's search library reads. */
	Object regeo(String form) {
		Map<String, String> f = BackendServer.form(form);
		String[] point = decode(f.get("location")).split(",");
		double lng = Double.parseDouble(point[0]);
		double lat = Double.parseDouble(point[1]);
		String address = String.format(Locale.ROOT, "%.4f, %.4f", lat, lng);
		double nearest = Double.parseDouble(decode(f.get("radius")));
		for (JsonElement e : places) {
			JsonObject p = e.getAsJsonObject();
			double d = metres(lat, lng, p.get("lat").getAsDouble(), p.get("lng").getAsDouble());
			if (d <= nearest) {
				nearest = d;
				address = BackendServer.s(p, BackendServer.lang(decode(f.get("language"))));
			}
		}
		return BackendServer.m("status", "1", "info", "OK", "infocode", "10000", "regeocode", BackendServer.m("formatted_address", address,
				"addressComponent", BackendServer.m(), "pois", new ArrayList<Object>(), "roads", new ArrayList<Object>(),
				"roadinters", new ArrayList<Object>(), "aois", new ArrayList<Object>()));
	}

	/** The short link of the point in the query, on the host asked, in the JSON that GetAutoNaviShareShortUrlResponseBean reads. */
	Object shortAddress(String host, String query) {
		Map<String, String> q = BackendServer.form(query);
		String point = decode(q.get("longitude")) + "," + decode(q.get("latitude"));
		String link = links.get(point);
		if (link == null) {
			link = "http://" + host + "/s/" + Integer.toString(links.size() + 1, 36);
			links.put(point, link);
		}
		return BackendServer.m("ats", BackendServer.m("transfer_url", link));
	}

	/** Distance on the ground, near enough for a few kilometres. */
	private static double metres(double lat1, double lng1, double lat2, double lng2) {
		double x = Math.toRadians(lng2 - lng1) * Math.cos(Math.toRadians((lat1 + lat2) / 2));
		double y = Math.toRadians(lat2 - lat1);
		return Math.sqrt(x * x + y * y) * 6371000;
	}

	private static String decode(String value) {
		return URLDecoder.decode(String.valueOf(value), StandardCharsets.UTF_8);
	}
}
