/*
 * Constants shared by the SSL modules, which implement this interface so they can use the names
 * unqualified. It holds the key database directory and file naming, the session attribute keys
 * through which the modules pass state to one another, and the form names that process methods
 * return to choose the next page.
 */
package com.ibm.esp.csm.modules;

public interface sslConstants 
{
	 public static final String IBMCopyright =
"Licensed Materials - Property of IBM\n\n"+
"5724-A36\n\n"+
"(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n"+
"US Government Users Restricted Rights- Use, duplication or disclosure\n"+
"restricted by GSA ADP Schedule Contract with IBM Corp.\n";

	/**
	 * Ends with a slash because names are joined by plain concatenation, e.g. pathToKeys + "web1"
	 * + kdbEnding.
	 */
	public static final String pathToKeys = "/opt/IBMHTTPServer/keys/";
	public static final String kdbEnding = ".kdb";
	/**
	 * A single fixed request file. ssl_create_cert_req_form writes it, and ssl_cert_req_output
	 * displays and then deletes it.
	 */
	public static final String csrFile = pathToKeys+"csr.arm";
	public static final String uploadFile = "upload";

	
	//keywords for EspSession Objects:
	public static final String activeKDB = "bdka";
	public static final String activePWD = "otherData";
	public static final String activeList = "activeList";
	public static final String persList = "personalList";
	public static final String reqList = "reqList";
	public static final String caList = "caList";
	/**
	 * Holds the display mode ("csr", "view" or "extract") that tells ssl_cert_req_output which
	 * template section to show.
	 */
	public static final String csrMsg = "csrMsg";
	public static final String cdepage = "cdePage";
	public static final String cdecde = "cdecde";
	public static final String cdeedit = "cdeedit";
	public static final String cdedelete = "cdedelete";
	/**
	 * Holds a Properties object with the certificate fields shown in view mode.
	 */
	public static final String certProperties = "certproperties";

	//topstrs:
	public static final String mainform = "ssl_main_form";
	public static final String createkdbform = "ssl_create_kdb_form";
	public static final String createcertreq = "ssl_create_cert_req_form";
	public static final String createsscert = "ssl_create_sscert_form";
	public static final String csroutput = "ssl_cert_req_output";
	public static final String reccert = "ssl_receive_cert_form";
	public static final String reccacert = "ssl_receive_cacert_form";
	public static final String listcert = "ssl_list_cert";
}
