// Stand-in for the two map servers the app can't reach here: the weather agency's rain and map
// tiles (http://www.jma.go.jp/jp/highresorad/..., .../commonmesh/map_tile/...) and the static map
// service (https://maps.googleapis.com/maps/api/staticmap). It listens on a loopback port as the
// JVM's HTTP and HTTPS proxy, so the app's own URLs reach it unchanged. Rain tiles are drawn from a
// rain file (format in README.md); map tiles and static maps are plain solid-colour images.
package mapstub;

import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class MapServer {

    /** Rain colours of levels 1 to 8, as the app reads them back (rainDefHigh2.C_H_RAIN1..8). */
    static final int[] RAIN_COLOURS = {0xfff2f2ff, 0xffa0d2ff, 0xff218cff, 0xff0041ff,
            0xfffaf500, 0xffff9900, 0xffff2800, 0xffb40068};
    /** The app's grid: a zoom6 tile is 1.09375 degrees of longitude by 0.84375 of latitude. */
    static final double TILE_LON = 1.09375, TILE_LAT = 0.84375, KM_PX = 0.3704;

    static final Pattern RAIN = Pattern.compile(
            "http://www\\.jma\\.go\\.jp/jp/highresorad/highresorad_tile/HRKSNC/(\\d{12})/(\\d{12})/zoom6/ *(\\d+)_ *(\\d+)\\.png");
    static final Pattern MAP = Pattern.compile(
            "http://www\\.jma\\.go\\.jp/jp/commonmesh/map_tile/(MAP_COLOR|MAP_MASK|MUNICIPALITY)/[a-z]+/[a-z]+/zoom7/ *\\d+_ *\\d+\\.png");
    static final Pattern STATIC_MAP = Pattern.compile(
            "https://maps\\.googleapis\\.com/maps/api/staticmap\\?.*");

    private final List<double[]> areas = new ArrayList<>();
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private final ExecutorService pool = Executors.newCachedThreadPool();
    private ServerSocket server;
    private SSLContext tls;

    /** Reads the rain file: one area a line, latitude, longitude, radius km, level, drift km/h. */
    public MapServer(File rainFile) throws IOException {
        for (String line : Files.readAllLines(rainFile.toPath())) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("[,\\s]+");
            double[] area = new double[5];
            for (int i = 0; i < f.length && i < 5; i++) {
                area[i] = Double.parseDouble(f[i]);
            }
            areas.add(area);
        }
    }

    /** Starts listening on a free loopback port and makes it this JVM's HTTP and HTTPS proxy. */
    public MapServer start() throws Exception {
        KeyStore ks = KeyStore.getInstance("PKCS12");
        char[] pass = "changeit".toCharArray();
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-tls.p12"))) {
            ks.load(in, pass);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(ks, pass);
        tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        String port = String.valueOf(server.getLocalPort());
        for (String scheme : new String[] {"http", "https"}) {
            System.setProperty(scheme + ".proxyHost", "127.0.0.1");
            System.setProperty(scheme + ".proxyPort", port);
        }
        Thread acceptor = new Thread(() -> {
            while (!server.isClosed()) {
                try {
                    Socket s = server.accept();
                    pool.execute(() -> serve(s));
                } catch (IOException e) {
                    return;
                }
            }
        });
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public void stop() throws IOException {
        server.close();
        pool.shutdownNow();
    }

    /** Every request answered so far, as "GET url". */
    public List<String> requests() {
        synchronized (requests) {
            return new ArrayList<>(requests);
        }
    }

    private void serve(Socket s) {
        try (Socket socket = s) {
            String[] head = readHead(socket.getInputStream());
            if (head[0].equals("CONNECT")) {
                OutputStream out = socket.getOutputStream();
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                SSLSocket ssl = (SSLSocket) tls.getSocketFactory().createSocket(socket, null, socket.getPort(), false);
                ssl.setUseClientMode(false);
                String[] inner = readHead(ssl.getInputStream());
                answer(ssl.getOutputStream(), inner[0], "https://" + inner[2] + inner[1]);
                ssl.close();
            } else {
                answer(socket.getOutputStream(), head[0], head[1]);
            }
        } catch (Exception e) {
            System.out.println("map stand-in: " + e);
        }
    }

    /** Method, target and Host header of one request. */
    private static String[] readHead(InputStream in) throws IOException {
        BufferedReader r = new BufferedReader(new InputStreamReader(in, StandardCharsets.ISO_8859_1));
        String line = r.readLine();
        String host = "";
        for (String h = r.readLine(); h != null && !h.isEmpty(); h = r.readLine()) {
            if (h.regionMatches(true, 0, "Host:", 0, 5)) {
                host = h.substring(5).trim();
            }
        }
        // The app pads a row under 10 with a space, so the target is what lies between the first
        // and the last space.
        return new String[] {line.substring(0, line.indexOf(' ')),
                line.substring(line.indexOf(' ') + 1, line.lastIndexOf(' ')), host};
    }

    private void answer(OutputStream out, String method, String url) throws IOException {
        byte[] body = null;
        Matcher m;
        if ((m = RAIN.matcher(url)).matches()) {
            body = png(rainTile(Integer.parseInt(m.group(3)), Integer.parseInt(m.group(4)),
                    minutesBetween(m.group(1), m.group(2))));
        } else if ((m = MAP.matcher(url)).matches()) {
            int colour = m.group(1).equals("MAP_COLOR") ? 0xffd8e8c8
                    : m.group(1).equals("MAP_MASK") ? 0x40404040 : 0x80602020;
            body = png(solid(256, 256, colour));
        } else if (STATIC_MAP.matcher(url).matches()) {
            String type = param(url, "maptype");
            int colour = type.equals("hybrid") ? 0xff6d8f5a : type.equals("satellite") ? 0xff34503a
                    : type.equals("terrain") ? 0xffe6dcc0 : 0xfff0f0f0;
            String[] size = param(url, "size").split("x");
            body = png(solid(Integer.parseInt(size[0]), Integer.parseInt(size[1]), colour));
        }
        requests.add(method + " " + url);
        System.out.println("map stand-in: " + method + " " + url + (body == null ? " 404" : " 200"));
        String status = body == null ? "404 Not Found" : "200 OK";
        byte[] data = body == null ? new byte[0] : body;
        out.write(("HTTP/1.1 " + status + "\r\nContent-Type: image/png\r\nContent-Length: " + data.length
                + "\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.US_ASCII));
        out.write(data);
        out.flush();
    }

    private static String param(String url, String name) {
        Matcher m = Pattern.compile("[?&]" + name + "=([^&]*)").matcher(url);
        return m.find() ? m.group(1) : "";
    }

    private static long minutesBetween(String base, String target) {
        try {
            SimpleDateFormat f = new SimpleDateFormat("yyyyMMddHHmm");
            f.setTimeZone(TimeZone.getTimeZone("GMT"));
            return (f.parse(target).getTime() - f.parse(base).getTime()) / 60000;
        } catch (java.text.ParseException e) {
            return 0;
        }
    }

    /**
     * Tile col, row: a pixel is rain where its middle lies within an area's radius of its centre, in the
     * app's own pixels (r / 0.3704 px), the centre moved east by the drift over the minutes given.
     */
    BufferedImage rainTile(int col, int row, long minutes) {
        BufferedImage tile = new BufferedImage(256, 256, BufferedImage.TYPE_INT_ARGB);
        for (double[] a : areas) {
            double cx = (a[1] - 100.0) / TILE_LON * 256 + a[4] * minutes / 60.0 / KM_PX;
            double cy = (61.0 - a[0]) / TILE_LAT * 256;
            double r = a[2] / KM_PX;
            int colour = RAIN_COLOURS[Math.max(1, Math.min(8, (int) a[3])) - 1];
            for (int y = 0; y < 256; y++) {
                for (int x = 0; x < 256; x++) {
                    double dx = col * 256 + x + 0.5 - cx, dy = row * 256 + y + 0.5 - cy;
                    if (dx * dx + dy * dy <= r * r) {
                        tile.setRGB(x, y, colour);
                    }
                }
            }
        }
        return tile;
    }

    private static BufferedImage solid(int w, int h, int colour) {
        BufferedImage image = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                image.setRGB(x, y, colour);
            }
        }
        return image;
    }

    private static byte[] png(BufferedImage image) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(image, "png", bytes);
        return bytes.toByteArray();
    }
}
