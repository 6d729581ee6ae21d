package oracle.aurora.jem;

import java.util.List;

import oracle.aurora.parser.AddExpressionType;
import oracle.aurora.parser.AndExpressionType;
import oracle.aurora.parser.BetweenExpressionType;
import oracle.aurora.parser.CompilationException;
import oracle.aurora.parser.ConstantBooleanExpressionType;
import oracle.aurora.parser.ConstantNumberExpressionType;
import oracle.aurora.parser.DivideExpressionType;
import oracle.aurora.parser.EqualsExpressionType;
import oracle.aurora.parser.ExpressionParser;
import oracle.aurora.parser.ExpressionType;
import oracle.aurora.parser.LessExpressionType;
import oracle.aurora.parser.LessOrEqualsExpressionType;
import oracle.aurora.parser.LiteralStringExpressionType;
import oracle.aurora.parser.MoreExpressionType;
import oracle.aurora.parser.MoreOrEqualsExpressionType;
import oracle.aurora.parser.MultiplicationExpressionType;
import oracle.aurora.parser.NotEqualsExpressionType;
import oracle.aurora.parser.NotExpressionType;
import oracle.aurora.parser.OrExpressionType;
import oracle.aurora.parser.ParameterExpressionType;
import oracle.aurora.parser.PowerExpressionType;
import oracle.aurora.parser.SubExpressionType;
import oracle.aurora.parser.SubtractExpressionType;

/**
 * Expression parser set up with the JEM logical, comparison and arithmetic
 * operators, sub-expressions, boolean and number constants, string literals
 * and parameters.
 */
public class JEMExpressionParser extends ExpressionParser{

	private static final ExpressionType[] JEM_TYPES = {
		new NotExpressionType("NOT"),
		new OrExpressionType("OR"),
		new AndExpressionType("AND"),
		
		new EqualsExpressionType("="),
		new MoreExpressionType(">"),
		new MoreOrEqualsExpressionType(">="),
		new LessExpressionType("<"),
		new LessOrEqualsExpressionType("<="),
		new NotEqualsExpressionType("<>"),
		new BetweenExpressionType("BETWEEN"),
		
		new PowerExpressionType("^"),
		new AddExpressionType("+"),
		new SubtractExpressionType("-"),
		new MultiplicationExpressionType("*"),
		new DivideExpressionType("/"),
		new SubExpressionType("(",")"),
		
		new ConstantBooleanExpressionType("true", true, 1),
		new ConstantBooleanExpressionType("false", true, 0),
		new ConstantNumberExpressionType(),
		new LiteralStringExpressionType(),
		new ParameterExpressionType()
	} ;

	public JEMExpressionParser() {
		// types points at the shared static array, so every parser instance uses the same
		// ExpressionType objects.
		types = JEM_TYPES;
	} // JEMExpressionParser	

	/**
	 * Processes parts before they are put into the stack; the three words
	 * following a BETWEEN keyword are joined to it as one part.
	 *
	 * @param parts list of strings which construct expression
	 * @return the processed list of strings which construct expression
	 */
	protected
	List processParts (List parts) 
	throws CompilationException
	{
		// The list is changed in place and the same list returned. For BETWEEN the next three
		// parts are joined into the part at i. Example:
		// ["x","BETWEEN","1","AND","5","OR","y"] becomes ["x","BETWEEN 1 AND 5","OR","y"].
		for ( int i = 0; i < parts.size(); i++)
		{
			// Each part is cast to String; any other element throws ClassCastException.
			String part = (String) parts.get(i) ;
			if ( part.equalsIgnoreCase("BETWEEN"))
			{
				// Removal reads indexes i+1 to i+3, so all three must exist: i+3 must be below the
				// list size.
				if ( i + 3 >= parts.size()) throw new
					CompilationException("Syntax error in BETWEEN statement");
				StringBuffer buffer = new StringBuffer() ;
				buffer.append( part);
				buffer.append( ' ');
				buffer.append( (String) parts.remove(i+1));
				buffer.append( ' ');
				buffer.append( (String) parts.remove(i+1));
				buffer.append( ' ');
				buffer.append( (String) parts.remove(i+1));
				parts.set(i, buffer.toString());
			} // if
			else
			{
				if (part.equalsIgnoreCase("LIKE"))
				{
				}
				if (part.equalsIgnoreCase("IS"))
				{
				}
			} // else
		} // for
	
	return parts;
	} // processParts

} // JEMExpressionParser
