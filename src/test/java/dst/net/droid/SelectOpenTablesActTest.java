/*
 * Checks the start screen: OpenTable yields a ShowPayment intent with the order's total and leaves
 * the server's two currencies in Parameters, both floors are listed with the first floor's tables,
 * and clicking the second floor's row selects it and replaces the tables with that floor's single
 * open table.
 */
package dst.net.droid;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;

public class SelectOpenTablesActTest extends StandInTest {
    @Test
    public void floorsShowTheirOpenTablesAndATableOpensItsPayment() {
        Intent intent = OpenTable(0, 1);
        assertEquals(ShowPayment.class.getName(), intent.getComponent().getClassName());
        assertEquals(30.0, intent.getDoubleExtra("orderTotal", 0), 0);
        assertEquals(2, Parameters.CurrencyList.size());

        ListView floors = start.findViewById(R.id.selFloorsList);
        ListView tables = start.findViewById(R.id.selTablesList);
        assertEquals(2, floors.getAdapter().getCount());
        assertEquals("Table 11", tables.getAdapter().getItem(0));

        floors.getAdapter().getView(1, null, floors).performClick();
        Await(() -> tables.getAdapter().getCount() == 1 && tables.getAdapter().getItem(0).equals("Table 21"));
        assertEquals(1, ((FloorOpenListAdapter)floors.getAdapter()).getPosition());
    }
}
