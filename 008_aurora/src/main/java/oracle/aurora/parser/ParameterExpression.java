/*
 * Refers to a named parameter that can be read as a number or as a string, assigned a double, and
 * written out. Each of these operations passes the name to the context, which holds the values.
 */
package oracle.aurora.parser;

/**
 * Expression representing 'parameter' object.
 */
public class ParameterExpression implements NumberExpression, StringExpression, Settable {
  private String name;

  public ParameterExpression(String name) {
    this.name = name;
  }

  public double evaluate(ExpressionContext context) {
    // Converting the parameter's value to a double is left to the context.
    return context.getDoubleParameter(this.name);
  }

  public void set(ExpressionContext context, double value) {
    // The value is stored in the context rather than in this node, so other nodes with the same
    // name see it.
    context.setParameter(this.name, value);
  }

  public String evaluateString(ExpressionContext context) {
    return context.getParameter(this.name);
  }

  public void write(StringBuffer buffer, ExpressionContext context,
                    Expression parent) {
    // Passes the enclosing expression, not this node, to the context.
    context.writeParameter(buffer, this.name, parent);
  }

  public String toString() {
    // For the name x this gives [parameter: x].
    return "[parameter: "+name+"]";
  }
}
