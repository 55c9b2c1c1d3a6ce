/*
 * Exercises the eSPConfig servlet's web-server log pages, the web-server stop/start pages and the
 * log viewer frames, all against the real files on the machine. Before each test the Console
 * helper snapshots three named settings and two files: the admin access log and the alert address
 * list. After each test it writes them back, so deleting the log, changing rotation, stopping the
 * server or adding addresses does not carry over into later tests. The log list pages keep a
 * current listing across requests, so view, rotate and delete requests are made after a "List
 * logs" call.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 20, 21 and 22: web-server logs, web-server start/stop, the system log viewer. */
class WebServerLogsTest {

  /**
   * The test overwrites this log, changes its rotation and finally deletes it, which is why save
   * and restore copy its contents.
   */
  private static final Path ADMIN_ACCESS = Paths.get("/opt/IBMHTTPServer/logs/admin_access");
  /**
   * The log viewer test adds alert addresses, which land in this file.
   */
  private static final Path ADDRESSES = Paths.get("/opt/CSM/data/alert.addresses");

  /**
   * JUnit 5 makes a new test instance for each test method by default, so every test gets its own
   * Console.
   */
  private final Console console = new Console();
  private Map<String, String> state;
  private String adminAccess;
  private String addresses;

  @BeforeEach
  void save() {
    state = Console.saveState("logrotate", "httpservers", "emailalert");
    adminAccess = Console.read(ADMIN_ACCESS);
    addresses = Console.read(ADDRESSES);
  }

  /**
   * JUnit runs this even when an assertion has failed, so a failing test still leaves the settings
   * and files as they were.
   */
  @AfterEach
  void restore() {
    Console.restoreState(state);
    Console.write(ADMIN_ACCESS, adminAccess);
    Console.write(ADDRESSES, addresses);
  }

  /**
   * Prepends the form key to the caller's name/value pairs. For example, logs("PAGE", "MAIN")
   * posts the four strings KEY, http_logs, PAGE, MAIN.
   */
  private String logs(String... fields) {
    String[] all = new String[fields.length + 2];
    all[0] = "KEY";
    all[1] = "http_logs";
    System.arraycopy(fields, 0, all, 2, fields.length);
    return console.post("/servlet/eSPConfig", all).body();
  }

  @Test
  void webServerLogsAreListedViewedDeletedAndRotated() {
    String list = logs("PAGE", "MAIN", "SUBACTION", "List logs", "SERVER", "apachectl", "LOGTYPE", "ErrorLog");
    assertTrue(list.contains("<OPTION VALUE=\"/opt/IBMHTTPServer/logs/error_log\">"), list);
    list = logs("PAGE", "MAIN", "SUBACTION", "List logs", "SERVER", "apachectl", "LOGTYPE", "CustomLog");
    assertTrue(list.contains("<OPTION VALUE=\"/opt/IBMHTTPServer/logs/access_log\">"), list);
    String view = logs("PAGE", "LOGLIST", "SUBACTION", "View log", "LogList", "/opt/IBMHTTPServer/logs/access_log");
    assertTrue(view.contains("&quot;GET /favicon.ico HTTP/1.1&quot; 404 209<br>"), view);
    // The last listing holds the apachectl access log, not the admin log. Confirming this delete
    // must therefore leave the admin log in place, as the next assertion checks.
    logs("PAGE", "LOGLIST", "SUBACTION", "Delete log", "LogList", ADMIN_ACCESS.toString());
    logs("PAGE", "DELETELOG", "SUBACTION", "Confirm");
    assertTrue(Files.exists(ADMIN_ACCESS));
    // An unknown server name makes the page show an IndexOutOfBoundsException.
    assertTrue(logs("PAGE", "MAIN", "SUBACTION", "List logs", "SERVER", "none", "LOGTYPE", "ErrorLog")
        .contains("IndexOutOfBoundsException"));

    // This listing is the one that puts the admin log into the current list, which the view,
    // rotate and delete steps below rely on.
    list = logs("PAGE", "MAIN", "SUBACTION", "List logs", "SERVER", "adminctl", "LOGTYPE", "TransferLog");
    assertTrue(list.contains("<OPTION VALUE=\"" + ADMIN_ACCESS + "\">"), list);
    // The markup characters in this line must come back as &lt;, &gt; and &amp; in the viewer.
    Console.write(ADMIN_ACCESS, "GET /?q=<b>a&b\n");
    view = logs("PAGE", "LOGLIST", "SUBACTION", "View log", "LogList", ADMIN_ACCESS.toString());
    assertTrue(view.contains("GET /?q=&lt;b&gt;a&amp;b<br>"), view);
    String rotate = logs("PAGE", "LOGLIST", "SUBACTION", "Configure rotation", "LogList", ADMIN_ACCESS.toString());
    // With no rotation set yet, the form shows the frequency choice checked and the empty
    // frequency option selected.
    assertTrue(rotate.contains("value=\"freq\" checked") && rotate.contains("value=\"\" selected"), rotate);
    logs("PAGE", "ROTATELOG", "SUBACTION", "Apply", "freqsize", "size", "size", "500", "rotate", "3");
    rotate = logs("PAGE", "LOGLIST", "SUBACTION", "Configure rotation", "LogList", ADMIN_ACCESS.toString());
    assertTrue(rotate.contains("value=\"size\" checked") && rotate.contains("name=\"size\" value=\"500\"")
        && rotate.contains("name=\"rotate\" value=\"3\""), rotate);
    // Switching back to weekly rotation must clear the stored size, so the size field reads back
    // empty.
    logs("PAGE", "ROTATELOG", "SUBACTION", "Apply", "freqsize", "freq", "freq", "weekly", "rotate", "");
    rotate = logs("PAGE", "LOGLIST", "SUBACTION", "Configure rotation", "LogList", ADMIN_ACCESS.toString());
    assertTrue(rotate.contains("value=\"weekly\" selected") && rotate.contains("name=\"size\" value=\"\""), rotate);
    logs("PAGE", "ROTATELOG", "SUBACTION", "Apply", "freqsize", "freq", "freq", "hourly", "rotate", "");
    rotate = logs("PAGE", "LOGLIST", "SUBACTION", "Configure rotation", "LogList", ADMIN_ACCESS.toString());
    // After applying hourly, the form reads back the same as with no rotation set.
    assertTrue(rotate.contains("value=\"freq\" checked") && rotate.contains("value=\"\" selected"), rotate);

    String delete = logs("PAGE", "LOGLIST", "SUBACTION", "Delete log", "LogList", ADMIN_ACCESS.toString());
    assertTrue(delete.contains("Delete log: " + ADMIN_ACCESS), delete);
    // The confirm step answers with the MAIN form, and the file is then gone from disk.
    assertTrue(logs("PAGE", "DELETELOG", "SUBACTION", "Confirm").contains("name=\"PAGE\" value=\"MAIN\""));
    assertFalse(Files.exists(ADMIN_ACCESS));
    view = logs("PAGE", "LOGLIST", "SUBACTION", "View log", "LogList", ADMIN_ACCESS.toString());
    assertTrue(view.contains("No such file"), view);
  }

  @Test
  void viewWithNoLogChosenSaysSo() {
    logs("PAGE", "MAIN", "SUBACTION", "List logs", "SERVER", "apachectl", "LOGTYPE", "ErrorLog");
    // With no LogList field, the viewer says no log is selected. So it does for an existing file
    // that is not in the current listing, such as the server's configuration file.
    String view = logs("PAGE", "LOGLIST", "SUBACTION", "View log");
    assertTrue(view.contains("No Log File Selected!"), view);
    view = logs("PAGE", "LOGLIST", "SUBACTION", "View log", "LogList", "/opt/IBMHTTPServer/conf/httpd.conf");
    assertTrue(view.contains("No Log File Selected!"), view);
  }

  @Test
  void webServerIsStoppedAndStartedAgain() {
    // Stopping only the production server must leave the admin server running. The page also shows
    // the control script's output, and the splash page shows the stopped state.
    String page = console.post("/servlet/eSPConfig", "KEY", "http_stopstart", "SERVER", "ProductionServer",
        "ACTION", "StopServer").body();
    assertTrue(page.contains("Production web server</td><td>Stopped"), page);
    assertTrue(page.contains("Admin web server</td><td>Running"), page);
    assertTrue(page.contains("apachectl  stop: httpd stopped"), page);
    assertTrue(console.page("splash_page").body().contains("Stopped"));

    // The operator form answers the POST with a 302 redirect. The page fetched next carries the
    // result message and the new state.
    assertEquals(302, console.post("/servlet/eSPConfig", "KEY", "op_http_startstop", "SERVER",
        "ProductionServer", "stype", "start").statusCode());
    page = console.page("op_http_startstop").body();
    assertTrue(page.contains("The change was made."), page);
    assertTrue(page.contains("Production web server</td><td>Running"), page);
  }

  /** The log viewer's content frame: n lines of a log from line b. */
  private String lines(int log, int b, int n) {
    // For example, lines(10, 5, 2) asks for the page key log_x&log=10&b=5&n=2.
    return console.page("log_x&log=" + log + "&b=" + b + "&n=" + n).body();
  }

  @Test
  void logViewerPagesThroughTheConsoleAuditAndErrorLogs() throws Exception {
    // nanoTime makes the address unique, so the audit line found below belongs to this run and not
    // to an earlier one.
    String addr = "audit" + System.nanoTime() + "@example.com";
    console.post("/servlet/eSPConfig", "KEY", "config_alerts", "action", "add_submit", "addr", addr);
    // The same address with an x in front and a trailing dot is rejected, and the rejection is
    // written to the error log.
    console.post("/servlet/eSPConfig", "KEY", "config_alerts", "action", "add_submit", "addr", "x" + addr + ".");
    Path audit = Paths.get("/var/log/asm_audit.log");
    Path error = Paths.get("/var/log/asm_error.log");
    // Polls up to 50 times, 100 ms apart (about 5 s), until both log lines appear. The loop ends
    // early once they are found. A timeout does not fail here; the assertions below catch it.
    for (int i = 0; i < 50 && !(Files.readString(audit).contains(addr)
        && Files.readString(error).contains("x" + addr)); i++) {
      Thread.sleep(100);
    }
    // The 1-based line number of the first audit line holding the address. If it is the third
    // line, takeWhile counts 2 lines and the result is 3.
    int line = 1 + (int) Files.readAllLines(audit).stream().takeWhile(l -> !l.contains(addr)).count();

    assertTrue(console.page("log_frame&log=10").body().contains("Key=log_nav&amp;log=10&amp;b=1&amp;n=100"));
    String nav = console.page("log_nav&log=10&b=1&n=2").body();
    Matcher size = Pattern.compile("lines 1 - 2 / (\\d+)").matcher(nav);
    assertTrue(size.find(), nav);
    int last = Integer.parseInt(size.group(1));
    // On a nav page with b=1 and n=2, "next" jumps to b+n = 3 and "last" to last - n + 1. The
    // total must reach at least the audit line found above.
    assertTrue(last >= line && nav.contains("show(2 + 1)") && nav.contains("show(" + last + " - n + 1)"), nav);
    // Without n, the nav page's script parses the line count capped at 1000. A log of 1500 lines
    // gives 1000.
    assertTrue(console.page("log_nav&log=10&b=1").body().contains("parseInt('" + Math.min(last, 1000) + "')"));
    String page = lines(10, line, 2);
    assertTrue(page.contains("<a name=\"a" + line + "\">" + line + "</a>")
        && page.contains("Added the alert e-mail address " + addr + "."), page);
    String start = lines(10, 1, 2);
    assertTrue(start.contains("<a name=\"a1\">1</a>") && !start.contains("name=\"a3\""), start);
    // Starting at the last line with n=2, the shown range is clipped to that one line.
    assertTrue(console.page("log_nav&log=10&b=" + last + "&n=2").body().contains(last + " - " + last + " / " + last));

    console.page("log_frame&log=11");
    // A very large n fetches the whole error log. The rejected address appears with its trailing
    // dot.
    assertTrue(lines(11, 1, 100000).contains("The e-mail address x" + addr + ". is not valid."));
    // The refresh page reloads itself through an HTML refresh meta tag.
    assertTrue(console.page("log_refresh&log=11").body().contains("http-equiv=\"refresh\""));
  }
}
