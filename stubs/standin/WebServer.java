// Stand-in for the web services the app calls, which can't be had here: the two lyric services
// (box.zhangmen.baidu.com and geci.me) and the update server (updates.example:8180). One local
// HTTP server answers the requests the app makes of all three hosts, from the lyric files and the
// update description its caller gives it; the JVM's HTTP proxy setting points the app at it.
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WebServer {
    private static final int FIRST_LYRIC_ID = 10000;

    private final HttpServer server;
    private final List<byte[]> lyricFiles = new ArrayList<byte[]>();
    private final Map<String, Integer> baiduTitles = new HashMap<String, Integer>();
    private final Map<String, Integer> gecimeTitles = new HashMap<String, Integer>();
    private String upgradeInfo;
    private byte[] apk;

    private WebServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** Starts the server on a free loopback port and points the JVM's HTTP proxy at it. */
    public static WebServer start() throws IOException {
        WebServer web = new WebServer();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(web.server.getAddress().getPort()));
        return web;
    }

    public void stop() {
        server.stop(0);
    }

    /** The first lyric service (box.zhangmen.baidu.com) finds this lyric by its title. */
    public synchronized void addBaiduLyric(String title, byte[] lrc) {
        baiduTitles.put(title, addLyricFile(lrc));
    }

    /** The second lyric service (geci.me) finds this lyric by its title. */
    public synchronized void addGecimeLyric(String title, byte[] lrc) {
        gecimeTitles.put(title, addLyricFile(lrc));
    }

    private int addLyricFile(byte[] lrc) {
        lyricFiles.add(lrc);
        return FIRST_LYRIC_ID + lyricFiles.size() - 1;
    }

    /** The update server's version description (upgrade.info) and the package it offers. */
    public synchronized void setUpdate(String upgradeInfo, byte[] apk) {
        this.upgradeInfo = upgradeInfo;
        this.apk = apk;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host");
        String path = exchange.getRequestURI().getRawPath();
        String[] parts = path.split("/");
        byte[] body = null;
        if (host.startsWith("box.zhangmen.baidu.com") && path.equals("/x")) {
            // title={title}$${artist}$$$$
            String query = exchange.getRequestURI().getRawQuery();
            String title = decode(query.substring(query.indexOf("title=") + 6).split("\\$\\$")[0]);
            Integer id = baiduTitles.get(title);
            body = ("<?xml version=\"1.0\" encoding=\"utf-8\"?><result><count>" + (id == null ? 0 : 1) + "</count>"
                    + (id == null ? "" : "<url><lrcid>" + id + "</lrcid></url>") + "</result>").getBytes(StandardCharsets.UTF_8);
        } else if (host.startsWith("box.zhangmen.baidu.com") && parts.length == 4 && parts[1].equals("bdlrc")) {
            int id = lyricId(parts[3]);
            if (parts[2].equals(String.valueOf(id / 100))) body = lyricFile(id);
        } else if (host.startsWith("geci.me") && path.startsWith("/api/lyric/")) {
            Integer id = gecimeTitles.get(decode(parts[3]));
            body = ("{\"count\":" + (id == null ? 0 : 1) + ",\"code\":0,\"result\":["
                    + (id == null ? "" : "{\"lrc\":\"http://geci.me/lrc/" + id + ".lrc\"}") + "]}").getBytes(StandardCharsets.UTF_8);
        } else if (host.startsWith("geci.me") && parts.length == 3 && parts[1].equals("lrc")) {
            body = lyricFile(lyricId(parts[2]));
        } else if (host.startsWith("updates.example") && path.startsWith("/download/sdl/")) {
            // .../<package>/upgrade.info, then .../<package>/<verName>/<apkName>
            if (parts.length == 5 && parts[4].equals("upgrade.info") && upgradeInfo != null) {
                body = upgradeInfo.getBytes(StandardCharsets.UTF_8);
            } else if (parts.length == 6) {
                body = apk;
            }
        }
        exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        if (body != null) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
        exchange.close();
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private static int lyricId(String fileName) {
        return fileName.endsWith(".lrc") ? Integer.parseInt(fileName.substring(0, fileName.length() - 4)) : -1;
    }

    private byte[] lyricFile(int id) {
        int index = id - FIRST_LYRIC_ID;
        return index >= 0 && index < lyricFiles.size() ? lyricFiles.get(index) : null;
    }
}
