package oracle.panama.xhtml.scripting;

import java.util.Enumeration;
import java.util.Stack;
import java.util.Vector;

import oracle.panama.xhtml.scripting.events.ASTEventsInfo;
import oracle.panama.xhtml.scripting.events.ActionDescription;
import oracle.xml.parser.schema.XSDConstrainingFacet;
import oracle.xml.parser.schema.XSDNode;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.parser.schema.XSDTypeConstants;
import oracle.xml.parser.v2.XSLException;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.RepeatProperties;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.model.XFormsInstanceElement;
import oracle.xml.xforms.doc.model.XFormsModelElement;
import oracle.xml.xforms.doc.model.XFormsModelItemProperty;
import oracle.xml.xforms.doc.model.XFormsModelItemPropertyType;
import oracle.xml.xforms.doc.ui.UIContext;
import oracle.xml.xforms.doc.ui.UIProperties;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;
import oracle.xml.xforms.doc.ui.XFormsUIOutputElement;
import oracle.xml.xforms.doc.ui.XFormsUIParamElement;
import oracle.xml.xforms.doc.ui.XFormsUIRepeatElement;
import oracle.xml.xforms.exception.XFormsException;
import oracle.xml.xforms.processor.dependency.Graph;
import oracle.xml.xforms.processor.dependency.InstanceNode;
import oracle.xml.xforms.processor.dependency.Vertex;
import oracle.xml.xforms.util.SchemaUtil;
import oracle.xml.xforms.util.Util;
import oracle.xml.xforms.util.XDKUtil;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This class contains methods to create static EcmaScript structures used in
 * subsequent recalculations and dispatches. This class should be used only
 * once to generate the structures after the XFormsDocument has been
 * constructed. After that, motif substitution and updates should be used to
 * "fill in" the structures appropriately.
 */
public class EcmaScriptBuilder {

    /**
     * single instance of this class
     */
    private static EcmaScriptBuilder instance;

    static {
        // The instance holds no fields; all data passes through method arguments, so one shared
        // instance serves every build.
        instance = new EcmaScriptBuilder();
    }

    /**
       constructor made private to force access to singleton
     */
    private EcmaScriptBuilder() {}

    /**
       getter for the single instance of this class
       @return the single instance of this class
     */
    public static EcmaScriptBuilder getInstance() {
        return instance;
    }

    /**
     * builds a String to be used to initialize static EcmaScript structures.
     * @return a String to be used to initialize static EcmaScript
     * structures
     */
    public String build(XFormsDocument xfDoc, ScriptingContext context,
                        boolean relevantNeeded, boolean offSwitchNeeded)
        throws XFormsException {

        // The result is a sequence of global assignments plus the recalculateValues and
        // recalculateMips functions, appended in the order below.
        StringBuffer toReturn = new StringBuffer();

        buildVariableDeclarationsScript(xfDoc, context, toReturn);
        buildRecalculateScript(xfDoc, context, toReturn);
        buildUidsToIidsMap(xfDoc, context, toReturn);

        buildEventsStructures(xfDoc, context, toReturn);

        buildRepeatIndexMap(xfDoc, context, toReturn);

        buildInitialActionStack(xfDoc, context, toReturn);

        return toReturn.toString();
    }

    /**
     * builds EcmaScript to declare variables for instance data and the iids
     * array
     * @param xfDoc the XForms document
     * @param context the scriptingContext
     * @param script a StringBuffer to append the generated EcmaScript into
     * @exception XFormsException if an error occurs
     */
    public void buildVariableDeclarationsScript(XFormsDocument xfDoc,
                                                ScriptingContext context,
                                                StringBuffer script)
        throws XFormsException {
        StringBuffer instanceDecl = new StringBuffer();
        StringBuffer iidsArray = new StringBuffer();

        // declare iids array
        iidsArray.append("iids=[");

        // iterate through instances
        XFormsModelElement[] models = xfDoc.getAllXFormsModelElements();
        for (int i=0; i<models.length; i++) {
            XFormsModelElement model = models[i];

            NodeList instances = model.getXFormsInstanceElements();
            for (int j=0; j<instances.getLength(); j++) {
                XFormsInstanceElement instance =
                    (XFormsInstanceElement) instances.item(j);

                // cycle through the instance data
                NodeList instanceTopLevel = instance.getChildNodes();
                for (int k=0; k<instanceTopLevel.getLength(); k++) {
                    Node instanceNode = instanceTopLevel.item(k);
                    // Only InstanceNode children are declared; other child nodes are skipped.
                    if (instanceNode instanceof InstanceNode) {
                        InstanceNode in = (InstanceNode) instanceNode;
                        addInstanceNodeDeclaration(in, iidsArray, instanceDecl);
                    }
                }
            }
        }
        // The iids array holds the nodes of all models and instances in declaration order.
        removeLastComma(iidsArray);
        iidsArray.append("];");

        script.append(instanceDecl.toString());
        script.append(iidsArray.toString());
    }

    /**
     * builds EcmaScript to hold event structures
     * if the eventsInfo object is undefined, then an error is thrown
     * @param xfDoc the XForms document
     * @param context the scriptingContext
     * @param script a StringBuffer to append the generated EcmaScript into
     * @exception XFormsException if an error occurs
     */
    public void buildEventsStructures(XFormsDocument xfDoc,
                                      ScriptingContext context,
                                      StringBuffer script)
        throws XFormsException {
        ASTEventsInfo eInfo = context.getEventsInfo();

        StringBuffer actionDescriptions = new StringBuffer();
        StringBuffer targetEventNames = new StringBuffer();
        StringBuffer targetEventChains = new StringBuffer();
        StringBuffer targetEventCounts = new StringBuffer();

        // the ActionDescriptions
        Vector allDescriptions = eInfo.getActionDescriptions();
        for (int i=0; i<allDescriptions.size(); i++) {
            ActionDescription actionDescription =
                (ActionDescription) allDescriptions.elementAt(i);
            // Each description becomes a global array named after the description. It holds the
            // action, preventDefault, stopPropagation, range start and range end, then any
            // parameters.
            String name = actionDescription.getName();
            actionDescriptions.append(name);
            actionDescriptions.append("=[");

            String action = actionDescription.getAction();
            boolean preventDefault = actionDescription.getPreventDefault();
            boolean stopPropagation = actionDescription.getStopPropagation();

            int rangeStart = actionDescription.getRangeStart();
            int rangeEnd = actionDescription.getRangeEnd();

            appendString(actionDescriptions, action);
            actionDescriptions.append(',');
            actionDescriptions.append(preventDefault);

            actionDescriptions.append(',');
            actionDescriptions.append(stopPropagation);

            actionDescriptions.append(',');
            actionDescriptions.append(rangeStart);

            actionDescriptions.append(',');
            actionDescriptions.append(rangeEnd);

            Object[] params = actionDescription.getParameters();
            if (params != null) {
                // A lone String parameter is written as one quoted element whatever the action is,
                // before any action-specific layout is tried.
                if ((params.length == 1) && (params[0] instanceof String)) {
                    actionDescriptions.append(',');
                    appendString(actionDescriptions, (String) params[0]);
                } else {

                    // add parameters
                    if (action == XFormsConstants.DISPATCH) {
                        actionDescriptions.append(',');
                        String targetId = (String) params[0];
                        appendString(actionDescriptions, targetId);

                        actionDescriptions.append(',');
                        String eventName = (String) params[1];
                        appendString(actionDescriptions, eventName);
                    } else if (action == XFormsConstants.SETVALUE) {
                        actionDescriptions.append(',');
                        // A missing instance node is written as an empty iid string, so the
                        // element count stays fixed.
                        String iid = "";
                        if (params[0] != null) {
                            iid = ((InstanceNode) params[0]).getInstanceId();
                        }
                        appendString(actionDescriptions, iid);

                        if (params.length == 2) {
                            // string value
                            actionDescriptions.append(',');
                            // The single quotes around the double-quoted text make the element a
                            // string whose content is itself a quoted literal. For example, value
                            // abc is written as '"abc"'. In the XPath branch below, the element
                            // holds the generated script text instead.
                            actionDescriptions.append('\'');
                            appendString(actionDescriptions, (String) params[1]);
                            actionDescriptions.append('\'');
                        } else {
                            // xpath value

                            // the Node to get the XSLProcessor from.
                            // no matter what Node, it gets the XSLProcessor from
                            // the document of the Node

                            // get the string value of the cached XPath
                            // expression
                            String xpathJs = null;
                            try {
                                // An XSLException is rethrown as an XFormsException naming the
                                // expression.
                                xpathJs = XDKUtil.getInstance().
                                    getJSFromStringExprValue((Node) params[1],
                                                             params[2]);
                            } catch (XSLException ex) {
                                throw new XFormsException("problem getting " +
                                                          "EcmaScript from " +
                                                          "XPath: " + params[2]
                                                          .toString());

                            }

                            actionDescriptions.append(',');
                            appendString(actionDescriptions, xpathJs);
                        }
                    } else if (action == XFormsConstants.LOAD) {
                        if (params[0] instanceof String) {
                            // string value
                            actionDescriptions.append(',');
                            actionDescriptions.append('\'');
                            appendString(actionDescriptions, (String) params[0]);
                            actionDescriptions.append('\'');
                        } else {
                            // instance value
                            actionDescriptions.append(',');
                            String iid = "";
                            if (params[0] != null) {
                                iid = ((InstanceNode) params[0]).getInstanceId();
                            }
                            appendString(actionDescriptions, iid);
                        }
                        // Both LOAD forms end with the second parameter as a quoted string.
                        actionDescriptions.append(',');
                        appendString(actionDescriptions, (String) params[1]);
                    }
                }
            }
            actionDescriptions.append("];");
        }

        // now the target-event structures
        targetEventNames.append("targetEventNames=[");
        targetEventChains.append("targetEventChains=[");
        targetEventCounts.append("targetEventCounts=[");

        Vector targets = eInfo.getTargetIds();
        if (targets != null) {
            for (int i=0; i<targets.size(); i++) {
                String target = (String) targets.elementAt(i);
                Vector events = eInfo.getEvents(target);
                for (int j=0; j<events.size(); j++) {
                    String event = (String) events.elementAt(j);
                    ActionDescription[] chain = eInfo.getActionChain(target,
                                                                     event);

                    // name
                    String targetEventName = target + "_" + event;
                    appendString(targetEventNames, targetEventName);
                    targetEventNames.append(',');

                    // chain
                    targetEventChains.append("[");
                    for (int k=0; k<chain.length; k++) {
                        ActionDescription ad = chain[k];

                        String adName = ad.getName();
                        appendString(targetEventChains, adName);

                        targetEventChains.append(',');
                    }
                    // An empty chain leaves the buffer ending in "[", so nothing is removed and
                    // the entry becomes [].
                    removeLastComma(targetEventChains);
                    targetEventChains.append("],");

                    // count
                    targetEventCounts.append("0,");
                }
            }
        }
        // With no targets the buffers still end in "[", which gives empty arrays such as
        // targetEventNames=[];.
        removeLastComma(targetEventNames);
        targetEventNames.append("];");
        removeLastComma(targetEventChains);
        targetEventChains.append("];");
        removeLastComma(targetEventCounts);
        targetEventCounts.append("];");

        script.append(actionDescriptions.toString());
        script.append(targetEventNames.toString());
        script.append(targetEventChains.toString());
        script.append(targetEventCounts.toString());
    }

    /**
     * recursively goes through the instance data and adds an iid
     * declarations
     * @param node the InstanceNode to examine
     * @param iidsArray a StringBuffer containing the iids array
     * @param instanceDecl a StringBuffer with the EcmaScript instance
     * declaration
     * @exception XFormsException if an error occurs
     * @return the iid of the node
     */
    public String addInstanceNodeDeclaration(InstanceNode node,
                                             StringBuffer iidsArray,
                                             StringBuffer instanceDecl)
        throws XFormsException {
        // generate id
        String iid = node.getInstanceId();

        // put the quotes around the id
        appendString(iidsArray, iid);
        iidsArray.append(',');

        // generate and append the declaration for the calculate value
        String value = node.getNodeValue();

        // For iid x the node declares x, then xc, xd, xl and xq for constraint, readonly, relevant
        // and required, then xv for validity and xs for the schema description. A null node value
        // is written as "".
        instanceDecl.append(iid);
        instanceDecl.append('=');

        appendString(instanceDecl, value);

        instanceDecl.append(';');

        // MIPs

        // constraint
        String propId = getMidFromIid(iid,
                                      XFormsModelItemPropertyType.CONSTRAINT);
        boolean prop = node.isSatisfyConstraint();

        instanceDecl.append(propId);
        instanceDecl.append('=');

        // no quotes for booleans
        instanceDecl.append(prop);

        instanceDecl.append(';');

        // readonly
        propId = getMidFromIid(iid, XFormsModelItemPropertyType.READONLY);
        prop = node.isReadOnly();

        instanceDecl.append(propId);
        instanceDecl.append('=');

        // no quotes for booleans
        instanceDecl.append(prop);

        instanceDecl.append(';');

        // relevant
        propId = getMidFromIid(iid, XFormsModelItemPropertyType.RELEVANT);
        prop = node.isRelevant();

        instanceDecl.append(propId);
        instanceDecl.append('=');

        // no quotes for booleans
        instanceDecl.append(prop);

        instanceDecl.append(';');

        // required
        propId = getMidFromIid(iid, XFormsModelItemPropertyType.REQUIRED);
        prop = node.isRequired();

        instanceDecl.append(propId);
        instanceDecl.append('=');

        // no quotes for booleans
        instanceDecl.append(prop);

        instanceDecl.append(';');

        // validation value
        propId = getValidIdFromIid(iid);
        // hardcoded as valid in the build stage
        prop = true;

        instanceDecl.append(propId);
        instanceDecl.append('=');

        // no quotes for booleans
        instanceDecl.append(prop);

        instanceDecl.append(';');

        // schema description
        XSDSimpleType simpleType = Util.getSimpleType(node);

        buildSchemaDescription(iid, simpleType, instanceDecl);

        // check if there are children
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            NamedNodeMap attrs = element.getAttributes();

            // generate declarations for attributes
            for (int i=0; i<attrs.getLength(); i++) {
                Node attr = attrs.item(i);
                if (attr instanceof InstanceNode) {
                    addInstanceNodeDeclaration((InstanceNode) attr, iidsArray,
                                               instanceDecl);
                }
            }

            // generate declarations for children
            NodeList children = element.getChildNodes();

            for (int i=0; i<children.getLength(); i++) {
                Node child = children.item(i);
                if (child instanceof InstanceNode) {
                    addInstanceNodeDeclaration((InstanceNode) child, iidsArray,
                                               instanceDecl);
                }
            }
        }

        return iid;
    }

    /**
     * builds EcmaScript to declare the many-to-one map from form control ids
     * to instance data ids
     * @param xfDoc the XForms document
     * @param context the scriptingContext
     * @param script a StringBuffer to append the generated EcmaScript into
     * @exception XFormsException if an error occurs
     */
    public void buildUidsToIidsMap(XFormsDocument xfDoc,
                                   ScriptingContext context,
                                   StringBuffer script)
        throws XFormsException {
        // keeps track of the repeat indices of child elements
        Stack repeatIndices = new Stack();

        // keeps track of a list of the repeat indices in the current context
        // in the recursive descent.
        String repeatSuffix = "";

        StringBuffer uids = new StringBuffer();
        StringBuffer uidsIidsMap = new StringBuffer();
        StringBuffer altValues = new StringBuffer();

        uids.append("uids=[");
        uidsIidsMap.append("uidsIidsMap=[");
        altValues.append("altValues=[");

        uidToIidIterate(xfDoc, xfDoc.getDocumentElement(), repeatIndices, repeatSuffix,
            uids, uidsIidsMap, altValues);

        removeLastComma(uids);
        uids.append("];");

        removeLastComma(uidsIidsMap);
        uidsIidsMap.append("];");

        removeLastComma(altValues);
        altValues.append("];");

        script.append(uids.toString());
        script.append(uidsIidsMap.toString());
        script.append(altValues.toString());
    }

    /**
     * the recursive part of buildUidsToIidsMap. takes form controls into
     * account
     * @param xfDoc the XForms document
     * @param element the element to examine
     * @param indices the stack of repeat indices in the current context
     * @param suffix the renamed suffix for a repeat iteration
     * @param uids the StringBuffer containing the uids array,
     * appended to as we go
     * @param uidsIidsMap the StringBuffer containing the map from uids to
     * iids, appended to as we go
     * @param altValues the StringBuffer containing the alternate values
     * array, appended to as we go
     * @exception XFormsException if an error occurs
     */
    public void uidToIidIterate(XFormsDocument xfDoc,
                                Element element,
                                Stack indices,
                                String suffix,
                                StringBuffer uids,
                                StringBuffer uidsIidsMap,
                                StringBuffer altValues)
        throws XFormsException {
        // get the id and add it to the map
        if (element instanceof XFormsUIFormControlElement) {

            XFormsUIFormControlElement fc =
                (XFormsUIFormControlElement) element;

            // The uid is "XF", then the unique id, then the repeat suffix. A control outside any
            // repeat has no suffix.
            String uniqueId = "XF" + fc.getUniqueId() + suffix;
            appendString(uids, uniqueId);
            uids.append(',');

            // get the associated iid (if there is one)
            Node ref =
                fc.getReferencedNode(Util.createVectorCopy(indices));

            if ((ref != null) && (ref instanceof InstanceNode)) {

              InstanceNode iNode = (InstanceNode) ref;
              String iid = iNode.getInstanceId();

              // uids and uidsIidsMap get exactly one entry per form control, in document order, so
              // they stay parallel by index. An unbound control gets "" to hold its place.
              appendString(uidsIidsMap, iid);
              uidsIidsMap.append(',');

            } else {
                // could not find XPath reference
                // need to take care of alternate values
                appendString(uidsIidsMap, "");
                uidsIidsMap.append(',');

                // altValues holds the uid in each entry rather than relying on position. This is
                // because it only gets an entry for unbound outputs and params that have a value
                // expression.
                if ((element instanceof XFormsUIOutputElement) ||
                    (element instanceof XFormsUIParamElement)){

                    Object valueXPathExpr = null;
                    Node contextNode = null;

                    if (element instanceof XFormsUIOutputElement) {
                        XFormsUIOutputElement output =
                            (XFormsUIOutputElement) element;
                        valueXPathExpr = output.getValueXPathExpr();
                        Vector stackCopy =
                            Util.createVectorCopy(indices);
                        contextNode = output.getContextNode(stackCopy);
                    } else {
                        XFormsUIParamElement param =
                            (XFormsUIParamElement) element;
                        valueXPathExpr = param.getValueXPathExpr();
                        Vector stackCopy =
                            Util.createVectorCopy(indices);
                        contextNode = param.getContextNode(stackCopy);
                    }

                  if (valueXPathExpr != null) {

                      // get the EcmaScript equivalent of the XPath
                      String xPathScript = null;
                      try {
                          xPathScript = XDKUtil.getInstance().
                              getJSFromStringExprValue(contextNode,
                                      valueXPathExpr);
                      } catch (XSLException ex) {
                          throw new XFormsException("problem getting" +
                              " EcmaScript from XPath: "
                              + valueXPathExpr.toString(), ex);
                      }
                      // add to altValues array

                      altValues.append('[');
                      appendStringSingleQuotes(altValues, uniqueId);
                      altValues.append(',');
                      appendStringSingleQuotes(altValues, xPathScript);
                      altValues.append("],");
                  }
                }
            }
        }

        boolean isRepeat = element instanceof XFormsUIRepeatElement;
        if (isRepeat) {
            XFormsUIRepeatElement repeat = (XFormsUIRepeatElement) element;

            NodeList rows = repeat.getReferencedNodeList(indices);
            // One is added because the row range below is 1-based with an exclusive end. With 3
            // rows and number -1, start 1 and end 4 become 0 and 3 after the decrement, which
            // visits rows 0, 1 and 2.
            int adjustedRowsCount = rows.getLength() + 1;

            // handle start, end index for rows
            RepeatProperties properties = repeat.getRepeatProperties();
            int startIndex = -1;
            int endIndex = -1;
            int number = properties.getNumber();

            // A number of -1 shows all rows. Otherwise the window starts at the repeat's start
            // index and is cut at the last row. For example, start 2, number 5 and 3 rows give end
            // 7, capped to 4, which means 0-based rows 1 and 2.
            if (number == -1) {
                startIndex = 1;
                endIndex = adjustedRowsCount;
            } else {
                startIndex = properties.getStartIndex();
                endIndex = startIndex + number;
                if (endIndex > adjustedRowsCount) {
                    endIndex = adjustedRowsCount;
                }
            }

            // convert to 0-based indices
            startIndex--;
            endIndex--;

            // If the start index is at or past the end index, no rows are visited and the repeat's
            // children emit nothing.
            for (int i = startIndex; i<endIndex; i++) {
                // The push and the pop must stay paired because siblings and later rows share the
                // same stack. Each nested call sees one entry per enclosing repeat, with the
                // innermost last.
                indices.push(new Integer(i));

                // Each nesting level adds REPEAT_INDEX_DELIMITER and a 0-based row index. A
                // control in row 2 of a repeat that sits in row 0 of another therefore gets the
                // delimiter, 0, the delimiter, 2.
                String newSuffix = suffix + XFormsConstants.REPEAT_INDEX_DELIMITER + i;

                // for each repeat, traverse its children
                NodeList childNodes = element.getChildNodes();
                for (int j=0; j<childNodes.getLength(); j++) {
                    Node child = childNodes.item(j);
                    if (child instanceof Element) {
                        uidToIidIterate(xfDoc, (Element) child, indices,
                            newSuffix, uids, uidsIidsMap, altValues);
                    }
                }

                indices.pop();
            }
        } else {
            // not a repeat. traverse children
            NodeList childNodes = element.getChildNodes();
            for (int i=0; i<childNodes.getLength(); i++) {
                Node child = childNodes.item(i);
                if (child instanceof Element) {
                    uidToIidIterate(xfDoc, (Element) child, indices, suffix,
                        uids, uidsIidsMap, altValues);
                }
            }
        }
    }

    /**
     * builds EcmaScript to declare the recalculation functions
     * @param xfDoc the XForms document
     * @param context the scriptingContext
     * @param script a StringBuffer to append the generated EcmaScript into
     * @exception XFormsException if an error occurs
     */
    public void buildRecalculateScript(XFormsDocument xfDoc,
                                       ScriptingContext context,
                                       StringBuffer script)
        throws XFormsException {
        StringBuffer valuesFunc = new StringBuffer();
        StringBuffer mipsFunc = new StringBuffer();

        valuesFunc.append("function recalculateValues() {");
        mipsFunc.append("function recalculateMips() {");

        XFormsModelElement[] models = xfDoc.getAllXFormsModelElements();
        for (int i=0; i<models.length; i++) {
            XFormsModelElement model = models[i];

            Graph graph = model.getDependencyGraph();

            // A model with no dependency graph adds nothing. Both functions are still closed and
            // emitted, even if empty.
            if (graph != null) {

                // fetch ordered vertices
                Vector orderedVertices = graph.getOrderedVertices();

                // traverse vertices in order of dependency
                for (int j=0; j<orderedVertices.size(); j++) {
                   // Vertices come in dependency order, so each generated assignment runs after
                   // the assignments it depends on.
                   Vertex v = (Vertex) orderedVertices.elementAt(j);

                   InstanceNode iNode = v.getInstanceNode();
                   XFormsModelItemProperty mip = v.getModelItemProperty();

                   // we don't care about nodes without MIPs
                   if (mip != null) {

                       XFormsModelItemPropertyType mipType = mip.getType();

                       String iid = iNode.getInstanceId();
                       String mid = getMidFromIid(iid, mipType);

                       Object mipExpr = mip.getXPathExpr();
                       String xPathScript = null;

                       try {
                           // A calculate expression yields a string value and goes into
                           // recalculateValues. Every other MIP yields a boolean and goes into
                           // recalculateMips.
                           if (mipType == XFormsModelItemPropertyType.CALCULATE) {
                               xPathScript = XDKUtil.getInstance().
                                   getJSFromStringExprValue(iNode, mipExpr);
                           } else {
                               xPathScript = XDKUtil.getInstance().
                                   getJSFromBooleanExprValue(iNode, mipExpr);
                           }
                       } catch (XSLException ex) {
                           throw new XFormsException("problem getting " +
                                   "EcmaScript from " +
                                   "XPath: " +
                                   mipExpr.toString());
                       }

                       StringBuffer currentBuffer = null;
                       if (mipType == XFormsModelItemPropertyType.CALCULATE) {
                           currentBuffer = valuesFunc;
                       } else {
                           currentBuffer = mipsFunc;
                       }
                       // For CALCULATE, getMidFromIid returns the iid itself, so this assignment
                       // overwrites the value variable declared by addInstanceNodeDeclaration.
                       currentBuffer.append(mid);
                       currentBuffer.append('=');

                       currentBuffer.append(xPathScript);
                       currentBuffer.append(';');
                   }
                }
            }
        }
        valuesFunc.append("}");
        mipsFunc.append("}");
        script.append(valuesFunc);
        script.append(mipsFunc);
    }



    /**
     * helper function to build schema description strings
     * @param iid the instance id to use
     * @param type the type to traverse
     * @param script the StringBuffer to append to
     */
    void buildSchemaDescription(String iid, XSDNode type,
                                       StringBuffer script) {
        // Descriptions are named iid plus "s", and inner descriptions append a digit. For example,
        // the item type of list description as is named as0.
        String descriptionName = iid + "s";

        if (type instanceof XSDSimpleType) {
            XSDSimpleType simpleType = (XSDSimpleType) type;
            String variety = simpleType.getVariety();
            // A list description holds "list" and the item type's description name. Then come
            // whitespace, length, minLength, maxLength and pattern, each always present, then any
            // enumeration values. The item type's description is appended after this one.
            if (variety == "list") {
                //process base type
                XSDSimpleType innerSimpleType = SchemaUtil.getInstance().
                    getItemTypeFromSimpleType(simpleType);

                // recursive case. need to build description
                // for inner simple type
                String innerDescriptionName = descriptionName + "0";

                // type
                script.append(descriptionName);
                script.append('=');
                script.append('[');
                appendString(script, "list");
                script.append(',');

                // inner description name
                appendString(script, innerDescriptionName);

                // appending the facets
                appendFacetParameter(script, simpleType,
                        XSDTypeConstants.WHITESPACE);

                // length
                appendFacetParameter(script, simpleType,
                        XSDTypeConstants.LENGTH);

                // minLength
                appendFacetParameter(script, simpleType,
                        XSDTypeConstants.MINLENGTH);

                // maxLength
                appendFacetParameter(script, simpleType,
                        XSDTypeConstants.MAXLENGTH);

                // pattern
                appendFacetParameter(script, simpleType,
                        XSDTypeConstants.PATTERN);

                //enumeration
                appendFacetParameters(script, simpleType,
                        XSDTypeConstants.ENUMERATION);

                script.append("];");
                // recursion
                buildSchemaDescription(innerDescriptionName,
                        innerSimpleType, script);
            } else if (variety == "union") {
                Vector members = SchemaUtil.getInstance().
                        getMembersFromSimpleType(simpleType);

                // Member descriptions are appended before the union's own description. Each is
                // named with the member's 0-based position, for example as0 and as1.
                if (members != null) {
                    for (int i = 0; i < members.size(); i++) {
                        String innerDescName = descriptionName + i;
                        XSDSimpleType member = (XSDSimpleType)members.
                                elementAt(i);
                        // recursion
                        buildSchemaDescription(innerDescName, member, script);
                    }
                }

                script.append(descriptionName);
                script.append('=');
                script.append('[');
                appendString(script, "union");

                if (members != null) {
                    int membersSize = members.size();
                    // members length
                    script.append(',');
                    // The member count is written as a quoted string, for example "2". With no
                    // members it is "0".
                    appendString(script, membersSize + "");
                    for (int i = 0; i < membersSize; i++) {
                        String innerDescName = descriptionName + i;
                        script.append(',');
                        appendString(script, innerDescName);
                    }
                } else {
                    // members length = 0
                    script.append(',');
                    appendString(script, "0");
                }

                // pattern
                appendFacetParameter(script, simpleType,
                        XSDTypeConstants.PATTERN);

                //enumeration
                appendFacetParameters(script, simpleType,
                        XSDTypeConstants.ENUMERATION);

                script.append("];");
            } else {
                // atomic is the only one left
                // get basic type
                int primitiveType = simpleType.getBasicType();

                script.append(descriptionName);
                script.append('=');

                script.append('[');

                // The basic type indexes the sTypes table to get the type name, which is written
                // as the first element.
                String primitiveTypeString = XSDTypeConstants.sTypes[primitiveType];

                // type
                appendString(script, primitiveTypeString);

                // Within each type family every facet slot is written even when the facet is
                // absent, so positions are fixed. Enumeration values come last because their count
                // varies. Types outside these families carry only the type name.
                if (primitiveTypeString == XSDTypeConstants.STRING ||
                    primitiveTypeString == XSDTypeConstants.HEX_BINARY ||
                    primitiveTypeString == XSDTypeConstants.BASE64_BINARY ||
                    primitiveTypeString == XSDTypeConstants.ANY_URI ||
                    primitiveTypeString == XSDTypeConstants.QNAME||
                    primitiveTypeString == XSDTypeConstants.SNOTATION) {

                    // whitespaces
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.WHITESPACE);

                    // length
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.LENGTH);

                    // minLength
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MINLENGTH);

                    // maxLength
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MAXLENGTH);

                    // pattern
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.PATTERN);

                    //enumeration
                    appendFacetParameters(script, simpleType,
                            XSDTypeConstants.ENUMERATION);

                } else if (primitiveTypeString == XSDTypeConstants.FLOAT ||
                           primitiveTypeString == XSDTypeConstants.DOUBLE ||
                           primitiveTypeString == XSDTypeConstants.DURATION ||
                           primitiveTypeString == XSDTypeConstants.DATE_TIME ||
                           primitiveTypeString == XSDTypeConstants.TIME ||
                           primitiveTypeString == XSDTypeConstants.DATE ||
                           primitiveTypeString == XSDTypeConstants.GYEAR_MONTH ||
                           primitiveTypeString == XSDTypeConstants.GYEAR ||
                           primitiveTypeString == XSDTypeConstants.GMONTH_DAY ||
                           primitiveTypeString == XSDTypeConstants.GDAY ||
                           primitiveTypeString == XSDTypeConstants.GMONTH) {

                    // whitespaces
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.WHITESPACE);

                    // pattern
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.PATTERN);

                    // maxInclusive
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MAXINCLUSIVE);

                    // maxExclusive
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MAXEXCLUSIVE);

                    // minInclusive
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MININCLUSIVE);

                    // minExclusive
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MINEXCLUSIVE);

                    //enumeration
                    appendFacetParameters(script, simpleType,
                            XSDTypeConstants.ENUMERATION);

                } else if (primitiveTypeString == XSDTypeConstants.DECIMAL) {

                    // whitespaces
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.WHITESPACE);

                    // totalDigits
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.TOTAL_DIGITS);

                    // fractionDigits
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.FRACTION_DIGITS);

                    // pattern
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.PATTERN);

                    // maxInclusive
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MAXINCLUSIVE);

                    // maxExclusive
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MAXEXCLUSIVE);

                    // minInclusive
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MININCLUSIVE);

                    // minExclusive
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.MINEXCLUSIVE);

                    //enumeration
                    appendFacetParameters(script, simpleType,
                            XSDTypeConstants.ENUMERATION);

                } else if (primitiveTypeString == XSDTypeConstants.BOOLEAN) {

                    // whitespaces
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.WHITESPACE);

                    // pattern
                    appendFacetParameter(script, simpleType,
                            XSDTypeConstants.PATTERN);
                }

                script.append("];");
            }
        } else {
            // Anything other than a simple type is described as an empty array.
            script.append(descriptionName);
            // for complex types
            script.append('=');
            script.append("[];");
        }
    }

    /**
     * creates an EcmaScript declaration for the initial action stack
     * @param xfDoc the XForms document
     * @param context the scriptingContext
     * @param script a StringBuffer to append the generated EcmaScript into
     */
    public void buildInitialActionStack(XFormsDocument xfDoc,
                                        ScriptingContext context,
                                        StringBuffer script)
        throws XFormsException {
        StringBuffer actionStack = new StringBuffer();
        actionStack.append("actionStack=[");

        UIProperties uiProps = xfDoc.getUIProperties();
        UIContext uiContext = uiProps.getUIContext();

        String[] messageIds = uiContext.getMessageIds();

        if (messageIds != null) {
            for (int i = 0; i < messageIds.length; i++) {
                String mid = messageIds[i];
                // Entries run in this order: one activateMessage per message id, then the focus
                // event, then the disconnect.
                actionStack.append("[\"activateMessage\",");
                appendString(actionStack, mid);
                actionStack.append("],");
            }
        }

        String focusUid = uiContext.getFocus();
        if (focusUid != null) {
            // The "XF" prefix gives the focus id the same form as a uid written by uidToIidIterate
            // for a control outside any repeat.
            focusUid = "XF" + focusUid;
            actionStack.append("[\"eventDefault\",");
            appendString(actionStack, focusUid);
            actionStack.append(",\"xforms-focus\"],");
        }

        boolean isDisconnect = uiContext.isDisconnect();
        if (isDisconnect == true) {
            actionStack.append("[\"performDisconnect\"],");
        }

        removeLastComma(actionStack);
        actionStack.append("];");
        script.append(actionStack.toString());
    }

    /**
     * creates a static array of repeat id's and an equally sized array
     * that contains the corresponding indices
     * the order of the elements of one array corresponds to the order
     * of elements in the other
     * @param xfDoc the XForms document
     * @param context the scriptingContext
     * @param script a StringBuffer to append the generated EcmaScript into
     */
    public void buildRepeatIndexMap(XFormsDocument xfDoc,
                                    ScriptingContext context,
                                    StringBuffer script)
        throws XFormsException {

        // repeatIds and repeatIndices each get one entry per repeat in the same order, so they are
        // parallel by index.
        StringBuffer repeatIds = new StringBuffer("repeatIds=[");
        StringBuffer repeatIndices = new StringBuffer("repeatIndices=[");

        Enumeration topLevelRepeats = xfDoc.getTopLevelRepeats();
        while (topLevelRepeats.hasMoreElements()) {
            XFormsUIRepeatElement repeat =
                (XFormsUIRepeatElement) topLevelRepeats.nextElement();

            // top level repeats
            String repeatId = "XF" + repeat.getUniqueId();
            appendString(repeatIds, repeatId);
            repeatIds.append(',');

            RepeatProperties rProps = repeat.getRepeatProperties();
            int repeatIndex = rProps.getIndex();
            repeatIndices.append(repeatIndex);
            repeatIndices.append(',');

            // getElementsByTagNameNS returns all descendant repeats, not only direct children, so
            // every nested repeat follows its top-level repeat. Nested ids carry no row suffix, so
            // each nested repeat element appears once regardless of its row count.
            NodeList nested = repeat.getElementsByTagNameNS(XFormsConstants.
                XFORMS_NAMESPACE_URI, XFormsConstants.REPEAT);
            int nestedCount = nested.getLength();

            for (int i = 0; i < nestedCount; i++) {
                XFormsUIRepeatElement nRepeat =
                    (XFormsUIRepeatElement) nested.item(i);

                String nRepeatId = "XF" + nRepeat.getUniqueId();
                appendString(repeatIds, nRepeatId);
                repeatIds.append(',');

                RepeatProperties nProps = nRepeat.getRepeatProperties();
                int nRepeatIndex = nProps.getIndex();
                repeatIndices.append(nRepeatIndex);
                repeatIndices.append(',');
            }
        }

        removeLastComma(repeatIds);
        repeatIds.append("];");
        removeLastComma(repeatIndices);
        repeatIndices.append("];");

        script.append(repeatIds.toString());
        script.append(repeatIndices.toString());
    }

    /**
     * appends string a description string for the facet parameter
     * this method is used in creating schema descriptions
     * @param script the string buffer to append to
     * @param simpleType the simple schema type to get the facet from
     * @param facetName the name of the parameter to append
     */
    void appendFacetParameter(StringBuffer script, XSDSimpleType simpleType,
                                     String facetName) {
        XSDConstrainingFacet facet = Util.getConstrainingFacet(simpleType,
                facetName);
        // An absent facet is written as "" so the following facets keep their positions.
        String toAdd = "";
        if (facet != null) {
            toAdd = facet.getLexicalValue();
        }
        script.append(',');
        appendString(script, toAdd);
    }

    /**
     * appends description strings for all the enumeration parameters
     * @param script the string buffer to append to
     * @param simpleType the simple schema type to get the facet from
     * @param facetName the name of the parameter to append
     */
    void appendFacetParameters(StringBuffer script,
                                      XSDSimpleType simpleType,
                                      String facetName) {
        XSDConstrainingFacet facet = Util.getConstrainingFacet(simpleType,
                facetName);

        if (facet != null) {
            Vector lexicalValues = facet.getLexicalEnumeration();
            if (lexicalValues != null) {
                for (int i = 0; i < lexicalValues.size(); i++) {
                    Object o = lexicalValues.elementAt(i);
                    // Only String values are written, each as its own element. Callers put this
                    // call last because the number of elements varies.
                    if (o instanceof String) {
                        script.append(',');
                        appendString(script, (String) o);
                    }
                }
            }
        }
    }

    /**
     * appends a string to the given string buffer within double quotes
     * @param script the StringBuffer to append the string to
     * @param toAdd the string to add
     */
    void appendString(StringBuffer script, String toAdd) {
        // A null string is written as "" rather than as the text null.
        if (toAdd == null) {
            toAdd = "";
        }

        script.append('"');
        escapeString(script, toAdd);
        script.append('"');
    }

    /**
     * appends a string to the given string buffer within single quotes
     * @param script the StringBuffer to append the string to
     * @param toAdd the string to add
     */
    void appendStringSingleQuotes(StringBuffer script, String toAdd) {
        if (toAdd == null) {
            toAdd = "";
        }

        script.append('\'');
        escapeString(script, toAdd);
        script.append('\'');
    }

    /**
     * escapes a string and appends it to the given string buffer
     * @param script the StringBuffer to append the string to
     * @param toAdd the string to add
     */
    void escapeString(StringBuffer script, String toAdd) {
        char[] chars = toAdd.toCharArray();

        for (int i=0; i<chars.length; i++) {
            char c = chars[i];
            // Both quote kinds are escaped, so the same output fits inside either double or single
            // quotes. Characters not listed here, such as tab, pass through unchanged.
            switch (c) {
            case '\n':
                script.append("\\n");
                break;
            case '\r':
                script.append("\\r");
                break;
            case '"':
                script.append("\\\"");
                break;
            case '\'':
                script.append("\\'");
                break;
            case '\\':
                script.append("\\\\");
                break;
            case '<':
                script.append("\\u003c");
                break;
            // U+2028 and U+2029 are line terminators in older EcmaScript, so left raw they would
            // split the string literal across lines. Both are therefore written as escapes.
            case '\u2028':
                script.append("\\u2028");
                break;
            case '\u2029':
                script.append("\\u2029");
                break;
            default:
                script.append(c);
            }
        }
    }

    /**
     * takes an id of an instance node and generates the id of the corresponding
     * validation result
     * @param iid the instance id to get validation id for
     */
    public String getValidIdFromIid(String iid) {
        // For iid x this gives xv, the name used for the validity variable in
        // addInstanceNodeDeclaration.
        return iid + "v";
    }

    /**
     * takes the id of an instance node and generates the id of the
     * corresponding model item property
     * @param iid the corresponding instance id
     * @param type the type of MIP we need
     */
    public String getMidFromIid(String iid, XFormsModelItemPropertyType type) {
        String toReturn = null;

        // For iid x this gives x for calculate, and xc, xd, xl and xq for constraint, readonly,
        // relevant and required. Any other type returns null.
        if (type == XFormsModelItemPropertyType.CALCULATE) {
            toReturn = iid;
        } else if (type == XFormsModelItemPropertyType.CONSTRAINT) {
            toReturn = iid + "c";
        } else if (type == XFormsModelItemPropertyType.READONLY) {
            toReturn = iid + "d";
        } else if (type == XFormsModelItemPropertyType.RELEVANT) {
            toReturn = iid + "l";
        } else if (type == XFormsModelItemPropertyType.REQUIRED) {
            toReturn = iid + "q";
        }
        return toReturn;
    }

    /**
     * takes the given StringBuffer and removes the last comma, if there is one
     * this function is to be used as follows:
     * buffer.append(',');
     * .... // add lines
     * removeLastComma(buffer);
     * buffer.append('}');
     * @param buffer the buffer to trim
     * @return the trimmed buffer, null if input was null
     */
    StringBuffer removeLastComma(StringBuffer buffer) {
        if (buffer == null) {
            return null;
        }

        // Every caller in this class seeds the buffer with a prefix such as "iids=[", so it is
        // never empty here; an empty buffer would make charAt throw. Only one trailing comma is
        // removed.
        int lastIndex = buffer.length() - 1;
        char lastChar = buffer.charAt(lastIndex);
        if (lastChar == ',') {
            buffer.deleteCharAt(lastIndex);
        }

        return buffer;
    }

    /**
     * escapes single and double quotes in the given string
     * @param toEscape the string to escape the quotes of
     * @return the string with escaped quotes
     */
    String escapeQuotes(String toEscape) {
        StringBuffer escaped = new StringBuffer();
        char[] chars = toEscape.toCharArray();

        for (int i = 0; i < chars.length; i++) {
            if (chars[i] == '\'' || chars[i] == '"') {
                escaped.append('\\');
                escaped.append(chars[i]);
            } else if (chars[i] == '\\') {
                // a backslash followed by a quotation character is
                // replaced by an escaped backslash; the quotation is
                // escaped on the next iteration
                if (i + 1 < chars.length) {
                    // A backslash not followed by a quote is dropped, so a\b becomes ab, while
                    // a\"b becomes a\\\"b.
                    if ((chars[i + 1] == '\'') || (chars[i + 1] == '"')) {
                        escaped.append("\\\\");
                    }
                }
            } else {
                escaped.append(chars[i]);
            }
        }
        return escaped.toString();
    }


}
