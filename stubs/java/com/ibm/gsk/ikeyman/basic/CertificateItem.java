// Stands in for the key-management library (not served): an X.509 certificate as the library shows it.
package com.ibm.gsk.ikeyman.basic;

import java.security.MessageDigest;
import java.security.cert.CertificateEncodingException;
import java.security.cert.X509Certificate;
import java.util.Date;

import org.bouncycastle.asn1.x500.X500Name;

public class CertificateItem
{
    final X509Certificate cert;

    CertificateItem(X509Certificate cert)
    {
        this.cert = cert;
    }

    public int getVersion()
    {
        return cert.getVersion();
    }

    /** Hexadecimal. */
    public String getSerialNumber()
    {
        return cert.getSerialNumber().toString(16);
    }

    public DNItem getSubject()
    {
        return new DNItem(X500Name.getInstance(cert.getSubjectX500Principal().getEncoded()));
    }

    public DNItem getIssuer()
    {
        return new DNItem(X500Name.getInstance(cert.getIssuerX500Principal().getEncoded()));
    }

    public Date getValidNotBefore()
    {
        return cert.getNotBefore();
    }

    public Date getValidNotAfter()
    {
        return cert.getNotAfter();
    }

    public String getFingerPrint()
    {
        try {
            return fingerPrint(cert.getEncoded());
        } catch (CertificateEncodingException e) {
            return "";
        }
    }

    public String getSigAlgorithmIdOID()
    {
        return cert.getSigAlgOID();
    }

    /** SHA-1 of the DER encoding, as colon-separated hexadecimal pairs. */
    static String fingerPrint(byte[] der)
    {
        StringBuffer s = new StringBuffer();
        try {
            for (byte b : MessageDigest.getInstance("SHA-1").digest(der)) {
                s.append(s.length() == 0 ? "" : ":").append(String.format("%02X", b & 0xff));
            }
        } catch (java.security.NoSuchAlgorithmException e) {
            return "";
        }
        return s.toString();
    }
}
