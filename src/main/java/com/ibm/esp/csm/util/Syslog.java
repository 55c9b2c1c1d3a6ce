package com.ibm.esp.csm.util;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

/**
 * Sends one RFC 3164 message to the local syslog daemon (UDP port 514 on localhost).
 * The facility comes already shifted (128 is local0, 136 local1). Nothing is ever thrown.
 */
public class Syslog {

  private static final int port = 514;

  public static void syslog(String ident, int option, int facility, int priority,
      String message, String encoding) {

    try (DatagramSocket socket = new DatagramSocket()) {

      byte[] data = ("<" + (facility + priority) + ">" + ident + ": " + message).getBytes(encoding);
      socket.send(new DatagramPacket(data, data.length, InetAddress.getLoopbackAddress(), port));

    } catch (Exception e) {
      // syslog is best effort: a missing daemon or an unknown encoding loses the line
    }

  } // syslog

} // Syslog
