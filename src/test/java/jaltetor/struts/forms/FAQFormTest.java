/*
 * Drives the `FAQForm` Struts form bean the way Struts does on each submit: `reset` with the
 * request, then `RequestUtils.populate` from the posted parameters. Requests are dynamic proxies
 * that answer only the parameter methods and `getMethod`. The tests cover plain String and boolean
 * properties, the indexed `areaFlag` and `topicID` properties and their backing maps, the defaults
 * for unset indexes, and a second submit on the same bean, where reset must clear everything the
 * new request leaves out.
 */
package jaltetor.struts.forms;

import static org.junit.jupiter.api.Assertions.*;

import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.beanutils.PropertyUtils;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.util.RequestUtils;
import org.junit.jupiter.api.Test;

class FAQFormTest {

    /** A request carrying only the given parameters, as a browser posts them. */
    static HttpServletRequest request(String... nameValues) {
        // `LinkedHashMap` keeps the posting order, so `getParameterNames` lists names in the order
        // given. Arguments come as name, value pairs; an odd count throws
        // `ArrayIndexOutOfBoundsException` at `nameValues[i + 1]`.
        Map<String, String[]> params = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2)
            params.put(nameValues[i], new String[] {nameValues[i + 1]});
        // Any other request method returns null, and for methods with a primitive return type the
        // proxy then throws `NullPointerException`. Only the cases below are safe to reach.
        return (HttpServletRequest) Proxy.newProxyInstance(FAQFormTest.class.getClassLoader(),
            new Class<?>[] {HttpServletRequest.class}, (p, m, a) -> {
                switch (m.getName()) {
                    case "getParameterNames": return Collections.enumeration(params.keySet());
                    case "getParameterValues": return params.get(a[0]);
                    // `getParameter` gives the first value of the name, or null when the name was
                    // not posted.
                    case "getParameter": return params.containsKey(a[0]) ? params.get(a[0])[0] : null;
                    case "getMethod": return "POST";
                    default: return null;
                }
            });
    }

    /** Struts' cycle for a form bean: reset, then populate from the request. */
    static FAQForm submit(FAQForm form, HttpServletRequest req) throws Exception {
        // `reset` has to run before `populate`. Browsers send nothing for unchecked boxes, so only
        // the reset turns a value left over from an earlier submit back to false or 0.
        form.reset(new ActionMapping(), req);
        RequestUtils.populate(form, req);
        return form;
    }

    @Test
    void strutsFillsSimpleAndIndexedProperties() throws Exception {
        // "on" is converted to `true` for the boolean properties, "42" to the Integer 42 for
        // `topicID[3]`, and "9.0.4" stays a String.
        FAQForm form = submit(new FAQForm(), request("question", "Why?", "answer", "Because.",
            "internalFlag", "on", "productVersion", "9.0.4", "areaFlag[3]", "on", "topicID[3]", "42"));
        assertEquals("Why?", form.getQuestion());
        assertEquals("Because.", form.getAnswer());
        assertTrue(form.isInternalFlag());
        assertEquals("9.0.4", form.getProductVersion());
        assertEquals(Boolean.TRUE, form.getAreaFlag(3));
        assertEquals(Integer.valueOf(42), PropertyUtils.getIndexedProperty(form, "topicID[3]"));
        // The same map comes back on each call, keyed by the Integer index, so a write through it
        // is a write to the form.
        assertSame(form.getAreaFlags(), form.getAreaFlags());
        assertEquals(Boolean.TRUE, form.getAreaFlags().get(Integer.valueOf(3)));
    }

    @Test
    void unsetAreaFlagAndTopicIdReadFalseAndZero() throws Exception {
        // Only index 1 of `areaFlag` is posted. Index 2 of `areaFlag` and index 1 of `topicID` are
        // never set, and they read `Boolean.FALSE` and 0 instead of null.
        FAQForm form = submit(new FAQForm(), request("areaFlag[1]", "on"));
        assertEquals(Boolean.FALSE, PropertyUtils.getIndexedProperty(form, "areaFlag[2]"));
        assertEquals(Integer.valueOf(0), PropertyUtils.getIndexedProperty(form, "topicID[1]"));
    }

    @Test
    void resetClearsSoUncheckedBoxesReadFalse() throws Exception {
        FAQForm form = submit(new FAQForm(), request("question", "Q", "internalFlag", "on",
            "areaFlag[3]", "on", "topicID[3]", "7"));
        // The second request posts only "question", so the checkbox and indexed values from the
        // first submit must be cleared by `reset`, and both maps end up empty.
        submit(form, request("question", "Q2"));
        assertEquals("Q2", form.getQuestion());
        assertFalse(form.isInternalFlag());
        assertEquals(Boolean.FALSE, form.getAreaFlag(3));
        assertEquals(Integer.valueOf(0), form.getTopicID(3));
        assertTrue(form.getAreaFlags().isEmpty() && form.getTopicIDs().isEmpty());
    }
}
