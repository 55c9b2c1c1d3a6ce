/*
 * Writes debug messages to syslog under one fixed facility and priority, tagged with the creating
 * thread's name, the literal TRACE and the method name given at construction, e.g.
 * main:TRACE:Log.getTranslatedMessage. The encoding passed to syslog is the platform default,
 * found once and shared by all instances through a static field.
 */
package com.ibm.esp.csm.util;

import java.io.ByteArrayInputStream;
import java.io.InputStreamReader;

public class Trace {

  // Syslog - Trace
  private static final int traceFacility = 136;
  private static final int tracePriority = 7;

  // Encoding values
  private static String defaultEncoding = null;

  // Fields
  private String groupId;
  private String method;
  private String encoding;

  // Construction
  public Trace(String method) {

    setGroupId(Thread.currentThread().getName());
    setMethod(method);
    setEncoding(getDefaultEncoding());

  } // Trace (constructor)

  // Default platform encoding, determined once and cached
  private String getDefaultEncoding() {

    if (defaultEncoding != null) {

      return (defaultEncoding);

    }

    // The reader only reports the charset it was built with, which is the platform default, so a
    // one-byte stream that is never read is enough. Threads racing on first use each store the
    // same value.
    byte myBytes[] = new byte[1];
    ByteArrayInputStream bais = new ByteArrayInputStream(myBytes);
    InputStreamReader isr = new InputStreamReader(bais);
    Trace.defaultEncoding = isr.getEncoding();

    return (defaultEncoding);

  } // getDefaultEncoding

  // Getters
  public String getGroupId() {

    return (groupId);

  } // getGroupId

  // Setters
  public void setEncoding(String encoding) {

    this.encoding = encoding;

  } // setEncoding

  public void setGroupId(String groupId) {

    this.groupId = groupId;

  } // setGroupId

  public void setMethod(String method) {

    this.method = method;

  } // setMethod

  /**
   * Each call writes one entry, using the group id, method and encoding as they stand at the time
   * of the call.
   */
  public void write(String message) {

    // Write message to syslog
    Syslog.syslog(groupId + ":TRACE:" + method, 0, traceFacility,
        tracePriority, message, this.encoding);

  } // write

} // class Trace
