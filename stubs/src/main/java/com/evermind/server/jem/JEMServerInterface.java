// Stand-in for the app server's com.evermind.server.jem.JEMServerInterface: the hook through which the
// server starts, stops and uses the event engine's listeners.
package com.evermind.server.jem;

public interface JEMServerInterface {
  void serve(String[] args) throws Exception;

  void destroy(boolean taskmgr) throws Exception;

  Object createJEMHandle(String appName, String sid, String jemName, String ejbjarname, String ejbName,
                         String ejbClassName, Object pk, String homeName, String remoteName, String ejbType,
                         int flags) throws Exception;

  String getJEMConfigString();

  void log(String message);

  void log(String message, Throwable t);
}
