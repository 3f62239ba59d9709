/*
 * Local stand-in of the parking API server (the app's backend, which can't be had): a JDK HttpServer on
 * 127.0.0.1 with in-memory data seeded from localserver/seed.json. Staff API: POST staff/<op>, form field
 * "request" = JSON text; reply {"response":{"error_code":200,"message":..., ...}}; later calls carry the login
 * token as "Authorization: Bearer <token>". The UPI payment service (payments/upi, payments/wallet) is a
 * billing stand-in: its orders stay pending; only markPaid, a test's own call, marks one paid.
 */
package localserver;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.util.*;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

/**
 * All mutable state below lives only in memory and is guarded by this instance's monitor: handle
 * holds it for each request and the test-facing methods are synchronized, so a test reading
 * entries() or calling markPaid never interleaves with a request half done.
 */
public final class ParkingServer {
    /**
     * Every calendar day, in record filters, the summary and pass validity, is judged in this zone
     * while stored times are UTC epoch seconds, so a receipt made at 20:00 UTC counts on the next
     * IST day.
     */
    private static final ZoneId IST = ZoneId.of("Asia/Kolkata");
    /**
     * ISO-8859-1 maps each byte to one char and back, which lets a multipart body be split as a
     * String and its file parts turned back into the exact bytes.
     */
    private static final Charset UTF8 = StandardCharsets.UTF_8, BYTES = StandardCharsets.ISO_8859_1;
    private static final int PAGE_SIZE = 20;
    /**
     * Used with String.matches, so the whole text must fit: up to nine integer digits and at most
     * two decimals, no sign; '0', '150' and '150.5' pass, '-5', '.5', '1e3' and '150.555' fail.
     */
    private static final String MONEY = "[0-9]{1,9}(\\.[0-9]{1,2})?";
    /**
     * Pass start_date and end_date must be in this form; any other text makes activePass report
     * the pass inactive.
     */
    private static final DateTimeFormatter PASS_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm");
    /**
     * A staff path whose op is not listed gets 404 before its body is even parsed.
     */
    private static final List<String> OPS = Arrays.asList("login", "profile", "logout", "collection_policy",
            "vehicle_in", "vehicle_in_photo", "monthly_pass", "fare_info", "vehicle_history", "records", "drawer",
            "plan_payment");

    /**
     * Without HTML escaping, apostrophes in messages such as can't reach the client as written
     * instead of as an escape sequence.
     */
    private final Gson gson = new GsonBuilder().disableHtmlEscaping().create();
    private final JsonParser parser = new JsonParser();
    /**
     * Source of the random bits in login tokens, UTR references and payment ids.
     */
    private final SecureRandom random = new SecureRandom();
    private final HttpServer http;
    /**
     * seed is only read after the constructor; tokens point at its staff objects, and vendor is
     * its vendor object, sent in profile and login replies.
     */
    private final JsonObject seed, vendor;
    /**
     * Bearer token to seeded staff object; each login adds a token without removing older ones,
     * and logout removes only the one it was called with.
     */
    private final Map<String, JsonObject> tokens = new HashMap<>();
    /**
     * Holds user_login values; it only changes the login_status that profile and login replies
     * show, since neither login nor the token check consults it.
     */
    private final Set<String> disabled = new HashSet<>();
    /**
     * Flat maps whose values are mostly strings, appended in creation order; records and summary
     * scan them in full on every call.
     */
    private final List<Map<String, Object>> entries = new ArrayList<>(), receipts = new ArrayList<>(),
            passes = new ArrayList<>();
    /**
     * Payment orders keyed by the client's request_id; amount is kept as an Integer, which receipt
     * and the resubmission check rely on.
     */
    private final Map<String, Map<String, Object>> orders = new HashMap<>();
    /**
     * A copy of the seeded invoice fields, so planPayment can change status without touching seed.
     */
    private final Map<String, Object> invoice = new LinkedHashMap<>();
    /**
     * Counters only grow, so no id is reused while the server runs; the first entry gets booking
     * 1001 and serial 1.
     */
    private int nextBooking = 1001, nextSerial = 1, nextReceipt = 1, nextPass = 1;

    static {
        // Each reply goes out at once: with Nagle's algorithm a reply's body waited ~40 ms for the ACK of its headers.
        System.setProperty("sun.net.httpserver.nodelay", "true");
    }

    /**
     * The seed is parsed before the server binds and starts, so no request can reach handle before
     * seed, vendor and invoice are set; a missing seed.json resource makes construction fail.
     */
    private ParkingServer(int port) throws IOException {
        seed = parser.parse(new InputStreamReader(ParkingServer.class.getResourceAsStream("/localserver/seed.json"),
                UTF8)).getAsJsonObject();
        vendor = seed.getAsJsonObject("vendor");
        invoice.putAll(fields(seed.getAsJsonObject("invoice")));
        // Bound to the loopback address, so only the local machine can connect; backlog 0 leaves
        // the queue length to the system default.
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks a free one. */
    public static ParkingServer start(int port) {
        try {
            return new ParkingServer(port);
        } catch (IOException e) {
            // A bind failure such as a port in use surfaces as an unchecked exception, so callers
            // need no throws clause.
            throw new IllegalStateException("Parking server could not start on port " + port, e);
        }
    }

    public String baseUrl() {
        // Reads the bound port, which is how a caller that passed port 0 learns the real one; the
        // trailing slash lets callers append staff/login directly.
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/";
    }

    public void stop() {
        // A delay of 0 closes the listener without waiting for exchanges still in progress.
        http.stop(0);
    }

    /** Marks a payment order succeeded, as the payment provider would. */
    public synchronized void markPaid(String requestId) {
        var order = orders.get(requestId);
        if (order == null) throw new IllegalArgumentException("No payment order " + requestId);
        // Repeating the call keeps the first reference and payment ids.
        if ("succeeded".equals(order.get("status"))) return;
        order.put("status", "succeeded");
        // A 12-digit number: 100000000000 plus a value below 900000000 stays between 100000000000
        // and 100899999999.
        order.put("reference_id", "UTR" + (100000000000L + random.nextInt(900000000)));
        order.put("payment_id", "pay_" + hex(14));
    }

    /** Disables a staff login: its profile then reads login_status "0". */
    public synchronized void disableStaff(String userLogin) {
        disabled.add(userLogin);
    }

    public synchronized List<Map<String, Object>> entries() {
        // Each map is copied, so a test cannot change stored entries through the returned list.
        return entries.stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    public synchronized List<Map<String, Object>> passes() {
        return passes.stream().map(LinkedHashMap::new).collect(Collectors.toList());
    }

    public static void main(String[] args) throws InterruptedException {
        ParkingServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Parking API server listening on " + server.baseUrl());
        // Joining the current thread blocks forever, leaving the HTTP server's own threads to
        // serve requests.
        Thread.currentThread().join();
    }

    // ---- HTTP ----

    private void handle(HttpExchange ex) throws IOException {
        try {
            // The body is read before the lock is taken, so a slow upload does not hold up other
            // requests.
            byte[] body = ex.getRequestBody().readAllBytes();
            // Leading and trailing slashes are stripped: /staff/login/ becomes staff/login.
            String path = ex.getRequestURI().getPath().replaceAll("^/+|/+$", "");
            // One request at a time touches the shared collections and counters, and the
            // synchronized test-facing methods wait for it.
            synchronized (this) {
                if (path.startsWith("payments/")) payment(ex, path.split("/"), body);
                else staffApi(ex, path, body);
            }
        } catch (Exception e) {
            // Anything not answered earlier, such as a non-numeric stored time met in records,
            // becomes a 500 envelope carrying the exception text.
            send(ex, 500, map("response", error(500, "Server error: " + e)));
        } finally {
            // Closing in finally releases the exchange even when sending the error reply fails.
            ex.close();
        }
    }

    private void send(HttpExchange ex, int status, Object body) throws IOException {
        // The body is serialised first so its exact length can go in the headers; it is never
        // empty, which matters because a length of 0 would make the JDK server switch to chunked
        // encoding.
        byte[] out = gson.toJson(body).getBytes(UTF8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    /** The "request" JSON from the query string or a urlencoded form; multipart bodies bring the file parts. */
    private JsonObject request(HttpExchange ex, byte[] body, Map<String, byte[]> files) {
        // Query-string fields go in first, so a urlencoded body field with the same name replaces
        // them.
        var form = new HashMap<String, String>();
        if (ex.getRequestURI().getRawQuery() != null) urlDecode(ex.getRequestURI().getRawQuery(), form);
        // A missing header becomes the text null, which matches neither branch, and the request is
        // then {}.
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        // Takes the boundary quoted or bare: boundary="abc" and boundary=abc both give abc.
        Matcher boundary = Pattern.compile("boundary=\"?([^\";]+)").matcher(type);
        if (type.toLowerCase(Locale.ROOT).startsWith("multipart/") && boundary.find()) {
            // Splitting on --boundary leaves the preamble and the closing -- piece without a
            // header block, so the name check skips them.
            for (String part : new String(body, BYTES).split(Pattern.quote("--" + boundary.group(1)))) {
                int split = part.indexOf("\r\n\r\n");
                // The lookbehind keeps filename="..." from being read as the part name; a part
                // with no blank line is matched against empty text and skipped.
                Matcher name = Pattern.compile("(?i)(?<![a-z])name=\"([^\"]*)\"").matcher(split < 0 ? "" : part.substring(0, split));
                if (!name.find()) continue;
                // Content starts after the blank line, and only the one CRLF before the next
                // delimiter is removed, so binary data keeps any CRLF of its own.
                byte[] content = part.substring(split + 4).replaceAll("\r\n\\z", "").getBytes(BYTES);
                files.put(name.group(1), content);
            }
        } else if (type.toLowerCase(Locale.ROOT).startsWith("application/x-www-form-urlencoded")) {
            urlDecode(new String(body, UTF8), form);
        }
        // No request field gives an empty object; malformed JSON or a non-object throws, which
        // staffApi answers with 400.
        return parser.parse(form.getOrDefault("request", "{}")).getAsJsonObject();
    }

    /**
     * Pairs split on &; an empty pair is skipped, a name without = gets an empty value, a later
     * duplicate name replaces an earlier one, and a bad % escape throws.
     */
    private static void urlDecode(String text, Map<String, String> into) {
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (!pair.isEmpty()) into.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), UTF8),
                    eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), UTF8));
        }
    }

    private String bearer(HttpExchange ex) {
        String header = ex.getRequestHeaders().getFirst("Authorization");
        // The scheme is matched case-insensitively; without it the result is empty, which is never
        // a key in tokens since every token is 32 hex digits.
        return header != null && header.regionMatches(true, 0, "Bearer ", 0, 7) ? header.substring(7).trim() : "";
    }

    // ---- staff API ----

    private void staffApi(HttpExchange ex, String path, byte[] body) throws IOException {
        // A path outside staff/ gives an empty op, which OPS lacks, so it gets 404.
        String op = path.startsWith("staff/") ? path.substring(6) : "";
        if (!OPS.contains(op)) {
            send(ex, 404, map("response", error(404, "Unknown API: " + path)));
            return;
        }
        var files = new HashMap<String, byte[]>();
        JsonObject req;
        // Bad form encoding or request JSON is answered 400 before the token is checked.
        try {
            req = request(ex, body, files);
        } catch (RuntimeException e) {
            send(ex, 400, map("response", error(400, "Invalid request.")));
            return;
        }
        String token = bearer(ex);
        JsonObject staff = tokens.get(token);
        Map<String, Object> r;
        // Only login runs without a token; every other op gets 401 before its own permission
        // checks. Past that branch staff is non-null, so logout always finds its token to remove,
        // and later calls with it get 401. Both vehicle_in ops reach vehicleIn, with the multipart
        // part named vehicle_image as the photo; plan_payment is the only op the final else can
        // receive.
        if (op.equals("login")) r = login(req);
        else if (staff == null) r = error(401, "Your session has expired. Please sign in again.");
        else if (op.equals("profile")) r = ok("Profile loaded.", "result", result(staff));
        else if (op.equals("logout") && tokens.remove(token) != null) r = ok("Logged out successfully.");
        else if (op.equals("collection_policy")) r = quote(staff, req);
        else if (op.startsWith("vehicle_in")) r = vehicleIn(staff, req, files.get("vehicle_image"));
        else if (op.equals("monthly_pass")) r = monthlyPass(staff, req);
        else if (op.equals("fare_info")) r = fareInfo(req);
        else if (op.equals("vehicle_history")) r = vehicleHistory();
        else if (op.equals("records")) r = records(staff, req);
        else if (op.equals("drawer")) r = drawer(ok("Drawer loaded."));
        else r = planPayment(req);
        var out = map("response", r);
        if (op.equals("monthly_pass")) out.put("msg", r.get("message"));   // MonthlyPassModel reads a top-level msg
        // Staff replies keep HTTP 200 even when error_code in the envelope reports 400, 401 or
        // 403, so clients must read error_code.
        send(ex, 200, out);
    }

    private Map<String, Object> login(JsonObject req) {
        // The login name is trimmed but the password is compared exactly; the first seeded staff
        // with both matching wins.
        String user = str(req, "user_login").trim();
        for (JsonElement each : seed.getAsJsonArray("staff")) {
            JsonObject staff = each.getAsJsonObject();
            if (!user.equals(str(staff, "user_login")) || !str(req, "password").equals(str(staff, "password"))) continue;
            // 32 hex digits, 128 random bits; the same staff may hold several live tokens at once.
            String token = hex(32);
            tokens.put(token, staff);
            return ok("Login successful.", "token", token, "result", result(staff));
        }
        return error(400, "Invalid user name or password.");
    }

    /**
     * Everything but login_status is taken from the seed as is; a disabled staff shows here as
     * login_status 0.
     */
    private Map<String, Object> result(JsonObject staff) {
        return map("staff_id", str(staff, "staff_id"), "staff_name", str(staff, "staff_name"),
                "profile_image", str(staff, "profile_image"),
                "login_status", disabled.contains(str(staff, "user_login")) ? "0" : str(staff, "login_status"),
                "vendor_details", vendor, "fare_info_price", seed.get("fare_info_price"),
                "capabilities", staff.get("capabilities"), "default_vehicles", seed.get("default_vehicles"),
                "blocked_vehicles", seed.get("blocked_vehicles"));
    }

    private static boolean allows(JsonObject staff, String capability) {
        JsonObject caps = staff.getAsJsonObject("capabilities");
        // No capabilities object grants everything; otherwise a capability must be present and
        // true, so {"vehicle_in":true} allows vehicle_in and denies monthly_pass.
        return caps == null || caps.has(capability) && caps.get(capability).getAsBoolean();
    }

    /** The entry collection quote for a vehicle and booking type, from the seeded rules (§3.5). */
    private Map<String, Object> quote(JsonObject staff, JsonObject req) {
        // Checks run in a fixed order and the first failure is the answer: vehicle IN permission,
        // a booking type the rules know, that type's booking_ capability (Direct needs none),
        // booking_free for staff entries, then a known vehicle type.
        if (!allows(staff, "vehicle_in")) return error(403, "Your staff account can't record vehicle IN.");
        String booking = booking(req), type = type(req);
        JsonObject rules = seed.getAsJsonObject("collection_rules");
        if (!rules.has(booking)) return error(400, "Unknown booking type: " + booking);
        if (!booking.equals("Direct") && !allows(staff, "booking_" + booking.toLowerCase(Locale.ROOT)))
            return error(403, "Your staff account can't make " + booking + " bookings.");
        boolean staffEntry = "yes".equals(str(req, "staff_type"));
        if (staffEntry && !allows(staff, "booking_free"))
            return error(403, "Your staff account can't make free staff bookings.");
        if (!vehicleTypes().contains(type)) return error(400, "Unknown vehicle type: " + type);
        JsonObject rule = rules.getAsJsonObject(booking), amounts = rule.getAsJsonObject("entry_amount");
        // The vehicle type's own amount wins, then the * amount; with neither, str gives an empty
        // amount.
        String at = str(rule, "collection_at"), amount = str(amounts, amounts.has(type) ? type : "*");
        // A staff (free) entry and a booking collected at "out" are due nothing at IN.
        return ok("Collection settings loaded.", "collection_at", at,
                "entry_amount", staffEntry || at.equals("out") ? "0" : amount);
    }

    private static String booking(JsonObject req) {
        String value = str(req, "parking_type").trim();
        // Rule keys are compared exactly, so the type is recased, ' zOMATO ' to Zomato; a blank
        // one means Direct.
        return value.isEmpty() ? "Direct" : value.substring(0, 1).toUpperCase(Locale.ROOT) + value.substring(1).toLowerCase(Locale.ROOT);
    }

    private static String type(JsonObject req) {
        // Trimmed and upper-cased, so ' 2w ' becomes 2W and seed lookups need upper-case keys.
        return str(req, "vehicle_type").trim().toUpperCase(Locale.ROOT);
    }

    private List<String> vehicleTypes() {
        List<String> types = new ArrayList<>();
        seed.getAsJsonArray("default_vehicles").forEach(e -> types.add(e.getAsString()));
        return types;
    }

    private static String plate(Object number) {
        // Drops everything but letters and digits and upper-cases the rest, so 'mh 12-ab 1234' and
        // 'MH12AB1234' compare equal.
        return String.valueOf(number).replaceAll("[^A-Za-z0-9]", "").toUpperCase(Locale.ROOT);
    }

    private Map<String, Object> vehicleIn(JsonObject staff, JsonObject req, byte[] photo) {
        String number = str(req, "vehicle_number").trim(), orderId = str(req, "zoho_order_id");
        // A blank amount counts as 0, which passes MONEY and records the entry without a receipt.
        String amount = str(req, "amount").trim().isEmpty() ? "0" : str(req, "amount").trim();
        if (number.isEmpty()) return error(400, "Enter the vehicle number.");
        for (JsonElement blocked : seed.getAsJsonArray("blocked_vehicles"))
            if (plate(blocked.getAsString()).equals(plate(number))) return error(403, "Can't park blocked vehicle");
        Map<String, Object> quote = quote(staff, req);
        // quote's error reply is passed on unchanged; error_code is an Integer, so equals(200)
        // matches only success.
        if (!quote.get("error_code").equals(200)) return quote;
        // The photo is required only when the client sends this policy value; the check does not
        // look at the booking type.
        if ("capture-v1".equals(str(req, "vehicle_photo_policy")) && (photo == null || photo.length == 0))
            return error(400, "A vehicle photo is required for this booking type.");
        if (!amount.matches(MONEY)) return error(400, "Invalid amount.");
        for (var entry : entries)   // a repeated UPI entry gets the entry already made
            if (!orderId.isEmpty() && orderId.equals(entry.get("zoho_order_id"))) return entryReply(entry);
        // Every request field is copied first, then the server's own fields replace any the client
        // sent under the same names.
        var entry = fields(req);
        // Arguments are evaluated left to right, so id and booking_id get the same number before
        // it is incremented: the first entry has id and booking_id 1001 and serial 1.
        entry.putAll(map("id", String.valueOf(nextBooking), "booking_id", String.valueOf(nextBooking++),
                "serial_number", String.valueOf(nextSerial++), "vendor_id", str(vendor, "id"),
                "staff_id", str(staff, "staff_id"), "staff_name", str(staff, "staff_name"), "vehicle_number", number,
                "vehicle_type", type(req), "parking_type", booking(req), "amount", amount,
                "collection_at", quote.get("collection_at"), "vehicle_in_date_time", now(),
                "vehicle_out_date_time", "", "vehicle_status", "In", "pass_id", "",
                "photo_bytes", photo == null ? 0 : photo.length));
        // Any active pass for the same plate is linked, whatever its vehicle type; if several
        // match, the last in the list wins.
        for (var pass : passes)
            if (plate(number).equals(plate(pass.get("vehicle_number"))) && activePass(pass)) entry.put("pass_id", pass.get("pass_id"));
        entries.add(entry);
        // A receipt is written only for a positive amount together with a payment type.
        if (new BigDecimal(amount).signum() > 0 && !str(req, "payment_type").isEmpty())
            receipt(entry, str(req, "payment_type"), amount, str(req, "transaction_id"), str(req, "in_payment_id"), orderId);
        return entryReply(entry);
    }

    private Map<String, Object> entryReply(Map<String, Object> entry) {
        var r = ok("Vehicle IN recorded.", "booking_id", entry.get("booking_id"),
                "serial_number", entry.get("serial_number"), "parking_type", entry.get("parking_type"));
        // A pass note takes precedence over the collect-at-exit note.
        if (!"".equals(entry.get("pass_id"))) r.put("note", "Monthly pass " + entry.get("pass_id"));
        else if ("out".equals(entry.get("collection_at"))) r.put("note", "Parking charges are collected at exit.");
        return r;
    }

    private static boolean activePass(Map<String, Object> pass) {
        // Start is inclusive and end exclusive, at minute precision in IST; a missing, non-string
        // or unparsable date makes the pass inactive.
        LocalDateTime now = LocalDateTime.now(IST);
        try {
            return !now.isBefore(LocalDateTime.parse((String) pass.get("start_date"), PASS_TIME))
                    && now.isBefore(LocalDateTime.parse((String) pass.get("end_date"), PASS_TIME));
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** Records a payment receipt; a UPI receipt is "paid" only when its order succeeded for that amount. */
    private void receipt(Map<String, Object> of, String paymentType, String amount, String transactionId,
                         String paymentId, String orderId) {
        var order = orders.get(orderId);
        // Only UPI receipts depend on the order: it must exist, have succeeded and carry the same
        // amount by value, so 150.00 matches an order of 150; any other method is paid at once.
        boolean paid = !method(paymentType).equals("UPI") || order != null && "succeeded".equals(order.get("status"))
                && new BigDecimal(amount).compareTo(new BigDecimal((Integer) order.get("amount"))) == 0;
        var r = map("id", String.valueOf(nextReceipt++));
        // Booking fields come from the entry, or from the pass-derived map for passes; missing
        // ones become empty strings.
        for (String key : new String[]{"booking_id", "serial_number", "staff_id", "vehicle_number", "vehicle_type",
                "parking_type", "vehicle_in_date_time", "vehicle_out_date_time", "vehicle_status"})
            r.put(key, of.getOrDefault(key, ""));
        // payment_type is stored lower-cased, so UPI is kept as upi; method maps both to the same
        // bucket.
        r.putAll(map("amount", amount, "payment_type", paymentType.toLowerCase(Locale.ROOT), "payment_date_time", now(),
                "status", paid ? "paid" : "unconfirmed", "transaction_id", transactionId, "payment_id", paymentId,
                "zoho_order_id", orderId));
        receipts.add(r);
    }

    private Map<String, Object> monthlyPass(JsonObject staff, JsonObject req) {
        if (!allows(staff, "monthly_pass")) return error(403, "Your staff account can't create monthly passes.");
        String number = str(req, "vehicle_number").trim(), type = type(req), paid = str(req, "pass_type");
        String amount = str(req, "amount").trim(), orderId = str(req, "zoho_order_id");
        if (number.isEmpty()) return error(400, "Enter the vehicle number.");
        if (!vehicleTypes().contains(type)) return error(400, "Unknown vehicle type: " + type);
        if (!amount.matches(MONEY)) return error(400, "Invalid pass amount.");
        // Rates are compared as BigDecimal after stripTrailingZeros, because BigDecimal.equals
        // also compares scale: 900.00 and a seeded 900 both become 9E+2 and match.
        if (paid.equals("Paid") && !rates(type).contains(new BigDecimal(amount).stripTrailingZeros()))
            return error(400, "This amount is not a pass rate of this parking. Refresh rates.");
        // Only Free or Paid, case-sensitive; this check comes after the rate check, which only
        // Paid passes undergo.
        if (!paid.equals("Free") && !paid.equals("Paid")) return error(400, "Unknown pass type.");
        Map<String, Object> pass = null;
        // The last pass with the same non-empty order id is reused, so a resubmitted request
        // returns its message and adds neither a pass nor a receipt.
        for (var each : passes)   // a repeated UPI pass gets the pass already made
            if (!orderId.isEmpty() && orderId.equals(each.get("zoho_order_id"))) pass = each;
        if (pass == null) {
            pass = fields(req);
            pass.putAll(map("pass_id", "P" + nextPass++, "vendor_id", str(vendor, "id"), "staff_id", str(staff, "staff_id"),
                    "vehicle_number", number, "vehicle_type", type, "created_at", now()));
            passes.add(pass);
            // A copy for the receipt only, so the stored pass keeps its own fields while the
            // receipt shows the pass id as booking_id.
            var of = new HashMap<>(pass);
            of.putAll(map("booking_id", pass.get("pass_id"), "parking_type", "Monthly pass"));
            // Free passes get no receipt; a paid pass with no payment type is recorded as cash,
            // and its payment id comes from payment_id rather than in_payment_id.
            if (paid.equals("Paid")) receipt(of, str(req, "payment_type").isEmpty() ? "cash" : str(req, "payment_type"),
                    amount, str(req, "transaction_id"), str(req, "payment_id"), orderId);
        }
        return ok("Monthly pass " + pass.get("pass_id") + " created for " + number + " till " + pass.get("end_date") + ".");
    }

    private List<BigDecimal> rates(String type) {
        List<BigDecimal> rates = new ArrayList<>();
        JsonObject all = seed.getAsJsonObject("pass_rates");
        // Stripped the same way as the requested amount; a type with no rates gives an empty list,
        // so every Paid amount for it is refused.
        if (all.has(type)) all.getAsJsonArray(type).forEach(e -> rates.add(new BigDecimal(e.getAsString()).stripTrailingZeros()));
        return rates;
    }

    private Map<String, Object> fareInfo(JsonObject req) {
        String type = type(req);
        // An unknown type gives an empty amount rather than an error, and no capability is
        // checked.
        return ok("Fare loaded.", "fares_info", map("vehicle_type", type, "amount",
                str(seed.getAsJsonObject("fare_info_price"), type), "parking_name", str(vendor, "parking_name")));
    }

    /** The vehicles currently parked in the parking, as VehicleHistoryBean objects (§3.4). */
    private Map<String, Object> vehicleHistory() {
        var parked = new ArrayList<Map<String, Object>>();
        for (var e : entries) {
            if (!"In".equals(e.get("vehicle_status"))) continue;
            // Vehicles still inside show their IN amount as both total and advance, with nothing
            // due and no elapsed time.
            var b = map("total_parking_price", e.get("amount"), "advance_amount", e.get("amount"),
                    "due_parking_price", "0", "totalTime", "");
            for (String key : new String[]{"id", "serial_number", "vehicle_number", "vehicle_type", "parking_type", "qr_type",
                    "pass_id", "vehicle_in_date_time", "vehicle_status"}) b.put(key, e.getOrDefault(key, ""));
            parked.add(b);
        }
        return ok(parked.size() + " vehicles parked.", "vehicle_history", parked);
    }

    // ---- records (§3.9-3.12) ----

    /** The payment method as PaymentHistoryReport maps payment_type. */
    private static String method(Object paymentType) {
        String value = String.valueOf(paymentType).toLowerCase(Locale.ROOT);
        // Examples: Zoho Payments and online give UPI, fasttag gives FASTag, CASH gives Cash, and
        // cheque or a null type gives Other.
        if (Arrays.asList("upi", "online", "zoho", "zoho payments").contains(value)) return "UPI";
        if (value.equals("fastag") || value.equals("fasttag")) return "FASTag";
        return value.equals("cash") ? "Cash" : "Other";
    }

    private static boolean within(Object epochSeconds, LocalDate from, LocalDate to) {
        // An empty time, such as an entry not yet out, is outside every range; a non-numeric one
        // throws and the request ends in 500.
        if ("".equals(epochSeconds)) return false;
        LocalDate day = Instant.ofEpochSecond(Long.parseLong((String) epochSeconds)).atZone(IST).toLocalDate();
        return !day.isBefore(from) && !day.isAfter(to);
    }

    private static boolean pending(Map<String, Object> receipt) {
        String status = String.valueOf(receipt.get("status")).toLowerCase(Locale.ROOT);
        // Receipts written here are paid or unconfirmed, so an unconfirmed UPI receipt counts as
        // pending.
        return status.contains("pending") || status.contains("unconfirmed");
    }

    private Map<String, Object> records(JsonObject staff, JsonObject req) {
        String kind = str(req, "kind"), filter = str(req, "filter").isEmpty() ? "All" : str(req, "filter");
        String search = str(req, "search").trim().toLowerCase(Locale.ROOT), staffId = str(staff, "staff_id");
        // Pages count from 0.
        int page = req.has("page") ? req.get("page").getAsInt() : 0;
        LocalDate from, to;
        try {   // payments: date; history: start_date..end_date (or date); summary: start_date..end_date; empty = today
            // The last day comes from date for payments, and for history when end_date is blank;
            // otherwise from end_date. A blank value means today in IST, and a missing or payments
            // start equals the last day, so payments always cover one day.
            String end = str(req, kind.equals("payments") || str(req, "end_date").isEmpty() && kind.equals("history") ? "date" : "end_date");
            to = end.isEmpty() ? LocalDate.now(IST) : LocalDate.parse(end);
            from = kind.equals("payments") || str(req, "start_date").isEmpty() ? to : LocalDate.parse(str(req, "start_date"));
        } catch (RuntimeException e) {
            return error(400, "Invalid date. Use yyyy-MM-dd.");
        }
        // A blank search matches all; otherwise the plate forms are compared, so mh 12 finds
        // MH12AB1234, or the text is looked for in the booking id.
        Predicate<Map<String, Object>> found = r -> search.isEmpty() || plate(r.get("vehicle_number")).contains(plate(search))
                || String.valueOf(r.get("booking_id")).toLowerCase(Locale.ROOT).contains(search);
        switch (kind) {
            case "payments":   // the signed-in staff's receipts of one IST day
                // payment_summary is checked only for payments; history, rates and summary need
                // only a signed-in staff.
                if (!allows(staff, "payment_summary")) return error(403, "Your staff account can't view payments.");
                // The filter must equal a method bucket exactly, such as UPI or FASTag, and each
                // row is a copy of the receipt.
                return page(receipts.stream().filter(r -> staffId.equals(r.get("staff_id")) && within(r.get("payment_date_time"), from, to)
                        && (filter.equals("All") || filter.equals(method(r.get("payment_type")))) && found.test(r))
                        .sorted(newest("payment_date_time")).map(LinkedHashMap::new).collect(Collectors.toList()), page);
            case "history":   // every staff's entries in this parking, by IN day
                // History covers entries by every staff; its filter compares vehicle_status
                // exactly, such as In.
                return page(entries.stream().filter(e -> within(e.get("vehicle_in_date_time"), from, to)
                        && (filter.equals("All") || filter.equals(e.get("vehicle_status"))) && found.test(e))
                        .sorted(newest("vehicle_in_date_time")).map(this::historyRecord).collect(Collectors.toList()), page);
            case "rates":
                var rates = new ArrayList<Map<String, Object>>();
                // Rates list every seeded type in the seed's key order and ignore dates, filter
                // and search; only the page applies.
                for (Map.Entry<String, JsonElement> type : seed.getAsJsonObject("pass_rates").entrySet())
                    for (JsonElement amount : type.getValue().getAsJsonArray())
                        rates.add(map("vehicle_type", type.getKey(), "amount", amount.getAsString()));
                return page(rates, page);
            case "summary":
                // summary ignores page, filter and search.
                return summary(staffId, from, to);
            default:
                return error(400, "Unknown records kind: " + kind);
        }
    }

    /** Newest first, then the higher id: a stable order while nothing new is stored. */
    private static Comparator<Map<String, Object>> newest(String timeKey) {
        // reversed applies to both keys, so at the same second the higher id comes first: receipts
        // 4 and 5 written together list as 5, 4.
        return Comparator.<Map<String, Object>>comparingLong(m -> Long.parseLong((String) m.get(timeKey)))
                .thenComparingLong(m -> Long.parseLong((String) m.get("id"))).reversed();
    }

    private Map<String, Object> historyRecord(Map<String, Object> e) {
        // status repeats vehicle_status; payment_type is whatever the client sent with the entry,
        // or empty.
        var r = map("status", e.get("vehicle_status"));
        for (String key : new String[]{"id", "booking_id", "serial_number", "vehicle_number", "vehicle_type", "parking_type",
                "amount", "payment_type", "vehicle_in_date_time", "vehicle_out_date_time", "vehicle_status"})
            r.put(key, e.getOrDefault(key, ""));
        return r;
    }

    /** One page of at most 20 rows; total counts every match, so it is the same on every page. */
    private static Map<String, Object> page(List<Map<String, Object>> all, int page) {
        // The long product keeps a huge page number from overflowing: page 200000000 gives
        // 4000000000, clamped to the list size, so an empty page. With 45 rows, page 1 covers rows
        // 20 to 39 with more true, page 2 rows 40 to 44 with more false.
        int from = (int) Math.min((long) page * PAGE_SIZE, all.size()), to = Math.min(from + PAGE_SIZE, all.size());
        return ok(all.isEmpty() ? "No records." : "Records loaded.", "records", all.subList(from, to),
                "total", all.size(), "more", to < all.size(), "page", page);
    }

    /** The signed-in staff's counts and collections for an IST date range; pending receipts stay out of total. */
    private Map<String, Object> summary(String staffId, LocalDate from, LocalDate to) {
        int in = 0, out = 0, parked = 0;
        for (var e : entries) {
            if (!staffId.equals(e.get("staff_id"))) continue;
            if (within(e.get("vehicle_in_date_time"), from, to)) in++;
            if (within(e.get("vehicle_out_date_time"), from, to)) out++;
            // parked counts this staff's entries still In, whatever the date range.
            if ("In".equals(e.get("vehicle_status"))) parked++;
        }
        var sums = new LinkedHashMap<String, BigDecimal>();
        // Fixed insertion order gives the reply its key order, and every bucket appears even at
        // zero.
        for (String key : new String[]{"cash", "upi", "fastag", "other", "pending", "total"}) sums.put(key, BigDecimal.ZERO);
        for (var r : receipts) {
            if (!staffId.equals(r.get("staff_id")) || !within(r.get("payment_date_time"), from, to)) continue;
            BigDecimal amount = new BigDecimal((String) r.get("amount"));
            // A pending receipt goes to pending instead of its method's bucket and stays out of
            // total; the others go under the lower-cased method: cash, upi, fastag or other.
            sums.merge(pending(r) ? "pending" : method(r.get("payment_type")).toLowerCase(Locale.ROOT), amount, BigDecimal::add);
            if (!pending(r)) sums.merge("total", amount, BigDecimal::add);
        }
        var r = ok("Summary loaded.", "entries", in, "exits", out, "parked", parked);
        // setScale(2) needs no rounding because every stored amount passed MONEY, with at most two
        // decimals, and sums keep that: 150.5 is sent as 150.50.
        sums.forEach((key, value) -> r.put(key, value.setScale(2).toPlainString()));
        r.put("scope", "Your staff account · IST");
        // A range puts from and to in the title; a single day gets the today wording only when it
        // is today in IST.
        r.put("title", !from.equals(to) ? "Collection · " + from + " to " + to
                : to.equals(LocalDate.now(IST)) ? "Today's collection" : "Collection · " + to);
        return r;
    }

    // ---- drawer (§3.15) ----

    private Map<String, Object> drawer(Map<String, Object> r) {
        // The invoice is copied, so the reply holds its state at this moment.
        r.putAll(map("wallet_balance", seed.get("wallet_balance"), "invoice", new LinkedHashMap<>(invoice), "plan", seed.get("plan")));
        return r;
    }

    /** Records a plan payment: the open invoice becomes paid. */
    private Map<String, Object> planPayment(JsonObject req) {
        // No capability is checked; the payment id is required and only an invoice whose status is
        // unpaid can be paid, so a second call gets 400.
        String paymentId = str(req, "payment_id");
        if (paymentId.isEmpty()) return error(400, "Missing payment id.");
        if (!"unpaid".equals(invoice.get("status"))) return error(400, "There is no unpaid invoice.");
        invoice.putAll(map("status", "paid", "payment_id", paymentId));
        return drawer(ok("Plan payment recorded."));
    }

    // ---- UPI payment service (§3.13): POST payments/{upi|wallet}, GET payments/{upi|wallet}/{request_id} ----

    private void payment(HttpExchange ex, String[] path, byte[] body) throws IOException {
        // path[1] always exists: handle only routes here when something follows payments/ after
        // trailing slashes are stripped.
        String kind = path[1];
        // && binds tighter than ||: a kind other than upi or wallet, or more than one segment
        // after it, gives 404.
        if (!kind.equals("upi") && !kind.equals("wallet") || path.length > 3) {
            send(ex, 404, problem("not_found", "Unknown payment API."));
            return;
        }
        // Any live staff token is enough; no capability is checked.
        if (!tokens.containsKey(bearer(ex))) {
            send(ex, 401, problem("unauthorized", "Please sign in again."));
            return;
        }
        // A request id segment looks the order up whatever the HTTP method; an order made under
        // upi is not found under wallet.
        if (path.length == 3) {
            var order = orders.get(path[2]);
            if (order == null || !kind.equals(order.get("kind"))) send(ex, 404, problem("order_not_found", "No payment order with this reference."));
            else send(ex, 200, receiptOf(order));
            return;
        }
        JsonObject req;
        int amount;
        try {
            req = parser.parse(new String(body, UTF8)).getAsJsonObject();
            // A missing amount counts as 0 and is refused below; amounts in an order are whole
            // numbers.
            amount = req.has("amount") ? req.get("amount").getAsInt() : 0;
        } catch (RuntimeException e) {
            send(ex, 400, problem("invalid_request", "The payment request is not valid JSON."));
            return;
        }
        String requestId = str(req, "request_id");
        if (requestId.isEmpty() || amount <= 0) {
            send(ex, 400, problem("invalid_request", "A payment needs a request id and a positive amount."));
            return;
        }
        // These details, kind and amount included, identify the order; absent fields are stored as
        // empty strings and take part in the comparison.
        var details = map("kind", kind, "amount", amount);
        for (String key : new String[]{"purpose", "parking_type", "vehicle_type", "vehicle_number", "booking_id", "start_date", "end_date"})
            details.put(key, str(req, key));
        var order = orders.get(requestId);
        if (order == null) {   // a new order waits, unpaid, for markPaid
            details.putAll(map("order_id", requestId, "status", "pending", "reference_id", "", "payment_id", ""));
            orders.put(requestId, details);
            send(ex, 200, receiptOf(details));
        } else if (details.entrySet().stream().allMatch(d -> d.getValue().equals(order.get(d.getKey())))) {
            send(ex, 200, receiptOf(order));   // the same request again resumes the original order
        } else {
            send(ex, 409, problem("order_conflict", "This payment reference was already used for other details."));
        }
    }

    private static Map<String, Object> receiptOf(Map<String, Object> order) {
        // checkout_url is always empty and checkout_expired always false.
        return map("status", order.get("status"), "order_id", order.get("order_id"), "currency", "INR",
                "amount", order.get("amount"), "reference_id", order.get("reference_id"),
                "payment_id", order.get("payment_id"), "checkout_url", "", "checkout_expired", false);
    }

    private static Map<String, Object> problem(String code, String message) {
        return map("code", code, "message", message);
    }

    // ---- helpers ----

    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Arguments alternate key and value; insertion order becomes the JSON key order, and a
        // repeated key keeps its first position with the last value.
        for (int i = 0; i < keysAndValues.length; i += 2) m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        return m;
    }

    /** An envelope's "response": error_code 200, the message and more keys and values. */
    private static Map<String, Object> ok(String message, Object... more) {
        // error_code 200 and the message come first and extras after; an extra named message or
        // error_code would replace them.
        Map<String, Object> r = error(200, message);
        r.putAll(map(more));
        return r;
    }

    private static Map<String, Object> error(int code, String message) {
        return map("error_code", code, "message", message);
    }

    /** An object's fields as strings (nested values as JSON text). */
    private static Map<String, Object> fields(JsonObject o) {
        Map<String, Object> m = new LinkedHashMap<>();
        // Every value goes through str, so numbers become their text and nested objects JSON text.
        for (Map.Entry<String, JsonElement> e : o.entrySet()) m.put(e.getKey(), str(o, e.getKey()));
        return m;
    }

    private static String str(JsonObject o, String key) {
        JsonElement e = o.get(key);
        // Missing or JSON null gives an empty string; a primitive gives its raw text, so 150
        // becomes 150 and true becomes true; objects and arrays give JSON text.
        return e == null || e.isJsonNull() ? "" : e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static String now() {
        // Epoch seconds as a String, which within and newest parse back with Long.parseLong.
        return String.valueOf(Instant.now().getEpochSecond());
    }

    private String hex(int digits) {
        // digits*4 random bits never need more than digits hex characters, and %0Nx pads shorter
        // values with zeros, so hex(14) is always exactly 14 characters.
        return String.format("%0" + digits + "x", new BigInteger(digits * 4, random));
    }
}
