package oracle.wireless.demos.expensereport;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.Serializable;
import java.math.BigDecimal;
import java.util.Date;

/**
 * Receipt (a basic expense item).
 */
public class Receipt implements Serializable
{
    /**
     * Default exchange rate of 1 when none is given.
     */
    private static final BigDecimal UNITY = BigDecimal.valueOf(1);
    
    private Date date;
    private Money amount;
    private BigDecimal exchangeRate;
    private ExpenseType expenseType;
    private String justification;
    private boolean missingProof;
    private int id;
    /**
     * Set by setters and change events; read only by save.
     */
    private boolean dirty;

    /**
     * Created with the first listener; while null no events fire and amount or rate changes do not
     * set dirty.
     */
    private PropertyChangeSupport changeSupport;

    /**
     * Constructs a new Receipt.
     *
     * <p>
     *   Useful as a comparison key for lookups such as
     *   <code>List.contains(Object)</code>, since receipts are
     *   compared by id only.
     * </p>
     * 
     * @param id the id of the new receipt
     */
    public Receipt(int id)
    {
        // Consumes no id from Config; all other fields stay null.
        this.id = id;
    }

    /**
     * Constructs a new Receipt.
     *
     * <p>
     *   The new receipt is assigned a id using
     *   {@link Config#nextReceiptId()}.
     * </p>
     *
     * @param date the expense date
     * @param amount the expense amount 
     * @param expenseType the expense type
     * @param justification the expense justification
     */
    public Receipt(Date date, Money amount, ExpenseType expenseType, String justification)
    {
        this(date, amount, expenseType, justification, false, UNITY);
    }

    /**
     * Constructs a new Receipt.
     *
     * <p>
     *   The new receipt is assigned a id using
     *   {@link Config#nextReceiptId()}.
     * </p>
     *
     * @param date the expense date
     * @param amount the expense amount 
     * @param expenseType the expense type
     * @param justification the expense justification
     * @param missingProof whether the receipt is without proof
     */
    public Receipt(Date date, Money amount, ExpenseType expenseType, String justification, boolean missingProof)
    {
        this(date, amount, expenseType, justification, missingProof, UNITY);
    }

    /**
     * Constructs a new Receipt.
     *
     * <p>
     *   The new receipt is assigned a id using
     *   {@link Config#nextReceiptId()}.
     * </p>
     *
     * @param date the expense date
     * @param amount the expense amount 
     * @param expenseType the expense type
     * @param justification the expense justification
     * @param exchangeRate the currency exchange rate
     */
    public Receipt(Date date, Money amount, ExpenseType expenseType, String justification, BigDecimal exchangeRate)
    {
        this(date, amount, expenseType, justification, false, exchangeRate);
    }

    /**
     * Constructs a new Receipt.
     *
     * <p>
     *   The new receipt is assigned a id using
     *   {@link Config#nextReceiptId()}.
     * </p>
     *
     * @param date the expense date
     * @param amount the expense amount 
     * @param expenseType the expense type
     * @param justification the expense justification
     * @param missingProof whether the receipt is without proof
     * @param exchangeRate the currency exchange rate
     * @see Currency
     */
    public Receipt(Date date, Money amount, ExpenseType expenseType, String justification, boolean missingProof, BigDecimal exchangeRate)
    {
        // Each receipt built this way consumes an id and rewrites the configuration file.
        id = Config.getInstance().nextReceiptId();
        this.date = date;
        Money oldValue = this.amount;
        this.amount = amount;
        this.expenseType = expenseType;
        this.justification = justification;
        this.missingProof = missingProof;
        this.exchangeRate = exchangeRate;
        // No listener can exist yet, so this fires nothing and leaves dirty false.
        fireAmountChange(oldValue, amount);
    }

    /**
     * Returns the id of the Receipt.
     *
     * @return the id of the Receipt
     */
    public int getId()
    {
        return id;
    }

    /**
     * Returns the currency exchange rate.
     *
     * @return the currency exchange rate
     */
    public BigDecimal getExchangeRate()
    {
        return exchangeRate;
    }

    /**
     * Sets the currency exchange rate.
     *
     * @param exchangeRate the currency exchange rate
     */
    public void setExchangeRate(BigDecimal exchangeRate)
    {
        BigDecimal oldValue = this.exchangeRate;
        this.exchangeRate = exchangeRate;
        fireExchangeRateChange(oldValue, exchangeRate);
    }

    /**
     * Returns the expense date.
     *
     * @return the expense date
     */
    public Date getDate()
    {
        return date;
    }

    /**
     * Sets the expense date.
     *
     * @param date the expense date
     */
    public void setDate(Date date)
    {
        // Setters without their own event only mark dirty; listeners learn of it at save.
        this.date = date;
        dirty = true;
    }

    /**
     * Returns the expense amount.
     *
     * @return the expense amount
     */
    public Money getAmount()
    {
        return amount;
    }

    /**
     * Sets the expense amount.
     *
     * @param amount the expense amount
     */
    public void setAmount(Money amount)
    {
        Money oldValue = this.amount;
        this.amount = amount;
        fireAmountChange(oldValue, amount);
    }

    private void fireAmountChange(Money oldValue, Money newValue)
    {
        // Fires when either side is null or the amounts differ; a currency change with an equal
        // amount fires too, since Money.equals compares currency.
        if ((changeSupport != null) &&
            (((oldValue == null) || (newValue == null)) || !oldValue.equals(newValue)))
        {
            changeSupport.firePropertyChange("amount", oldValue, newValue);
            dirty = true;
        }
    }
    
    private void fireExchangeRateChange(BigDecimal oldValue, BigDecimal newValue)
    {
        // BigDecimal.equals is scale-sensitive, so changing 1 to 1.0 fires an event.
        if ((changeSupport != null) &&
            (((oldValue == null) || (newValue == null)) || !oldValue.equals(newValue)))
        {
            changeSupport.firePropertyChange("exchangeRate", oldValue, newValue);
            dirty = true;
        }
    }

    private void fireSaveChanges()
    {
        // dirty is cleared here, so a later save fires only after further changes.
        if ((changeSupport != null) && dirty)
        {
            // Null old and new values make PropertyChangeSupport always deliver the event, meaning
            // any field may have changed.
            changeSupport.firePropertyChange("allValues", null, null);
        }
        dirty = false;
    }

    /**
     * Returns the expense type.
     *
     * @return the expense type
     */
    public ExpenseType getExpenseType()
    {
        return expenseType;
    }

    /**
     * Sets the expense type.
     *
     * @param expenseType the expense type
     */
    public void setExpenseType(ExpenseType expenseType)
    {
        this.expenseType = expenseType;
        dirty = true;
    }

    /**
     * Returns the expense justification.
     *
     * @return the expense justification
     */
    public String getJustification()
    {
        return justification;
    }

    /**
     * Sets the expense justification.
     *
     * @param justification the expense justification
     */
    public void setJustification(String justification)
    {
        this.justification = justification;
        dirty = true;
    }

    /**
     * Returns whether the receipt is without proof.
     *
     * @return whether the receipt is without proof
     */
    public boolean isMissingProof()
    {
        return missingProof;
    }

    /**
     * Sets whether the receipt is without proof.
     *
     * @param missingProof whether the receipt is without proof
     */
    public void setMissingProof(boolean missingProof)
    {
        this.missingProof = missingProof;
        dirty = true;
    }

    /**
     * Adds a PropertyChangeListener.
     *
     * <p>
     *   When <code>save</code> is invoked on a modified receipt, the
     *   Receipt object generates a <code>PropertyChangeEvent</code>
     *   with <code>propertyName="allValues"</code>.
     *   When the amount or the exchange rate is modified, the Receipt
     *   object generates a <code>PropertyChangeEvent</code>
     *   with <code>propertyName="amount"</code> or
     *   <code>propertyName="exchangeRate"</code>.
     * </p>
     * <p>
     *   If the PropertyChangeListener is null it's ignored.
     * </p>
     *
     * @param pcl the PropertyChangeListener to be added
     *
     * @see #removePropertyChangeListener
     */
    synchronized public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        if (pcl == null)
        {
            return;
        }
        if (changeSupport == null)
        {
            changeSupport = new PropertyChangeSupport(this);
        }
        changeSupport.addPropertyChangeListener(pcl);
    }

    /**
     * Removes a PropertyChangeListener.
     *
     * <p>
     *   If the PropertyChangeListener is null or not registered it's ignored.
     * </p>
     *
     * @param pcl the PropertyChangeListener to be removed
     *
     * @see #addPropertyChangeListener
     */
    synchronized public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        if ((changeSupport == null) || (pcl == null))
        {
            return;
        }
        changeSupport.removePropertyChangeListener(pcl);
    }

    /**
     * Signals that the receipt has been saved.
     *
     * <p>
     *   When <code>save</code> is invoked on a modified receipt, the
     *   Receipt object generates a <code>PropertyChaneEvent</code>
     *   with <code>propertyName="allValues"</code>.
     * </p>
     */
    public void save()
    {
        fireSaveChanges();
    }

    // Method in java.lang.Object
    //
    // Only compares receipt id values.
    public boolean equals(Object o)
    {
        if (this == o)
        {
            return true;
        }
        if (!(o instanceof Receipt))
        {
            return false;
        }
        Receipt receipt = (Receipt)o;
        // Compares ids only, so a Receipt(int) key matches a full receipt with the same id.
        return (id == receipt.id);
    }

    // Method in java.lang.Object
    public int hashCode()
    {
        // Consistent with equals, which uses the id alone.
        return id;
    }
}
