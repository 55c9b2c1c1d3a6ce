/*
 * Starts the web application once per JVM in embedded Jetty and gives tests an HTTP client plus
 * helpers for the files the console reads. The server is static and is started by the first
 * constructor. Each instance has its own cookie store and credentials, sent as Basic authorization
 * on every request. Redirects are never followed, so tests can check 302 responses and their
 * Location. The static helpers read, write, save and restore the appliance files. write moves the
 * modification time forward so the running console notices the change.
 */
package com.ibm.esp.csm;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.Map;
import java.util.Properties;
import java.util.stream.Collectors;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.WebAppContext;

/**
 * The console as its users reach it: the real web.xml and servlets in Jetty on a free local
 * port, on the installed appliance stand-in (stubs/install), signed in as root by default.
 * One browser session (cookie) per Console.
 */
public class Console {

  /**
   * Shared by all instances and left running for the rest of the JVM.
   */
  private static Server server;
  private static int port;

  private final HttpClient client = HttpClient.newBuilder()
      .cookieHandler(new java.net.CookieManager())
      .followRedirects(HttpClient.Redirect.NEVER).build();
  private String credentials = "root:password";

  public Console() {
    start();
  }

  /** Signs in with other credentials; null sends none. */
  public Console as(String userAndPassword) {
    credentials = userAndPassword;
    return this;
  }

  /**
   * synchronized so concurrent constructors start only one server. Every later call returns at the
   * null check.
   */
  private static synchronized void start() {
    if (server != null) {
      return;
    }
    try {
      server = new Server();
      // No port is set, so Jetty binds a free one, which is read only after start.
      ServerConnector connector = new ServerConnector(server);
      connector.setHost("127.0.0.1");
      server.addConnector(connector);
      WebAppContext webapp = new WebAppContext();
      webapp.setContextPath("/");
      webapp.setResourceBase("src/main/webapp");
      webapp.setDescriptor("src/main/webapp/WEB-INF/web.xml");
      // Classes are resolved through the test's class loader first, so the servlets come from the
      // project build.
      webapp.setParentLoaderPriority(true);
      server.setHandler(webapp);
      server.start();
      port = connector.getLocalPort();
    } catch (Exception e) {
      throw new IllegalStateException("Jetty did not start", e);
    }
  }

  public HttpResponse<String> get(String pathAndQuery) {
    return send(request(pathAndQuery).GET());
  }

  /** Posts a form (name, value, name, value, ...). */
  public HttpResponse<String> post(String path, String... fields) {
    StringBuilder body = new StringBuilder();
    // The i + 1 bound drops a trailing name that has no value.
    for (int i = 0; i + 1 < fields.length; i += 2) {
      // Names and values are each form-encoded, with & only between pairs.
      body.append(body.length() == 0 ? "" : "&").append(encode(fields[i])).append('=')
          .append(encode(fields[i + 1]));
    }
    return send(request(path).header("Content-Type", "application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(body.toString())));
  }

  /** An admin console page: /servlet/eSPConfig?Key=... */
  public HttpResponse<String> page(String query) {
    return get("/servlet/eSPConfig?Key=" + query);
  }

  private HttpRequest.Builder request(String pathAndQuery) {
    HttpRequest.Builder b = HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + port + pathAndQuery));
    if (credentials != null) {
      // The header goes on every request rather than waiting for a challenge. With null
      // credentials no header is sent, and the console answers 401.
      b.header("Authorization", "Basic "
          + Base64.getEncoder().encodeToString(credentials.getBytes(StandardCharsets.UTF_8)));
    }
    return b;
  }

  private HttpResponse<String> send(HttpRequest.Builder b) {
    try {
      return client.send(b.build(), HttpResponse.BodyHandlers.ofString());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  static String encode(String s) {
    return URLEncoder.encode(s, StandardCharsets.UTF_8);
  }

  // ---- the appliance stand-in's files ------------------------------------------------------

  public static final Path STATE = Paths.get("/var/lib/csm-standin");
  public static final Path CSM_DATA = Paths.get("/opt/CSM/data/csm.data");

  /** Sets csm.data keys; returns the file's former text for restore(). */
  public static String setData(String... keysAndValues) {
    try {
      String before = Files.readString(CSM_DATA);
      Properties p = new Properties();
      p.load(new java.io.StringReader(before));
      // Existing keys are overwritten and new ones added. The rewritten file follows Properties'
      // own order and loses comments, which is why the original text is returned.
      for (int i = 0; i + 1 < keysAndValues.length; i += 2) {
        p.setProperty(keysAndValues[i], keysAndValues[i + 1]);
      }
      write(CSM_DATA, p.entrySet().stream().map(e -> e.getKey() + "=" + e.getValue())
          .collect(Collectors.joining("\n", "", "\n")));
      return before;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  public static String read(Path file) {
    try {
      return Files.readString(file);
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** Writes a file with a new modification time, so the console reloads it. */
  public static void write(Path file, String text) {
    try {
      // The new time is at least one second after the old one. For example, an old time of 10000
      // ms and a clock at 10400 ms give 11000 ms, so a change inside the same second still shows.
      long before = Files.exists(file) ? Files.getLastModifiedTime(file).toMillis() : 0;
      Files.writeString(file, text);
      Files.setLastModifiedTime(file, java.nio.file.attribute.FileTime.fromMillis(
          Math.max(System.currentTimeMillis(), before + 1000)));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  /** A copy of the stand-in state files named, for restoreState. */
  public static Map<String, String> saveState(String... names) {
    Map<String, String> saved = new java.util.HashMap<>();
    for (String n : names) {
      Path f = STATE.resolve(n);
      // null marks a file that did not exist, so restoreState deletes it.
      saved.put(n, Files.exists(f) ? read(f) : null);
    }
    return saved;
  }

  public static void restoreState(Map<String, String> saved) {
    try {
      for (Map.Entry<String, String> e : saved.entrySet()) {
        Path f = STATE.resolve(e.getKey());
        // Files saved as absent are deleted; the others are overwritten with their saved text,
        // without moving the modification time forward.
        if (e.getValue() == null) {
          Files.deleteIfExists(f);
        } else {
          Files.writeString(f, e.getValue());
        }
      }
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }
}
