/*
 * Gson shape shared by list entries and CloseOrder's status answer.
 */
package dst.net.jsonObj;

public class GenericResult {
    public int Result;
    public String Description;
    public boolean SerialIdOk;
}
