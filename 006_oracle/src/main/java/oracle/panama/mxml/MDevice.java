package oracle.panama.mxml;

/**
 * A device that mobile XML results are annotated for.
 */
public interface MDevice
{
  public String getName();
}
