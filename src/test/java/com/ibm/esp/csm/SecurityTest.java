/*
 * Exercises the security pages over HTTP: vendor administrators, daemon access rules, allowed
 * hosts, Linux users and a user's own password. Before each test the state files and the
 * administrator password file are saved; after it they are put back, the password file is deleted
 * if it did not exist before, and the test users' home folders are removed. submit posts a form
 * and, on a redirect, loads the form page it names, so each test checks the page a browser would
 * end on.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Jobs 27 to 30 and 46: vendor administrators, daemon access rules, allowed hosts, Linux users, user password. */
class SecurityTest {

  /**
   * The administrator password file changes as vendor administrators are added or edited, so it is
   * saved and restored around each test.
   */
  private static final Path ADMINS = Paths.get("/opt/IBMHTTPServer/conf/admin.passwd");
  /**
   * Home folder root that users are created under; it appears in the filesystem choice and in the
   * listed home paths.
   */
  private static final String HOME = "/var/lib/csm-standin/home";

  private final Console console = new Console();
  private Map<String, String> saved;
  private String admins;

  @BeforeEach
  void save() {
    saved = Console.saveState("users", "tcpwrappers", "allowed_hosts");
    // null records that the file did not exist, so restore deletes it rather than writing back
    // text.
    admins = Files.exists(ADMINS) ? Console.read(ADMINS) : null;
  }

  @AfterEach
  void restore() throws Exception {
    Console.restoreState(saved);
    if (admins == null) {
      Files.deleteIfExists(ADMINS);
    } else {
      Console.write(ADMINS, admins);
    }
    // Only the users these tests create have their home folders removed.
    for (String u : new String[] {"i11ann", "i11bob", "i11web"}) {
      deleteTree(new File(HOME, u));
    }
  }

  private static void deleteTree(File f) {
    // listFiles returns null for a plain file or a missing path, which ends the recursion; the
    // return value of delete is ignored, so a missing path is not an error.
    File[] children = f.listFiles();
    for (int i = 0; children != null && i < children.length; i++) {
      deleteTree(children[i]);
    }
    f.delete();
  }

  /** Posts a form to the console and returns the page the browser ends on (a redirect to Key=form&form=X shows X). */
  private String submit(String... fields) {
    HttpResponse<String> r = console.post("/servlet/eSPConfig", fields);
    // A 302 must point at a form page; any other status returns that response's body as it is.
    if (r.statusCode() == 302) {
      String to = r.headers().firstValue("Location").orElse("");
      assertTrue(to.contains("Key=form&form="), to);
      // indexOf finds the second "form" in "Key=form&form=", since the first is followed by "&":
      // "...?Key=form&form=sec_admin_list" gives "sec_admin_list".
      return console.page(to.substring(to.indexOf("form=") + 5)).body();
    }
    return r.body();
  }

  @Test
  void vendorAdministratorsAreAddedChangedAndDeleted() {
    assertTrue(submit("KEY", "sec_admin_add", "userid", "i11ven1", "password", "pw1", "vpassword", "pw1")
        .contains("The administrator was created."));
    // The add returns the administrator list, which must show both new IDs.
    String list = submit("KEY", "sec_admin_add", "userid", "i11ven2", "password", "pw2", "vpassword", "pw2");
    assertTrue(list.contains("value=\"i11ven1\"") && list.contains("value=\"i11ven2\""), list);

    String edit = submit("KEY", "sec_admin_list", "stype", "edit", "userid", "i11ven2");
    assertTrue(edit.contains("name=\"userid\" value=\"i11ven2\""), edit);
    // Taken before the edit so the line for i11ven2 in the password file can be compared
    // afterwards.
    String before = Console.read(ADMINS);
    assertTrue(submit("KEY", "sec_admin_edit", "userid", "i11ven2", "password", "new2", "vpassword", "new2")
        .contains("The change was made."));
    // The text from "i11ven2:" to the end of the file before the edit must be gone, so the stored
    // password entry changed.
    assertFalse(Console.read(ADMINS).contains(before.substring(before.indexOf("i11ven2:"))));

    list = submit("KEY", "sec_admin_list", "stype", "delete", "userid", "i11ven1");
    assertTrue(list.contains("The administrator was deleted.") && !list.contains("i11ven1"), list);
    // Deleting root, the ID this console signs in as, is refused.
    assertTrue(submit("KEY", "sec_admin_list", "stype", "delete", "userid", "root")
        .contains("You cannot delete your own administrator ID."));
    // sec_admin_del deletes by ID directly; a second delete of the same ID reports it is not a
    // vendor administrator.
    assertTrue(submit("KEY", "sec_admin_del", "userid", "i11ven2")
        .contains("The administrator (vendor) was deleted."));
    assertTrue(submit("KEY", "sec_admin_del", "userid", "i11ven2")
        .contains("The user ID is not a vendor administrator."));
  }

  @Test
  void mismatchedAdministratorPasswordsComeBackToTheForm() {
    String add = submit("KEY", "sec_admin_add", "userid", "i11ven3", "password", "pw1", "vpassword", "pw2");
    assertTrue(add.contains("The passwords do not match.") && add.contains("value=\"i11ven3\""), add);
    // Empty passwords are refused before being compared.
    assertTrue(submit("KEY", "sec_admin_add", "userid", "i11ven3", "password", "", "vpassword", "")
        .contains("Enter the password."));
    String edit = submit("KEY", "sec_admin_edit", "userid", "i11ven3", "password", "pw1", "vpassword", "pw2");
    assertTrue(edit.contains("The passwords do not match.") && edit.contains("value=\"i11ven3\""), edit);
  }

  @Test
  void adminFormsShowMarkupAsTextAndSkipProvConfComments() {
    // The ID is shown escaped in the form value, so markup in it is not rendered.
    assertTrue(submit("KEY", "sec_admin_add", "userid", "a<b>", "password", "pw1", "vpassword", "pw1")
        .contains("value=\"a&lt;b&gt;\""));
    Path conf = Paths.get("/opt/CSM/conf/prov.conf");
    String text = Console.read(conf);
    try {
      // A comment and a blank line are put at the top of prov.conf; the list page must still
      // render, and the original text is written back in finally.
      Console.write(conf, "# vendor group\n\n" + text);
      assertTrue(console.page("sec_admin_list").body().contains("value=\"sec_admin_list\""));
    } finally {
      Console.write(conf, text);
    }
  }

  @Test
  void accessRuleFormsKeepQuotesAndMarkup() {
    String add = submit("KEY", "sec_daccess_add", "stype", "add", "daemon", "ftpd", "iplist", "<b>", "exceptlist", "o'neil");
    // Angle brackets and the apostrophe come back escaped in the form values.
    assertTrue(add.contains("value=\"&lt;b&gt;\"") && add.contains("value=\"o&#39;neil\""), add);
    submit("KEY", "sec_daccess_add", "stype", "add", "daemon", "ftpd", "iplist", "10.4.4. \"lan\" LOCAL");
    String edit = submit("KEY", "sec_daccess", "stype", "edit", "daemon", "ftpd", "selection", "10.4.4. \"lan\" LOCAL");
    // The selected rule's quotes are escaped so the whole rule survives as one value attribute.
    assertTrue(edit.contains("name=\"selection\" value=\"10.4.4. &quot;lan&quot; LOCAL\""), edit);
    assertTrue(submit("KEY", "sec_daccess_edit", "stype", "submit", "daemon", "ftpd", "selection", "10.4.4. \"lan\" LOCAL",
        "iplist", "10.4.4.", "exceptlist", "o'neil").contains("The change was made."));
    // The saved rule keeps the except list exactly as typed, apostrophe included.
    assertTrue(Console.read(Console.STATE.resolve("tcpwrappers")).contains("ftpd: 10.4.4. EXCEPT o'neil"));
  }

  @Test
  void daemonAccessRulesAreAddedEditedAndDeleted() {
    String ftp = submit("KEY", "sec_daccess_add", "stype", "add", "daemon", "ftpd",
        "iplist", "10.1.1. .example.com", "exceptlist", "10.1.1.9");
    assertTrue(ftp.contains("The change was made.") && ftp.contains("ftpd access rules"), ftp);
    assertTrue(ftp.contains("<td>10.1.1.</td><td>EXCEPT</td><td>10.1.1.9</td>"), ftp);
    assertTrue(ftp.contains("<td>.example.com</td><td>&nbsp;</td><td>&nbsp;</td>"), ftp);
    String telnet = submit("KEY", "sec_daccess_add", "stype", "add", "daemon", "telnetd",
        "iplist", "ALL", "exceptlist", ".evil.org");
    // The telnetd page lists only telnetd rules, not the ftpd rules added above.
    assertTrue(telnet.contains("<td>ALL</td><td>EXCEPT</td><td>.evil.org</td>") && !telnet.contains("10.1.1."), telnet);

    String edit = submit("KEY", "sec_daccess", "stype", "edit", "daemon", "ftpd",
        "selection", "10.1.1. .example.com EXCEPT 10.1.1.9");
    assertTrue(edit.contains("value=\"10.1.1. .example.com\"") && edit.contains("value=\"10.1.1.9\""), edit);
    ftp = submit("KEY", "sec_daccess_edit", "stype", "submit", "daemon", "ftpd",
        "selection", "10.1.1. .example.com EXCEPT 10.1.1.9", "iplist", "10.1.1.", "exceptlist", "10.1.1.7");
    assertTrue(ftp.contains("<td>10.1.1.</td><td>EXCEPT</td><td>10.1.1.7</td>") && !ftp.contains("example"), ftp);

    telnet = submit("KEY", "sec_daccess", "stype", "delete", "daemon", "telnetd", "selection", "ALL EXCEPT .evil.org");
    assertTrue(telnet.contains("The change was made.") && !telnet.contains(".evil.org"), telnet);
    // Delete without a selection asks for one.
    assertTrue(submit("KEY", "sec_daccess", "stype", "delete", "daemon", "telnetd")
        .contains("Select an entry first."));
    assertTrue(submit("KEY", "sec_daccess_add", "stype", "add", "daemon", "ftpd", "iplist", "")
        .contains("Enter at least one allowed host."));
  }

  @Test
  void allowedHostsAreReplacedAndListed() {
    // Before any change the allowed host list holds ALL.
    assertTrue(console.page("sec_netaccess").body().contains("value=\"ALL\""));
    assertTrue(submit("KEY", "sec_netaccess", "stype", "add").contains("name=\"KEY\" value=\"sec_netaccess_add\""));
    for (String h : new String[] {"10.2.2.1", "10.2.2.2", "admin.example.com"}) {
      submit("KEY", "sec_netaccess_add", "name", h);
    }
    // add and delete change a pending list that is not saved until the submit below; the list page
    // afterwards shows only the three new hosts.
    String list = submit("KEY", "sec_netaccess", "stype", "delete", "name", "ALL");
    assertTrue(list.contains("value=\"admin.example.com\"") && !list.contains("value=\"ALL\""), list);
    assertTrue(submit("KEY", "sec_netaccess", "stype", "submit").contains("The change was made."));
    list = console.page("sec_netaccess").body();
    assertTrue(list.contains("value=\"10.2.2.1\"") && list.contains("value=\"10.2.2.2\"")
        && list.contains("value=\"admin.example.com\"") && !list.contains("value=\"ALL\""), list);
  }

  private String addUser(String user, String uid, String quota) {
    // Every user gets the password secret1 and the home folder root at HOME, with the size suffix
    // the form's option adds.
    return submit("KEY", "sec_user_add", "userid", user, "password", "secret1", "vpassword", "secret1",
        "uid", uid, "quota", quota, "filesystem", HOME + " (100MB)");
  }

  @Test
  void linuxUsersAreAddedEditedDeactivatedActivatedAndDeleted() {
    String form = console.page("sec_user_add").body();
    // The add form offers HOME as a filesystem choice, shown with its size in brackets.
    assertTrue(form.contains("<option>" + HOME + " ("), form);
    assertTrue(addUser("i11ann", "7101", "5").contains("The user i11ann was created."));
    addUser("i11bob", "7102", "3");
    String list = console.page("sec_user_list").body();
    assertTrue(list.contains("<td>i11ann</td><td>7101</td><td>" + HOME + "/i11ann</td>"), list);
    // Adding a user also creates the home folder.
    assertTrue(new File(HOME, "i11bob").isDirectory());

    String edit = submit("KEY", "sec_user_list", "stype", "edit", "userid", "i11ann");
    assertTrue(edit.contains("name=\"uid\" value=\"7101\"") && edit.contains("name=\"quota\" value=\"5\""), edit);
    // Changes the uid from 7101 to 7111 and the quota from 5 to 8; the edit form fetched next
    // shows the new quota.
    list = submit("KEY", "sec_user_edit", "userid", "i11ann", "uid", "7111", "quota", "8",
        "password", "newpass1", "vpassword", "newpass1");
    assertTrue(list.contains("The user account was changed.") && list.contains("<td>i11ann</td><td>7111</td>"), list);
    assertTrue(submit("KEY", "sec_user_list", "stype", "edit", "userid", "i11ann").contains("name=\"quota\" value=\"8\""));

    list = submit("KEY", "sec_user_list", "stype", "deactivate", "userid", "i11ann");
    // A deactivated user is listed with a [disabled] suffix.
    assertTrue(list.contains("The user i11ann was deactivated.") && list.contains("<td>i11ann[disabled]</td>"), list);
    list = submit("KEY", "sec_user_list", "stype", "activate", "userid", "i11ann");
    assertTrue(list.contains("The user i11ann was activated.") && list.contains("<td>i11ann</td>"), list);
    list = submit("KEY", "sec_user_list", "stype", "delete", "userid", "i11ann");
    assertTrue(list.contains("The user i11ann was deleted.") && !list.contains("<td>i11ann"), list);
    // Deleting a user also removes their home folder.
    assertFalse(new File(HOME, "i11ann").exists());

    // The direct sec_user_ actions work by ID, like the list buttons.
    assertTrue(submit("KEY", "sec_user_deactivate", "userid", "i11bob").contains("The user i11bob was deactivated."));
    assertTrue(submit("KEY", "sec_user_activate", "userid", "i11bob").contains("The user i11bob was activated."));
    // The webroot user cannot be deleted.
    assertTrue(submit("KEY", "sec_user_delete", "userid", "webroot").contains("The webroot user cannot be deleted."));
    assertTrue(submit("KEY", "sec_user_delete", "userid", "i11bob").contains("The user i11bob was deleted."));
    assertFalse(console.page("sec_user_list").body().contains("i11bob"));
  }

  @Test
  void badUserFormsComeBackWithTheirMessages() {
    String add = submit("KEY", "sec_user_add", "userid", "i11ann", "password", "secret1", "vpassword", "secret2",
        "uid", "", "quota", "", "filesystem", HOME);
    assertTrue(add.contains("The passwords do not match.") && add.contains("value=\"i11ann\""), add);
    add = addUser("i11ann", "abc", "5");
    assertTrue(add.contains("The uid abc is not a number."), add);
    // A bad quota brings the edit form back with the typed quota and uid, and webroot stays in the
    // list.
    String edit = submit("KEY", "sec_user_edit", "userid", "webroot", "uid", "500", "quota", "lots");
    assertTrue(edit.contains("The disk quota must be a whole number of megabytes.") && edit.contains("value=\"lots\"")
        && edit.contains("name=\"uid\" value=\"500\""), edit);
    assertTrue(console.page("sec_user_list").body().contains("<td>webroot</td>"));
  }

  @Test
  void userPasswordsWithQuotesAndIdsWithSpacesReachTheScriptsWhole() {
    assertTrue(submit("KEY", "sec_user_add", "userid", "i11web", "password", "it's me", "vpassword", "it's me",
        "uid", "7103", "quota", "", "filesystem", HOME).contains("The user i11web was created."));
    assertTrue(submit("KEY", "sec_user_edit", "userid", "i11web", "uid", "7103", "quota", "",
        "password", "o'k pass", "vpassword", "o'k pass").contains("The user account was changed."));
    assertTrue(changePassword("o'k pass", "abcdef", "abcdef").contains("The operation completed successfully."));
    // These three actions name "i11web x"; the checks below show none of them changed or removed
    // i11web, so the ID reaches the scripts as one argument.
    submit("KEY", "sec_user_edit", "userid", "i11web x", "uid", "7104", "quota", "1");
    submit("KEY", "sec_user_deactivate", "userid", "i11web x");
    submit("KEY", "sec_user_delete", "userid", "i11web x");
    assertTrue(console.page("sec_user_list").body().contains("<td>i11web</td><td>7103</td>"));
    // After deactivating i11web, activating "i11web x" must leave i11web still disabled.
    submit("KEY", "sec_user_list", "stype", "deactivate", "userid", "i11web");
    submit("KEY", "sec_user_activate", "userid", "i11web x");
    assertTrue(console.page("sec_user_list").body().contains("<td>i11web[disabled]</td>"));
  }

  private String changePassword(String old, String pw, String again) {
    // Posted to CSMNav, the page a user reaches to change their own password; the user is always
    // i11web.
    return console.post("/servlet/CSMNav", "KEY", "user_passwd", "userid", "i11web", "oldpasswd", old,
        "passwd", pw, "rpasswd", again).body();
  }

  @Test
  void webHostUserChangesOwnPasswordWithTheOldOne() {
    assertTrue(console.get("/servlet/CSMNav?Key=user_passwd").body().contains("name=\"oldpasswd\""));
    // Added with empty uid and quota; its password is secret1.
    addUser("i11web", "", "");
    assertTrue(changePassword("secret1", "abcdef", "abcdeg").contains("The passwords do not match."));
    // A new password shorter than 6 characters is refused.
    assertTrue(changePassword("secret1", "abc", "abc").contains("The new password must have at least 6 characters."));
    assertTrue(changePassword("wrong", "abcdef", "abcdef").contains("The current password is not correct."));
    String done = changePassword("secret1", "abcdef", "abcdef");
    assertTrue(done.contains("The operation completed successfully.") && done.contains("value=\"i11web\""), done);
    // After the change the old password no longer works, and the new one does.
    assertTrue(changePassword("secret1", "ghijkl", "ghijkl").contains("The current password is not correct."));
    assertTrue(changePassword("abcdef", "ghijkl", "ghijkl").contains("The operation completed successfully."));
  }
}
