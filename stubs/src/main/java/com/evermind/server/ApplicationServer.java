// Stand-in for the app server's com.evermind.server.ApplicationServer: its debug switch
// (system property com.evermind.server.ApplicationServer.DEBUG).
package com.evermind.server;

public class ApplicationServer {
  public static boolean DEBUG = Boolean.getBoolean("com.evermind.server.ApplicationServer.DEBUG");
}
