/*
 * Walks first-boot setup from an uninitialized appliance through the locale, root password and
 * network pages to the reboot request. It then checks the stored files and a login with the new
 * password. Setup saves every regular file in the state directory plus shutdown and arpfind, and
 * sets Initialized=0; teardown restores them all. The script helper runs the appliance's command
 * scripts to confirm the network settings.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Map;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 2: first-boot setup, from a new appliance to the new root password signing in. */
class FirstBootTest {

  private String csmData;
  private Map<String, String> state;

  @BeforeEach
  void newAppliance() {
    try (Stream<Path> files = Files.list(Console.STATE)) {
      // shutdown and arpfind are saved even when absent, so restore deletes them if setup created
      // them. distinct stops a name from being saved twice.
      state = Console.saveState(Stream.concat(Stream.of("shutdown", "arpfind"), files
          .filter(Files::isRegularFile).map(f -> f.getFileName().toString())).distinct().toArray(String[]::new));
    } catch (IOException e) {
      throw new UncheckedIOException(e);
    }
    csmData = Console.setData("Initialized", "0");
  }

  @AfterEach
  void restore() {
    Console.restoreState(state);
    Console.write(Console.CSM_DATA, csmData);
  }

  @Test
  void setupRunsLocalePasswordNetworkAndReboot() throws Exception {
    Console console = new Console();
    String locale = console.get("/servlet/eSPConfig").body();
    assertTrue(locale.contains("78A1234") && locale.contains("value=\"en_US\">English"), locale);
    // "en US" with a space names no installed locale. The error shows on the password page.
    console.post("/servlet/eSPConfig", "KEY", "init_locale", "LOCALE", "en US");
    assertTrue(console.page("init_passwd").body().contains("locale not installed: en US"));
    assertEquals("/servlet/eSPConfig?Key=init_passwd",
        console.post("/servlet/eSPConfig", "KEY", "init_locale", "LOCALE", "en_US").headers()
            .firstValue("Location").orElse(""));

    String mismatch = console.post("/servlet/eSPConfig", "KEY", "init_passwd", "passwd", "s3cret",
        "vpasswd", "s3cre7").body();
    // A mismatch answers with the password form itself, not a redirect, so the message and the
    // field are in the post's own body.
    assertTrue(mismatch.contains("The passwords do not match.") && mismatch.contains("name=\"vpasswd\""), mismatch);
    String network = console.post("/servlet/eSPConfig", "KEY", "init_passwd", "passwd", "s3cret",
        "vpasswd", "s3cret").body();
    assertTrue(network.contains("name=\"ipaddr\""), network);
    // Once the password is set, later requests must sign in with it.
    console.as("root:s3cret");

    String[] fields = {"KEY", "init_network", "ipaddr", "10.9.8.7.x", "netmask", "255.255.0.0",
        "name", "setuphost", "domain", "example.org", "gateway", "10.9.0.1", "dns", "10.9.0.53"};
    String invalid = console.post("/servlet/eSPConfig", fields).body();
    assertTrue(invalid.contains("The IP address 10.9.8.7.x is not valid."), invalid);
    // Index 3 holds the ipaddr value; only that field changes before the repost.
    fields[3] = "10.9.8.7";
    String reboot = console.post("/servlet/eSPConfig", fields).body();
    assertTrue(reboot.contains("The appliance is set up.") && reboot.contains("restarting"), reboot);

    assertTrue(Console.read(Console.STATE.resolve("shutdown")).contains("request=reboot"));
    assertTrue(Console.read(Console.CSM_DATA).contains("Initialized=1"));
    assertTrue(script("device.pl --get --all").contains("eth0 10.9.8.7 255.255.0.0"));
    assertTrue(script("network.pl --get --all --sep=,").contains(",setuphost,example.org,10.9.0.1,eth0,"));
    assertTrue(script("nameservers.pl --list --ns").startsWith("10.9.0.53"));

    String login = new Console().as("root:s3cret").get("/servlet/eSPConfig").body();
    assertTrue(login.contains("setuphost:") && login.contains("Key=asm_menu"), login);
    // A new client with the default password is now refused with 401.
    assertEquals(401, new Console().get("/servlet/eSPConfig").statusCode());
  }

  private static String script(String command) throws Exception {
    Process p = new ProcessBuilder("sh", "-c", "/opt/CSM/bin/" + command).start();
    // Output is read to its end before waitFor, and a nonzero exit fails with the command as the
    // message.
    String out = new String(p.getInputStream().readAllBytes());
    assertEquals(0, p.waitFor(), command);
    return out;
  }
}
