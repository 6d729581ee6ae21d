/*
 * Tests locale-aware formatting and parsing of XForms control values. The first test parses a page
 * whose model binds decimal and date types, picks controls by their position in the XForms element
 * list, and runs ViewFormatImpl in both directions; each control's xml:lang and format attribute
 * decide the result. The second test drives DateValueFormatter and NumberValueFormatter directly
 * with XML Schema built-in types.
 */
package oracle.panama.xhtml.css.formatter;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Locale;

import oracle.panama.xhtml.Util;
import oracle.xml.parser.schema.XSDSimpleType;
import oracle.xml.xforms.doc.XFormsDocument;
import oracle.xml.xforms.doc.XFormsReferencedNode;
import oracle.xml.xforms.doc.ui.XFormsUIFormControlElement;

import org.junit.jupiter.api.Test;

class ViewFormatImplTest
{
   /**
    * The instance resets the default namespace, which keeps its data elements out of the XForms
    * element list used below.
    */
   static final String PAGE = "<html xmlns=\"http://www.w3.org/1999/xhtml\" xmlns:xf=\"http://www.w3.org/2002/xforms/cr\""
      + " xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\"><head><xf:model><xf:instance>"
      + "<d xmlns=\"\"><amount>1234.5</amount><day>2004-03-15</day><name>x</name></d></xf:instance>"
      + "<xf:bind nodeset=\"amount\" type=\"xsd:decimal\"/><xf:bind nodeset=\"day\" type=\"xsd:date\"/></xf:model></head>"
      + "<body><xf:input ref=\"amount\" xml:lang=\"de\" format=\"format-number(decimal)\"/>"
      + "<xf:input ref=\"day\" xml:lang=\"en-US\" format=\"format-datetime(long)\"/>"
      + "<xf:output ref=\"amount\" xml:lang=\"en-US\" format=\"format-number(percentage)\"/>"
      + "<xf:input ref=\"name\" format=\"format-number(decimal)\"/></body></html>";

   @Test
   void formatsAndParsesNumbersAndDatesPerLocaleAndFormat() throws Exception
   {
      XFormsDocument doc = (XFormsDocument) Util.parseResult(PAGE).getOwnerDocument();
      // In document order the list holds model, instance, bind, bind, then the controls input,
      // input, output, input, which is why the test fetches indexes 4 to 7.
      var controls = doc.getElementsByTagNameNS("http://www.w3.org/2002/xforms/cr", "*");
      ViewFormatImpl f = ViewFormatImpl.getInstance();
      XFormsUIFormControlElement amount = (XFormsUIFormControlElement) controls.item(4);
      XFormsReferencedNode amountNode = (XFormsReferencedNode) amount.getReferencedNode(new java.util.Vector());
      // German grouping and decimal signs turn 1234.5 into 1.234,5, and parse returns the schema
      // decimal form.
      assertEquals("1.234,5", f.format(amount, amountNode, "1234.5"));
      assertEquals("1234.5", f.parse(amount, amountNode, "1.234,5"));

      XFormsUIFormControlElement day = (XFormsUIFormControlElement) controls.item(5);
      XFormsReferencedNode dayNode = (XFormsReferencedNode) day.getReferencedNode(new java.util.Vector());
      // This uses the long date style for US English, and parsing returns the schema date form.
      assertEquals("March 15, 2004", f.format(day, dayNode, "2004-03-15"));
      assertEquals("2004-03-15", f.parse(day, dayNode, "March 15, 2004"));

      XFormsUIFormControlElement out = (XFormsUIFormControlElement) controls.item(6);
      assertEquals("1,234.5%", f.format(out, amountNode, "1234.5"));   // the value is the percentage
      assertEquals("1.234,5", f.parse(out, amountNode, "1.234,5"));   // outputs take no input

      XFormsUIFormControlElement name = (XFormsUIFormControlElement) controls.item(7);
      // name has no type bind, so its number format leaves the value as it is.
      assertEquals("x", f.format(name, (XFormsReferencedNode) name.getReferencedNode(new java.util.Vector()), "x"));
      assertEquals("abc", f.parse(amount, amountNode, "abc"));        // unparsable: unchanged
   }

   @Test
   void shiftsOffsetTimesToGmtAndReadsSpacedPercentages() throws Exception
   {
      // Wraps the schema's built-in dateTime type for the formatter; the pattern shows minutes but
      // no seconds.
      XSDSimpleType dateTime = new XSDSimpleType(
         org.apache.xerces.impl.dv.SchemaDVFactory.getInstance().getBuiltInType("dateTime"));
      DateValueFormatter f = new DateValueFormatter("yyyy-MM-dd HH:mm", dateTime, Locale.US);
      // Offsets are removed before formatting. 10:00 at +05:30 becomes 04:30 GMT, and 10:00 at
      // −05:30 becomes 15:30 GMT.
      assertEquals(f.formatValue("2004-03-15T04:30:00+00:00"), f.formatValue("2004-03-15T10:00:00+05:30"));
      assertEquals(f.formatValue("2004-03-15T15:30:00+00:00"), f.formatValue("2004-03-15T10:00:00-05:30"));
      // Shifting back by two hours here crosses midnight and the month end, landing on the last
      // day of February in a non-leap year.
      assertEquals(f.formatValue("2003-02-28T23:00:00+00:00"), f.formatValue("2003-03-01T01:00:00+02:00"));

      XSDSimpleType decimal = new XSDSimpleType(
         org.apache.xerces.impl.dv.SchemaDVFactory.getInstance().getBuiltInType("decimal"));
      // A space before the percent sign is accepted, and the parsed value stays 50 rather than
      // 0.5.
      assertEquals("50", new NumberValueFormatter(NumberValueFormatter.CSS_NUMBER_PERCENTAGE_NAME, decimal, Locale.US).parseValue("50 %"));
   }
}
