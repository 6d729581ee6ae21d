// Stand-in for the vendor's XForms type oracle.xml.xforms.processor.dependency.InstanceNode: a node
// of instance data with its id and model item properties.
package oracle.xml.xforms.processor.dependency;

import org.w3c.dom.Node;

public interface InstanceNode extends Node
{
  String getInstanceId();

  boolean isReadOnly();

  boolean isRelevant();

  boolean isRequired();

  boolean isSatisfyConstraint();
}
