/*
 * Keeps one status message and its icon in the session under stat_msg_icon and stat_msg_message;
 * either setMessage writes them, getMessage renders them without removing them, and resetMessage
 * blanks both.
 */
package com.ibm.esp.csm.util;

import javax.servlet.http.HttpServletRequest;

/**
 * EspHtml.java - Utilities to display the different message alert 
 *	personal controls.
 */
public class EspHtml {

    /**
     * A type outside these three values makes setMessage leave the stored icon unchanged.
     */
    public static final int ICON_ERROR = 1;
    public static final int ICON_WARNING = 2;
    public static final int ICON_INFO = 3;

    /**
     * get message 
     **/
    public static String getMessage(HttpServletRequest req) {
	String msg = EspSession.getString(req, "stat_msg_message");
	String icon = EspSession.getString(req, "stat_msg_icon");
	if (icon.equals("") != true) {
	    msg = "<img src=\"$image/" + icon + "\" align=\"absmiddle\">" + msg;
	}
	// Because the icon markup is prepended first, a stored icon with an empty message text still
	// produces a paragraph.
	if (msg.equals("") != true) {
	    return EspUtil.convert(req, "<p>" + msg + "</p><hr>\n");
	}
	return "";
    }

    /**
     * reset message
     **/
    public static void resetMessage(HttpServletRequest req) {
	EspSession.setString(req, "stat_msg_icon", "");
	EspSession.setString(req, "stat_msg_message", "");
    }

    /**
     * set message (direct input)
     **/
    public static void setMessage(HttpServletRequest req, int type, String msg) {

	// With an unknown type the previous icon stays in the session beside the new message.
	switch (type) {
	case ICON_ERROR:
	    EspSession.setString(req, "stat_msg_icon", "ierror.gif");
	    break;
	case ICON_WARNING:
	    EspSession.setString(req, "stat_msg_icon", "iwarning.gif");
	    break;
	case ICON_INFO:
	    EspSession.setString(req, "stat_msg_icon", "iinfo.gif");
	    break;
	}
	EspSession.setString(req, "stat_msg_message", msg);
    }

    /**
     * set message (from key)
     **/
    public static void setMessage(HttpServletRequest req, String key) {

	// The key's first character picks the icon, so a key starting with 'e' shows ierror.gif, and
	// an empty key throws StringIndexOutOfBoundsException.
	switch (key.charAt(0)) {
	case 'e':
	    EspSession.setString(req, "stat_msg_icon", "ierror.gif");
	    break;
	case 'w':
	    EspSession.setString(req, "stat_msg_icon", "iwarning.gif");
	    break;
	case 'i':
	    EspSession.setString(req, "stat_msg_icon", "iinfo.gif");
	    break;
	}
	EspSession.setString(req, "stat_msg_message", EspUtil.getString(req, key));
    }

}
