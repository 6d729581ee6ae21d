package oracle.panama.xhtml.scripting.events;

import java.util.Vector;

/**
 * The actions one event runs along a path of elements, recorded from the outermost element in:
 * capturing actions in that order (outer first), bubbling actions in the reverse order (inner
 * first).
 */
public class EventActionChain
{
  private Vector capture;
  private Vector bubbles;

  public EventActionChain()
  {
    capture = new Vector();
    bubbles = new Vector();
  }

  /** A copy for a longer path, whose additions do not reach this chain. */
  public EventActionChain(EventActionChain other)
  {
    capture = new Vector(other.capture);
    bubbles = new Vector(other.bubbles);
  }

  /** Adds the capturing actions of the next (inner) element. */
  public void addCaptureActionsVector(Vector actions)
  {
    capture.addAll(actions);
  }

  /** Adds the bubbling actions of the next (inner) element; they run before the outer ones. */
  public void addBubblesActionsVector(Vector actions)
  {
    bubbles.addAll(0, actions);
  }

  public Vector getCaptureVector()
  {
    return capture;
  }

  public Vector getBubblesVector()
  {
    return bubbles;
  }

  public int getNumHandlers()
  {
    return capture.size() + bubbles.size();
  }
}
