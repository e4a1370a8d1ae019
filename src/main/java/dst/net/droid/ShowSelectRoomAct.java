/*
 * Fetches the rooms with GetRooms and shows their descriptions on the UI thread; a tap passes that
 * room's Result, as a string, to ShowSelectTicketAct.CloseOrder, which closes the order with this
 * screen's own intent extras and finishes it. A refused or failed GetRooms finishes the screen at
 * once with result 1.
 */
package dst.net.droid;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import dst.net.jsonObj.GenericResult;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the server's rooms (Result: room number); a tapped room closes the order charged to it.
 * Answers as ShowSelectTicketAct does.
 */
public class ShowSelectRoomAct extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showselectroom);

        final ListView listView = (ListView)findViewById(R.id.roomListView);
        new WcfOperations().GetRooms(new OkHttpStuff.CallbackResult() {
            public void CallbackOk(String result, Object param) {
                if(result == null) {
                    // 1 is the same failure code that ShowSelectTicketAct.CloseOrder answers.
                    setResult(1);
                    finish();
                    return;
                }
                // rooms and names share one order, so a tapped position indexes both.
                final List<GenericResult> rooms = new Gson().fromJson(result, new TypeToken<List<GenericResult>>(){}.getType());
                final ArrayList<String> names = new ArrayList<>();
                for(GenericResult r: rooms) names.add(r.Description);
                runOnUiThread(() -> {
                    // ShowSelectRoomAct.this is needed because this, inside the callback, is the
                    // anonymous CallbackResult.
                    listView.setAdapter(new ArrayAdapter<>(ShowSelectRoomAct.this, android.R.layout.simple_list_item_1, names));
                    listView.setOnItemClickListener((parent, view, position, id) ->
                            ShowSelectTicketAct.CloseOrder(ShowSelectRoomAct.this, false, String.valueOf(rooms.get(position).Result)));
                });
            }

            public void CallbackFailure() {
                AndroidOperations.AppendLog("ShowSelectRoomAct - (GetRooms) DISCONNECT");
                setResult(1);
                finish();
            }
        }, this);
    }
}
