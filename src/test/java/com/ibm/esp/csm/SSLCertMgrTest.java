/*
 * Runs the certificate tool's main in a separate JVM and checks its exit status, its output and
 * the files it writes. Each test gets a fresh temporary directory, creates a key database there,
 * then adds, lists, imports and deletes certificates, or checks the refusals for a wrong password,
 * an existing database and missing files.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Job 47: com.ibm.esp.csm.ssl.SSLCertMgr from the command line, run through its main. */
class SSLCertMgrTest {

  @TempDir
  Path dir;

  /** Runs the tool in its own JVM (main calls System.exit); returns exit status and output. */
  private String run(String... args) throws Exception {
    // Uses the running JVM's java executable and class path, so the child process sees the same
    // tool classes and libraries as the test.
    List<String> cmd = new ArrayList<>(Arrays.asList(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
        "-cp", System.getProperty("java.class.path"), "com.ibm.esp.csm.ssl.SSLCertMgr"));
    cmd.addAll(Arrays.asList(args));
    // stderr is merged into stdout, so exception names printed by the tool can be matched in the
    // returned text.
    Process p = new ProcessBuilder(cmd).redirectErrorStream(true).start();
    String out = new String(p.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    // The result is the exit status, a space and the output, e.g. "0 labels are:\n\t[imported]\n".
    return p.waitFor() + " " + out;
  }

  @Test
  void createsListsImportsAndDeletesCertificates() throws Exception {
    String kdb = dir.resolve("cli.kdb").toString();
    // Creating the database also writes a .sth file next to the .kdb.
    assertTrue(run("cdb", kdb, "secret").startsWith("0 "));
    assertTrue(Files.exists(dir.resolve("cli.sth")));
    // Creates a self-signed certificate labelled web with a 1024-bit key and writes it in PEM form
    // to ss.arm.
    assertTrue(run("css", kdb, "secret", dir.resolve("ss.arm").toString(), "web", "X509V3", "1024",
        "www.example.com", "Example", "US", "365", "-ou", "IT").startsWith("0 "));
    assertTrue(Files.readString(dir.resolve("ss.arm")).startsWith("-----BEGIN CERTIFICATE-----"));

    // Builds a PKCS12 file holding a fresh RSA key and its certificate under the label imported,
    // protected by p12pw, for the ipk import below.
    KeyPair kp = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    Certificate cert = new JcaX509CertificateConverter().getCertificate(
        (X509CertificateHolder) SslPagesTest.certificate(kp, "CN=imported", kp.getPublic()));
    KeyStore p12 = KeyStore.getInstance("PKCS12");
    p12.load(null, null);
    p12.setKeyEntry("imported", kp.getPrivate(), "p12pw".toCharArray(), new Certificate[] { cert });
    try (FileOutputStream out = new FileOutputStream(dir.resolve("in.p12").toFile())) {
      p12.store(out, "p12pw".toCharArray());
    }
    run("ipk", kdb, "secret", dir.resolve("in.p12").toString(), "p12pw");
    // After the import the list holds both labels, imported and web.
    assertEquals("0 labels are:\n\t[imported, web]\n", run("lc", kdb, "secret"));

    run("dc", kdb, "secret", "web");
    assertEquals("0 labels are:\n\t[imported]\n", run("lc", kdb, "secret"));
    // Writes a certificate request to req.arm; status 0 is the only check.
    assertTrue(run("ccr", kdb, "secret", dir.resolve("req.arm").toString(), "req", "X509V3", "1024",
        "www.example.com", "Example", "US").startsWith("0 "));
  }

  @Test
  void wrongPasswordOrExistingDatabaseIsRefused() throws Exception {
    String kdb = dir.resolve("cli.kdb").toString();
    run("cdb", kdb, "secret");
    // A wrong database password is reported and no labels are listed.
    assertTrue(run("lc", kdb, "guess").contains("is not correct.\nNo Labels"));
    // Creating a database that already exists exits with status 4.
    assertTrue(run("cdb", kdb, "other").matches("(?s)4 .*already exists.*"));
    // A missing import file exits with status 2 and the output names NoSuchFileException.
    assertTrue(run("ipk", kdb, "secret", dir.resolve("none.p12").toString(), "pw").matches("(?s)2 .*NoSuchFileException.*"));
    assertTrue(run("dc", kdb, "secret", "nosuch").startsWith("2 "));
    assertTrue(run("aca", kdb, "secret", dir.resolve("none.arm").toString(), "CA").startsWith("2 "));
  }
}
