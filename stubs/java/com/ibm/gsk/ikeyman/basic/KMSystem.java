// Stands in for the key-management library (not served): its start-up. The stand-in is plain Java
// on BouncyCastle and the JDK, so there is no native part to load.
package com.ibm.gsk.ikeyman.basic;

import java.util.Locale;

public class KMSystem
{
    private static Locale locale = Locale.getDefault();

    public static void setLocale(Locale l)
    {
        locale = l;
    }

    public static void init()
    {
    }

    public static boolean isJNIEnabled()
    {
        return true;
    }
}
