/*
 * Stand-in for the SDK's backend server (every HttpRequest path under YSDK_URL). Not the real
 * service: a plain HTTP server on 127.0.0.1, at the port that assets/ysdkconf.ini names, that
 * answers each path the SDK calls with the fields its responses parse, computed from the request
 * and from the records it holds (ids and tokens it issued, counters, messages).
 */
package standin.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class Backend {
  /** Answers one path: returns the reply body, or null for 404. */
  public interface Handler {
    String handle(Request request) throws Exception;
  }

  /** One received request: the path, the query and form fields, the raw body. */
  public static final class Request {
    public final String method;
    public final String path;
    public final Map<String, String> params;
    public final byte[] body;

    Request(String method, String path, Map<String, String> params, byte[] body) {
      this.method = method;
      this.path = path;
      this.params = params;
      this.body = body;
    }

    public String param(String key) {
      String value = params.get(key);
      return value == null ? "" : value;
    }

    public String bodyText() {
      return new String(body, StandardCharsets.UTF_8);
    }
  }

  private static final Map<String, Handler> HANDLERS = new ConcurrentHashMap<>();
  private static final java.util.Set<String> FILES = ConcurrentHashMap.newKeySet();
  private static final List<Runnable> RESETS = new ArrayList<>();
  private static final List<Request> RECEIVED = new ArrayList<>();
  private static HttpServer server;

  private Backend() {
  }

  /** Each area of the stand-in registers its paths here, with the hook that clears its records. */
  public static void register(String path, Handler handler) {
    HANDLERS.put(path, handler);
  }

  /** A path that serves a file: its handler's text holds the file's bytes, one per char (ISO-8859-1). */
  public static void registerFile(String path, Handler handler) {
    FILES.add(path);
    HANDLERS.put(path, handler);
  }

  public static synchronized void onReset(Runnable reset) {
    RESETS.add(reset);
  }

  /** Starts the server once on the given port; later calls do nothing. */
  public static synchronized void start(int port) throws IOException {
    if (server != null) {
      return;
    }
    Paths.registerAll();
    server = bindFresh(HttpServer.create(), port, "standin-backend", Backend::serve);
  }

  /**
   * The unbound server bound to 127.0.0.1:port and started, handing every request to the handler on
   * daemon threads of the given name. Each test runs in a fresh class loader, so a server that an
   * earlier loader's copy of a stand-in left on the port (kept JVM-wide in the system properties)
   * is stopped first.
   */
  public static HttpServer bindFresh(HttpServer created, int port, String threadName, HttpHandler handler)
      throws IOException {
    String key = "standin.server." + port;
    Object old = System.getProperties().get(key);
    if (old instanceof HttpServer) {
      ((HttpServer) old).stop(0);
    }
    created.bind(new InetSocketAddress("127.0.0.1", port), 0);
    System.getProperties().put(key, created);
    created.createContext("/", handler);
    created.setExecutor(java.util.concurrent.Executors.newCachedThreadPool(r -> {
      Thread thread = new Thread(r, threadName);
      thread.setDaemon(true);
      return thread;
    }));
    created.start();
    return created;
  }

  /** Forgets every record, so that each test starts fresh. */
  public static synchronized void reset() {
    for (Runnable reset : RESETS) {
      reset.run();
    }
    synchronized (RECEIVED) {
      RECEIVED.clear();
    }
  }

  /** The requests received so far, oldest first. */
  public static List<Request> received() {
    synchronized (RECEIVED) {
      return new ArrayList<>(RECEIVED);
    }
  }

  private static void serve(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    byte[] body = readAll(exchange.getRequestBody());
    Map<String, String> params = new LinkedHashMap<>();
    parseForm(exchange.getRequestURI().getRawQuery(), params);
    String type = exchange.getRequestHeaders().getFirst("Content-Type");
    if (body.length > 0 && (type == null || !type.startsWith("multipart"))) {
      parseForm(new String(body, StandardCharsets.UTF_8), params);
    }
    Request request = new Request(exchange.getRequestMethod(), path, params, body);
    synchronized (RECEIVED) {
      RECEIVED.add(request);
    }
    // a path registered with a trailing "/" answers every path below it
    String key = path;
    if (!HANDLERS.containsKey(path)) {
      for (String registered : HANDLERS.keySet()) {
        if (registered.endsWith("/") && path.startsWith(registered)) {
          key = registered;
        }
      }
    }
    Handler handler = HANDLERS.get(key);
    byte[] reply;
    int status = 200;
    try {
      String text = handler == null ? null : handler.handle(request);
      if (text == null) {
        status = 404;
        text = "{\"ret\":404,\"msg\":\"no such path\"}";
      }
      reply = text.getBytes(status == 200 && FILES.contains(key) ? StandardCharsets.ISO_8859_1 : StandardCharsets.UTF_8);
    } catch (Exception e) {
      status = 500;
      reply = ("{\"ret\":500,\"msg\":\"" + e + "\"}").getBytes(StandardCharsets.UTF_8);
    }
    exchange.getResponseHeaders().set("Content-Type",
        status == 200 && FILES.contains(key) ? "application/octet-stream" : "application/json; charset=utf-8");
    exchange.sendResponseHeaders(status, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }

  static void parseForm(String text, Map<String, String> into) {
    if (text == null || text.isEmpty()) {
      return;
    }
    for (String pair : text.split("&")) {
      int eq = pair.indexOf('=');
      if (eq <= 0) {
        continue;
      }
      try {
        into.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
            URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
      } catch (IllegalArgumentException | java.io.UnsupportedEncodingException e) {
        into.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
  }

  static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    int n;
    while ((n = in.read(buffer)) > 0) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
