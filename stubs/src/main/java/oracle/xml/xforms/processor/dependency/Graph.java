// Stand-in for the vendor's XForms class oracle.xml.xforms.processor.dependency.Graph: the model
// item properties of a model in computation order.
package oracle.xml.xforms.processor.dependency;

import java.util.Vector;

public class Graph
{
  private final Vector vertices;

  public Graph(Vector vertices)
  {
    this.vertices = vertices;
  }

  /** The vertices (Vertex) in the order they are computed. */
  public Vector getOrderedVertices()
  {
    return vertices;
  }
}
