/*
 * Tells XMLEncoder how to rebuild a Report. instantiate records a constructor call built from the
 * report's id, its total's currency and its creation date. initialize then lets the default
 * delegate write the bean properties and adds one addReceipt statement per receipt, so decoding
 * re-adds the receipts in iteration order.
 */
package oracle.wireless.demos.expensereport.persistence;

import java.beans.DefaultPersistenceDelegate;
import java.beans.Encoder;
import java.beans.Expression;
import java.beans.Statement;
import java.util.Iterator;

import oracle.wireless.demos.expensereport.Receipt;
import oracle.wireless.demos.expensereport.Report;

/**
 * This class provides a resolver for Report objects to be used with java.beans.XMLEncoder/XMLDecoder
 */
public class ReportDelegate extends DefaultPersistenceDelegate {

    static Class reportClass;

    /**
     * Turns the checked ClassNotFoundException into an unchecked error, so the caller needs no
     * throws clause.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    public Expression instantiate(Object oldInstance, Encoder out) {

        Report report = (Report)oldInstance;
        // If no report object then the class must be of type (Report)
        Class klass = report == null ?
                (reportClass != null ? reportClass :
                (reportClass = loadClass("oracle.wireless.demos.expensereport.Report")  )) :
                report.getClass();

        // The three arguments must match a Report constructor in this order, or decoding cannot
        // rebuild the object.
        return new Expression(oldInstance,
                klass,
                "new",
                new Object[]{report.getId(),report.getTotal().currency(), report.createdOn()});
    }

    protected void initialize(Class type, Object oldInstance, Object newInstance,
            Encoder out) {

        // The default property statements are written before the receipt statements.
        super.initialize(type, oldInstance, newInstance, out);

        Report report = (Report) oldInstance;
        // An empty receipt list writes no addReceipt statements.
        Iterator receipts = report.getReceipts().iterator();
        while (receipts.hasNext()) {
            Receipt receipt = (Receipt)receipts.next();
            // Write a Statement to Encoder
            out.writeStatement(new Statement(oldInstance, "addReceipt",
                                              new Object[] {receipt}));
        }
    }
}
