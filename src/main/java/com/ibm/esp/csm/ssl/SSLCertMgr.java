/*
 * Wraps the ikeyman key-database library so that each public operation opens a CMS key database,
 * performs one action through its KeyDatabaseOperator, then saves and closes it. Results come back
 * as small integer status codes (0 for success), as label Vectors, or as a label String, with null
 * signalling failure where an object is returned. Every operation on an existing database starts
 * with getKeyDB, so a bad password or missing file shows up there before any other work. Library
 * exceptions are routed through logExceptionMessage, which prints the localized text and keeps it
 * in lastError, where getLastError reads and clears it. main is a command-line front end that
 * picks an operation by a short code in args[0] and turns its result into the process exit status.
 */
package com.ibm.esp.csm.ssl;

import com.ibm.gsk.ikeyman.basic.CMSKeyDatabase;
import com.ibm.gsk.ikeyman.basic.CertificateItem;
import com.ibm.gsk.ikeyman.basic.CertificateRequestItem;
import com.ibm.gsk.ikeyman.basic.DNItem;
import com.ibm.gsk.ikeyman.basic.EncryptedPrivateKeyInfoItem;
import com.ibm.gsk.ikeyman.basic.KMException;
import com.ibm.gsk.ikeyman.basic.KMSystem;
import com.ibm.gsk.ikeyman.basic.KMpkcs12;
import com.ibm.gsk.ikeyman.basic.KeyDatabase;
import com.ibm.gsk.ikeyman.basic.KeyDatabaseException;
import com.ibm.gsk.ikeyman.basic.KeyDatabaseOperator;
import com.ibm.gsk.ikeyman.basic.KeyDatabaseOperatorNullException;
import com.ibm.gsk.ikeyman.basic.KeyItem;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.Properties;
import java.util.Vector;

/**
 * The only per-instance state is lastError. DEBUG is static, so switching it on affects every
 * instance and also the static helpers that main uses.
 */
public class SSLCertMgr
{
    public static final String IBMCopyright = 
      "Licensed Materials - Property of Example Software\n" +
      "\n" +
      "5724-A36\n" +
      "\n" +
      "(C) Copyright Example Software 2000. All Rights Reserved.\n" +
      "\n" +
      "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with Example Software.\n";
  
    /**
     * Controls only the BEGIN, END, SUCCESS and FAILURE banners printed by logBegin, logEnd and
     * logStatus. logError and logExceptionMessage print whatever its value.
     */
    public static boolean DEBUG = false;

    /**
     * Holds the localized text of the most recent library exception caught by logExceptionMessage.
     * getLastError clears it, and so does a successful createSelfSignedCertificate. Other
     * successful calls leave an earlier message in place.
     */
    public String lastError = "";

    /**
     * The locale is handed to init before any database call, so library messages stored in
     * lastError use that locale. init reports problems only on standard error, so construction
     * itself never fails.
     */
    public SSLCertMgr(Locale initialLocale)
    {
        init(initialLocale);
    }

    /********************************************************************
     * Add a CA Certificate to the keydb
     *******************************************************************/

    public int addCACertificate(String keydbfile,
                                String keydbpwd,
                                String certificate,
                                String label,
                                boolean ascii)
    {
        // Status codes: 1 when getKeyDB cannot open the database, 2 when obtaining the operator or
        // adding the certificate throws, 0 otherwise. The ascii flag is passed straight through to
        // the library together with the certificate and label.
        logBegin("addCACertificate: " + label);

        CMSKeyDatabase keydb;
        if (((keydb = getKeyDB(keydbfile, keydbpwd)) == null)) {
            return 1;
        }

        KeyDatabaseOperator oper = null;

        try {
            oper = keydb.getKeyDatabaseOperator();

            /* Add CA Certificate */
            oper.addCACertificate(certificate, label, ascii);

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("adding CA Certificate failed");
            return 2;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("adding CA Certificate failed");
            return 2;
        }

        // Saving happens only after the add succeeded, because both catch branches return before
        // this line.
        saveAndClose(oper);

        /* if we got here then status is okay */
        logStatus(true);
        logEnd("addCACertificate");
        return 0;
    }


    /********************************************************************
     * Check password 
     *******************************************************************/


    public int checkPassword( String keydbfile,
                              String keydbpwd)
    {

        CMSKeyDatabase keydb;

        // Opening the database in getKeyDB is the entire check, so a wrong password and a missing
        // or unreadable file both return 1. The database handle is not used further here.
        if (((keydb = getKeyDB(keydbfile, keydbpwd)) == null)) {
            return 1;
        }

        return 0;
    }




    /********************************************************************
     * Create a Certificate Request
     *******************************************************************/


    public int createCertificateRequest(String keydbfile,
                                        String keydbpwd,
                                        String outputFile,
                                        String keylabel,
                                        String vers,
                                        String keysize,
                                        String commonName,
                                        String org,
                                        String country,
                                        String orgunit,
                                        String locality,
                                        String state,
                                        String postal,
                                        boolean ascii)
    {
        int version = getVersion(vers);
        // A non-numeric key size such as "abc" makes getInt print the exception and yield 0, and
        // that 0 is what createNewCertRequest receives.
        int keysizeint = getInt(keysize);

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            // Unlike most operations here, this method also prints its own message on standard
            // error when the database fails to open.
            System.err.println("Bad password or file name");
            return 1;
        }

        /* construct DN for subject */
        DNItem dni = new DNItem(commonName,
                                orgunit,
                                org,
                                locality,
                                state,
                                postal,
                                country,
                                null);

        KeyDatabaseOperator oper = null;

        try {
            // Status codes: 1 for an open failure, 4 for any library exception during the request,
            // 0 on success. The request is written to outputFile under keylabel with the key size
            // and subject DN built above.
            oper = keydb.getKeyDatabaseOperator();

            /* create cert request */

            oper.createNewCertRequest(keylabel,
                                      keysizeint,
                                      dni,
                                      outputFile,
                                      true);

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            return 4;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            return 4;
        }

        saveAndClose(oper);

        /* if we got here then status is okay */
        logStatus(true);
        logEnd("createCertificateRequest");
        return 0;
    }



    /********************************************************************
     * Create KeyDatabase and a file for stashing the password
     *******************************************************************/

    /* Create key database */
    public int createKeyDB(String filename, String passwd, long expDays)
    {
        // expDays of -1 selects the constructor without an expiry. Any other value, including 0,
        // goes to the expiring constructor as a day count. Status codes: 3 if no database object
        // is made, 4 when the database already exists, 5 for other library errors, 6 when stashing
        // the password fails, 0 on success.
        logBegin("createKeyDB");

        CMSKeyDatabase keydb = null;
        KeyDatabaseOperator oper = null;

        if (expDays == -1) {
            keydb = new CMSKeyDatabase(filename, passwd);
        } else {
            keydb = new CMSKeyDatabase(filename, passwd, expDays);
        }
        if (keydb == null) {
            logStatus(false);
            logError("Unable to create CMSKeyDatabase");
            return 3;
        }

        try {
            /* Create Key Database  */
            oper = keydb.getKeyDatabaseOperator();
            // create is followed immediately by save so the new database is on disk before its
            // password is stashed below.
            oper.create();
            oper.save();
        } catch (KMException ex) {
            /* if already exists return respective code else general
               failure */
            if (ex.getErrCodeName().equals("GSKKM_ERR_DATABASE_ALREADY_EXISTS")) {
                logExceptionMessage(ex);
                return 4;
            } else {
                logExceptionMessage(ex);
                return 5;
            }
        }

        /* Create password stash file */
        if (stashKeyDbPwd(keydb) != 0) {
            logError("Error Staching Password");
            return 6;
        }

        /* Close key database when done */
        saveAndClose(oper);

        /* if we got here then status is okay */
        logStatus(true);
        logEnd("createKeyDb");
        return 0;
    }


    /********************************************************************
     * Create a Self-Signed Certificate
     *******************************************************************/

    public int createSelfSignedCertificate(String keydbfile,
                                           String keydbpwd,
                                           String outputFile,
                                           String keylabel,
                                           String vers,
                                           String keysize,
                                           String commonName,
                                           String org,
                                           String country,
                                           String days,
                                           String orgunit,
                                           String locality,
                                           String state,
                                           String postal,
                                           boolean xCA)
    {
        logBegin("createSelfSignedCertificate");

        // days and keysize go through getInt, so a malformed value becomes 0. The version string
        // is mapped by getVersion: "X509V1" gives 1, "X509V2" gives 2, and anything else gives 3.
        int daysint = getInt(days);
        int version = getVersion(vers);
        int keysizeint = getInt(keysize);

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            // Status codes for this method: 1 for an open failure, 2 for any library exception
            // during creation, 0 on success.
            return 1;
        }

        /* construct DN for subject */
        DNItem dni = new DNItem(commonName,
                                orgunit,
                                org,
                                locality,
                                state,
                                postal,
                                country,
                                null);

        KeyDatabaseOperator oper = null;

        try {
            /* Get Key database operator */
            oper = keydb.getKeyDatabaseOperator();

            /* create self signed certiticate */
            oper.createNewSelfSignedCertificate(version,
                                                keylabel,
                                                xCA,
                                                keysizeint,
                                                dni,
                                                daysint,
                                                outputFile,
                                                true);

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            return 2;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            return 2;
        }

        /* Close Key database Operator  */
        saveAndClose(oper);



        logStatus(true);
        // A successful creation clears lastError, so a later getLastError returns "" rather than a
        // message left over from an earlier failure. No other operation here clears it on success.
        lastError = "";
        logEnd("createSelfSignedCertificate");
        return 0;

    }



    /********************************************************************
     * Delete specified file
     *******************************************************************/

    private static void deleteFile(String file)
    {
        // A file that does not exist is left alone, and the boolean result of delete is not
        // checked.
        File f = new File(file);

        if (f.exists()) {
            f.delete();
        }
    }



    /********************************************************************
     * Delete specified key by label
     *******************************************************************/

    public int deleteKey(String keydbfile,
                         String keydbpwd,
                         String keylabel)
    {
        // Status codes: 1 for an open failure, 2 when building the label list or deleting throws,
        // 0 on success. main sends the dc, dca and dcr codes here alike, so the label alone
        // decides which item is removed.
        logBegin("deleteKey");

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            return 1;
        }

        KeyDatabaseOperator oper = null;

        try {
            oper = keydb.getKeyDatabaseOperator();

            /* Need to build list to find it */
            oper.buildKeyLabelList();

            /* Delete key */

            oper.deleteKeyByLabel(keylabel);

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("deleting Key failed");
            return 2;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("deleting Key failed");
            return 2;
        }

        saveAndClose(oper);

        /* if we got here then status is okay */
        logStatus(true);
        logEnd("deleteKey");
        return 0;
    }


    /********************************************************************
     * Extract Certificate to outputFile
     *******************************************************************/

    public int extractCertificate(String keydbfile,
                                  String keydbpwd,
                                  String outputFile,
                                  String keylabel)
    {
        // Status codes: 1 with a message on standard error when the database does not open, 4 for
        // a library exception, 0 after the certificate for keylabel has been written to
        // outputFile.
        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            System.err.println("Bad password or file name");
            return 1;
        }

        KeyDatabaseOperator oper = null;

        try {
            oper = keydb.getKeyDatabaseOperator();

            /* Extract certificate  */
            oper.extractCertificate(keylabel,
                                    outputFile,
                                    true);

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            return 4;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            return 4;
        }

        saveAndClose(oper);

        return 0;

    }


    /********************************************************************
     * Extract Request to outputFile
     *******************************************************************/

    public int extractRequest(String keydbfile,
                              String keydbpwd,
                              String outputFile,
                              String keylabel)
    {
        // Same code scheme as extractCertificate: 1 on an open failure, 4 on a library exception,
        // 0 once the request stored under keylabel is written to outputFile.
        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            System.err.println("Bad password or file name");
            return 1;
        }

        KeyDatabaseOperator oper = null;


        /* Extract Certificate Request from database */
        try {
            oper = keydb.getKeyDatabaseOperator();
            oper.extractCertificateRequest(keylabel, outputFile);

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            return 4;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            return 4;
        }

        saveAndClose(oper);
        return 0;

    }

    /********************************************************************
     * Get CA Certificate label list
     *******************************************************************/

    public Vector getCACertLabelList( String keydbfile,
                                      String keydbpwd)
    {
        // Returns null when the database cannot be opened or the library throws. Otherwise it
        // returns the CA certificate labels, and returns an empty Vector when the library gives
        // null. Callers can therefore tell failure (null) apart from a database with no CA
        // certificates (empty).
        logBegin("getCACertLabelList");

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            return null;
        }

        KeyDatabaseOperator oper = null;
        Vector labels = null;

        /* get labels for certificates */
        try {
            oper = keydb.getKeyDatabaseOperator();
            // The label list is built through the operator first, and only then is the CA label
            // list read from the database object.
            oper.buildKeyLabelList();

            labels = keydb.getCaCertLabelList();

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("getting key label list");
            return null;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("getting key label list");
            return null;
        }

        saveAndClose(oper);
        /* if we got here all is well */
        logStatus(true);
        logEnd("getCACertLabelList");
        // Swapping a null list for an empty Vector keeps null reserved for the failure paths
        // above.
        if (labels == null) {
            labels = new Vector();
        }
        return labels;
    }

    /********************************************************************
     * Get Default Key
     *******************************************************************/
    public String getDefaultKey(String keydbfile, String keydbpwd)
    {
        // Three outcomes: null when the database cannot be opened, when no default key exists, or
        // when the operator cannot be obtained. An empty string comes back when looking up the
        // default key throws. Otherwise the result is the default key's label.
        logBegin("getDefaultKey");

        CMSKeyDatabase keyDB = getKeyDB(keydbfile, keydbpwd);
        if (keyDB == null) {
            return null;
        }

        KeyDatabaseOperator oper = null;

        try {
            oper = keyDB.getKeyDatabaseOperator();
            KeyItem defKeyItem = null;
            // The inner try catches only KeyDatabaseException from getDefaultKeyItem.
            // KeyDatabaseOperatorNullException from getting the operator falls through to the
            // outer catch, which returns null.
            try {
                defKeyItem = oper.getDefaultKeyItem();
            } catch (KeyDatabaseException ex) {
                logExceptionMessage(ex);
                // Returning "" rather than null lets a caller tell a failed lookup apart from a
                // database that simply has no default key.
                return "";
            }

            if (defKeyItem == null) {
                saveAndClose(oper);
                return null;
            } else {
                saveAndClose(oper);
                logStatus(true);
                logEnd("getDefaultKey");
                return ((defKeyItem == null) ? "" : defKeyItem.getKeyLabel());
            }

        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            return null;
        }
    }



    /********************************************************************
     * Convert from string to integer
     *******************************************************************/


    private static int getInt(String v)
    {
        // Parses a decimal int and falls back to 0 on any NumberFormatException, after printing
        // it. For example "365" gives 365, while "abc", null and "2147483648" (one past the int
        // range) each give 0.
        int iv = 0;

        try {
            iv = Integer.parseInt(v);
        } catch (NumberFormatException ex) {
            System.err.println("Exception: " + ex);
        }

        return (iv);
    }


    /********************************************************************
     * Get returns CMSKeyDatabase object or null if bad password
     *******************************************************************/

    public CMSKeyDatabase getKeyDB(String filename, String passwd)
    {
        // Builds the database object for filename and passwd, then opens it through an operator.
        // Either library exception yields null, which is how every caller detects a bad password
        // or file name. The operator used to open is not returned, so callers fetch one again from
        // the returned database.
        logBegin("getKeyDB");

        KeyDatabaseOperator oper = null;
        CMSKeyDatabase keydb = null;

        keydb = new CMSKeyDatabase(filename, passwd);
        if (keydb == null) {
            logStatus(false);
            logError("Key Database Error");
            return null;
        }

        /* opening the database fails on a bad password or file name */
        try {
            oper = keydb.getKeyDatabaseOperator();
            oper.open();
        } catch (KeyDatabaseOperatorNullException ex) {
            logStatus(false);
            logExceptionMessage(ex);
            return null;
        } catch (KeyDatabaseException ex) {
            logStatus(false);
            logExceptionMessage(ex);
            return null;
        }

        logStatus(true);
        logEnd("getKeyDB");

        /* return the key database object */
        return keydb;
    }

    /********************************************************************
     * Returns and clears the most recent error string
     *******************************************************************/
    public String getLastError()
    {
        // Read-and-clear: a second call without an intervening failure returns "".
        String s = lastError;
        lastError = "";
        return s;
    }


    /********************************************************************
     * Get labels for certificates in keydatabase
     *******************************************************************/

    public Vector getMyCertLabelList( String keydbfile,
                                      String keydbpwd)
    {
        // Same contract as getCACertLabelList, but it reads the personal certificate labels: null
        // on failure, an empty Vector when the library returns none.
        logBegin("getMyCertLabelList");

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            return null;
        }

        KeyDatabaseOperator oper = null;
        Vector labels = null;

        /* get labels for certificates */
        try {
            oper = keydb.getKeyDatabaseOperator();
            oper.buildKeyLabelList();

            labels = keydb.getMyCertLabelList();

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("getting key label list");
            return null;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("getting key label list");
            return null;
        }

        saveAndClose(oper);


        /* if we got here all is well */
        logStatus(true);
        logEnd("getMyCertLabelList");
        if (labels == null) {
            labels = new Vector();
        }
        return labels;
    }


    /********************************************************************
     * Get labels for requested certificates in keydatabase
     *******************************************************************/

    public Vector getReqLabelList( String keydbfile,
                                   String keydbpwd)
    {
        // Returns the labels of pending certificate requests, with the same null and empty-Vector
        // contract as the other list methods. Its debug banners use the text getKeyLabelList.
        logBegin("getKeyLabelList");

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            return null;
        }

        KeyDatabaseOperator oper = null;
        Vector labels = null;

        /* get labels for certificates */
        try {
            oper = keydb.getKeyDatabaseOperator();
            oper.buildKeyLabelList();

            // The list is read from the database object after buildKeyLabelList, the same order
            // used by the other two list methods.
            labels = keydb.getReqKeyLabelList();

            oper.save();
            oper.close();
        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("getting requested label list");
            return null;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("getting requested label list");
            return null;
        }

        saveAndClose(oper);

        /* if we got here all is well */
        logStatus(true);
        logEnd("getKeyLabelList");
        if (labels == null) {
            labels = new Vector();
        }
        return labels;
    }


    /********************************************************************
     * Maps verion to integer
     *******************************************************************/

    private static int getVersion(String sv)
    {
        // The comparison is exact and case-sensitive, so "x509v1" or an empty string maps to 3. A
        // null argument throws NullPointerException from compareTo.
        int version;

        /* Get version integer */
        if (sv.compareTo("X509V1") == 0)
            version = 1;
        else if (sv.compareTo("X509V2") == 0)
            version = 2;
        else
            version = 3;

        return version;
    }

    /********************************************************************
     * Imports a PKCS12
     *******************************************************************/


    public int importPKCS(String keydbfile,
                          String keydbpwd,
                          String pkcs12File,
                          String pkcs12pwd)
    {
        // Status codes: 1 when the key database does not open, 2 when the PKCS#12 file cannot be
        // read, 3 when decoding, encrypting or inserting fails, 0 otherwise. Flow: decode the
        // file, take its key item chain, encrypt the private key under the target database, clear
        // the plain key, attach the encrypted key to the first chain entry, then insert the whole
        // chain.
        logBegin("importPKCS");

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            return 1;
        }

        KMpkcs12 mpkcs;
        int rc = 0;
        KeyDatabaseOperator oper = null;
        KeyItem[] ki;

        try {
            // A construction failure returns 2 before any operator is taken, so nothing needs to
            // be saved or closed on this path.
            mpkcs = new KMpkcs12(pkcs12File, pkcs12pwd);
        } catch (IOException ioe) {
            System.err.println(ioe);
            return 2;
        }

        try {
            oper = keydb.getKeyDatabaseOperator();
            mpkcs.decode();
            ki = mpkcs.getKeyItemChain();

            EncryptedPrivateKeyInfoItem enPkey =
                keydb.encryptPrivateKey(mpkcs.getPvtKey());

            // Clearing the plain private key comes after encryptPrivateKey, which still needs it,
            // and before the items are inserted.
            mpkcs.destroyPvtKey();

            // A null or empty chain skips the insert, and the method still returns 0 because rc
            // stays unchanged.
            if (ki != null && ki.length > 0) {
                ki[0].setEncryptedPrivateKeyInfoItem(enPkey);
                keydb.insertKeyItemList(ki);
            }
        }
        catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            logStatus(false);
            logError("importing PKCS12 Certificate");
            rc = 3;
        }
        catch (Exception ex) {
            System.err.println("importPKCS caught exception:" + ex);
            logStatus(false);
            logError("importing PKCS12 Certificate");
            rc = 3;
        }

        // This line runs on success and on failure alike. If getKeyDatabaseOperator threw, oper is
        // still null and saveAndClose does nothing.
        saveAndClose(oper);

        /* if we got here then status is okay */
        logStatus(true);
        logEnd("importPKCS");
        return rc;
    }
    /********************************************************************
     * Perform initialization of ikeyman
     *******************************************************************/
    public void init(Locale initialLocale)
    {
        try {
            // The locale is set before KMSystem.init so the library loads its messages for that
            // locale. A missing message resource stops initialization at this point.
            KMSystem.setLocale(initialLocale);
            KMSystem.init();
        }
        catch (MissingResourceException mre) {
            mre.printStackTrace();
            System.err.println("ERROR: error message resource file is not well loaded.");

            /* status is not okay */
            logStatus(false);
            return;
        }

        // A library that initializes but lacks its native JNI layer is reported here. init returns
        // normally either way, and any failure is visible only on standard error.
        if (KMSystem.isJNIEnabled() == false) {
            System.err.println("ERROR: shared ikeyman JNI library is not loaded, check" +
                               "for proper environment for shared library loading.");

            /* status is not okay */
            logStatus(false);
            return;
        }
    }


    /********************************************************************
     * Log marker BEGIN
     *******************************************************************/

    private static void logBegin(String text)
    {
        // Prints only when DEBUG is true. The text usually names the calling method, and logEnd
        // prints the matching closing banner.
        if (DEBUG) {
            System.out.println("\n============ BEGIN " + text + " ==============\n");
        }
    }



    /********************************************************************
     * Log marker END
     *******************************************************************/

    private static void logEnd(String text)
    {
        if (DEBUG) {
            System.out.println("\n============ END " + text + " ==============\n");
        }
    }



    /********************************************************************
     * Log error message
     *******************************************************************/

    private static void logError(String text)
    {
        // Writes to standard output rather than standard error, whatever the value of DEBUG.
        System.out.println("Error: " + text);
    }

    /********************************************************************
     * Log error message for Ikeyman exceptions
     *******************************************************************/

    private void logExceptionMessage(KMException kme)
    {
        // Prints the localized library message and also stores it in lastError. This is the only
        // place lastError receives a message.
        System.err.println("ERROR: " + kme.getNLSErrString());
        lastError = kme.getNLSErrString();
    }


    /********************************************************************
     * Log status message
     *******************************************************************/

    private static void logStatus(boolean ok)
    {
        // Prints only when DEBUG is true. Several callers report true even after a caught failure,
        // so the banner reflects the call that was made, not the return code.
        if (DEBUG) {
            if (ok == true)
                System.out.println("\n============ SUCCESS ==============\n");
            else
                System.out.println("\n============ FAILURE ==============\n");
        }
    }


    /********************************************************************
     * Main for all functions - takes function as first parameter
     * and remaining parms depend upon function
     *******************************************************************/


    public static void main(String[] args)
    {
        // args[0] is the function code; running with no arguments throws
        // ArrayIndexOutOfBoundsException. An unrecognised code does nothing. The cdb, css, ccr and
        // ac branches end with System.exit; the others end at the last line with their rc.
        int rc = 0;
        // Scan index for the optional DN flags in the css and ccr branch.
        int i = 0;

        String function = args[0];
        // Library messages from command-line runs are always in English, whatever the system
        // locale.
        SSLCertMgr ikb = new SSLCertMgr(Locale.ENGLISH);

        // Key Database Create
        if (function.compareTo("cdb") == 0) {
            // With four arguments the days value is parsed with getInt; with three, 0 is passed,
            // which still selects the expiring constructor because only -1 avoids it. Exit status
            // is what createKeyDB returns.
            if (args.length == 4) { // filename passwd days
                System.exit(ikb.createKeyDB(args[1], args[2], getInt(args[3])));
            } else if(args.length == 3) {
                System.exit(ikb.createKeyDB(args[1], args[2], 0));
            } else
                System.err.println("Error in usage:\n" + args);
            // System.exit does not return, so this exit with status 2 is reached only when the
            // argument count is neither 3 nor 4. For example, five arguments print the usage error
            // and exit with 2.
            System.exit(2);
        }

        // Any DN part not given by a flag stays null and is passed to DNItem as null.
        String orgunit = null, location = null, state = null, zipcode = null;

        // Create Self Signed Certificate and Create Certificate Request
        if (function.compareTo("css") == 0 || function.compareTo("ccr") == 0) {

            // Positional layout: 1 key database file, 2 password, 3 output file, 4 key
            // label, 5 version, 6 key size, 7 common name, 8 organization, 9 country, and for css
            // 10 days. css requires at least eleven entries, ccr ten.
            if (args.length < (function.compareTo("ccr") == 0 ? 10 : 11)) { // parms before any optional parms
                System.err.print("Error in usage:" + args);
                System.out.println("");
                System.exit(2);
            }
            // See if optionals are specified
            // -ou orgunit -lo location -st state -zp zipcode

            for (i = 10; i < args.length; i++) {
                if (args[i].compareTo("-ou") == 0) {
                    i++;
                    orgunit = args[i];
                } else if (args[i].compareTo("-lo") == 0) {
                    i++;
                    location = args[i];
                } else if (args[i].compareTo("-st") == 0) {
                    i++;
                    state = args[i];
                } else if (args[i].compareTo("-zp") == 0) {
                    i++;
                    zipcode = args[i];
                }
            }

            // Both branches exit with the operation's status code. ccr asks for ASCII output, and
            // css passes true as the CA flag of the self-signed certificate.
            if (function.compareTo("ccr") == 0) {
                // Create Certificate Request
                rc = ikb.createCertificateRequest(args[1], args[2], args[3], args[4], args[5],
                                                  args[6], args[7], args[8], args[9], orgunit,
                                                  location, state, zipcode, true);
                System.exit(rc);

            } else {
                // Create Self Signed Certificate
                rc = ikb.createSelfSignedCertificate(args[1], args[2], args[3], args[4], args[5],
                                                     args[6], args[7], args[8], args[9], args[10],
                                                     orgunit, location, state, zipcode, true);
                System.exit(rc);
            }
        }

        // Delete Certificate, Delete Certificate Request, Delete Key
        if (function.compareTo("dc") == 0 ||
            function.compareTo("dca") == 0 ||
            function.compareTo("dcr") == 0) {

            // The status code is kept in rc and becomes the exit status at the final System.exit.
            rc = ikb.deleteKey(args[1], args[2], args[3]);
        }

        // The three list commands print through writeLabels and leave rc at 0, so these commands
        // still exit with 0 when the list is null.
        Vector labels;


        if (function.compareTo("lc") == 0) {
            labels = ikb.getMyCertLabelList(args[1], args[2]);
            writeLabels(labels);
        }

        if (function.compareTo("lca") == 0) {
            labels = ikb.getCACertLabelList(args[1], args[2]);
            writeLabels(labels);
        }

        if (function.compareTo("lr") == 0) {
            labels = ikb.getReqLabelList(args[1], args[2]);
            writeLabels(labels);
        }

        // Add CA Certificate
        if (function.compareTo("aca") == 0) {
            // args[3] is the certificate file and args[4] its label, and ASCII encoding is
            // assumed.
            rc = ikb.addCACertificate(args[1], args[2], args[3], args[4], true);
        }

        // Receive Certificate
        if (function.compareTo("ac") == 0) {

            // Add Certificate
            // args =  function, keydbfile keydbpwd file encoding
            // Assuming encoded in ASCII

            if (args[4].compareTo("ASCII") == 0) {
                // Only the exact text "ASCII" is accepted. The certificate is then received as
                // ASCII and marked trusted, and any other encoding exits with 3 without opening
                // the database.
                rc = ikb.receiveCertificate(args[1], args[2], args[3], true, true);
                System.exit(rc);
            } else {
                System.err.println("Unable to receiveCertificate.  ASCII only allowed");
                System.exit(3);
            }
        }

        // Import Key and Certifiate
        if (function.compareTo("ipk") == 0) {
            // Import KEY and CERTIFICATE

            rc = ikb.importPKCS(args[1], args[2], args[3], args[4]);
        }
        // Reached by the dc, dca, dcr, list, aca and ipk codes, and by any unrecognised code,
        // which exits with 0.
        System.exit(rc);
    }

    /********************************************************************
     *  Receive the CA  or Personal certificate from file and stash into database
     *******************************************************************/

    public int receiveCertificate(String kdbFile,
                                  String kdbPassword,
                                  String certificateFile,
                                  boolean ascii,
                                  boolean trust)
    {
        // Status codes: 1 for an open failure, 2 for a library exception, 0 on success. The ascii
        // and trust flags are passed through unchanged.
        logBegin("receiveCertificate");

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(kdbFile, kdbPassword)) == null) {
            return 1;
        }

        KeyDatabaseOperator oper = null;

        try {
            oper = keydb.getKeyDatabaseOperator();

            /* receive certificate  */
            oper.receiveCertificate(certificateFile       /* input file with certificate or receipt */,
                                    ascii                 /* IN: true == ASCII, false == DER */,
                                    trust                 /* IN: true == trust, false == not */);

        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            return 2;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            return 2;
        }

        saveAndClose(oper);

        /* if we got here then status is okay */
        logStatus(true);
        logEnd("receiveCertificate");
        return 0;
    }


    /********************************************************************
     * saveAndClose operator
     *******************************************************************/
    public void saveAndClose(KeyDatabaseOperator oper)
    {
        // A null operator is ignored. This covers callers whose getKeyDatabaseOperator call threw
        // before oper was assigned.
        if (oper != null) {
            oper.save();
            oper.close();
        }
    }
    /********************************************************************
     * Set Default Key
     *******************************************************************/

    public int setDefaultKey(String keydbfile,
                             String keydbpwd,
                             String keylabel)
    {
        // Sets the default key and saves, then reads the default back and compares labels. Status
        // codes: 1 for an open failure, 2 for a library exception, 4 when the read-back default is
        // missing or has a different label, 0 only when it equals keylabel.
        logBegin("setDefaultKey");

        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            return 1;
        }

        /* set default key label */
        KeyDatabaseOperator oper = null;

        try {
            oper = keydb.getKeyDatabaseOperator();

            oper.setDefaultKey(keylabel);
            oper.save();
        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            return 2;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            return 2;
        }
        KeyItem defKeyItem = null;
        try {
            defKeyItem = oper.getDefaultKeyItem();
        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            return 2;
        }

        // The comparison calls keylabel.equals, so a null keylabel together with a non-null
        // default item throws NullPointerException.
        if (defKeyItem != null && keylabel.equals(defKeyItem.getKeyLabel())) {
            saveAndClose(oper);
            logStatus(true);
            logEnd("setDefaultKey");
            return 0;
        } else {
            return 4;
        }
    }


    /********************************************************************
     * Stash database password
     *******************************************************************/

    private int stashKeyDbPwd(CMSKeyDatabase db)
    {
        logBegin("stashKeyDbPwd");

        // Both the file name and the password come from the database object, so they always match
        // the ones used to create it in createKeyDB.
        if (!db.stashKeyDbPwd(db.getKeyDbFileName(), db.getKeyDbPwd())) {
            logStatus(false);
            logError("Error Stashing Password");
            return 1;
        }

        logEnd("stashKeyDbPwd");
        return 0;
    }



    /********************************************************************
     * View Certificate or Request values
     *******************************************************************/

    public int viewCertificate(String keydbfile,
                               String keydbpwd,
                               Properties fields,
                               String keylabel,
                               Locale currentLocale)
    {
        // Status codes: 1 with a message on standard error when the database does not open, 4 when
        // a library exception is thrown, 0 after writeCertificate has filled fields for the item
        // under keylabel.
        CMSKeyDatabase keydb;

        if ((keydb = getKeyDB(keydbfile, keydbpwd)) == null) {
            System.err.println("Bad password or file name");
            return 1;
        }

        /* Get Key for label */
        KeyDatabaseOperator oper = null;
        KeyItem keyItem;

        try {
            oper = keydb.getKeyDatabaseOperator();

            keyItem = oper.getKeyItemByLabel(keylabel);

            writeCertificate(keyItem, fields, currentLocale);


        } catch (KeyDatabaseException ex) {
            logExceptionMessage(ex);
            return 4;
        } catch (KeyDatabaseOperatorNullException ex) {
            logExceptionMessage(ex);
            return 4;
        }

        saveAndClose(oper);

        return 0;
    }

    /********************************************************************
     * Write Certificate values into the given properties
     *******************************************************************/


    private void writeCertificate(KeyItem keyItem, Properties fields, Locale currentLocale)
    {
        // Dates use the FULL date and time styles of the caller's locale rather than the locale
        // given to init.
        DateFormat df = DateFormat.getDateTimeInstance(DateFormat.FULL, DateFormat.FULL, currentLocale);

        // Properties.setProperty throws NullPointerException for a null value, so every getter
        // used below must return non-null text.
        fields.setProperty("label", keyItem.getKeyLabel());
        fields.setProperty("size", Integer.toString(keyItem.getKeySize()));

        Vector certs = keyItem.getCertificateChain();

        // A non-empty certificate chain is treated as a certificate, and only entry 0 is reported.
        // An empty or missing chain is treated as a pending request, which fills only issuedto,
        // fingerprint and signingalgorithm.
        if (certs != null && certs.size() > 0) {
            /* only show the leaf of the chain */
            CertificateItem cert = (CertificateItem) certs.elementAt(0);

            // The version is written as text, for example "X509 V3" for version 3. The serial
            // number is upper-cased.
            fields.setProperty("version", "X509 V" + cert.getVersion());
            fields.setProperty("serial", cert.getSerialNumber().toUpperCase());
            fields.setProperty("issuedto", cert.getSubject().toStringWithoutTag());
            fields.setProperty("issuedby", cert.getIssuer().toStringWithoutTag());
            fields.setProperty("validon", df.format(cert.getValidNotBefore()));
            fields.setProperty("notvalidafter", df.format(cert.getValidNotAfter()));
            fields.setProperty("fingerprint", cert.getFingerPrint());
            fields.setProperty("signingalgorithm", cert.getSigAlgorithmIdOID());
        }  else {

            /* this is a cert request */
            CertificateRequestItem cert = keyItem.getCertificateRequestItem();

            fields.setProperty("issuedto", cert.getSubject().toStringWithoutTag());
            fields.setProperty("fingerprint", cert.getFingerPrint());
            fields.setProperty("signingalgorithm", cert.getSigAlgorithmIdOID());
        }
    }


    /********************************************************************
     * Write label vector to console
     *******************************************************************/

    private static void writeLabels(Vector labels)
    {
        // A Vector prints in its bracketed toString form, for example "labels are:" followed by a
        // tab and "[server, ca1]". An empty Vector prints "[]", and only a null list prints "No
        // Labels".
        if (labels != null)
            System.out.println("labels are:\n\t" + labels);
        else
            System.out.println("No Labels");
    }

}
