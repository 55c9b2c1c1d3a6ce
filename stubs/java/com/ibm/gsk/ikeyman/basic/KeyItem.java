// Stands in for the key-management library (not served): one labelled entry of a key database, a
// personal certificate with its key, a CA certificate, or a certificate request.
package com.ibm.gsk.ikeyman.basic;

import java.security.PublicKey;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.security.interfaces.ECKey;
import java.security.interfaces.RSAKey;
import java.util.Vector;

public class KeyItem
{
    final String label;
    final Certificate[] certs;
    private final CertificateRequestItem request;
    EncryptedPrivateKeyInfoItem key;

    /** A certificate (chain, leaf first), or with request set a pending request and its key's holder. */
    KeyItem(String label, Certificate[] certs, CertificateRequestItem request)
    {
        this.label = label;
        this.certs = certs;
        this.request = request;
    }

    public String getKeyLabel()
    {
        return label;
    }

    public int getKeySize()
    {
        PublicKey k = certs[0].getPublicKey();
        if (k instanceof RSAKey) {
            return ((RSAKey) k).getModulus().bitLength();
        }
        return (k instanceof ECKey) ? ((ECKey) k).getParams().getOrder().bitLength() : 0;
    }

    /** Leaf first; null for a request. */
    public Vector getCertificateChain()
    {
        if (request != null) {
            return null;
        }
        Vector chain = new Vector();
        for (Certificate c : certs) {
            chain.addElement(new CertificateItem((X509Certificate) c));
        }
        return chain;
    }

    public CertificateRequestItem getCertificateRequestItem()
    {
        return request;
    }

    public void setEncryptedPrivateKeyInfoItem(EncryptedPrivateKeyInfoItem key)
    {
        this.key = key;
    }
}
