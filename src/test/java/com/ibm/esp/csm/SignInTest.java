/*
 * Checks through the console servlet that sign-in refuses bad credentials, that the landing frame
 * carries the host name read from the network state file, and that the appliance, template,
 * unknown-module and trace pages answer as expected. Each test starts with Initialized set to 1
 * and upgradeFailed to 0, and the configuration text returned by Console.setData is written back
 * to Console.CSM_DATA afterwards, so flags changed inside one test do not reach the next.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 1: sign-in and the landing pages of the admin console. */
class SignInTest {

  /**
   * Configuration text saved before each test and written back after it.
   */
  private String csmData;

  @BeforeEach
  void initialized() {
    csmData = Console.setData("Initialized", "1", "upgradeFailed", "0");
  }

  @AfterEach
  void restore() {
    Console.write(Console.CSM_DATA, csmData);
  }

  @Test
  void refusesMissingOrWrongCredentials() {
    assertEquals(401, new Console().as(null).get("/servlet/eSPConfig").statusCode());
    assertEquals(401, new Console().as("root:wrong").get("/servlet/eSPConfig").statusCode());
    assertEquals(401, new Console().as("guest:password").get("/servlet/eSPConfig").statusCode());
  }

  @Test
  void landsOnTheConsoleFrameWithTheHostName() throws Exception {
    // The DOTALL regex keeps only what follows "hostname=" up to the end of that line; a state
    // file holding "hostname=box1\n" gives host "box1".
    String host = Console.read(Console.STATE.resolve("network")).replaceAll("(?s).*hostname=([^\n]*).*", "$1");
    HttpResponse<String> login = new Console().get("/servlet/eSPConfig");
    assertEquals(200, login.statusCode());
    assertTrue(login.body().contains("<title>" + host + ": Server Appliance Console</title>"), login.body());
    assertTrue(login.body().contains("Key=asm_menu"), login.body());
  }

  @Test
  void appliancePageShowsNormalOrUpgradeFailure() {
    Console console = new Console();
    String normal = console.page("Appliance").body();
    assertTrue(normal.contains("running normally"), normal);
    // Only the flag changes between the two requests, so the same page must swap the normal text
    // for the failure text.
    Console.setData("upgradeFailed", "1");
    String failed = console.page("Appliance").body();
    assertTrue(failed.contains("upgrade failed") && !failed.contains("running normally"), failed);
  }

  @Test
  void refreshAndStaticPagesAreServedFromTemplates() {
    Console console = new Console();
    assertEquals("<html><body></body></html>", console.page("refresh").body().trim());
    assertEquals("<html><body></body></html>", console.page("blank").body().trim());
  }

  @Test
  void unknownOrFailingPagesShowTheirTextAsText() {
    Console console = new Console();
    String unknown = console.post("/servlet/eSPConfig", "KEY", "no_such&page").body();
    // The unknown key is shown escaped after the module package prefix, so its "&" reads as
    // "&amp;".
    assertTrue(unknown.contains("Class not found:com.ibm.esp.csm.modules.no_such&amp;page"), unknown);
    String failed = console.post("/servlet/eSPConfig", "KEY", "sec_syspasswd").body();
    // The exception name must appear while the quoted "String text does not.
    assertTrue(failed.contains("NullPointerException") && !failed.contains("\"String"), failed);
  }

  @Test
  void traceLinesReachTheSyslogDaemon() throws Exception {
    String marker = "probe" + System.nanoTime();
    new Console().page("blank&m=" + marker);
    // Polls the syslog file up to 50 times, 100 ms apart, giving the trace line about five seconds
    // to arrive.
    for (int i = 0; i < 50 && !Files.readString(Paths.get("/var/log/messages")).contains(marker); i++) {
      Thread.sleep(100);
    }
    assertTrue(Files.readString(Paths.get("/var/log/messages")).contains(marker));
  }
}
