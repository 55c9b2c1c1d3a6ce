/*
 * Runs a script command on its own thread after a delay. The constructor stores the command, delay
 * and admin name and then starts the thread, so creating the object schedules the work. run then
 * logs, waits, runs the command and logs any failure under the admin's name.
 */
package com.ibm.esp.csm.modules;

import com.ibm.esp.csm.util.EspScript;
import com.ibm.esp.csm.util.Log;

import java.util.Vector;

/**
 * DoItLater is a class that starts another thread to run a command after a delay.
 *
 */
class DoItLater extends Thread
{
  private Vector command;
  private int delayInSeconds;
  private String admin;
  private Log log;

  DoItLater(Vector command, int delayInSeconds, String admin)
  {
    this.admin = admin;
    this.command = command;
    this.delayInSeconds = delayInSeconds;
    start();
  }

  public void run()
  {
    log = new Log(Log.FAC_SYSCFG, admin);

    log.trace("starting DoItLater(" + command + ", " + delayInSeconds + ", " + admin + ")");

    // An interrupt only ends the wait early, and the command still runs; a delay of 5 sleeps 5000
    // ms.
    try { sleep(delayInSeconds * 1000); }
    catch (InterruptedException e) { }

    EspScript espScript = new EspScript();
    int rc = espScript.execute(command);

    if( rc != 0 )
    {
      log.trace( "Command failed: command=" + command +
                 "\nStdout=" + espScript.getStdout() +
                 "\nStderr=" + espScript.getStderr() );
      log.error(espScript.getStderr());
    }

    log.trace("DoItLater is done, rc = " + rc);
  } // end of run
} // end of class
