/*
 * Drives the console's network pages over HTTP and checks both the rendered HTML and the state
 * files the servlet writes behind them. JUnit makes a new instance for each test, so the field
 * initializers snapshot the state files and httpd.conf before every test, and restore writes them
 * back afterwards so no test sees another's edits. Most steps submit a form through post, which
 * expects a redirect and loads the page it points to; shows then asserts that each expected
 * fragment is on that page.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** Jobs 5 to 10: adapters, network settings, name servers, hosts file, static routes, hardware. */
class NetworkPagesTest {

  /**
   * The network page rewrites the ServerName line in this file, so its text is read when the test
   * instance is built and written back in restore.
   */
  private static final Path HTTPD_CONF = Paths.get("/opt/IBMHTTPServer/conf/httpd.conf");

  private final Console console = new Console();
  /**
   * Names of the files under Console.STATE that these tests change; restoreState gets this map
   * back after each test.
   */
  private final Map<String, String> saved = Console.saveState("devices", "network", "resolv.conf",
      "hosts", "routes", "disks", "certificate", "asmwebserver");
  private final String httpdConf = Console.read(HTTPD_CONF);

  @AfterEach
  void restore() {
    // AfterEach runs even when an assertion failed midway, so a broken test still leaves the state
    // files and httpd.conf as they were.
    Console.restoreState(saved);
    Console.write(HTTPD_CONF, httpdConf);
  }

  /** Posts a form and shows the page it leads to, as the form frame does. */
  private String post(String... fields) {
    var response = console.post("/servlet/eSPConfig", fields);
    // Every form here must answer with a redirect; an error page returned directly with status 200
    // fails at this line instead of being followed.
    assertEquals(302, response.statusCode());
    String to = response.headers().firstValue("Location").orElse("");
    // Drops everything up to the last "?form=", "&form=" or "Key=" that is not "Key=form&":
    // "/servlet/eSPConfig?Key=form&form=config_adap" becomes "config_adap", and
    // "...?Key=config_adap" also becomes "config_adap".
    return console.page(to.replaceFirst(".*[?&](form|Key)=(?!form&)", "")).body();
  }

  private static void shows(String page, String... texts) {
    for (String text : texts) {
      // The failure message carries the whole page, so a missing fragment can be checked against
      // what was actually rendered.
      assertTrue(page.contains(text), text + " in " + page);
    }
  }

  @Test
  void addsEditsAndDeletesAnAdapterAlias() {
    // Two adds on eth0 are expected to become eth0:1 and eth0:2, numbered in the order they were
    // added.
    post("KEY", "config_adap_add", "interface", "eth0", "ipaddr", "10.9.0.1", "netmask", "255.255.0.0");
    post("KEY", "config_adap_add", "interface", "eth0", "ipaddr", "10.9.0.2", "netmask", "255.255.0.0");
    shows(console.page("config_adap").body(), "value=\"eth0:1\"", "<td>eth0:2</td><td>10.9.0.2</td>");
    shows(console.page("config_adap_edit&if=eth0:1").body(), "value=\"10.9.0.1\"");

    // Posted without post, so this redirect is neither checked nor followed; the list returned by
    // the delete below shows the edited address and netmask.
    console.post("/servlet/eSPConfig", "KEY", "config_adap_edit", "interface", "eth0:1",
        "ipaddr", "10.9.0.7", "netmask", "255.255.255.0");
    String list = post("KEY", "config_adap", "stype", "delete", "interface", "eth0:2");
    shows(list, "The change was made.", "<td>eth0:1</td><td>10.9.0.7</td><td>255.255.255.0</td>");
    assertFalse(list.contains("eth0:2"), list);

    // Deleting the base adapter is refused; only names with a colon suffix can go.
    shows(post("KEY", "config_adap", "stype", "delete", "interface", "eth0"),
        "Only an IP alias (a name such as eth0:1) can be deleted");
    // An adapter listed in the devices file with no address shows as blank cells rather than being
    // left out.
    Console.write(Console.STATE.resolve("devices"), Console.read(Console.STATE.resolve("devices")) + "eth1\n");
    shows(console.page("config_adap").body(), "<td>eth1</td><td>&nbsp;</td><td>&nbsp;</td>");
  }

  @Test
  void addingAnAliasWithoutAddressOrNetmaskSaysWhatIsMissing() {
    String form = post("KEY", "config_adap_add", "interface", "eth0", "ipaddr", "", "netmask", "255.0.0.0");
    shows(form, "<p>An IP address is required.</p>", "value=\"255.0.0.0\"", "<option selected>eth0</option>");
    // A netmask of a single space counts as missing, and the address already typed is kept in the
    // form.
    shows(post("KEY", "config_adap_add", "interface", "eth0", "ipaddr", "10.9.0.1", "netmask", " "),
        "<p>A netmask is required.</p>", "value=\"10.9.0.1\"");
    // Neither rejected add was saved, so the address never reaches the adapter list.
    assertFalse(console.page("config_adap").body().contains("10.9.0.1"));
  }

  @Test
  void changesHostDomainAndGatewayAndShowsTheGatewayDevice() {
    String page = post("KEY", "config_network", "name", "node7", "dom", "example.org", "gate", "10.0.0.254");
    shows(page, "The change was made.", "value=\"node7\"", "value=\"example.org\"", "value=\"10.0.0.254\"",
        "<td>Gateway device</td><td>eth0</td>");
    // Besides the page, a saved host name, domain and gateway change httpd.conf, resolv.conf and
    // the asmwebserver state, which gains a restarts entry.
    shows(Console.read(HTTPD_CONF), "\nServerName node7\n");
    shows(Console.read(Console.STATE.resolve("resolv.conf")), "search example.org");
    shows(Console.read(Console.STATE.resolve("asmwebserver")), "restarts=");

    // A host name with a space is rejected and the form shows the value saved before, node7, not
    // the bad input.
    page = post("KEY", "config_network", "name", "bad host", "dom", "example.org", "gate", "");
    shows(page, "<p>A host name is required.</p>", "value=\"node7\"");
  }

  @Test
  void setsThreeNameServers() {
    shows(post("KEY", "config_dns", "dns1", "10.0.0.53", "dns2", "10.0.1.53", "dns3", "192.0.2.53"),
        "value=\"10.0.0.53\"", "value=\"10.0.1.53\"", "value=\"192.0.2.53\"");
    // One bad address rejects the whole update, so dns3 still shows the value saved by the first
    // post.
    shows(post("KEY", "config_dns", "dns1", "not an address", "dns2", "", "dns3", ""),
        "not an address is not an IP address", "value=\"192.0.2.53\"");
    // Saving the network settings must leave the name servers set above in place.
    post("KEY", "config_network", "name", "node7", "dom", "example.org", "gate", "");
    shows(console.page("config_dns").body(), "value=\"10.0.0.53\"", "value=\"192.0.2.53\"");
  }

  @Test
  void addsEditsAndDeletesHostsFileEntries() {
    post("KEY", "config_lhn_add", "ipaddr", "10.3.0.1", "hostname", "alpha", "aliases", "a1 a2");
    String list = post("KEY", "config_lhn_add", "ipaddr", "10.3.0.2", "hostname", "beta", "aliases", "");
    // Each alias gets its own row, with blank leading cells after the first; a host with no
    // aliases shows a non-breaking space.
    shows(list, "<td>10.3.0.1</td><td>alpha</td><td>a1</td>", "<td></td><td>a2</td>", "<td>beta</td><td>&nbsp;</td>");

    // The stored aliases come back in the edit textarea one per line.
    shows(post("KEY", "config_lhn", "stype", "edit", "ipaddr", "10.3.0.1"), "value=\"alpha\"", "<textarea name=\"aliases\" rows=\"4\" cols=\"30\">a1\na2</textarea>");
    list = post("KEY", "config_lhn_edit", "ipaddr", "10.3.0.9", "hostname", "gamma", "aliases", "g1");
    shows(list, "<td>10.3.0.9</td><td>gamma</td><td>g1</td>");
    assertFalse(list.contains("alpha"), list);

    list = post("KEY", "config_lhn", "stype", "delete", "ipaddr", "10.3.0.2");
    assertFalse(list.contains("beta"), list);

    // A second entry for an address already in the hosts file is refused, and the typed host name
    // stays in the form.
    shows(post("KEY", "config_lhn_add", "ipaddr", "10.3.0.9", "hostname", "delta", "aliases", ""),
        "That IP address is already in the hosts file.", "value=\"delta\"");
    shows(post("KEY", "config_lhn_add", "ipaddr", "10.3.0.5", "hostname", "bad/name", "aliases", ""),
        "A host name is required.");
  }

  @Test
  void addsNetworkAndHostRoutesAndDeletesOne() {
    // An empty routes file gives the empty-list message.
    Console.write(Console.STATE.resolve("routes"), "");
    shows(console.page("config_sroute").body(), "There are no entries.");
    shows(console.page("config_sroute_add").body(), "<OPTION value=\"eth0\">eth0</OPTION>");
    post("KEY", "config_sroute_add", "stype", "submit", "adapter", "eth0", "target", "10.5.0.0",
        "type", "net", "netmask", "255.255.0.0", "gateway", "10.0.0.1");
    // A host route is listed without netmask or gateway even though a netmask was posted.
    String list = post("KEY", "config_sroute_add", "stype", "submit", "adapter", "eth0", "target", "10.6.0.9",
        "type", "host", "netmask", "255.255.255.0", "gateway", "");
    shows(list, "<td>eth0</td><td>net</td><td>10.5.0.0</td><td>255.255.0.0</td><td>10.0.0.1</td>",
        "<td>eth0</td><td>host</td><td>10.6.0.9</td><td>&nbsp;</td><td>&nbsp;</td>");

    // Routes are chosen by position: "0" deletes the first, the net route, and the remaining host
    // route then takes index 0.
    list = post("KEY", "config_sroute", "stype", "delete", "route", "0");
    assertFalse(list.contains("10.5.0.0"), list);
    shows(list, "value=\"0\"></td><td>eth0</td><td>host</td>");

    shows(post("KEY", "config_sroute_add", "stype", "submit", "adapter", "eth0", "target", "", "type", "net"),
        "A target network or host is required.");
  }

  @Test
  void listsCpuMemoryAndDisksAndInitializesADisk() throws Exception {
    // Each line of the disks state file holds a name, a size and a status; "inactive" is shown as
    // Not initialized.
    Console.write(Console.STATE.resolve("disks"), "sdb 8388608 inactive\n");
    // The lazy (?s) match takes the text after the first "model name :" up to the end of its line,
    // and the next line does the same for MemTotal, so the expected values come from the machine
    // running the test.
    String cpu = Console.read(Paths.get("/proc/cpuinfo")).replaceAll("(?s).*?model name\\s*:\\s*([^\n]*).*", "$1");
    String memory = Console.read(Paths.get("/proc/meminfo")).replaceAll("(?s).*?MemTotal:\\s*([^\n]*).*", "$1");
    shows(console.page("config_hardware_list").body(), "<li>" + cpu + "</li>", "<p>" + memory + "</p>",
        "value=\"sdb\"></td><td>sdb</td><td>8388608</td><td>Not initialized</td>");

    // After initializing, the disk row shows In use and its selection cell is empty.
    shows(post("KEY", "config_hardware_list", "stype", "initialize", "disk", "sdb"),
        "<td></td><td>sdb</td><td>8388608</td><td>In use</td>");

    Console.write(Console.STATE.resolve("disks"), "sdb 8388608 initializing\n");
    var running = console.page("config_hardware_list");
    // While a disk is initializing, the page sends a refresh header of 10 and a wait message.
    assertEquals("10", running.headers().firstValue("refresh").orElse(""));
    shows(running.body(), "Disk sdb is being initialized.", "Please wait: this page refreshes itself.");
  }
}
