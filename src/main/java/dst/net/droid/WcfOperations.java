/*
 * Turns each server operation into one GET request: each public method names its path segment and
 * its query pairs, and Call builds the URL from the stored base address, adds serialId and the
 * pairs in order, and hands it to OkHttpStuff.Get, whose callbacks run on OkHttp's thread.
 * ClearPays, AddOrderPay and CloseOrder read the table from AndroidOperations.OrderData, so
 * OpenTableOrder's answer must have been stored there first.
 */
package dst.net.droid;

import android.content.Context;
import android.provider.Settings;

import okhttp3.HttpUrl;

/**
 * The calls to the point-of-sale server. Each sends this terminal's serial id, and the calls on
 * the open order name the table of AndroidOperations.OrderData. The server's address is the
 * setting ServerUrl, by default the string resource ServerUrl.
 */
public class WcfOperations {

    public void GetParameters(OkHttpStuff.CallbackResult callback, Context context) {
        Call("GetParameters", callback, context);
    }

    public void GetFloors(OkHttpStuff.CallbackResult callback, Context context) {
        Call("GetFloors", callback, context);
    }

    public void GetOpenTables(int floorId, OkHttpStuff.CallbackResult callback, Context context) {
        Call("GetOpenTables", callback, context, "floor", String.valueOf(floorId));
    }

    public void OpenTableOrder(int tableId, OkHttpStuff.CallbackResult callback, Context context) {
        Call("OpenTableOrder", callback, context, "table", String.valueOf(tableId));
    }

    public void ClearPays(OkHttpStuff.CallbackResult callback, Context context) {
        Call("ClearPays", callback, context, "table", OrderTable());
    }

    public void GetPaymentMethods(OkHttpStuff.CallbackResult callback, Context context) {
        Call("GetPaymentMethods", callback, context);
    }

    public void AddOrderPay(String method, double amount, boolean chargeToRoom, String currency,
                            String currencyDescription, double rate, int decimals,
                            OkHttpStuff.CallbackResult callback, Context context) {
        // Numbers and flags go through String.valueOf, so an amount of 30 travels as 30.0 and a
        // flag as true or false.
        Call("AddOrderPay", callback, context, "table", OrderTable(), "method", method,
                "amount", String.valueOf(amount), "chargeToRoom", String.valueOf(chargeToRoom),
                "currency", currency, "currencyDescription", currencyDescription,
                "rate", String.valueOf(rate), "decimals", String.valueOf(decimals));
    }

    public void GetRooms(OkHttpStuff.CallbackResult callback, Context context) {
        Call("GetRooms", callback, context);
    }

    /** room is null when the order is not charged to a room. */
    public void CloseOrder(boolean directPayment, boolean ticket, String room, double orderTotal,
                           double change, double tip, String currencyCode, double totalPaymentGateway,
                           OkHttpStuff.CallbackResult callback, Context context) {
        // currencyCode goes out under the name currency, the same name AddOrderPay uses.
        Call("CloseOrder", callback, context, "table", OrderTable(),
                "directPayment", String.valueOf(directPayment), "ticket", String.valueOf(ticket),
                "room", room, "orderTotal", String.valueOf(orderTotal), "change", String.valueOf(change),
                "tip", String.valueOf(tip), "currency", currencyCode,
                "totalPaymentGateway", String.valueOf(totalPaymentGateway));
    }

    private static String OrderTable() {
        return String.valueOf(AndroidOperations.OrderData.TableId);
    }

    /** query holds name and value pairs. */
    private void Call(String method, OkHttpStuff.CallbackResult callback, Context context, String... query) {
        // A ServerUrl saved in the private dst.net.droid preferences wins; the string resource is
        // only the fallback.
        String server = context.getSharedPreferences("dst.net.droid", Context.MODE_PRIVATE)
                .getString("ServerUrl", context.getString(R.string.ServerUrl));
        // HttpUrl.get throws IllegalArgumentException for text that is not an http or https URL;
        // the method name becomes one more path segment after the base's own.
        HttpUrl.Builder url = HttpUrl.get(server).newBuilder().addPathSegment(method)
                .addQueryParameter("serialId", Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID));
        // query must hold an even count of strings, name then value; an odd count throws
        // ArrayIndexOutOfBoundsException. For example, table and 11 add table=11.
        for(int i = 0; i < query.length; i += 2) url.addQueryParameter(query[i], query[i + 1]);
        OkHttpStuff.Get(url.build(), callback, null);
    }
}
