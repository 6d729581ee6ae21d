package oracle.wireless.demos.expensereport.persistence;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;

import oracle.wireless.demos.expensereport.Receipt;

/**
 * This class provides a resolver for Receipt objects to be used with java.beans.XMLEncoder/XMLDecoder
 */
public class ReceiptDelegate extends DefaultPersistenceDelegate {


    protected Expression instantiate(Object oldInstance, Encoder out) {

        Receipt recipt = (Receipt)oldInstance;
        // Rebuilds through a constructor taking the id; DefaultPersistenceDelegate writes setters
        // for other properties that differ from a fresh instance.
        return new Expression(oldInstance,oldInstance.getClass(),"new",new Object[]{new Integer(recipt.getId())});
    }

}
