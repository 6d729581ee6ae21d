package oracle.panama.mxml.annotation;

/**
 * Thrown when an element cannot be annotated.
 */
public class MAnnotationException extends Exception
{
  public MAnnotationException(String message)
  {
    super(message);
  }
}
