package oracle.wireless.demos.expensereport.persistence;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

/**
 * This class provides a resolver for BigDecimal objects (amounts, exchange rates) to be used with java.beans.XMLEncoder/XMLDecoder
 */
public class BigDecimalDelegate extends PersistenceDelegate {


    /**
     * Encodes the value as its string form, which the BigDecimal(String) constructor reads back
     * with the same scale.
     */
    public Expression instantiate(Object oldInstance, Encoder out) {

        return new Expression(oldInstance,
                oldInstance.getClass(),
                "new",
                new Object[]{oldInstance.toString()});
    }
}
