/*
 * Drives the console's alert and mailing-list forms over HTTP and checks both the pages shown and
 * the files left on disk. Each change is posted through submit, which expects a 302 and then
 * fetches the page the redirect names. Before each test the alert address and settings files and
 * three state files are saved, and after it they are written back, so no test depends on another's
 * leftovers. The tests cover adding, editing and deleting addresses, validating settings, escaping
 * user input as HTML, and mailing lists and their manager.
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

/** Jobs 18 and 19: alert addresses and settings, mailing lists and the list manager. */
class AlertsMailTest {

  /**
   * Read directly after changes, so the tests check what the console stored and not only what it
   * rendered.
   */
  private static final Path ADDRESSES = Paths.get("/opt/CSM/data/alert.addresses");
  private static final Path SETTINGS = Paths.get("/opt/CSM/data/alert.data");

  private final Console console = new Console();
  private String addresses;
  private String settings;
  /**
   * Holds the maillists, mailmgr and emailalert state files keyed by name. A null value means the
   * file did not exist, and restoreState then deletes it.
   */
  private Map<String, String> state;

  @BeforeEach
  void save() {
    // Console.read throws if a file is missing, so both alert files must exist before any test
    // runs.
    addresses = Console.read(ADDRESSES);
    settings = Console.read(SETTINGS);
    state = Console.saveState("maillists", "mailmgr", "emailalert");
  }

  @AfterEach
  void restore() {
    // Console.write gives each file a newer modification time, so the console rereads the restored
    // text instead of keeping its own copy.
    Console.write(ADDRESSES, addresses);
    Console.write(SETTINGS, settings);
    Console.restoreState(state);
  }

  /** Posts a form and shows the page its redirect names, as the form frame would. */
  private String submit(String... fields) {
    HttpResponse<String> r = console.post("/servlet/eSPConfig", fields);
    // The body is the failure message, so a form that rendered an error page instead of
    // redirecting shows what it said.
    assertEquals(302, r.statusCode(), r.body());
    // The redirect names the frame page Key=form&form=X. Rewriting it to Key=X fetches page X
    // itself, whose HTML the callers search.
    return console.get(r.headers().firstValue("Location").get().replace("Key=form&form=", "Key=")).body();
  }

  @Test
  void alertAddressesAreAddedEditedDeletedAndSettingsKept() {
    // Resets the reload counter to 0, so the count checked at the end reflects only this test's
    // posts.
    Console.restoreState(Map.of("emailalert", "reloads=0\n"));
    submit("KEY", "config_alerts", "action", "add_submit", "addr", "ops@example.com");
    String list = submit("KEY", "config_alerts", "action", "add_submit", "addr", "night@example.com");
    assertTrue(list.contains("value=\"ops@example.com\"") && list.contains("value=\"night@example.com\""), list);
    assertTrue(list.contains("The change was made."), list);

    String edit = submit("KEY", "config_alerts", "action", "edit", "select", "night@example.com");
    assertTrue(edit.contains("name=\"oldaddr\" value=\"night@example.com\""), edit);
    list = submit("KEY", "config_alerts", "action", "edit_submit", "addr", "day@example.com",
        "oldaddr", "night@example.com");
    assertTrue(list.contains("day@example.com") && !list.contains("night@example.com"), list);
    list = submit("KEY", "config_alerts", "action", "delete", "select", "ops@example.com");
    assertFalse(list.contains("ops@example.com"), list);
    // The edit renamed one address and the delete removed the other, so the file holds exactly one
    // line ending in a newline.
    assertEquals("day@example.com\n", Console.read(ADDRESSES));

    String page = submit("KEY", "config_alerts", "action", "settings", "fsfull_enable", "1",
        "fsfull_parm", "80", "load_parm", "3.5", "webserver_enable", "1", "ping_parm", "gw.example.com",
        "memory_parm", "95");
    assertTrue(page.contains("name=\"fsfull_enable\" value=\"1\" CHECKED"), page);
    assertTrue(page.contains("name=\"webserver_enable\" value=\"1\" CHECKED"), page);
    // load_enable was not posted, so its checkbox renders with a space before the closing bracket
    // and without CHECKED. An absent checkbox is therefore stored as off.
    assertTrue(page.contains("name=\"load_enable\" value=\"1\" >"), page);
    assertTrue(page.contains("value=\"80\"") && page.contains("value=\"3.5\"")
        && page.contains("value=\"gw.example.com\"") && page.contains("value=\"95\""), page);
    // Starting from reloads=0, six forms were posted. The plain edit only opens a form, and the
    // counter is expected to read 5.
    assertTrue(Console.read(Console.STATE.resolve("emailalert")).contains("reloads=5\n"));
  }

  @Test
  void invalidAlertInputComesBackWithItsMessage() {
    String list = submit("KEY", "config_alerts", "action", "add_submit", "addr", "ops.example.com");
    assertTrue(list.contains("The e-mail address ops.example.com is not valid."), list);
    list = submit("KEY", "config_alerts", "action", "edit");
    assertTrue(list.contains("Select an entry first."), list);
    // Two invalid values are mixed with valid ones. The page must name each bad value, report that
    // the other changes were saved and show reboot_enable checked.
    String page = submit("KEY", "config_alerts", "action", "settings", "fsfull_parm", "150",
        "load_parm", "1", "ping_parm", "bad host", "memory_parm", "90", "reboot_enable", "1");
    assertTrue(page.contains("The value 150 is not a percentage from 0 to 100."), page);
    assertTrue(page.contains("The value bad host is not a valid host name or IP address."), page);
    assertTrue(page.contains("The other changes were saved.") && page.contains("value=\"1\" CHECKED"), page);
  }

  @Test
  void alertAddressesWithMarkupAreShownAsText() {
    String list = submit("KEY", "config_alerts", "action", "add_submit", "addr", "<b>x@example.com");
    // The address is rendered HTML-escaped. The check that no raw <b> appears anywhere catches any
    // echo that skips escaping.
    assertTrue(list.contains("value=\"&lt;b&gt;x@example.com\"") && !list.contains("<b>"), list);
    // The edit page is requested with the address in the query string, so escaping is checked on
    // request input as well as on stored data.
    String edit = console.page("config_alerts&action=edit&addr=" + Console.encode("<b>y@example.com")).body();
    assertTrue(edit.contains("value=\"&lt;b&gt;y@example.com\"") && !edit.contains("<b>"), edit);
  }

  @Test
  void mailingListsAreCreatedListedEditedAndDeleted() {
    // The first list's members are separated by newlines and the second's by a space. The checks
    // below expect both lists to come back one address per line.
    submit("KEY", "config_add_mail_list", "listname", "staff", "password", "s3cret",
        "vpassword", "s3cret", "emaillist", "a@example.com\nb@example.com\nc@example.com",
        "subscribe", "subscribe", "anypost", "anypost");
    String lists = submit("KEY", "config_add_mail_list", "listname", "board", "password", "b0ard",
        "vpassword", "b0ard", "emaillist", "chair@example.com d@example.com");
    assertTrue(lists.contains("The mailing list was created."), lists);
    assertTrue(lists.contains("<textarea rows=\"3\" cols=\"40\" readonly>a@example.com\nb@example.com\nc@example.com"), lists);
    assertTrue(lists.contains("<td>board</td><td><pre>chair@example.com\nd@example.com"), lists);

    // board was created without subscribe or anypost, so both boxes come back unchecked, next to
    // the stored password and members.
    String edit = submit("KEY", "config_mail_list", "stype", "edit", "listname", "board", "edit", "no");
    assertTrue(edit.contains("value=\"b0ard\"") && edit.contains("chair@example.com\nd@example.com</textarea>"), edit);
    assertTrue(edit.contains("value=\"subscribe\" >") && edit.contains("value=\"anypost\" >"), edit);
    edit = submit("KEY", "config_edit_mail_list", "listname", "board", "edit", "no", "password", "n3w",
        "vpassword", "n3w", "emaillist", "chair@example.com e@example.com", "subscribe", "subscribe");
    assertTrue(edit.contains("The mailing list was updated."), edit);
    assertTrue(edit.contains("value=\"n3w\"") && edit.contains("e@example.com</textarea>"), edit);
    // Only subscribe was posted with the update, so it turns checked while anypost stays
    // unchecked.
    assertTrue(edit.contains("value=\"subscribe\" CHECKED") && edit.contains("value=\"anypost\" >"), edit);

    lists = submit("KEY", "config_mail_list", "stype", "delete", "listname", "staff");
    assertTrue(lists.contains("The mailing list was deleted.") && !lists.contains("staff"), lists);
    // Deleting staff leaves board listed, whose members now include the address added by the
    // update.
    assertTrue(lists.contains("e@example.com"), lists);
  }

  @Test
  void mailingListKeepsPasswordsWithAmpersandsAndRefusesBadAddresses() {
    submit("KEY", "config_add_mail_list", "listname", "crew", "password", "c&w", "vpassword", "c&w",
        "emaillist", "a@example.com");
    String edit = submit("KEY", "config_mail_list", "stype", "edit", "listname", "crew", "edit", "no");
    // The ampersand is entity-escaped inside the value attribute, so c&w is shown as c&amp;w.
    assertTrue(edit.contains("value=\"c&amp;w\""), edit);
    edit = submit("KEY", "config_edit_mail_list", "listname", "crew", "edit", "no", "password", "n3w&x",
        "vpassword", "n3w&x", "emaillist", "a@example.com b.example.com");
    // One bad address in the list makes the page report it and omit the update message.
    assertTrue(edit.contains("b.example.com is not valid") && !edit.contains("was updated"), edit);
    edit = submit("KEY", "config_edit_mail_list", "listname", "crew", "edit", "no", "password", "n3w&x",
        "vpassword", "n3w&x", "emaillist", "a@example.com");
    assertTrue(edit.contains("value=\"n3w&amp;x\""), edit);
    // The unknown list name contains markup and must be echoed escaped in the error.
    edit = submit("KEY", "config_edit_mail_list", "listname", "<b>x", "edit", "no");
    assertTrue(edit.contains("list &lt;b&gt;x does not exist") && !edit.contains("<b>"), edit);
  }

  @Test
  void mailingListWithoutNameOrWithBadAddressComesBack() {
    String page = submit("KEY", "config_add_mail_list", "listname", "", "password", "x",
        "vpassword", "x", "emaillist", "a@example.com");
    assertTrue(page.contains("Enter a name for the mailing list."), page);
    page = submit("KEY", "config_add_mail_list", "listname", "team", "password", "x",
        "vpassword", "y", "emaillist", "a@example.com");
    assertTrue(page.contains("The passwords do not match."), page);
    // The list manager's admin address is validated like alert addresses, so a bare word without @
    // is refused.
    page = submit("KEY", "config_mail_list_mgr", "stype", "apply", "enable", "enable", "emailaddr", "lists");
    assertTrue(page.contains("The e-mail address lists is not valid."), page);
  }

  @Test
  void listManagerIsEnabledWithAnAdminAndDisabled() {
    // (?s) lets .* span lines, so the whole file text is replaced by the captured hostname value.
    String host = Console.read(Console.STATE.resolve("network")).replaceAll("(?s).*hostname=([^\n]*).*", "$1");
    String page = console.page("config_mail_list_mgr").body();
    // The manager has not been enabled, so the admin field defaults to root at the appliance's
    // host name and the disable radio is checked.
    assertTrue(page.contains("value=\"root@" + host + "\"") && page.contains("value=\"disable\" CHECKED"), page);
    page = submit("KEY", "config_mail_list_mgr", "stype", "apply", "enable", "enable",
        "emailaddr", "lists@example.com");
    assertTrue(page.contains("The mailing list manager is enabled."), page);
    assertTrue(page.contains("value=\"lists@example.com\"") && page.contains("value=\"enable\" CHECKED"), page);
    page = submit("KEY", "config_mail_list_mgr", "stype", "apply", "enable", "disable",
        "emailaddr", "lists@example.com");
    assertTrue(page.contains("The mailing list manager is disabled.") && page.contains("value=\"disable\" CHECKED"), page);
  }
}
