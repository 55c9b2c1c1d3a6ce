/*
 * Builds and submits the first-boot network settings page by driving system scripts through
 * EspScript. generate fills the init_network HTML template: on a first visit it queries scripts
 * for the gateway device, the eth0 netmask, the first nameserver, and the hostname, domain and
 * gateway; once a submission has passed validation it shows the values saved in the session
 * instead. process saves the submitted fields in the session, validates them, sets
 * init_network_done, then runs scripts in a fixed order and returns init_reboot. Error text
 * collects in Message until generate renders and clears it.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.CardEntry;
import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspSession;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 ****************************************************************************
 * 
 * The <CODE>
 * init_network
 * </CODE> class implements the
 * <CODE>EspModuleInterface</CODE> interface. It handles the
 * <CODE>generate</CODE> and <CODE>process</CODE> methods of that interface.
 * 
 * This class is called through the eSPConfig servlet with
 * Key=init_network.
 ****************************************************************************
 **/
public class init_network implements EspModuleInterface, MessageCodes
{
  /**
   **************************************************************************
   * The <CODE>IBMCopyright</CODE> is a static copyright string.
   **************************************************************************
   **/
  public static final String IBMCopyright = "Licensed Materials - Property of IBM\n" + "\n" + "5724-A36\n" + "\n" + "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n" + "\n"
      + "US Government Users Restricted Rights- Use, duplication or disclosure\n" + "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

  /**
   **************************************************************************
   * The generate method is called whenever the user loads the page for the
   * first time or refreshes it. It builds the web page for the user.
   * 
   * @param request the HttpServletRequest object used to retrieve the
   *          eSPConfig HTML files
   * @param response the HttpServletResponse (not used)
   * @return the web page as a string
   * 
   * @see EspModuleInterface
   **************************************************************************
   **/
  public String generate(HttpServletRequest request, HttpServletResponse response)
  {
    Trace trace = new Trace("init_network.generate");
    trace.write("enter");

    // Each name is both a "$" placeholder in the template and the suffix of an "init_network_"
    // session key, so it must stay in step with the same array in process.
    String fields[] = { "name", "gateway", "domain", "dns", "netmask", "ipaddr" };

    // Incomplete default netmask prefix, shown unchanged when device.pl fails or lists no eth0
    // entry.
    String netmask = "255.255.255.";
    // Default gateway text is looked up by key b4; it is replaced when eth0 is found or when
    // network.pl reports a gateway.
    String gate = EspUtil.getString(request, "b4");
    String name = "";
    String domain = "";
    String dns = "";

    String file = EspUtil.getHtml(request, "init_network");
    file = EspUtil.replace(file, "$serial", EspUtil.getSerial(request));

    // process sets init_network_done only after every field validates, so a rejected submission
    // still reaches the script-query branch.
    if (EspSession.getString(request, "init_network_done").equals("true"))
    {
      // Each placeholder takes its saved value; for example, $dns takes the session value
      // init_network_dns.
      for (int i = 0; i < fields.length; i++)
        file = EspUtil.replace(file, "$" + fields[i], EspSession.getString(request, "init_network_" + fields[i]));
    }
    else
    {

      // Determine which nic is used as the Gateway if any
      String device = "";
      // One EspScript is reused for four commands, so each command's stdout or stderr is read
      // before the next execute.
      EspScript script = new EspScript();

      String command = "network.pl --get gatewaydev";
      // A nonzero exit only adds stderr to the page messages; device stays empty and the later
      // queries still run.
      if (script.execute(command) == 0)
      {
        device = script.getStdout().trim();
      }
      else
        Message.addAllText(request, Message.ERROR, script.getStderr());

      // Find eth0 among the network devices
      Vector deviceCollection = null;
      command = "device.pl --get --all --sep=', '";
      if ((script.execute(command) == 0))
      {
        StringTokenizer tokenlist = new StringTokenizer(script.getStdout(), "\n");
        // The gateway device is passed in so each built entry can report isGateway.
        deviceCollection = CardEntry.buildCardData(request, tokenlist, device);
        CardEntry nic_record = null;
        // Only the first entry whose adaptor is eth0 is used; every other adaptor is ignored.
        for (Enumeration e = deviceCollection.elements(); e.hasMoreElements();)
        {
          CardEntry object = (CardEntry) e.nextElement();
          if (object.getAdaptor().equals("eth0"))
          {
            nic_record = object;
            break;
          }

        }

        if (nic_record != null)
        {
          netmask = nic_record.getNetmask();
          // Picks text key b3 when eth0 is the gateway device and b4 otherwise; a gateway later
          // reported by network.pl overwrites this.
          gate = nic_record.isGateway() ? EspUtil.getString(request, "b3") : EspUtil.getString(request, "b4");
        }
      }
      else
        Message.addAllText(request, Message.ERROR, script.getStderr());

      // Get Nameserver
      command = "nameservers.pl --list --ns";
      if (script.execute(command) == 0)
      {
        StringTokenizer tokenlist = new StringTokenizer(script.getStdout(), "\n");
        // Only the first line of the nameserver list is shown.
        if (tokenlist.hasMoreTokens())
          dns = tokenlist.nextToken();
      }
      else
        Message.addAllText(request, Message.ERROR, script.getStderr());

      // Get hostname, domain and gateway
      command = "network.pl --get --all --sep=', '";
      if (script.execute(command) == 0)
      {
        StringTokenizer tokenlist = new StringTokenizer(script.getStdout(), ",");
        if (tokenlist.hasMoreTokens())
          tokenlist.nextToken();
        if (tokenlist.hasMoreTokens())
          tokenlist.nextToken();
        if (tokenlist.hasMoreTokens())
          name = tokenlist.nextToken().trim();
        if (tokenlist.hasMoreTokens())
          domain = tokenlist.nextToken().trim();
        if (tokenlist.hasMoreTokens())
          // gateway address
          gate = tokenlist.nextToken().trim();
      }
      else
        Message.addAllText(request, Message.ERROR, script.getStderr());
      // A localhost name is blanked so the user has to type a real hostname.
      if (name.startsWith("localhost"))
        name = "";
      // Keeps only the short host part, because the domain has its own field; "web1.corp" becomes
      // "web1".
      int dotLoc = name.indexOf('.');
      if (dotLoc != -1)
        name = name.substring(0, dotLoc);

      String IPFromURL = EspUtil.getcurrentipaddress();
      // A null address is shown as an empty field rather than the text "null".
      if (IPFromURL == null)
        IPFromURL = "";
      file = EspUtil.replace(file, "$ipaddr", IPFromURL);
      file = EspUtil.replace(file, "$netmask", netmask);
      file = EspUtil.replace(file, "$gateway", gate);
      file = EspUtil.replace(file, "$name", name);
      file = EspUtil.replace(file, "$domain", domain);
      file = EspUtil.replace(file, "$dns", dns);

    }
    // Renders messages from failed queries, or from a returned process call, then clears them so
    // each shows only once.
    file = EspUtil.replace(file, "$status_message", Message.toHtml(request));
    Message.clear(request);

    trace.write("exit");
    return file;
  }

  private String getIPAddressFromURL(String serverURL)
  {
    serverURL = EspUtil.replace(serverURL, "https://", "");
    serverURL = EspUtil.replace(serverURL, "http://", "");
    StringTokenizer URLtokens = new StringTokenizer(serverURL, ":");
    String hostName = URLtokens.nextToken().trim();
    return hostName;
  }

  /**
   * Wraps the value in single quotes and turns each embedded quote into '\'' (close, escaped
   * quote, reopen), so a POSIX shell reads one literal word; it's becomes 'it'\''s'.
   */
  private static String quoteArg(String value)
  {
    return "'" + value.replace("'", "'\\''") + "'";
  }

  /**
   **************************************************************************
   * The process method is called when the user submits the page. It applies
   * the entered network settings and returns the key of the next page. If
   * there is an error, the same page is returned and the error message is
   * displayed.
   * 
   * @param request the HttpServletRequest object used for getting information
   *          from the web page.
   * @param response the HttpServletResponse (not used)
   * @return the key of the next page
   * 
   * @see EspModuleInterface
   **************************************************************************
   **/
  public String process(HttpServletRequest request, HttpServletResponse response)
  {
    // log.error both records the event under the admin id and returns the message text placed on
    // the page.
    Log log = new Log(Log.FAC_NETCFG, EspUtil.getAdminId(request));
    Trace trace = new Trace("init_network.process");
    trace.write("enter");

    String fields[] = { "name", "gateway", "domain", "dns", "netmask", "ipaddr" };

    String hostname = EspUtil.getParameter(request, "name").trim();
    String gatewaydevaddress = EspUtil.getParameter(request, "gateway").trim();
    String domainname = EspUtil.getParameter(request, "domain").trim();
    String nameservers = EspUtil.getParameter(request, "dns").trim();
    String subnetmask = EspUtil.getParameter(request, "netmask").trim();
    String ipaddress = EspUtil.getParameter(request, "ipaddr").trim();

    String admin = EspUtil.getAdminId(request);
    String args;
    String adminOption = "";
    // The admin option is appended to script arguments only when an admin id exists.
    if (admin != null)
      adminOption = " --admin=" + admin;

    // The untrimmed values are saved before validation, but generate echoes them only after
    // init_network_done is set below.
    for (int i = 0; i < fields.length; i++)
      EspSession.setString(request, "init_network_" + fields[i], EspUtil.getParameter(request, fields[i]));

    // Checks run in a fixed order, and the first failure returns to this page with a single
    // message.
    if (hostname.equals(""))
    {
      Message.addText(request, Message.ERROR, log.error("e006_no_hostname"));
      return "init_network";
    }
    if (!EspUtil.isHostnameValid(hostname))
    {
      Message.addText(request, Message.ERROR, log.error("Hostname_Not_Valid", hostname));
      return "init_network";
    }

    // Validate Domain information
    if (domainname.equals(""))
    {
      Message.addText(request, Message.ERROR, log.error("domain_required"));
      return "init_network";
    }
    // The domain is checked with the same validator as the hostname.
    if (!EspUtil.isHostnameValid(domainname))
    {
      Message.addText(request, Message.ERROR, log.error("Domain_Not_Valid", domainname));
      return "init_network";
    }

    // Validate ipaddress
    if (!EspUtil.isIPAddressValid(ipaddress))
    {
      Message.addText(request, Message.ERROR, log.error("IP_Address_Not_Valid", ipaddress));
      return "init_network";
    }

    // Validate netmask
    if (subnetmask.equals(""))
    {
      Message.addText(request, Message.ERROR, log.error("netmask_required"));
      return "init_network";
    }
    // The netmask has only to pass the IP address format check.
    if (!EspUtil.isIPAddressValid(subnetmask))
    {
      Message.addText(request, Message.ERROR, log.error("device7"));
      return "init_network";
    }

    // Never come back here again
    EspSession.setString(request, "init_network_done", "true");

    // The done flag is already set, so a script failure below returns to a page that shows the
    // submitted values. Nameservers are applied only when more than one character was entered.
    if (nameservers.length() > 1)
    {
      EspScript script = new EspScript();
      args = "--ns " + quoteArg(nameservers) + adminOption;
      if (script.execute("nameservers.pl --add", args) != 0)
      {
        Message.addAllText(request, Message.ERROR, script.getStderr());
        trace.write("exit");
        return "init_network";
      }
    }

    EspScript script = new EspScript();
    // The device is always eth0; the user-supplied netmask and address are quoted.
    args = "--device eth0 --netmask=" + quoteArg(subnetmask) + " --ipaddr=" + quoteArg(ipaddress);
    if (script.execute("device.pl --set", args + adminOption) != 0)
    {
      Message.addAllText(request, Message.ERROR, script.getStderr());
      trace.write("exit");
      return "init_network";
    }
    args = "--hostname=" + quoteArg(hostname);
    args += " --gateway=" + quoteArg(gatewaydevaddress);
    args += " --domainname=" + quoteArg(domainname);
    // The gateway device is also fixed to eth0, matching the device just configured.
    args += " --gatewaydev='eth0'";
    script = new EspScript();
    if (script.execute("network.pl --set", args + adminOption) != 0)
    {
      Message.addAllText(request, Message.ERROR, script.getStderr());
      trace.write("exit");
      return "init_network";
    }

    // A failed search-domain add is reported but does not stop the sequence.
    args = "nameservers.pl --add --search=" + domainname;
    if (script.execute(args) != 0)
    {
      Message.addAllText(request, Message.ERROR, script.getStderr());
    }

    script = new EspScript();
    String sCertGenerationScript = "createSelfSignedCert.pl";
    // A certificate-generation failure stops here and returns to this page, so the boot and
    // Initialized markers below are not set.
    if (script.execute(sCertGenerationScript) != 0)
    {
      Message.addAllText(request, Message.ERROR, script.getStderr());
      trace.write("exit");
      return "init_network";
    }

    script = new EspScript();
    // An arpfind failure is only reported.
    if (script.execute("arpfind.pl --disable") != 0)
      Message.addAllText(request, Message.ERROR, script.getStderr());

    // Reached only when the certificate step succeeded; init_reboot is returned even if the
    // search-domain or arpfind steps added errors.
    EspUtil.setBoot(request, 1);

    // All done
    EspUtil.setPersistantData("Initialized", "1");

    trace.write("exit");
    return "init_reboot";
  }
}
