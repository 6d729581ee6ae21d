// Stand-in for the app server's com.evermind.security.User: a named user of the server.
package com.evermind.security;

public class User {
  private final String name;

  public User(String name) { this.name = name; }

  public String getName() { return name; }

  public String toString() { return name; }
}
