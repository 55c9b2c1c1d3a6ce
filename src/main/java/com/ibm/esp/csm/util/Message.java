package com.ibm.esp.csm.util;

import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;

/**
 * Keeps a per-session list of user messages in a Vector of MessageEntry, stored under the session
 * key "com.ibm.esp.csm.util.Message".
 */
public class Message {

  public static final String IBMCopyright = "Licensed Materials - Property of Example Corp\n"
      + "\n"
      + "5724-A36\n"
      + "\n"
      + "(C) Copyright Example Corporation 2000. All Rights Reserved.\n"
      + "\n"
      + "US Government Users Restricted Rights- Use, duplication or disclosure\n"
      + "restricted by GSA ADP Schedule Contract with Example Corp.\n";
  public static final int ERROR = 1;
  public static final int WARNING = 2;
  public static final int SUCCESS = 3;

  /**
   * The message is looked up with EspUtil.getString, not Log.getTranslatedMessage, so no operands
   * are formatted and no quotes are doubled.
   */
  public static void add(HttpServletRequest request, int severity,
      String messageId) {

    // Get message
    addText(request, severity, EspUtil.getString(request, messageId));

  } // add

  public static void add(HttpServletRequest request, int severity,
      String messageId, String operand1) {

    // Get message
    add(request, severity, messageId, new String[] { operand1 });

  } // add

  public static void add(HttpServletRequest request, int severity,
      String messageId, String operand1, String operand2) {

    // Get message
    add(request, severity, messageId, new String[] { operand1, operand2 });

  } // add

  public static void add(HttpServletRequest request, int severity,
      String messageId, String operand1, String operand2, String operand3) {

    // Get message
    add(request, severity, messageId,
        new String[] { operand1, operand2, operand3 });

  } // add

  public static void add(HttpServletRequest request, int severity,
      String messageId, String operands[]) {

    // Initializations
    MessageEntry lastEntry = null;

    // Add message
    String translatedMessage = Log.getTranslatedMessage(EspUtil
        .getLocale(request), messageId, operands);

    // Get current vector
    Vector messages = (Vector) EspSession.getObj(request,
        "com.ibm.esp.csm.util.Message");
    if (messages == null) {

      messages = new Vector();

    }

    // Don't add the same message if the last message added is exactly the same
    if (messages.size() > 0) {

      // Only the last entry is compared, so a repeat is dropped only when adjacent. Severity is
      // ignored in the comparison.
      lastEntry = (MessageEntry) messages.elementAt(messages.size() - 1);
      translatedMessage = translatedMessage.intern();
      // Identity comparison works because both strings are interned, and MessageEntry interns its
      // text.
      if (lastEntry.getText() == translatedMessage) {

        return;

      }

    }

    // Add the new message entry
    messages.addElement(new MessageEntry(severity, translatedMessage));

    // Store updated vector
    EspSession.setObj(request, "com.ibm.esp.csm.util.Message", messages);

  } // add

  /**
   * StringTokenizer skips empty lines. Identical adjacent lines collapse into one, so "a\n\na"
   * adds a single "a".
   */
  public static void addAllText(HttpServletRequest request, int severity,
      String text) {

    // Initializations
    StringTokenizer tokens = null;

    // Add each line separately
    tokens = new StringTokenizer(text, "\n");
    while (tokens.hasMoreTokens()) {

      addText(request, severity, tokens.nextToken());

    }

  } // addAllText

  public static void addText(HttpServletRequest request, int severity,
      String text) {

    // Initializations
    MessageEntry lastEntry = null;

    // Get current vector
    Vector messages = (Vector) EspSession.getObj(request,
        "com.ibm.esp.csm.util.Message");
    if (messages == null) {

      messages = new Vector();

    }

    // Don't add the same message if the last message added is exactly the same
    if (messages.size() > 0) {

      lastEntry = (MessageEntry) messages.elementAt(messages.size() - 1);
      text = text.intern();
      if (lastEntry.getText() == text) {

        return;

      }

    }

    // Add the new message entry
    messages.addElement(new MessageEntry(severity, text));

    // Store updated vector
    EspSession.setObj(request, "com.ibm.esp.csm.util.Message", messages);

  } // addText

  public static void clear(HttpServletRequest request) {

    // Clear existing messages
    EspSession.removeObj(request, "com.ibm.esp.csm.util.Message");

  } // clear

  /**
   * Returns "" when no list is stored. Otherwise it closes with <hr>, even if the list is empty.
   * It does not clear the messages.
   */
  public static String toHtml(HttpServletRequest request) {

    // Initializations
    String html = "";

    // Get existing vector
    Vector messages = (Vector) EspSession.getObj(request,
        "com.ibm.esp.csm.util.Message");
    if (messages == null) {

      return (html);

    }

    // Create the HTML
    for (int i = 0; i < messages.size(); i++) {

      // Get current message
      MessageEntry entry = (MessageEntry) messages.elementAt(i);

      // Add message to html
      html = html + "<p>" + escapeHtml(entry.text) + "</p>";

    }

    // Closing horizontal rule
    html += "<hr>";

    // Return HTML
    return (html);

  } // toHtml

  /**
   * Escapes the five characters significant in HTML text and attribute values.
   */
  public static String escapeHtml(String text) {

    StringBuffer out = new StringBuffer(text.length());
    for (int i = 0; i < text.length(); i++) {

      char c = text.charAt(i);
      switch (c) {
      case '<': out.append("&lt;"); break;
      case '>': out.append("&gt;"); break;
      case '&': out.append("&amp;"); break;
      case '"': out.append("&quot;"); break;
      case '\'': out.append("&#39;"); break;
      default: out.append(c);
      }

    }
    return (out.toString());

  } // escapeHtml

} // Message
