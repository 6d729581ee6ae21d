/*
 * Default ExpressionContext: keeps named parameters in one lazily created map and supplies the
 * operator text and layouts that the write methods use, giving output such as "(a <= 3)", "(x !=
 * y)" or "!(p)". Numbers and strings share the map, so a later setParameter under the same name
 * replaces the earlier value, whichever overload is used. Reads made before any write find no map
 * and return the defaults below.
 */
package oracle.aurora.parser;

import java.util.HashMap;
import java.util.Map;

import oracle.aurora.util.StringUtils;

/**
 * General Expression Context for SQL-like expressions.
 */
public class DefaultExpressionContext implements ExpressionContext {
    /**
     * Created by the first setParameter call and null until then.
     */
    private Map values;
    
    public double getDoubleParameter(String name) {
        Object v = values == null ? null : values.get(name);
        
        // A missing parameter reads as 0.0.
        if (v == null) {
            return 0.0;
        }
        
        if (v instanceof Number) {
            return ((Number)v).doubleValue();
        } else {
            // Any value that is not a Number is cast to String and parsed, so "2.5" gives 2.5,
            // while non-numeric text throws NumberFormatException, the exception that
            // LessExpression and BetweenExpression turn into UNKNOWN.
            return Double.parseDouble((String)v);
        }
    }
    
  
    public String getParameter(String name) {
        Object v = values == null ? null : values.get(name);
        
        if (v == null) {
            return null;
        }
        
        // A number stored by setParameter(String, double) comes back in Double.toString form, so 2
        // reads as "2.0".
        return v.toString();
    }
    
  
    public void setParameter(String name, double value) {
        if (values == null) {
            values = new HashMap();
        }
        values.put(name, new Double(value));
    }
    
    
    public void setParameter(String name, String value) {
        if (values == null) {
            values = new HashMap();
        }
        values.put(name, value);
    }
    
  
    public String getOrSign() {
        return "or";
    }
    
   
    public String getAndSign() {
        return "and";
    }
    
  
    /**
     * Every code other than FALSE and TRUE, including UNKNOWN, renders as UNKNOWN.
     */
    public String getBooleanName(int value) {
        switch(value) {
            case BooleanExpression.FALSE: return "FALSE";
            case BooleanExpression.TRUE: return "TRUE";
            default: return "UNKNOWN";
        }
    }
    
   
    public String getBooleanEqualsSign() {
        return "==";
    }
    
    public String getAssignmentEqualsSign() {
        return "=";
    }
    
   
    public String getLessSign() {
        return "<";
    }
    
   
    public String getLessOrEqualsSign() {
        return "<=";
    }
    
   
    public String getMoreSign() {
        return ">";
    }
    
    
    public String getMoreOrEqualsSign() {
        return ">=";
    }
    
   
    /**
     * Wraps the value in single quotes after passing it through StringUtils.replace with the quote
     * character and a backslash-quote.
     */
    public void writeStringLiteral(StringBuffer buf, String value, Expression e) {
        buf.append('\'');
        buf.append(StringUtils.replace(value, '\'', "\\'"));
        buf.append('\'');
    }
    
  
    /**
     * Parameter names are written exactly as given.
     */
    public void writeParameter(StringBuffer buf, String value, Expression e) {
        buf.append(value);
    }
    
    
    public void writeNotEquals(StringBuffer buf, Expression left, Expression right, NotEqualsExpression n, Expression e) {
        buf.append('(');
        left.write(buf, this, n);
        buf.append(" != ");
        right.write(buf, this, n);
        buf.append(')');
    }
    
  
    public void writePowerExpression(StringBuffer buf, Expression left, Expression right, PowerExpression p, Expression e) {
        buf.append('(');
        left.write(buf, this, p);
        buf.append(" ^ ");
        right.write(buf, this, p);
        buf.append(')');
    }
    
   
    /**
     * Here e is the negated operand, written inside "!(...)" with n as its enclosing expression.
     */
    public void writeNotExpression(StringBuffer buf, NotExpression n, Expression e, Expression ex) {
        buf.append("!(");
        e.write(buf, this, n);
        buf.append(')');
    }
}
