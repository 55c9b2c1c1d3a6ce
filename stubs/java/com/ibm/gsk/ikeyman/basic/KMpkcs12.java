// Stands in for the key-management library (not served): a PKCS#12 file holding a private key and
// its certificate chain, read with the JDK's PKCS#12 key store.
package com.ibm.gsk.ikeyman.basic;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Collections;

public class KMpkcs12
{
    private final byte[] data;
    private final String pwd;
    private KeyItem item;
    private PrivateKey pvtKey;

    public KMpkcs12(String file, String pwd) throws IOException
    {
        this.data = Files.readAllBytes(Paths.get(file));
        this.pwd = pwd;
    }

    /** Takes the file's first key entry; its alias becomes the label. */
    public void decode() throws KeyDatabaseException
    {
        try {
            KeyStore p12 = KeyStore.getInstance("PKCS12");
            p12.load(new ByteArrayInputStream(data), pwd.toCharArray());
            for (String alias : Collections.list(p12.aliases())) {
                if (p12.isKeyEntry(alias)) {
                    pvtKey = (PrivateKey) p12.getKey(alias, pwd.toCharArray());
                    item = new KeyItem(alias, p12.getCertificateChain(alias), null);
                    return;
                }
            }
        } catch (Exception e) {
            throw new KeyDatabaseException("PKCS12_UNREADABLE", "The PKCS#12 file cannot be read: " + e.getMessage());
        }
        throw new KeyDatabaseException("PKCS12_NO_KEY", "The PKCS#12 file holds no private key.");
    }

    public KeyItem[] getKeyItemChain()
    {
        return (item == null) ? null : new KeyItem[] { item };
    }

    public PrivateKey getPvtKey()
    {
        return pvtKey;
    }

    public void destroyPvtKey()
    {
        pvtKey = null;
    }
}
