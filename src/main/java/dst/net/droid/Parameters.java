package dst.net.droid;

import dst.net.jsonObj.Currencies;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

/** Settings of the server, loaded by SelectOpenTablesAct when the app starts. */
public class Parameters {
    public static List<Currencies> CurrencyList = new ArrayList<>();
    public static NumberFormat MoneyFormatNoSymbol = new DecimalFormat("0.00");
    public static boolean SmartCashDrawer;
    public static String CurrentCashMethod = "";
    // Set by ShowPayment from the payment method flagged PaymentGateway.
    public static String PaymentGatewayMethod = "";
}
