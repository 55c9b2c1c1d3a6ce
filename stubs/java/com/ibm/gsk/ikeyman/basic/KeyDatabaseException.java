// Stands in for the key-management library (not served): an operation on a key database failed.
package com.ibm.gsk.ikeyman.basic;

public class KeyDatabaseException extends KMException
{
    public KeyDatabaseException(String errCodeName, String text)
    {
        super(errCodeName, text);
    }
}
