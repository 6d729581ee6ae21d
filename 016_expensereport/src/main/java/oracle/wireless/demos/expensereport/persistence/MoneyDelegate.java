package oracle.wireless.demos.expensereport.persistence;

import java.beans.Encoder;
import java.beans.Expression;
import java.beans.PersistenceDelegate;

import oracle.wireless.demos.expensereport.Money;

/**
 * This class provides a resolver for Money objects to be used with java.beans.XMLEncoder/XMLDecoder
 */
public class MoneyDelegate extends PersistenceDelegate {



    /**
     * Loaded on first use, then reused for later calls.
     */
    static Class moneyClass;

    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            // Rethrown as an Error so callers need not handle a checked exception.
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public Expression instantiate(Object oldInstance, Encoder out) {

        Money money = (Money)oldInstance;
        // If no money object then the class must be of type Money
        Class klass = money == null ?
                (moneyClass != null ? moneyClass :
                (moneyClass = loadClass("oracle.wireless.demos.expensereport.Money"))) :
                money.getClass();
        // Rebuilds through a constructor taking price then currency, in that order.
        return new Expression(oldInstance,
                klass,
                "new",
                new Object[]{money.price(), money.currency()});

    }
}
