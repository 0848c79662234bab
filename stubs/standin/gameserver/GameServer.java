/*
 * Stand-in for the game's own server (hosts cdn.example, patch.example, server.example in SDKHandler
 * and PatchHandler; the start and the tests point them at 127.0.0.1 through jdk.net.hosts.file).
 * Not the real service: a plain HTTP server on 127.0.0.1 port 80 and an HTTPS one on port 443 that
 *  - takes the pay notice POST /yyb/17/sdkpaycallback, checks its sign the way SDKHandler makes it
 *    (MD5 of the body before "&sign=" + "&YOUR_PAY_SIGN_KEY") and records the accepted ones;
 *  - serves its patch files (the folder publish/hzyyb beside this file) under GET
 *    /publish/hzyyb/<file> over HTTPS only (the query, e.g. ?v=, is ignored); a file it lacks is a
 *    404. Its certificate, for patch.example, is made once per JVM by the JDK's keytool, and this
 *    JVM's HTTPS connections trust it, as a device trusts the real server's.
 */
package standin.gameserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsExchange;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

public final class GameServer {
  public static final int PORT = 80;
  private static final int TLS_PORT = 443;
  private static final String KEYSTORE = "standin.gameserver.keystore";
  private static final char[] STORE_PASS = "standin".toCharArray();
  static final String PAY_SIGN_KEY = "YOUR_PAY_SIGN_KEY";
  private static final String PAY_PATH = "/yyb/17/sdkpaycallback";
  private static final String FILE_PATH = "/publish/hzyyb/";
  private static final List<Map<String, String>> NOTICES = new ArrayList<>();
  /** The patch files, read where the start and the tests run (the project's folder). */
  public static final File PATCHES = new File("stubs/standin/gameserver/publish/hzyyb");
  private static HttpServer server;

  private GameServer() {
  }

  /** Starts the server once; later calls do nothing. */
  public static synchronized void start() throws IOException {
    if (server != null) {
      return;
    }
    server = standin.backend.Backend.bindFresh(HttpServer.create(), PORT, "standin-gameserver", GameServer::serve);
    HttpsServer secure = HttpsServer.create();
    secure.setHttpsConfigurator(new HttpsConfigurator(tls()));
    standin.backend.Backend.bindFresh(secure, TLS_PORT, "standin-gameserver", GameServer::serve);
  }

  /** The server's TLS context, whose certificate this JVM's HTTPS connections are set to trust. */
  private static SSLContext tls() throws IOException {
    try {
      String path = System.getProperty(KEYSTORE);
      if (path == null) {
        File store = File.createTempFile("standin-gameserver", ".p12");
        store.delete();
        store.deleteOnExit();
        Process keytool = new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair",
            "-keystore", store.getPath(), "-storetype", "PKCS12", "-storepass", new String(STORE_PASS),
            "-alias", "patch", "-keyalg", "RSA", "-dname", "CN=patch.example", "-ext", "SAN=dns:patch.example",
            "-validity", "3650").inheritIO().start();
        if (keytool.waitFor() != 0) {
          throw new IOException("keytool failed");
        }
        path = store.getPath();
        System.setProperty(KEYSTORE, path);
      }
      KeyStore keys = KeyStore.getInstance("PKCS12");
      try (InputStream in = new FileInputStream(path)) {
        keys.load(in, STORE_PASS);
      }
      KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
      keyManagers.init(keys, STORE_PASS);
      TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
      trust.init(keys);
      SSLContext context = SSLContext.getInstance("TLS");
      context.init(keyManagers.getKeyManagers(), trust.getTrustManagers(), null);
      HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
      return context;
    } catch (java.security.GeneralSecurityException | InterruptedException e) {
      throw new IOException(e);
    }
  }

  /** Forgets the notices. */
  public static void reset() {
    synchronized (NOTICES) {
      NOTICES.clear();
    }
  }

  /** The pay notices accepted so far (fields in the order sent), oldest first. */
  public static List<Map<String, String>> payNotices() {
    synchronized (NOTICES) {
      return new ArrayList<>(NOTICES);
    }
  }

  private static void serve(HttpExchange exchange) throws IOException {
    String path = exchange.getRequestURI().getPath();
    int status = 404;
    byte[] reply = "not found".getBytes(StandardCharsets.UTF_8);
    if (PAY_PATH.equals(path) && "POST".equals(exchange.getRequestMethod())) {
      String body = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
      String answer = takePayNotice(body);
      status = 200;
      reply = answer.getBytes(StandardCharsets.UTF_8);
    } else if (path.startsWith(FILE_PATH) && exchange instanceof HttpsExchange) {
      File file = new File(PATCHES, path.substring(FILE_PATH.length())).getCanonicalFile();
      if (file.isFile() && file.getPath().startsWith(PATCHES.getCanonicalPath() + File.separator)) {
        status = 200;
        reply = Files.readAllBytes(file.toPath());
      }
    }
    exchange.sendResponseHeaders(status, reply.length);
    try (OutputStream out = exchange.getResponseBody()) {
      out.write(reply);
    }
  }

  static String takePayNotice(String body) {
    int at = body.lastIndexOf("&sign=");
    if (at < 0) {
      return "{\"ret\":1,\"msg\":\"no sign\"}";
    }
    String signed = body.substring(0, at);
    if (!md5(signed + "&" + PAY_SIGN_KEY).equalsIgnoreCase(body.substring(at + 6))) {
      return "{\"ret\":2,\"msg\":\"bad sign\"}";
    }
    Map<String, String> notice = new LinkedHashMap<>();
    for (String pair : signed.split("&")) {
      int eq = pair.indexOf('=');
      if (eq > 0) {
        notice.put(pair.substring(0, eq), pair.substring(eq + 1));
      }
    }
    synchronized (NOTICES) {
      NOTICES.add(notice);
    }
    return "{\"ret\":0,\"msg\":\"ok\"}";
  }

  private static String md5(String text) {
    try {
      StringBuilder hex = new StringBuilder();
      for (byte b : MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8))) {
        hex.append(String.format("%02x", b & 0xff));
      }
      return hex.toString();
    } catch (java.security.NoSuchAlgorithmException e) {
      throw new IllegalStateException(e);
    }
  }

  private static byte[] readAll(InputStream in) throws IOException {
    ByteArrayOutputStream out = new ByteArrayOutputStream();
    byte[] buffer = new byte[8192];
    for (int n; (n = in.read(buffer)) > 0; ) {
      out.write(buffer, 0, n);
    }
    return out.toByteArray();
  }
}
