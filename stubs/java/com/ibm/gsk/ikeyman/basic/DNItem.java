// Stands in for the key-management library (not served): a distinguished name.
package com.ibm.gsk.ikeyman.basic;

import org.bouncycastle.asn1.ASN1ObjectIdentifier;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x500.X500NameBuilder;
import org.bouncycastle.asn1.x500.style.BCStyle;

public class DNItem
{
    private final X500Name name;

    /** Null or empty parts are left out; the last argument is not used by the stand-in. */
    public DNItem(String cn, String ou, String o, String l, String st, String postalCode, String c,
                  Object other)
    {
        X500NameBuilder b = new X500NameBuilder(BCStyle.INSTANCE);
        add(b, BCStyle.CN, cn);
        add(b, BCStyle.OU, ou);
        add(b, BCStyle.O, o);
        add(b, BCStyle.L, l);
        add(b, BCStyle.ST, st);
        add(b, BCStyle.POSTAL_CODE, postalCode);
        add(b, BCStyle.C, c);
        name = b.build();
    }

    DNItem(X500Name name)
    {
        this.name = name;
    }

    private static void add(X500NameBuilder b, ASN1ObjectIdentifier type, String value)
    {
        if (value != null && value.length() > 0) {
            b.addRDN(type, value);
        }
    }

    X500Name getName()
    {
        return name;
    }

    /** For example "CN=www.example.com,O=Example,C=US". */
    public String toStringWithoutTag()
    {
        return name.toString();
    }
}
