/*
 * Local stand-in of the parking API server (the app's backend, which can't be had). A JDK HttpServer on
 * 127.0.0.1 keeps its data in memory, seeded from localserver/seed.json: one vendor (parking), staff logins
 * with capability maps, vehicle types, fares, entry collection rules, pass rates, plan, wallet and invoice.
 * Staff API: POST staff/<op> with the form field "request" = JSON text (also taken from the query string or a
 * multipart text part); reply {"response":{"error_code":200|...,"message":"...", ...}}. Later calls carry the
 * login token as "Authorization: Bearer <token>". The UPI payment service (payments/upi, payments/wallet) is
 * a billing stand-in: its orders stay pending; only markPaid, a test's own call, marks one paid.
 */
package localserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

public final class ParkingServer {
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    private static final int PAGE_SIZE = 20;
    private static final String MONEY = "[0-9]{1,9}(\\.[0-9]{1,2})?";
    private static final Pattern PART_NAME = Pattern.compile("(?<![a-z])name=\"([^\"]*)\"", Pattern.CASE_INSENSITIVE);
    private static final DateTimeFormatter PASS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");

    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonParser parser = new JsonParser();
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    private final JsonObject seed;
    private final Map<String, JsonObject> tokens = new HashMap<>();
    private final List<String> disabled = new ArrayList<>();
    private final List<Map<String, Object>> entries = new ArrayList<>();
    private final List<Map<String, Object>> receipts = new ArrayList<>();
    private final List<Map<String, Object>> passes = new ArrayList<>();
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    private final Map<String, Object> invoice = new LinkedHashMap<>();
    private BigDecimal wallet;
    private int nextBooking = 1001, nextSerial = 1, nextReceipt = 1, nextPass = 1;

    private ParkingServer(int port) throws IOException {
        seed = parser.parse(new InputStreamReader(ParkingServer.class.getResourceAsStream("/localserver/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject();
        wallet = new BigDecimal(seed.get("wallet_balance").getAsString());
        seed.getAsJsonObject("invoice").entrySet().forEach(e -> invoice.put(e.getKey(), e.getValue().getAsString()));
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static ParkingServer start(int port) {
        try {
            return new ParkingServer(port);
        } catch (IOException e) {
            throw new IllegalStateException("Parking server could not start on port " + port, e);
        }
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    /** Marks a payment order succeeded, as the payment provider would; a wallet order tops up the wallet. */
    public synchronized void markPaid(String requestId) {
        Map<String, Object> order = orders.get(requestId);
        if (order == null) throw new IllegalArgumentException("No payment order " + requestId);
        if ("succeeded".equals(order.get("status"))) return;
        order.put("status", "succeeded");
        order.put("reference_id", "UTR" + (100000000000L + random.nextInt(900000000)));
        order.put("payment_id", "pay_" + hex(7));
        if ("wallet".equals(order.get("kind"))) wallet = wallet.add(new BigDecimal((Integer) order.get("amount")));
    }

    /** Disables a staff login; its profile then reads login_status "0". */
    public synchronized void disableStaff(String userLogin) {
        disabled.add(userLogin);
    }

    public synchronized List<Map<String, Object>> entries() {
        return copy(entries);
    }

    public synchronized List<Map<String, Object>> passes() {
        return copy(passes);
    }

    public static void main(String[] args) throws InterruptedException {
        ParkingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Parking API server listening on " + server.baseUrl());
        Thread.currentThread().join();
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            synchronized (this) {
                if (path.startsWith("payments/")) payment(ex, path, body);
                else staffApi(ex, path, body);
            }
        } catch (Exception e) {
            send(ex, 500, envelope(error(500, "Server error: " + e)));
        } finally {
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        byte[] out = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static Map<String, Object> envelope(Map<String, Object> response) {
        Map<String, Object> body = new LinkedHashMap<>();
        body.put("response", response);
        return body;
    }

    private static Map<String, Object> ok(String message) {
        return error(200, message);
    }

    private static Map<String, Object> error(int code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("error_code", code);
        r.put("message", message);
        return r;
    }

    private static boolean failed(Map<String, Object> r) {
        return !Integer.valueOf(200).equals(r.get("error_code"));
    }

    /** The "request" JSON from the query string, a urlencoded form or a multipart part; else a raw JSON body. */
    private JsonObject request(HttpExchange ex, byte[] body, Map<String, byte[]> files) {
        Map<String, String> fields = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        if (query != null) urlDecode(query, fields);
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase(Locale.ROOT);
        if (type.startsWith("multipart/")) multipart(body, ex.getRequestHeaders().getFirst("Content-Type"), fields, files);
        else if (type.startsWith("application/x-www-form-urlencoded"))
            urlDecode(new String(body, StandardCharsets.UTF_8), fields);
        String raw = fields.get("request");
        if (raw == null) {
            String text = new String(body, StandardCharsets.UTF_8).trim();
            raw = text.startsWith("{") ? text : "{}";
        }
        JsonElement json = parser.parse(raw);
        if (json.isJsonPrimitive()) json = parser.parse(json.getAsString());
        JsonObject object = json.getAsJsonObject();
        if (object.has("request") && object.get("request").isJsonPrimitive())
            object = parser.parse(object.get("request").getAsString()).getAsJsonObject();
        if (object.has("nameValuePairs") && object.get("nameValuePairs").isJsonObject())
            object = object.getAsJsonObject("nameValuePairs");
        return object;
    }

    private static void urlDecode(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq), value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
    }

    private static void multipart(byte[] body, String contentType, Map<String, String> fields, Map<String, byte[]> files) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) return;
        String all = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : all.split(Pattern.quote("--" + b.group(1)))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String head = part.substring(0, split), content = part.substring(split + 4);
            if (content.endsWith("\r\n")) content = content.substring(0, content.length() - 2);
            Matcher name = PART_NAME.matcher(head);
            if (!name.find()) continue;
            byte[] bytes = content.getBytes(StandardCharsets.ISO_8859_1);
            if (head.toLowerCase(Locale.ROOT).contains("filename=")) files.put(name.group(1), bytes);
            else fields.put(name.group(1), new String(bytes, StandardCharsets.UTF_8));
        }
    }

    private String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        return header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : "";
    }

    // ---- staff API ----

    private static final List<String> OPS = Arrays.asList("login", "profile", "logout", "collection_policy",
            "vehicle_in", "vehicle_in_photo", "monthly_pass", "fare_info", "vehicle_history", "records", "drawer",
            "plan_payment");

    private void staffApi(HttpExchange ex, String path, byte[] body) throws IOException {
        String op = path.startsWith("staff/") ? path.substring(6) : path;
        if (!OPS.contains(op)) {
            send(ex, 404, envelope(error(404, "Unknown API: " + path)));
            return;
        }
        Map<String, byte[]> files = new HashMap<>();
        JsonObject req;
        try {
            req = request(ex, body, files);
        } catch (RuntimeException e) {
            send(ex, 400, envelope(error(400, "Invalid request.")));
            return;
        }
        Map<String, Object> r;
        String token = bearer(ex);
        JsonObject staff = tokens.get(token);
        if (op.equals("login")) r = login(req);
        else if (staff == null) r = error(401, "Your session has expired. Please sign in again.");
        else if (op.equals("profile")) {
            r = ok("Profile loaded.");
            r.put("token", token);
            r.put("result", result(staff));
        } else if (op.equals("logout")) {
            tokens.remove(token);
            r = ok("Logged out successfully.");
        } else if (disabled.contains(str(staff, "user_login"))) {
            r = error(403, "Your staff account is disabled. Contact the parking owner.");
        } else {
            switch (op) {
                case "collection_policy": r = quote(staff, req); break;
                case "vehicle_in": case "vehicle_in_photo": r = vehicleIn(staff, req, files.get("vehicle_image")); break;
                case "monthly_pass": r = monthlyPass(staff, req); break;
                case "fare_info": r = fareInfo(req); break;
                case "vehicle_history": r = vehicleHistory(); break;
                case "records": r = records(staff, req); break;
                case "drawer": r = drawer(ok("Drawer loaded.")); break;
                default: r = planPayment(req);
            }
        }
        Map<String, Object> out = envelope(r);
        if (op.equals("monthly_pass")) {
            r.put("errorCode", r.get("error_code"));
            out.put("msg", r.get("message"));
        }
        send(ex, 200, out);
    }

    private Map<String, Object> login(JsonObject req) {
        String user = str(req, "user_login").trim();
        for (JsonElement each : seed.getAsJsonArray("staff")) {
            JsonObject staff = each.getAsJsonObject();
            if (!user.equals(str(staff, "user_login")) || !str(req, "password").equals(str(staff, "password"))) continue;
            if (disabled.contains(user)) return error(403, "Your staff account is disabled. Contact the parking owner.");
            String token = hex(32);
            tokens.put(token, staff);
            Map<String, Object> r = ok("Login successful.");
            r.put("token", token);
            r.put("result", result(staff));
            return r;
        }
        return error(400, "Invalid user name or password.");
    }

    private Map<String, Object> result(JsonObject staff) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String key : new String[]{"staff_id", "staff_name", "profile_image"}) r.put(key, str(staff, key));
        r.put("login_status", disabled.contains(str(staff, "user_login")) ? "0" : str(staff, "login_status"));
        r.put("vendor_details", seed.get("vendor"));
        r.put("fare_info_price", seed.get("fare_info_price"));
        r.put("capabilities", staff.get("capabilities"));
        r.put("default_vehicles", seed.get("default_vehicles"));
        r.put("blocked_vehicles", seed.get("blocked_vehicles"));
        return r;
    }

    private static boolean allows(JsonObject staff, String capability) {
        JsonObject caps = staff.getAsJsonObject("capabilities");
        return capability == null || caps == null || (caps.has(capability) && caps.get(capability).getAsBoolean());
    }

    /** The entry collection quote for a vehicle and booking type, from the seeded rules (§3.5). */
    private Map<String, Object> quote(JsonObject staff, JsonObject req) {
        if (!allows(staff, "vehicle_in")) return error(403, "Your staff account can't record vehicle IN.");
        String booking = booking(req), type = str(req, "vehicle_type").trim().toUpperCase(Locale.ROOT);
        JsonObject rules = seed.getAsJsonObject("collection_rules");
        if (!rules.has(booking)) return error(400, "Unknown booking type: " + booking);
        if (!allows(staff, "booking_" + booking.toLowerCase(Locale.ROOT)) && !booking.equals("Direct"))
            return error(403, "Your staff account can't make " + booking + " bookings.");
        boolean staffEntry = "yes".equals(str(req, "staff_type"));
        if (staffEntry && !allows(staff, "booking_free"))
            return error(403, "Your staff account can't make free staff bookings.");
        if (!vehicleTypes().contains(type)) return error(400, "Unknown vehicle type: " + type);
        JsonObject rule = rules.getAsJsonObject(booking), amounts = rule.getAsJsonObject("entry_amount");
        String at = str(rule, "collection_at");
        String amount = amounts.has(type) ? str(amounts, type) : str(amounts, "*");
        if (amount.isEmpty()) return error(404, "No collection setting for " + type + ". Contact the parking owner.");
        Map<String, Object> r = ok("Collection settings loaded.");
        r.put("collection_at", at);
        r.put("entry_amount", staffEntry || at.equals("out") ? "0" : amount);
        return r;
    }

    private static String booking(JsonObject req) {
        String value = str(req, "parking_type").trim();
        if (value.isEmpty()) return "Direct";
        return value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1).toLowerCase(Locale.ROOT);
    }

    private List<String> vehicleTypes() {
        List<String> types = new ArrayList<>();
        seed.getAsJsonArray("default_vehicles").forEach(e -> types.add(e.getAsString()));
        return types;
    }

    private static String plate(String number) {
        return number.replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    private Map<String, Object> vehicleIn(JsonObject staff, JsonObject req, byte[] photo) {
        String number = str(req, "vehicle_number").trim();
        if (number.isEmpty()) return error(400, "Enter the vehicle number.");
        for (JsonElement blocked : seed.getAsJsonArray("blocked_vehicles"))
            if (plate(blocked.getAsString()).equals(plate(number))) return error(403, "Can't park blocked vehicle");
        Map<String, Object> quote = quote(staff, req);
        if (failed(quote)) return quote;
        if ("capture-v1".equals(str(req, "vehicle_photo_policy")) && (photo == null || photo.length == 0))
            return error(400, "A vehicle photo is required for this booking type.");
        String amount = str(req, "amount").trim().isEmpty() ? "0" : str(req, "amount").trim();
        if (!amount.matches(MONEY)) return error(400, "Invalid amount.");
        String orderId = str(req, "zoho_order_id");
        for (Map<String, Object> entry : entries)   // a repeated UPI entry returns the entry already made
            if (!orderId.isEmpty() && orderId.equals(entry.get("zoho_order_id"))) return entryReply(entry);
        long now = Instant.now().getEpochSecond();
        Map<String, Object> entry = new LinkedHashMap<>();
        for (Map.Entry<String, JsonElement> field : req.entrySet())
            entry.put(field.getKey(), field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue().toString());
        entry.put("id", String.valueOf(nextBooking));
        entry.put("booking_id", String.valueOf(nextBooking++));
        entry.put("serial_number", String.valueOf(nextSerial++));
        entry.put("vendor_id", str(seed.getAsJsonObject("vendor"), "id"));
        entry.put("staff_id", str(staff, "staff_id"));
        entry.put("staff_name", str(staff, "staff_name"));
        entry.put("vehicle_number", number);
        entry.put("vehicle_type", str(req, "vehicle_type").trim().toUpperCase(Locale.ROOT));
        entry.put("parking_type", booking(req));
        entry.put("amount", amount);
        entry.put("collection_at", quote.get("collection_at"));
        entry.put("vehicle_in_date_time", String.valueOf(now));
        entry.put("vehicle_out_date_time", "");
        entry.put("vehicle_status", "In");
        entry.put("pass_id", "");
        entry.put("photo_bytes", photo == null ? 0 : photo.length);
        for (Map<String, Object> pass : passes)
            if (plate(number).equals(plate((String) pass.get("vehicle_number"))) && activePass(pass)) entry.put("pass_id", pass.get("pass_id"));
        entries.add(entry);
        if (new BigDecimal(amount).signum() > 0 && !str(req, "payment_type").isEmpty())
            receipt(entry, str(req, "payment_type"), amount, str(req, "transaction_id"), str(req, "in_payment_id"), orderId);
        return entryReply(entry);
    }

    private Map<String, Object> entryReply(Map<String, Object> entry) {
        Map<String, Object> r = ok("Vehicle IN recorded.");
        r.put("booking_id", entry.get("booking_id"));
        r.put("serial_number", entry.get("serial_number"));
        r.put("parking_type", entry.get("parking_type"));
        if (!"".equals(entry.get("pass_id"))) r.put("note", "Monthly pass " + entry.get("pass_id"));
        else if ("out".equals(entry.get("collection_at"))) r.put("note", "Parking charges are collected at exit.");
        return r;
    }

    private static boolean activePass(Map<String, Object> pass) {
        try {
            LocalDateTime now = LocalDateTime.now(IST);
            return !now.isBefore(LocalDateTime.parse((String) pass.get("start_date"), PASS_TIME))
                    && now.isBefore(LocalDateTime.parse((String) pass.get("end_date"), PASS_TIME));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Records a payment receipt; a UPI receipt is "paid" only when its order succeeded for that amount. */
    private void receipt(Map<String, Object> of, String paymentType, String amount, String transactionId,
                         String paymentId, String orderId) {
        String status = "paid";
        if (method(paymentType).equals("UPI")) {
            Map<String, Object> order = orders.get(orderId);
            boolean confirmed = order != null && "succeeded".equals(order.get("status"))
                    && new BigDecimal(amount).compareTo(new BigDecimal((Integer) order.get("amount"))) == 0;
            status = confirmed ? "paid" : "unconfirmed";
        }
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("id", String.valueOf(nextReceipt++));
        for (String key : new String[]{"booking_id", "serial_number", "staff_id", "vehicle_number", "vehicle_type",
                "parking_type", "vehicle_in_date_time", "vehicle_out_date_time", "vehicle_status"})
            r.put(key, of.getOrDefault(key, ""));
        r.put("amount", amount);
        r.put("payment_type", paymentType.toLowerCase(Locale.ROOT));
        r.put("payment_date_time", String.valueOf(Instant.now().getEpochSecond()));
        r.put("status", status);
        r.put("transaction_id", transactionId);
        r.put("payment_id", paymentId);
        r.put("zoho_order_id", orderId);
        receipts.add(r);
    }

    private Map<String, Object> monthlyPass(JsonObject staff, JsonObject req) {
        if (!allows(staff, "monthly_pass")) return error(403, "Your staff account can't create monthly passes.");
        String number = str(req, "vehicle_number").trim(), type = str(req, "vehicle_type").trim().toUpperCase(Locale.ROOT);
        String passType = str(req, "pass_type"), amount = str(req, "amount").trim(), orderId = str(req, "zoho_order_id");
        if (number.isEmpty()) return error(400, "Enter the vehicle number.");
        if (!vehicleTypes().contains(type)) return error(400, "Unknown vehicle type: " + type);
        if (!amount.matches(MONEY)) return error(400, "Invalid pass amount.");
        if (passType.equals("Free")) {
            if (new BigDecimal(amount).signum() != 0) return error(400, "A free pass has no amount.");
        } else if (passType.equals("Paid")) {
            boolean known = false;
            if (seed.getAsJsonObject("pass_rates").has(type))
                for (JsonElement rate : seed.getAsJsonObject("pass_rates").getAsJsonArray(type))
                    known |= new BigDecimal(rate.getAsString()).compareTo(new BigDecimal(amount)) == 0;
            if (!known) return error(400, "This pass amount is not a rate of this parking. Refresh rates.");
        } else return error(400, "Unknown pass type.");
        try {
            if (!LocalDateTime.parse(str(req, "end_date"), PASS_TIME).isAfter(LocalDateTime.parse(str(req, "start_date"), PASS_TIME)))
                return error(400, "The pass must end after it starts.");
        } catch (RuntimeException e) {
            return error(400, "Invalid pass dates.");
        }
        Map<String, Object> pass = null;
        for (Map<String, Object> each : passes)   // a repeated UPI pass returns the pass already made
            if (!orderId.isEmpty() && orderId.equals(each.get("zoho_order_id"))) pass = each;
        if (pass == null) {
            pass = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> field : req.entrySet())
                pass.put(field.getKey(), field.getValue().isJsonPrimitive() ? field.getValue().getAsString() : field.getValue().toString());
            pass.put("pass_id", "P" + nextPass++);
            pass.put("vendor_id", str(seed.getAsJsonObject("vendor"), "id"));
            pass.put("staff_id", str(staff, "staff_id"));
            pass.put("vehicle_number", number);
            pass.put("vehicle_type", type);
            pass.put("created_at", String.valueOf(Instant.now().getEpochSecond()));
            passes.add(pass);
            if (passType.equals("Paid")) {
                Map<String, Object> of = new HashMap<>(pass);
                of.put("booking_id", pass.get("pass_id"));
                of.put("parking_type", "Monthly pass");
                receipt(of, str(req, "payment_type").isEmpty() ? "cash" : str(req, "payment_type"), amount,
                        str(req, "transaction_id"), str(req, "payment_id"), orderId);
            }
        }
        Map<String, Object> r = ok("Monthly pass " + pass.get("pass_id") + " created for " + number + " till " + pass.get("end_date") + ".");
        r.put("pass_id", pass.get("pass_id"));
        return r;
    }

    private Map<String, Object> fareInfo(JsonObject req) {
        String type = str(req, "vehicle_type").trim().toUpperCase(Locale.ROOT);
        if (!vehicleTypes().contains(type)) return error(400, "Unknown vehicle type: " + type);
        Map<String, Object> fares = new LinkedHashMap<>();
        fares.put("vehicle_type", type);
        fares.put("amount", str(seed.getAsJsonObject("fare_info_price"), type));
        fares.put("parking_name", str(seed.getAsJsonObject("vendor"), "parking_name"));
        Map<String, Object> r = ok("Fare loaded.");
        r.put("fares_info", fares);
        return r;
    }

    /** The vehicles currently parked in the parking, as VehicleHistoryBean objects (§3.4). */
    private Map<String, Object> vehicleHistory() {
        List<Map<String, Object>> parked = new ArrayList<>();
        for (Map<String, Object> e : entries) {
            if (!"In".equals(e.get("vehicle_status"))) continue;
            Map<String, Object> b = new LinkedHashMap<>();
            for (String key : new String[]{"id", "serial_number", "vehicle_number", "vehicle_type", "parking_type", "qr_type",
                    "pass_id", "vehicle_in_date_time", "vehicle_status"}) b.put(key, e.getOrDefault(key, ""));
            b.put("total_parking_price", e.get("amount"));
            b.put("advance_amount", e.get("amount"));
            b.put("due_parking_price", "0");
            b.put("totalTime", "");
            parked.add(b);
        }
        Map<String, Object> r = ok(parked.size() + " vehicles parked.");
        r.put("vehicle_history", parked);
        return r;
    }

    // ---- records (§3.9-3.12) ----

    private static String method(String paymentType) {
        String value = paymentType.toLowerCase(Locale.ROOT);
        if (Arrays.asList("upi", "online", "zoho", "zoho payments").contains(value)) return "UPI";
        if (value.equals("cash")) return "Cash";
        if (value.equals("fastag") || value.equals("fasttag")) return "FASTag";
        return "Other";
    }

    private static LocalDate day(Object epochSeconds) {
        String text = String.valueOf(epochSeconds);
        return text.isEmpty() ? null : Instant.ofEpochSecond(Long.parseLong(text)).atZone(IST).toLocalDate();
    }

    private static boolean within(Object epochSeconds, LocalDate from, LocalDate to) {
        LocalDate d = day(epochSeconds);
        return d != null && !d.isBefore(from) && !d.isAfter(to);
    }

    private static LocalDate date(String value) {
        return value.isEmpty() ? LocalDate.now(IST) : LocalDate.parse(value);
    }

    private static boolean pending(Map<String, Object> receipt) {
        String status = String.valueOf(receipt.get("status")).toLowerCase(Locale.ROOT);
        return status.contains("pending") || status.contains("unconfirmed");
    }

    private Map<String, Object> records(JsonObject staff, JsonObject req) {
        String kind = str(req, "kind"), filter = str(req, "filter").isEmpty() ? "All" : str(req, "filter");
        String search = str(req, "search").trim().toLowerCase(Locale.ROOT), staffId = str(staff, "staff_id");
        int page = req.has("page") ? req.get("page").getAsInt() : 0;
        if (page < 0) return error(400, "Invalid page.");
        Predicate<Map<String, Object>> matches = r -> search.isEmpty()
                || String.valueOf(r.get("vehicle_number")).toLowerCase(Locale.ROOT).contains(search)
                || String.valueOf(r.get("booking_id")).toLowerCase(Locale.ROOT).contains(search)
                || String.valueOf(r.get("serial_number")).toLowerCase(Locale.ROOT).equals(search);
        LocalDate from, to;
        try {
            to = date(kind.equals("history") && !str(req, "end_date").isEmpty() ? str(req, "end_date") : str(req, kind.equals("summary") ? "end_date" : "date"));
            from = kind.equals("payments") ? to : str(req, "start_date").isEmpty() ? to : date(str(req, "start_date"));
        } catch (RuntimeException e) {
            return error(400, "Invalid date. Use yyyy-MM-dd.");
        }
        if (from.isAfter(to)) return error(400, "The start date is after the end date.");
        switch (kind) {
            case "payments": {
                if (!allows(staff, "payment_summary")) return error(403, "Your staff account can't view payments.");
                if (!Arrays.asList("All", "Cash", "UPI", "FASTag").contains(filter)) return error(400, "Unknown filter: " + filter);
                LocalDate d = to;
                return page(receipts.stream().filter(r -> staffId.equals(r.get("staff_id")) && d.equals(day(r.get("payment_date_time")))
                        && (filter.equals("All") || filter.equals(method((String) r.get("payment_type")))) && matches.test(r))
                        .sorted(newest("payment_date_time")).map(LinkedHashMap::new).collect(Collectors.toList()), page);
            }
            case "history": {
                if (!Arrays.asList("All", "In", "Out").contains(filter)) return error(400, "Unknown filter: " + filter);
                return page(entries.stream().filter(e -> within(e.get("vehicle_in_date_time"), from, to)
                        && (filter.equals("All") || filter.equals(e.get("vehicle_status"))) && matches.test(e))
                        .sorted(newest("vehicle_in_date_time")).map(this::historyRecord).collect(Collectors.toList()), page);
            }
            case "rates": {
                List<Map<String, Object>> rates = new ArrayList<>();
                for (Map.Entry<String, JsonElement> type : seed.getAsJsonObject("pass_rates").entrySet())
                    for (JsonElement amount : type.getValue().getAsJsonArray()) {
                        Map<String, Object> rate = new LinkedHashMap<>();
                        rate.put("id", type.getKey() + "-" + amount.getAsString());
                        rate.put("vehicle_type", type.getKey());
                        rate.put("amount", amount.getAsString());
                        rates.add(rate);
                    }
                return page(rates, page);
            }
            case "summary": return summary(staffId, from, to);
            default: return error(400, "Unknown records kind: " + kind);
        }
    }

    private static Comparator<Map<String, Object>> newest(String timeKey) {
        Comparator<Map<String, Object>> byTime = Comparator.comparingLong(m -> Long.parseLong((String) m.get(timeKey)));
        return byTime.thenComparingLong(m -> Long.parseLong(((String) m.get("id")).replaceAll("\\D", "0"))).reversed();
    }

    private Map<String, Object> historyRecord(Map<String, Object> e) {
        Map<String, Object> r = new LinkedHashMap<>();
        for (String key : new String[]{"id", "booking_id", "serial_number", "vehicle_number", "vehicle_type", "parking_type",
                "amount", "payment_type", "vehicle_in_date_time", "vehicle_out_date_time", "vehicle_status", "staff_id", "staff_name", "pass_id"})
            r.put(key, e.getOrDefault(key, ""));
        r.put("status", e.get("vehicle_status"));
        return r;
    }

    /** One page of at most 20 rows; total is the full count, the same on every page. */
    private static Map<String, Object> page(List<Map<String, Object>> all, int page) {
        Map<String, Object> r = ok(all.isEmpty() ? "No records." : "Records loaded.");
        int from = (int) Math.min((long) page * PAGE_SIZE, all.size()), to = Math.min(from + PAGE_SIZE, all.size());
        r.put("records", all.subList(from, to));
        r.put("total", all.size());
        r.put("more", to < all.size());
        r.put("page", page);
        return r;
    }

    private Map<String, Object> summary(String staffId, LocalDate from, LocalDate to) {
        int in = 0, out = 0, parked = 0;
        for (Map<String, Object> e : entries) {
            if (!staffId.equals(e.get("staff_id"))) continue;
            if (within(e.get("vehicle_in_date_time"), from, to)) in++;
            if (within(e.get("vehicle_out_date_time"), from, to)) out++;
            if ("In".equals(e.get("vehicle_status"))) parked++;
        }
        Map<String, BigDecimal> sums = new LinkedHashMap<>();
        for (String key : new String[]{"cash", "upi", "fastag", "other", "pending", "total"}) sums.put(key, BigDecimal.ZERO);
        for (Map<String, Object> r : receipts) {
            if (!staffId.equals(r.get("staff_id")) || !within(r.get("payment_date_time"), from, to)) continue;
            BigDecimal amount = new BigDecimal((String) r.get("amount"));
            String key = pending(r) ? "pending" : method((String) r.get("payment_type")).toLowerCase(Locale.ROOT);
            sums.merge(key, amount, BigDecimal::add);
            if (!pending(r)) sums.merge("total", amount, BigDecimal::add);
        }
        Map<String, Object> r = ok("Summary loaded.");
        r.put("entries", in);
        r.put("exits", out);
        r.put("parked", parked);
        sums.forEach((key, value) -> r.put(key, value.setScale(2).toPlainString()));
        r.put("scope", "Your staff account · IST");
        boolean today = from.equals(to) && to.equals(LocalDate.now(IST));
        r.put("title", today ? "Today's collection" : from.equals(to) ? "Collection · " + to : "Collection · " + from + " to " + to);
        return r;
    }

    // ---- drawer (§3.15) ----

    private Map<String, Object> drawer(Map<String, Object> r) {
        r.put("wallet_balance", wallet.stripTrailingZeros().toPlainString());
        Map<String, Object> bill = new LinkedHashMap<>(invoice);
        bill.put("subscription_amount", invoice.get("amount"));
        r.put("invoice", bill);
        r.put("plan", seed.get("plan"));
        return r;
    }

    private Map<String, Object> planPayment(JsonObject req) {
        String paymentId = str(req, "payment_id"), amount = str(req, "amount").trim(), id = str(req, "invoice_id");
        if (paymentId.isEmpty()) return error(400, "Missing payment id.");
        if (!"unpaid".equals(invoice.get("status"))) return error(400, "There is no unpaid invoice.");
        if (!id.isEmpty() && !id.equals(invoice.get("id"))) return error(400, "Unknown invoice: " + id);
        if (!amount.isEmpty() && (!amount.matches(MONEY)
                || new BigDecimal(amount).compareTo(new BigDecimal((String) invoice.get("amount"))) != 0))
            return error(400, "The amount does not match the invoice.");
        invoice.put("status", "paid");
        invoice.put("payment_id", paymentId);
        return drawer(ok("Plan payment recorded."));
    }

    // ---- UPI payment service (§3.13) ----

    private void payment(HttpExchange ex, String path, byte[] body) throws IOException {
        String[] parts = path.split("/");
        String kind = parts.length > 1 ? parts[1] : "";
        if (!kind.equals("upi") && !kind.equals("wallet") || parts.length > 3) {
            send(ex, 404, problem("not_found", "Unknown payment API: " + path));
            return;
        }
        if (!tokens.containsKey(bearer(ex))) {
            send(ex, 401, problem("unauthorized", "Please sign in again."));
            return;
        }
        if (parts.length == 3) {
            Map<String, Object> order = orders.get(parts[2]);
            if (order == null || !kind.equals(order.get("kind"))) send(ex, 404, problem("order_not_found", "No payment order with this reference."));
            else send(ex, 200, receiptOf(order));
            return;
        }
        if (!ex.getRequestMethod().equals("POST")) {
            send(ex, 405, problem("method_not_allowed", "Use POST to create a payment."));
            return;
        }
        JsonObject req;
        try {
            req = parser.parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(ex, 400, problem("invalid_request", "The payment request is not valid JSON."));
            return;
        }
        String requestId = str(req, "request_id"), purpose = str(req, "purpose");
        int amount = req.has("amount") && req.get("amount").isJsonPrimitive() ? req.get("amount").getAsInt() : 0;
        String invalid = requestId.isEmpty() ? "A request id is required."
                : amount <= 0 ? "The amount must be a positive number of rupees."
                : kind.equals("wallet") != purpose.equals("wallet")
                        || !Arrays.asList("vehicle_in", "vehicle_out", "monthly_pass", "wallet").contains(purpose) ? "Unknown payment purpose."
                : !purpose.equals("wallet") && str(req, "vehicle_number").trim().isEmpty() ? "A vehicle number is required." : null;
        if (invalid != null) {
            send(ex, 400, problem("invalid_request", invalid));
            return;
        }
        Map<String, Object> details = new LinkedHashMap<>();
        details.put("kind", kind);
        details.put("amount", amount);
        for (String key : new String[]{"purpose", "parking_type", "vehicle_type", "vehicle_number", "booking_id", "start_date", "end_date"})
            details.put(key, str(req, key));
        Map<String, Object> order = orders.get(requestId);
        if (order != null) {
            boolean same = details.entrySet().stream().allMatch(d -> d.getValue().equals(order.get(d.getKey())));
            if (same) send(ex, 200, receiptOf(order));
            else send(ex, 409, problem("order_conflict", "This payment reference was already used for other details."));
            return;
        }
        details.put("order_id", requestId);
        details.put("status", "pending");
        details.put("reference_id", "");
        details.put("payment_id", "");
        orders.put(requestId, details);
        send(ex, 200, receiptOf(details));
    }

    private static Map<String, Object> receiptOf(Map<String, Object> order) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("status", order.get("status"));
        r.put("order_id", order.get("order_id"));
        r.put("currency", "INR");
        r.put("amount", order.get("amount"));
        r.put("reference_id", order.get("reference_id"));
        r.put("payment_id", order.get("payment_id"));
        r.put("checkout_url", "");
        r.put("checkout_expired", false);
        return r;
    }

    private static Map<String, Object> problem(String code, String message) {
        Map<String, Object> r = new LinkedHashMap<>();
        r.put("code", code);
        r.put("message", message);
        return r;
    }

    // ---- helpers ----

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private String hex(int length) {
        StringBuilder s = new StringBuilder();
        while (s.length() < length) s.append(Integer.toHexString(random.nextInt(16)));
        return s.toString();
    }

    private static List<Map<String, Object>> copy(List<Map<String, Object>> list) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> m : list) out.add(new LinkedHashMap<>(m));
        return out;
    }
}
