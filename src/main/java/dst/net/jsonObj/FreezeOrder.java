package dst.net.jsonObj;

import java.util.List;

/** The open order of a table, as the server hands it over when the table is opened. */
public class FreezeOrder {
    public int TableId;
    public double Total;
    public List<FreezeCustomerPrepaid> CustomerPrepaid;
}
