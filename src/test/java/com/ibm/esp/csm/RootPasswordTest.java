/*
 * Exercises the two console forms that change the root password, sec_syspasswd and admin_root, and
 * checks that the new password is the one accepted at sign-in. Before each test the root.passwd
 * state is saved and Initialized is set to 1; afterwards both are put back, so a changed password
 * does not carry into later tests.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 4: the root password, from sec_syspasswd and admin_root. */
class RootPasswordTest {

  private String csmData;
  private Map<String, String> state;

  @BeforeEach
  void save() {
    state = Console.saveState("root.passwd");
    // The text setData returns is what restore writes back to CSM_DATA.
    csmData = Console.setData("Initialized", "1");
  }

  @AfterEach
  void restore() {
    Console.restoreState(state);
    Console.write(Console.CSM_DATA, csmData);
  }

  private static String change(Console console, String current, String next, String verify) {
    return console.post("/servlet/eSPConfig", "KEY", "sec_syspasswd", "cpassword", current,
        "npassword", next, "vnpassword", verify).body();
  }

  @Test
  void syspasswdChangesTheRootPasswordThatSignsIn() {
    Console console = new Console();
    // Checked in turn: a mismatched verify, an empty verify, a wrong current password, and finally
    // a new password containing a space, which is accepted.
    assertTrue(change(console, "password", "n3wroot", "n3wro0t").contains("The passwords do not match."));
    assertTrue(change(console, "password", "n3wroot", "").contains("Enter a password."));
    assertTrue(change(console, "wrong", "n3wroot", "n3wroot").contains("The current root password is not correct."));
    assertTrue(change(console, "password", "n3w root", "n3w root").contains("The change was made."));
    // A new Console signed in with the new password is let in, while one without as(...) is
    // refused with 401.
    assertEquals(200, new Console().as("root:n3w root").get("/servlet/eSPConfig").statusCode());
    assertEquals(401, new Console().get("/servlet/eSPConfig").statusCode());
  }

  @Test
  void adminRootShowsMismatchOrTheScriptResult() {
    Console console = new Console();
    String mismatch = console.post("/servlet/eSPConfig", "KEY", "admin_root", "curpwd", "password",
        "newpwd", "abc123", "verifypwd", "abc124").body();
    // On a mismatch the form is shown again with its verify field, and the page ends with the
    // mismatch message.
    assertTrue(mismatch.contains("name=\"verifypwd\"") && mismatch.endsWith("do not match.\n"), mismatch);
    String wrong = console.post("/servlet/eSPConfig", "KEY", "admin_root", "curpwd", "nope",
        "newpwd", "abc123", "verifypwd", "abc123").body();
    assertTrue(wrong.contains("The current root password is not correct."), wrong);
    String done = console.post("/servlet/eSPConfig", "KEY", "admin_root", "curpwd", "password",
        "newpwd", "abc123", "verifypwd", "abc123").body();
    assertTrue(done.contains("The operation completed successfully."), done);
    // The successful change is written to the root.passwd state file as the new password.
    assertEquals("abc123", Console.read(Console.STATE.resolve("root.passwd")).trim());
  }

  @Test
  void adminRootDuringSetupGoesOnToTheNetworkStep() {
    // With Initialized at 0 the console is in setup, so a successful change moves on to the
    // network form, found by its ipaddr field.
    Console.setData("Initialized", "0");
    String next = new Console().post("/servlet/eSPConfig", "KEY", "admin_root", "curpwd", "password",
        "newpwd", "abc123", "verifypwd", "abc123").body();
    assertTrue(next.contains("name=\"ipaddr\""), next);
  }
}
