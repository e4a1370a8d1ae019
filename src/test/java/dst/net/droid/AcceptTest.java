/*
 * Robolectric scenarios that take an opened table through ShowPayment's Accept and the closing
 * screens, using StandInTest's helpers and server. The tests click the real views, wait with Await
 * for the asynchronous answers, and hand each started screen's result back with receiveResult,
 * since Robolectric only records started activities. They check the result codes of every screen
 * and the server's state, such as its recorded pays and whether a table is still open.
 */
package dst.net.droid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

public class AcceptTest extends StandInTest {
    /**
     * Positions in ShowPayment's method list; ShowPaymentTest checks that position 0 records the
     * method CASH.
     */
    private static final int CASH = 0, CARD = 1, VOUCHER = 2, ROOM = 3;

    /** Pays the whole order with the method and taps Accept; returns the screen it starts. */
    private static ShadowActivity.IntentForResult PayAllAndAccept(ShowPayment pay, int method) {
        // An empty amount pays what is left, so a change of 0.00 means the order is covered before
        // Accept is clicked.
        Tap(pay, "", method);
        Await(() -> ((TextView)pay.findViewById(R.id.paytxtCHANGE1)).getText().toString().equals("0.00"));
        pay.findViewById(R.id.payBtnAccept).performClick();
        return shadowOf(pay).getNextStartedActivityForResult();
    }

    @Test
    public void tipButtonTakesThePriceOfAskPriceAct() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        pay.findViewById(R.id.regtxtTip).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(pay).getNextStartedActivityForResult();
        // 6 is the request code of the tip price; receiveResult later matches it by this intent.
        assertEquals(6, ask.requestCode);

        AskPriceAct price = Robolectric.buildActivity(AskPriceAct.class, ask.intent).setup().get();
        price.findViewById(R.id.askPriceBtnOk).performClick();
        // An empty field makes parseDouble throw, so the screen stays open.
        assertFalse(price.isFinishing());
        ((EditText)price.findViewById(R.id.askPriceTxt)).setText("4.5");
        price.findViewById(R.id.askPriceBtnOk).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(price).getResultCode());

        shadowOf(pay).receiveResult(ask.intent, Activity.RESULT_OK, shadowOf(price).getResultIntent());
        assertEquals("4.50", ((TextView)pay.findViewById(R.id.paytxtTotalTip)).getText().toString());
    }

    @Test
    public void acceptUnderTheTotalShowsTheMessage() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        // 20 of the order's 50 falls short, so Accept shows the not-enough message and the screen
        // stays.
        Tap(pay, "20", CASH);
        Await(() -> ((TextView)pay.findViewById(R.id.paytxtPAYS1)).getText().toString().equals("20.00"));
        pay.findViewById(R.id.payBtnAccept).performClick();

        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pay.getString(R.string.ShowPaymentNoEnought), shadowOf(dialog).getMessage().toString());
        assertFalse(pay.isFinishing());
    }

    @Test
    public void paysInAnotherCurrencyCountAtItsRate() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        // The menu's second entry picks dollars for the pays that follow.
        pay.findViewById(R.id.regtxtCur2).performClick();
        ((ViewGroup)shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1).performClick();
        // 50 dollars are 55 euros, over the total of 50: the voucher refuses them.
        Tap(pay, "50", VOUCHER);
        // An empty amount pays the change in dollars, and that covers the order.
        ShadowActivity.IntentForResult next = PayAllAndAccept(pay, CARD);
        // Only the card pay reached the server: the remaining 50 euros at 1.1 euros a dollar, sent
        // as 50 / 1.1, about 45.45.
        assertEquals(50 / 1.1, server.Pays(11).get(0).get("amount").getAsDouble(), 1e-9);
        // CARD is the gateway method, so its 50 euros are the gateway total passed to the ticket
        // screen.
        assertEquals(50, next.intent.getDoubleExtra("totalPaymentGateway", 0), 1e-9);
    }

    @Test
    public void ticketClosesTheOrderAndTheTableLeaves() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        ShadowActivity.IntentForResult next = PayAllAndAccept(pay, CASH);
        // Cash leads Accept to the ticket screen, whose intent carries the figures that CloseOrder
        // sends.
        assertEquals(ShowSelectTicketAct.class.getName(), next.intent.getComponent().getClassName());

        ShowSelectTicketAct ticket = Robolectric.buildActivity(ShowSelectTicketAct.class, next.intent).setup().get();
        ticket.findViewById(R.id.ticketBtnTicket).performClick();
        Await(ticket::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(ticket).getResultCode());
        assertFalse(server.IsOpen(11));

        shadowOf(pay).receiveResult(next.intent, Activity.RESULT_OK, null);
        // ShowPayment passes the ticket screen's RESULT_OK on as its own result and finishes.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        assertTrue(pay.isFinishing());

        ListView tables = start.findViewById(R.id.selTablesList);
        // SelectOpenTablesAct reloads its tables on any result; the paid table 11 is gone, leaving
        // only table 12.
        shadowOf(start).receiveResult(pay.getIntent(), Activity.RESULT_OK, null);
        Await(() -> tables.getAdapter().getCount() == 1 && tables.getAdapter().getItem(0).equals("Table 12"));
    }

    @Test
    public void roomMethodClosesTheOrderChargedToARoom() {
        ShowPayment pay = Payment(OpenTable(1, 0));
        ShadowActivity.IntentForResult next = PayAllAndAccept(pay, ROOM);
        // The room method sends Accept to the room list instead of the ticket screen.
        assertEquals(ShowSelectRoomAct.class.getName(), next.intent.getComponent().getClassName());

        ShowSelectRoomAct rooms = Robolectric.buildActivity(ShowSelectRoomAct.class, next.intent).setup().get();
        ListView list = rooms.findViewById(R.id.roomListView);
        Await(() -> list.getAdapter() != null);
        assertEquals("101 Garcia", list.getAdapter().getItem(0));
        // Tapping the first room closes the order, charged to that room's number, through
        // ShowSelectTicketAct.CloseOrder.
        list.performItemClick(null, 0, 0);
        Await(rooms::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(rooms).getResultCode());
        assertFalse(server.IsOpen(21));
    }

    @Test
    public void refusedCloseEndsBothScreensWithOne() {
        ShowPayment pay = Payment(OpenTable(0, 0));
        ShadowActivity.IntentForResult next = PayAllAndAccept(pay, CASH);
        ShowSelectTicketAct ticket = Robolectric.buildActivity(ShowSelectTicketAct.class, next.intent).setup().get();
        // The server does not accept this serial id, so the close is refused even though the
        // ticket screen was already built.
        SetSerialId("stranger");
        ticket.findViewById(R.id.ticketBtnNoTicket).performClick();
        Await(ticket::isFinishing);
        assertEquals(1, shadowOf(ticket).getResultCode());
        assertTrue(server.IsOpen(11));

        shadowOf(pay).receiveResult(next.intent, 1, null);
        // ShowPayment forwards the 1 as its own result, so its opener learns of the failure too.
        assertEquals(1, shadowOf(pay).getResultCode());
    }
}
