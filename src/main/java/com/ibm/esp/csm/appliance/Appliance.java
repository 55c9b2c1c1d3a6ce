package com.ibm.esp.csm.appliance;

/**
 * This interface defines the methods required by any class that needs
 * to access the main link for navigation/launching of pages.
 */

public interface Appliance 
{
  // IBM copyright statement
  public static final String IBMCopyright =
    "Licensed Materials - Property of IBM\n" +
    "\n" +
    "5724-A36\n" +
    "\n" +
    "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" +
    "\n" +
    "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
    "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  // return the main link
  public abstract String MainLink();

} // end of interface
