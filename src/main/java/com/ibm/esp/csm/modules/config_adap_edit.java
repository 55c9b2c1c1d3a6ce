package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Process the Adapter Edit form.
 **/
public class config_adap_edit
implements EspModuleInterface, MessageCodes
{

	public static final String IBMCopyright =
	"Licensed Materials - Property of Acme\n"+
	"\n"+
	"5724-A36\n"+
	"\n"+
	"(C) Copyright Acme Corporation 2000. All Rights Reserved.\n"+
	"\n"+
	"US Government Users Restricted Rights- Use, duplication or disclosure\n"+
	"restricted by GSA ADP Schedule Contract with Acme Corp.\n";

	/**************************************************************************
	 * Generate the adapter edit form from HTML template.
	 *
	 *  @param req HTTPServletRequest
	 *  @param resp HTTPServletResponse
 	 *
	 *  @return String generated html
	 *************************************************************************/
	public String generate (HttpServletRequest req, HttpServletResponse resp)
	{
		Trace t = new Trace("config_adap_edit.generate");
		t.write("enter");

		String form  = "config_adap_edit";	// default HTML form to use

		String interFc = "";			// interface id
		String ipaddr  = "";			// interface IP address
		String netmask = "";			// interface netmask
		String html;					// HTML conversion result

		interFc = req.getParameter("if");
		if (interFc == null)  interFc = "eth0";

		html = EspUtil.getHtml (req, form);

		EspScript script = new EspScript();
		int rc = script.execute ("device.pl --get --sep=', '", " --device="+interFc);

		if (rc == 0)
		{
			StringTokenizer st = new StringTokenizer (script.getStdout(), ", ");
			interFc = st.nextToken();
			ipaddr  = st.nextToken();
			netmask = st.nextToken();

			html = EspUtil.replace (html, "$interface", interFc.trim());
			html = EspUtil.replace (html, "$ipaddr", ipaddr.trim());
			html = EspUtil.replace (html, "$netmask", netmask.trim());
		}
		else
		{
			Message.addAllText(req, Message.ERROR, script.getStderr());
			html = EspUtil.replace (html, "$interface", "");
			html = EspUtil.replace (html, "$ipaddr", "");
			html = EspUtil.replace (html, "$netmask", "");
		}


		// Replace any error/confirmation messages.
		html = EspUtil.replace (html, "$status_message", Message.toHtml(req));
		Message.clear (req);

		t.write("exit");
		return html;
	}

	/**************************************************************************
	 * Process the form POST data.
	 *
	 *  @param req HTTPServletRequest
	 *  @param resp HTTPServletResponse
	 *
	 *  @return String "redirect:moduleId" or "fullredirect:URL"
	 *************************************************************************/
	public String process (HttpServletRequest req, HttpServletResponse resp)
	{
		Trace t = new Trace("config_adap_edit.process");
		t.write("enter");

		String interFc = "";			// interface id
		String ipaddr  = "";			// interface ip address
		String netmask = "";			// interface netmask

		String args= "";				// arguments for Perl script

		EspScript script = null;		// Perl script interface
		int rc = 0;


		// Retrieve the form values and set up for error redisplay.
		interFc = EspUtil.getParameter (req, "interface");
		ipaddr  = EspUtil.getParameter (req, "ipaddr").trim();
		netmask = EspUtil.getParameter (req, "netmask").trim();


		// Validate the form values.
		if (ipaddr.equals(""))
		{
			Message.add(req, Message.ERROR, "ipaddress_required");
			rc = 1;
		}
		else if (netmask.equals(""))
		{
			Message.add(req, Message.ERROR, "netmask_required");
			rc = 1;
		}

		// Edit the device using the Perl script.

		if (rc == 0)
		{
			args = "--device "+interFc+
				   " --ipaddr="+ipaddr+
				   " --netmask="+netmask+
				   " --onboot=yes "+
				   " --admin="+EspSession.getString(req,"UserID");

			script = new EspScript();
			rc = script.execute ("device.pl --set", args);
			if (rc == 0)
			{
				Message.add (req, Message.SUCCESS, "success");
				//**make new SelfCERT if eth0 is edited
				if (interFc.equals("eth0"))
				{
					String uid = EspSession.getString(req, "UserID");
					System.out.println("making new CERT...");
					args = "-a "+uid+" "+uid+" "+ipaddr;
					rc = script.execute ("createSelfSignedCert.pl",args);
					System.out.println("making new CERT...done");
				}
			}
			else
			{
				Message.addAllText (req, Message.ERROR, script.getStderr());
			}
		}


		t.write("exit");
		if(rc == 0)
			return "fullredirect:/IBMEdge";
		else
			return "redirect:/servlet/eSPConfig?Key=form&form=config_adap_edit"+
				   "&if="+interFc;
	}
}
