/*
 * Exercises configuration backup, restore and FTP copy, and home-data backup and restore, through
 * the console's forms. Each post is checked only for a 302 to the expected frame page; the page is
 * then fetched separately to read its message. Setup saves the network state file, sets
 * Initialized=1 in csm.data, keeps any existing backup log and removes the configuration backup
 * directory, so each test starts with no backup. Teardown restores these and deletes the backup,
 * the server-side copy directories and the home directory the tests create. The FTP server's files
 * are checked in a directory named after the host under the state directory.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 23 and 24: configuration backup, copy and restore; home-data backup and restore. */
class BackupTest {

  private static final String CONSOLE = "/servlet/eSPConfig";
  private static final Path CONFIG_BACKUP = Paths.get("/backup/config");
  private static final Path SERVER = Console.STATE.resolve("servers/ftp.example.com");
  private static final Path HOME = Console.STATE.resolve("home/i910probe");
  private static final Path LOG = Paths.get("/backup/backup.log");

  private Map<String, String> state;
  private String csmData;
  private String log;

  @BeforeEach
  void save() throws Exception {
    state = Console.saveState("network");
    // setData returns the former text of csm.data, which teardown writes back unchanged.
    csmData = Console.setData("Initialized", "1");
    // null records that no log existed, so teardown deletes the log the test produced instead of
    // rewriting it.
    log = Files.exists(LOG) ? Console.read(LOG) : null;
    delete(CONFIG_BACKUP);
  }

  @AfterEach
  void restore() throws Exception {
    Console.restoreState(state);
    Console.write(Console.CSM_DATA, csmData);
    if (log != null) {
      Files.writeString(LOG, log);
    } else {
      Files.deleteIfExists(LOG);
    }
    for (Path p : new Path[] {CONFIG_BACKUP, SERVER.resolve("i910conf"), SERVER.resolve("i910home"), HOME}) {
      delete(p);
    }
  }

  private static void delete(Path p) throws Exception {
    if (Files.exists(p)) {
      try (Stream<Path> s = Files.walk(p)) {
        // Reverse order visits children before their parent, so each directory is empty when it is
        // deleted. Failed deletes are ignored.
        s.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
      }
    }
  }

  private static void redirects(HttpResponse<String> r, String page) {
    assertEquals(302, r.statusCode());
    // The Location must end with the frame URL for the given page. The response headers become the
    // failure message.
    assertTrue(r.headers().firstValue("Location").orElse("").endsWith("Key=form&form=" + page),
        r.headers().toString());
  }

  @Test
  void configurationBackupCopiedOutAndInThenRestored() throws Exception {
    Console c = new Console();
    // Setup deleted the backup directory, so the page reports no backup and a restore must come
    // back with a message.
    assertTrue(c.page("op_conf_restore").body().contains("No configuration backup exists."));
    redirects(c.post(CONSOLE, "KEY", "op_conf_restore", "stype", "restore"), "op_conf_restore");
    assertTrue(c.page("op_conf_restore").body().contains("there is no configuration backup to restore"));

    redirects(c.post(CONSOLE, "KEY", "op_conf_backup", "stype", "newbackup"), "op_conf_backup");
    // Takes the host name from the saved network file; the backup listing is expected to contain
    // that name followed by a dash.
    String host = state.get("network").replaceAll("(?s).*hostname=([^\n]*).*", "$1");
    String page = c.page("op_conf_backup").body();
    assertTrue(page.contains("The change was made.") && page.contains(host + "-"), page);

    // Changing the host name and seeing it in the page title makes the later restore visible once
    // the old name returns.
    Console.write(Console.STATE.resolve("network"), state.get("network").replace("hostname=" + host, "hostname=i910changed"));
    assertTrue(c.get(CONSOLE).body().contains("<title>i910changed:"));
    redirects(c.post(CONSOLE, "KEY", "op_conf_restore", "stype", "restore"), "op_conf_restore");
    assertTrue(c.page("op_conf_restore").body().contains("Restart the appliance"));
    assertTrue(c.get(CONSOLE).body().contains("<title>" + host + ":"));

    String[] copy = {"host", "ftp.example.com", "dir", "i910conf", "filename", "saved.tar.gz",
        "userid", "anonymous", "passwd", "me@example.com"};
    redirects(c.post(CONSOLE, concat(new String[] {"KEY", "op_conf_copy_out"}, copy)), "op_conf_backup");
    assertTrue(Files.isRegularFile(SERVER.resolve("i910conf/saved.tar.gz")));
    // With the local backup removed, the saved.tar.gz entry on the restore page can only come from
    // the copy in.
    delete(CONFIG_BACKUP);
    redirects(c.post(CONSOLE, concat(new String[] {"KEY", "op_conf_copy_in"}, copy)), "op_conf_restore");
    page = c.page("op_conf_restore").body();
    assertTrue(page.contains("The change was made.") && page.contains("saved.tar.gz ("), page);
  }

  private static String[] concat(String[] a, String[] b) {
    return Stream.concat(Stream.of(a), Stream.of(b)).toArray(String[]::new);
  }

  @Test
  void copyWithoutFileNameOrFromUnknownServerComesBackWithItsMessage() {
    Console c = new Console();
    // dir holds markup and filename is empty. The form must name the missing file and echo the
    // host and the escaped directory back.
    redirects(c.post(CONSOLE, "KEY", "op_conf_copy_out", "host", "ftp.example.com", "dir", "d<b>",
        "filename", "", "userid", "u", "passwd", "p"), "op_conf_copy_out");
    String page = c.page("op_conf_copy_out").body();
    assertTrue(page.contains("Enter the file name of the backup on the server.")
        && page.contains("value=\"ftp.example.com\"") && page.contains("value=\"d&lt;b&gt;\""), page);
    redirects(c.post(CONSOLE, "KEY", "op_conf_copy_in", "host", "nowhere.example.com", "dir", "d",
        "filename", "f", "userid", "a\"b", "passwd", "p"), "op_conf_copy_in");
    page = c.page("op_conf_copy_in").body();
    assertTrue(page.contains("cannot connect to nowhere.example.com") && page.contains("value=\"a&quot;b\""), page);
  }

  /**
   * Posts empty credentials. The i910home path is one of the server directories teardown deletes.
   */
  private static HttpResponse<String> homeBackup(Console c, String type, String server) {
    return c.post(CONSOLE, "KEY", "op_home_backup", "stype", "submit", "backuptype", type,
        "ftpserver", server, "ftppath", "i910home", "userid", "", "passwd", "");
  }

  @Test
  void homeDataBackedUpFullThenIncrementalViewedAndRestored() throws Exception {
    Files.createDirectories(HOME);
    Files.writeString(HOME.resolve("a.txt"), "one");
    Console c = new Console();
    redirects(homeBackup(c, "full", "ftp.example.com"), "op_home_backup");
    assertTrue(c.page("op_home_backup").body().contains("The home data were backed up."));
    String view = c.page("op_home_backup_view").body();
    assertTrue(view.contains("The last backup completed successfully.") && view.contains("Final RC: 0")
        && view.contains("home/i910probe/a.txt"), view);
    // A lock file holding this JVM's pid marks a backup as running. While it exists the view
    // reports work in progress and shows no final return code. It is deleted before the assertion,
    // so a failure leaves no lock behind.
    Path lock = Paths.get("/backup/.backupData.running");
    Files.writeString(lock, ProcessHandle.current().pid() + "\n");
    view = c.page("op_home_backup_view").body();
    Files.delete(lock);
    assertTrue(view.contains("A backup or restore is in progress.") && !view.contains("Final RC"), view);

    Files.writeString(HOME.resolve("b.txt"), "two");
    homeBackup(c, "incremental", "ftp.example.com");
    view = c.page("op_home_backup_view").body();
    // The incremental after adding b.txt lists only that file.
    assertTrue(view.contains("home/i910probe/b.txt") && !view.contains("a.txt"), view);
    homeBackup(c, "incremental", "ftp.example.com");
    view = c.page("op_home_backup_view").body();
    // A second incremental with no changes reports that nothing was backed up.
    assertTrue(view.contains("No file has changed since the last backup, so nothing was backed up."), view);

    // The full backup holds a.txt as "one" and only the incremental holds b.txt. Restoring both
    // contents therefore needs both backups.
    Files.writeString(HOME.resolve("a.txt"), "changed");
    Files.delete(HOME.resolve("b.txt"));
    redirects(c.post(CONSOLE, "KEY", "op_home_restore", "stype", "submit", "ftpserver", "ftp.example.com",
        "ftppath", "i910home", "userid", "", "passwd", ""), "op_home_restore");
    assertTrue(c.page("op_home_restore").body().contains("The home data were restored."));
    assertEquals("one", Files.readString(HOME.resolve("a.txt")));
    assertEquals("two", Files.readString(HOME.resolve("b.txt")));
  }

  @Test
  void homeBackupWithoutServerNameOrToUnknownServerShowsItsMessage() {
    Console c = new Console();
    homeBackup(c, "full", "");
    assertTrue(c.page("op_home_backup").body().contains("Enter the name of the server."));
    homeBackup(c, "full", "nowhere&co.example.com");
    String form = c.page("op_home_backup").body();
    // The ampersand in the server name is echoed escaped as &amp; in the form.
    assertTrue(form.contains("The server could not be reached.")
        && form.contains("value=\"nowhere&amp;co.example.com\""), form);
  }
}
