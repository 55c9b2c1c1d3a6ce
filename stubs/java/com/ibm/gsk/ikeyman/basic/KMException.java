// Stands in for the key-management library (not served): a library error with its code name and text.
package com.ibm.gsk.ikeyman.basic;

public class KMException extends Exception
{
    private final String errCodeName;

    public KMException(String errCodeName, String text)
    {
        super(text);
        this.errCodeName = errCodeName;
    }

    public String getErrCodeName()
    {
        return errCodeName;
    }

    /** The text shown to the user (English only in this stand-in). */
    public String getNLSErrString()
    {
        return getMessage();
    }
}
