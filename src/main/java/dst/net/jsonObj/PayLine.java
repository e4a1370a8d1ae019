/*
 * One payment of an order, with its amount, method, currency, rate, decimals and flags, as Gson
 * maps it.
 */
package dst.net.jsonObj;

public class PayLine {
    public double PayAmount;
    public String PayMethod;
    public boolean PayChargeToRoom;
    public boolean PayExceedToTip;
    public String PayCurrency;
    public String PayCurrencyDescription;
    public double PayCurrencyRate;
    public int PayDecimals;
    public boolean IsPrepaid;
}
