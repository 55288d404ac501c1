/*
 * Stands in for the Torbetia offer-wall server (an ad service, not rebuilt): a small HTTP server on
 * 127.0.0.1 that answers the wall's POST to /ajax-get-wall with pages of offers read from a JSON
 * data file (offers.json beside this file). Point the wall at it with -Dtorbetia.siteUrl=getUrl().
 */
package offerserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

public class OfferServer {
    /** The data file that ships with the server: {"currency", "per_page", "offers": [..]}. */
    public static final String DATA_FILE = "stubs/offerserver/offers.json";

    private final HttpServer mServer;
    private final JSONObject mData;

    /** Reads the data file and starts serving on a free port of 127.0.0.1. */
    public OfferServer(String aDataFile) throws IOException, JSONException {
        mData = new JSONObject(new String(Files.readAllBytes(Paths.get(aDataFile)), StandardCharsets.UTF_8));
        mServer = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        mServer.createContext("/ajax-get-wall", this::answerPage);
        mServer.start();
    }

    /** The site root to give the wall, e.g. http://127.0.0.1:34567. */
    public String getUrl() {
        return "http://127.0.0.1:" + mServer.getAddress().getPort();
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Page n (from ?page=n, default 1) of per_page offers; next_page_url only while more remain. */
    private void answerPage(HttpExchange aExchange) throws IOException {
        try (InputStream in = aExchange.getRequestBody()) {
            in.readAllBytes();
        }
        if (!"POST".equals(aExchange.getRequestMethod())) {
            send(aExchange, 405, "");
            return;
        }
        String query = aExchange.getRequestURI().getQuery();
        int page = query != null && query.startsWith("page=") ? Integer.parseInt(query.substring(5)) : 1;
        try {
            JSONArray all = mData.getJSONArray("offers");
            int perPage = mData.getInt("per_page");
            JSONArray data = new JSONArray();
            for (int i = (page - 1) * perPage; i < Math.min(all.length(), page * perPage); i++) {
                data.put(all.getJSONObject(i));
            }
            JSONObject offers = new JSONObject().put("data", data);
            if (page * perPage < all.length()) {
                offers.put("next_page_url", getUrl() + "/ajax-get-wall?page=" + (page + 1));
            }
            send(aExchange, 200, new JSONObject().put("currency", mData.getString("currency")).put("offers", offers).toString());
        } catch (JSONException e) {
            send(aExchange, 500, "");
        }
    }

    private static void send(HttpExchange aExchange, int aCode, String aBody) throws IOException {
        byte[] bytes = aBody.getBytes(StandardCharsets.UTF_8);
        aExchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        aExchange.sendResponseHeaders(aCode, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = aExchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
