package oracle.wireless.demos.expensereport.persistence;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * This class provides a resolver for enumerated objects to be used with java.beans.XMLEncoder/XMLDecoder
 */
public class EnumDelegate extends PersistenceDelegate {


    /**
     * Encodes the value as a call to its class's static valueOf with toString(), so toString()
     * must return the constant's name.
     */
    public Expression instantiate(Object oldInstance, Encoder out) {

        return new Expression(oldInstance,
                oldInstance.getClass(),
                "valueOf",
                new Object[]{oldInstance.toString()});
    }
}
