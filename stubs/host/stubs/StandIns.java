/*
 * Runs one loopback HTTP listener per JVM whose accept thread hands each connection to its own
 * thread; serve parses one request, routes it by path to the MDM, file, upload or converter
 * handler, and answers with Connection: close. The listener keeps using the state folder of the
 * instance that opened it, even when a later start passes another one; mdm, upload and log are
 * synchronized per instance.
 */
package stubs;

import com.ValdaRex.drbworld.AES256Cipher;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Stand-ins for the app's outside servers, on one port of this machine (res/values Uri_PORT):
 * the MDM server (POST /mdm/<mode>), the groupware's file server (GET /files/...), its upload
 * server (POST /upload?SessionID=...) and the document converter (POST /converter/convert).
 * They are not the real servers; they keep their state in plain files under one folder:
 * <pre>
 *   policy.json                 the policy the MDM answers (copied from stubs/mdm-policy.json)
 *   settings.properties         plf=1|0 (platform supported), register=Candidated|Auto|Invalid|Error
 *   devices/&lt;DvcId&gt;.properties  status=Candidated|Registered|Disabled|Lost, pushId, user, note,
 *                               model, location, locationTime, lost, lostTime
 *   mdm.log, converter.log      one line per request
 *   files/                      what /files/ serves (the update APK under files/update/)
 *   uploads/&lt;session&gt;/          what the app uploaded, chunks joined
 * </pre>
 * A small HTTP/1.1 server of its own: the page's session ids put '|' into upload URLs, which
 * the JDK's HttpServer refuses.
 */
public class StandIns {

    /** The listening socket, kept JVM-wide: each Robolectric sandbox loads these classes anew. */
    private static final String SOCKET = "stubs.standins.socket";

    public final File state;

    private StandIns(File state) {
        this.state = state;
    }

    private void listen(int port) throws IOException {
        final ServerSocket server = new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
        System.getProperties().put(SOCKET, server);
        Thread accept = new Thread(new Runnable() {
            public void run() {
                while (!server.isClosed()) {
                    try {
                        final Socket socket = server.accept();
                        new Thread(new Runnable() {
                            public void run() {
                                serve(socket);
                            }
                        }).start();
                    } catch (IOException e) {
                        // closed
                    }
                }
            }
        }, "stand-ins");
        // Daemon, so the listener never keeps the JVM alive; main waits on its own thread with
        // join instead.
        accept.setDaemon(true);
        accept.start();
    }

    /** Starts the stand-ins unless they run already; the state folder is made when missing. */
    public static synchronized StandIns start(int port, File state) throws IOException {
        StandIns standIns = new StandIns(state);
        ServerSocket running = (ServerSocket) System.getProperties().get(SOCKET);
        if (running == null || running.isClosed()) {
            try {
                standIns.listen(port);
            } catch (BindException startedApart) {
                System.out.println("stand-ins: port " + port + " is taken, by stand-ins started apart");
            }
        }
        standIns.init();
        return standIns;
    }

    public static synchronized void stop() throws IOException {
        ServerSocket running = (ServerSocket) System.getProperties().remove(SOCKET);
        if (running != null) {
            running.close();
        }
    }

    private void init() throws IOException {
        new File(state, "devices").mkdirs();
        new File(state, "files").mkdirs();
        File policy = new File(state, "policy.json");
        if (!policy.exists()) {
            Files.copy(new File("stubs/mdm-policy.json").toPath(), policy.toPath());
        }
    }

    public static void main(String[] args) throws Exception {
        int port = Integer.parseInt(setting("Uri_PORT"));
        StandIns standIns = start(port, new File(System.getProperty("standins.state", "stubs-state")));
        System.out.println("stand-ins on 127.0.0.1:" + port + ", state in " + standIns.state.getAbsolutePath());
        Thread.currentThread().join();
    }

    /** A setting of res/values/strings.xml, for a start outside the app. */
    public static String setting(String name) throws IOException {
        String xml = new String(Files.readAllBytes(new File("src/main/res/values/strings.xml").toPath()), StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>([^<]*)<").matcher(xml);
        return m.find() ? m.group(1) : null;
    }

    // ---------------------------------------------------------------- HTTP

    private void serve(Socket socket) {
        try {
            InputStream in = new BufferedInputStream(socket.getInputStream());
            // Unlike an HTTP/1.1 server, the method is ignored and a single request is served per
            // connection.
            String[] request = readLine(in).split(" ");
            Map<String, String> headers = new HashMap<String, String>();
            // A header line without a colon makes substring throw, so the connection gets no
            // answer at all.
            for (String line = readLine(in); !line.isEmpty(); line = readLine(in)) {
                int colon = line.indexOf(':');
                headers.put(line.substring(0, colon).trim().toLowerCase(), line.substring(colon + 1).trim());
            }
            byte[] body = readBody(in, headers);
            String path = request[1];
            String query = "";
            if (path.contains("?")) {
                query = path.substring(path.indexOf('?') + 1);
                path = path.substring(0, path.indexOf('?'));
            }
            byte[] answer;
            int code = 200;
            try {
                if (path.startsWith("/mdm/")) {
                    answer = mdm(path.substring(5), new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                } else if (path.startsWith("/files/") && fileOf(path) != null) {
                    answer = Files.readAllBytes(fileOf(path).toPath());
                } else if (path.equals("/upload")) {
                    answer = upload(query, headers.get("content-type"), body).getBytes(StandardCharsets.UTF_8);
                } else if (path.equals("/converter/convert")) {
                    answer = convert(new String(body, StandardCharsets.UTF_8)).getBytes(StandardCharsets.UTF_8);
                } else {
                    code = 404;
                    answer = "Not Found".getBytes(StandardCharsets.UTF_8);
                }
            } catch (Exception e) {
                code = 500;
                answer = e.toString().getBytes(StandardCharsets.UTF_8);
            }
            OutputStream out = socket.getOutputStream();
            // Every code other than 200 gets the reason phrase Error, and the connection is closed
            // after one answer.
            out.write(("HTTP/1.1 " + code + (code == 200 ? " OK" : " Error") + "\r\nContent-Length: " + answer.length
                    + "\r\nContent-Type: application/octet-stream\r\nConnection: close\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(answer);
            out.flush();
            socket.close();
        } catch (Exception e) {
            System.err.println("stand-ins: " + e);
        }
    }

    private static String readLine(InputStream in) throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c == -1) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.write(c);
            }
        }
        return line.toString("UTF-8");
    }

    private static byte[] readBody(InputStream in, Map<String, String> headers) throws IOException {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        if ("chunked".equalsIgnoreCase(headers.get("transfer-encoding"))) {
            // Chunk sizes must be bare hex; a chunk extension makes parseInt throw and the
            // connection drops unanswered.
            for (int size = Integer.parseInt(readLine(in).trim(), 16); size > 0; size = Integer.parseInt(readLine(in).trim(), 16)) {
                body.write(readFully(in, size));
                readLine(in);
            }
            // Only one line is read after the zero-size chunk, so trailer headers are left unread.
            readLine(in);
        } else if (headers.containsKey("content-length")) {
            body.write(readFully(in, Integer.parseInt(headers.get("content-length"))));
        }
        return body.toByteArray();
    }

    private static byte[] readFully(InputStream in, int size) throws IOException {
        byte[] data = new byte[size];
        for (int read = 0; read < size; ) {
            int n = in.read(data, read, size - read);
            if (n < 0) {
                throw new IOException("connection closed");
            }
            read += n;
        }
        return data;
    }

    private static Map<String, String> form(String text) throws IOException {
        Map<String, String> form = new HashMap<String, String>();
        for (String pair : text.trim().split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return form;
    }

    // ---------------------------------------------------------------- MDM server

    /** Answers the app's encrypted form post with its encrypted answer. */
    private synchronized String mdm(String mode, String body) throws Exception {
        Map<String, String> form = form(body);
        JSONObject req = new JSONObject(AES256Cipher.AES_Decode(form.get("data"), form.get("key")));
        String dvcId = req.optString("DvcId");
        log("mdm.log", mode + " " + req.toString().replace("\\/", "/").replaceAll("\"Pwd\":\"[^\"]*\"", "\"Pwd\":\"***\""));
        Properties device = load(deviceFile(dvcId));
        Properties settings = load(new File(state, "settings.properties"));
        String status = device.getProperty("status", "Unregistered");
        String response = "OK";

        if (mode.equals("regcheck")) {
            JSONObject r = new JSONObject();
            r.put("Registered", status.equals("Registered") || status.equals("Disabled") || status.equals("Lost"));
            r.put("Cnadidated", status.equals("Candidated"));
            r.put("PushID", device.getProperty("pushId", "NA"));
            response = r.toString();
        } else if (mode.equals("plfcheck")) {
            response = settings.getProperty("plf", "1");
        } else if (mode.equals("device_register")) {
            String answer = settings.getProperty("register", "Candidated");
            if (answer.equals("Candidated") || answer.equals("Auto")) {
                device.setProperty("status", answer.equals("Auto") ? "Registered" : "Candidated");
                device.setProperty("user", req.optString("Uid"));
                device.setProperty("note", req.optString("Note"));
                device.setProperty("model", req.optString("Brnd"));
                save(device, deviceFile(dvcId));
            }
            return encrypted(new JSONObject().put("Status", answer).toString());
        } else if (mode.equals("policy")) {
            JSONObject policy = new JSONObject(new String(Files.readAllBytes(new File(state, "policy.json").toPath()), StandardCharsets.UTF_8));
            policy.put("Status", status);
            policy.put("PushID", device.getProperty("pushId", "NA"));
            if (device.containsKey("user")) {
                policy.put("Uid", device.getProperty("user"));
            }
            response = policy.toString();
        } else if (mode.equals("pushid")) {
            device.setProperty("pushId", req.optString("BcRegId"));
            save(device, deviceFile(dvcId));
        } else if (mode.equals("device_location") || mode.equals("loss")) {
            String field = mode.equals("loss") ? "lost" : "location";
            device.setProperty(field, req.optString("Cood"));
            device.setProperty(field + "Time", req.optString("Time"));
            save(device, deviceFile(dvcId));
        }
        return encrypted(new JSONObject().put("Result", "OK").put("Response", response).toString());
    }

    private static String encrypted(String text) throws Exception {
        String key = AES256Cipher.AES_GenerateKey();
        return new JSONObject().put("Data", AES256Cipher.AES_Encode(text, key)).put("key", key).toString();
    }

    public File deviceFile(String dvcId) {
        // Any character other than a letter, digit, dot, underscore or hyphen becomes an
        // underscore, so distinct ids can share one file.
        return new File(state, "devices/" + dvcId.replaceAll("[^A-Za-z0-9._-]", "_") + ".properties");
    }

    private static Properties load(File file) throws IOException {
        Properties p = new Properties();
        if (file.exists()) {
            FileReader reader = new FileReader(file);
            p.load(reader);
            reader.close();
        }
        return p;
    }

    private static void save(Properties p, File file) throws IOException {
        FileWriter writer = new FileWriter(file);
        p.store(writer, null);
        writer.close();
    }

    private synchronized void log(String name, String line) throws IOException {
        FileWriter writer = new FileWriter(new File(state, name), true);
        writer.write(line + "\n");
        writer.close();
    }

    // ---------------------------------------------------------------- file, upload, converter

    private File fileOf(String path) throws IOException {
        File root = new File(state, "files").getCanonicalFile();
        File file = new File(root, URLDecoder.decode(path.substring(7), "UTF-8")).getCanonicalFile();
        // Only regular files strictly under files/ are served; a missing one, a directory or a
        // path that leaves the folder falls through to 404.
        return file.isFile() && file.getPath().startsWith(root.getPath() + File.separator) ? file : null;
    }

    /** Keeps a multipart upload under its session; a file's .chunkN parts are joined at the final one. */
    private synchronized String upload(String query, String contentType, byte[] body) throws IOException {
        Map<String, String> params = form(query);
        String session = URLDecoder.decode(params.get("SessionID"), "UTF-8");
        byte[] boundary = ("--" + contentType.substring(contentType.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int headerEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        String header = new String(body, 0, headerEnd, StandardCharsets.UTF_8);
        Matcher m = Pattern.compile("filename=\"([^\"]*)\"").matcher(header);
        if (!m.find()) {
            throw new IOException("no file in the upload");
        }
        String name = new File(URLDecoder.decode(m.group(1), "UTF-8")).getName();
        // No match gives data.length, so a missing closing boundary writes the file out to the
        // body's end.
        int end = indexOf(body, concat("\r\n".getBytes(StandardCharsets.ISO_8859_1), boundary), headerEnd);

        File dir = new File(state, "uploads/" + session.replaceAll("[^A-Za-z0-9._-]", "_"));
        dir.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(dir, name));
        out.write(body, headerEnd, end - headerEnd);
        out.close();

        Matcher chunk = Pattern.compile("(.*)_([^_]*)\\.chunk(\\d+)").matcher(name);
        if (chunk.matches() && "true".equals(params.get("ChunkFinal"))) {
            FileOutputStream joined = new FileOutputStream(new File(dir, chunk.group(1) + "." + chunk.group(2)));
            // The chunks run from 1 up to N, the number in the final part's name; e.g.
            // photo_jpg.chunk3 with ChunkFinal=true joins photo_jpg.chunk1 to chunk3 into
            // photo.jpg, deleting each part.
            for (int i = 1; i <= Integer.parseInt(chunk.group(3)); i++) {
                File part = new File(dir, chunk.group(1) + "_" + chunk.group(2) + ".chunk" + i);
                joined.write(Files.readAllBytes(part.toPath()));
                part.delete();
            }
            joined.close();
        }
        return "OK";
    }

    private static int indexOf(byte[] data, byte[] what, int from) {
        for (int i = from; i <= data.length - what.length; i++) {
            int j = 0;
            while (j < what.length && data[i + j] == what[j]) {
                j++;
            }
            if (j == what.length) {
                return i;
            }
        }
        return data.length;
    }

    private static byte[] concat(byte[] a, byte[] b) {
        byte[] c = new byte[a.length + b.length];
        System.arraycopy(a, 0, c, 0, a.length);
        System.arraycopy(b, 0, c, a.length, b.length);
        return c;
    }

    /** The converter's convert post: answers where the converted document of that file is. */
    private String convert(String body) throws Exception {
        JSONObject req = new JSONObject(body);
        log("converter.log", req.toString().replace("\\/", "/"));
        return new JSONObject().put("SourceType", req.optString("SourceType")).put("Url", req.optString("Url")).toString();
    }
}
