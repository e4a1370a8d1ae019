/*
 * Exercises ShowPayment on its own: each test opens a table through StandInTest's OpenTable and
 * Payment, taps amounts and methods, and reads back the shown totals and colours and the pays the
 * server recorded. Pay waits for the new row, while bare Tap is used where a pay is expected to be
 * refused, so no row would come. Table 11 totals 50 euros and table 12 totals 30 with 10 prepaid
 * in cash; a dollar counts as 1.1 euros.
 */
package dst.net.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

public class ShowPaymentTest extends StandInTest {
    /**
     * Positions in the method list, which has five methods unless SmartCashDrawer leaves one out.
     */
    private static final int CASH = 0, CARD = 1, VOUCHER = 2;

    private static String Text(Activity act, int id) {
        return ((TextView)act.findViewById(id)).getText().toString();
    }

    /** Types the amount, taps the method and waits for the pay's row. */
    private static void Pay(ShowPayment pay, String amount, int method) {
        TableLayout rows = pay.findViewById(R.id.payTablePays);
        int before = rows.getChildCount();
        Tap(pay, amount, method);
        Await(() -> rows.getChildCount() == before + 1);
    }

    /**
     * Casts, so it fails for any background that is not a ColorDrawable.
     */
    private static int Background(Activity act, int id) {
        return ((ColorDrawable)act.findViewById(id).getBackground()).getColor();
    }

    @Test
    public void opensWithTotalMethodsAndPrepaidLine() {
        ShowPayment pay = Payment(OpenTable(0, 1));
        assertEquals("€ 30.00", Text(pay, R.id.paytxtTotal));
        ListView methods = pay.findViewById(R.id.payMethodlistView);
        assertEquals(5, methods.getAdapter().getCount());
        // CARD is the method flagged PaymentGateway among the five.
        assertEquals("CARD", Parameters.PaymentGatewayMethod);

        TableLayout rows = pay.findViewById(R.id.payTablePays);
        // The prepaid cash 10 becomes the first row and the only pay on the server, so 10 is paid
        // and 20 of the 30 remain.
        Await(() -> rows.getChildCount() == 1);
        TableRow row = (TableRow)rows.getChildAt(0);
        assertEquals("CASH", ((TextView)row.getChildAt(0)).getText().toString());
        assertEquals("10.00", ((TextView)row.getChildAt(1)).getText().toString());
        assertEquals("10.00", Text(pay, R.id.paytxtPAYS1));
        assertEquals("20.00", Text(pay, R.id.paytxtCHANGE1));
        assertEquals("0.00", Text(pay, R.id.paytxtTotalTip));
        assertEquals(1, server.Pays(12).size());
    }

    @Test
    public void smartCashDrawerMethodIsLeftOutAndOneCurrencyHidesTheSelectors() {
        Intent intent = OpenTable(0, 0);
        // Set after OpenTable, which loads the server's two currencies, so the overrides are not
        // overwritten; a single currency leaves nothing to select.
        Parameters.SmartCashDrawer = true;
        Parameters.CurrencyList = Parameters.CurrencyList.subList(0, 1);
        ShowPayment pay = Payment(intent);
        ListView methods = pay.findViewById(R.id.payMethodlistView);
        assertEquals(4, methods.getAdapter().getCount());
        for(int i = 0; i < 4; i++) assertFalse("DRAWER".equals(methods.getAdapter().getItem(i)));
        assertEquals(View.GONE, pay.findViewById(R.id.regtxtCur1).getVisibility());
        assertEquals(View.GONE, pay.findViewById(R.id.regtxtCur3).getVisibility());
    }

    @Test
    public void paysUpdatePaidAndChangeUntilTheTotalIsReached() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        Pay(pay, "20", CASH);
        assertEquals("20.00", Text(pay, R.id.paytxtPAYS1));
        // 20 paid of 50 leaves 30, shown on red until the total is reached.
        assertEquals("30.00", Text(pay, R.id.paytxtCHANGE1));
        assertEquals(Color.RED, Background(pay, R.id.paytxtCHANGE1));

        // An empty amount pays what is left.
        Pay(pay, "", CASH);
        assertEquals("50.00", Text(pay, R.id.paytxtPAYS1));
        assertEquals("0.00", Text(pay, R.id.paytxtCHANGE1));
        assertEquals(Color.GREEN, Background(pay, R.id.paytxtCHANGE1));
        // The second pay's amount is the 30 that was left.
        assertEquals(30.0, server.Pays(11).get(1).get("amount").getAsDouble(), 0);

        // Fully paid: further taps are ignored.
        Tap(pay, "5", CASH);
        // Still two pays: past the total, a new amount reaches neither the rows nor the server.
        assertEquals(2, server.Pays(11).size());
    }

    @Test
    public void overpayWithExceedTotalOrNegativeAmountIsRefused() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        // The voucher takes no more than the 50 total, so no row appears.
        Tap(pay, "60", VOUCHER);
        assertEquals(0, ((TableLayout)pay.findViewById(R.id.payTablePays)).getChildCount());
        // A negative amount adds nothing and leaves the list open too.
        Tap(pay, "-5", CASH);
        Pay(pay, "60", CASH);
        // Cash takes the overpay, and the change shows 50 − 60 = -10.
        assertEquals("-10.00", Text(pay, R.id.paytxtCHANGE1));
        // The first recorded pay is cash, so neither the voucher nor the negative amount reached
        // the server.
        assertEquals("CASH", server.Pays(11).get(0).get("method").getAsString());
    }

    @Test
    public void currencyMenusSetWhatEachButtonSets() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        int[] buttons = {R.id.regtxtCur1, R.id.regtxtCur2, R.id.regtxtCur3};
        for(int button: buttons) {
            pay.findViewById(button).performClick();
            ViewGroup menu = (ViewGroup)shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
            assertEquals("EUR", ((TextView)menu.getChildAt(0)).getText().toString());
            menu.getChildAt(1).performClick();
            assertEquals("USD", Text(pay, button));
            // Cur1 sets the display currency: 50 euros at 1.1 show as $ 45.45.
            if(button == R.id.regtxtCur1) assertEquals("$ 45.45", Text(pay, R.id.paytxtTotal));
            // Cur2 sets the currency of new pays, so this pays 10 dollars.
            if(button == R.id.regtxtCur2) Pay(pay, "10", CASH);
        }
        assertEquals("USD", server.Pays(11).get(0).get("currency").getAsString());
        // 10 dollars count as 11.00 paid, and the change, shown in dollars, is 45.45 − 10 = 35.45.
        assertEquals("11.00", Text(pay, R.id.paytxtPAYS1));
        assertEquals("$ 35.45", Text(pay, R.id.paytxtCHANGE1));
    }

    @Test
    public void tipBoxTurnsTheOverpayIntoTheTip() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        CheckBox tip = pay.findViewById(R.id.checkBoxTip);
        Pay(pay, "40", CASH);
        // A method with ExceedToTip ticks the box itself.
        Pay(pay, "15", CARD);
        // 40 cash plus 15 card is 55 against 50, so the pays are 5 over.
        assertTrue(tip.isChecked());
        assertEquals("5.00", Text(pay, R.id.paytxtTotalTip));
        tip.setChecked(false);
        assertEquals("0.00", Text(pay, R.id.paytxtTotalTip));
        tip.setChecked(true);
        assertEquals("5.00", Text(pay, R.id.paytxtTotalTip));
    }

    @Test
    public void removeClearsThePaysAndAddsThePrepaidLineAgain() {
        ShowPayment pay = Payment(OpenTable(0, 1));
        TableLayout rows = pay.findViewById(R.id.payTablePays);
        Await(() -> rows.getChildCount() == 1);
        Pay(pay, "5", CASH);
        // The prepaid line and the new 5 are both on the server.
        assertEquals(2, server.Pays(12).size());

        pay.findViewById(R.id.payBtnRemove).performClick();
        // Remove clears the pays here and on the server, then the prepaid 10 returns as the only
        // row and pay.
        Await(() -> rows.getChildCount() == 1 && server.Pays(12).size() == 1);
        assertEquals("10.00", Text(pay, R.id.paytxtPAYS1));
        assertEquals(10.0, server.Pays(12).get(0).get("amount").getAsDouble(), 0);
    }

    @Test
    public void cancelEndsWithResultCanceled() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        pay.findViewById(R.id.payBtnCancel).performClick();
        assertTrue(pay.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(pay).getResultCode());
    }

    @Test
    public void refusedSerialIdOrLostServerEndsWithOne() {
        Intent intent = OpenTable(0, 0);
        // The intent is built first, so OpenTable itself succeeds; the server then refuses
        // ShowPayment's own calls.
        SetSerialId("stranger");
        ShowPayment refused = Robolectric.buildActivity(ShowPayment.class, intent).setup().get();
        Await(refused::isFinishing);
        assertEquals(1, shadowOf(refused).getResultCode());

        // The serial id is restored first, so the second screen fails only because the server is
        // stopped.
        SetSerialId("waiter-1");
        server.Stop();
        ShowPayment lost = Robolectric.buildActivity(ShowPayment.class, intent).setup().get();
        Await(lost::isFinishing);
        assertEquals(1, shadowOf(lost).getResultCode());
    }

    @Test
    @Config(qualifiers = "land")
    public void landscapeShowsOnlyTheTotal() {
        ShowPayment pay = Robolectric.buildActivity(ShowPayment.class, OpenTable(1, 0)).setup().get();
        assertEquals("€ 80.00", Text(pay, R.id.paytxtTotal));
        // The landscape layout has no Accept button, so findViewById returns null.
        assertNull(pay.findViewById(R.id.payBtnAccept));
    }
}
