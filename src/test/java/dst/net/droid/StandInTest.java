package dst.net.droid;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import stub.PosServer;

/** Runs the app under Robolectric against the server stand-in of stubs/, started for each test. */
@RunWith(RobolectricTestRunner.class)
public abstract class StandInTest {
    protected PosServer server;
    protected SelectOpenTablesAct start;

    @Before
    public void startServer() throws Exception {
        server = new PosServer("stubs/posdata.json", 0);
        Context context = RuntimeEnvironment.getApplication();
        context.getSharedPreferences("dst.net.droid", Context.MODE_PRIVATE).edit()
                .putString("ServerUrl", "http://localhost:" + server.Port() + "/").commit();
        SetSerialId("waiter-1");
    }

    @After
    public void stopServer() {
        server.Stop();
    }

    protected static void SetSerialId(String id) {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, id);
    }

    /** Idles the main looper until the condition holds, for at most ten seconds. */
    protected static void Await(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while(!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { throw new RuntimeException(e); }
        }
    }

    /** Starts the app, taps a floor and then a table; returns the intent that opens the payment screen. */
    protected Intent OpenTable(int floorPos, int tablePos) {
        start = Robolectric.buildActivity(SelectOpenTablesAct.class).setup().get();
        ListView floors = start.findViewById(R.id.selFloorsList);
        Await(() -> floors.getAdapter() != null);
        floors.getAdapter().getView(floorPos, null, floors).performClick();
        ListView tables = start.findViewById(R.id.selTablesList);
        Await(() -> tables.getAdapter().getCount() > tablePos);
        tables.performItemClick(null, tablePos, 0);
        Await(() -> shadowOf(start).peekNextStartedActivityForResult() != null);
        return shadowOf(start).getNextStartedActivityForResult().intent;
    }

    /** Types the amount and taps the payment method. */
    protected static void Tap(ShowPayment pay, String amount, int method) {
        ((EditText)pay.findViewById(R.id.payaskTxtPay)).setText(amount);
        ((ListView)pay.findViewById(R.id.payMethodlistView)).performItemClick(null, method, 0);
    }

    /** The payment screen of a table, once its payment methods are listed. */
    protected ShowPayment Payment(Intent intent) {
        ShowPayment pay = Robolectric.buildActivity(ShowPayment.class, intent).setup().get();
        ListView methods = pay.findViewById(R.id.payMethodlistView);
        Await(() -> methods.getAdapter() != null);
        return pay;
    }
}
