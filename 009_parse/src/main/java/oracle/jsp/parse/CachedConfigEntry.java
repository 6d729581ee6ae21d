package oracle.jsp.parse;

/**
 * One entry of CachedConfigTable: a parsed configuration object and the
 * timestamp of the file it was parsed from.
 */
public class CachedConfigEntry
{
  public long timestamp;
  public Object configObj;
  /** File the configuration was read from instead of the default one, or null. */
  public String overridingLocation;
  /** True if overridingLocation is a file-system path, false if a web-application path. */
  public boolean direct;
}
