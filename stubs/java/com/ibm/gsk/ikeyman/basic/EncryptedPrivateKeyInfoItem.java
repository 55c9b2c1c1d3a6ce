// Stands in for the key-management library (not served): a private key bound for a key database,
// which encrypts it with the database password when it is saved.
package com.ibm.gsk.ikeyman.basic;

import java.security.PrivateKey;

public class EncryptedPrivateKeyInfoItem
{
    final PrivateKey key;

    EncryptedPrivateKeyInfoItem(PrivateKey key)
    {
        this.key = key;
    }
}
