/*
 * Checks that two FormattedWriters sharing one StringWriter indent by their level: level 0 writes
 * lines as given, level 1 adds one tab, writeCommentLn wraps text in an XML comment, and every
 * line ends with "\n".
 */
package oracle.security.jazn.util;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.StringWriter;

import org.junit.jupiter.api.Test;

class FormattedWriterTest {
  @Test
  void indentsNestedOutput() throws Exception {
    StringWriter sw = new StringWriter();
    FormattedWriter top = new FormattedWriter(sw, 0);
    FormattedWriter nested = new FormattedWriter(sw, 1);
    top.writeln("<realms>");
    nested.writeln("<realm/>");
    nested.writeCommentLn("one realm");
    top.writeln("</realms>");
    top.flush();
    assertEquals("<realms>\n\t<realm/>\n\t<!-- one realm -->\n</realms>\n", sw.toString());
  }
}
