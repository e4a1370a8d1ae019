/*
 * One amount already paid toward an order, with its payment method.
 */
package dst.net.jsonObj;

public class FreezeCustomerPrepaid {
    public double Amount;
    public String PaymentMethod;
}
