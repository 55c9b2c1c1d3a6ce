package com.ibm.esp.csm.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 
 * CatchOutput.java - Utility to get the results of a 
 *  system call.   This is used by EspScript.java
 */

class CatchOutput extends Thread {

	InputStream is = null;
	StringBuffer sb = new StringBuffer();
	
	/**
	 * Initialize the output collector method.
	 */
	public CatchOutput (InputStream is) {
		this.is = is;
		start();
	}

	/**
	 * Get the output character buffer
	 */
	public String getOutput() {
		return sb.toString();
	}

	/**
	 * When started grab all output characters, decoded with the
	 * charset of the current locale.
	 */
	public void run() {
		BufferedReader reader;
		int ch;
		String charset = EspLocaleToCharset.getCharset(EspUtil.getLocale());

		try {
			reader = new BufferedReader(new InputStreamReader(is, charset));
			while ((ch = reader.read()) != -1) {
				sb.append((char)ch);
			}
			reader.close();
		}
		catch (IOException ioe) {
			ioe.printStackTrace(System.out);
		}
	}
	
	/**
	 * Stop the thread by interrupting it.
	 *
	 */
	public void stopit() {
		interrupt();
	}
}
