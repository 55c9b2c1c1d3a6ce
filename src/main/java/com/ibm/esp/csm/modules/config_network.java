package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * config_network provides a way to change a systems network
 * configuration information such as the Gateway, Domain name or Hostname.
 * When these changes are made the httpd.conf ServerName is updated as well,
 * and on a hostname change the certificate is renewed and the web server
 * restarted.
 *
 * <BR><BR>
 * Session Variables:
 * <UL>
 * <LI>hostname - the hostname read when the page was generated</LI>
 * </UL>
 *
 */
public class config_network extends Html implements EspModuleInterface, MessageCodes
{
    public static final String IBMCopyright = "Licensed Materials - Property of Example Corp\n\n5724-A36\n\n(C) Copyright Example Corp 2000. All Rights Reserved.\n\nUS Government Users Restricted Rights- Use, duplication or disclosure\nrestricted by GSA ADP Schedule Contract with Example Corp.\n";

    /**
     * <b>Purpose:</b>Generate a config_network page.<BR/>
     * <OL>
     * <LI>Read in the html file</LI>
     * <LI>Query the current network settings with network.pl.</LI>
     * <LI>Replace the placeholders of the section with the returned values
     *     and remember the hostname in the session.</LI>
     * <LI>Return the html page.</LI>
     * </OL>
     *
     * Request Attributes: None
     * <BR>
     * <b>Supported Request Parameters:</b>
     * <UL>
     * <LI>none</LI>
     * </UL>
     *
     *@param request HttpServletRequest
     *@param response HttpServletResponse
     *@return Html containing the network configuration page.
     */
    public String generate(HttpServletRequest request, HttpServletResponse response)
    {
	Trace trace = new Trace("config_network:generate");
	trace.write("enter");
	EspScript script = null;
	String section     = "";
	String stdout      = "";
	StringTokenizer tokens;
	int i = 0;
	String elements[] = {"$networking","$forward_ipv4","$name","$dom","$gate","$gatewaydev","$nisdomain"};
	String page_element = "config_network.html";

	loadHTML(request,page_element);
	section = getSection();

	script = new EspScript();
	i = script.execute("network.pl --get --all --sep=', '");
	if( i == 0 )
	{
	    // Successfully queried list
	    stdout = script.getStdout();
	    i = 0;
	    tokens = new StringTokenizer(stdout,",");
	    String values[] = new String[elements.length];
	    while( tokens.hasMoreTokens() )
	    {
		String line = tokens.nextToken();
		line = line.trim();
		if (i == 2) {
		    EspSession.setString(request,"hostname",line);
		}
		values[i] = line;
		i++;
	    }
	    // Last first: "$gate" is a prefix of "$gatewaydev"
	    for (i = elements.length - 1; i >= 0; i--)
		if (values[i] != null)
		    section = EspUtil.replace(section,elements[i],values[i]);
	} else {
	    Message.addAllText(request,Message.ERROR,script.getStderr());
	}

	section = EspUtil.replace(section, "$status_message", Message.toHtml(request));
	Message.clear(request);

	trace.write("exit");
	return section;
    }

    /**
    * Process any changes that the user had made.
    * <OL>
    * <LI>Validate hostname and domain name.</LI>
    * <LI>Update the ServerName in httpd.conf</LI>
    * <LI>Set the network values; on a hostname change renew the certificate
    *     and restart the web server</LI>
    * <LI>Set the search domain</LI>
    * <LI>Return to the config.</LI>
    * </OL>
    *
    * @param request HttpServletRequest
    * @param response HttpServletResponse
    * @return Redirects to the config_network page.
    */
    public String process(HttpServletRequest request, HttpServletResponse response)
    {
	Trace trace = new Trace("config_network:process");
	trace.write("enter");
	EspScript script = null;
	String name = "";
	String gate = "";
	String dom = "";
	Log log = new Log(Log.FAC_NETCFG,EspUtil.getAdminId(request));

	name = request.getParameter("name");
	gate = request.getParameter("gate");
	dom = request.getParameter("dom");

	script = new EspScript();
	String oldHostname = EspSession.getString(request, "hostname");
	String hostname = "";
	String gateway = "";
	String domainname = "";
	int errors = 0;

	if (name != null && isHostName(name.trim())) {
	    hostname = name.trim();
	} else {
	    errors++;
	    Message.addText(request, Message.ERROR, log.error("Hostname_Required"));
	}

	if (gate != null && !gate.trim().equals("")) {
	    gateway = gate.trim();
	    if (!gateway.matches("[A-Za-z0-9._:-]+")) {
		errors++;
		Message.addAllText(request, Message.ERROR, gateway);
	    }
	} else {
	    gateway = "none";
	}

	if (dom != null && isHostName(dom.trim())) {
	    domainname = dom.trim();
	} else {
	    errors++;
	    Message.addText(request, Message.ERROR, log.error("domain_required"));
	}

	int retval = 0;

	if (errors == 0) {
	    retval = script.execute("/usr/bin/perl -p -i -e \"s/^ServerName.*/ServerName " + hostname + "/\" /opt/IBMHTTPServer/conf/httpd.conf"
	    ,"",1);
	    if (retval != 0) {
	        errors++;
	        Message.addText(request, Message.ERROR, log.error("httpd_conf_update_error"));
	    }
	}

	if (errors == 0) {
	    String options = "--hostname='" + hostname + "' --gateway='" + gateway + "' --domainname='" + domainname + "' --admin='" + EspUtil.getAdminId(request) + "'";
	    retval = script.execute("network.pl --set", options);
	    if (retval == 0 && !oldHostname.equals(hostname)) {
		// Renew the certificate for the new hostname, then restart the web server
		script.execute("createSelfSignedCert.pl");
		retval = script.execute("restartASMWebServer.pl");
	    }
	    if (retval != 0) {
	        errors++;
	        Message.addAllText(request, Message.ERROR, script.getStderr());
	    }
	}

	if (errors == 0) {
	    String options = "--add --search='" + domainname + "'";
	    retval = script.execute("nameservers.pl " + options);
	    if (retval != 0) {
		errors++;
	        Message.addAllText(request, Message.ERROR, script.getStderr());
            }
	}

	if (errors == 0) {
	    Message.add(request, Message.SUCCESS, "success");
	}

	trace.write("exit");
	return("redirect:/servlet/eSPConfig?Key=config_network");
    }

    private static boolean isHostName(String value)
    {
	return value.matches("[A-Za-z0-9._-]+");
    }
}
