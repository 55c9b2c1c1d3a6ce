/*
 * Runs the MakeMessageCodes tool in a child JVM on the console's resource bundle and checks its
 * exit status and output. The run helper returns the exit code and the combined output, both as
 * strings. One test checks the Java, Perl and C renderings of one bundle key. The other checks
 * that an unknown mode or a missing file exits with status 1.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;

/** Job 48: MakeMessageCodes run from the command line on the console's resource bundle. */
class MakeMessageCodesTest {

  private static final String BUNDLE = "src/main/resources/EspResource.properties";

  private static String[] run(String... args) throws Exception {
    // Four slots come before the caller's arguments: the java executable, -cp, the current class
    // path and the main class name. The arguments are copied in from index 4.
    String[] cmd = new String[args.length + 4];
    cmd[0] = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
    cmd[1] = "-cp";
    cmd[2] = System.getProperty("java.class.path");
    cmd[3] = "MakeMessageCodes";
    System.arraycopy(args, 0, cmd, 4, args.length);
    // Standard error is merged into standard output, so failure text shows in the assertion
    // messages. The stream is read to its end before waitFor, so the child cannot stall on a full
    // pipe.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    return new String[] {String.valueOf(p.waitFor()), out};
  }

  @Test
  void printsJavaPerlAndCDefinitionsOfTheBundle() throws Exception {
    String[] java = run("-java", BUNDLE);
    assertEquals("0", java[0]);
    assertTrue(java[1].startsWith("package com.ibm.esp.csm.util;\npublic interface MessageCodes {"), java[1]);
    assertTrue(java[1].contains("public static final String MSG_PRODUCT_NAME = \"Product_Name\";"), java[1]);

    String[] perl = run("-perl", BUNDLE);
    assertEquals("0", perl[0]);
    assertTrue(perl[1].startsWith("package ASM::MessageCodes;"), perl[1]);
    assertTrue(perl[1].contains("use constant MSG_PRODUCT_NAME => \"PRODUCT_NAME\";"), perl[1]);

    String[] c = run("-c", BUNDLE);
    assertEquals("0", c[0]);
    // Only a decimal number is required after the C name, not any particular value.
    assertTrue(c[1].matches("(?s).*#define MSG_PRODUCT_NAME \\d+\n.*"), c[1]);
  }

  @Test
  void refusesAnUnknownModeOrAMissingFile() throws Exception {
    assertEquals("1", run("-cobol", BUNDLE)[0]);
    assertEquals("1", run("-java", "no/such.properties")[0]);
  }
}
