/*
 * Lists the network adapters with their aliases and handles the add, edit and delete actions of
 * the interface configuration page. getAdapters runs network.pl and device.pl, turns each output
 * line into a CardEntry and hangs alias entries under their adapter. generate fills the
 * config_adap.html template sections from that list and inserts the pending Message text. process
 * reads the chosen action and interface and answers with a redirect, either to an add or edit form
 * or back to this page with a success or error message queued.
 */
package com.ibm.esp.csm.modules;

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
  * This module builds the network interface configuration menu and provides
  * the ability to add, edit, or delete network interface configurations.
 */

public class config_adap extends Html implements EspModuleInterface, MessageCodes
{
   public static final String IBMCopyright =
      "Licensed Materials - Property of IBM\n\n" +
      "5724-A36\n\n"                             +
      "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
      "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
      "restricted by GSA ADP Schedule Contract with IBM Corp.\n";

   /**
    * One adapter or alias line from device.pl output. Only non-alias entries own an aliases
    * vector, so aliases form a single level under their adapter.
    */
   class CardEntry
   {
      protected  String    adapter   = null;
      protected  String    ipaddress = null;
      protected  String    netmask   = null;
      protected  boolean   gateway   = false;
      protected  boolean   isAlias   = false;
      private    Vector    aliases  = null;  //Content of aliases is CardEntry objects


      private CardEntry() { }

      protected CardEntry(boolean mode)
      {
         this();
         isAlias = mode;
         if (mode == false)
            aliases = new Vector();
      }

      /**
       * Accepts an alias only into a non-alias entry and returns false otherwise, which keeps
       * aliases from nesting.
       */
      protected boolean addAlias(CardEntry anAlias)
      {
         //Don't allow adding alias to an alias
         if ((isAlias == false) && (anAlias.isAlias == true))
         {
            aliases.addElement(anAlias);
            return true;
         }
         else
         {
            return false;
         }
      }
      /**
       * Returns null rather than an empty enumeration when there are no aliases, so callers must
       * test for null, as generate does.
       */
      protected Enumeration getAliases()
      {
         if (aliases.isEmpty() == true)
            return null;
         else
            return aliases.elements();
      }
   }

   public String generate(HttpServletRequest request,
                          HttpServletResponse response)
   {
      Trace trace = new Trace("config_adap.generate");
      trace.write("enter");

      Enumeration e;

      // loadHTML must run before getSection, which reads the named sections of config_adap.html.
      loadHTML(request, "config_adap.html");

      //Use a StringBuffer for faster appending
      StringBuffer html = new StringBuffer(1024);

      html.append(getSection("top"));
      Vector devices = getAdapters(request);
      if (devices !=null)
      {
         CardEntry  item = null;

         e = devices.elements();
         while (e.hasMoreElements())
         {
            item = (CardEntry) e.nextElement();
            // Each adapter gets its own table: a header section with the interface name, the
            // adapter row, one row per alias, then table_bottom.
            html.append(EspUtil.replace(getSection("table"), 
                                               "$interface", item.adapter));
            String row = EspUtil.replace(getSection("row"), 
                                                "$interface", item.adapter);
            row = EspUtil.replace(row, "$name", item.adapter);
            // Empty address fields on the adapter row are replaced with &nbsp; so the table cell
            // still renders; alias rows use their values unchanged.
            if (item.ipaddress.length() == 0)
               item.ipaddress = "&nbsp;";
            if (item.netmask.length() == 0)
               item.netmask = "&nbsp;";
            row = EspUtil.replace(row, "$ipaddr", item.ipaddress);
            row = EspUtil.replace(row, "$netmask", item.netmask);
            html.append(row);
            Enumeration g = item.getAliases();
            if (g!= null)
            {
               while (g.hasMoreElements())
               {
                  CardEntry anAlias = (CardEntry) g.nextElement();
                  row = EspUtil.replace(getSection("row"), 
                                               "$interface", anAlias.adapter);
                  row = EspUtil.replace(row, "$name", anAlias.adapter);
                  row = EspUtil.replace(row, "$ipaddr", anAlias.ipaddress);
                  row = EspUtil.replace(row, "$netmask", anAlias.netmask);
                  html.append(row);
               }
            }
            html.append(getSection("table_bottom"));

         }
      }
      html.append(getSection("bottom"));

      //Put the Message manager's text in here
      StringBuffer result = new StringBuffer(EspUtil.replace(html.toString(),
         "$status_message", Message.toHtml(request)));
      // Queued messages are cleared once rendered, so they appear on only one page view.
      Message.clear(request);

      trace.write("exit");
      return result.toString();
   }

   /**
    * Returns one CardEntry per adapter in device.pl output order. If either script fails, it
    * queues that script's stderr as error messages and returns null.
    */
   public static Vector getAdapters(HttpServletRequest request)
   {
      Vector devices = new Vector();

      EspScript cmd = new EspScript();
      int rc  = 0;
      rc = cmd.execute("network.pl --get gatewaydev");
      if (rc != 0)
      {
         Message.addAllText(request, Message.ERROR, cmd.getStderr());
         return null;
      }
      // Name of the device carrying the default gateway, compared below with each entry's name.
      String gateway = cmd.getStdout().trim();


      rc = cmd.execute("device.pl --get --all --sep=', '");
      if (rc != 0)
      {
         Message.addAllText(request, Message.ERROR, cmd.getStderr());
         return null;
      }
      StringTokenizer st = new StringTokenizer(cmd.getStdout(), "\n");
      CardEntry item = null;   //last real (non-alias) adapter

      while(st.hasMoreTokens())
      {
         // Each line is split on commas and each field trimmed, giving name, address and netmask
         // in that order.
         StringTokenizer st2 = new StringTokenizer(st.nextToken(), ",");
         String interfaceName = st2.nextToken().trim();
         CardEntry current;
         // A name containing : is an alias and attaches to the nearest preceding non-alias entry,
         // so each adapter must be listed before its aliases; for example, a line starting eth0:1
         // becomes an alias under eth0.
         if (interfaceName.indexOf(":") == -1)
         {
            // CardEntry is an inner class, so this static method creates a config_adap instance
            // only to supply the enclosing object.
            current = (new config_adap()).new CardEntry(false);
            item = current;
            current.adapter = interfaceName;
            devices.addElement(current);
         }
         else   //entry is an alias
         {
            current = (new config_adap()).new CardEntry(true);
            current.adapter = interfaceName;
            item.addAlias(current);
         }
         current.ipaddress = st2.nextToken().trim();
         current.netmask   = st2.nextToken().trim();
         // The gateway flag is set on whichever entry, alias or not, has a name that matches the
         // gateway device exactly.
         if (gateway.compareTo(current.adapter) == 0)
            current.gateway = true;
      }

      return devices;
   }

   public String process(HttpServletRequest request,
                         HttpServletResponse response)
   {
      Trace trace = new Trace("config_adap.process");
      trace.write("enter");

      //Get the log file pointer
      Log log = new Log(Log.FAC_NETCFG, EspUtil.getAdminId(request));

      String operation = EspUtil.getParameter(request, "stype");
      String interfaceName = EspUtil.getParameter(request, "interface");

      if (operation.equals("add"))
      {
         //Remove any trailing ':n' informaion
         if ((interfaceName != null) && (interfaceName.equals("") != true))
         {
            // Strips an alias suffix so the add form opens for the base adapter; for example,
            // eth0:2 becomes eth0.
            int pos = interfaceName.indexOf(':');
            if (pos >= 0)
               interfaceName = interfaceName.substring(0, pos);
            return "redirect:/servlet/eSPConfig?Key=form&form=config_adap_add&" +
                   "if=" + interfaceName;
         }
         else
            return "redirect:/servlet/eSPConfig?Key=form&form=config_adap_add";
      }

      else if (operation.equals("edit"))
      {
         if ((interfaceName != null) && (interfaceName.equals("") != true))
         {
            return "redirect:/servlet/eSPConfig?Key=form&form=config_adap_edit&" +
                   "if=" + interfaceName;
         }
         else
         {
            Message.addText(request, Message.ERROR, 
                               log.error("no_selection"));
         }
      }

      else if (operation.equals("delete"))
      {
         if ((interfaceName != null) && (interfaceName.equals("") != true))
         {
            // Only aliases can be deleted; an adapter name without : gets cannot_delete_adapter
            // instead.
            if (interfaceName.indexOf(":") >= 0)
            {
               EspScript script = new EspScript();
               // The interface name and the session's UserID are passed single-quoted by quoteArg,
               // after --del and with --admin.
               int rc = script.execute("device.pl --del", 
                                       quoteArg(interfaceName)+
                                       " --admin="+
                                       quoteArg(EspSession.getString(request,"UserID")));
               if (rc == 0) {
                  Message.add(request, Message.SUCCESS, "success");
               }      
               else
               {
                  Message.addAllText(request, Message.ERROR, 
                                        script.getStderr());
               }
            }
            else
            {
               Message.addText(request, Message.ERROR, 
                                  log.error("cannot_delete_adapter"));
            }
         }
         else
         {
            Message.addText(request, Message.ERROR, 
                               log.error("no_selection"));
         }
      }

      //In case the submit button name was changed and no action was taken
      else
      {
         // Any other stype value lands here and queues submit_error.
         Message.addText(request, Message.ERROR, 
                            log.error("submit_error"));
      }

      trace.write("exit");
      // Add, and edit with a selection, return their own redirects above; every other path comes
      // back to this page to show the queued message.
      return "redirect:/servlet/eSPConfig?Key=form&form=config_adap";
   }

   /**
    * Same single-quote wrapping as in admin_root: each embedded quote becomes '\'' and a null
    * value becomes the text null.
    */
   private static String quoteArg(String value)
   {
      String text = String.valueOf(value);
      StringBuffer quoted = new StringBuffer("'");
      for (int i = 0; i < text.length(); i++)
      {
         char c = text.charAt(i);
         if (c == '\'')
            quoted.append("'\\''");
         else
            quoted.append(c);
      }
      return quoted.append('\'').toString();
   }

}
