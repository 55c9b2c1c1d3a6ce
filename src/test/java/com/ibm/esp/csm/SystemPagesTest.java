/*
 * Drives the system configuration pages by posting forms and following their redirects, then
 * checks both the page shown back and the state files the pages write: NFS mounts, FTP and Telnet
 * services, console device, language, PHP, mail relay, and date and time. Before each test the
 * Initialized flag is set and the listed state files are saved, and afterwards both are written
 * back. post insists on a 302 and returns its Location, so a test can assert which form or page a
 * submit leads to, while page fetches a form by key. The PHP test also restores php.ini itself,
 * since it is not among the saved state files.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 11 to 17: NFS mounts, services, console device, language, PHP, mail relay, date and time. */
class SystemPagesTest {

  private static final Path PHP_INI = Paths.get("/opt/IBMHTTPServer/conf/php.ini");
  private static final String SERVLET = "/servlet/eSPConfig";

  private final Console console = new Console();
  private String csmData;
  private Map<String, String> state;

  @BeforeEach
  void initialized() {
    csmData = Console.setData("Initialized", "1");
    state = Console.saveState("nfs", "nfs.ops", "daemons", "console", "locale", "php", "sendmail",
        "timezone", "initd");
  }

  @AfterEach
  void restore() {
    Console.write(Console.CSM_DATA, csmData);
    Console.restoreState(state);
  }

  /**
   * Builds KEY and the module ahead of the fields and fails with the response body when the submit
   * does not redirect.
   */
  private String post(String module, String... fields) {
    String[] all = new String[fields.length + 2];
    all[0] = "KEY";
    all[1] = module;
    System.arraycopy(fields, 0, all, 2, fields.length);
    HttpResponse<String> r = console.post(SERVLET, all);
    assertEquals(302, r.statusCode(), r.body());
    return r.headers().firstValue("Location").orElse("");
  }

  private String page(String key) {
    return console.page(key).body();
  }

  /**
   * A missing state file reads as an empty string, which lets a test assert that nothing was
   * written.
   */
  private static String state(String name) {
    Path f = Console.STATE.resolve(name);
    return f.toFile().exists() ? Console.read(f) : "";
  }

  @Test
  void nfsMountsAreAddedEditedMountedUnmountedAndDeleted() {
    assertTrue(post("config_nfs_add", "host", "fs1", "export", "/export/a", "options", "")
        .endsWith("form=config_nfs_list"));
    post("config_nfs_add", "host", "fs2", "export", "/export/b", "options", "ro,soft");
    String list = page("config_nfs_list");
    assertTrue(list.contains("<td>fs1:/export/a</td><td>/mnt/nfs1</td><td>defaults</td><td>Active</td>"), list);
    assertTrue(list.contains("<td>fs2:/export/b</td><td>/mnt/nfs2</td><td>ro,soft</td><td>Active</td>"), list);

    assertTrue(post("config_nfs_list", "stype", "edit", "mountp", "/mnt/nfs1").endsWith("form=config_nfs_edit"));
    String edit = page("config_nfs_edit");
    assertTrue(edit.contains("name=\"host\" value=\"fs1\"") && edit.contains("Status: Active"), edit);
    // The edit keeps the mount point and replaces host, export and options.
    post("config_nfs_edit", "mountp", "/mnt/nfs1", "host", "fs3", "export", "/export/c", "options", "rw");
    assertTrue(page("config_nfs_list").contains("<td>fs3:/export/c</td><td>/mnt/nfs1</td><td>rw</td><td>Active</td>"));
    // an active mount is remounted with its new settings
    assertTrue(state("nfs.ops").endsWith("unmount /mnt/nfs1\nmount /mnt/nfs1\n"), state("nfs.ops"));

    post("config_nfs_list", "stype", "deactivate", "mountp", "/mnt/nfs2");
    list = page("config_nfs_list");
    // Deactivating keeps the entry listed as Inactive and shows the change message.
    assertTrue(list.contains("<td>ro,soft</td><td>Inactive</td>") && list.contains("change was made"), list);
    post("config_nfs_list", "stype", "activate", "mountp", "/mnt/nfs2");
    assertTrue(page("config_nfs_list").contains("<td>ro,soft</td><td>Active</td>"));
    post("config_nfs_list", "stype", "delete", "mountp", "/mnt/nfs1");
    list = page("config_nfs_list");
    assertFalse(list.contains("/mnt/nfs1"), list);
    assertTrue(list.contains("/mnt/nfs2"), list);
  }

  @Test
  void nfsExportsWithQuotesAreKept() {
    // The quote is stored unchanged in the nfs state and shown as &quot; in the edit form; a
    // single quote is stored unchanged as well.
    post("config_nfs_add", "host", "fs1", "export", "/export/a\"b", "options", "");
    assertTrue(state("nfs").startsWith("fs1:/export/a\"b /mnt/nfs1 defaults"), state("nfs"));
    post("config_nfs_list", "stype", "edit", "mountp", "/mnt/nfs1");
    assertTrue(page("config_nfs_edit").contains("value=\"/export/a&quot;b\""));
    post("config_nfs_edit", "mountp", "/mnt/nfs1", "host", "fs2", "export", "/export/it's", "options", "rw");
    assertTrue(state("nfs").startsWith("fs2:/export/it's /mnt/nfs1 rw"), state("nfs"));
  }

  @Test
  void nfsAddWithoutHostComesBackWithItsMessage() {
    // A host of one space counts as missing: the submit returns to the add form with the message
    // and the export kept, and nothing reaches the nfs state.
    assertTrue(post("config_nfs_add", "host", " ", "export", "/export/a", "options", "ro")
        .endsWith("form=config_nfs_add"));
    String form = page("config_nfs_add");
    assertTrue(form.contains("A host name is required.") && form.contains("value=\"/export/a\""), form);
    assertEquals("", state("nfs"));
  }

  @Test
  void servicesSwitchFtpAndTelnetOnAndOff() {
    post("config_services", "console", "SERIAL1", "ftp", "ON", "telnet", "ON");
    String page = page("config_services");
    assertTrue(page.contains("<select name=\"ftp\"><option selected value=\"ON\">"), page);
    assertTrue(page.contains("<select name=\"telnet\"><option selected value=\"ON\">"), page);
    assertTrue(page.contains("<option selected value=\"SERIAL1\">Serial port 1"), page);
    assertTrue(page.contains("The FTP service was changed.") && page.contains("The Telnet service was changed."), page);
    post("config_services", "console", "SERIAL1", "ftp", "OFF", "telnet", "OFF");
    page = page("config_services");
    // After switching off, the FTP select ends with Off selected right before the Telnet row.
    assertTrue(page.contains("<option selected value=\"OFF\">Off</option></select></td></tr>\n<tr><td>Telnet"), page);
    assertTrue(page.contains("<select name=\"telnet\"><option value=\"ON\">On</option><option selected value=\"OFF\">"), page);
    // Posting the same console device again gives no console-change message.
    assertFalse(page.contains("console device was changed"), page);
  }

  @Test
  void consolePageShowsItsOwnResultOnce() {
    page("config_console");
    assertTrue(post("config_console", "console", "SERIAL2").endsWith("form=config_console"));
    String page = page("config_console");
    assertTrue(page.contains("<option selected value=\"SERIAL2\">"), page);
    assertTrue(page.contains("completed successfully. in changing console setting."), page);
    // A second view no longer carries the result, so the message is shown only once.
    assertFalse(page("config_console").contains("in changing console setting"));
    post("config_console", "console", "PRINTER");
    // PRINTER is not accepted as a console device.
    assertTrue(page("config_console").contains("No known console device was named in changing"));
  }

  @Test
  void languageIsSetAndTheWebServersRestarted() {
    assertTrue(page("config_locale").contains("<option selected value=\"en_US\">English (United States)</option>"));
    // The language submit redirects to the appliance home path rather than back to a form.
    assertEquals("/IBMEdge", post("config_locale", "LOCALE", "en_US"));
    // where the language change lands: the appliance home page, which leads back to the console
    assertTrue(console.get("/IBMEdge/").body().contains("top.location.href = \"/servlet/eSPConfig\""));
    assertTrue(state("locale").contains("http=en_US"));
    // Changing the language asks for a graceful reload of one web server and restarts of the other
    // two, in this order.
    assertTrue(state("initd").contains("asmhttpd=graceful\nibmhttpd=restart\nibmhttpdadmin=restart"), state("initd"));
    assertTrue(Console.read(Console.CSM_DATA).contains("Language=en_US"));
  }

  @Test
  void phpIsEnabledConfiguredAndDisabled() {
    String ini = Console.read(PHP_INI);
    try {
      // Enabling redirects to the PHP page with action=enable, which then shows the change
      // message.
      assertTrue(post("config_php", "stype", "enable").endsWith("Key=config_php&action=enable"));
      assertTrue(state("php").contains("enabled=yes"));
      assertTrue(page("config_php&action=enable").contains("change was made"));
      assertTrue(page("config_php&action=configure").contains("max_execution_time = 30"));
      String edited = ini.replace("max_execution_time = 30", "max_execution_time = 60");
      // Posting the whole edited ini text replaces the file and records a graceful reload in the
      // initd state.
      assertTrue(post("config_php", "stype", "configure", "php.ini", edited).endsWith("action=configure"));
      assertEquals(edited.trim(), Console.read(PHP_INI).trim());
      assertTrue(state("initd").contains("ibmhttpd=graceful"));
      assertTrue(page("config_php&action=configure").contains("max_execution_time = 60"));
      post("config_php", "stype", "disable");
      assertTrue(state("php").contains("enabled=no"));
    } finally {
      Console.write(PHP_INI, ini);
    }
  }

  @Test
  void mailRelayIsSavedAndShownBack() {
    post("config_sendmail", "smtp.server", "esmtp:[relay3.example.net]", "postmaster.email", "pm@example.com");
    String page = page("config_sendmail");
    assertTrue(page.contains("value=\"esmtp:[relay3.example.net]\"") && page.contains("value=\"pm@example.com\""), page);
    assertTrue(page.contains("change was made"), page);
    assertTrue(state("sendmail").contains("relay=esmtp:[relay3.example.net]"), state("sendmail"));
  }

  @Test
  void timeZoneAndDateAreSetAndTheZoneShownBack() throws Exception {
    assertTrue(page("config_time").contains("<OPTION SELECTED value=\"Etc/UTC\">Coordinated Universal Time"));
    post("config_time", "zone", "Asia/Tokyo", "month", "3", "date", "15", "year", "2027", "hour", "12",
        "minute", "30", "second", "5");
    assertTrue(page("config_time").contains("refreshes itself"));
    // The zone is applied after the response, so the state file is polled for up to about ten
    // seconds.
    for (int i = 0; i < 100 && !state("timezone").contains("Asia/Tokyo"); i++) {
      Thread.sleep(100);
    }
    // The date argument is zero-padded month, day, hour and minute, then the four-digit year and a
    // dot with zero-padded seconds: month 3, day 15, 12:30 and second 5 give 03151230, the year,
    // then .05.
    assertTrue(state("timezone").contains("date=031512302027.05"), state("timezone"));
    String page = page("config_time");
    assertTrue(page.contains("<OPTION SELECTED value=\"Asia/Tokyo\">Asia, Tokyo</OPTION>"), page);
    assertTrue(page.contains("<OPTION value=\"1\">January</OPTION>"), page);
  }

  @Test
  void badMonthOrDayComesBackWithItsMessage() {
    // April 31 and February 29 in a year that is not a leap year are both rejected with their own
    // message.
    post("config_time", "zone", "Asia/Tokyo", "month", "4", "date", "31", "year", "2027", "hour", "1",
        "minute", "0", "second", "0");
    assertTrue(page("config_time").contains("April has no day 31."));
    post("config_time", "zone", "Asia/Tokyo", "month", "2", "date", "29", "year", "2027", "hour", "1",
        "minute", "0", "second", "0");
    assertTrue(page("config_time").contains("February 2027 has only 28 days."));
    // Neither rejected submit changed the time zone in the state file.
    assertFalse(state("timezone").contains("Asia/Tokyo"));
  }
}
