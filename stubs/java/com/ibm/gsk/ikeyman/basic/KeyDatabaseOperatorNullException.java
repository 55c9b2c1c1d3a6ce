// Stands in for the key-management library (not served): a key database without an operator.
package com.ibm.gsk.ikeyman.basic;

public class KeyDatabaseOperatorNullException extends KMException
{
    public KeyDatabaseOperatorNullException(String errCodeName, String text)
    {
        super(errCodeName, text);
    }
}
