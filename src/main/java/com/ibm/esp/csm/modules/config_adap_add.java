package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Process the Adapter Add form.
 **/
public class config_adap_add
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
	 * Generate the Adapter Add form from HTML template.
	 *
	 *  @param req HTTPServletRequest
	 *  @param resp HTTPServletResponse
 	 *
	 *  @return String generated html
	 *************************************************************************/
	public String generate (HttpServletRequest req, HttpServletResponse resp)
	{
		Trace t = new Trace("config_adap_add.generate");
		t.write("enter");

		String form  = "config_adap_add";	// default HTML form to use

		String ipaddr  = "";			// interface IP address
		String interFc = "";			// interface id
		String netmask = "";			// interface netmask

		String html;					// HTML result

		interFc = req.getParameter("if");
		if (interFc == null)  interFc = "";

		html = EspUtil.getHtml (req, form);

		// Generate the list of available Interfaces.
		Vector adapters  = config_adap.getAdapters(req);
		if (adapters != null)
		{
			String adapter = "";
			String options = "";
			Enumeration e = adapters.elements();
			while (e.hasMoreElements())
			{
				adapter = ((config_adap.CardEntry)e.nextElement()).adapter;
				if (adapter.equals(interFc))
					options += "<option selected>"+adapter+"</option>";
				else
					options += "<option>"+adapter+"</option>";			
			}
			html = EspUtil.replace (html, "$options", options);
		}

		// Replace the form field values.
		ipaddr  = EspSession.getString (req, "config_adap_add_ipaddr");
		netmask = EspSession.getString (req, "config_adap_add_netmask");
		html = EspUtil.replace (html, "$ipaddr", ipaddr);
		html = EspUtil.replace (html, "$netmask", netmask);
		ipaddr = "";
		EspSession.setString (req, "config_adap_add_ipaddr", ipaddr);
		netmask = "";
		EspSession.setString (req, "config_adap_add_netmask", netmask);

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
	 *  @return String "redirect:moduleId"
	 *************************************************************************/
	public String process (HttpServletRequest req, HttpServletResponse resp)
	{
		Trace t = new Trace("config_adap_add.process");
		t.write("enter");
		Log log = new Log (Log.FAC_NETCFG, EspSession.getString(req, "UserID"));

		String interFc = "";			// interface id
		String ipaddr  = "";			// interface ip address
		String netmask = "";			// interface netmask

		int    i = 0;					// alias index
		String args= "";				// arguments for Perl script
		String result = "";				// redirect request

		EspScript script = null;		// Perl script interface
		int rc = 0;						// return code from script


		// Retrieve the form values and set up for error redisplay.
		interFc = EspUtil.getParameter (req, "interface");
		ipaddr  = EspUtil.getParameter (req, "ipaddr").trim();
		netmask = EspUtil.getParameter (req, "netmask").trim();


		// Validate the form values.
		if (ipaddr.equals(""))
		{
			Message.addText(req, Message.ERROR, log.error("ipaddress_required"));
			rc = 1;
		}
		else if (netmask.equals(""))
		{
			Message.addText(req, Message.ERROR, log.error("netmask_required"));
			rc = 1;
		}

		// Add the device using the Perl script.
		// Must determine the proper index for the interface number.

		if (rc == 0)
		{
			String device = "";

			// Retrieve the list of existing interfaces.
			Vector adapters  = config_adap.getAdapters(req);
			if (adapters != null)
			{
				Enumeration e = adapters.elements();
				while (e.hasMoreElements())
				{
					config_adap.CardEntry card =
						(config_adap.CardEntry)e.nextElement();

					if (card.adapter.equals(interFc))
					{
						config_adap.CardEntry alias;

						// Collect the names of the existing aliases.
						Hashtable names = new Hashtable();
						Enumeration aliases = card.getAliases();
						if (aliases != null)
							while (aliases.hasMoreElements())
							{
								alias = (config_adap.CardEntry)aliases.nextElement();
								names.put (alias.adapter, new Boolean(true));
							}

						// Find the next unused alias number.
						for (i=1; names.containsKey(card.adapter+":"+i); ++i)
							;

						device = card.adapter+":"+i;
					}
				}
			}

			args = "--device " +device+
				   " --ipaddr="+ipaddr+
				   " --netmask="+netmask+
				   " --onboot=yes "+
				   " --admin="+EspSession.getString(req,"UserID");

			script = new EspScript();
			rc = script.execute ("device.pl --set", args);
			if (rc == 0)
				Message.add (req, Message.SUCCESS, "success");
			else
				Message.addAllText (req, Message.ERROR, script.getStderr());
		}



		if (rc == 0)
			result = "redirect:/servlet/eSPConfig?Key=form&form=config_adap";
		else
		{
			EspSession.setString (req, "config_adap_add_ipaddr", ipaddr);
			EspSession.setString (req, "config_adap_add_netmask", netmask);
			result = "redirect:/servlet/eSPConfig?Key=form&form=config_adap_add&if="+interFc;
		}

		t.write("exit");
		return result;
	}
}
