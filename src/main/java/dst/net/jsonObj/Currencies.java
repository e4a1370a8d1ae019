/*
 * Gson shape of one currency in the server's parameter list.
 */
package dst.net.jsonObj;

public class Currencies {
    public String Code;
    public String AbbrSymbol;
    public double Rate;
    public int Decimals;
}
