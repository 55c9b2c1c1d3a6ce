/*
 * Drives the CSMNav servlet through the test Console helper and checks the HTML it returns. The
 * first test walks the frameset, the collapsed and opened menu, and the docs, banner, splash and
 * help pages. The second posts the password form and checks what the page echoes back.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

/** Job 45: the web-host side's frames, menu, docs, banner, splash and help. */
class WebHostTest {

  @Test
  void framesMenuAndPagesShow() {
    Console console = new Console().as(null);
    String index = console.get("/servlet/CSMNav").body();
    // The index is a frameset. Its content frame, navTargetFrame, starts on the splash page, and
    // the menu's links aim at that frame.
    assertTrue(index.contains("Key=banner") && index.contains("Key=menu")
        && index.contains("name=\"navTargetFrame\" src=\"/servlet/CSMNav?Key=splash\""), index);
    String menu = console.get("/servlet/CSMNav?Key=menu").body();
    // The collapsed menu holds only a toggle link carrying f=1 and no docs link. Fetching with f=1
    // gives the opened menu.
    assertTrue(menu.contains("/servlet/CSMNav?Key=menu&f=1>") && !menu.contains("Key=docs"), menu);
    String open = console.get("/servlet/CSMNav?Key=menu&f=1").body();
    // In the opened menu the docs link loads into the content frame, while the eSPConfig link uses
    // target=_top and replaces the whole frameset.
    assertTrue(open.contains("Key=docs target=navTargetFrame>Documentation</a>")
        && open.contains("href=/servlet/eSPConfig target=_top>"), open);
    assertTrue(console.get("/servlet/CSMNav?Key=docs").body().contains("Change your password"));
    assertTrue(console.get("/servlet/CSMNav?Key=banner").body().contains("Server Appliance Console"));
    assertTrue(console.get("/servlet/CSMNav?Key=splash").body().contains("The web host is working."));
    assertTrue(console.get("/servlet/CSMNav?Key=help&help=webhost").body().contains("read the documentation"));
    // An unknown help topic must not fall back to the webhost help text.
    assertFalse(console.get("/servlet/CSMNav?Key=help&help=nosuch").body().contains("read the documentation"));
  }

  @Test
  void passwordFormShowsTheUserIdAsTextAndAFailureAsText() {
    Console console = new Console().as(null);
    // The two new passwords differ only in their last character, so the page must report a
    // mismatch. The user ID holds an ampersand to test escaping.
    String page = console.post("/servlet/CSMNav", "KEY", "user_passwd", "userid", "ann & bob", "oldpasswd", "x",
        "passwd", "abcdef", "rpasswd", "abcdeg").body();
    // The user ID is echoed into a value attribute with & written as &amp;, so the text cannot end
    // the attribute early.
    assertTrue(page.contains("value=\"ann &amp; bob\"") && page.contains("The passwords do not match."), page);
    String failed = console.post("/servlet/CSMNav", "KEY", "user_passwd", "userid", "ann").body();
    // Posting only a user ID, with no password fields, makes the page report a
    // NullPointerException. It must also hold no "String sequence.
    assertTrue(failed.contains("NullPointerException") && !failed.contains("\"String"), failed);
  }
}
