/*
 * Checks the console's frame pages: the menu, the form and navigation framesets, help lookup and
 * the splash summary. The menu's f parameter is a row of eight digits, one per folder, where 1
 * means open. The tests check folded and unfolded menus, check that every link with all folders
 * open names a page class in the modules source directory, and check that injected markup is
 * escaped. Help must fall back both for unknown names and for paths that climb out of the help
 * directory.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.Test;

/** Job 3: the console frame's menu, form and navigation frames, help and the splash page. */
class ConsoleFrameTest {

  @Test
  void menuFoldersOpenAndCloseAndEveryLinkNamesAPage() {
    Console console = new Console();
    String closed = console.page("asm_menu").body();
    assertTrue(closed.contains("Key=Appliance target=navTargetFrame>Home</a>"), closed);
    assertTrue(closed.contains("alt=\"Open Network\"") && closed.contains("mbarrow.gif"), closed);
    assertFalse(closed.contains("form=config_adap"), closed);
    // The closed first folder links to f with its digit set to 1, which opens it.
    assertTrue(closed.contains("Key=asm_menu&f=10000000>"), closed);

    String open = console.page("asm_menu&f=10000000").body();
    assertTrue(open.contains("Key=form&form=config_adap target=navTargetFrame>Network adapters</a>"), open);
    // Once open, the folder links back with its digit set to 0, which closes it.
    assertTrue(open.contains("Key=asm_menu&f=00000000>") && !open.contains("form=config_time"), open);

    String all = console.page("asm_menu&f=11111111").body();
    // Counts both direct links (Key=x) and framed links (Key=form&form=x). Group 2 is the page
    // name in either form.
    Matcher link = Pattern.compile("href=/servlet/eSPConfig\\?Key=(form&form=)?(\\w+)").matcher(all);
    int links = 0;
    for (; link.find(); links++) {
      String page = link.group(2);
      assertTrue(Files.exists(Paths.get("src/main/java/com/ibm/esp/csm/modules/" + page + ".java")), page);
    }
    // With every folder open the menu has exactly 59 links.
    assertEquals(59, links);
    assertTrue(all.contains("Key=form&form=op_sw_level target"), all);
    String odd = console.page("asm_menu&f=11111111%3Cb%3E").body();
    // The malformed f must not echo markup, and the menu renders as if all folders were closed.
    assertTrue(!odd.contains("<b>") && odd.contains("Key=asm_menu&f=10000000>"), odd);
  }

  @Test
  void formAndNavigationFrameTheirPages() {
    Console console = new Console();
    String form = console.page("form&form=config_dns&d=ftpd").body();
    // Extra query parameters pass through to the wrapped page. Without a buttons parameter the
    // lower frame shows the blank page.
    assertTrue(form.contains("src=\"eSPConfig?Key=config_dns&d=ftpd\"")
        && form.contains("src=\"eSPConfig?Key=blank\""), form);
    String buttons = console.page("form&form=op_sw_level&buttons=op_sw_level_submit").body();
    assertTrue(buttons.contains("src=\"eSPConfig?Key=op_sw_level_submit\""), buttons);
    String nav = console.page("navigation&nav=config_dns").body();
    assertTrue(nav.contains("href=\"eSPConfig?Key=config_dns\""), nav);
    // Page names and parameters are entity-escaped inside the frame src.
    assertTrue(console.page("form&form=a%3Cb%3E&d=a%26b").body().contains("Key=a&lt;b&gt;&d=a&amp;b\""));
    assertTrue(console.page("navigation&nav=%3Cb%3E").body().contains("Key=&lt;b&gt;\""));
  }

  @Test
  void helpShowsThePageOrTheFallback() {
    Console console = new Console();
    assertTrue(console.page("help&help=op_shutdown").body().contains("Reboot restarts the appliance"));
    String missing = console.page("help&help=nosuch").body();
    assertTrue(missing.contains("No help is available for helps/nosuch"), missing);
    String outside = console.page("help&help=../init_passwd").body();
    // A path climbing out with .. gets the same fallback as a missing page.
    assertTrue(outside.contains("No help is available for helps/../init_passwd"), outside);
  }

  @Test
  void splashShowsUptimeServerStateVersionAndBuildDate() throws Exception {
    String splash = new Console().page("splash_page&titlekey=Asm_Menu_Title13&tpart=splash_desc").body();
    // The first field of /proc/uptime is seconds. For example, 200000 seconds gives 2 days and 55
    // hours, and 55 % 24 = 7, so the page shows "2 days 7 hours".
    long secs = (long) Double.parseDouble(Files.readString(Paths.get("/proc/uptime")).split(" ")[0]);
    assertTrue(splash.contains("<h1>System summary</h1>") && splash.contains("running normally"), splash);
    assertTrue(splash.contains(secs / 86400 + " days " + (secs / 3600) % 24 + " hours"), splash);
    assertTrue(splash.contains("<td>" + Files.readString(Paths.get("/opt/CSM/release")).trim()), splash);
    assertTrue(splash.matches("(?s).*Web server</td><td>(Running|Stopped)</td>.*"), splash);
    assertTrue(splash.matches("(?s).*Build date</td><td>\\w+ \\d+, \\d{4}.*"), splash);
  }
}
