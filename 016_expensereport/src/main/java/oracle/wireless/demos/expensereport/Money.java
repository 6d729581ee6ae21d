package oracle.wireless.demos.expensereport;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.NumberFormat;
import java.util.Locale;

/**
 * Money in amount of currency. 
 */
public class Money implements Comparable, Serializable
{
    /**
     * Loading Money reads or creates the configuration file.
     */
    private static final Config config = Config.getInstance();

    /**
     * Built during class initialization with the default currency configured at that time.
     */
    public static final Money ZERO = new Money(0);

    private BigDecimal price;
    private Currency currency;

    /**
     * Constructs Money in amount of Default Currency.
     *
     * @param price the amount
     *
     * @see Config#defaultCurrency
     */
    public Money(long price)
    {
        this(price, config.defaultCurrency());
    }

    /**
     * Constructs Money in amount of Default Currency.
     *
     * @param price the amount
     *
     * @see Config#defaultCurrency
     */
    public Money(String price)
    {
        this(price, config.defaultCurrency());
    }

    /**
     * Constructs Money.
     *
     * @param price the amount
     * @param currency the currency
     */
    public Money(long price, Currency currency)
    {
        this.currency = currency;
        int fractionDigits = currency.fractionDigits();
        // Scaled to the currency's digits: 12 in USD becomes 12.00, in JPY stays 12.
        this.price = new BigDecimal((double)price)
                .setScale(fractionDigits, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Constructs Money.
     *
     * @param price the amount
     * @param currency the currency
     */
    public Money(String price, Currency currency)
    {
        this.currency = currency;
        int fractionDigits = currency.fractionDigits();
        // Rounded half up: "12.345" in USD becomes 12.35, "12.5" in JPY becomes 13.
        this.price = new BigDecimal(price)
                .setScale(fractionDigits, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Constructs Money.
     *
     * @param price the amount
     * @param currency the currency
     */
    public Money(BigDecimal price, Currency currency)
    {
        this.currency = currency;
        int fractionDigits = currency.fractionDigits();
        this.price = price.setScale(fractionDigits, BigDecimal.ROUND_HALF_UP);
    }

    /**
     * Returns the amount.
     *
     * @return the amount
     */
    public BigDecimal price()
    {
        return price;
    }

    /**
     * Returns the currency of this Money.
     *
     * @return the currency of this Money
     *
     * @see Currency
     * @see Config
     */
    public Currency currency()
    {
        return currency;
    }

    // Method in java.lang.Object
    public boolean equals(Object other)
    {
        // Currency is compared too, so 12.00 USD does not equal 12.00 EUR; BigDecimal.equals also
        // compares scale, so 12 JPY does not equal 12.00 USD.
        if (other instanceof Money)
        {
            return java.util.Objects.equals(price, ((Money)other).price)
                && java.util.Objects.equals(currency, ((Money)other).currency);
        }
        return false;
    }

    // Method in java.lang.Object
    public int hashCode()
    {
        return price.hashCode();
    }

    // Interface java.lang.Comparable
    public int compareTo(Object other)
    {
        // Ignores both scale and currency, so 12 JPY and 12.00 USD compare as 0 even though equals
        // returns false.
        return ((Comparable)price).compareTo(((Money)other).price);
    }

    // Method in java.lang.Object
    public String toString()
    {
        // Uses the default locale, with this currency's symbol and digits.
        NumberFormat nf = NumberFormat.getCurrencyInstance();
        nf.setMaximumFractionDigits(currency.fractionDigits());
        nf.setCurrency(java.util.Currency.getInstance(currency.name()));
        return nf.format(price);
    }

    public String toString(Locale locale)
    {
        NumberFormat nf = NumberFormat.getCurrencyInstance(locale);
        nf.setMaximumFractionDigits(currency.fractionDigits());
        nf.setCurrency(java.util.Currency.getInstance(currency.name()));
        return nf.format(price);
    }
    
    /**
     * The result keeps this currency and is rounded to its digits.
     */
    public Money multiply(BigDecimal m)
    {
        return (price == null) ? this
                               : new Money(price.multiply(m), currency);
    }

    public Money multiply(Money m)
    {
        return (price == null) ? this
                               : new Money(price.multiply(m.price()), currency);
    }
    
    public Money add(BigDecimal m)
    {
        return (price == null) ? this
                               : new Money(price.add(m), currency);
    }

    public Money add(Money m)
    {
        // Only m's amount is used; m's currency is neither checked nor converted.
        return (price == null) ? this
                               : new Money(price.add(m.price()), currency);
    }

    public Money subtract(BigDecimal m)
    {
        return (price == null) ? this
                               : new Money(price.subtract(m), currency);
    }

    public Money subtract(Money m)
    {
        return (price == null) ? this
                               : new Money(price.subtract(m.price()), currency);
    }
}
