/*
 * Stand-in for the Wi-Fi car camera, a device that can't be had here: a small HTTP server on a
 * loopback address, port 80, answering the app's requests to /cgi-bin/Config.cgi.
 *   action=get&property=KEY   the lines of the settings file whose key is KEY (KEY ending in * : that prefix)
 *   action=set&property=P&value=V   "0\nOK\n"; prints and keeps P=V
 *   action=dir&property=FOLDER   a line per file of FOLDER under the storage folder: name, size, time, tab-separated
 * Both files are read anew for each request.
 * Start: java -cp target/classes camera.CameraStandIn SETTINGS_FILE STORAGE_FOLDER [ADDRESS]
 */
package camera;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CameraStandIn {
    private final HttpServer server;
    private final File settingsFile;
    private final File storage;
    /** Each set command received, as property=value. */
    public final List<String> commands = Collections.synchronizedList(new ArrayList<String>());

    public CameraStandIn(String address, File settingsFile, File storage) throws IOException {
        this.settingsFile = settingsFile;
        this.storage = storage;
        server = HttpServer.create(new InetSocketAddress(address, 80), 0);
        server.createContext("/cgi-bin/Config.cgi", this::handle);
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = new HashMap<String, String>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0)
                query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        String action = query.get("action");
        String property = String.valueOf(query.get("property"));
        String reply = null;
        if ("set".equals(action)) {
            String command = property + "=" + query.get("value");
            System.out.println(command);
            commands.add(command);
            reply = "0\nOK\n";
        } else if ("get".equals(action)) {
            reply = settings(property);
        } else if ("dir".equals(action)) {
            reply = listing(new File(storage, property));
        }
        byte[] body = (reply == null ? "" : reply).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(reply == null ? 404 : 200, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private String settings(String property) throws IOException {
        boolean prefix = property.endsWith("*");
        String key = prefix ? property.substring(0, property.length() - 1) : property;
        StringBuilder reply = new StringBuilder();
        if (settingsFile.isFile()) {
            for (String line : Files.readAllLines(settingsFile.toPath(), StandardCharsets.UTF_8)) {
                int eq = line.indexOf('=');
                String name = eq < 0 ? "" : line.substring(0, eq);
                if (eq > 0 && (prefix ? name.startsWith(key) : name.equals(key)))
                    reply.append(line).append('\n');
            }
        }
        return reply.toString();
    }

    private static String listing(File folder) {
        File[] files = folder.listFiles();
        if (files == null)
            return null;
        Arrays.sort(files);
        SimpleDateFormat time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        StringBuilder reply = new StringBuilder();
        for (File file : files) {
            if (file.isFile())
                reply.append(file.getName()).append('\t').append(file.length()).append('\t')
                        .append(time.format(new Date(file.lastModified()))).append('\n');
        }
        return reply.toString();
    }

    public static void main(String[] args) throws IOException {
        if (args.length < 2) {
            System.err.println("usage: CameraStandIn SETTINGS_FILE STORAGE_FOLDER [ADDRESS]");
            System.exit(2);
        }
        String address = args.length > 2 ? args[2] : "127.0.0.1";
        new CameraStandIn(address, new File(args[0]), new File(args[1]));
        System.out.println("Camera stand-in on http://" + address + ":80/cgi-bin/Config.cgi");
    }
}
