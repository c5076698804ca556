/*
 * Stand-in for the company's HTTP API, which cannot be had here. A small working server on
 * 127.0.0.1: JSON in and out under /App/Api/..., keyed exactly as the app's request and response
 * models. State is kept in memory, seeded from stubs/data.json; every answer is computed from the
 * request and that state. Run: see README.md; the tests start it themselves.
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

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.function.BiPredicate;
import java.util.function.Function;

public class ApiStub {

    private static final Path DIR = Path.of("stubs");
    private static final String XLSX = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";

    private final Gson gson = new Gson();
    private final Map<String, Function<JsonObject, JsonObject>> routes = new HashMap<>();
    /** Transaction data by TransDb: its CNs ("cns"), tallies, manifests and arrivals. */
    private final Map<String, JsonObject> dbs = new HashMap<>();
    private JsonObject data;
    private HttpServer server;

    public ApiStub() throws IOException {
        reset();
        routes.put("Login/Login", this::login);
        routes.put("Login/GetYear", this::getYear);
        routes.put("Login/GetBranch", this::getBranch);
        routes.put("Setting/GetFooterInfo", this::getFooterInfo);
        routes.put("Transaction/GetDestination", this::getDestination);
        routes.put("Transaction/GetProduct", this::getProduct);
        routes.put("Transaction/SubmitQuickBooking", tx(this::submitQuickBooking));
        routes.put("Transaction/GetAllBranch", this::getAllBranch);
        routes.put("Transaction/RootChecking", this::rootChecking);
        routes.put("Transaction/GetTruckNo", this::getTruckNo);
        routes.put("Transaction/GetGodown", this::getGodown);
        routes.put("Transaction/GetLoadingTallyCnInfo", tx(this::getLoadingTallyCnInfo));
        routes.put("Transaction/SubmitLoadingTally", tx(this::submitLoadingTally));
        routes.put("Transaction/GetPendingTruckLoading", tx(this::getPendingTruckLoading));
        routes.put("Transaction/GetBrokerName", req -> names("brokers", req));
        routes.put("Transaction/GetLUPersonName", req -> names("luPersons", req));
        routes.put("Transaction/GetTruckLoadingCnInfo", tx(this::getTruckLoadingCnInfo));
        routes.put("Transaction/TruckLoadingPacketPlus", tx(this::truckLoadingPacketPlus));
        routes.put("Transaction/SubmitTruckLoading", tx(this::submitTruckLoading));
        routes.put("Transaction/ArrivalManifestDetails", tx(this::arrivalManifestDetails));
        routes.put("Transaction/GenerateArrivalConsignments", tx(this::generateArrivalConsignments));
        routes.put("Transaction/FetchArrivalConsignments", tx(this::fetchArrivalConsignments));
        routes.put("Transaction/TruckUnLoadingPacketPlus", tx(this::truckUnLoadingPacketPlus));
        routes.put("Transaction/SubmitTruckUnLoading", tx(this::submitTruckUnLoading));
        routes.put("Transaction/GetCnStatus", tx(this::getCnStatus));
        routes.put("Transaction/UpdateStickerValue", tx(this::updateStickerValue));
        routes.put("Transaction/InsertStickerLog", tx(this::insertStickerLog));
    }

    /** Reloads the data file, dropping every change made since. */
    public synchronized void reset() throws IOException {
        try (Reader reader = Files.newBufferedReader(DIR.resolve("data.json"))) {
            data = new JsonParser().parse(reader).getAsJsonObject();
        }
        dbs.clear();
        for (JsonElement c : data.getAsJsonArray("companies")) {
            for (JsonElement y : c.getAsJsonObject().getAsJsonArray("Years")) {
                // TransMtc + CoCode[1..3) + AcYear[2..4) + AcYear[7..9), as the app derives it
                String coCode = str(c.getAsJsonObject(), "CoCode");
                String acYear = str(y.getAsJsonObject(), "AcYear");
                String name = "TransMtc" + coCode.substring(1, 3) + acYear.substring(2, 4) + acYear.substring(7, 9);
                JsonObject db = new JsonObject();
                JsonArray cns = data.getAsJsonObject("cns").getAsJsonArray(name);
                db.add("cns", cns == null ? new JsonArray() : cns);
                db.add("tallies", new JsonArray());
                db.add("manifests", new JsonArray());
                dbs.put(name, db);
            }
        }
    }

    /** The live transaction data of one TransDb, for a caller in the same process. */
    public synchronized JsonObject db(String transDb) {
        return dbs.get(transDb);
    }

    /** A transaction endpoint: refused unless TransDb names a known transaction database. */
    private Function<JsonObject, JsonObject> tx(BiFunction<JsonObject, JsonObject, JsonObject> handler) {
        return req -> dbs.containsKey(str(req, "TransDb")) ? handler.apply(dbs.get(str(req, "TransDb")), req)
                : refuse("Unknown transaction database " + str(req, "TransDb") + ".");
    }

    public static void main(String[] args) throws IOException {
        ApiStub stub = new ApiStub();
        int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API stub listening on http://127.0.0.1:" + port + "/App/");
    }

    /** Starts listening on 127.0.0.1 (port 0 picks a free one) and returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/App/", exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException | IOException | Error e) {
                e.printStackTrace();
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            }
        });
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        if (path.startsWith("/App/img/")) {
            Path image = DIR.resolve(path.substring("/App/img/".length()).replace("/", ""));
            send(exchange, Files.exists(image) ? 200 : 404, "image/png",
                    Files.exists(image) ? Files.readAllBytes(image) : new byte[0]);
            return;
        }
        String route = path.replaceFirst("^/App/Api/", "").replaceFirst("\\.php$", "");
        Function<JsonObject, JsonObject> handler = routes.get(route);
        if (route.equals("Report/GetScanMissingStatement")) {
            byte[] report;
            synchronized (this) {
                report = scanMissingStatement(new JsonParser().parse(new String(exchange.getRequestBody().readAllBytes(),
                        StandardCharsets.UTF_8)).getAsJsonObject());
            }
            // a refusal is an HTTP error status, as the app reads it
            send(exchange, report == null ? 400 : 200, XLSX, report == null ? new byte[0] : report);
            return;
        }
        if (handler == null) {
            send(exchange, 404, "text/plain", ("No endpoint " + path).getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] body = exchange.getRequestBody().readAllBytes();
        JsonObject request = body.length == 0 ? new JsonObject()
                : new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        request.addProperty("_host", exchange.getRequestHeaders().getFirst("Host"));
        JsonObject response;
        synchronized (this) {
            response = handler.apply(request);
        }
        send(exchange, 200, "application/json", gson.toJson(response).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    // ---- helpers ----

    static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static int num(JsonObject o, String key) {
        try {
            return Integer.parseInt(str(o, key).trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /** The row colour for packets done out of a total: none, some or all. */
    static String color(int done, int total) {
        return done == 0 ? "#FFCDD2" : done < total ? "#FFF59D" : "#C8E6C9";
    }

    static JsonObject ok(String message) {
        JsonObject o = new JsonObject();
        o.addProperty("Success", true);
        o.addProperty("Message", message);
        return o;
    }

    static JsonObject refuse(String message) {
        JsonObject o = ok(message);
        o.addProperty("Success", false);
        return o;
    }

    private JsonObject find(JsonArray array, String key, String value) {
        for (JsonElement e : array) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The entries of a data-file list whose key starts with the given text, ignoring case. */
    private JsonArray startingWith(String list, String key, String prefix) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            if (str(e.getAsJsonObject(), key).toUpperCase().startsWith(prefix.trim().toUpperCase())) {
                found.add(e);
            }
        }
        return found;
    }

    private JsonObject company(String coCode) {
        return find(data.getAsJsonArray("companies"), "CoCode", coCode);
    }

    private String branchName(String branchCode) {
        for (JsonElement c : data.getAsJsonArray("companies")) {
            JsonObject branch = find(c.getAsJsonObject().getAsJsonArray("Branches"), "BranchCode", branchCode);
            if (branch != null) {
                return str(branch, "BranchName");
            }
        }
        return branchCode;
    }

    /** Code and Name of the entries of a data-file list at one branch whose name contains the text. */
    private JsonArray namesAtBranch(String list, String branchCode, String name) {
        JsonArray found = new JsonArray();
        for (JsonElement e : data.getAsJsonArray(list)) {
            JsonObject item = e.getAsJsonObject();
            if (str(item, "Branch").equals(branchCode) && str(item, "Name").toUpperCase().contains(name.trim().toUpperCase())) {
                JsonObject code = new JsonObject();
                code.addProperty("Code", str(item, "Code"));
                code.addProperty("Name", str(item, "Name"));
                found.add(code);
            }
        }
        return found;
    }

    private JsonObject user(String userCode) {
        return find(data.getAsJsonArray("users"), "UserCode", userCode);
    }

    // ---- Login and settings ----

    private JsonObject login(JsonObject req) {
        JsonObject user = find(data.getAsJsonArray("users"), "UserId", str(req, "UserId"));
        if (user == null || !str(user, "Password").equals(str(req, "Password"))) {
            return refuse("Invalid user id or password.");
        }
        JsonArray companies = new JsonArray();
        for (String coCode : user.getAsJsonObject("Branches").keySet()) {
            JsonObject co = company(coCode);
            JsonObject c = new JsonObject();
            c.addProperty("CoCode", coCode);
            c.addProperty("CoName", str(co, "CoName"));
            companies.add(c);
        }
        JsonObject res = ok("Login successful.");
        res.addProperty("UserCode", str(user, "UserCode"));
        res.addProperty("UserName", str(user, "UserName"));
        res.add("Companies", companies);
        return res;
    }

    private JsonObject getYear(JsonObject req) {
        JsonObject co = company(str(req, "CoCode"));
        if (co == null) {
            return refuse("Unknown company.");
        }
        JsonObject res = ok("Years found.");
        res.add("AccountingYears", co.getAsJsonArray("Years"));
        return res;
    }

    private JsonObject getBranch(JsonObject req) {
        JsonObject co = company(str(req, "CoCode"));
        JsonObject user = user(str(req, "UserCode"));
        if (co == null || user == null || !user.getAsJsonObject("Branches").has(str(co, "CoCode"))
                || find(co.getAsJsonArray("Years"), "YearCode", str(req, "YearCode")) == null) {
            return refuse("No branches for this user, company and year.");
        }
        JsonArray allowed = user.getAsJsonObject("Branches").getAsJsonArray(str(co, "CoCode"));
        JsonArray branches = new JsonArray();
        for (JsonElement b : co.getAsJsonArray("Branches")) {
            if (allowed.contains(b.getAsJsonObject().get("BranchCode"))) {
                branches.add(b);
            }
        }
        JsonObject res = ok("Branches found.");
        res.add("Branches", branches);
        return res;
    }

    private JsonObject getFooterInfo(JsonObject req) {
        JsonObject res = ok("Footer info.");
        JsonObject footer = data.getAsJsonObject("footer");
        String base = "http://" + str(req, "_host") + "/App/";
        res.addProperty("CopyrightText", str(footer, "CopyrightText"));
        res.addProperty("ContactInfo", str(footer, "ContactInfo"));
        res.addProperty("ImageUrl", base + str(footer, "ImageUrl"));
        res.addProperty("CenterImage", base + str(footer, "CenterImage"));
        return res;
    }

    // ---- QR labels ----

    private JsonObject cn(JsonObject db, String cnNo) {
        return find(db.getAsJsonArray("cns"), "CnNo", cnNo);
    }

    private JsonObject getCnStatus(JsonObject db, JsonObject req) {
        JsonObject cn = cn(db, str(req, "CnNo"));
        if (cn == null) {
            return refuse("CN " + str(req, "CnNo") + " not found.");
        }
        JsonObject res = ok("CN found.");
        res.addProperty("Brn_Cd", str(cn, "Branch"));
        res.addProperty("CnNo", str(cn, "CnNo"));
        res.addProperty("PrevDate", str(cn, "Date"));
        res.addProperty("DestiFrom", str(cn, "From"));
        res.addProperty("DestiTo", str(cn, "To"));
        res.addProperty("Packet", num(cn, "Packet"));
        res.addProperty("Mode", str(cn, "Mode"));
        res.addProperty("Marka", str(cn, "Marka"));
        res.addProperty("FromSl", num(cn, "Printed"));
        res.addProperty("PrintType", num(cn, "Printed") >= num(cn, "Packet") ? "DUPLICATE" : "ORIGINAL");
        return res;
    }

    private JsonObject updateStickerValue(JsonObject db, JsonObject req) {
        JsonObject cn = cn(db, str(req, "CnNo"));
        int serial = num(req, "PacketCount");
        if (cn == null) {
            return refuse("CN " + str(req, "CnNo") + " not found.");
        }
        if (serial < 1 || serial > num(cn, "Packet")) {
            return refuse("Serial " + serial + " is outside 1.." + num(cn, "Packet") + ".");
        }
        cn.addProperty("Printed", Math.max(serial, num(cn, "Printed")));
        return ok("Printed up to serial " + num(cn, "Printed") + ".");
    }

    private JsonObject insertStickerLog(JsonObject db, JsonObject req) {
        JsonObject cn = cn(db, str(req, "CnNo"));
        int serial = num(req, "PacketCount");
        if (cn == null || serial < 1 || serial > num(cn, "Packet")) {
            return refuse("No such packet to reprint.");
        }
        if (!cn.has("Reprints")) {
            cn.add("Reprints", new JsonArray());
        }
        JsonObject log = new JsonObject();
        log.addProperty("Serial", serial);
        log.addProperty("UserCode", str(req, "UserCode"));
        cn.getAsJsonArray("Reprints").add(log);
        return ok("Reprint of serial " + serial + " logged.");
    }

    // ---- Quick booking ----

    private JsonObject getDestination(JsonObject req) {
        JsonArray names = new JsonArray();
        for (JsonElement e : startingWith("destinations", "Name", str(req, "partialName"))) {
            if (!str(e.getAsJsonObject(), "Name").equalsIgnoreCase(str(req, "otherLocation"))) {
                JsonObject item = new JsonObject();
                item.addProperty("Name", str(e.getAsJsonObject(), "Name"));
                names.add(item);
            }
        }
        JsonObject res = ok(names.size() + " destinations.");
        res.add("Destinations", names);
        return res;
    }

    private JsonObject getProduct(JsonObject req) {
        JsonObject res = ok("Products.");
        res.add("Products", startingWith("products", "Name", str(req, "partialName")));
        return res;
    }

    private JsonObject submitQuickBooking(JsonObject db, JsonObject req) {
        String cnNo = str(req, "CNoteNo");
        int packets = num(req, "PacketCount");
        if (cn(db, cnNo) != null) {
            return refuse("CN " + cnNo + " is already booked.");
        }
        if (packets <= 0) {
            return refuse("Packet count must be a positive number.");
        }
        for (String key : new String[] {"FromLocation", "ToLocation"}) {
            if (find(data.getAsJsonArray("destinations"), "Name", str(req, key)) == null) {
                return refuse("Unknown destination " + str(req, key) + ".");
            }
        }
        if (find(data.getAsJsonArray("products"), "Name", str(req, "PacketMode")) == null) {
            return refuse("Unknown packet mode " + str(req, "PacketMode") + ".");
        }
        JsonObject cn = new JsonObject();
        cn.addProperty("CnNo", cnNo);
        cn.addProperty("Branch", str(req, "BranchCode"));
        cn.addProperty("Date", str(req, "CNoteDate"));
        cn.addProperty("From", str(req, "FromLocation").toUpperCase());
        cn.addProperty("To", str(req, "ToLocation").toUpperCase());
        cn.addProperty("Packet", packets);
        cn.addProperty("Mode", str(req, "PacketMode").toUpperCase());
        cn.addProperty("Marka", str(req, "PrivateMarka"));
        // the app prints every label once the booking is saved
        cn.addProperty("Printed", packets);
        cn.addProperty("Weight", 0);
        cn.addProperty("Freight", 0);
        cn.addProperty("CnType", "PAID");
        cn.addProperty("Consignee", "");
        cn.addProperty("UserCode", str(req, "UserCode"));
        db.getAsJsonArray("cns").add(cn);
        return ok("CN " + cnNo + " booked with " + packets + " packets.");
    }

    // ---- Loading tally ----

    private JsonObject getAllBranch(JsonObject req) {
        JsonObject co = company(str(req, "CoCode"));
        if (co == null) {
            return refuse("Unknown company.");
        }
        JsonObject res = ok("Branches found.");
        res.add("Branches", co.getAsJsonArray("Branches"));
        return res;
    }

    private JsonObject rootChecking(JsonObject req) {
        for (JsonElement route : data.getAsJsonArray("routes")) {
            if (str(route.getAsJsonObject(), "From").equals(str(req, "LoadBranch"))
                    && str(route.getAsJsonObject(), "To").equals(str(req, "TransitBranch"))) {
                return ok("Route found.");
            }
        }
        return refuse("No route from " + branchName(str(req, "LoadBranch")) + " to " + branchName(str(req, "TransitBranch")) + ".");
    }

    private JsonObject getTruckNo(JsonObject req) {
        JsonArray trucks = new JsonArray();
        for (JsonElement truck : data.getAsJsonArray("trucks")) {
            if (str(truck.getAsJsonObject(), "TruckNo").contains(str(req, "TruckNo").trim().toUpperCase())) {
                trucks.add(truck);
            }
        }
        JsonObject res = ok(trucks.size() + " trucks.");
        res.add("TruckNo", trucks);
        return res;
    }

    private JsonObject getGodown(JsonObject req) {
        JsonObject res = ok("Godowns.");
        res.add("Godowns", namesAtBranch("godowns", str(req, "BranchCode"), str(req, "Godown")));
        return res;
    }

    /** The tally whose memo no is given, if any. */
    private JsonObject tally(JsonObject db, String memoNo) {
        return find(db.getAsJsonArray("tallies"), "MemoNo", memoNo);
    }

    private boolean onATally(JsonObject db, String cnNo) {
        for (JsonElement tally : db.getAsJsonArray("tallies")) {
            if (find(tally.getAsJsonObject().getAsJsonArray("Cns"), "CnNo", cnNo) != null) {
                return true;
            }
        }
        return false;
    }

    private JsonObject getLoadingTallyCnInfo(JsonObject db, JsonObject req) {
        JsonArray list = new JsonArray();
        for (JsonElement e : db.getAsJsonArray("cns")) {
            JsonObject cn = e.getAsJsonObject();
            JsonObject destination = find(data.getAsJsonArray("destinations"), "Name", str(cn, "To"));
            if (str(cn, "Branch").equals(str(req, "LoadBranch")) && !onATally(db, str(cn, "CnNo"))
                    && destination != null && str(destination, "Branch").equals(str(req, "TransitBranch"))) {
                JsonObject item = new JsonObject();
                item.addProperty("BranchName", branchName(str(cn, "Branch")));
                item.addProperty("CnBranchCode", str(cn, "Branch"));
                item.addProperty("CnNo", str(cn, "CnNo"));
                item.addProperty("PrevDate", str(cn, "Date"));
                item.addProperty("DestiTo", str(cn, "To"));
                item.addProperty("PrivateMarka", str(cn, "Marka"));
                item.addProperty("TotPkg", num(cn, "Packet"));
                item.addProperty("GrossWeight", str(cn, "Weight"));
                item.addProperty("Freight", str(cn, "Freight"));
                list.add(item);
            }
        }
        JsonObject res = ok(list.size() + " CNs pending.");
        res.addProperty("Code", String.valueOf(1001 + db.getAsJsonArray("tallies").size()));
        res.add("CnList", list);
        return res;
    }

    private JsonObject submitLoadingTally(JsonObject db, JsonObject req) {
        String memoNo = str(req, "MemoNo");
        JsonArray cnNos = req.has("CnNo") ? req.getAsJsonArray("CnNo") : new JsonArray();
        if (memoNo.isEmpty() || tally(db, memoNo) != null) {
            return refuse("Memo no " + memoNo + " is already used.");
        }
        if (cnNos.size() == 0) {
            return refuse("No CNs to put on the tally.");
        }
        JsonArray cns = new JsonArray();
        for (int i = 0; i < cnNos.size(); i++) {
            String cnNo = cnNos.get(i).getAsString();
            if (cn(db, cnNo) == null || onATally(db, cnNo)) {
                return refuse("CN " + cnNo + " cannot go on this tally.");
            }
            JsonObject cn = new JsonObject();
            cn.addProperty("CnNo", cnNo);
            cn.addProperty("CnBranch", req.getAsJsonArray("CnBranch").get(i).getAsString());
            cn.addProperty("Pkg", req.getAsJsonArray("Pkg").get(i).getAsInt());
            cn.add("Loaded", new JsonArray());
            cns.add(cn);
        }
        JsonObject tally = new JsonObject();
        for (String key : new String[] {"MemoNo", "LoadBranch", "LoadFrom", "LoadTo", "Date", "TruckNo", "Godown", "UserCode"}) {
            tally.addProperty(key, str(req, key));
        }
        tally.addProperty("Status", "PENDING");
        tally.add("Cns", cns);
        db.getAsJsonArray("tallies").add(tally);
        return ok("Loading tally " + memoNo + " saved with " + cns.size() + " CNs.");
    }

    private JsonObject getPendingTruckLoading(JsonObject db, JsonObject req) {
        for (JsonElement e : db.getAsJsonArray("tallies")) {
            JsonObject tally = e.getAsJsonObject();
            if (str(tally, "UserCode").equals(str(req, "UserCode")) && str(tally, "Status").equals("PENDING")) {
                JsonObject godown = find(data.getAsJsonArray("godowns"), "Code", str(tally, "Godown"));
                JsonObject res = ok("Truck loading of tally " + str(tally, "MemoNo") + " for truck " + str(tally, "TruckNo") + " is pending.");
                res.addProperty("PrevDate", str(tally, "Date"));
                res.addProperty("TruckNo", str(tally, "TruckNo"));
                res.addProperty("Name", godown == null ? "" : str(godown, "Name"));
                res.addProperty("GodownCode", str(tally, "Godown"));
                res.addProperty("Brn_Cd", str(tally, "LoadBranch"));
                res.addProperty("Brn_Nm", branchName(str(tally, "LoadBranch")));
                res.addProperty("Code", str(tally, "MemoNo"));
                return res;
            }
        }
        return refuse("No pending truck loading.");
    }

    // ---- Truck loading ----

    private JsonObject names(String list, JsonObject req) {
        JsonObject res = ok("Names.");
        res.add("Names", namesAtBranch(list, str(req, "BranchCode"), str(req, "Name")));
        return res;
    }

    private JsonObject pendingTally(JsonObject db, String key, String value) {
        for (JsonElement e : db.getAsJsonArray("tallies")) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value) && str(e.getAsJsonObject(), "Status").equals("PENDING")) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject getTruckLoadingCnInfo(JsonObject db, JsonObject req) {
        JsonObject tally = pendingTally(db, "TruckNo", str(req, "TruckNo"));
        if (tally == null || !str(tally, "LoadBranch").equals(str(req, "Branch"))) {
            return refuse("No pending loading tally for truck " + str(req, "TruckNo") + " at this branch.");
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : tally.getAsJsonArray("Cns")) {
            JsonObject onTally = e.getAsJsonObject();
            JsonObject cn = cn(db, str(onTally, "CnNo"));
            int loaded = onTally.getAsJsonArray("Loaded").size();
            float share = (float) loaded / num(cn, "Packet");
            JsonObject item = new JsonObject();
            item.addProperty("CnBrnCd", str(cn, "Branch"));
            item.addProperty("CnNo", str(cn, "CnNo"));
            item.addProperty("PrevDate", str(cn, "Date"));
            item.addProperty("DestiTo", str(cn, "To"));
            item.addProperty("PrivateMarka", str(cn, "Marka"));
            item.addProperty("BranchName", branchName(str(cn, "Branch")));
            item.addProperty("CnType", str(cn, "CnType"));
            item.addProperty("WeightType", "ACTUAL");
            item.addProperty("Color", color(loaded, num(onTally, "Pkg")));
            item.addProperty("CnPacket", num(cn, "Packet"));
            item.addProperty("Packet", num(onTally, "Pkg"));
            item.addProperty("DespQty", loaded);
            item.addProperty("GrossWeight", cn.get("Weight").getAsFloat());
            item.addProperty("NetAmount", cn.get("Freight").getAsFloat());
            item.addProperty("DespWeight", cn.get("Weight").getAsFloat() * share);
            item.addProperty("DespChgWeight", cn.get("Weight").getAsFloat() * share);
            item.addProperty("DespFreight", cn.get("Freight").getAsFloat() * share);
            list.add(item);
        }
        JsonObject res = ok(list.size() + " CNs on tally " + str(tally, "MemoNo") + ".");
        res.addProperty("LtNo", str(tally, "MemoNo"));
        res.addProperty("DestiFrom", str(tally, "LoadFrom"));
        res.addProperty("DestiTo", branchName(str(tally, "LoadTo")));
        res.add("CnList", list);
        return res;
    }

    /** Marks the scanned serial of a CN on a tally or manifest as done; the refusal, or null. */
    private String markPacket(JsonArray cns, String listName, JsonObject req, String doneKey,
                              BiPredicate<JsonObject, Integer> isPacket) {
        String cnNo = str(req, "CnNo");
        int serial = num(req, "CnSerial");
        JsonObject cn = find(cns, "CnNo", cnNo);
        if (cn == null) {
            return "CN " + cnNo + " is not on " + listName + ".";
        }
        if (!isPacket.test(cn, serial)) {
            return "Serial " + serial + " is not a packet of CN " + cnNo + " on " + listName + ".";
        }
        JsonArray done = cn.getAsJsonArray(doneKey);
        if (done.contains(new JsonPrimitive(serial))) {
            return "Packet " + serial + " of CN " + cnNo + " is already scanned.";
        }
        done.add(serial);
        return null;
    }

    private JsonObject truckLoadingPacketPlus(JsonObject db, JsonObject req) {
        JsonObject tally = pendingTally(db, "MemoNo", str(req, "MemoNo"));
        if (tally == null) {
            return refuse("Tally " + str(req, "MemoNo") + " is not pending.");
        }
        String refusal = markPacket(tally.getAsJsonArray("Cns"), "tally " + str(req, "MemoNo"), req, "Loaded",
                (cn, serial) -> serial >= 1 && serial <= num(cn, "Pkg"));
        return refusal != null ? refuse(refusal) : ok("Packet " + num(req, "CnSerial") + " of CN " + str(req, "CnNo") + " loaded.");
    }

    private JsonObject submitTruckLoading(JsonObject db, JsonObject req) {
        JsonObject tally = pendingTally(db, "MemoNo", str(req, "LtNo"));
        if (tally == null) {
            return refuse("Tally " + str(req, "LtNo") + " is not pending.");
        }
        JsonArray cns = new JsonArray();
        for (JsonElement e : tally.getAsJsonArray("Cns")) {
            JsonObject onTally = e.getAsJsonObject();
            if (onTally.getAsJsonArray("Loaded").size() > 0) {
                JsonObject cn = new JsonObject();
                cn.addProperty("CnNo", str(onTally, "CnNo"));
                cn.addProperty("CnBranch", str(onTally, "CnBranch"));
                cn.add("Dispatched", onTally.getAsJsonArray("Loaded"));
                cn.add("Arrived", new JsonArray());
                cns.add(cn);
            }
        }
        if (cns.size() == 0) {
            return refuse("No packet of tally " + str(req, "LtNo") + " is loaded.");
        }
        JsonObject manifest = req.deepCopy();
        manifest.remove("_host");
        String mfNo = String.valueOf(2001 + db.getAsJsonArray("manifests").size());
        manifest.addProperty("MfNo", mfNo);
        manifest.add("Cns", cns);
        db.getAsJsonArray("manifests").add(manifest);
        tally.addProperty("Status", "LOADED");
        return ok("Truck loading saved as manifest " + mfNo + ".");
    }

    // ---- Truck unloading ----

    private JsonObject manifest(JsonObject db, String mfNo) {
        return find(db.getAsJsonArray("manifests"), "MfNo", mfNo);
    }

    /** The manifest of that MF no and branch whose arrival is open, else the refusal message. */
    private Object openArrival(JsonObject db, String mfNo, String mfBranch) {
        JsonObject manifest = manifest(db, mfNo);
        if (manifest == null || (mfBranch != null && !str(manifest, "MfBranch").equals(mfBranch))) {
            return "Manifest " + mfNo + " not found.";
        }
        if (!manifest.has("Arrival")) {
            return "The arrival of manifest " + mfNo + " is not open.";
        }
        if (str(manifest.getAsJsonObject("Arrival"), "Status").equals("CLOSED")) {
            return "Manifest " + mfNo + " is already unloaded.";
        }
        return manifest;
    }

    private JsonObject arrivalManifestDetails(JsonObject db, JsonObject req) {
        JsonObject manifest = manifest(db, str(req, "MfNo"));
        if (manifest == null || !str(manifest, "MfBranch").equals(str(req, "MfBranch"))) {
            return refuse("Manifest " + str(req, "MfNo") + " of " + branchName(str(req, "MfBranch")) + " not found.");
        }
        JsonObject res = ok("Manifest found.");
        res.addProperty("TruckNo", str(manifest, "TruckNo"));
        res.addProperty("MfDate", str(manifest, "Date"));
        res.addProperty("DestiTo", str(manifest, "To"));
        return res;
    }

    private JsonObject generateArrivalConsignments(JsonObject db, JsonObject req) {
        JsonObject manifest = manifest(db, str(req, "MfNo"));
        if (manifest == null || !str(manifest, "MfBranch").equals(str(req, "MfBranch"))) {
            return refuse("Manifest " + str(req, "MfNo") + " not found.");
        }
        if (manifest.has("Arrival")) {
            return str(manifest.getAsJsonObject("Arrival"), "Status").equals("CLOSED")
                    ? refuse("Manifest " + str(req, "MfNo") + " is already unloaded.") : ok("Arrival already open.");
        }
        JsonObject arrival = req.deepCopy();
        arrival.remove("_host");
        arrival.addProperty("Status", "OPEN");
        manifest.add("Arrival", arrival);
        return ok("Arrival opened.");
    }

    private JsonObject fetchArrivalConsignments(JsonObject db, JsonObject req) {
        Object found = openArrival(db, str(req, "MfNo"), str(req, "MfBranch"));
        if (found instanceof String) {
            return refuse((String) found);
        }
        JsonArray list = new JsonArray();
        for (JsonElement e : ((JsonObject) found).getAsJsonArray("Cns")) {
            JsonObject onManifest = e.getAsJsonObject();
            JsonObject cn = cn(db, str(onManifest, "CnNo"));
            int dispatched = onManifest.getAsJsonArray("Dispatched").size();
            int arrived = onManifest.getAsJsonArray("Arrived").size();
            float weight = cn.get("Weight").getAsFloat() / num(cn, "Packet");
            JsonObject item = new JsonObject();
            item.addProperty("CnNo", str(cn, "CnNo"));
            item.addProperty("CnBrnCd", str(cn, "Branch"));
            item.addProperty("CnBrnNm", branchName(str(cn, "Branch")));
            item.addProperty("CnDate", str(cn, "Date"));
            item.addProperty("Consignee", str(cn, "Consignee"));
            item.addProperty("DestiTo", str(cn, "To"));
            item.addProperty("PrivateMarka", str(cn, "Marka"));
            item.addProperty("ChalDespQty", dispatched);
            item.addProperty("ChalDespWeight", weight * dispatched);
            item.addProperty("ArrvQty", arrived);
            item.addProperty("ArrvWeight", weight * arrived);
            item.addProperty("Color", color(arrived, dispatched));
            list.add(item);
        }
        JsonObject res = ok(list.size() + " CNs on manifest " + str(req, "MfNo") + ".");
        res.add("CnList", list);
        return res;
    }

    private JsonObject truckUnLoadingPacketPlus(JsonObject db, JsonObject req) {
        Object found = openArrival(db, str(req, "MemoNo"), null);
        if (found instanceof String) {
            return refuse((String) found);
        }
        String refusal = markPacket(((JsonObject) found).getAsJsonArray("Cns"), "manifest " + str(req, "MemoNo"), req, "Arrived",
                (cn, serial) -> cn.getAsJsonArray("Dispatched").contains(new JsonPrimitive(serial)));
        return refusal != null ? refuse(refusal) : ok("Packet " + num(req, "CnSerial") + " of CN " + str(req, "CnNo") + " arrived.");
    }

    private JsonObject submitTruckUnLoading(JsonObject db, JsonObject req) {
        Object found = openArrival(db, str(req, "MfNo"), str(req, "MfBranch"));
        if (found instanceof String) {
            return refuse((String) found);
        }
        JsonObject arrival = req.deepCopy();
        arrival.remove("_host");
        arrival.addProperty("Status", "CLOSED");
        ((JsonObject) found).add("Arrival", arrival);
        return ok("Arrival of manifest " + str(req, "MfNo") + " saved.");
    }

    // ---- Scan missing statement ----

    /**
     * One row per packet serial that missed a scan: on a loaded tally's CN but not loaded, or
     * dispatched on an unloaded manifest but not arrived. Null for an unknown TransDb.
     */
    private byte[] scanMissingStatement(JsonObject req) throws IOException {
        JsonObject db = dbs.get(str(req, "TransDb"));
        if (db == null) {
            return null;
        }
        List<String[]> rows = new ArrayList<>();
        for (JsonElement e : db.getAsJsonArray("tallies")) {
            JsonObject tally = e.getAsJsonObject();
            for (JsonElement c : str(tally, "Status").equals("LOADED") ? tally.getAsJsonArray("Cns") : new JsonArray()) {
                for (int serial = 1; serial <= num(c.getAsJsonObject(), "Pkg"); serial++) {
                    if (!c.getAsJsonObject().getAsJsonArray("Loaded").contains(new JsonPrimitive(serial))) {
                        rows.add(missingRow(db, str(tally, "LoadBranch"), str(c.getAsJsonObject(), "CnNo"), serial, str(tally, "UserCode")));
                    }
                }
            }
        }
        for (JsonElement e : db.getAsJsonArray("manifests")) {
            JsonObject arrival = e.getAsJsonObject().getAsJsonObject("Arrival");
            if (arrival == null || !str(arrival, "Status").equals("CLOSED")) {
                continue;
            }
            for (JsonElement c : e.getAsJsonObject().getAsJsonArray("Cns")) {
                for (JsonElement serial : c.getAsJsonObject().getAsJsonArray("Dispatched")) {
                    if (!c.getAsJsonObject().getAsJsonArray("Arrived").contains(serial)) {
                        rows.add(missingRow(db, str(arrival, "Branch"), str(c.getAsJsonObject(), "CnNo"), serial.getAsInt(), str(arrival, "UserCode")));
                    }
                }
            }
        }
        try (XSSFWorkbook workbook = new XSSFWorkbook(); ByteArrayOutputStream out = new ByteArrayOutputStream()) {
            Sheet sheet = workbook.createSheet("Scan Missing");
            sheet.createRow(0).createCell(0).setCellValue(str(req, "CoName"));
            rows.add(0, new String[] {"Branch", "CN No", "Date", "Serial No", "Booking From", "Destination", "User"});
            for (int r = 0; r < rows.size(); r++) {
                Row row = sheet.createRow(r + 1);
                for (int col = 0; col < rows.get(r).length; col++) {
                    row.createCell(col).setCellValue(rows.get(r)[col]);
                }
            }
            workbook.write(out);
            return out.toByteArray();
        }
    }

    private String[] missingRow(JsonObject db, String branchCode, String cnNo, int serial, String userCode) {
        JsonObject cn = cn(db, cnNo);
        JsonObject user = user(userCode);
        return new String[] {branchName(branchCode), cnNo, str(cn, "Date"), String.valueOf(serial), str(cn, "From"),
                str(cn, "To"), user == null ? userCode : str(user, "UserName")};
    }
}
