/*
 * Writes audit, error and trace entries to syslog through Syslog.syslog, each tagged with the name
 * of the thread that built the Log and a facility label. A Log instance holds the admin name,
 * locale, encoding and facility label set at construction. Each audit or error call writes two
 * entries for one message id: a raw one listing the id, the admin and the quoted operands, and one
 * translated through the EspResource bundle for the instance locale. The static
 * getTranslatedMessage does the lookup and formatting and works without an instance, and error
 * also returns the translated text.
 */
package com.ibm.esp.csm.util;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class Log {

  /**
   * Codes index the facilities array below, so FAC_NONE (0) maps to "n/a" and FAC_SERVLET (11)
   * maps to "SERVLET"; setFacility rejects any value outside 0 to 11.
   */
  public static final int FAC_NONE = 0;
  public static final int FAC_SYSADMIN = 1;
  public static final int FAC_SYSUSER = 2;
  public static final int FAC_NETCFG = 3;
  public static final int FAC_BACKCFG = 4;
  public static final int FAC_BACKDATA = 5;
  public static final int FAC_UPGRADE = 6;
  public static final int FAC_SYSCFG = 7;
  public static final int FAC_SECURITY = 8;
  public static final int FAC_INITSYS = 9;
  public static final int FAC_INITAPPL = 10;
  public static final int FAC_SERVLET = 11;

  // Facility Name
  private static final String facilities[] = { "n/a", "SYSADMIN", "SYSUSER",
      "NETCFG", "BACKCFG", "BACKDATA", "UPGRADE", "SYSCFG", "SECURITY",
      "INITSYS", "INITAPPL", "SERVLET" };

  // Syslog - Audit (translated)
  private static final int auditTranslatedFacility = 128;
  private static final int auditTranslatedPriority = 6;

  // Syslog - Audit (raw)
  private static final int auditRawFacility = 136;
  private static final int auditRawPriority = 6;

  // Syslog - Error (translated)
  private static final int errorTranslatedFacility = 128;
  /**
   * Error entries reuse the audit facility values and differ from audit entries only in priority.
   */
  private static final int errorTranslatedPriority = 3;

  // Syslog - Error (raw)
  private static final int errorRawFacility = 136;
  private static final int errorRawPriority = 3;

  // Syslog - Trace
  private static final int traceFacility = 136;
  private static final int tracePriority = 7;

  // Encoding values
  private static String defaultEncoding = null;

  // Fields
  private String admin;
  private String groupId;
  private String facility;
  private String encoding;
  private Locale locale;
  private String method;

  // Construction
  public Log(int facility, String admin) {

    // The thread name is captured once here, so every entry from this Log carries the creating
    // thread's name, even when it is later called from another thread.
    setGroupId(Thread.currentThread().getName());
    setFacility(facility);
    setAdmin(admin);
    // Locale must be set before encoding, because the charset is derived from this.locale.
    setLocale(EspUtil.getLocale());
    setEncoding(EspLocaleToCharset.getCharset(this.locale));

  } // Log (constructor)

  // Construction
  public Log(int facility, String admin, String encoding, Locale locale) {

    setGroupId(Thread.currentThread().getName());
    setFacility(facility);
    setAdmin(admin);
    // Encoding and locale come from the caller here, not from EspUtil.
    setEncoding(encoding);
    setLocale(locale);

  } // Log (constructor)

  // Audit
  public void audit(String messageId) {

    // The cast selects the array overload, so the raw entry has no operand list and the pattern is
    // formatted with no arguments.
    audit(messageId, (String[]) null);

  } // audit

  public void audit(String messageId, String operand1) {

    audit(messageId, new String[] { operand1 });

  } // audit

  public void audit(String messageId, String operand1, String operand2) {

    audit(messageId, new String[] { operand1, operand2 });

  } // audit

  public void audit(String messageId, String operand1, String operand2,
      String operand3) {

    audit(messageId, new String[] { operand1, operand2, operand3 });

  } // audit

  public void audit(String messageId, String operand[]) {

    // The raw entry is written first, then the translated one, and both are written even when
    // translation falls back to an error or placeholder text.
    logRawMessage(auditRawFacility, auditRawPriority, messageId, operand);
    logTranslatedMessage(auditTranslatedFacility, auditTranslatedPriority,
        messageId, operand);

  } // audit

  // Error
  public String error(String messageId) {

    return (error(messageId, (String[]) null));

  } // error

  public String error(String messageId, String operand1) {

    return (error(messageId, new String[] { operand1 }));

  } // error

  public String error(String messageId, String operand1, String operand2) {

    return (error(messageId, new String[] { operand1, operand2 }));

  } // error

  public String error(String messageId, String operand1, String operand2,
      String operand3) {

    return (error(messageId, new String[] { operand1, operand2, operand3 }));

  } // error

  public String error(String messageId, String operand[]) {

    String translatedMessage = null;

    logRawMessage(errorRawFacility, errorRawPriority, messageId, operand);
    // The returned text is exactly what went to the translated entry, including any fallback text
    // from getTranslatedMessage.
    translatedMessage = logTranslatedMessage(errorTranslatedFacility,
        errorTranslatedPriority, messageId, operand);

    return (translatedMessage);

  } // error

  private String getDefaultEncoding() {

    if (defaultEncoding != null) {

      return (defaultEncoding);

    }

    byte myBytes[] = new byte[1];
    ByteArrayInputStream bais = new ByteArrayInputStream(myBytes);
    InputStreamReader isr = new InputStreamReader(bais);
    Log.defaultEncoding = isr.getEncoding();

    return (defaultEncoding);

  } // getDefaultEncoding

  private Locale getDefaultLocale() {

    return (EspUtil.getLocale());

  } // getDefaultLocale

  // Getters
  public String getGroupId() {

    return (groupId);

  } // getGroupId

  public static String getTranslatedMessage(Locale locale, String messageId) {

    // Return the translated message without operand replacement
    return (getTranslatedMessage(locale, messageId, (String[]) null));

  } // getTranslatedMessage

  public static String getTranslatedMessage(Locale locale, String messageId,
      String operand1) {

    // Return the translated message with a single operand
    return (getTranslatedMessage(locale, messageId, new String[] { operand1 }));

  } // getTranslatedMessage

  /**
   * Translation has three fallbacks: a missing bundle returns an error text at once, a missing key
   * uses a placeholder pattern, and a pattern that MessageFormat rejects is retried with padded
   * operands and is finally returned unformatted.
   */
  public static String getTranslatedMessage(Locale locale, String messageId,
      String operands[]) {

    // Get trace object
    Trace t = new Trace("Log.getTranslatedMessage");

    // Load the necessary message catalog
    ResourceBundle bundle = null;
    try {
      bundle = ResourceBundle.getBundle("EspResource", locale);
    } catch (MissingResourceException mre) {

      // Cannot load resource
      t.write("Could not load EspResource for locale " + locale.toString());
      System.err.println("Could not load EspResource for locale "
          + locale.toString());
      // The error text is returned in place of a translation, so callers still log and return a
      // message.
      return ("Unable to load resource bundle for locale " + locale.toString());

    }

    // Get translated message from the resource bundle
    String pattern = null;
    try {
      pattern = bundle.getString(messageId);
    } catch (MissingResourceException mre) {

      // Cannot locate resource
      t.write("Could not find message " + messageId);
      t.write(EspUtil.getStackTrace(mre));
      // For example, id ABC with operands x and y is formatted as "*** ABC *** x, y, {2}, ..." so
      // the id and every supplied operand stay visible.
      pattern = "*** "
          + messageId
          + " *** {0}, {1}, {2}, {3}, {4}, {5}, {6}, {7}, {8}, {9}";

    }

    // Double all single quotes as per MessageFormat specifications
    pattern = EspUtil.replace(pattern, "'", "''");

    // Insert strings
    String translatedMessage = null;
    try {
      // Single quotes were doubled just above, so an apostrophe in the bundle text prints as one
      // apostrophe and cannot act as quoting around braces.
      translatedMessage = MessageFormat.format(pattern, operands);
    } catch (IllegalArgumentException e) {

      // Append with unknowns
      String toProcess[] = new String[20];
      // The retry always passes exactly twenty values: given operands first, then "?". For
      // example, operands {"a"} become "a" followed by nineteen "?", and any operands past the
      // twentieth are dropped.
      for (int i = 0; i < toProcess.length; i++) {

        if (operands != null && i < operands.length) {

          toProcess[i] = operands[i];

        } else {

          toProcess[i] = "?";

        }

      }

      try {
        translatedMessage = MessageFormat.format(pattern, toProcess);
      } catch (IllegalArgumentException t1) {

        // Still no luck
        translatedMessage = pattern;

      }

    }

    // Return translated message
    return (translatedMessage);

  } // getTranslatedMessage

  private void logRawMessage(int facility, int priority, String messageId,
      String operands[]) {

    // For example, id ABC, admin root and operands x and y produce ABC [root]"x","y", with no
    // space before the first quote.
    final String delimiter = "\"";

    // Format message
    StringBuffer entry = new StringBuffer();
    entry.append(messageId);
    entry.append(" [" + admin + "]");
    // Null or empty operands leave just the id and admin, e.g. ABC [root].
    if ((operands != null) && (operands.length > 0)) {

      String formatted = "";
      String delim = "";
      for (int i = 0; i < operands.length; i++) {

        formatted += delim + delimiter + operands[i] + delimiter;
        delim = ",";

      }
      entry.append(formatted);

    }

    // Log raw message to syslog
    Syslog.syslog(groupId + ":" + this.facility, 0, facility, priority,
        entry.toString(), this.encoding);

  } // logRawMessage

  private String logTranslatedMessage(int facility, int priority,
      String messageId, String operands[]) {

    // Write translated version to syslog
    String translatedMessage = getTranslatedMessage(this.locale, messageId,
        operands);
    // The translated entry is tagged with the facility label alone, while the raw entry prefixes
    // the group id and a colon, e.g. SECURITY versus main:SECURITY.
    Syslog.syslog(this.facility, 0, facility, priority,
        translatedMessage, this.encoding);

    // Return translated message
    return (translatedMessage);

  } // logTranslatedMessage

  // Setters
  public void setAdmin(String admin) {

    this.admin = admin;

  } // setAdmin

  public void setEncoding(String encoding) {

    this.encoding = encoding;

  } // setEncoding

  public void setFacility(int facility) {

    // The range check keeps the array lookup below in bounds; for example, 12 or -1 throws
    // IllegalArgumentException, which propagates out of both constructors.
    if ((facility < 0) || (facility >= Log.facilities.length)) {

      throw new IllegalArgumentException("facility not valid");

    }

    // Only the label is kept; the numeric code is not stored.
    this.facility = Log.facilities[facility];

  } // setFacility

  public void setGroupId(String groupId) {

    this.groupId = groupId;

  } // setGroupId

  public void setLocale(Locale locale) {

    this.locale = locale;

  } // setLocale

  public void setMethod(String method) {

    // The method name appears only in trace entries.
    this.method = method;

  } // setMethod

  // Trace
  public void trace(String message) {

    // Format message
    StringBuffer entry = new StringBuffer();
    // Trace entries are tagged "<group id> <label>" with a space rather than a colon, and they
    // always use the trace facility and priority.
    entry.append("[" + admin + "]");
    // If setMethod was never called, this prints as (null), e.g. [root] (null) text.
    entry.append(" (" + method + ")");
    entry.append(" " + message);

    // Write to syslog
    Syslog.syslog(groupId + " " + facility, 0, traceFacility,
        tracePriority, entry.toString(), this.encoding);

  } // trace

} // class Log
