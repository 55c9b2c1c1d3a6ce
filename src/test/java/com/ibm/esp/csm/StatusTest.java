/*
 * Compares the status pages with figures read directly from /proc, df, dpkg-query and this
 * process, and where a figure moves it accepts any value between a reading taken before the page
 * and one taken after. Most pages go through nowTwiceThenOlder, which asks for a current snapshot
 * twice, checks that both new entries appear in the history listing, and opens the older of them.
 * The history folder's entries are listed before each test and any entry added during it is
 * deleted afterwards, deepest paths first. Further tests check that adapter aliases are left out
 * and that odd snapshot names, commands and adapter names are refused or shown escaped.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 37 to 44: the status pages show this machine's figures now and from their history. */
class StatusTest {

  /**
   * Folder of saved snapshots, one entry per snapshot name.
   */
  private static final Path HISTORY = Console.STATE.resolve("history");
  private final Console console = new Console();
  /**
   * Snapshot names present before the test, kept so only new ones are deleted and counted.
   */
  private List<String> before;

  @BeforeEach
  void listSnapshots() {
    before = snapshots();
  }

  @AfterEach
  void removeNewSnapshots() throws IOException {
    for (String name : snapshots()) {
      if (!before.contains(name)) {
        try (Stream<Path> files = Files.walk(HISTORY.resolve(name))) {
          // Reverse order puts each path's children before it, so every folder is already empty
          // when deleted.
          for (Path f : files.sorted(Comparator.reverseOrder()).collect(Collectors.toList())) {
            Files.delete(f);
          }
        }
      }
    }
  }

  @Test
  void adapterPageListsInterfacesAndShowsTheirCounters() {
    String adapters = console.page("status_adap").body();
    assertTrue(adapters.contains("Key=status_adapter_submit&adapter=lo\""), adapters);
    assertTrue(adapters.contains("Key=status_adapter_submit&adapter=eth0\""), adapters);
    long low = received("lo");
    // The page's received byte count for lo must lie between the /proc/net/dev readings taken
    // before and after it.
    String now = nowTwiceThenOlder("status_adapter", "&adapter=lo")[0];
    long bytes = Long.parseLong(find(now, "<th>Received lo</th><td>(\\d+)</td>"));
    assertTrue(low <= bytes && bytes <= received("lo"), now);
  }

  @Test
  void adapterListSkipsAliases() {
    Map<String, String> saved = Console.saveState("devices");
    try {
      // Appends an alias line eth0:7 to the devices state; the page must still list eth0 but leave
      // out the alias.
      Console.write(Console.STATE.resolve("devices"), saved.get("devices") + "eth0:7 10.9.9.9 255.0.0.0\n");
      String adapters = console.page("status_adap").body();
      assertTrue(adapters.contains("adapter=eth0\"") && !adapters.contains("eth0:7"), adapters);
    } finally {
      Console.restoreState(saved);
    }
  }

  @Test
  void diskPageShowsDf() {
    // Second line of df -P -k output split on whitespace: field 0 is the file system and field 1
    // its size in kB.
    String[] df = run("df", "-P", "-k", "/").split("\n")[1].split("\\s+");
    String now = nowTwiceThenOlder("status_disk", "")[0];
    assertTrue(now.contains("<tr><td>" + df[0] + "</td><td>" + df[1] + "</td>"), now);
    assertTrue(now.contains("<td>/</td></tr>") && !now.contains("$disk["), now);
  }

  @Test
  void kernelPageShowsInterruptAndPageCounters() {
    long intr = stat("/proc/stat", "intr");
    long pagein = stat("/proc/vmstat", "pgpgin");
    String now = nowTwiceThenOlder("status_kernel", "")[0];
    long shown = Long.parseLong(find(now, "<th>Interrupts in all</th><td>(\\d+)</td>"));
    assertTrue(intr <= shown && shown <= stat("/proc/stat", "intr"), now);
    long pages = Long.parseLong(find(now, "<th>Pages read in</th><td>(\\d+)</td>"));
    assertTrue(pagein <= pages && pages <= stat("/proc/vmstat", "pgpgin"), now);
  }

  @Test
  void loadPageShowsLoadAverageWithItsOwnBottom() {
    // Field 2 of /proc/loadavg is the 15-minute average; it can change during the request, so
    // either reading is accepted.
    String before = Console.read(Paths.get("/proc/loadavg")).split(" ")[2];
    String now = nowTwiceThenOlder("status_load", "")[0];
    String after = Console.read(Paths.get("/proc/loadavg")).split(" ")[2];
    String shown = find(now, "<th>Load, last 15 minutes</th><td>([0-9.]+)</td>");
    assertTrue(shown.equals(before) || shown.equals(after), now);
    assertTrue(now.trim().endsWith("</html>") && !now.contains("$loadAvgStats"), now);
  }

  @Test
  void memoryPageShowsMeminfo() {
    String total = find(Console.read(Paths.get("/proc/meminfo")), "MemTotal:\\s+(\\d+)");
    String now = nowTwiceThenOlder("status_mem", "")[0];
    assertTrue(now.contains("<th>Memory in all (kB)</th><td>" + total + "</td>"), now);
    assertFalse(now.contains("$SwapFree"), now);
  }

  @Test
  void processPageShowsThisProcess() {
    String now = nowTwiceThenOlder("status_proc", "")[0];
    // Looks for a line with a first column, spaces, then this JVM's pid followed by a space.
    assertTrue(Pattern.compile("\n\\S+ +" + ProcessHandle.current().pid() + " ").matcher(now).find(), now);
  }

  @Test
  void systemPageShowsProcStat() {
    long ctxt = stat("/proc/stat", "ctxt");
    String now = nowTwiceThenOlder("status_system", "")[0];
    long shown = Long.parseLong(find(now, "<th>Context switches</th><td>(\\d+)</td>"));
    assertTrue(ctxt <= shown && shown <= stat("/proc/stat", "ctxt"), now);
    // The btime boot time does not change, so it must appear exactly.
    assertTrue(now.contains("<td>" + stat("/proc/stat", "btime") + "</td>"), now);
  }

  @Test
  void packagePageListsInstalledPackages() {
    // The ${Version} format makes dpkg-query print only perl's version, trimmed before comparing.
    String version = run("dpkg-query", "-W", "-f", "${Version}", "perl").trim();
    String page = console.page("status_query_rpm").body();
    assertTrue(page.contains("<tr><td>perl</td><td>" + version + "</td></tr>"), page);
  }

  @Test
  void snapshotNamesWithShellCharactersAreRefused() {
    // Names with a semicolon are refused with no table; names with markup are echoed escaped in
    // the error text.
    String disk = console.page("status_disk&filename=" + Console.encode("now;id")).body();
    assertTrue(disk.contains("The operation failed.") && !disk.contains("<table"), disk);
    String adapter = console.page("status_adapter&filename=now&adapter=" + Console.encode("lo;id")).body();
    assertTrue(adapter.contains("The operation failed.") && !adapter.contains("<table"), adapter);
    String system = console.page("status_system&filename=" + Console.encode("now;id")).body();
    assertTrue(system.contains("no status snapshot named now;id") && !system.contains("<table"), system);
    for (String page : new String[] {"kernel", "load", "mem", "proc", "system"}) {
      String shown = console.page("status_" + page + "&filename=" + Console.encode("a <b>")).body();
      assertTrue(shown.contains("no status snapshot named a &lt;b&gt;"), shown);
    }
  }

  @Test
  void commandAndAdapterAreShownAsText() {
    for (String page : new String[] {"adapter", "disk", "kernel", "load", "mem", "proc", "system"}) {
      // The command and adapter values go into the wrapper frame's query escaped, so no raw tag
      // remains.
      String frame = console.page("status_" + page + "_submit&command=" + Console.encode("a<b>")
          + "&adapter=" + Console.encode("c\"d")).body();
      assertTrue(frame.contains("command=a&lt;b&gt;&") && frame.contains("adapter=c&quot;d")
          && !frame.contains("<b>"), frame);
    }
    String adapter = console.page("status_adapter&adapter=" + Console.encode("a<b>")).body();
    assertTrue(adapter.contains("statistics: a&lt;b&gt;</h1>"), adapter);
  }

  /**
   * Shows the page now twice a second apart, sees both snapshots listed, opens the older one
   * through its wrapper page and returns the pages {second now, older snapshot}.
   */
  private String[] nowTwiceThenOlder(String page, String extra) {
    // The _submit page is a wrapper whose frame source points back at the plain page with
    // filename=now.
    assertTrue(console.page(page + "_submit&filename=now" + extra).body()
        .contains("src=\"/servlet/eSPConfig?Key=" + page + "&filename=now"));
    console.page(page + "&filename=now" + extra);
    // The 1.1 s pause lets the two requests make two separate history entries, which the count of
    // 2 below checks.
    sleep();
    String now = console.page(page + "&filename=now" + extra).body();
    List<String> taken = snapshots();
    taken.removeAll(before);
    assertEquals(2, taken.size(), taken.toString());
    String list = console.page(page + extra).body();
    for (String name : taken) {
      // The listing links each snapshot with its name as link text, dots replaced by spaces.
      assertTrue(list.contains("filename=" + name + "\" target=\"_parent\">" + name.replace('.', ' ') + "</a>"), list);
    }
    // snapshots sorts names in reverse, so index 1 is the lower-sorting entry, taken here as the
    // older one.
    String older = taken.get(1);
    String frame = console.page(page + "_submit&filename=" + older + extra).body();
    // The wrapper's script swaps the Key in the location for the plain page's key, keeping the
    // other parameters.
    assertTrue(frame.contains("location.search.replace(/Key=\\w+/, \"Key=" + page + "\")"), frame);
    String shown = console.page(page + "&filename=" + older + extra).body();
    assertTrue(shown.contains(older.replace('.', ' ')) && shown.trim().endsWith("</html>"), shown);
    return new String[] {now, shown};
  }

  private static List<String> snapshots() {
    // With no history folder yet, an empty modifiable list is returned so callers can still call
    // removeAll on it.
    if (!Files.isDirectory(HISTORY)) {
      return new java.util.ArrayList<>();
    }
    try (Stream<Path> names = Files.list(HISTORY)) {
      return names.map(p -> p.getFileName().toString()).sorted(Comparator.reverseOrder())
          .collect(Collectors.toList());
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
  }

  private static String find(String text, String regex) {
    Matcher m = Pattern.compile(regex).matcher(text);
    // Fails showing the whole text when the pattern is absent; otherwise returns the first capture
    // group of the first match.
    assertTrue(m.find(), text);
    return m.group(1);
  }

  /** The first number after a keyword at the start of a line of a /proc file. */
  private static long stat(String file, String keyword) {
    // (?m) lets ^ match at each line start: for a line "intr 12345 0 1 ..." and keyword intr the
    // result is 12345.
    return Long.parseLong(find(Console.read(Paths.get(file)), "(?m)^" + keyword + " (\\d+)"));
  }

  private static long received(String adapter) {
    // For a line "lo: 1234 ..." gives 1234, the first figure after the colon, which /proc/net/dev
    // uses for received bytes.
    return Long.parseLong(find(Console.read(Paths.get("/proc/net/dev")), adapter + ":\\s*(\\d+)"));
  }

  private static String run(String... command) {
    try {
      Process p = new ProcessBuilder(command).start();
      // All output is read before waitFor, so the child cannot stall on a full output pipe.
      String out = new String(p.getInputStream().readAllBytes());
      p.waitFor();
      return out;
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }

  private static void sleep() {
    try {
      Thread.sleep(1100);
    } catch (InterruptedException e) {
      throw new IllegalStateException(e);
    }
  }
}
