/*
 * STAND-IN for the app's own backend, which can't be had: a small plain-Java HTTP server (JDK
 * com.sun.net.httpserver + Gson) that does the real work on data it keeps in memory, seeded from
 * stubs/server-data/. It serves the request processor (POST /processor: app info, config,
 * localizations, data-source rows, submissions, users, community, deals, QR codes, reviews,
 * nearby, reports, payments), the files it is sent or makes (/files/), S3/STS/DynamoDB for the
 * AWS SDK (/s3/, /sts, /dynamodb), static pages (/www/), what it keeps (GET /submissions), and the
 * map and search answers of Web (/maps/api/..., /search/json).
 * Start: `standin.server.StandInServer [port]` (or -Dstandin.port; default 8080); tests: start(0), url(), stop().
 */
package standin.server;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Executors;

public class StandInServer {
    static final String DEFAULT_URL = "http://127.0.0.1:8080/";
    static final Gson GSON = new GsonBuilder().serializeNulls().disableHtmlEscaping().create();

    private final Store store;
    private final Processor processor;
    private final Aws aws;
    private final Web web;
    private HttpServer http;

    public StandInServer() {
        this(defaultDataDir());
    }

    public StandInServer(Path dataDir) {
        store = new Store(dataDir);
        processor = new Processor(store);
        aws = new Aws(store);
        web = new Web(store);
    }

    /** The data folder: system property standin.data, else stubs/server-data under the working directory. */
    static Path defaultDataDir() {
        String dir = System.getProperty("standin.data");
        if (dir != null) {
            return Paths.get(dir);
        }
        Path path = Paths.get("stubs", "server-data");
        return Files.isDirectory(path) ? path : Paths.get("..", "stubs", "server-data");
    }

    public static void main(String[] args) throws IOException {
        // the port: the first argument, else -Dstandin.port (mvn exec:java: exec.args would also reach the pom's exec:exec)
        String port = args.length > 0 ? args[0] : System.getProperty("standin.port", "8080");
        StandInServer server = new StandInServer().start(Integer.parseInt(port));
        System.out.println("Stand-in server at " + server.url() + " (data: " + server.store.dataDir.toAbsolutePath() + ")");
    }

    /** Starts on the loopback interface; port 0 takes a free port. */
    public synchronized StandInServer start(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
        http.setExecutor(Executors.newCachedThreadPool());
        http.start();
        store.baseUrl = url();
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
    }

    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public Store store() {
        return store;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Res res;
        try {
            Req req = Req.read(exchange);
            res = route(req);
        } catch (ApiError e) {
            JsonObject error = new JsonObject();
            error.addProperty("code", e.code);
            error.addProperty("message", e.getMessage());
            JsonObject body = new JsonObject();
            body.add("error", error);
            res = Res.json(body).status(e.httpStatus);
        } catch (Exception e) {
            e.printStackTrace();
            res = Res.text(500, "Server error: " + e);
        }
        res = res.local(url());
        exchange.getResponseHeaders().set("Content-Type", res.contentType);
        res.headers.forEach((k, v) -> exchange.getResponseHeaders().set(k, v));
        boolean head = "HEAD".equals(exchange.getRequestMethod());
        exchange.sendResponseHeaders(res.status, head || res.body.length == 0 ? -1 : res.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            if (!head) {
                out.write(res.body);
            }
        }
    }

    private Res route(Req req) throws Exception {
        String path = req.path;
        if (path.equals("/processor") || path.equals("/processor/")) {
            return processor.handle(req);
        } else if (path.startsWith("/files/")) {
            return store.file(path.substring("/files/".length()));
        } else if (path.startsWith("/s3/")) {
            return aws.s3(req, path.substring("/s3/".length()));
        } else if (path.startsWith("/sts")) {
            return aws.sts(req);
        } else if (path.startsWith("/dynamodb")) {
            return aws.dynamo(req);
        } else if (path.startsWith("/www/")) {
            Path file = store.dataDir.resolve("www").resolve(path.substring("/www/".length())).normalize();
            if (!file.startsWith(store.dataDir.resolve("www")) || !Files.isRegularFile(file)) {
                return Res.text(404, "Not found");
            }
            return new Res(200, Store.contentType(file.toString()), Files.readAllBytes(file));
        } else if (path.equals("/submissions")) {
            return Res.json(store.submissionsJson());
        } else if (path.equals("/")) {
            return Res.text(200, "Stand-in server. Routes: POST /processor (cmd=...), GET /files/..., PUT|GET /s3/<bucket>/<key>, "
                    + "POST /sts, POST /dynamodb, GET /www/..., GET /submissions, GET /maps/api/staticmap, GET /maps/api/place/nearbysearch/json, "
                    + "GET /maps/api/place/details/json, GET /search/json");
        }
        Res answer = web.route(req);
        return answer != null ? answer : Res.text(404, "Not found");
    }

    /** An error answer of the API: HTTP 400 (401 for an expired sign-in) with {"error":{"code","message"}}. */
    static class ApiError extends RuntimeException {
        final int code;
        final int httpStatus;

        ApiError(int code, String message) {
            this(code, message, code == 50 ? 401 : 400);
        }

        ApiError(int code, String message, int httpStatus) {
            super(message);
            this.code = code;
            this.httpStatus = httpStatus;
        }
    }

    /** A request: its method, path, query and form parameters, uploaded files and raw body. */
    static class Req {
        String method;
        String path;
        Map<String, String> headers = new LinkedHashMap<>();
        final Map<String, String> params = new LinkedHashMap<>();
        final Map<String, Upload> files = new LinkedHashMap<>();
        byte[] body;

        static Req read(HttpExchange exchange) throws IOException {
            Req req = new Req();
            req.method = exchange.getRequestMethod();
            req.path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((k, v) -> req.headers.put(k.toLowerCase(), v.get(0)));
            try (InputStream in = exchange.getRequestBody()) {
                req.body = in.readAllBytes();
            }
            parseUrlEncoded(exchange.getRequestURI().getRawQuery(), req.params);
            String type = req.headers.getOrDefault("content-type", "");
            if (type.startsWith("application/x-www-form-urlencoded")) {
                parseUrlEncoded(new String(req.body, StandardCharsets.UTF_8), req.params);
            } else if (type.startsWith("multipart/form-data")) {
                parseMultipart(req, type.substring(type.indexOf("boundary=") + 9).replace("\"", ""));
            }
            return req;
        }

        private static void parseUrlEncoded(String text, Map<String, String> into) {
            if (text == null || text.isEmpty()) {
                return;
            }
            for (String pair : text.split("&")) {
                int eq = pair.indexOf('=');
                String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
                into.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }

        private static void parseMultipart(Req req, String boundary) {
            byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
            int pos = indexOf(req.body, delimiter, 0);
            while (pos >= 0) {
                int start = pos + delimiter.length + 2; // CRLF after the delimiter
                int next = indexOf(req.body, delimiter, start);
                if (next < 0) {
                    break;
                }
                int headerEnd = indexOf(req.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), start);
                String headers = new String(req.body, start, headerEnd - start, StandardCharsets.UTF_8);
                byte[] content = java.util.Arrays.copyOfRange(req.body, headerEnd + 4, next - 2);
                String name = attribute(headers, "name");
                String fileName = attribute(headers, "filename");
                if (fileName != null) {
                    req.files.put(name, new Upload(fileName, content));
                } else if (name != null) {
                    req.params.put(name, new String(content, StandardCharsets.UTF_8));
                }
                pos = next;
            }
        }

        private static String attribute(String headers, String name) {
            java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
            return m.find() ? m.group(1) : null;
        }

        private static int indexOf(byte[] data, byte[] pattern, int from) {
            outer:
            for (int i = from; i <= data.length - pattern.length; i++) {
                for (int j = 0; j < pattern.length; j++) {
                    if (data[i + j] != pattern[j]) {
                        continue outer;
                    }
                }
                return i;
            }
            return -1;
        }

        String param(String name) {
            return params.get(name);
        }

        String param(String name, String defaultValue) {
            String value = params.get(name);
            return value == null || value.isEmpty() ? defaultValue : value;
        }

        int intParam(String name, int defaultValue) {
            try {
                return (int) Double.parseDouble(params.get(name));
            } catch (Exception e) {
                return defaultValue;
            }
        }

        String required(String name) {
            String value = params.get(name);
            if (value == null || value.isEmpty()) {
                throw new ApiError(2, "Missing parameter: " + name);
            }
            return value;
        }

        boolean json() {
            return "json".equals(params.get("format"));
        }
    }

    static class Upload {
        final String fileName;
        final byte[] content;

        Upload(String fileName, byte[] content) {
            this.fileName = fileName;
            this.content = content;
        }
    }

    /** An answer: status, content type, body and extra headers. */
    static class Res {
        int status;
        final String contentType;
        final byte[] body;
        final Map<String, String> headers = new LinkedHashMap<>();

        Res(int status, String contentType, byte[] body) {
            this.status = status;
            this.contentType = contentType;
            this.body = body;
        }

        static Res json(Object value) {
            return new Res(200, "application/json; charset=utf-8", GSON.toJson(value).getBytes(StandardCharsets.UTF_8));
        }

        static Res xml(String xml) {
            return new Res(200, "text/xml; charset=utf-8", xml.getBytes(StandardCharsets.UTF_8));
        }

        static Res text(int status, String text) {
            return new Res(status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
        }

        /**
         * Text answers name this server as the data files do, "http://127.0.0.1:8080/" (the default
         * setting); another port's server writes its own base URL there instead.
         */
        Res local(String baseUrl) {
            boolean text = contentType.startsWith("text/") || contentType.contains("json") || contentType.contains("xml");
            if (!text || DEFAULT_URL.equals(baseUrl)) {
                return this;
            }
            String body = new String(this.body, StandardCharsets.UTF_8);
            if (!body.contains(DEFAULT_URL)) {
                return this;
            }
            Res local = new Res(status, contentType, body.replace(DEFAULT_URL, baseUrl).getBytes(StandardCharsets.UTF_8));
            local.headers.putAll(headers);
            return local;
        }

        Res status(int status) {
            this.status = status;
            return this;
        }

        Res header(String name, String value) {
            headers.put(name, value);
            return this;
        }
    }
}
