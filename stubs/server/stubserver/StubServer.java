// Stands in for the app's backend: a small HTTP server on 127.0.0.1 that takes the app's POST
// requests (form or multipart) at the paths of retrofit2/ApiInventory and answers
// {"status", "message", "data"} from a state held in memory, loaded from a seed file. The
// endpoints live in Auth, Signup, Profile, Tasks and Availability; this class holds the plumbing
// and the helpers they share. Uploaded files are served back at GET /uploads/<name>.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class StubServer {
    // Reply statuses, as the app's appdata/Codes numbers them.
    static final int OK = 200, PARAMETER_MISSING = 100, INVALID_ACCESS_TOKEN = 101, SHOW_ERROR_MESSAGE = 201,
            PICK_UP_INCOMPLETE = 202, TASK_DELETED = 204, AVAILABILITY_STATUS_CHANGED = 205;
    // Task statuses (job_status), as the app's Constants.TaskStatus numbers them.
    static final int ASSIGNED = 0, STARTED = 1, SUCCESSFUL = 2, FAILED = 3, ARRIVED = 4, ACCEPTED = 7,
            DECLINED = 8, CANCELED = 9, DELETED = 10;

    /** Agent keys that are the server's own and never part of the fleet info sent to the app. */
    private static final String[] PRIVATE_KEYS = {"password", "otp", "tasks", "new_tasks", "schedule", "pushes",
            "locations", "declined_offers", "popup", "password_reset_requested"};

    interface Route {
        Map<String, Object> handle(StubServer server, Request request);
    }

    /** Thrown by a handler to refuse a request; it becomes the reply. */
    static final class Refusal extends RuntimeException {
        final int status;
        final Object data;

        Refusal(int status, String message, Object data) {
            super(message);
            this.status = status;
            this.data = data;
        }
    }

    static final class Upload {
        final String fileName;
        final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }

    static final class Request {
        final Map<String, String> params = new HashMap<>();
        final Map<String, Upload> files = new HashMap<>();

        String get(String name) {
            return params.get(name);
        }

        String require(String name) {
            String value = params.get(name);
            if (value == null || value.trim().isEmpty()) throw refuse(PARAMETER_MISSING, name + " is missing");
            return value;
        }

        /** A required param holding a JSON array. */
        List<Object> array(String name) {
            try {
                return Json.array(require(name));
            } catch (IllegalArgumentException e) {
                throw refuse(PARAMETER_MISSING, name + " must be a JSON array");
            }
        }
    }

    /** The port the app forwards each push to by UDP (GcmIntentService), at a host name the JVM's
     * jdk.net.hosts.file points at 127.0.0.1 (src/test/resources/hosts). */
    static final int UDP_PORT = 8015;

    private final HttpServer http;
    private DatagramSocket udp;
    private final List<String> udpPackets = new ArrayList<>();
    private final Map<String, Route> routes = new HashMap<>();
    private final Map<String, byte[]> uploads = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    final Map<String, Object> seed;
    final List<Map<String, Object>> agents;
    private long lastId;

    public static StubServer start(int port) {
        return start(port, Paths.get("stubs/server/seed.json"));
    }

    public static StubServer start(int port, Path seed) {
        try {
            return new StubServer(port, seed);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private StubServer(int port, Path seedFile) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        String text = new String(Files.readAllBytes(seedFile), StandardCharsets.UTF_8).replace("{server_url}", getUrl());
        seed = Json.object(text);
        for (Map.Entry<String, Object> e : map(seed.get("uploads")).entrySet()) {
            uploads.put(e.getKey(), Base64.getDecoder().decode((String) e.getValue()));
        }
        agents = list(seed.get("agents"));
        for (Map<String, Object> agent : agents) prepare(agent);
        Auth.register(this);
        Signup.register(this);
        Profile.register(this);
        Tasks.register(this);
        Availability.register(this);
        http.createContext("/", this::exchange);
        http.start();
        for (Map<String, Object> agent : agents) {
            if (number(agent.get("enable_UDP")) == 1 && udp == null) listenUdp();
        }
    }

    /** Takes the pushes forwarded by UDP, where an agent has them forwarded (enable_UDP 1). */
    private void listenUdp() {
        try {
            udp = new DatagramSocket(new InetSocketAddress(InetAddress.getLoopbackAddress(), UDP_PORT));
            Thread receiver = new Thread(this::receiveUdp, "stub-udp");
            receiver.setDaemon(true);
            receiver.start();
        } catch (SocketException e) {
            System.err.println("UDP port " + UDP_PORT + " is taken: the pushes the app forwards are not kept");
        }
    }

    private void receiveUdp() {
        byte[] buffer = new byte[65507];
        while (!udp.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buffer, buffer.length);
            try {
                udp.receive(packet);
            } catch (IOException e) {
                return;
            }
            synchronized (this) {
                udpPackets.add(new String(packet.getData(), 0, packet.getLength(), StandardCharsets.UTF_8));
            }
        }
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + getPort();
    }

    public void stop() {
        http.stop(0);
        if (udp != null) udp.close();
    }

    /** The OTP a signed-up agent must enter, or null when none is pending. */
    public synchronized String getOtp(String email) {
        Map<String, Object> agent = agentByEmail(email);
        return agent == null ? null : (String) agent.get("otp");
    }

    /** The push messages queued for an agent (each the JSON of a push's "message"), emptying the queue. */
    public synchronized List<String> takePushes(String email) {
        List<String> messages = new ArrayList<>();
        List<Map<String, Object>> pushes = list(agentByEmail(email).get("pushes"));
        for (Map<String, Object> push : pushes) messages.add(Json.write(push));
        pushes.clear();
        return messages;
    }

    /** A copy of one of the agent's tasks as the server now holds it (status, history, fields), or null. */
    public synchronized Map<String, Object> getTask(String email, String jobId) {
        Map<String, Object> task = Tasks.task(agentByEmail(email), jobId);
        return task == null ? null : Json.copy(task);
    }

    /** A copy of the agent's state: duty status, tasks, live offers, declined offers. */
    public synchronized Map<String, Object> getAgent(String email) {
        return Json.copy(agentByEmail(email));
    }

    /** The packets the app sent to the UDP port (each the JSON the app wrote), in arrival order. */
    public synchronized List<String> getUdpPackets() {
        return new ArrayList<>(udpPackets);
    }

    /** What the admin does on verifying an agent: sets the status and queues the flag-15 push. */
    public synchronized void setRegistrationStatus(String email, int status, String adminActionMessage) {
        Map<String, Object> agent = agentByEmail(email);
        agent.put("registration_status", (long) status);
        agent.put("admin_action_message", adminActionMessage);
        list(agent.get("pushes")).add(map("flag", 15L, "message", "Your registration status has changed",
                "registration_status", (long) status, "admin_action_message", adminActionMessage));
    }

    public static void main(String[] args) {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server at " + server.getUrl());
        for (Map<String, Object> agent : server.agents) {
            System.out.println("  " + agent.get("email") + " / " + agent.get("password")
                    + " (registration_status " + agent.get("registration_status") + ")");
        }
    }

    // ---- plumbing ----

    void route(String path, Route route) {
        routes.put(path, route);
    }

    private void exchange(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("GET".equals(exchange.getRequestMethod()) && path.startsWith("/uploads/")) {
                byte[] bytes;
                synchronized (this) {
                    bytes = uploads.get(path.substring("/uploads/".length()));
                }
                if (bytes == null) send(exchange, 404, "text/plain", "No such file".getBytes(StandardCharsets.UTF_8));
                else send(exchange, 200, contentType(path), bytes);
                return;
            }
            Route route = routes.get(path);
            Map<String, Object> reply;
            if (route == null || !"POST".equals(exchange.getRequestMethod())) {
                send(exchange, 404, "application/json", Json.write(reply(404, "No such endpoint: " + path, null))
                        .getBytes(StandardCharsets.UTF_8));
                return;
            }
            Request request = read(exchange);
            synchronized (this) {
                try {
                    reply = route.handle(this, request);
                } catch (Refusal refusal) {
                    reply = reply(refusal.status, refusal.getMessage(), refusal.data);
                } catch (IllegalArgumentException | DateTimeParseException e) {
                    reply = reply(PARAMETER_MISSING, "Invalid parameter: " + e.getMessage(), null);
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", Json.write(reply).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String contentType(String name) {
        String lower = name.toLowerCase();
        if (lower.endsWith(".png")) return "image/png";
        if (lower.endsWith(".jpg") || lower.endsWith(".jpeg")) return "image/jpeg";
        return "application/octet-stream";
    }

    /** Reads a form-urlencoded or multipart body into params and files. */
    private static Request read(HttpExchange exchange) throws IOException {
        Request request = new Request();
        byte[] body = readAll(exchange.getRequestBody());
        String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        if (type.startsWith("multipart/")) {
            readMultipart(body, "--" + type.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), request);
        } else if (body.length > 0) {
            for (String pair : new String(body, StandardCharsets.UTF_8).split("&")) {
                int eq = pair.indexOf('=');
                if (eq < 0) continue;
                request.params.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return request;
    }

    /** A part with a filename in its Content-Disposition is a file; any other part is text. */
    private static void readMultipart(byte[] body, String boundary, Request request) {
        byte[] mark = ("\r\n" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, boundary.getBytes(StandardCharsets.ISO_8859_1), 0);
        while (start >= 0) {
            int headersStart = start + boundary.length() + 2; // past the boundary and its CRLF
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0) break;
            int end = indexOf(body, mark, headersEnd + 4);
            if (end < 0) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            String name = headers.replaceAll("(?is).*content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\".*", "$1");
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, end);
            if (headers.matches("(?is).*content-disposition:[^\r\n]*filename=\"([^\"]*)\".*")) {
                String fileName = headers.replaceAll("(?is).*content-disposition:[^\r\n]*filename=\"([^\"]*)\".*", "$1");
                request.files.put(name, new Upload(fileName, content));
            } else {
                request.params.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = end + 2;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }

    // ---- the seed ----

    /** Turns an agent of the seed into state: dates relative to today resolved, defaults filled. */
    void prepare(Map<String, Object> agent) {
        lastId = Math.max(lastId, number(agent.get("fleet_id")));
        List<Map<String, Object>> tasks = new ArrayList<>();
        for (Map.Entry<String, Object> day : map(agent.get("tasks")).entrySet()) {
            for (Map<String, Object> task : maps(day.getValue())) tasks.add(prepareTask(task, day.getKey()));
        }
        agent.put("tasks", tasks);
        long now = System.currentTimeMillis();
        List<Map<String, Object>> offers = list(agent.get("new_tasks"));
        for (Map<String, Object> offer : offers) {
            offer.put("expires_at", now + 1000 * number(offer.remove("time_left_in_seconds")));
            String date = (String) offer.remove("date");
            for (Map<String, Object> task : maps(offer.get("tasks"))) prepareTask(task, date);
        }
        agent.put("new_tasks", offers);
        Map<String, Object> schedule = map(agent.get("schedule"));
        Map<String, Object> dates = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map(schedule.get("dates")).entrySet()) dates.put(day(e.getKey()).toString(), e.getValue());
        schedule.put("dates", dates);
        schedule.put("weekly", map(schedule.get("weekly")));
        agent.put("schedule", schedule);
        if (!agent.containsKey("popup")) agent.put("popup", map("title", null, "text", null, "cur_version", null, "app_url", null, "is_force", "0"));
        if (!agent.containsKey("signup_template_data") && number(agent.get("registration_status")) != 1) {
            Map<String, Object> template = map(seed.get("signup_template"));
            agent.put("signup_template_name", template.get("name"));
            agent.put("signup_template_data", Json.copy(template.get("fields")));
        }
        for (String key : new String[]{"pushes", "locations", "declined_offers"}) agent.put(key, list(agent.get(key)));
    }

    private Map<String, Object> prepareTask(Map<String, Object> task, String daySpec) {
        String time = (String) task.get("job_time");
        if (daySpec != null) task.put("job_time", day(daySpec) + " " + time);
        Tasks.normalize(task);
        lastId = Math.max(lastId, number(task.get("job_id")));
        for (Map<String, Object> item : maps(task.get("task_history"))) lastId = Math.max(lastId, number(item.get("id")));
        return task;
    }

    /** "today", "today+2", "today-1" or "yyyy-MM-dd". */
    static LocalDate day(String spec) {
        if (spec == null || !spec.startsWith("today")) return LocalDate.parse(spec);
        return LocalDate.now().plusDays(spec.length() > 5 ? Long.parseLong(spec.substring(5).replace("+", "")) : 0);
    }

    // ---- helpers shared by the endpoints ----

    static Refusal refuse(int status, String message) {
        return new Refusal(status, message, null);
    }

    static Map<String, Object> reply(int status, String message, Object data) {
        return map("status", (long) status, "message", message, "data", data == null ? new LinkedHashMap<>() : data);
    }

    static Map<String, Object> ok(String message, Object data) {
        return reply(OK, message, data);
    }

    /** The agent whose access token the request carries; 101 when there is none such. */
    Map<String, Object> agent(Request request) {
        String token = request.require("access_token");
        for (Map<String, Object> agent : agents) {
            if (token.equals(agent.get("access_token"))) return agent;
        }
        throw refuse(INVALID_ACCESS_TOKEN, "Your session has expired. Please log in again.");
    }

    Map<String, Object> agentByEmail(String email) {
        for (Map<String, Object> agent : agents) {
            if (String.valueOf(agent.get("email")).equalsIgnoreCase(email.trim())) return agent;
        }
        return null;
    }

    String newToken() {
        StringBuilder token = new StringBuilder();
        for (int i = 0; i < 16; i++) token.append(String.format("%02x", random.nextInt(256)));
        return token.toString();
    }

    String newOtp() {
        return String.format("%04d", random.nextInt(10000));
    }

    String nextId() {
        return String.valueOf(++lastId);
    }

    /** Keeps an uploaded file and gives the URL it is served at. */
    String store(Upload upload) {
        int dot = upload.fileName.lastIndexOf('.');
        String name = nextId() + (dot >= 0 ? upload.fileName.substring(dot) : "");
        uploads.put(name, upload.bytes);
        return getUrl() + "/uploads/" + name;
    }

    /** The agent as the app's FleetInfo reads it: the state without the server's own keys. */
    static Map<String, Object> fleetInfo(Map<String, Object> agent) {
        Map<String, Object> info = Json.copy(agent);
        for (String key : PRIVATE_KEYS) info.remove(key);
        List<Object> rides = new ArrayList<>();
        for (Map<String, Object> task : maps(agent.get("tasks"))) {
            if (number(task.get("vertical")) == 1 && !Tasks.isCompleted(task)) rides.add(Json.copy(task));
        }
        info.put("taxi_rides", rides);
        return info;
    }

    /** The data of a login answer (the app's LoginData). */
    static Map<String, Object> loginData(Map<String, Object> agent) {
        List<Object> fleetInfo = new ArrayList<>();
        fleetInfo.add(fleetInfo(agent));
        return map("fleet_info", fleetInfo, "popup", Json.copy(agent.get("popup")));
    }

    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> map(Object value) {
        return value instanceof Map ? (Map<String, Object>) value : new LinkedHashMap<>();
    }

    @SuppressWarnings("unchecked")
    static <T> List<T> list(Object value) {
        return value instanceof List ? (List<T>) value : new ArrayList<>();
    }

    static List<Map<String, Object>> maps(Object value) {
        return list(value);
    }

    /** A number sent as a JSON number or as text; 0 when absent or not a number. */
    static long number(Object value) {
        if (value instanceof Number) return ((Number) value).longValue();
        try {
            return value == null ? 0 : (long) Double.parseDouble(value.toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static LocalDate date(Request request, String name) {
        String text = request.require(name);
        return LocalDate.parse(text.substring(0, Math.min(10, text.length())));
    }
}
