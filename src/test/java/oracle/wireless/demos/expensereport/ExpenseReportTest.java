/*
 * Runs the expense-report demo with user.home pointed at a temporary folder, since Config keeps
 * its file and data directory under the home. The tests check the currency and status lists
 * printed by main, that Config creates its file and keeps its ID counters there, Money's rounding,
 * arithmetic and formatting, and the round trip of reports through ReportsRepository. All tests
 * share one home, and the reports and counters on disk stay there, so a second ReportsRepository
 * sees what the first one saved.
 */
package oracle.wireless.demos.expensereport;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.math.BigDecimal;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ExpenseReportTest {

    static File home;
    static String oldHome;

    @BeforeAll
    static void pointHomeAtTempDir() throws Exception {
        home = Files.createTempDirectory("expense-home").toFile().getCanonicalFile();
        oldHome = System.getProperty("user.home");
        // The home is switched before any test runs, so Config's file and data directory are
        // created inside the temporary folder.
        System.setProperty("user.home", home.getPath());
    }

    @AfterAll
    static void restoreHome() {
        System.setProperty("user.home", oldHome);
    }

    static String run(Runnable main) {
        PrintStream out = System.out;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buf, true));
        try {
            main.run();
        } finally {
            System.setOut(out);
        }
        // Carriage returns are dropped so that the expected text with "\n" matches on any line
        // separator.
        return buf.toString().replace("\r", "");
    }

    @Test
    void mainsPrintCurrenciesAndStatuses() {
        String currencies = run(() -> Currency.main(new String[0]));
        // The codes come first in alphabetical order, then the full names; only the two ends of
        // the list are checked.
        assertTrue(currencies.startsWith("AUD\nCAD\nCHF\nEUR\nGBP\nGHC\nJPY\nSGD\nUSD\nAustralian Dollar\n"), currencies);
        assertTrue(currencies.endsWith("Singapore Dollar\nUS Dollar\n"), currencies);
        assertEquals("Approved\nExpired\nNew\nRejected\nSaved\nSubmitted\n", run(() -> Status.main(new String[0])));
    }

    @Test
    void configIsCreatedUnderHomeAndCountersPersist() throws Exception {
        Config config = Config.getInstance();
        File file = new File(home, "expense-report-config.xml");
        assertTrue(file.isFile());
        assertEquals(new File(home, "ExpenseReports"), config.getDataDir());
        assertTrue(config.getDataDir().isDirectory());
        assertSame(Currency.USD, config.defaultCurrency());
        int report = config.nextReportId();
        int receipt = config.nextReceiptId();
        // The counters begin at 1000 or more; their exact values depend on the order in which
        // tests run.
        assertTrue(report >= 1000 && receipt >= 1000);
        // a new run reads the counters back from the file
        Config again = Config.init(file);
        assertNotSame(config, again);
        // init on the same file reads back the counters the calls above wrote, so each next ID is
        // one higher.
        assertEquals(report + 1, again.nextReportId());
        assertEquals(receipt + 1, again.nextReceiptId());
    }

    @Test
    void moneyRoundsComputesAndFormats() {
        // Prices are rounded half up to the currency's decimals: USD 12.345 becomes 12.35, and
        // JPY, with no decimals, 12.5 becomes 13.
        assertEquals(new BigDecimal("12.35"), new Money("12.345", Currency.USD).price());
        assertEquals(new BigDecimal("13"), new Money("12.5", Currency.JPY).price());
        Money m = new Money("10.00", Currency.EUR);
        // 10.00 + 2.5 = 12.50, 10.00 − 2.333 = 7.667 rounds to 7.67, and 10.00 × 3.333 = 33.33.
        assertEquals(new BigDecimal("12.50"), m.add(new Money("2.5", Currency.EUR)).price());
        assertEquals(new BigDecimal("7.67"), m.subtract(new BigDecimal("2.333")).price());
        assertEquals(new BigDecimal("33.33"), m.multiply(new BigDecimal("3.333")).price());
        assertEquals("$1,234.50", new Money("1234.5", Currency.USD).toString(Locale.US));
        // The JAPAN format shows no decimals (1234.5 rounds to 1,235), and the replace maps the
        // fullwidth yen sign that some locale data uses onto the common one.
        assertEquals("\u00a51,235", new Money("1234.5", Currency.JPY).toString(Locale.JAPAN).replace('\uffe5', '\u00a5'));
    }

    @Test
    void reportsAreSavedReloadedListedAndRemoved() throws Exception {
        ReportsRepository repo = new ReportsRepository();
        Date day = new Date(1_100_000_000_000L);
        Report r10 = new Report("rep10", Currency.USD, day);
        r10.addReceipt(new Receipt(day, new Money("12.345", Currency.USD), ExpenseType.FOOD, "lunch"));
        // This receipt is in EUR with an exchange rate of 1.10 into the report's USD.
        r10.addReceipt(new Receipt(day, new Money("100", Currency.EUR), ExpenseType.TRANSPORT, "taxi",
            new BigDecimal("1.10")));
        Report r9 = new Report("rep9", Currency.GBP, day);
        repo.addReport("alice", r10);
        repo.addReport("alice", r9);
        repo.addReport("bob", new Report("rep11", Currency.JPY, day));

        // A new repository reads back from disk what the first one saved.
        ReportsRepository fresh = new ReportsRepository();
        assertTrue(fresh.findUsers().contains("alice") && fresh.findUsers().contains("bob"));
        List<String> ids = new ArrayList<>();
        for (Iterator it = fresh.reports("alice"); it.hasNext();)
            ids.add(((Report) it.next()).getId());
        // rep9 comes before rep10, so ordering uses the number in the ID and not the string, where
        // "rep10" would come first.
        assertEquals(List.of("rep9", "rep10"), ids);

        Report back = fresh.getReport("rep10");
        assertEquals(day, back.createdOn());
        assertSame(Currency.USD, back.getTotal().currency());
        // The total is in the report's currency: 12.35 + 100 × 1.10 = 12.35 + 110.00 = 122.35.
        assertEquals(new BigDecimal("122.35"), back.getTotal().price());
        // Receipts come back in the order they were added, so index 1 is the taxi receipt.
        Receipt taxi = (Receipt) back.getReceipts().toArray()[1];
        assertEquals(new BigDecimal("100.00"), taxi.getAmount().price());
        assertSame(Currency.EUR, taxi.getAmount().currency());
        assertEquals(new BigDecimal("1.10"), taxi.getExchangeRate());
        assertSame(ExpenseType.TRANSPORT, taxi.getExpenseType());
        assertEquals("taxi", taxi.getJustification());
        // getReceipts gives a view that cannot be changed.
        assertThrows(UnsupportedOperationException.class, () -> back.getReceipts().clear());

        // Each report is stored as <data dir>/<user>/<id>.xml.
        File file = new File(Config.getInstance().getDataDir(), "alice/rep9.xml");
        assertTrue(file.isFile());
        // remove returns true, deletes the file, and afterwards getReport finds nothing.
        assertTrue(fresh.remove("rep9"));
        assertFalse(file.exists());
        assertNull(fresh.getReport("rep9"));
    }

    @Test
    void reportIdsSortByTheNumberAfterTheirPrefix() {
        ReportsRepository repo = new ReportsRepository();
        Date day = new Date(0);
        // report10 is added before report5, yet they are read back as report5, report10.
        repo.addReport("carol", new Report("report10", Currency.USD, day));
        repo.addReport("carol", new Report("report5", Currency.USD, day));
        List<String> ids = new ArrayList<>();
        for (Iterator it = new ReportsRepository().reports("carol"); it.hasNext();)
            ids.add(((Report) it.next()).getId());
        assertEquals(List.of("report5", "report10"), ids);
    }
}
