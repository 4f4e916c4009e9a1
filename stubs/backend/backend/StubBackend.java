/*
 * Stand-in for the app's REST backend, which can't be had here: a small working server on
 * 127.0.0.1 (port 18080, the R.string.URL_API address) answering the apiv1 endpoints ApiService
 * builds. Data lives in memory, seeded only with reference data; every answer is computed from what
 * earlier requests stored. Start it alone with `mvn -q test-compile exec:java`.
 */
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

public class StubBackend {
    public static final int PORT = 18080;
    static final DateTimeFormatter DATE_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("yyyy-MM-dd");
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("HH:mm:ss");
    /** The unpaid plan: one branch, one TPV and one user besides the owner. */
    static final int PLAN_LIMIT = 1;

    static final String[] VEHICLE_TYPES = {"Automovil", "Moto", "Bicicleta", "Camión"};
    static final String[] DOC_TYPES = {"NIT", "Cédula de ciudadanía", "Cédula de extranjería"};
    /** Rate types: name, unit word, unit length in minutes, tariff field charged. */
    static final Object[][] RATE_TYPES = {
            {"Minuto", "minutos", 1L, "valor_minuto"},
            {"Fracción", "fracciones", 15L, "valor_fraccion"},
            {"Hora", "horas", 60L, "valor_hora"},
            {"Día", "dias", 24 * 60L, "valor_dia"},
            {"Noche", "noches", 12 * 60L, "valor_noche"},
            {"Mes", "meses", 30 * 24 * 60L, "valor_mes"}};
    static final String[] TARIFF_VALUES = {"valor_minuto", "valor_fraccion", "valor_hora", "valor_dia", "valor_noche", "valor_mes"};

    private static HttpServer server;
    private final Gson gson = new Gson();
    private final List<Map<String, Object>> businesses = new ArrayList<>();
    private final List<Map<String, Object>> users = new ArrayList<>();
    private final List<Map<String, Object>> boxes = new ArrayList<>();
    private final List<Map<String, Object>> tickets = new ArrayList<>();
    private final List<Map<String, Object>> tariffs = new ArrayList<>();
    private final List<Map<String, Object>> tpvs = new ArrayList<>();
    private final List<Map<String, Object>> branches = new ArrayList<>();
    private final Map<Long, byte[]> logos = new LinkedHashMap<>();

    /** Starts the server once per JVM; later calls do nothing. */
    public static synchronized void start(int port) throws IOException {
        if (server != null) return;
        StubBackend backend = new StubBackend();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", backend::handle);
        server.start();
        System.out.println("Stub backend on http://127.0.0.1:" + port + "/");
    }

    public static void main(String[] args) throws IOException {
        start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
    }

    /** An answer: HTTP status and a JSON body (an object, a list or raw image bytes). */
    static final class Reply {
        final int code;
        final Object body;

        Reply(int code, Object body) {
            this.code = code;
            this.body = body;
        }
    }

    static Reply ok(Object body) {
        return new Reply(200, body);
    }

    static Reply fail(int code, String key, String text) {
        return new Reply(code, map(key, text));
    }

    static Map<String, Object> map(Object... pairs) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < pairs.length; i += 2) m.put((String) pairs[i], pairs[i + 1]);
        return m;
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonElement parsed = body.isBlank() ? new JsonObject() : JsonParser.parseString(body);
            JsonObject in = parsed.isJsonObject() ? parsed.getAsJsonObject() : new JsonObject();
            synchronized (this) {
                reply = route(exchange.getRequestMethod(), exchange.getRequestURI().getPath(), in);
            }
        } catch (RuntimeException e) {
            e.printStackTrace();
            reply = fail(500, "message", "Error interno");
        }
        byte[] bytes;
        if (reply.body instanceof byte[]) {
            bytes = (byte[]) reply.body;
            exchange.getResponseHeaders().set("Content-Type", "image/jpeg");
        } else {
            bytes = gson.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        }
        exchange.sendResponseHeaders(reply.code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    Reply route(String method, String path, JsonObject in) {
        if (path.startsWith("/logos/")) {
            byte[] logo = logos.get(Long.parseLong(path.substring(7).replaceAll("\\D.*", "")));
            return logo == null ? fail(404, "message", "Sin logo") : ok(logo);
        }
        if (!path.startsWith("/apiv1/")) return fail(404, "message", "Ruta no encontrada");
        String[] parts = path.substring(7).split("/");
        String name = parts[0];
        String arg = parts.length > 1 ? parts[1] : "";
        boolean post = method.equals("POST");
        switch (name) {
            case "login": return login(in);
            case "register_app": return register(in);
            case "abrircaja": return openBox(in);
            case "cerrarcaja": return closeBox(in);
            case "tipos-vehiculos": return ok(named(VEHICLE_TYPES));
            case "tipos-tarifas": return ok(named(column(RATE_TYPES, 0)));
            case "tipos_docs": return ok(named(DOC_TYPES));
            case "crear-tiquete": return createTicket(in);
            case "salida-tiquete": return exitTicket(in);
            case "ocupacion": return occupancy(user(arg));
            case "tarifas": return tariffList(user(arg));
            case "crear-tarifa": return saveTariff(in, null);
            case "tarifa":
                if (arg.equals("update")) return saveTariff(in, find(tariffs, number(in, "tarifa_id")));
                return tariff(find(tariffs, Long.parseLong(arg)));
            case "datos_empresa": return businessData(find(businesses, Long.parseLong(arg)));
            case "actualizar_empresa": return updateBusiness(in);
            case "users": return ok(listOf(users, Long.parseLong(arg), "id", "nombres", "apellidos"));
            case "tpvs": return ok(listOf(tpvs, Long.parseLong(arg), "id", "nombre"));
            case "puntos": return ok(listOf(branches, Long.parseLong(arg), "id", "nombre"));
            case "user": return post ? saveUser(in, arg) : one(users, arg, "email", "nombres", "apellidos", "estado_id", "tpv_id");
            case "tpv": return post ? saveItem(tpvs, in, arg, "nombre", "codigo", "punto_id", "estado_id")
                    : one(tpvs, arg, "id", "nombre", "codigo", "punto_id", "estado_id");
            case "punto": return post ? saveItem(branches, in, arg, "nombre", "direccion", "observaciones", "mesas", "estado_id")
                    : one(branches, arg, "id", "nombre", "direccion", "observaciones", "mesas", "estado_id");
            case "mis-recibos": return myReceipts(user(arg));
            case "datos-recibo": return receipt(find(tickets, Long.parseLong(arg)));
            case "informes-recibos": return report(in);
            default: return fail(404, "message", "Ruta no encontrada");
        }
    }

    // ---- helpers over the in-memory tables ----

    static String text(JsonObject in, String key) {
        JsonElement e = in.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString().trim();
    }

    static long number(JsonObject in, String key) {
        try {
            return Long.parseLong(text(in, key));
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    static long id(Map<String, Object> row, String key) {
        Object v = row.get(key);
        return v == null ? 0 : ((Number) v).longValue();
    }

    static Map<String, Object> find(List<Map<String, Object>> table, long id) {
        for (Map<String, Object> row : table) if (id(row, "id") == id) return row;
        return null;
    }

    static Map<String, Object> insert(List<Map<String, Object>> table, Map<String, Object> row) {
        row.put("id", (long) table.size() + 1);
        table.add(row);
        return row;
    }

    static List<Map<String, Object>> where(List<Map<String, Object>> table, Predicate<Map<String, Object>> test) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : table) if (test.test(row)) out.add(row);
        return out;
    }

    static String[] column(Object[][] rows, int col) {
        String[] out = new String[rows.length];
        for (int i = 0; i < rows.length; i++) out[i] = (String) rows[i][col];
        return out;
    }

    static List<Map<String, Object>> named(String[] names) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = 0; i < names.length; i++) out.add(map("id", i + 1, "nombre", names[i]));
        return out;
    }

    static Map<String, Object> pick(Map<String, Object> row, String... keys) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (String k : keys) out.put(k, row.get(k));
        return out;
    }

    static List<Map<String, Object>> listOf(List<Map<String, Object>> table, long business, String... keys) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> row : where(table, r -> id(r, "empresa_id") == business)) out.add(pick(row, keys));
        return out;
    }

    static Reply one(List<Map<String, Object>> table, String arg, String... keys) {
        Map<String, Object> row = find(table, Long.parseLong(arg));
        return row == null ? fail(404, "message", "No encontrado") : ok(pick(row, keys));
    }

    private Map<String, Object> user(String id) {
        return find(users, Long.parseLong(id));
    }

    private Map<String, Object> user(JsonObject in) {
        return find(users, number(in, "user_id"));
    }

    // ---- accounts ----

    private Reply register(JsonObject in) {
        String email = text(in, "email").toLowerCase();
        if (email.isEmpty() || text(in, "password").isEmpty() || text(in, "nombre_negocio").isEmpty())
            return fail(422, "error", "Datos incompletos");
        if (!where(users, u -> u.get("email").equals(email)).isEmpty())
            return fail(422, "error", "El correo ya se encuentra registrado");
        Map<String, Object> business = insert(businesses, map("nombre", text(in, "nombre_negocio"),
                "telefono", text(in, "telefono"), "tiponegocio_id", number(in, "tiponegocio_id"), "tipodoc_id", 1L,
                "numero_doc", "", "direccion", "", "regimen", "", "head_recibos", "", "footer_recibos", "", "logo", ""));
        Map<String, Object> owner = insert(users, map("empresa_id", business.get("id"), "nombres", text(in, "nombres"),
                "apellidos", "", "email", email, "password", text(in, "password"), "perfil_id", 1L, "estado_id", 1L, "tpv_id", 0L));
        return ok(map("status", "Usuario registrado correctamente", "id", owner.get("id")));
    }

    private Reply login(JsonObject in) {
        String email = text(in, "email").toLowerCase();
        for (Map<String, Object> u : users) {
            if (u.get("email").equals(email) && u.get("password").equals(text(in, "password")) && id(u, "estado_id") == 1) {
                Map<String, Object> b = find(businesses, id(u, "empresa_id"));
                return ok(map("id", u.get("id"), "nombres", u.get("nombres"), "perfil_id", u.get("perfil_id"),
                        "empresa_id", b.get("id"), "nombre", b.get("nombre"), "numero_doc", b.get("numero_doc"),
                        "regimen", b.get("regimen"), "direccion", b.get("direccion"), "telefono", b.get("telefono"),
                        "head_recibos", b.get("head_recibos"), "footer_recibos", b.get("footer_recibos"),
                        "logo_recibos", logoUrl(b)));
            }
        }
        return fail(401, "message", "Correo o contraseña incorrectos");
    }

    // ---- cash box ----

    private Reply openBox(JsonObject in) {
        Map<String, Object> u = user(in);
        if (u == null) return fail(422, "message", "Usuario no encontrado");
        if (!where(boxes, b -> id(b, "user_id") == id(u, "id") && b.get("cierre") == null).isEmpty())
            return fail(409, "message", "Ya tiene una caja abierta");
        Map<String, Object> box = insert(boxes, map("user_id", u.get("id"), "empresa_id", u.get("empresa_id"),
                "base", number(in, "valor_apertura"), "apertura", LocalDateTime.now(), "cierre", null));
        return ok(map("status", "Caja abierta", "caja_id", box.get("id")));
    }

    private Reply closeBox(JsonObject in) {
        Map<String, Object> box = find(boxes, number(in, "caja_id"));
        if (box == null || box.get("cierre") != null || id(box, "user_id") != number(in, "user_id"))
            return fail(422, "error", "La caja no está abierta para este usuario");
        LocalDateTime opened = (LocalDateTime) box.get("apertura");
        LocalDateTime closed = LocalDateTime.now();
        box.put("cierre", closed);
        long cash = 0;
        for (Map<String, Object> t : where(tickets, t -> id(t, "salida_user") == id(box, "user_id") && t.get("salida") != null)) {
            LocalDateTime exit = (LocalDateTime) t.get("salida");
            if (!exit.isBefore(opened) && !exit.isAfter(closed)) cash += id(t, "valor");
        }
        long base = id(box, "base");
        return ok(map("base_caja", base, "fecha_apertura", opened.format(DATE), "hora_apertura", opened.format(TIME),
                "fecha_cierre", closed.format(DATE), "hora_cierre", closed.format(TIME), "efectivo", cash,
                "datafono", 0, "transferencia", 0, "nequi", 0, "daviplata", 0, "neto_cierre", cash, "total_caja", base + cash));
    }

    // ---- tickets ----

    private Reply createTicket(JsonObject in) {
        Map<String, Object> u = user(in);
        String plate = text(in, "placa").toUpperCase();
        long type = number(in, "tipo_vehiculo");
        if (u == null) return fail(422, "error", "Usuario no encontrado");
        if (plate.isEmpty()) return fail(422, "error", "Debe ingresar la placa");
        if (type < 1 || type > VEHICLE_TYPES.length) return fail(422, "error", "Seleccione un tipo de vehículo");
        if (openTicket(id(u, "empresa_id"), plate) != null) return fail(422, "error", "El vehículo " + plate + " ya se encuentra en el parqueadero");
        long number = where(tickets, t -> id(t, "empresa_id") == id(u, "empresa_id")).size() + 1;
        LocalDateTime entry = LocalDateTime.now();
        insert(tickets, map("empresa_id", u.get("empresa_id"), "numero", number, "placa", plate, "clave", text(in, "clave"),
                "tipo_vehiculo", type, "user_id", u.get("id"), "ingreso", entry, "salida", null));
        return ok(map("status", "Ingreso generado", "numero", number, "fecha", entry.format(DATE_TIME)));
    }

    private Map<String, Object> openTicket(long business, String plate) {
        List<Map<String, Object>> open = where(tickets, t -> id(t, "empresa_id") == business && t.get("placa").equals(plate) && t.get("salida") == null);
        return open.isEmpty() ? null : open.get(0);
    }

    private Reply exitTicket(JsonObject in) {
        Map<String, Object> u = user(in);
        if (u == null) return fail(422, "error", "Usuario no encontrado");
        Map<String, Object> ticket = openTicket(id(u, "empresa_id"), text(in, "placa").toUpperCase());
        if (ticket == null) return fail(422, "error", "No hay un ingreso abierto para la placa " + text(in, "placa"));
        int rate = (int) number(in, "tipo_tarifa");
        if (rate < 1 || rate > RATE_TYPES.length) return fail(422, "error", "Seleccione un tipo de tarifa");
        List<Map<String, Object>> active = where(tariffs, t -> id(t, "empresa_id") == id(u, "empresa_id")
                && id(t, "tipo_vehiculo") == id(ticket, "tipo_vehiculo") && id(t, "estado_id") == 1);
        if (active.isEmpty()) return fail(422, "error", "No hay una tarifa activa para este tipo de vehículo");
        Object[] unit = RATE_TYPES[rate - 1];
        LocalDateTime entry = (LocalDateTime) ticket.get("ingreso");
        LocalDateTime exit = LocalDateTime.now();
        long unitSeconds = (Long) unit[2] * 60;
        long units = Math.max(1, (Duration.between(entry, exit).getSeconds() + unitSeconds - 1) / unitSeconds);
        long value = units * id(active.get(0), (String) unit[3]);
        ticket.putAll(map("salida", exit, "salida_user", u.get("id"), "tiempo", units, "unidad", unit[1], "valor", value));
        return ok(map("status", "Salida generada", "tiempo", units, "unidad", unit[1], "valor", value,
                "fecha_ingreso", entry.format(DATE_TIME), "fecha_salida", exit.format(DATE_TIME)));
    }

    private Reply occupancy(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (u != null) {
            for (Map<String, Object> t : where(tickets, t -> id(t, "empresa_id") == id(u, "empresa_id") && t.get("salida") == null))
                out.add(map("placa", t.get("placa"), "hora_ingreso", ((LocalDateTime) t.get("ingreso")).format(DATE_TIME),
                        "tipo_vehiculo", VEHICLE_TYPES[(int) id(t, "tipo_vehiculo") - 1]));
        }
        return ok(out);
    }

    private Reply myReceipts(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (u != null) {
            for (Map<String, Object> t : where(tickets, t -> t.get("salida") != null && id(t, "salida_user") == id(u, "id")))
                out.add(map("id", t.get("id"), "numero", t.get("numero"), "placa", t.get("placa"), "valor", t.get("valor")));
        }
        return ok(out);
    }

    static Map<String, Object> receiptRow(Map<String, Object> t) {
        return map("numero", t.get("numero"), "placa", t.get("placa"),
                "hora_ingreso", ((LocalDateTime) t.get("ingreso")).format(DATE_TIME),
                "hora_salida", ((LocalDateTime) t.get("salida")).format(DATE_TIME), "valor", t.get("valor"),
                "tipo_vehiculo", VEHICLE_TYPES[(int) id(t, "tipo_vehiculo") - 1]);
    }

    private Reply receipt(Map<String, Object> t) {
        if (t == null || t.get("salida") == null) return fail(404, "message", "Recibo no encontrado");
        Map<String, Object> row = receiptRow(t);
        row.put("tarifa", t.get("tiempo") + " " + t.get("unidad"));
        return ok(List.of(row));
    }

    private Reply report(JsonObject in) {
        long business = number(in, "empresa_id");
        LocalDate from = LocalDate.parse(text(in, "fecha_desde"), DATE);
        LocalDate to = LocalDate.parse(text(in, "fecha_hasta"), DATE);
        long branch = number(in, "sucursal_id");
        List<Map<String, Object>> out = new ArrayList<>();
        for (Map<String, Object> t : where(tickets, t -> id(t, "empresa_id") == business && t.get("salida") != null)) {
            LocalDate day = ((LocalDateTime) t.get("salida")).toLocalDate();
            if (day.isBefore(from) || day.isAfter(to)) continue;
            if (branch != 0) {
                Map<String, Object> tpv = find(tpvs, id(find(users, id(t, "salida_user")), "tpv_id"));
                if (tpv == null || id(tpv, "punto_id") != branch) continue;
            }
            out.add(receiptRow(t));
        }
        return ok(map("recibos", out));
    }

    // ---- tariffs ----

    private Reply tariffList(Map<String, Object> u) {
        List<Map<String, Object>> out = new ArrayList<>();
        if (u != null) {
            for (Map<String, Object> t : where(tariffs, t -> id(t, "empresa_id") == id(u, "empresa_id"))) {
                Map<String, Object> row = map("tarifa_id", t.get("id"), "nombre", VEHICLE_TYPES[(int) id(t, "tipo_vehiculo") - 1]);
                for (String k : TARIFF_VALUES) row.put(k, t.get(k));
                out.add(row);
            }
        }
        return ok(map("tarifas", out));
    }

    private Reply tariff(Map<String, Object> t) {
        if (t == null) return fail(404, "message", "Tarifa no encontrada");
        Map<String, Object> row = map("estado_id", t.get("estado_id"), "tipo_vehiculo", t.get("tipo_vehiculo"));
        for (String k : TARIFF_VALUES) row.put(k, t.get(k));
        return ok(row);
    }

    private Reply saveTariff(JsonObject in, Map<String, Object> existing) {
        Map<String, Object> t = existing;
        if (t == null) {
            Map<String, Object> u = user(in);
            long type = number(in, "tipo_vehiculo");
            if (u == null) return fail(422, "error", "Usuario no encontrado");
            if (type < 1 || type > VEHICLE_TYPES.length) return fail(422, "error", "Seleccione un tipo de vehículo");
            if (!where(tariffs, r -> id(r, "empresa_id") == id(u, "empresa_id") && id(r, "tipo_vehiculo") == type).isEmpty())
                return fail(422, "error", "Ya existe una tarifa para " + VEHICLE_TYPES[(int) type - 1]);
            t = insert(tariffs, map("empresa_id", u.get("empresa_id"), "tipo_vehiculo", type));
        }
        for (String k : TARIFF_VALUES) t.put(k, number(in, k));
        t.put("estado_id", number(in, "estado_id") == 1 ? 1L : 2L);
        return ok(map("status", existing == null ? "Tarifa creada correctamente" : "Tarifa actualizada correctamente"));
    }

    // ---- business profile ----

    private String logoUrl(Map<String, Object> business) {
        byte[] logo = logos.get(id(business, "id"));
        return logo == null ? "" : "http://127.0.0.1:" + server.getAddress().getPort() + "/logos/" + business.get("id") + "?v=" + logo.length;
    }

    private Reply businessData(Map<String, Object> b) {
        if (b == null) return ok(List.of());
        Map<String, Object> row = pick(b, "direccion", "telefono", "tipodoc_id", "numero_doc", "head_recibos", "footer_recibos");
        row.put("logo", logoUrl(b));
        return ok(List.of(row));
    }

    private Reply updateBusiness(JsonObject in) {
        Map<String, Object> b = find(businesses, number(in, "empresa_id"));
        if (b == null) return fail(422, "error", "Empresa no encontrada");
        b.put("tipodoc_id", number(in, "tipodoc_id"));
        for (String k : new String[]{"numero_doc", "direccion", "telefono", "head_recibos", "footer_recibos"}) b.put(k, text(in, k));
        String logo = text(in, "logo");
        if (logo.startsWith("data:")) logos.put(id(b, "id"), Base64.getMimeDecoder().decode(logo.substring(logo.indexOf(',') + 1)));
        return ok(map("status", "Empresa actualizada correctamente"));
    }

    // ---- users, TPVs, branches ----

    private Reply saveUser(JsonObject in, String action) {
        String email = text(in, "email").toLowerCase();
        long id = number(in, "id");
        if (!where(users, u -> u.get("email").equals(email) && id(u, "id") != id).isEmpty())
            return fail(422, "error", "El correo ya se encuentra registrado");
        Map<String, Object> u;
        if (action.equals("create")) {
            long business = number(in, "empresa_id");
            if (where(users, r -> id(r, "empresa_id") == business && id(r, "perfil_id") > 1).size() >= PLAN_LIMIT)
                return fail(403, "mensaje", "Su plan permite " + PLAN_LIMIT + " usuario además del propietario");
            if (email.isEmpty() || text(in, "password").isEmpty()) return fail(422, "error", "Correo y contraseña son requeridos");
            u = insert(users, map("empresa_id", business, "perfil_id", 3L));
        } else {
            u = find(users, id);
            if (u == null) return fail(404, "error", "Usuario no encontrado");
        }
        u.put("email", email);
        if (!text(in, "password").isEmpty()) u.put("password", text(in, "password"));
        u.put("nombres", text(in, "nombres"));
        u.put("apellidos", text(in, "apellidos"));
        u.put("estado_id", number(in, "estado_id"));
        u.put("tpv_id", number(in, "tpv_id"));
        return ok(map("status", "Usuario guardado", "id", u.get("id")));
    }

    private Reply saveItem(List<Map<String, Object>> table, JsonObject in, String action, String... keys) {
        Map<String, Object> row;
        if (action.equals("create")) {
            long business = number(in, "empresa_id");
            if (where(table, r -> id(r, "empresa_id") == business).size() >= PLAN_LIMIT)
                return fail(403, "mensaje", "Su plan permite " + PLAN_LIMIT + (table == tpvs ? " TPV" : " sucursal"));
            row = insert(table, map("empresa_id", business));
        } else {
            row = find(table, number(in, "id"));
            if (row == null) return fail(404, "error", "No encontrado");
        }
        for (String k : keys) {
            boolean numeric = k.endsWith("_id") || k.equals("mesas");
            row.put(k, numeric ? (Object) number(in, k) : text(in, k));
        }
        return ok(map("status", "Guardado", "id", row.get("id")));
    }
}
