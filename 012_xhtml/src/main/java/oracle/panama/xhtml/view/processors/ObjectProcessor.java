/*
 * Annotates XHTML <object> elements with absolute and rewritten URLs and records whether the
 * device can play their media. A single shared instance keeps its per-render state in a
 * ContextItem stored in the rendering context under KEY. init fills that item with the device's
 * audio, image, video and grammar MIME types. For non-visual renders, process resolves codebase,
 * classid, data, usemap and archive URIs and tries to match the type against those sets.
 * postProcess, on the outermost object, falls back to prefix checks when nothing matched and then
 * resets the shared state. objectAdaptation does a similar image, audio or video classification
 * for a ViewElement and rewrites its data URL.
 */
package oracle.panama.xhtml.view.processors;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashSet;
import java.util.StringTokenizer;

import oracle.panama.xhtml.XDeliveryContextAttribute;
import oracle.panama.xhtml.XDevice;
import oracle.panama.xhtml.XResponse;
import oracle.panama.xhtml.view.AbstractViewProcessor;
import oracle.panama.xhtml.view.AbstractViewRenderingContext;
import oracle.panama.xhtml.view.ExtraConstants;
import oracle.panama.xhtml.view.ViewConstants;
import oracle.panama.xhtml.view.ViewUtil;
import oracle.xml.parser.v2.XMLElement;
import oracle.xml.xforms.XFormsConstants;
import oracle.xml.xforms.doc.ViewDocument;
import oracle.xml.xforms.doc.ViewElement;
import oracle.xml.xforms.doc.ViewObject;
import oracle.xml.xforms.doc.XFormsAbstractElement;
import oracle.xml.xforms.exception.XFormsException;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * The class for processing XHTML &lt;object&gt; element.
 */
public class ObjectProcessor extends AbstractViewProcessor
        implements ViewObject
{
    /**
     * Holds the resolved Class for KEY; it is null when KEY is initialised, so classForName always
     * runs once at class load.
     */
    static Class objectProcessorClass;

    /**
     * Key under which init stores and every other method reads the ContextItem in the rendering
     * context.
     */
    public static final Class KEY = objectProcessorClass == null
        ? (objectProcessorClass = classForName(
                "oracle.panama.xhtml.view.processors.ObjectProcessor"))
        : objectProcessorClass;

    /**
     * Built eagerly and shared by every render, so anything that varies per render lives in
     * ContextItem rather than in fields of this object.
     */
    private static ObjectProcessor instance = new ObjectProcessor();

    /**
     * The set of grammar types recognized by this processor.
     */
    private HashSet allGrammarFormats = new HashSet();

    /**
     * Returns the one shared processor; the constructor is private, so this is the only way to get
     * one.
     */
    public static ObjectProcessor getInstance() { return instance; }

    /**
     * Fills the fixed grammar type list that postProcess uses for its fallback. Unlike
     * ContextItem.grammarFormats, this list does not depend on the device.
     */
    private ObjectProcessor()
    {
        allGrammarFormats.add("application/x-abnf");
        allGrammarFormats.add("application/x-gsl");
        allGrammarFormats.add("application/x-jsgf");
        allGrammarFormats.add("application/x-dtmf");
        allGrammarFormats.add("application/x-watson");
        allGrammarFormats.add("application/x-swi");
        allGrammarFormats.add("application/srgs+xml");
        allGrammarFormats.add("application/vnd.oracle.srgs+xml");
        allGrammarFormats.add("application/vnd.oracle.builtin+grammar");
    }

    /**
     * Initialize this ViewProcessor prior to the rendering process.
     */
    public void init(AbstractViewRenderingContext context)
        throws XFormsException
    {
        // A new ContextItem is created for every context, so topObject and supportedAnnotated
        // start cleared for each render; process, postProcess and objectAdaptation all cast this
        // property and need init to have run first.
        ContextItem item = new ContextItem();
        context.setProperty(KEY, item);

        XDevice device = context.getXDevice();
        String[] audioFormats = device.getAudioFormatPreferences();
        // Device preferences may carry extra text after the MIME type; storePreferences keeps only
        // the type so later exact contains checks can match a bare type attribute.
        storePreferences(audioFormats, item.audioFormats);
         
        String[] imageFormats = device.getImageFormatPreferences();
        storePreferences(imageFormats, item.imageFormats);
        
        String[] videoFormats = device.getVideoFormatPreferences();
        storePreferences(videoFormats, item.videoFormats);

        // The two built-in grammar types are always added, so they count as supported even when
        // the device lists no grammar types.
        storePreferences(grammarFormats, item.grammarFormats);

        // Grammar types the device declares are added to the two built-ins; without this attribute
        // only the built-ins are recognised.
        XDeliveryContextAttribute attr = device.getXDeliveryContextAttribute("GrammarContentTypes");
        if (attr != null) {
            String[] gFormats = attr.getListOfString();
            storePreferences(gFormats, item.grammarFormats);
        }
    }


    /**
     * Copied into each ContextItem by init; it is static, so every render shares the same two
     * entries.
     */
    private static String[] grammarFormats = {
            "application/vnd.oracle.srgs+xml",
            "application/vnd.oracle.builtin+grammar",
    };
   
    
    // Stores the MIME type of each preference, dropping anything after the first space.
    private void storePreferences(String[] array, HashSet set)
    {
        // A device with no list for a medium returns null here, which leaves that set empty
        // instead of failing.
        if (array != null && set != null) {
            for (int i = 0; i < array.length; i++) {
                // Cuts at the first space only; for example "audio/wav q=0.5" becomes "audio/wav",
                // and "image/gif" with no space is kept whole.
                String pref = array[i].trim();
                int index = pref.indexOf(' ');
                String mimeType;
                if (index > -1)
                    mimeType = pref.substring(0, index);
                else
                    mimeType = pref;
                // The target is a set, so a type listed twice, or with different trailing text, is
                // stored once.
                set.add(mimeType);
            }
        }   
    }
    
    /**
     * Classifies a ViewElement's object as image, audio or video and writes supported, type and
     * rewritten data attributes. With contains true the type must be in the device's sets; with
     * false only its prefix is checked. Returns true when a medium was chosen, false when no
     * XForms element exists, the type matches nothing, or an image has adapt=false and contains is
     * true.
     */
    public boolean objectAdaptation(ViewElement velem, String type, String url, boolean contains)
    {
        XFormsAbstractElement xelem = velem.getXFormsElement();
        if (xelem == null)
            return false;
        ViewDocument vdoc = (ViewDocument) velem.getOwnerDocument();
        // The rendering context is found through the document property, and it must be one that
        // init prepared, since its ContextItem is read on the next line.
        AbstractViewRenderingContext context = (AbstractViewRenderingContext) vdoc.getProperty("_XhtmlVisualViewRenderingContext_"); 
        
        ContextItem item = (ContextItem) context.getProperty(KEY);
        boolean retType = false;

        // Defaults used when no medium matches: size adaptation on, format "other", media type 0;
        // these only reach the attributes when retType becomes true.
        boolean adaptSize = true;
        String mediaformat = "other";
        int mediatype = 0;
       
        // Inside a repeat each instance is annotated anew, so stale attributes are removed first.
        // Outside a repeat the IASW data attribute acts as an already-done marker and triggers the
        // early returns below.
        if (velem.insideRepeat()) {
            if (velem.hasAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_SUPPORTED))
                velem.removeAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_SUPPORTED);
            if (velem.hasAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_TYPE))
                velem.removeAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_TYPE);
            if (velem.hasAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_IASW_DATA))
                velem.removeAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_IASW_DATA);
        }

        // Empty type, or a type judged to be image, goes to the else branch. For example with
        // contains false, "image/gif" is image, "audio/wav" is audio, and "text/plain" matches
        // neither and leaves retType false.
        if (!"".equals(type) && (contains ? !item.imageFormats.contains(type) : !type.startsWith("image"))) {
            // Audio is tested before video, so a type in both device sets is treated as audio.
            if (contains ? item.audioFormats.contains(type) : type.startsWith("audio")) {
                retType = true;
                mediaformat = "audio";
                mediatype = XResponse.MULTIMEDIA_AUDIO_TYPE;
                // If we have already annotated object instances
                // related to repeat template, just return the type.
                if (!velem.insideRepeat() &&
                    velem.hasAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_IASW_DATA)) {
                    // Returns true without rewriting again, since the data attribute from an
                    // earlier pass is still on the element.
                    return retType;
                }
            }
            else if (contains ? item.videoFormats.contains(type) : type.startsWith("video")) {
                retType = true;
                mediaformat = "video";
                mediatype = XResponse.MULTIMEDIA_VIDEO_TYPE;
                // If we have already annotated object instances
                // related to repeat template, just return the type.
                if (!velem.insideRepeat() &&
                    velem.hasAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_IASW_DATA)) {
                    return retType;
                }
            }
        }
        else {
            // Reached both for image types and for an empty type, so an object without a type
            // attribute is handled as an image.
            retType = true;
            mediaformat = "image";
            mediatype = XResponse.MULTIMEDIA_IMAGE_TYPE;
            // If we have already annotated object instances related
            // to repeat template, just return the type.
            if (!velem.insideRepeat() &&
                velem.hasAttributeNS(ViewConstants.EXTRA_NS_URI, ExtraConstants.ATTR_IASW_DATA)) {
                return retType;
            }
            
            // Only param children in the XHTML namespace are looked at, and the name and values
            // are compared case-sensitively, unlike the case-insensitive checks in postProcess and
            // annotateSupported.
            NodeList childNodes = xelem.getChildrenByTagName("param", XFormsConstants.XHTML_NAMESPACE_URI);
            int len = childNodes.getLength();
            for (int i = 0; i < len; i++) {
                XMLElement child = (XMLElement) childNodes.item(i);
                String paramName = child.getAttributeNS(null, "name");
                if (paramName != null && "adapt".equals(paramName)) {
                    String paramValue = child.getAttributeNS(null, "value");
                    // adapt=false stops processing only when contains is true, and it returns
                    // before any attribute is written.
                    if (contains && paramValue != null && "false".equals(paramValue))
                        return false;
                    if (paramValue != null && "notsize".equals(paramValue))
                        adaptSize = false;
                }
            }
        }

        // Only a chosen medium is rewritten; when retType stays false the element keeps no
        // supported, type or data annotation from this call.
        if (retType) {
            XResponse response = context.getXResponse();
            // The mediatype is the image, audio or video type of XResponse. The same types are
            // passed to rewriteMultimediaURL everywhere in this class.
            String iaswdata = response.rewriteMultimediaURL(context, xelem, velem, ExtraConstants.ATTR_IASW_DATA, mediatype, adaptSize, url); 
            // All three attributes are written together so later stages see a consistent medium,
            // support flag and URL.
            setExtraAttribute(context, velem, ExtraConstants.ATTR_SUPPORTED, "true");
            setExtraAttribute(context, velem, ExtraConstants.ATTR_TYPE, mediaformat);
            setExtraAttribute(context, velem, ExtraConstants.ATTR_IASW_DATA, iaswdata);
        }

        return retType;
    }
    
    /**
     * Process the current XForms model item using this ViewProcessor.
     */
    public void process(AbstractViewRenderingContext context, XFormsAbstractElement source) throws XFormsException
    {
        // Object annotation is done only for non-visual renders; visual ones go through
        // objectAdaptation instead.
        if (context.isVisual())
            return;
        XMLElement target = context.getCurrentElement();
        // Absolute URIs must be written first, because annotateSupported and annotateIaswURIs read
        // the absolute data attribute that this step sets.
        annotateAbsURIs(context, target);
        // When a medium was matched, annotateSupported has already stored the rewritten data URL,
        // so annotateIaswURIs is told not to encode data again.
        if (annotateSupported(context, source, target))
            annotateIaswURIs(context, source, target, true);
        else
            annotateIaswURIs(context, source, target, false);
    }

    public void postProcess(AbstractViewRenderingContext context, XFormsAbstractElement source)
        throws XFormsException
    {
        if (context.isVisual())
            return;
        
        // Only the outermost object, the one annotateSupported saved as topObject, is handled
        // here; postProcess calls for nested objects do nothing.
        ContextItem item = (ContextItem) context.getProperty(KEY);

        // If it is the outer-most &lt;object&gt; element...
        if (item.topObject == source) {
            // If the element has not yet been annotated, i.e., no
            // inner &lt;object&gt; or &lt;img&gt; elements...
            if (!item.supportedAnnotated) {
                // Fallback when neither this object nor any nested one matched a device set: the
                // type is classified by prefix or by the fixed grammar list.
                String type = source.getAttribute("type");
                if (type != null && type.length() > 0) {
                    // Prefix matching, so "image/anything" is marked supported even if the device
                    // did not list it.
                    if (type.startsWith("image")) {
                        XMLElement target = context.getCurrentElement();
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_SUPPORTED, "true");
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_TYPE, "image");
                        // Only adapt=notsize has an effect here; adapt=false is not checked in
                        // this fallback.
                        boolean adaptSize = true;
                        if (source.hasChildNodes()) {
                            NodeList childNodes = source.getChildNodes();
                            for (int i = 0; i < childNodes.getLength(); i++) {
                                Node child = childNodes.item(i);
                                // Only element children are looked at; text and comment
                                // children are skipped.
                                if (child.getNodeType() == Node.ELEMENT_NODE) {
                                    String elemName = child.getLocalName();
                                    if (elemName.equalsIgnoreCase("PARAM")) {
                                        String paramName = ((Element) child).getAttribute("name");
                                        if (paramName != null && paramName.equalsIgnoreCase("adapt")) {
                                            String paramValue = ((Element)child).getAttribute("value" );
                                            if (paramValue != null && paramValue.equalsIgnoreCase("notsize"))
                                                adaptSize = false;
                                        }
                                    }
                                }
                            }
                        }

                        XResponse response = context.getXResponse();
                        // Reads the absolute data URL written by annotateAbsURIs during process.
                        String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                               ExtraConstants.ATTR_ABS_DATA);
                        String iaswdata = response.rewriteMultimediaURL(context, source, target,
                                                                        ExtraConstants.ATTR_IASW_DATA, XResponse.MULTIMEDIA_IMAGE_TYPE, 
                                                                        adaptSize, absdata);
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_IASW_DATA, iaswdata);
                    }
                    else if (allGrammarFormats.contains(type)) {
                        XMLElement target = context.getCurrentElement();
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_TYPE, "grammar");
                        // Only the two built-in grammar types are marked supported; any other
                        // recognised grammar type is marked unsupported and given a localtype.
                        if (type.equals("application/vnd.oracle.builtin+grammar") ||
                            type.equals("application/vnd.oracle.srgs+xml")) {
                            setExtraAttribute(context, target,
                                              ExtraConstants.ATTR_SUPPORTED, "true");
                        } else {
                            setExtraAttribute(context, target,
                                              ExtraConstants.ATTR_SUPPORTED, "false");
                            // The device attribute name is "MimeMap-" plus the type, for example
                            // "MimeMap-application/x-gsl"; when it is absent, localtype is written
                            // as an empty string.
                            XDeliveryContextAttribute localTypeAttr = context.getXDevice().getXDeliveryContextAttribute("MimeMap-"+type);
                            String localType = "";
                            if (localTypeAttr != null)
                                localType = localTypeAttr.getString();
                            setExtraAttribute(context, target,
                                              "localtype", localType);
                        }
                    }
                    else if (type.startsWith("audio")) {
                        XMLElement target = context.getCurrentElement();
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_SUPPORTED, "true");
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_TYPE, "audio");

                        XResponse response = context.getXResponse();
                        String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                               ExtraConstants.ATTR_ABS_DATA);
                        // Audio and video read no params, so size adaptation is always requested
                        // for them.
                        boolean adaptSize = true;
                        String iaswdata = response.rewriteMultimediaURL(context, source, target,
                                                                        ExtraConstants.ATTR_IASW_DATA, XResponse.MULTIMEDIA_AUDIO_TYPE, 
                                                                        adaptSize, absdata);
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_IASW_DATA, iaswdata);
                    }
                    else if (type.startsWith("video")) {
                        XMLElement target = context.getCurrentElement();
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_SUPPORTED, "true");
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_TYPE, "video");

                        XResponse response = context.getXResponse();
                        String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                          ExtraConstants.ATTR_ABS_DATA);
                        boolean adaptSize = true;
                        String iaswdata = response.rewriteMultimediaURL(context, source, target,
                                                                        ExtraConstants.ATTR_IASW_DATA, XResponse.MULTIMEDIA_VIDEO_TYPE, 
                                                                        adaptSize, absdata);
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_IASW_DATA, iaswdata);
                    }
                    else {
                        // Any other non-empty type is explicitly marked unsupported; an empty or
                        // missing type gets no annotation at all.
                        XMLElement target = context.getCurrentElement();
                        setExtraAttribute(context, target,
                                          ExtraConstants.ATTR_SUPPORTED, 
                                          "false");
                    }
                }
            }
            // Ok, done with this &lt;object&gt; element. Reset the
            // properties, waiting for the next &lt;object&gt; element.
            item.topObject = null;
            // Clearing both fields lets the next outermost object start fresh; skipping this would
            // make later objects look nested or already annotated.
            item.supportedAnnotated = false;
        }
    }

    /**
     * Nothing to release; the ContextItem belongs to the context, not to this processor.
     */
    public void destroy(AbstractViewRenderingContext context) throws XFormsException
    {
    }

    /**
     * Matches the type attribute exactly against the device sets and, on a match, writes
     * supported, type and either rewritten data or a localtype. Returns true only on a match;
     * false makes process encode the data URL normally.
     */
    private boolean annotateSupported(AbstractViewRenderingContext context,
                                      XFormsAbstractElement source,
                                      XMLElement target)
    {
        ContextItem item = (ContextItem) context.getProperty(KEY);
        // Only the first object reaching this point claims topObject, so for nested objects the
        // outermost one, processed first, is the one postProcess later finishes.
        if (item.topObject == null)
            item.topObject = source;

        // After any object in the nest has matched, later nested objects are not checked, so the
        // first supported alternative wins.
        if (!item.supportedAnnotated) {
            String type = source.getAttribute("type");
            if (type != null && type.length() > 0) {
                // Sets are tried in the order audio, image, video, grammar; a type found in more
                // than one set takes the first.
                if (item.audioFormats.contains(type)) {
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_SUPPORTED, "true");
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_TYPE, "audio");
                    // Setting the flag here tells postProcess and later nested objects that
                    // support was already decided.
                    item.supportedAnnotated = true;

                    XResponse response = context.getXResponse();
                    String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                           ExtraConstants.ATTR_ABS_DATA);
                    boolean adaptSize = true;
                    String iaswdata = response.rewriteMultimediaURL(context, source, target,
                                                                    ExtraConstants.ATTR_IASW_DATA, XResponse.MULTIMEDIA_AUDIO_TYPE, 
                                                                    adaptSize, absdata);
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_IASW_DATA, iaswdata);
                    return true;
                }
                else if (item.imageFormats.contains(type)) {
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_SUPPORTED, "true");
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_TYPE, "image");
                    item.supportedAnnotated = true;
                    boolean adaptSize = true;
                    // Param names and values are compared case-insensitively; adapt=notsize turns
                    // off size adaptation, adapt=false ends the method.
                    if (source.hasChildNodes()) {
                        NodeList childNodes = source.getChildNodes();
                        for (int i = 0; i < childNodes.getLength(); i++) {
                            Node child = childNodes.item(i);
                            if (child.getNodeType() == Node.ELEMENT_NODE) {
                                String elemName = child.getLocalName();
                                if (elemName.equalsIgnoreCase("PARAM")) {
                                    String paramName = ((Element) child).getAttribute("name");
                                    if (paramName != null && paramName.equalsIgnoreCase("adapt")) {
                                        String paramValue = ((Element)child).getAttribute("value" );
                                        // The supported and type attributes and the flag are
                                        // already set at this point, yet returning false makes
                                        // process encode data with encodeURL instead of the
                                        // adapted rewrite.
                                        if (paramValue != null && paramValue.equalsIgnoreCase("false"))
                                            return false;
                                        if (paramValue != null && paramValue.equalsIgnoreCase("notsize"))
                                            adaptSize = false;
                                    }
                                }
                            }
                        }
                    }

                    XResponse response = context.getXResponse();
                    String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                           ExtraConstants.ATTR_ABS_DATA);
                    String iaswdata = response.rewriteMultimediaURL(context, source, target,
                                                                    ExtraConstants.ATTR_IASW_DATA, XResponse.MULTIMEDIA_IMAGE_TYPE, 
                                                                    adaptSize, absdata);
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_IASW_DATA, iaswdata);
                    return true;
                }
                else if (item.videoFormats.contains(type)) {
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_SUPPORTED, "true");
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_TYPE, "video");
                    item.supportedAnnotated = true;

                    XResponse response = context.getXResponse();
                    String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                      ExtraConstants.ATTR_ABS_DATA);
                    boolean adaptSize = true;
                    String iaswdata = response.rewriteMultimediaURL(context, source, target,
                                                                    ExtraConstants.ATTR_IASW_DATA, XResponse.MULTIMEDIA_VIDEO_TYPE, 
                                                                    adaptSize, absdata);
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_IASW_DATA, iaswdata);
                    return true;

                }
                else if (item.grammarFormats.contains(type)) {
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_SUPPORTED, "true");
                    setExtraAttribute(context, target,
                                      ExtraConstants.ATTR_TYPE, "grammar");
                    // The two built-in grammar types need nothing further; every other grammar
                    // type from the device also gets a localtype from its MimeMap attribute.
                    if (type.equals("application/vnd.oracle.builtin+grammar") ||
                        type.equals("application/vnd.oracle.srgs+xml")) {
                    }
                    else {
                        XDeliveryContextAttribute localTypeAttr = context.getXDevice().getXDeliveryContextAttribute("MimeMap-"+type);
                        String localType = "";
                        if (localTypeAttr != null)
                            localType = localTypeAttr.getString();
                        setExtraAttribute(context, target,
                                          "localtype", localType);
                    }
                    item.supportedAnnotated = true;

                    // Grammar objects get no rewritten data URL here, and because true is
                    // returned, process also skips encoding data for them.
                    return true;
                }
            }
        }

        // Reached when the type is missing or empty, support was already decided, or the type is
        // in none of the device sets.
        return false;
    }

    /**
     * The codebase is resolved first because classid, data, usemap and archive are all resolved
     * against it.
     */
    private void annotateAbsURIs(AbstractViewRenderingContext context, XMLElement target) throws XFormsException
    {
        URL codebase = annotateCodeBase(context, target);

        AbsHrefProcessor.annotateAbsURI(context, target, codebase, "classid");
        AbsHrefProcessor.annotateAbsURI(context, target, codebase, "data");
        AbsHrefProcessor.annotateAbsURI(context, target, codebase, "usemap");
        
        annotateAbsArchive(context, target, codebase);
    }

    /**
     * Resolves the codebase attribute to an absolute URL, stores it, and returns it as the base
     * for the other URIs. A malformed URL is rethrown as an XFormsException carrying its message.
     */
    private URL annotateCodeBase(AbstractViewRenderingContext context, XMLElement target)
        throws XFormsException
    {
        URL codebaseURL;
        String codebase = target.getAttribute("codebase");
        if (codebase == null || codebase.length() == 0)
            codebaseURL = (URL) context.getProperty("xml:base");
        else if (codebase.indexOf(':') > -1) { //absolute condition: has scheme name
            try{
                codebaseURL = new URL(codebase);
            }
            catch (MalformedURLException ex) {
                throw new XFormsException(ex.getLocalizedMessage());
            }
        }
        else {
            URL base = (URL) context.getProperty("xml:base");
            try{
                // For example an xml:base ending in "/a/page.xhtml" with codebase "lib/" gives a
                // URL ending in "/a/lib/".
                codebaseURL = new URL(base, codebase);
            }
            catch (MalformedURLException ex) {
                throw new XFormsException(ex.getLocalizedMessage());
            }
        }
        String abscodebase = codebaseURL.toExternalForm();

        // Either the result goes in an extra attribute and the original is kept, or the codebase
        // attribute itself is overwritten, depending on the context's in-place setting.
        if (!context.getInPlaceURLAnnotation()) 
            setExtraAttribute(context, target, ExtraConstants.ATTR_ABS_CODEBASE, abscodebase);
        else
            ViewUtil.setAttribute(context, target, "codebase", abscodebase);
        
        return codebaseURL;
    }

    /**
     * Resolves each archive entry against the codebase URL and stores the list. A missing or empty
     * archive attribute writes nothing.
     */
    private void annotateAbsArchive(AbstractViewRenderingContext context, XMLElement target, URL base) throws XFormsException
    {
        String archive = target.getAttribute("archive");
        if (archive != null && archive.length() > 0) {
            // StringTokenizer splits on whitespace, so runs of spaces, tabs or newlines between
            // entries collapse to one separator in the result.
            StringTokenizer st = new StringTokenizer(archive);
            StringBuffer buff = new StringBuffer();
            while (st.hasMoreTokens()) {
                String uri = st.nextToken();
                String absuri;
                // Entries with a colon are kept unchanged; others such as "lib/b.jar" become
                // absolute against base.
                if (uri.indexOf(':') > -1)
                    absuri = uri;
                else {
                    URL absURI;
                    try {
                        absURI = new URL(base, uri);
                    }
                    catch (MalformedURLException ex) {
                        throw new XFormsException(ex.getLocalizedMessage());
                    }
                    absuri = absURI.toExternalForm();
                }
                // A space goes only between entries, so the result has no leading or trailing
                // space.
                if (buff.length() > 0)
                    buff.append(" ");
                buff.append(absuri);
            }
            String absarchive = buff.toString();

            if (!context.getInPlaceURLAnnotation()) 
                setExtraAttribute(context, target, ExtraConstants.ATTR_ABS_ARCHIVE, absarchive);
            else
                ViewUtil.setAttribute(context, target, "archive", absarchive);
        }
    }

    /**
     * Copies absolute classid, usemap and archive values to their IASW attributes unchanged and
     * encodes the data URL through the response. chosen is true when annotateSupported already
     * wrote IASW data.
     */
    private void annotateIaswURIs(AbstractViewRenderingContext context,
                                  XFormsAbstractElement source,
                                  XMLElement target,
                                  boolean chosen)
        throws XFormsException
    {
        // Rewrite classid
        String absclassid = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                  ExtraConstants.ATTR_ABS_CLASSID);
        if (absclassid != null && absclassid.length() > 0) {
            // classid is passed through unchanged; only data goes through the response.
            String iaswclassid = absclassid;
            setExtraAttribute(context, target,
                              ExtraConstants.ATTR_IASW_CLASSID, iaswclassid);
        }

        // Rewrite URL
        String absdata = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                               ExtraConstants.ATTR_ABS_DATA);
        // Skipped when chosen, so the rewritten multimedia URL from annotateSupported is not
        // overwritten.
        if (absdata != null && absdata.length() > 0 && !chosen) {
            XResponse response = context.getXResponse();
            String iaswdata = response.encodeURL(context, source, target,
                                                 ExtraConstants.ATTR_IASW_DATA, absdata);
            setExtraAttribute(context, target,
                              ExtraConstants.ATTR_IASW_DATA, iaswdata);
        }

        // Rewrite usemap
        String absusemap = target.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                 ExtraConstants.ATTR_ABS_USEMAP);
        if (absusemap != null && absusemap.length() > 0) {
            String iaswusemap = absusemap;
            setExtraAttribute(context, target,
                              ExtraConstants.ATTR_IASW_USEMAP, iaswusemap);
        }

        // Reads the absolute archive attribute, so it only writes something when the
        // extra-attribute mode stored one.
        annotateIaswArchive(context, target);
    }

    /**
     * The archive list is copied as is; an absent or empty absolute archive writes nothing.
     */
    private void annotateIaswArchive(AbstractViewRenderingContext context, Element element) throws XFormsException
    {
        String absarchive = element.getAttributeNS(ViewConstants.EXTRA_NS_URI,
                                                   ExtraConstants.ATTR_ABS_ARCHIVE);
        if (absarchive != null && absarchive.length() > 0) {
            String iaswarchive = absarchive;

            setExtraAttribute(context, element,
                              ExtraConstants.ATTR_IASW_ARCHIVE, iaswarchive);
        }
    }

    /**
     * Loads a class by name for KEY and turns a missing class into an Error, since a static
     * initializer cannot throw a checked exception.
     */
    static Class classForName(String className)
    {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    /**
     * Per-render state shared by init, process, postProcess and objectAdaptation through the
     * context property under KEY.
     */
    public static class ContextItem
    {
        /**
         * Bare MIME types, with trailing text removed by storePreferences, matched by exact string
         * lookup.
         */
        public HashSet audioFormats = new HashSet();
        public HashSet imageFormats = new HashSet();
        public HashSet videoFormats = new HashSet();
        public HashSet grammarFormats = new HashSet();
        
        /**
         * The outermost object currently being processed; set by annotateSupported and cleared by
         * postProcess when that same element finishes.
         */
        public Element topObject;
        /**
         * True once any object in the current nest has been annotated, which stops later nested
         * objects and the postProcess fallback.
         */
        public boolean supportedAnnotated;
    }
}
