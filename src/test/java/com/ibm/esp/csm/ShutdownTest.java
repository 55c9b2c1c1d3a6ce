/*
 * Checks the op_shutdown form: a halt or reboot choice shows the matching page and is recorded in
 * the shutdown state file along with the admin ID, and no choice sends the browser back to the
 * form with a prompt. Before each test the shutdown state is saved and Initialized is set to 1;
 * both are put back afterwards.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Job 25: op_shutdown -> Rebooted, the request recorded by shutdown.pl. */
class ShutdownTest {

  private String csmData;
  private Map<String, String> state;

  @BeforeEach
  void save() {
    state = Console.saveState("shutdown");
    // The text setData returns is written back to CSM_DATA in restore.
    csmData = Console.setData("Initialized", "1");
  }

  @AfterEach
  void restore() {
    Console.restoreState(state);
    Console.write(Console.CSM_DATA, csmData);
  }

  @Test
  void haltOrRebootIsRecordedAfterTheRebootedPage() {
    Console console = new Console();
    String halt = console.post("/servlet/eSPConfig", "KEY", "op_shutdown", "stype", "shutdown").body();
    // The halt page talks of shutting down, not restarting, and ends with the completion message.
    assertTrue(halt.contains("shutting down") && !halt.contains("restarting"), halt);
    assertTrue(halt.trim().endsWith("The operation completed successfully."), halt);
    String recorded = Console.read(Console.STATE.resolve("shutdown"));
    // The request and the signed-in ID, root, are written to the shutdown state file.
    assertTrue(recorded.contains("request=halt") && recorded.contains("admin=root"), recorded);

    String reboot = console.post("/servlet/eSPConfig", "KEY", "op_shutdown", "stype", "reboot").body();
    // The reboot page says the system is restarting, without the setup wording.
    assertTrue(reboot.contains("restarting") && !reboot.contains("set up"), reboot);
    assertTrue(Console.read(Console.STATE.resolve("shutdown")).contains("request=reboot"));
  }

  @Test
  void noChoiceAsksForOne() {
    Console console = new Console();
    // Without stype the post redirects to the op_shutdown form, which then asks for a choice.
    assertEquals("/servlet/eSPConfig?Key=form&form=op_shutdown",
        console.post("/servlet/eSPConfig", "KEY", "op_shutdown").headers().firstValue("Location").orElse(""));
    String page = console.page("op_shutdown").body();
    assertTrue(page.contains("Choose reboot or shut down."), page);
  }
}
