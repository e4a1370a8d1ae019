package dst.net.droid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.google.gson.Gson;

import dst.net.jsonObj.GenericResult;

/**
 * Closes the paid order, with or without a ticket, with the figures that ShowPayment puts in the
 * extras. Answers RESULT_OK once the server closed it, or 1 when it fails or refuses.
 */
public class ShowSelectTicketAct extends Activity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.showselectticket);

        ((TextView)findViewById(R.id.ticketTxtChange)).setText(
                Parameters.MoneyFormatNoSymbol.format(getIntent().getDoubleExtra("change", 0)));
        findViewById(R.id.ticketBtnTicket).setOnClickListener(view -> CloseOrder(this, true, null));
        findViewById(R.id.ticketBtnNoTicket).setOnClickListener(view -> CloseOrder(this, false, null));
    }

    /** Also used by ShowSelectRoomAct, whose extras are the same; room is null for no room. */
    static void CloseOrder(final Activity act, boolean ticket, String room) {
        Intent in = act.getIntent();
        new WcfOperations().CloseOrder(in.getBooleanExtra("directPayment", false), ticket, room,
                in.getDoubleExtra("orderTotal", 0), in.getDoubleExtra("change", 0), in.getDoubleExtra("tip", 0),
                in.getStringExtra("currencyCode"), in.getDoubleExtra("totalPaymentGateway", 0),
                new OkHttpStuff.CallbackResult() {
                    public void CallbackOk(String result, Object param) {
                        GenericResult state = result == null ? null : new Gson().fromJson(result, GenericResult.class);
                        if(state != null && state.SerialIdOk && state.Result == 0) {
                            act.setResult(RESULT_OK);
                        }else {
                            AndroidOperations.AppendLog("CloseOrder refused: " + (state == null ? null : state.Description));
                            act.setResult(1);
                        }
                        act.finish();
                    }

                    public void CallbackFailure() {
                        AndroidOperations.AppendLog("CloseOrder - DISCONNECT");
                        act.setResult(1);
                        act.finish();
                    }
                }, act);
    }
}
