/*
 * Serves the app's GET calls over an HTTP server bound to the loopback address, which the
 * constructor starts at once and Stop ends. Each request's raw query is split into decoded
 * name-value pairs, checked against the SerialIds list, and dispatched on its path to Answer,
 * which builds JSON from the data file; a known serial id with an unhandled call or unknown table
 * gets status 404 and an empty body. Handle, Pays and IsOpen share one lock, so test code can read
 * the pays and closed tables while requests arrive. CloseOrder sums amount times rate over a
 * table's pays and, once that reaches the table's Total, adds the table to the closed set, which
 * hides it from GetOpenTables and makes later order calls for it fail.
 */
package stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Stand-in for the restaurant's point-of-sale server, which can't be had here. It answers only the
 * calls that dst.net.droid.WcfOperations makes (GET /Call?serialId=...&...), computing each answer
 * from its data file (stubs/posdata.json) and the state it keeps: the pays of each order and the
 * orders closed. A serial id not in the data gets SerialIdOk false where the answer is a
 * GenericResult, and status 403 elsewhere. It prints each change it makes.
 * Run: PosServer [data file] [port]; port 0 takes a free one.
 */
public class PosServer {
    private final JsonObject _data;
    private final Map<Integer, List<JsonObject>> _pays = new HashMap<>();
    private final Set<Integer> _closed = new HashSet<>();
    private final HttpServer _http;

    public PosServer(String dataFile, int port) throws IOException {
        _data = JsonParser.parseString(Files.readString(Path.of(dataFile))).getAsJsonObject();
        _http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        _http.createContext("/", this::Handle);
        _http.start();
    }

    public static void main(String[] args) throws IOException {
        PosServer server = new PosServer(args.length > 0 ? args[0] : "stubs/posdata.json",
                args.length > 1 ? Integer.parseInt(args[1]) : 8080);
        System.out.println("Server stand-in listening on http://localhost:" + server.Port() + "/");
    }

    public int Port() {
        return _http.getAddress().getPort();
    }

    public void Stop() {
        _http.stop(0);
    }

    /** The pays recorded for the order of a table. */
    public synchronized List<JsonObject> Pays(int table) {
        return _pays.getOrDefault(table, new ArrayList<>());
    }

    public synchronized boolean IsOpen(int table) {
        return Table(table) != null;
    }

    private synchronized void Handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = new HashMap<>();
        String query = exchange.getRequestURI().getRawQuery();
        for(String pair: query == null ? new String[0] : query.split("&")) {
            String[] nv = pair.split("=", 2);
            q.put(URLDecoder.decode(nv[0], StandardCharsets.UTF_8), nv.length > 1 ? URLDecoder.decode(nv[1], StandardCharsets.UTF_8) : null);
        }
        String call = exchange.getRequestURI().getPath().substring(1);
        boolean known = _data.getAsJsonArray("SerialIds").contains(new JsonPrimitive(String.valueOf(q.get("serialId"))));
        boolean generic = call.equals("ClearPays") || call.equals("AddOrderPay") || call.equals("CloseOrder");

        JsonElement answer = null;
        if(known) {
            answer = Answer(call, q);
        }else if(generic) {
            answer = Result(-1, "unknown serial id");
            answer.getAsJsonObject().addProperty("SerialIdOk", false);
        }
        int status = answer != null ? 200 : known ? 404 : 403;

        byte[] body = (answer == null ? "" : new Gson().toJson(answer)).getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private JsonElement Answer(String call, Map<String, String> q) {
        int table = q.containsKey("table") ? Integer.parseInt(q.get("table")) : 0;
        switch (call) {
            case "GetParameters": {
                JsonObject p = new JsonObject();
                p.add("CurrencyList", _data.get("Currencies"));
                p.add("SmartCashDrawer", _data.get("SmartCashDrawer"));
                p.add("CurrentCashMethod", _data.get("CurrentCashMethod"));
                return p;
            }
            case "GetFloors": {
                JsonArray list = new JsonArray();
                for(JsonElement f: _data.getAsJsonArray("Floors"))
                    list.add(Result(f.getAsJsonObject().get("Id").getAsInt(), f.getAsJsonObject().get("Name").getAsString()));
                return list;
            }
            case "GetOpenTables": {
                JsonArray list = new JsonArray();
                for(JsonElement f: _data.getAsJsonArray("Floors")) {
                    if(f.getAsJsonObject().get("Id").getAsInt() != Integer.parseInt(q.get("floor"))) continue;
                    for(JsonElement t: f.getAsJsonObject().getAsJsonArray("Tables")) {
                        int id = t.getAsJsonObject().get("Id").getAsInt();
                        if(!_closed.contains(id)) list.add(Result(id, t.getAsJsonObject().get("Name").getAsString()));
                    }
                }
                return list;
            }
            case "OpenTableOrder": {
                JsonObject t = Table(table);
                if(t == null) return null;
                JsonObject order = new JsonObject();
                order.addProperty("TableId", table);
                order.add("Total", t.get("Total"));
                order.add("CustomerPrepaid", t.get("CustomerPrepaid"));
                return order;
            }
            case "GetPaymentMethods":
                return _data.get("PaymentMethods");
            case "GetRooms": {
                JsonArray list = new JsonArray();
                for(JsonElement r: _data.getAsJsonArray("Rooms")) {
                    JsonObject room = r.getAsJsonObject();
                    list.add(Result(room.get("Number").getAsInt(), room.get("Number").getAsInt() + " " + room.get("Guest").getAsString()));
                }
                return list;
            }
            case "ClearPays":
                if(Table(table) == null) return Result(1, "no open order on table " + table);
                _pays.remove(table);
                System.out.println("Pays cleared: table " + table);
                return Result(0, "");
            case "AddOrderPay": {
                if(Table(table) == null) return Result(1, "no open order on table " + table);
                JsonObject pay = new JsonObject();
                for(String name: new String[] {"method", "currency", "currencyDescription"}) pay.addProperty(name, q.get(name));
                for(String name: new String[] {"amount", "rate"}) pay.addProperty(name, Double.parseDouble(q.get(name)));
                pay.addProperty("decimals", Integer.parseInt(q.get("decimals")));
                pay.addProperty("chargeToRoom", Boolean.parseBoolean(q.get("chargeToRoom")));
                _pays.computeIfAbsent(table, k -> new ArrayList<>()).add(pay);
                System.out.println("Pay added: table " + table + " " + pay);
                return Result(0, "");
            }
            case "CloseOrder": {
                JsonObject t = Table(table);
                if(t == null) return Result(1, "no open order on table " + table);
                double paid = 0;
                for(JsonObject p: Pays(table)) paid += p.get("amount").getAsDouble() * p.get("rate").getAsDouble();
                double total = t.get("Total").getAsDouble();
                if(paid < total) return Result(1, "paid " + paid + " of " + total);
                _closed.add(table);
                System.out.println("Order closed: table " + table + " total " + total + " paid " + paid + " pays " + Pays(table)
                        + " tip " + q.get("tip") + " change " + q.get("change") + " currency " + q.get("currency")
                        + " gateway " + q.get("totalPaymentGateway") + " ticket " + q.get("ticket") + " room " + q.get("room"));
                return Result(0, "");
            }
            default:
                return null;
        }
    }

    /** The table's data while its order is open, else null. */
    private JsonObject Table(int id) {
        if(_closed.contains(id)) return null;
        for(JsonElement f: _data.getAsJsonArray("Floors"))
            for(JsonElement t: f.getAsJsonObject().getAsJsonArray("Tables"))
                if(t.getAsJsonObject().get("Id").getAsInt() == id) return t.getAsJsonObject();
        return null;
    }

    private static JsonObject Result(int result, String description) {
        JsonObject r = new JsonObject();
        r.addProperty("Result", result);
        r.addProperty("Description", description);
        r.addProperty("SerialIdOk", true);
        return r;
    }
}
