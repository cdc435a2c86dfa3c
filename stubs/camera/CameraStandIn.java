/*
 * CameraStandIn: a plain stand-in for the Wi-Fi dash camera, used by the app's tests and run command.
 * It listens on loopback only (127.0.0.1). It is NOT the real device and does not copy its firmware.
 * It speaks the protocol of the app's NVTKitModel (HTTP commands, file downloads, MJPEG live view, notification socket)
 * and answers from its own state and from the folder it is given (folder/X/Y.Z is the card path A:\X\Y.Z).
 *
 *   java stubs/camera/CameraStandIn.java <folder> [httpPort=8080] [notifyPort=3333]     (0 = any free port)
 *
 * stdout: first line "CAMERA http=127.0.0.1:<httpPort> notify=<notifyPort>", then one short line per request
 *         ("cmd 2001 par=1 -> 0"; autoTestDone 3099 prints "ack").
 * stdin:  every line typed is sent, plus "\n", to every client of the notification socket.
 *         At EOF it keeps serving; it stops only when killed.
 * JDK only (Java 17 single-file launch); JPEG frames are drawn headless.
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

public class CameraStandIn {
    static final String[] RES_LABELS = {"1920x1080P30", "1280x720P60", "1280x720P30", "848x480P30"};
    static final long REC_BYTES_PER_SEC = 1_500_000;          // used to turn free space into max record seconds
    static final DateTimeFormatter LIST_TIME = DateTimeFormatter.ofPattern("yyyy/MM/dd HH:mm:ss").withZone(ZoneId.systemDefault());
    static final Pattern RANGE = Pattern.compile("bytes=(\\d{1,18})-");

    static Path root;
    static int httpPort;
    // The camera's state (changed only under the class lock, see command()).
    static int mode = 1, ev = 6, resIndex = 0, recMode = 0, battery = 5, photosLeft = 999, query3020 = 1, photoSeq;
    static volatile boolean recording;
    static boolean cardPresent = true;
    static long recStart, freeBytes = 16_000_000_000L;
    static String mac = "02:00:00:00:00:01";
    static final AtomicInteger frameNo = new AtomicInteger();
    static final List<Socket> clients = new CopyOnWriteArrayList<>();

    public static void main(String[] a) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (a.length < 1 || !Files.isDirectory(Path.of(a[0]))) {
            System.err.println("usage: java stubs/camera/CameraStandIn.java <folder> [httpPort] [notifyPort]");
            System.exit(2);
        }
        root = Path.of(a[0]).toAbsolutePath().normalize();
        InetAddress lo = InetAddress.getByName("127.0.0.1");
        HttpServer http;
        ServerSocket notify = new ServerSocket();
        try {
            http = HttpServer.create(new InetSocketAddress(lo, a.length > 1 ? Integer.parseInt(a[1]) : 8080), 50);
            notify.setReuseAddress(true);
            notify.bind(new InetSocketAddress(lo, a.length > 2 ? Integer.parseInt(a[2]) : 3333));
        } catch (IOException e) {
            System.err.println("cannot bind: " + e.getMessage());
            System.exit(1);
            return;
        }
        http.createContext("/", CameraStandIn::route);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        httpPort = http.getAddress().getPort();
        new Thread(() -> acceptLoop(notify), "notify-accept").start();
        log("CAMERA http=127.0.0.1:" + httpPort + " notify=" + notify.getLocalPort());

        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null; ) broadcast(line);
        log("stdin closed, still serving");
        Thread.currentThread().join();                             // serve until killed
    }

    // ---- HTTP ----

    static void route(HttpExchange ex) {
        try (ex) {
            String path = ex.getRequestURI().getPath();
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            if (path.equals("/") && q.containsKey("cmd")) {
                byte[] body = command(q.get("cmd"), q.get("par"), q.get("str")).getBytes(StandardCharsets.UTF_8);
                ex.getResponseHeaders().set("Content-Type", "text/xml");
                ex.sendResponseHeaders(200, body.length);
                ex.getResponseBody().write(body);
            } else if (path.equals("/liveview")) {
                liveView(ex);
            } else {
                serveFile(ex, path);
            }
        } catch (Exception e) {
            log("error " + ex.getRequestURI() + ": " + e);
        }
    }

    static synchronized String command(String cmdText, String par, String str) {
        StringBuilder x = new StringBuilder();                     // extra children after status/value
        String value = null;
        int status = 0, cmd;
        try {
            cmd = Integer.parseInt(cmdText.trim());
        } catch (NumberFormatException e) {
            cmd = -1;
        }
        Integer p = num(par);
        try {
            switch (cmd) {
                case 3016, 3099 -> { }
                case 3001 -> { if (p == null || p < 0 || p > 2) status = -1; else mode = p; }
                case 3037 -> value = "" + mode;
                case 2001, 8004, 8005 -> {
                    if (p == null) status = -1;
                    else if (!cardPresent) status = -7;
                    else {
                        // Recording only flips these fields and starts the elapsed-time clock:
                        // unlike the camera, the stub writes no video file, so the file list shows
                        // only what is already in the folder plus the photos from newPhoto().
                        if (p != 0 && !recording) recStart = System.currentTimeMillis();
                        recording = p != 0;
                        recMode = cmd == 2001 ? 0 : cmd == 8004 ? 1 : 3;
                    }
                }
                case 8006 -> value = "" + recMode;
                case 2016 -> { if (recording) value = "" + (System.currentTimeMillis() - recStart) / 1000; else status = -1; }
                // The date and time strings are only parsed to check them; no clock is set, so
                // photo names and the elapsed time keep using the host clock.
                case 3005 -> LocalDate.parse(str);                     // bad or missing str -> exception -> -1
                case 3006 -> LocalTime.parse(str);
                case 3020 -> value = "" + query3020;
                case 2017 -> { if (recording && cardPresent) newPhoto(); else status = -1; }
                case 1001 -> {
                    if (!cardPresent) status = -7;
                    else {
                        Path f = newPhoto();
                        x.append(el("NAME", f.getFileName())).append(el("FPATH", fpath(f)))
                         .append(el("SIZE", Files.size(f))).append(el("FREEPICNUM", photosLeft));
                    }
                }
                // The EV value is only stored and echoed by 3014; it changes nothing in the drawn
                // frames.
                case 2005 -> { if (p == null || p < 0 || p > 12) status = -1; else ev = p; }
                case 3022 -> value = cardPresent ? "1" : "0";
                case 3017 -> value = "" + freeBytes;
                case 3019 -> value = "" + battery;
                // This uses one fixed rate whatever the resolution, so the default 16,000,000,000
                // free bytes give 16,000,000,000 / 1,500,000 = 10666 seconds.
                case 2009 -> value = "" + freeBytes / REC_BYTES_PER_SEC;
                case 1003 -> value = "" + photosLeft;
                case 3030 -> {
                    for (int i = 0; i < RES_LABELS.length; i++)
                        x.append("<item>").append(el("index", i)).append(el("info", RES_LABELS[i])).append("</item>");
                }
                case 3014 -> {
                    Map<Integer, Integer> s = new LinkedHashMap<>();
                    s.put(2002, resIndex); s.put(2005, ev); s.put(2001, recording ? 1 : 0); s.put(2016, recording ? 1 : 0);
                    s.forEach((k, v) -> x.append("<item>").append(el("key", k)).append(el("value", v)).append("</item>"));
                }
                case 2019 -> {
                    // The live-view link always points back to this process on loopback, with the
                    // port it actually bound.
                    String link = "http://127.0.0.1:" + httpPort + "/liveview";
                    x.append(el("MovieLiveViewLink", link)).append(el("PhotoLiveViewLink", link));
                }
                case 3015 -> {
                    for (Path f : listFiles())
                        x.append("<file>").append(el("NAME", f.getFileName())).append(el("FPATH", fpath(f)))
                         .append(el("SIZE", Files.size(f)))
                         .append(el("TIME", LIST_TIME.format(Files.getLastModifiedTime(f).toInstant()))).append("</file>");
                }
                case 4003 -> {
                    Path f = cardFile(str);
                    if (f == null || !Files.isRegularFile(f)) status = -1;
                    else {
                        freeBytes += Files.size(f);
                        Files.delete(f);
                        Files.deleteIfExists(gpsOf(f));                 // its GPS track goes with it
                    }
                }
                case 4005 -> {
                    Path f = cardFile(str);
                    if (f == null || !Files.isRegularFile(gpsOf(f))) status = -13;
                    else {
                        x.append(el("format", "TEXT"));
                        for (String line : Files.readAllLines(gpsOf(f), StandardCharsets.UTF_8)) {
                            String[] ll = line.trim().split("\\s*,\\s*");
                            if (ll.length < 2) continue;
                            try {
                                Double.parseDouble(ll[0]); Double.parseDouble(ll[1]);
                            } catch (NumberFormatException notLatLng) {
                                continue;                                   // skip lines that are not "lat,lng"
                            }
                            x.append("<gps>").append(el("lat", ll[0])).append(el("lng", ll[1])).append("</gps>");
                        }
                    }
                }
                // These commands only check that par is a number; they change no state here.
                case 2020, 2021 -> { if (p == null) status = -1; }
                case 3012 -> value = mac;
                default -> status = -256;
            }
        } catch (Exception e) {                                    // bad parameter or file error
            status = -1;
            value = null;
            x.setLength(0);
        }
        log(cmd == 3099 ? "ack" : "cmd " + clean(cmdText) + (par != null ? " par=" + clean(par) : "")
                + (str != null ? " str=" + clean(str) : "") + " -> " + status);
        return "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<root>" + el("cmd", cmdText) + el("status", status)
                + (value == null ? "" : el("value", value)) + x + "</root>\n";
    }

    static void serveFile(HttpExchange ex, String path) throws IOException {
        Path f = cardFile(path);
        if (f == null || !Files.isRegularFile(f) || !ex.getRequestMethod().equals("GET")) {
            log("get " + clean(path) + " -> 404");
            byte[] b = "not found\n".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(404, b.length);
            ex.getResponseBody().write(b);
            return;
        }
        long size = Files.size(f), start = 0, end = size - 1;
        int code = 200;
        String range = ex.getRequestHeaders().getFirst("Range");
        Matcher m = RANGE.matcher(range == null ? "" : range.trim());
        if (m.matches()) {
            start = Long.parseLong(m.group(1));
            if (start >= size) {
                log("get " + clean(path) + " " + range + " -> 416");
                ex.getResponseHeaders().set("Content-Range", "bytes */" + size);
                ex.sendResponseHeaders(416, -1);
                return;
            }
            code = 206;
            ex.getResponseHeaders().set("Content-Range", "bytes " + start + "-" + end + "/" + size);
        }
        long len = end - start + 1;
        String name = f.getFileName().toString().toLowerCase();
        ex.getResponseHeaders().set("Content-Type", name.endsWith(".mp4") ? "video/mp4"
                : name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream");
        ex.getResponseHeaders().set("Accept-Ranges", "bytes");
        log("get " + clean(path) + (code == 206 ? " bytes " + start + "-" + end + "/" + size : "") + " -> " + code);
        ex.sendResponseHeaders(code, len == 0 ? -1 : len);
        try (InputStream in = Files.newInputStream(f); OutputStream out = ex.getResponseBody()) {
            in.skipNBytes(start);
            byte[] buf = new byte[65536];
            for (int n; len > 0 && (n = in.read(buf, 0, (int) Math.min(buf.length, len))) > 0; len -= n) out.write(buf, 0, n);
        }
    }

    static void liveView(HttpExchange ex) throws IOException {
        ex.getResponseHeaders().set("Content-Type", "multipart/x-mixed-replace; boundary=frame");
        ex.getResponseHeaders().set("Cache-Control", "no-cache");
        ex.sendResponseHeaders(200, 0);                            // open-ended body (chunked)
        log("liveview start");
        int sent = 0;
        try (OutputStream out = ex.getResponseBody()) {
            while (true) {
                byte[] jpg = jpeg();
                out.write(("--frame\r\nContent-Type: image/jpeg\r\nContent-Length: " + jpg.length + "\r\n\r\n")
                        .getBytes(StandardCharsets.US_ASCII));
                out.write(jpg);
                out.write("\r\n".getBytes(StandardCharsets.US_ASCII));
                out.flush();
                sent++;
                Thread.sleep(200);                                 // ~5 frames a second
            }
        } catch (IOException | InterruptedException e) {
            log("liveview end after " + sent + " frames");       // the client went away
        }
    }

    // ---- notification socket ----

    static void acceptLoop(ServerSocket server) {
        while (true) {
            try {
                Socket c = server.accept();
                c.setTcpNoDelay(true);
                clients.add(c);
                log("notify client connected (" + clients.size() + ")");
                Thread t = new Thread(() -> {                      // notice when the client hangs up
                    try (c; InputStream in = c.getInputStream()) {
                        while (in.read() >= 0) { }
                    } catch (IOException ignored) {
                    }
                    if (clients.remove(c)) log("notify client left (" + clients.size() + ")");
                }, "notify-client");
                t.setDaemon(true);
                t.start();
            } catch (IOException e) {
                log("notify accept failed: " + e.getMessage());
            }
        }
    }

    static void broadcast(String line) {
        byte[] b = (line + "\n").getBytes(StandardCharsets.UTF_8);
        int n = 0;
        for (Socket c : clients) {
            try {
                c.getOutputStream().write(b);
                c.getOutputStream().flush();
                n++;
            } catch (IOException e) {
                clients.remove(c);
                try { c.close(); } catch (IOException ignored) { }
            }
        }
        log("notify " + clean(line) + " -> " + n + " client(s)");
    }

    // ---- helpers ----

    /** Card path (A:\X\Y.Z or /X/Y.Z) to a path inside the folder; null if outside. */
    static Path cardFile(String s) {
        if (s == null) return null;
        s = s.trim().replace('\\', '/').replaceFirst("^(?i)[a-z]:", "").replaceFirst("^/+", "");
        Path f = root.resolve(s).normalize();
        return f.startsWith(root) && !f.equals(root) ? f : null;
    }

    static Path gpsOf(Path video) {
        return video.resolveSibling(video.getFileName() + ".gps");
    }

    static String fpath(Path f) {
        return "A:\\" + root.relativize(f).toString().replace(File.separatorChar, '\\');
    }

    static List<Path> listFiles() throws IOException {
        try (Stream<Path> s = Files.walk(root)) {
            return s.filter(Files::isRegularFile)
                    .filter(f -> !f.getFileName().toString().toLowerCase().endsWith(".gps"))
                    .sorted().collect(Collectors.toList());
        }
    }

    static Path newPhoto() throws IOException {
        Path dir = Files.createDirectories(root.resolve("CARDV").resolve("PHOTO"));
        String stamp = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy_MMdd_HHmmss"));
        Path f;
        do f = dir.resolve(String.format("%s_%03d.JPG", stamp, ++photoSeq)); while (Files.exists(f));
        Files.write(f, jpeg());
        freeBytes = Math.max(0, freeBytes - Files.size(f));
        photosLeft = Math.max(0, photosLeft - 1);
        return f;
    }

    /** A plain 320x240 JPEG; its colour and a moving block differ from one frame to the next. */
    static byte[] jpeg() throws IOException {
        int n = frameNo.incrementAndGet();
        BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = img.createGraphics();
        g.setColor(new Color(20, 40 + n * 7 % 120, 90));
        g.fillRect(0, 0, 320, 240);
        g.setColor(Color.ORANGE);
        g.fillRect(n * 10 % 300, 210, 20, 20);
        g.dispose();
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(img, "jpg", b);
        return b.toByteArray();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>();
        if (raw != null)
            for (String kv : raw.split("&")) {
                int i = kv.indexOf('=');
                m.putIfAbsent(dec(i < 0 ? kv : kv.substring(0, i)), i < 0 ? "" : dec(kv.substring(i + 1)));
            }
        return m;
    }

    static String dec(String s) {
        try {
            return URLDecoder.decode(s, StandardCharsets.UTF_8);
        } catch (IllegalArgumentException e) {
            return s;
        }
    }

    static Integer num(String s) {
        try {
            return s == null ? null : Integer.valueOf(s.trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    static String el(String name, Object v) {
        String t = String.valueOf(v).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&apos;");
        return "<" + name + ">" + t + "</" + name + ">";
    }

    static String clean(String s) {
        return s.replaceAll("\\p{Cntrl}", "?");
    }

    static synchronized void log(String s) {
        System.out.println(s);
        System.out.flush();
    }
}
