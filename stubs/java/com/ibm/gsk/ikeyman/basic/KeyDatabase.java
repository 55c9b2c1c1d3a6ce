// Stands in for the key-management library (not served): a key database file and its password.
package com.ibm.gsk.ikeyman.basic;

public abstract class KeyDatabase
{
    private final String fileName;
    private final String pwd;

    protected KeyDatabase(String fileName, String pwd)
    {
        this.fileName = fileName;
        this.pwd = pwd;
    }

    public String getKeyDbFileName()
    {
        return fileName;
    }

    public String getKeyDbPwd()
    {
        return pwd;
    }
}
