/*
 * Stand-in for the directory utilities' helpers (oracle.ldap.util.Util): ldapModify fills the
 * placeholders of an LDIF file and applies its records through the given JNDI context. LDIF is
 * parsed by the UnboundID LDAP SDK; records without a changetype are adds.
 */
package oracle.ldap.util;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.StringReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.naming.NamingException;
import javax.naming.directory.BasicAttribute;
import javax.naming.directory.BasicAttributes;
import javax.naming.directory.DirContext;
import javax.naming.directory.ModificationItem;
import javax.naming.ldap.LdapName;

import com.unboundid.ldap.sdk.Attribute;
import com.unboundid.ldap.sdk.Modification;
import com.unboundid.ldap.sdk.ModificationType;
import com.unboundid.ldif.LDIFAddChangeRecord;
import com.unboundid.ldif.LDIFChangeRecord;
import com.unboundid.ldif.LDIFDeleteChangeRecord;
import com.unboundid.ldif.LDIFException;
import com.unboundid.ldif.LDIFModifyChangeRecord;
import com.unboundid.ldif.LDIFReader;

/**
 * Applies an LDIF file through a JNDI context. Each placeholder is first replaced as a whole word,
 * then the records are applied in file order, each one at once, so a stopped load keeps the
 * records already applied. Only add, modify and delete records are handled; any other change type,
 * or any other modification type, raises UtilException.
 */
public class Util {
  public static final int IDTYPE_DEFAULT = 0;

  /**
   * Applies the LDIF file after replacing each name of nameValuePairs (name, value, name, value…)
   * by its value wherever it stands as a whole word. A failed record stops the load, or is
   * reported on stderr and skipped when ignoreError is true.
   */
  public static void ldapModify(DirContext ctx, String ldifFile, Vector nameValuePairs, boolean ignoreError)
      throws UtilException {
    String text;
    try {
      text = new String(Files.readAllBytes(Paths.get(ldifFile)), StandardCharsets.UTF_8);
    } catch (IOException e) {
      throw new UtilException("Cannot read LDIF file " + ldifFile + ": " + e, e);
    }
    for (int i = 0; i + 1 < nameValuePairs.size(); i += 2) {
      String name = (String) nameValuePairs.get(i);
      Object value = nameValuePairs.get(i + 1);
      Matcher m = Pattern.compile(Pattern.quote(name) + "(?![A-Za-z0-9_])").matcher(text);
      if (value == null) {
        if (m.find())
          throw new UtilException("No value given for " + name + " in " + ldifFile);
        continue;
      }
      text = m.replaceAll(Matcher.quoteReplacement(value.toString()));
    }

    LDIFReader reader = new LDIFReader(new BufferedReader(new StringReader(text)));
    try {
      LDIFChangeRecord record;
      while ((record = reader.readChangeRecord(true)) != null) {
        try {
          apply(ctx, record);
        } catch (NamingException e) {
          if (!ignoreError)
            throw new UtilException("Failed to apply " + record.getDN() + ": " + e.getMessage(), e);
          System.err.println("Ignored error on " + record.getDN() + ": " + e.getMessage());
        }
      }
    } catch (LDIFException | IOException e) {
      throw new UtilException("Bad LDIF in " + ldifFile + ": " + e.getMessage(), e);
    } finally {
      try {
        reader.close();
      } catch (IOException e) {
        // a string reader
      }
    }
  }

  private static void apply(DirContext ctx, LDIFChangeRecord record) throws NamingException, UtilException {
    LdapName dn = new LdapName(record.getDN());
    if (record instanceof LDIFAddChangeRecord) {
      BasicAttributes attrs = new BasicAttributes(true);
      for (Attribute a : ((LDIFAddChangeRecord) record).getAttributes())
        attrs.put(toJndi(a));
      ctx.createSubcontext(dn, attrs).close();
    } else if (record instanceof LDIFModifyChangeRecord) {
      List<ModificationItem> items = new ArrayList<>();
      for (Modification m : ((LDIFModifyChangeRecord) record).getModifications()) {
        int op;
        if (m.getModificationType() == ModificationType.ADD)
          op = DirContext.ADD_ATTRIBUTE;
        else if (m.getModificationType() == ModificationType.DELETE)
          op = DirContext.REMOVE_ATTRIBUTE;
        else if (m.getModificationType() == ModificationType.REPLACE)
          op = DirContext.REPLACE_ATTRIBUTE;
        else
          throw new UtilException("Unsupported modification " + m.getModificationType() + " in " + dn);
        items.add(new ModificationItem(op, toJndi(m.getAttribute())));
      }
      ctx.modifyAttributes(dn, items.toArray(new ModificationItem[0]));
    } else if (record instanceof LDIFDeleteChangeRecord) {
      ctx.destroySubcontext(dn);
    } else {
      throw new UtilException("Unsupported change type " + record.getChangeType() + " for " + dn);
    }
  }

  private static BasicAttribute toJndi(Attribute a) {
    BasicAttribute b = new BasicAttribute(a.getName());
    for (byte[] v : a.getValueByteArrays())
      b.add(v);
    return b;
  }
}
