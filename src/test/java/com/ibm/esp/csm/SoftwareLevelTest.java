/*
 * Drives the software-level pages through a whole update cycle: detect a source, list its update
 * files, retrieve one in the background, then install or cancel it. Before each test the sw/image
 * and sw/installed state files are saved and emptied, the upgrade site is set, the release file is
 * read, and a temporary folder gets two update files; after each test any retrieval is cancelled
 * and all of that is put back. Retrieval finishes after the request returns, so each background
 * step is followed by polling the op_sw_level page through await until the expected text shows.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 26: software level, check for updates, background retrieval, install and cancel. */
class SoftwareLevelTest {

  private static final String CONSOLE = "/servlet/eSPConfig";
  private static final Path RELEASE = Path.of("/opt/CSM/release");

  /**
   * State saved before each test and handed back to Console.restoreState after it.
   */
  private Map<String, String> state;
  private String csmData;
  private Path updates;
  /**
   * Text of the release file before the test; installing an update rewrites it.
   */
  private String release;

  @BeforeEach
  void save() throws Exception {
    state = Console.saveState("sw/image", "sw/installed");
    Files.createDirectories(Console.STATE.resolve("sw"));
    // Emptying both files gives each test the same starting point, which the first test relies on
    // to see "No updates are installed.".
    Files.writeString(Console.STATE.resolve("sw/image"), "");
    Files.writeString(Console.STATE.resolve("sw/installed"), "");
    csmData = Console.setData("UpgradeSite", "ftp://ftp.example.com/updates");
    release = Console.read(RELEASE);
    updates = Files.createTempDirectory("i910updates");
    Files.writeString(updates.resolve("csm-1.0-3.upd"), "update 3");
    Files.writeString(updates.resolve("csm-1.0-4.upd"), "update 4");
  }

  @AfterEach
  void restore() throws Exception {
    // Cancels any retrieval a test left running before the saved state is put back, so it does not
    // outlast the test.
    new Console().post(CONSOLE, "KEY", "op_sw_level", "stype", "cancel");
    Console.restoreState(state);
    Console.write(Console.CSM_DATA, csmData);
    Console.write(RELEASE, release);
    // Only the two files made in save are removed, so Files.delete on the folder throws if a test
    // left anything else in it.
    for (String f : new String[] {"csm-1.0-3.upd", "csm-1.0-4.upd"}) {
      Files.deleteIfExists(updates.resolve(f));
    }
    Files.delete(updates);
  }

  /**
   * Asserts a 302 redirect and returns its Location header, or an empty string when the header is
   * absent.
   */
  private static String location(HttpResponse<String> r) {
    assertEquals(302, r.statusCode());
    return r.headers().firstValue("Location").orElse("");
  }

  /** Polls the software level page until it shows the text. */
  private static String await(Console c, String text) throws InterruptedException {
    String page = "";
    // Up to 100 polls 100 ms apart, about ten seconds, before failing with the last page shown.
    for (int i = 0; i < 100 && !page.contains(text); i++) {
      Thread.sleep(100);
      page = c.page("op_sw_level").body();
    }
    assertTrue(page.contains(text), page);
    return page;
  }

  @Test
  void updateFromLocalFolderIsRetrievedInTheBackgroundAndInstalled() throws Exception {
    Console c = new Console();
    assertTrue(c.page("op_sw_level").body().contains("No updates are installed."));
    String dir = updates.toString();
    String next = location(c.post(CONSOLE, "KEY", "op_sw_upgrade_detect", "stype", "select",
        "source", "local", "localpath", dir));
    // The detect step redirects to the select form with the source type and folder in the query.
    assertTrue(next.endsWith("form=op_sw_upgrade_select&img_type=local&img_dir=" + dir), next);
    String select = c.page("op_sw_upgrade_select&img_type=local&img_dir=" + dir).body();
    assertTrue(select.contains("Updates available in " + dir + ":") && select.contains("value=\"csm-1.0-3.upd\"")
        && select.contains("value=\"csm-1.0-4.upd\""), select);

    assertTrue(location(c.post(CONSOLE, "KEY", "op_sw_upgrade_select", "stype", "retrieve", "ptfname",
        "csm-1.0-4.upd", "ptfpath", dir, "img_type", "local", "localpath", dir)).endsWith("form=op_sw_level"));
    // The level page passes through "being retrieved" before "ready to install"; while retrieving,
    // the submit frame offers cancel, and once ready it offers install.
    await(c, "csm-1.0-4.upd: being retrieved.");
    assertTrue(c.page("op_sw_level_submit").body().contains("value=\"cancel\""));
    String ready = await(c, "csm-1.0-4.upd: retrieved, ready to install.");
    assertTrue(ready.contains("The update from " + dir + " was retrieved"), ready);
    assertTrue(c.page("op_sw_level_submit").body().contains("value=\"install\""));

    c.post(CONSOLE, "KEY", "op_sw_level", "stype", "install", "ptfname", "csm-1.0-4.upd");
    String level = c.page("op_sw_level").body();
    assertTrue(level.contains("The update was installed.") && level.contains("<td>csm-1.0-4.upd</td>"), level);
    // After installing csm-1.0-4.upd the release file reads 1.0.4.
    assertEquals("1.0.4", Console.read(RELEASE).trim());
    // With every update in the folder installed, the select page answers with a redirect, which
    // location asserts, and the detect page then says why.
    location(c.page("op_sw_upgrade_select&img_type=local&img_dir=" + dir));
    select = c.page("op_sw_upgrade_detect").body();
    assertTrue(select.contains("All updates found there are already installed."), select);
  }

  @Test
  void folderWithQuoteAndMarkupIsListedEscapedAndRetrieved() throws Exception {
    // The folder name holds a quote and markup, which the page must show as &#39;, &lt; and &gt;
    // while the raw path still works for retrieval.
    Path dir = Files.createTempDirectory("i910it's<b>");
    Files.writeString(dir.resolve("csm-1.0-4.upd"), "update 4");
    try {
      Console c = new Console();
      String select = c.page("op_sw_upgrade_select&img_type=local&img_dir=" + Console.encode(dir.toString())).body();
      String shown = dir.toString().replace("'", "&#39;").replace("<", "&lt;").replace(">", "&gt;");
      assertTrue(select.contains("Updates available in " + shown + ":") && select.contains("value=\"" + shown + "\""), select);
      c.post(CONSOLE, "KEY", "op_sw_upgrade_select", "stype", "retrieve", "ptfname", "csm-1.0-4.upd",
          "ptfpath", dir.toString(), "img_type", "local", "localpath", dir.toString());
      await(c, "csm-1.0-4.upd: retrieved, ready to install.");
    } finally {
      Files.delete(dir.resolve("csm-1.0-4.upd"));
      Files.delete(dir);
    }
  }

  @Test
  void retrievalFromTheDefaultSiteCanBeCancelled() throws Exception {
    Console c = new Console();
    // With source ibmftp the detect step uses the configured upgrade site as ftpurl.
    String next = location(c.post(CONSOLE, "KEY", "op_sw_upgrade_detect", "stype", "select", "source", "ibmftp"));
    assertTrue(next.endsWith("img_type=ftp&ftpurl=ftp://ftp.example.com/updates"), next);
    String select = c.page("op_sw_upgrade_select&img_type=ftp&ftpurl=ftp://ftp.example.com/updates").body();
    // The site listing offers two updates found under the path /updates.
    assertTrue(select.contains("value=\"csm-1.0-1.upd\"") && select.contains("value=\"csm-1.0-2.upd\"")
        && select.contains("value=\"/updates\""), select);
    c.post(CONSOLE, "KEY", "op_sw_upgrade_select", "stype", "retrieve", "ptfname", "csm-1.0-2.upd",
        "ptfpath", "/updates", "img_type", "ftp", "ftpurl", "ftp://ftp.example.com/updates");
    await(c, "csm-1.0-2.upd: being retrieved.");
    c.post(CONSOLE, "KEY", "op_sw_level", "stype", "cancel", "ptfname", "csm-1.0-2.upd");
    String level = c.page("op_sw_level").body();
    // After cancel the level page reports the cancellation and no longer lists the update with a
    // status.
    assertTrue(level.contains("The update csm-1.0-2.upd was cancelled.") && !level.contains("csm-1.0-2.upd:"), level);
    // Waiting 3.5 seconds checks that the cancelled retrieval does not come back and report a
    // status later.
    Thread.sleep(3500);
    assertTrue(!c.page("op_sw_level").body().contains("csm-1.0-2.upd:"));
  }

  @Test
  void localSourceWithoutPathComesBackToDetectWithItsMessage() {
    Console c = new Console();
    String next = location(c.post(CONSOLE, "KEY", "op_sw_upgrade_detect", "stype", "select",
        "source", "local", "localpath", ""));
    // An empty local path returns to the detect form, which shows the message and keeps the local
    // choice checked.
    assertTrue(next.endsWith("Key=form&form=op_sw_upgrade_detect"), next);
    String page = c.page("op_sw_upgrade_detect").body();
    assertTrue(page.contains("Enter a path.") && page.contains("value=\"local\" checked"), page);
  }
}
