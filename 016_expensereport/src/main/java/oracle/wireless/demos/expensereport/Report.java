package oracle.wireless.demos.expensereport;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.beans.Introspector;
import java.beans.PropertyDescriptor;
import java.beans.XMLEncoder;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.wireless.demos.expensereport.persistence.BigDecimalDelegate;
import oracle.wireless.demos.expensereport.persistence.EnumDelegate;
import oracle.wireless.demos.expensereport.persistence.MoneyDelegate;
import oracle.wireless.demos.expensereport.persistence.ReceiptDelegate;
import oracle.wireless.demos.expensereport.persistence.ReportDelegate;

/**
 * Expense Report: the receipts of one report, in one currency.
 *
 * <p>
 *   The report id is a three-letter prefix followed by a number
 *   (for example <code>"rep1042"</code>); the repository orders
 *   a user's reports by that number.
 * </p>
 */
public class Report implements Serializable
{
    private static final Logger logger =
            Logger.getLogger(Report.class.getName());

    /**
     * The source file is where the report is kept, not part of it: it is not written by save.
     */
    static
    {
        try
        {
            BeanInfo info = Introspector.getBeanInfo(Report.class);
            PropertyDescriptor[] pds = info.getPropertyDescriptors();
            for (int i = 0; i < pds.length; i++)
            {
                if ("source".equals(pds[i].getName()))
                {
                    pds[i].setValue("transient", Boolean.TRUE);
                }
            }
        }
        catch (IntrospectionException e)
        {
            throw new ExceptionInInitializerError(e);
        }
    }

    private final String id;
    private final Currency currency;
    private final Date createdOn;
    private final List receipts = new ArrayList();
    private transient File source;

    /**
     * Constructs an empty Report.
     *
     * @param id the report id
     * @param currency the currency of the report's total
     * @param createdOn the creation date
     */
    public Report(String id, Currency currency, Date createdOn)
    {
        this.id = id;
        this.currency = currency;
        this.createdOn = createdOn;
    }

    /**
     * Returns the id of the Report.
     *
     * @return the id of the Report
     */
    public String getId()
    {
        return id;
    }

    /**
     * Returns the creation date.
     *
     * @return the creation date
     */
    public Date createdOn()
    {
        return createdOn;
    }

    /**
     * Returns the total of the receipts in the report's currency.
     *
     * <p>
     *   Each receipt's amount is converted with its exchange rate;
     *   a receipt without amount adds nothing.
     * </p>
     *
     * @return the total of the receipts
     */
    public Money getTotal()
    {
        Money total = new Money(0, currency);
        for (Iterator i = receipts.iterator(); i.hasNext();)
        {
            Receipt receipt = (Receipt)i.next();
            Money amount = receipt.getAmount();
            if (amount != null)
            {
                BigDecimal rate = receipt.getExchangeRate();
                total = total.add((rate == null) ? amount.price()
                                                 : amount.price().multiply(rate));
            }
        }
        return total;
    }

    /**
     * Returns the receipts, in the order they were added.
     *
     * @return a read-only view of the receipts
     */
    public Collection getReceipts()
    {
        return Collections.unmodifiableList(receipts);
    }

    /**
     * Adds a receipt.
     *
     * @param receipt the receipt to add
     */
    public void addReceipt(Receipt receipt)
    {
        receipts.add(receipt);
    }

    /**
     * Returns the file the report is saved to.
     *
     * @return the report file
     */
    public File getSource()
    {
        return source;
    }

    /**
     * Sets the file the report is saved to.
     *
     * @param source the report file
     */
    public void setSource(File source)
    {
        this.source = source;
    }

    /**
     * Saves the report as XML to its source file, then signals each
     * receipt that it has been saved.
     *
     * <p>
     *   A file that cannot be opened for writing is only logged.
     * </p>
     *
     * @see Receipt#save
     */
    public void save()
    {
        try
        {
            XMLEncoder encoder = new XMLEncoder(new FileOutputStream(source));
            EnumDelegate enumDelegate = new EnumDelegate();
            encoder.setPersistenceDelegate(Report.class, new ReportDelegate());
            encoder.setPersistenceDelegate(Receipt.class, new ReceiptDelegate());
            encoder.setPersistenceDelegate(Money.class, new MoneyDelegate());
            encoder.setPersistenceDelegate(BigDecimal.class, new BigDecimalDelegate());
            encoder.setPersistenceDelegate(Currency.class, enumDelegate);
            encoder.setPersistenceDelegate(ExpenseType.class, enumDelegate);
            encoder.writeObject(this);
            encoder.close();
        }
        catch (FileNotFoundException e)
        {
            logger.log(Level.SEVERE, e.getMessage(), e);
            return;
        }
        for (Iterator i = receipts.iterator(); i.hasNext();)
        {
            ((Receipt)i.next()).save();
        }
    }
}
