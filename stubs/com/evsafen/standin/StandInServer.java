package com.evsafen.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in, on this machine, for the outside services the app calls (JieHttpClient sends every
 * request here when the JVM property local.server holds this server's base URL):
 * - the YouBike station API, /api/front/station/all?lang=tw&type=1|2: the records of that type
 *   from the stations file;
 * - the web search results page JieGoogleSearch reads, /search?q=..&start=..: a keyword search
 *   over the documents file, ten results a page, in that page's markup, Big5-encoded;
 * - the TDX token server, /tdx/token/getToken.php (the token it holds; 503 while it holds none)
 *   and /tdx/token/updateToken.php (issues a new token);
 * - the TDX OpenID token endpoint, POST /auth/realms/TDXConnect/protocol/openid-connect/token:
 *   a new access token for a client_credentials grant;
 * - the ad network pelvarix asks (m.adnetwork.example and the hosts of its tracking URLs): an ad
 *   request, /sdk/ad?bid=license key, answered from the ad inventory file (the ad of that license
 *   key with a new requestId and controllerKey, a native ad's fields made the query of its url;
 *   no content, i.e. no fill, for a key it does not hold); the SDK config, the MRAID script, the
 *   Open Measurement service script, the native video template and the ad pages and cover, each
 *   the file of that name in adnetwork/; tracking and AdChoices reports, kept in the order they
 *   come and answered with no content.
 * One createContext per endpoint. main(args) starts it on port args[0] (default 8090) and prints
 * its base URL.
 */
public class StandInServer
{

    private final HttpServer server;
    private final JsonArray stations;
    private final JsonArray documents;
    private final JsonObject ads;
    private final List<String> trackingReports = Collections.synchronizedList(new ArrayList<>());
    private String token = null;

    public StandInServer(int port, String stationsFile, String documentsFile) throws IOException
    {
        this(port, stationsFile, documentsFile, "ads.json");
    }

    /**
     * port 0 takes a free port; the data files are class-path resources, relative to this class
     * unless they start with "/".
     */
    public StandInServer(int port, String stationsFile, String documentsFile, String adsFile) throws IOException
    {
        stations = readJson(stationsFile).getAsJsonArray();
        documents = readJson(documentsFile).getAsJsonArray();
        ads = readJson(adsFile).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api/front/station/all", this::stations);
        server.createContext("/search", this::search);
        server.createContext("/tdx/token/getToken.php", this::getToken);
        server.createContext("/tdx/token/updateToken.php", this::updateToken);
        server.createContext("/auth/realms/TDXConnect/protocol/openid-connect/token", this::openIdToken);
        server.createContext("/sdk/ad", this::adRequest);
        server.createContext("/sdk/android/config.json", this::adNetworkFile);
        server.createContext("/sdk/sdk-a-mraid3.js", this::adNetworkFile);
        server.createContext("/om/omsdk-latest.js", this::adNetworkFile);
        server.createContext("/tpl/nativead-video-tpl-v2.html", this::adNetworkFile);
        server.createContext("/ads/", this::adNetworkFile);
        server.createContext("/track", this::trackingReport);
        server.createContext("/ad_choices", this::trackingReport);
        server.start();
    }

    public static void main(String[] args) throws IOException
    {
        StandInServer standInServer = new StandInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8090, "stations.json", "documents.json");
        System.out.println(standInServer.getBaseURL());
    }

    public String getBaseURL()
    {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop()
    {
        server.stop(0);
    }

    /**
     * The tracking and AdChoices reports received so far, each its path and query.
     */
    public List<String> getTrackingReports()
    {
        synchronized (trackingReports)
        {
            return new ArrayList<>(trackingReports);
        }
    }

    private void stations(HttpExchange exchange) throws IOException
    {
        String type = getParams(exchange.getRequestURI().getRawQuery()).get("type");
        JsonArray records = new JsonArray();
        for (JsonElement station : stations)
        {
            if (station.getAsJsonObject().get("type").getAsString().equals(type))
            {
                records.add(station);
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("retCode", 1);
        reply.add("retVal", records);
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    /**
     * A document matches when each word of q is in its title or text.
     */
    private void search(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = getParams(exchange.getRequestURI().getRawQuery());
        String[] words = params.getOrDefault("q", "").toLowerCase(Locale.ROOT).trim().split("\\s+");
        int start = Integer.parseInt(params.getOrDefault("start", "0"));
        StringBuilder page = new StringBuilder("<html><head><title>" + escape(params.getOrDefault("q", "")) + "</title></head><body><div id=\"main\">");
        int found = 0;
        for (JsonElement element : documents)
        {
            JsonObject document = element.getAsJsonObject();
            String title = document.get("title").getAsString();
            String desc = document.get("desc").getAsString();
            boolean matches = true;
            for (String word : words)
            {
                matches &= (title + " " + desc).toLowerCase(Locale.ROOT).contains(word);
            }
            if (matches && found >= start && found < start + 10)
            {
                page.append("<div class=\"result\"><a href=\"/url?q=").append(document.get("url").getAsString())
                        .append("&amp;sa=U\"><div class=\"title\">").append(escape(title))
                        .append("</div><div class=\"site\"></div><div class=\"path\"></div></a>")
                        .append("<div class=\"body\"><div class=\"snippet\"><div class=\"box\"><div class=\"row\">")
                        .append("<div class=\"text\">").append(escape(desc)).append("</div></div></div></div></div></div>");
            }
            if (matches)
            {
                found++;
            }
        }
        page.append("</div></body></html>");
        send(exchange, 200, "text/html; charset=big5", page.toString().getBytes("big5"));
    }

    private void getToken(HttpExchange exchange) throws IOException
    {
        if (token == null)
        {
            send(exchange, 503, "text/plain", "no token yet".getBytes(StandardCharsets.UTF_8));
        }
        else
        {
            send(exchange, 200, "text/plain", token.getBytes(StandardCharsets.UTF_8));
        }
    }

    private void updateToken(HttpExchange exchange) throws IOException
    {
        token = UUID.randomUUID().toString();
        send(exchange, 200, "text/plain", token.getBytes(StandardCharsets.UTF_8));
    }

    private void openIdToken(HttpExchange exchange) throws IOException
    {
        Map<String, String> params = getParams(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        JsonObject reply = new JsonObject();
        int status = 200;
        if ("POST".equals(exchange.getRequestMethod()) && "client_credentials".equals(params.get("grant_type"))
                && params.containsKey("client_id") && params.containsKey("client_secret"))
        {
            reply.addProperty("access_token", UUID.randomUUID().toString());
            reply.addProperty("token_type", "Bearer");
            reply.addProperty("expires_in", 86400);
        }
        else
        {
            status = 400;
            reply.addProperty("error", "invalid_request");
        }
        send(exchange, status, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void adRequest(HttpExchange exchange) throws IOException
    {
        JsonElement ad = ads.get(getParams(exchange.getRequestURI().getRawQuery()).getOrDefault("bid", ""));
        if (ad == null)
        {
            noContent(exchange);
            return;
        }
        JsonObject reply = ad.getAsJsonObject().deepCopy();
        reply.addProperty("requestId", UUID.randomUUID().toString());
        reply.addProperty("controllerKey", UUID.randomUUID().toString());
        JsonElement fields = reply.remove("fields");
        if (fields != null)
        {
            StringBuilder url = new StringBuilder();
            for (Map.Entry<String, JsonElement> field : fields.getAsJsonObject().entrySet())
            {
                url.append(url.length() == 0 ? "https://m.adnetwork.example/ads/native?" : "&").append(field.getKey())
                        .append('=').append(URLEncoder.encode(field.getValue().getAsString(), StandardCharsets.UTF_8));
            }
            reply.addProperty("url", url.toString());
        }
        send(exchange, 200, "application/json; charset=utf-8", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private void adNetworkFile(HttpExchange exchange) throws IOException
    {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        try (InputStream inputStream = StandInServer.class.getResourceAsStream("adnetwork/" + name))
        {
            if (inputStream == null)
            {
                send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            }
            else
            {
                send(exchange, 200, URLConnection.guessContentTypeFromName(name), inputStream.readAllBytes());
            }
        }
    }

    private void trackingReport(HttpExchange exchange) throws IOException
    {
        trackingReports.add(exchange.getRequestURI().toString());
        noContent(exchange);
    }

    private static Map<String, String> getParams(String query)
    {
        Map<String, String> params = new HashMap<>();
        if (query != null && !query.isEmpty())
        {
            for (String pair : query.split("&"))
            {
                String[] keyValue = pair.split("=", 2);
                params.put(URLDecoder.decode(keyValue[0], StandardCharsets.UTF_8),
                        keyValue.length > 1 ? URLDecoder.decode(keyValue[1], StandardCharsets.UTF_8) : "");
            }
        }
        return params;
    }

    private static String escape(String text)
    {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void send(HttpExchange exchange, int status, String contentType, byte[] body) throws IOException
    {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, body.length);
        OutputStream outputStream = exchange.getResponseBody();
        outputStream.write(body);
        outputStream.close();
    }

    private static void noContent(HttpExchange exchange) throws IOException
    {
        exchange.sendResponseHeaders(204, -1);
        exchange.close();
    }

    private static JsonElement readJson(String file) throws IOException
    {
        try (InputStream inputStream = StandInServer.class.getResourceAsStream(file))
        {
            return JsonParser.parseReader(new InputStreamReader(inputStream, StandardCharsets.UTF_8));
        }
    }

}
