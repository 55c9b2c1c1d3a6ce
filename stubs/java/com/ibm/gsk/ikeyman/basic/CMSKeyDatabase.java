// Stands in for the key-management library (not served): a key database file. The stand-in keeps
// it as a password-protected PKCS#12 java.security key store at the given path (see
// KeyDatabaseOperator), with the password stash "<name>.sth" beside it.
package com.ibm.gsk.ikeyman.basic;

import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.PrivateKey;
import java.util.Vector;

public class CMSKeyDatabase extends KeyDatabase
{
    private KeyDatabaseOperator operator;
    Vector myCertLabels;
    Vector caCertLabels;
    Vector reqKeyLabels;

    public CMSKeyDatabase(String file, String pwd)
    {
        super(file, pwd);
    }

    /** The password's expiry is not kept by the stand-in. */
    public CMSKeyDatabase(String file, String pwd, long expireDays)
    {
        this(file, pwd);
    }

    /** The same operator every time, so what one caller opened the next one finds open. */
    public KeyDatabaseOperator getKeyDatabaseOperator() throws KeyDatabaseOperatorNullException
    {
        return operator();
    }

    private KeyDatabaseOperator operator()
    {
        if (operator == null) {
            operator = new KeyDatabaseOperator(this);
        }
        return operator;
    }

    /** The lists below are filled by the operator's buildKeyLabelList. */
    public Vector getMyCertLabelList()
    {
        return myCertLabels;
    }

    public Vector getCaCertLabelList()
    {
        return caCertLabels;
    }

    public Vector getReqKeyLabelList()
    {
        return reqKeyLabels;
    }

    /** Writes the password to "<file less .kdb>.sth" for the web server, which opens the database unattended. */
    public boolean stashKeyDbPwd(String file, String pwd)
    {
        try (FileOutputStream out = new FileOutputStream(file.replaceFirst("\\.kdb$", "") + ".sth")) {
            out.write(pwd.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    public EncryptedPrivateKeyInfoItem encryptPrivateKey(PrivateKey key)
    {
        return new EncryptedPrivateKeyInfoItem(key);
    }

    /** Items with a key become personal certificates, the others CA certificates. */
    public void insertKeyItemList(KeyItem[] items) throws KeyDatabaseException
    {
        operator().insert(items);
    }
}
