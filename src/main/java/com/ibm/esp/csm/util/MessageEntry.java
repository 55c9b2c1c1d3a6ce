package com.ibm.esp.csm.util;

class MessageEntry {

  // Fields
  int severity = 0;
  String text = "";

  MessageEntry(int severity, String text) {

    // Initializations
    this.severity = severity;
    // Interned so Message can detect duplicates with ==.
    this.text = text.intern();

  } // MessageEntry (constructor)

  // Getters
  public int getSeverity() {

    return (severity);

  } // getSeverity

  public String getText() {

    return (text);

  } // getText

} // class MessageEntry
