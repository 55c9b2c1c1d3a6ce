package com.ibm.esp.csm.util;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

/**
 *
 * EspSession.java-  A utility to set and get session variables.
 *
 */

public class EspSession {

    //get attribute value of int data
    public static int getInt(HttpServletRequest req, String key) {

	HttpSession session = req.getSession(true);
	Integer ii = (Integer)session.getValue(key);
	if (ii == null) {
	    ii = new Integer(0);
	    session.putValue(key, ii);
	}
	return ii.intValue();
    }

    //get session object
    public static Object getObj(HttpServletRequest req, String key) {

	HttpSession session = req.getSession(true);
	return session.getValue(key);
    }

    //get string data
    public static String getString(HttpServletRequest req, String key) {

	HttpSession session = req.getSession(true);
	String ss = (String)session.getValue(key);
	if (ss == null) {
	    ss = "";
	    session.putValue(key, ss);
	}
	return ss;

    }

    //remove session object
    public static void removeObj(HttpServletRequest req, String key) {

	HttpSession session = req.getSession(true);
	session.removeValue(key);

    }

    //remove string data
    public static void removeString(HttpServletRequest req, String key) {

	HttpSession session = req.getSession(true);
	session.removeValue(key);
    }

    //set attribute of int type
    public static void setInt(HttpServletRequest req, String key, int i) {

	HttpSession session = req.getSession(true);
	session.putValue(key, new Integer(i));
    }

    //set attribute of objdect type
    public static void setObj(HttpServletRequest req, String key, Object o) {

	HttpSession session = req.getSession(true);
	session.putValue(key, o);
    }

    //set attribute of string type
    public static void setString(HttpServletRequest req, String key, String s) {

	HttpSession session = req.getSession(true);
	session.putValue(key, s);

    }

}
