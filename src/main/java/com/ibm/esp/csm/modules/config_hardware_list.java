package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.EspUtil;
import com.ibm.esp.csm.util.Log;
import com.ibm.esp.csm.util.Message;
import com.ibm.esp.csm.util.MessageCodes;
import com.ibm.esp.csm.util.Trace;

import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This module generates the system hardware list page and maps it to /servlet/eSPConfig.
 * <p>
 */

public class config_hardware_list implements EspModuleInterface, MessageCodes
{
   public static final String IBMCopyright =
   "Licensed Materials - Property of IBM\n\n" +
   "5724-A36\n\n" +
   "(C) Copyright IBM Corporation 2000. All Rights Reserved.\n\n" +
   "US Government Users Restricted Rights- Use, duplication or disclosure\n" +
   "restricted by GSA ADP Schedule Contract with IBM Corp.\n";


   /**
    * We run the hardware.pl utility to initialize a disk as a separate thread.
    */

   static class InitializeDisk extends Thread implements MessageCodes
   {
      private final config_hardware_list owner;
      private HttpServletRequest request;
      private String admin;
      private String disk;

      /**
       * Constructor begins the process and starts the thread, which terminates
       * when the external utility is run and completes.
       * <p>
       * @param owner  module object which started it
       * @param req    Http servlet request
       * @param disk   Disk identifier
       */

      InitializeDisk (config_hardware_list owner, HttpServletRequest req, String disk)
      {
         this.owner = owner;
         this.admin = EspUtil.getAdminId(req);
         this.disk = disk;

         start();
      }

      public void run ()
      {
         // Enter trace routine
         Trace trace = new Trace ("config_hardware_list:InitializeDisk.run");
         trace.write("enter");

         // Run the child script.
         EspScript script = new EspScript();
         String arguments = "--initialize_disk="+disk;
         if ((script.execute("hardware.pl", arguments)) != 0) {
            new Log(Log.FAC_SYSCFG, admin).error(script.getStderr());
         }

         trace.write("exit");
      }
   }


   /**
    * This method processes the display portion of the module, generating the
    * system hardware information.
    * <p>
    * @param req HttpServletRequest
    * @param res HttpServletResponse
    * @return HTML page specific to this module.
    */

   @Override
   public String generate (HttpServletRequest req, HttpServletResponse res)
   {
      // enter trace routine
      Trace trace = new Trace ("config_hardware_list.generate");
      trace.write ("enter");

      // get all the HTML pieces
      String html = EspUtil.getHtml(req, "config_hardware_list", "top");
      String cpulist = EspUtil.getHtml(req, "config_hardware_list", "cpu");
      String adisklist = EspUtil.getHtml(req, "config_hardware_list", "activedisk");
      String idisklist = EspUtil.getHtml(req, "config_hardware_list", "inactivedisk");

      // run hardware.pl to list the hardware
      String arguments = "--list";
      EspScript script = new EspScript();
      int rc = script.execute("hardware.pl", arguments);

      // modify the returned HTML based on what we got from hardware.pl
      if (rc == 0 || rc == 2) {
         // check if we are doing this via a refresh
         if (rc == 2) {
            // every 10 seconds
            res.setHeader("refresh", "10");
            Message.addAllText(req, Message.SUCCESS, script.getStderr());
            Message.add(req, Message.SUCCESS, "Please_Wait_For_Refresh");
         }
         String stdout = script.getStdout();
         // Process the cpu, memory and disk lines
         String cpulist_all = "";
         String disklist_all = "";
         StringTokenizer nt = new StringTokenizer(stdout,"\n");
         while (nt.hasMoreTokens()) {
            String line = nt.nextToken();
            int j = line.indexOf(':');
            String tag = line.substring(0, j);
            String value = line.substring(j+1).trim();
            if (tag.equals("cpu")) {
               cpulist_all = cpulist_all + EspUtil.replace(cpulist, "$cpu", value);
            }
            else if (tag.equals("memory")) {
               html = EspUtil.replace(html, "$memory", value);
            }
            else if (tag.equals("disk")) {
               // disk value is disk:blocks:status
               String disklist = "";
               StringTokenizer ndt = new StringTokenizer(value, ":");
               String disk = ndt.nextToken();
               String blocks = ndt.nextToken();
               String status = ndt.nextToken();
               String tmp;
               if (status.equals("active")) {
                  tmp = new String(adisklist);
               }
               else {
                  tmp = new String(idisklist);
               }
               disklist = EspUtil.replace(tmp, "$disk", disk);
               disklist = EspUtil.replace(disklist, "$blocks", blocks);
               disklist_all = disklist_all + disklist;
            }
         }
         html = EspUtil.replace(html, "$cpulist", cpulist_all);
         html = EspUtil.replace(html, "$disklist", disklist_all);
      }
      else {
         // report the script's errors
         Message.addAllText(req, Message.ERROR, script.getStderr());
      }

      // generate the final HTML by replacing all the Messages inside $status_message
      html = EspUtil.replace(html, "$status_message", Message.toHtml(req));
      Message.clear(req);

      trace.write("exit");
      return (html);
   }

   /**
    * This method processes the form post portion of the module.
    * <p>
    * @param req HttpServletRequest
    * @param res HttpServletResponse
    * @return Redirect string used to redirect the page to the original.
    */

   @Override
   public String process (HttpServletRequest req, HttpServletResponse res)
   {
      //enter trace routine
      Trace trace = new Trace ("config_hardware_list.process");
      trace.write ("enter");

      // get the administrator name
      String admin = EspUtil.getAdminId(req);
      Log log = new Log(Log.FAC_SYSCFG, admin);

      String page_default = "config_hardware_list";

      String stype = EspUtil.getParameter(req, "stype");
      // if the submit type is initialize, launch a separate thread
      // to run the script
      if (stype.equals("initialize")) {
         String disk = EspUtil.getParameter(req, "disk");
         if (disk.equals("") || EspUtil.stringContains(disk, " \r\n\t\f")) {
            Message.addText(req, Message.ERROR, log.error("submit_error"));
            trace.write("exit");
            return ("redirect:/servlet/eSPConfig?Key=form&form="+page_default);
         }
         // launch separate thread to run hardware.pl
         Thread thread = new InitializeDisk(this, req, disk);
         // give the servlet engine some time to let such process stabilize
         // before we let the servlet engine bounce on the response
         try {
            thread.sleep(5000);
         }
         catch (InterruptedException e) {
         }
      }

      trace.write("exit");
      return ("redirect:/servlet/eSPConfig?Key=form&form="+page_default);
   }
}
