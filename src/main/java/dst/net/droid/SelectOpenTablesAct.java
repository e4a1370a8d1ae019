/*
 * Runs the start screen as a chain of server calls: GetParameters fills the static Parameters, and
 * only then is GetFloors sent, whose list feeds FloorOpenListAdapter. LoadTables fetches the
 * selected floor's open tables into _tables and into the tables list in the same order, so a
 * tapped position maps back to its table id for OpenTable. OpenTable stores the order in
 * AndroidOperations.OrderData and then starts ShowPayment, whose return reloads the tables. The
 * answers arrive on OkHttp's thread, so the callbacks post their view changes with runOnUiThread.
 */
package dst.net.droid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dst.net.jsonObj.Currencies;
import dst.net.jsonObj.FreezeOrder;
import dst.net.jsonObj.GenericResult;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

/**
 * The start: loads the server's parameters and the floors; a tapped floor shows its open tables,
 * and a tapped table opens its order in ShowPayment.
 */
public class SelectOpenTablesAct extends Activity {

    /** The answer of GetParameters. */
    private static class ServerParameters {
        /**
         * Gson fills these by field name, so they must match the keys of the answer; a missing key
         * leaves null or false.
         */
        List<Currencies> CurrencyList;
        boolean SmartCashDrawer;
        String CurrentCashMethod;
    }

    /**
     * The anonymous TypeToken keeps the list's element type for Gson; the answers of GetFloors and
     * GetOpenTables are both parsed with it.
     */
    private static final Type LIST_TYPE = new TypeToken<ArrayList<GenericResult>>(){}.getType();

    private ListView _floorsList;
    private FloorOpenListAdapter _floorsAdapter;
    private ArrayAdapter<String> _tablesAdapter;
    /**
     * Must stay index-aligned with _tablesAdapter, since the tap listener reads the table id at
     * the tapped position.
     */
    private List<GenericResult> _tables = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selectopentables);

        _floorsList = (ListView)findViewById(R.id.selFloorsList);
        ListView tablesList = (ListView)findViewById(R.id.selTablesList);
        _tablesAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        tablesList.setAdapter(_tablesAdapter);
        tablesList.setOnItemClickListener((parent, view, position, id) -> OpenTable(_tables.get(position).Result));

        final WcfOperations wcf = new WcfOperations();
        wcf.GetParameters(Callback("GetParameters", result -> {
            ServerParameters p = new Gson().fromJson(result, ServerParameters.class);
            Parameters.CurrencyList = p.CurrencyList;
            Parameters.SmartCashDrawer = p.SmartCashDrawer;
            Parameters.CurrentCashMethod = p.CurrentCashMethod;

            wcf.GetFloors(Callback("GetFloors", floors -> {
                final ArrayList<GenericResult> list = new Gson().fromJson(floors, LIST_TYPE);
                runOnUiThread(() -> {
                    _floorsAdapter = new FloorOpenListAdapter(this, list);
                    _floorsList.setAdapter(_floorsAdapter);
                });
            }), this);
        }), this);
    }

    /** Shows the open tables of the selected floor; clearFirst empties the list while they load. */
    public void LoadTables(boolean clearFirst) {
        // onActivityResult passes false, so the old rows stay until the new answer replaces them.
        if(clearFirst) ShowTables(new ArrayList<>());
        int floor = _floorsAdapter.getSelectedID();
        // -1 means no floor is selected, and then no request is sent.
        if(floor == -1) return;

        new WcfOperations().GetOpenTables(floor, Callback("GetOpenTables", result -> {
            final List<GenericResult> tables = new Gson().fromJson(result, LIST_TYPE);
            runOnUiThread(() -> ShowTables(tables));
        }), this);
    }

    private void ShowTables(List<GenericResult> tables) {
        _tables = tables;
        _tablesAdapter.clear();
        for(GenericResult t: tables) _tablesAdapter.add(t.Description);
    }

    private void OpenTable(int tableId) {
        new WcfOperations().OpenTableOrder(tableId, Callback("OpenTableOrder", result -> {
            // OrderData is set before ShowPayment starts, since WcfOperations reads its TableId
            // for each call on the open order.
            AndroidOperations.OrderData = new Gson().fromJson(result, FreezeOrder.class);
            runOnUiThread(() -> {
                Intent intent = new Intent(this, ShowPayment.class);
                intent.putExtra("orderTotal", AndroidOperations.OrderData.Total);
                // Request code 1; onActivityResult ignores both the code and the result, so a
                // paid, cancelled or refused return reloads the tables alike.
                startActivityForResult(intent, 1);
            });
        }), this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A paid order has left the open tables.
        LoadTables(false);
    }

    /** A refusal or a lost connection is only logged. */
    private OkHttpStuff.CallbackResult Callback(final String call, final Consumer<String> answer) {
        return new OkHttpStuff.CallbackResult() {
            public void CallbackOk(String result, Object param) {
                // A null result is an error status from the server, so answer is only ever given a
                // body.
                if(result == null) AndroidOperations.AppendLog("SelectOpenTablesAct - (" + call + ") REFUSED");
                else answer.accept(result);
            }

            public void CallbackFailure() {
                AndroidOperations.AppendLog("SelectOpenTablesAct - (" + call + ") DISCONNECT");
            }
        };
    }
}
