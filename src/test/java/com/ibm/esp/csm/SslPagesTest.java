/*
 * Exercises the SSL key-database pages by posting forms to the console servlet and checking the
 * HTML that comes back: creating, opening and deleting a key database, making self-signed
 * certificates, listing, viewing, extracting and deleting them, adding a CA certificate, and
 * taking a certificate request through signing and back. Each test instance builds its database
 * name from the clock, so its .kdb and companion files can be found by that prefix and removed
 * after the test, together with any file named upload. Most tests first call open, which makes the
 * database with SSLCertMgr and opens it in the one console whose later posts share that session;
 * action then picks a step on the main form before that step's own form is submitted. BouncyCastle
 * builds and signs the certificates that the pages must accept or refuse.
 */
package com.ibm.esp.csm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.math.BigInteger;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.Date;
import java.util.Locale;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMWriter;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequest;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import com.ibm.esp.csm.ssl.SSLCertMgr;

/** Jobs 31 to 36: SSL key databases and their certificates through the console pages. */
class SslPagesTest {

  static final String KEYS = "/opt/IBMHTTPServer/keys/";
  /**
   * Nanoseconds modulo 1,000,000,000 leave at most nine digits after "junit"; this name is the
   * prefix the cleanup matches.
   */
  private final String name = "junit" + (System.nanoTime() % 1000000000L);
  private final String kdb = KEYS + name + ".kdb";
  /**
   * One console for all requests of a test, so the database opened by one post stays open for the
   * following ones.
   */
  private final Console console = new Console();

  @BeforeEach
  void keyFolder() {
    new File(KEYS).mkdirs();
  }

  @AfterEach
  void removeKeyFiles() {
    // Matches files starting with this test's name, which covers the .kdb and .sth files and a
    // second database such as name + "2.kdb", plus any file named upload.
    for (File f : new File(KEYS).listFiles((d, n) -> n.startsWith(name) || n.equals("upload"))) {
      f.delete();
    }
  }

  /**
   * Puts KEY and the module first: post("x", "A", "1") passes {"KEY", "x", "A", "1"} to the
   * console.
   */
  private String post(String key, String... fields) {
    String[] all = new String[fields.length + 2];
    all[0] = "KEY";
    all[1] = key;
    System.arraycopy(fields, 0, all, 2, fields.length);
    return console.post("/servlet/eSPConfig", all).body();
  }

  /** Creates the key database outside the pages and opens it in this console's session. */
  private String open() {
    // The test requires createKeyDB to return 0 for the new database before the page opens it with
    // the same password.
    assertEquals(0, new SSLCertMgr(Locale.ENGLISH).createKeyDB(kdb, "secret", 0L));
    return post("ssl_main_form", "SUBACTION", "edit", "KeyDB", name, "KeyDBPW", "secret");
  }

  private String action(String dbaction) {
    return post("ssl_main_form", "SUBACTION", "submit", "DBACTION", dbaction);
  }

  /**
   * Two posts: the main form selects the step, then the certificate form is submitted with a
   * 1024-bit key and a 30-day validity.
   */
  private String selfSigned(String label, String cn) {
    action("Create a self-signed certificate");
    return post("ssl_create_sscert_form", "SUBACTION", "submit", "KeyLabel", label, "KEYSIZE", "1024",
        "CommonName", cn, "Organization", "Example", "OrgUnit", "", "Locality", "", "StateProv", "",
        "ZipCode", "", "Country", "US", "ValidPeriod", "30");
  }

  /**
   * Selects the listing step, then refreshes the list for one type such as signed, requested or
   * CA.
   */
  private String list(String type) {
    action("List certificates");
    return post("ssl_list_cert", "SUBACTION", "refresh", "LISTTYPE", type);
  }

  @Test
  void keyDatabaseIsCreatedOpenedWithItsPasswordAndDeleted() {
    assertTrue(console.page("ssl_main_form").body().contains("<select name=\"KeyDB\">"));
    assertTrue(post("ssl_main_form", "SUBACTION", "create").contains("name=\"KeyDBFileName\""));
    String main = post("ssl_create_kdb_form", "SUBACTION", "submit", "KeyDBFileName", name,
        "pwd1", "secret", "pwd2", "secret");
    assertTrue(main.contains("<OPTION VALUE=\"" + name + "\">"), main);
    // Creating through the page also leaves a .sth file beside the .kdb, which the later delete
    // must remove.
    assertTrue(new File(KEYS + name + ".sth").exists());

    // A wrong password leaves the database closed and the page says so.
    String wrong = post("ssl_main_form", "SUBACTION", "edit", "KeyDB", name, "KeyDBPW", "guess");
    assertTrue(wrong.contains("is not correct"), wrong);
    String opened = post("ssl_main_form", "SUBACTION", "edit", "KeyDB", name, "KeyDBPW", "secret");
    assertTrue(opened.contains("Key database: " + kdb) && opened.contains("value=\"List certificates\""), opened);

    post("ssl_main_form", "SUBACTION", "finished");
    // A second database lets the test show that the delete removes only the chosen one and keeps
    // the other listed.
    assertEquals(0, new SSLCertMgr(Locale.ENGLISH).createKeyDB(KEYS + name + "2.kdb", "secret", 0L));
    // The first delete post asks for confirmation; the bare delete that follows carries it out.
    assertTrue(post("ssl_main_form", "SUBACTION", "delete", "KeyDB", name, "KeyDBPW", "secret")
        .contains("Delete the key database " + kdb));
    String after = post("ssl_main_form", "SUBACTION", "delete");
    assertFalse(after.contains("VALUE=\"" + name + "\"") || new File(kdb).exists()
        || new File(KEYS + name + ".sth").exists(), after);
    assertTrue(after.contains("VALUE=\"" + name + "2\"") && new File(KEYS + name + "2.kdb").exists(), after);
  }

  @Test
  void newKeyDatabaseNeedsMatchingPasswordsAndAFreeName() {
    String differ = post("ssl_create_kdb_form", "SUBACTION", "submit", "KeyDBFileName", name,
        "pwd1", "secret", "pwd2", "other");
    assertTrue(differ.contains("The passwords do not match."), differ);
    open();
    String taken = post("ssl_create_kdb_form", "SUBACTION", "submit", "KeyDBFileName", name,
        "pwd1", "secret", "pwd2", "secret");
    assertTrue(taken.contains("The key database " + kdb + " already exists."), taken);
  }

  @Test
  void selfSignedCertificatesAreListedViewedExtractedMadeDefaultAndDeleted() {
    open();
    assertTrue(selfSigned("first", "one.example.com").contains("The change was made."));
    selfSigned("second", "two.example.com");
    String personal = list("signed");
    // The first self-signed certificate becomes the default and carries the *Default mark; the
    // second does not.
    assertTrue(personal.contains("<OPTION VALUE=\"first\">first *Default </OPTION>")
        && personal.contains("<OPTION VALUE=\"second\">second</OPTION>"), personal);
    // Pins the markup between the heading and the select to two newlines and a paragraph tag.
    assertTrue(personal.contains("</h2>\n\n<p><select"), personal);

    post("ssl_list_cert", "SUBACTION", "make_default", "CERTS", "second");
    String moved = console.page("ssl_list_cert").body();
    assertTrue(moved.contains("second *Default") && !moved.contains("first *Default"), moved);

    String view = post("ssl_list_cert", "SUBACTION", "view", "CERTS", "second");
    assertTrue(view.contains("CN=two.example.com,O=Example,C=US") && view.contains("X509 V3"), view);
    // 30 × 86,400,000 ms is 30 days, the ValidPeriod posted by selfSigned, and the view must show
    // that expiry as a full US date.
    Date to = new Date(System.currentTimeMillis() + 30 * 86400000L);
    String day = java.text.DateFormat.getDateInstance(java.text.DateFormat.FULL, Locale.US).format(to);
    assertTrue(view.contains(day), view);
    // Finishing the view returns to the personal certificates list.
    assertTrue(post("ssl_cert_req_output", "SUBACTION", "finished", "VIEW", "view").contains("<h2>Personal certificates</h2>"));

    String pem = post("ssl_list_cert", "SUBACTION", "extract", "CERTS", "first");
    assertTrue(pem.contains("-----BEGIN CERTIFICATE-----"), pem);

    // Deleting the current default hands the default mark back to the first certificate.
    String deleted = post("ssl_list_cert", "SUBACTION", "delete", "CERTS", "second");
    assertTrue(deleted.contains("The change was made.")
        && deleted.contains("first *Default") && !deleted.contains("VALUE=\"second\""), deleted);
  }

  @Test
  void failedDeleteShowsTheLibraryErrorAndNoSuccess() {
    open();
    list("signed");
    String page = post("ssl_list_cert", "SUBACTION", "delete", "CERTS", "nosuch");
    // The page shows the library's own message for the unknown label and no success text.
    assertTrue(page.contains("The key database holds no label nosuch."), page);
    assertFalse(page.contains("successfully"), page);
  }

  @Test
  void selfSignedFormComesBackWithItsMessageWhenAFieldIsMissing() {
    open();
    String page = selfSigned("first", "");
    assertTrue(page.contains("A required field is missing") && page.contains("name=\"CommonName\""), page);
  }

  @Test
  void requestIsShownAsPemAndItsSignedCertificateIsReceived() throws Exception {
    open();
    action("Create a certificate request");
    String out = post("ssl_create_cert_req_form", "SUBACTION", "submit", "KeyLabel", "web", "VERSION", "X509V3",
        "KEYSIZE", "1024", "CommonName", "www.example.com", "Organization", "Example", "OrgUnit", "",
        "Locality", "Berlin", "StateProv", "", "ZipCode", "", "Country", "DE");
    // Cuts from the first -----BEGIN to the end of the REQUEST----- marker after -----END; adding
    // 12, the length of "REQUEST-----", keeps the whole marker.
    String pem = out.substring(out.indexOf("-----BEGIN"), out.indexOf("REQUEST-----", out.indexOf("-----END")) + 12);
    // The request is only shown on the page; no csr.arm file appears in the key folder.
    assertFalse(new File(KEYS + "csr.arm").exists());
    post("ssl_cert_req_output", "SUBACTION", "finished", "VIEW", "csr");
    assertTrue(list("requested").contains("<OPTION VALUE=\"web\">web</OPTION>"));

    KeyPair ca = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    String signed = signed(pem, ca);
    action("Receive a signed certificate");
    String main = post("ssl_receive_cert_form", "SUBACTION", "submit", "CertText", signed);
    assertTrue(main.contains("The change was made."), main);
    // Receiving the signed certificate moves the label from the requested list to the signed list
    // and makes it the default.
    assertFalse(list("requested").contains("VALUE=\"web\""));
    assertTrue(list("signed").contains("web *Default"));
    String view = post("ssl_list_cert", "SUBACTION", "view", "CERTS", "web");
    // The view shows the request's subject and the issuer CN=Test CA set by signed.
    assertTrue(view.contains("CN=www.example.com,O=Example,L=Berlin,C=DE") && view.contains("CN=Test CA"), view);
  }

  @Test
  void caCertificateIsAddedUnderItsLabel() throws Exception {
    open();
    KeyPair ca = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    action("Add a CA certificate");
    // The CA certificate is self-signed: issued by CN=Test CA to CN=Test CA with the CA's own key.
    String main = post("ssl_receive_cacert_form", "SUBACTION", "submit", "Label", "Test CA",
        "CertText", pem(certificate(ca, "CN=Test CA", ca.getPublic())));
    assertTrue(main.contains("The change was made."), main);
    assertTrue(list("CA").contains("<OPTION VALUE=\"Test CA\">Test CA</OPTION>"));
  }

  @Test
  void certificateThatMatchesNoRequestIsRefused() throws Exception {
    open();
    KeyPair other = KeyPairGenerator.getInstance("RSA").generateKeyPair();
    action("Receive a signed certificate");
    // A certificate whose key belongs to no request in the database is refused with this message.
    String main = post("ssl_receive_cert_form", "SUBACTION", "submit",
        "CertText", pem(certificate(other, "CN=Other", other.getPublic())));
    assertTrue(main.contains("No certificate request in the key database matches"), main);
  }

  /** A certificate for the request's subject and key, signed by the CA key as "CN=Test CA". */
  static String signed(String csrPem, KeyPair ca) throws Exception {
    // Reads the PEM text back as a PKCS#10 request; the Jca wrapper exposes its public key as a
    // Java key.
    PKCS10CertificationRequest csr = (PKCS10CertificationRequest) new PEMParser(new StringReader(csrPem)).readObject();
    JcaPKCS10CertificationRequest req = new JcaPKCS10CertificationRequest(csr);
    // Serial 10, valid from now for one day (86,400,000 ms), issued to the request's subject and
    // key and signed with SHA256withRSA.
    return pem(new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.TEN, new Date(),
        new Date(System.currentTimeMillis() + 86400000L), csr.getSubject(), req.getPublicKey())
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(ca.getPrivate())));
  }

  /**
   * Builds a certificate issued by CN=Test CA with serial 1 and one-day validity for the given
   * subject and key, signed with SHA256withRSA by the signer's private key; the returned holder is
   * what pem writes out.
   */
  static Object certificate(KeyPair signer, String subject, java.security.PublicKey key) throws Exception {
    return new JcaX509v3CertificateBuilder(new X500Name("CN=Test CA"), BigInteger.ONE, new Date(),
        new Date(System.currentTimeMillis() + 86400000L), new X500Name(subject), key)
        .build(new JcaContentSignerBuilder("SHA256withRSA").build(signer.getPrivate()));
  }

  static String pem(Object o) throws Exception {
    StringWriter s = new StringWriter();
    // Closing the writer in try-with-resources flushes the PEM text into the StringWriter before
    // it is read.
    try (JcaPEMWriter w = new JcaPEMWriter(s)) {
      w.writeObject(o);
    }
    return s.toString();
  }
}
