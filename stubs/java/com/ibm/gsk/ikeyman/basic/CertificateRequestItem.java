// Stands in for the key-management library (not served): a PKCS#10 certificate request.
package com.ibm.gsk.ikeyman.basic;

import java.io.IOException;

import org.bouncycastle.pkcs.PKCS10CertificationRequest;

public class CertificateRequestItem
{
    private final PKCS10CertificationRequest request;

    CertificateRequestItem(PKCS10CertificationRequest request)
    {
        this.request = request;
    }

    public DNItem getSubject()
    {
        return new DNItem(request.getSubject());
    }

    public String getFingerPrint()
    {
        try {
            return CertificateItem.fingerPrint(request.getEncoded());
        } catch (IOException e) {
            return "";
        }
    }

    public String getSigAlgorithmIdOID()
    {
        return request.getSignatureAlgorithm().getAlgorithm().getId();
    }
}
