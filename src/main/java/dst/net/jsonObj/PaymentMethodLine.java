/*
 * Gson shape of a payment method; the boxed flags stay null when their keys are absent.
 */
package dst.net.jsonObj;

public class PaymentMethodLine {
    public String Code;
    public Boolean ChargeToRoom;
    public Boolean ExceedToTip;
    public Boolean ExceedTotal;
    public boolean PaymentGateway;
}
