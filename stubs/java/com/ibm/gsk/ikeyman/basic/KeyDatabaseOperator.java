// Stands in for the key-management library (not served): the operations on an open key database.
// The database is a password-protected PKCS#12 java.security key store at the .kdb path: personal
// certificates are key entries, CA certificates trusted-certificate entries, and a pending
// certificate request is a key entry whose key waits under a self-signed holder certificate of the
// request's subject. Each entry carries its label (key store aliases ignore case) and, for a
// request or the default key, its kind, as PKCS#12 attributes. Keys are RSA, signatures SHA-256
// with RSA, all made with BouncyCastle.
package com.ibm.gsk.ikeyman.basic;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigInteger;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.PKCS12Attribute;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.cert.X509CertificateHolder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509v1CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.ContentSigner;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;
import org.bouncycastle.pkcs.PKCS10CertificationRequest;
import org.bouncycastle.pkcs.jcajce.JcaPKCS10CertificationRequestBuilder;
import org.bouncycastle.util.io.pem.PemObject;
import org.bouncycastle.util.io.pem.PemWriter;

public class KeyDatabaseOperator
{
    private static final String LABEL = "2.25.329800735698586629295641978511506172918.1";
    private static final String KIND = "2.25.329800735698586629295641978511506172918.2";
    private static final String REQUEST = "request";
    private static final String DEFAULT = "default";
    private static final String SIGNATURE = "SHA256withRSA";

    private final CMSKeyDatabase db;
    private KeyStore ks;
    private boolean changed;

    KeyDatabaseOperator(CMSKeyDatabase db)
    {
        this.db = db;
    }

    private interface Work
    {
        Object run() throws Exception;
    }

    /** Runs work on the open database; any failure becomes a KeyDatabaseException. */
    private Object run(Work work) throws KeyDatabaseException
    {
        if (ks == null) {
            throw new KeyDatabaseException("DATABASE_NOT_OPEN", "The key database is not open.");
        }
        try {
            return work.run();
        } catch (KeyDatabaseException e) {
            throw e;
        } catch (Exception e) {
            throw new KeyDatabaseException("OPERATION_FAILED", String.valueOf(e.getMessage()));
        }
    }

    /** Fails on a missing file or a wrong password. */
    public void open() throws KeyDatabaseException
    {
        File f = new File(db.getKeyDbFileName());
        if (!f.isFile()) {
            throw new KeyDatabaseException("DATABASE_NOT_FOUND", "The key database " + f + " does not exist.");
        }
        try (InputStream in = new FileInputStream(f)) {
            ks = KeyStore.getInstance("PKCS12");
            ks.load(in, pwd());
            changed = false;
        } catch (IOException | GeneralSecurityException e) {
            ks = null;
            if (e.getCause() instanceof UnrecoverableKeyException) {
                throw new KeyDatabaseException("PASSWORD_INCORRECT", "The password for the key database " + f + " is not correct.");
            }
            throw new KeyDatabaseException("DATABASE_UNREADABLE", "The key database " + f + " cannot be read: " + e.getMessage());
        }
    }

    public void create() throws KeyDatabaseException
    {
        File f = new File(db.getKeyDbFileName());
        if (f.exists()) {
            throw new KeyDatabaseException("GSKKM_ERR_DATABASE_ALREADY_EXISTS", "The key database " + f + " already exists.");
        }
        try {
            ks = KeyStore.getInstance("PKCS12");
            ks.load(null, null);
            changed = true;
        } catch (IOException | GeneralSecurityException e) {
            throw new KeyDatabaseException("OPERATION_FAILED", String.valueOf(e.getMessage()));
        }
    }

    /** Writes the database if anything changed since it was opened. */
    public void save()
    {
        if (ks == null || !changed) {
            return;
        }
        try (OutputStream out = new FileOutputStream(db.getKeyDbFileName())) {
            ks.store(out, pwd());
            changed = false;
        } catch (IOException | GeneralSecurityException e) {
            System.err.println("key database " + db.getKeyDbFileName() + " not saved: " + e);
        }
    }

    public void close()
    {
        ks = null;
    }

    public void buildKeyLabelList() throws KeyDatabaseException
    {
        run(() -> {
            Vector my = new Vector();
            Vector ca = new Vector();
            Vector req = new Vector();
            for (String alias : Collections.list(ks.aliases())) {
                KeyStore.Entry e = entry(alias);
                Vector list = (e instanceof KeyStore.TrustedCertificateEntry) ? ca
                    : REQUEST.equals(attr(e, KIND)) ? req : my;
                list.addElement(label(alias, e));
            }
            Collections.sort(my);
            Collections.sort(ca);
            Collections.sort(req);
            db.myCertLabels = my;
            db.caCertLabels = ca;
            db.reqKeyLabels = req;
            return null;
        });
    }

    public void createNewSelfSignedCertificate(int version, String label, boolean xCA, int keySize,
                                               DNItem subject, int validDays, String file, boolean ascii)
        throws KeyDatabaseException
    {
        run(() -> {
            free(label);
            KeyPair kp = keyPair(keySize);
            X509Certificate cert = sign(subject.getName(), kp.getPrivate(), subject.getName(), kp.getPublic(),
                                        validDays, version, xCA);
            put(label, new KeyStore.PrivateKeyEntry(kp.getPrivate(), new Certificate[] { cert }), personalKind());
            write(file, "CERTIFICATE", cert.getEncoded(), ascii);
            return null;
        });
    }

    /** Keeps the new key as a pending request and writes the PKCS#10 request to outFile. */
    public void createNewCertRequest(String label, int keySize, DNItem subject, String outFile, boolean ascii)
        throws KeyDatabaseException
    {
        run(() -> {
            free(label);
            KeyPair kp = keyPair(keySize);
            X509Certificate holder = sign(subject.getName(), kp.getPrivate(), subject.getName(), kp.getPublic(),
                                          1, 1, false);
            put(label, new KeyStore.PrivateKeyEntry(kp.getPrivate(), new Certificate[] { holder }), REQUEST);
            write(outFile, "CERTIFICATE REQUEST", request(kp.getPrivate(), holder).getEncoded(), ascii);
            return null;
        });
    }

    /** Stores the signed certificate (and any chain after it in the file) under its pending request's label. */
    public void receiveCertificate(String file, boolean ascii, boolean trust) throws KeyDatabaseException
    {
        run(() -> {
            Certificate[] chain = read(file);
            byte[] pub = chain[0].getPublicKey().getEncoded();
            for (String alias : Collections.list(ks.aliases())) {
                KeyStore.Entry e = entry(alias);
                if (REQUEST.equals(attr(e, KIND))
                    && Arrays.equals(pub, ((KeyStore.PrivateKeyEntry) e).getCertificate().getPublicKey().getEncoded())) {
                    put(label(alias, e), new KeyStore.PrivateKeyEntry(((KeyStore.PrivateKeyEntry) e).getPrivateKey(), chain),
                        personalKind());
                    return null;
                }
            }
            throw new KeyDatabaseException("NO_MATCHING_REQUEST",
                "No certificate request in the key database matches the certificate in " + file + ".");
        });
    }

    public void addCACertificate(String certFile, String label, boolean ascii) throws KeyDatabaseException
    {
        run(() -> {
            free(label);
            put(label, new KeyStore.TrustedCertificateEntry(read(certFile)[0]), null);
            return null;
        });
    }

    /** Deleting the default key makes the first stored of the other personal certificates the default. */
    public void deleteKeyByLabel(String label) throws KeyDatabaseException
    {
        run(() -> {
            KeyStore.Entry e = entry(label);
            ks.deleteEntry(label);
            changed = true;
            if (DEFAULT.equals(attr(e, KIND))) {
                String first = null;
                for (String alias : Collections.list(ks.aliases())) {
                    if (personal(alias) && (first == null || ks.getCreationDate(alias).before(ks.getCreationDate(first)))) {
                        first = alias;
                    }
                }
                if (first != null) {
                    put(label(first, entry(first)), entry(first), DEFAULT);
                }
            }
            return null;
        });
    }

    public void extractCertificate(String label, String outFile, boolean ascii) throws KeyDatabaseException
    {
        run(() -> {
            KeyStore.Entry e = entry(label);
            if (REQUEST.equals(attr(e, KIND))) {
                throw new KeyDatabaseException("NOT_A_CERTIFICATE", label + " is a certificate request.");
            }
            write(outFile, "CERTIFICATE", ks.getCertificate(label).getEncoded(), ascii);
            return null;
        });
    }

    public void extractCertificateRequest(String label, String outFile) throws KeyDatabaseException
    {
        run(() -> {
            KeyStore.Entry e = entry(label);
            if (!REQUEST.equals(attr(e, KIND))) {
                throw new KeyDatabaseException("NOT_A_REQUEST", label + " is not a certificate request.");
            }
            KeyStore.PrivateKeyEntry p = (KeyStore.PrivateKeyEntry) e;
            write(outFile, "CERTIFICATE REQUEST",
                  request(p.getPrivateKey(), (X509Certificate) p.getCertificate()).getEncoded(), true);
            return null;
        });
    }

    /** null when the database holds no personal certificate. */
    public KeyItem getDefaultKeyItem() throws KeyDatabaseException
    {
        return (KeyItem) run(() -> {
            for (String alias : Collections.list(ks.aliases())) {
                KeyStore.Entry e = entry(alias);
                if (DEFAULT.equals(attr(e, KIND))) {
                    return item(alias, e);
                }
            }
            return null;
        });
    }

    public void setDefaultKey(String label) throws KeyDatabaseException
    {
        run(() -> {
            KeyStore.Entry e = entry(label);
            if (!personal(label)) {
                throw new KeyDatabaseException("NOT_A_PERSONAL_CERTIFICATE", label + " is not a personal certificate.");
            }
            for (String alias : Collections.list(ks.aliases())) {
                KeyStore.Entry other = entry(alias);
                if (DEFAULT.equals(attr(other, KIND))) {
                    put(label(alias, other), other, null);
                }
            }
            put(label(label, e), e, DEFAULT);
            return null;
        });
    }

    public KeyItem getKeyItemByLabel(String label) throws KeyDatabaseException
    {
        return (KeyItem) run(() -> item(label, entry(label)));
    }

    void insert(KeyItem[] items) throws KeyDatabaseException
    {
        run(() -> {
            for (KeyItem i : items) {
                free(i.label);
                if (i.key != null) {
                    put(i.label, new KeyStore.PrivateKeyEntry(i.key.key, i.certs), personalKind());
                } else {
                    put(i.label, new KeyStore.TrustedCertificateEntry(i.certs[0]), null);
                }
            }
            return null;
        });
    }

    // ---- the key store ------------------------------------------------------------------------

    private char[] pwd()
    {
        return db.getKeyDbPwd().toCharArray();
    }

    private KeyStore.Entry entry(String label) throws Exception
    {
        if (label == null || !ks.containsAlias(label)) {
            throw new KeyDatabaseException("LABEL_NOT_FOUND", "The key database holds no label " + label + ".");
        }
        return ks.getEntry(label, ks.isKeyEntry(label) ? new KeyStore.PasswordProtection(pwd()) : null);
    }

    private void free(String label) throws Exception
    {
        if (label == null || label.length() == 0) {
            throw new KeyDatabaseException("LABEL_EMPTY", "A label is required.");
        }
        if (ks.containsAlias(label)) {
            throw new KeyDatabaseException("LABEL_EXISTS", "The label " + label + " is already in the key database.");
        }
    }

    private void put(String label, KeyStore.Entry e, String kind) throws Exception
    {
        Set<KeyStore.Entry.Attribute> attrs = new HashSet<KeyStore.Entry.Attribute>();
        attrs.add(new PKCS12Attribute(LABEL, label));
        if (kind != null) {
            attrs.add(new PKCS12Attribute(KIND, kind));
        }
        if (e instanceof KeyStore.PrivateKeyEntry) {
            KeyStore.PrivateKeyEntry p = (KeyStore.PrivateKeyEntry) e;
            ks.setEntry(label, new KeyStore.PrivateKeyEntry(p.getPrivateKey(), p.getCertificateChain(), attrs),
                        new KeyStore.PasswordProtection(pwd()));
        } else {
            ks.setEntry(label, new KeyStore.TrustedCertificateEntry(
                            ((KeyStore.TrustedCertificateEntry) e).getTrustedCertificate(), attrs), null);
        }
        changed = true;
    }

    private static String attr(KeyStore.Entry e, String name)
    {
        for (KeyStore.Entry.Attribute a : e.getAttributes()) {
            if (a.getName().equals(name)) {
                return a.getValue();
            }
        }
        return null;
    }

    private static String label(String alias, KeyStore.Entry e)
    {
        String label = attr(e, LABEL);
        return (label == null) ? alias : label;
    }

    private boolean personal(String alias) throws Exception
    {
        return ks.isKeyEntry(alias) && !REQUEST.equals(attr(entry(alias), KIND));
    }

    /** The first personal certificate stored becomes the default. */
    private String personalKind() throws Exception
    {
        for (String alias : Collections.list(ks.aliases())) {
            if (DEFAULT.equals(attr(entry(alias), KIND))) {
                return null;
            }
        }
        return DEFAULT;
    }

    private KeyItem item(String alias, KeyStore.Entry e) throws Exception
    {
        if (e instanceof KeyStore.TrustedCertificateEntry) {
            return new KeyItem(label(alias, e),
                               new Certificate[] { ((KeyStore.TrustedCertificateEntry) e).getTrustedCertificate() }, null);
        }
        KeyStore.PrivateKeyEntry p = (KeyStore.PrivateKeyEntry) e;
        CertificateRequestItem req = REQUEST.equals(attr(e, KIND))
            ? new CertificateRequestItem(request(p.getPrivateKey(), (X509Certificate) p.getCertificate())) : null;
        return new KeyItem(label(alias, e), p.getCertificateChain(), req);
    }

    // ---- keys, certificates and requests ------------------------------------------------------

    private static KeyPair keyPair(int keySize) throws Exception
    {
        KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
        g.initialize(keySize);
        return g.generateKeyPair();
    }

    /** An X.509 certificate of version 1, or else 3 with basic constraints (CA or not). */
    static X509Certificate sign(X500Name issuer, PrivateKey issuerKey, X500Name subject, PublicKey key,
                                int days, int version, boolean ca) throws Exception
    {
        Date from = new Date();
        Date to = new Date(from.getTime() + days * 86400000L);
        BigInteger serial = new BigInteger(64, new SecureRandom());
        ContentSigner signer = new JcaContentSignerBuilder(SIGNATURE).build(issuerKey);
        X509CertificateHolder h;
        if (version == 1) {
            h = new JcaX509v1CertificateBuilder(issuer, serial, from, to, subject, key).build(signer);
        } else {
            h = new JcaX509v3CertificateBuilder(issuer, serial, from, to, subject, key)
                .addExtension(Extension.basicConstraints, true, new BasicConstraints(ca)).build(signer);
        }
        return new JcaX509CertificateConverter().getCertificate(h);
    }

    private static PKCS10CertificationRequest request(PrivateKey key, X509Certificate holder) throws Exception
    {
        return new JcaPKCS10CertificationRequestBuilder(holder.getSubjectX500Principal(), holder.getPublicKey())
            .build(new JcaContentSignerBuilder(SIGNATURE).build(key));
    }

    /** Certificates from a PEM or DER file, the first one first. */
    private static Certificate[] read(String file) throws Exception
    {
        Collection<? extends Certificate> certs;
        try (InputStream in = new FileInputStream(file)) {
            certs = CertificateFactory.getInstance("X.509").generateCertificates(in);
        }
        if (certs.isEmpty()) {
            throw new KeyDatabaseException("NO_CERTIFICATE", "The file " + file + " holds no certificate.");
        }
        return new ArrayList<Certificate>(certs).toArray(new Certificate[0]);
    }

    /** PEM text when ascii, DER otherwise; an existing file is overwritten. */
    private static void write(String file, String type, byte[] der, boolean ascii) throws IOException
    {
        if (ascii) {
            try (PemWriter w = new PemWriter(new FileWriter(file))) {
                w.writeObject(new PemObject(type, der));
            }
        } else {
            try (OutputStream out = new FileOutputStream(file)) {
                out.write(der);
            }
        }
    }
}
