// Test stand-in for the company's API server (replaces the remote backend the app calls): serves the HTTP protocol of
// the shared contract on 127.0.0.1, computed from stubs/server/data.json and from what the app posts.
package apiserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static java.nio.charset.StandardCharsets.UTF_8;

public class ApiServer {

    /** A report held by the server; photos are files on disk. */
    public static class Report {
        public final int id;
        public final String postedOn, content, occupancy, pdf;
        public final List<File> photos;

        Report(int id, String postedOn, String content, String occupancy, String pdf, List<File> photos) {
            this.id = id;
            this.postedOn = postedOn;
            this.content = content;
            this.occupancy = occupancy;
            this.pdf = pdf;
            this.photos = photos;
        }
    }

    private static class Job {
        int id;
        String matter, lastDayOfService, instruction;
        final List<Report> reports = new ArrayList<>();
    }

    private static class Agent {
        String username, password, uuid, passcode, platform, registrationId;
        final List<Job> jobs = new ArrayList<>();
    }

    private static final Pattern JOB_REPORTS = Pattern.compile("/api/jobs/(\\d+)/reports");
    private static final Pattern REPORT = Pattern.compile("/api/reports/(\\d+)");
    private static final Pattern PART_NAME = Pattern.compile("(?i)content-disposition:[^\r\n]*?\\bname=\"([^\"]*)\"");
    private static final DateTimeFormatter SERVER_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private final Gson gson = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();
    private final List<Agent> agents = new ArrayList<>();
    private final Map<String, Agent> tokens = new HashMap<>();
    private final Path photoDir = Files.createTempDirectory("apiserver-photos");
    private final HttpServer server;

    public ApiServer(int port) throws IOException {
        JsonObject data = gson.fromJson(Files.readString(Path.of("stubs/server/data.json")), JsonObject.class);
        for (JsonElement a : data.getAsJsonArray("agents")) {
            JsonObject ao = a.getAsJsonObject();
            Agent agent = new Agent();
            agent.username = text(ao, "username");
            agent.password = text(ao, "password");
            agent.uuid = text(ao, "uuid");
            agent.passcode = text(ao, "passcode");
            for (JsonElement j : ao.getAsJsonArray("jobs")) {
                JsonObject jo = j.getAsJsonObject();
                Job job = new Job();
                job.id = jo.get("job_id").getAsInt();
                job.matter = text(jo, "matter");
                job.lastDayOfService = text(jo, "last_day_of_service");
                job.instruction = text(jo, "instruction");
                for (JsonElement r : jo.getAsJsonArray("reports")) {
                    JsonObject ro = r.getAsJsonObject();
                    List<File> photos = new ArrayList<>();
                    for (JsonElement p : ro.getAsJsonArray("photos")) {
                        photos.add(new File("stubs/server/photos", p.getAsString()));
                    }
                    job.reports.add(new Report(ro.get("job_report_id").getAsInt(), text(ro, "posted_on"),
                            text(ro, "report_content"), "false", "false", photos));
                }
                agent.jobs.add(job);
            }
            agents.add(agent);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The registration_id last registered for the agent with this uuid, or null. */
    public synchronized String registeredToken(String uuid) {
        return agents.stream().filter(a -> a.uuid.equals(uuid)).map(a -> a.registrationId).findFirst().orElse(null);
    }

    /** The newest report of the job, or null when the job has none. */
    public synchronized Report lastReport(int jobId) {
        return allJobs().filter(j -> j.id == jobId && !j.reports.isEmpty())
                .map(j -> j.reports.get(j.reports.size() - 1)).findFirst().orElse(null);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            route(ex, ex.getRequestMethod(), ex.getRequestURI().getPath());
        } catch (RuntimeException e) {
            send(ex, 500, obj("error", String.valueOf(e)));
        }
        ex.close();
    }

    private void route(HttpExchange ex, String method, String path) throws IOException {
        if (path.startsWith("/photos/")) {
            String name = path.substring("/photos/".length());
            File photo = allJobs().flatMap(j -> j.reports.stream()).flatMap(r -> r.photos.stream())
                    .filter(f -> f.getName().equals(name)).findFirst().orElse(null);
            if (photo == null) {
                send(ex, 404, obj("error", "Photo not found"));
                return;
            }
            byte[] bytes = Files.readAllBytes(photo.toPath());
            ex.getResponseHeaders().set("Content-Type", "image/jpeg");
            ex.sendResponseHeaders(200, bytes.length);
            ex.getResponseBody().write(bytes);
            return;
        }
        if (method.equals("POST") && path.equals("/api/login")) {
            Map<String, String> form = form(ex);
            for (Agent agent : agents) {
                if (agent.username.equals(form.get("username")) && agent.password.equals(form.get("password"))) {
                    String token = UUID.randomUUID().toString();
                    tokens.put(token, agent);
                    send(ex, 200, obj("access_token", token, "uuid", agent.uuid, "passcode", agent.passcode));
                    return;
                }
            }
            send(ex, 401, obj("error", "Wrong username or password"));
            return;
        }
        String auth = ex.getRequestHeaders().getFirst("Authorization");
        Agent agent = auth == null ? null : tokens.get(auth.replaceFirst("^Bearer ", ""));
        if (agent == null) {
            send(ex, 401, obj("error", "Unauthorized"));
            return;
        }
        Matcher m;
        if (method.equals("POST") && path.equals("/api/devices")) {
            Map<String, String> form = form(ex);
            agent.platform = form.get("platform");
            agent.registrationId = form.get("registration_id");
            send(ex, 201, obj("platform", agent.platform, "registration_id", agent.registrationId));
        } else if (method.equals("GET") && path.equals("/api/jobs")) {
            List<Object> jobs = new ArrayList<>();
            for (Job job : agent.jobs) {
                jobs.add(obj("job_id", job.id, "matter", job.matter, "last_day_of_service", job.lastDayOfService,
                        "instruction", job.instruction, "job_report_count", job.reports.size()));
            }
            send(ex, 200, jobs);
        } else if ((m = JOB_REPORTS.matcher(path)).matches()) {
            Job job = job(agent, Integer.parseInt(m.group(1)));
            if (job == null) {
                send(ex, 404, obj("error", "Job not found"));
            } else if (method.equals("POST")) {
                upload(ex, job);
            } else {
                List<Object> reports = new ArrayList<>();
                for (Report report : job.reports) {
                    reports.add(obj("job_report_id", report.id, "posted_on", report.postedOn));
                }
                send(ex, 200, reports);
            }
        } else if (method.equals("GET") && (m = REPORT.matcher(path)).matches()) {
            int id = Integer.parseInt(m.group(1));
            for (Job job : agent.jobs) {
                for (Report report : job.reports) {
                    if (report.id != id) continue;
                    List<String> images = new ArrayList<>();
                    for (File photo : report.photos) {
                        images.add("http://" + ex.getRequestHeaders().getFirst("Host") + "/photos/" + photo.getName());
                    }
                    send(ex, 200, obj("instruction", job.instruction, "report_content", report.content, "images", images));
                    return;
                }
            }
            send(ex, 404, obj("error", "Report not found"));
        } else {
            send(ex, 404, obj("error", "Not found"));
        }
    }

    /** Reads a multipart/form-data body (bytes kept 1:1 through ISO-8859-1) and stores the new report. */
    private void upload(HttpExchange ex, Job job) throws IOException {
        String boundary = ex.getRequestHeaders().getFirst("Content-Type").replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1");
        String body = new String(ex.getRequestBody().readAllBytes(), ISO_8859_1);
        int id = allJobs().flatMap(j -> j.reports.stream()).mapToInt(r -> r.id).max().orElse(0) + 1;
        Map<String, String> fields = new HashMap<>();
        List<File> photos = new ArrayList<>();
        String[] parts = body.split(Pattern.quote("--" + boundary));
        for (int i = 1; i < parts.length && !parts[i].startsWith("--"); i++) {
            // Drop the line break after the delimiter and the one before the next delimiter.
            String part = parts[i].substring(2, parts[i].length() - 2);
            int split = part.indexOf("\r\n\r\n");
            Matcher name = PART_NAME.matcher(part.substring(0, split));
            name.find();
            byte[] data = part.substring(split + 4).getBytes(ISO_8859_1);
            if (name.group(1).equals("photos")) {
                File photo = photoDir.resolve(id + "_" + photos.size() + ".jpg").toFile();
                Files.write(photo.toPath(), data);
                photos.add(photo);
            } else {
                fields.put(name.group(1), new String(data, UTF_8));
            }
        }
        job.reports.add(new Report(id, LocalDateTime.now().format(SERVER_FORMAT), fields.get("report_content"),
                fields.get("occupancy_report"), fields.get("pdf_required"), photos));
        send(ex, 201, obj("job_report_id", id));
    }

    private Stream<Job> allJobs() {
        return agents.stream().flatMap(a -> a.jobs.stream());
    }

    private static Job job(Agent agent, int id) {
        for (Job job : agent.jobs) {
            if (job.id == id) return job;
        }
        return null;
    }

    private static String text(JsonObject o, String key) {
        return o.get(key) == null || o.get(key).isJsonNull() ? null : o.get(key).getAsString();
    }

    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> fields = new HashMap<>();
        for (String pair : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&")) {
            String[] kv = pair.split("=", 2);
            fields.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return fields;
    }

    /** Builds a JSON object from key/value pairs (nulls kept). */
    private static Map<String, Object> obj(Object... keysAndValues) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return map;
    }

    /** Sends the body as UTF-8 JSON. */
    private void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] bytes = gson.toJson(body).getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        ex.getResponseBody().write(bytes);
    }
}
