// Stand-in for the GPS tracking service's HTTP API (the endpoints Api/AppService declares), on 127.0.0.1 with state in memory; the devices it would command are not here, so Fleet simulates their positions.
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.*;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

import static trackingserver.Fleet.put;

/**
 * Answers the tracking API over HTTP on the loopback address through the JDK's HttpServer, with
 * every request going to one handler that holds the Fleet lock while it works. The handler parses
 * the request into a Req (query, form or multipart fields, plus any uploaded file) and then serves
 * one of three kinds of path: legal/ paths get a generated HTML page, img/ and images/icons/ paths
 * get image bytes, and every other path goes to api() as JSON. api() signs accounts in by issuing
 * random tokens stored in Fleet, then matches the method and path (with a trailing number replaced
 * by #) to read or change the account's vehicles, points of interest, drivers, services and
 * alerts. Live positions, history and reports are built from the fixes Fleet computes for a time
 * range. Unknown paths return 404, a request with no valid token returns 401, and any other
 * runtime error returns status 200 with a JSON body whose status is 0 and whose message is the
 * exception's text.
 */
public class TrackingServer {
    private final HttpServer http;
    private final Fleet fleet = new Fleet();
    private final Map<String, byte[]> icons = new HashMap<>();

    private TrackingServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        http.createContext("/", this::handle);
    }

    /** Starts a server on 127.0.0.1; port 0 takes a free port. */
    public static TrackingServer start(int port) throws IOException {
        TrackingServer s = new TrackingServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public void stop() { http.stop(0); }

    /** What the server holds and has recorded. */
    public Fleet state() { return fleet; }

    public static void main(String[] args) throws IOException {
        TrackingServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Tracking server stand-in on http://127.0.0.1:" + s.port() + "/ (sign in as demo / demo123)");
    }

    static class Req {
        String method, path, host, token;
        final Map<String, List<String>> params = new HashMap<>();
        String fileName;
        byte[] file;
        Fleet.Account account;

        String p(String k) {
            List<String> l = params.get(k);
            return l == null || l.isEmpty() ? null : l.get(0);
        }

        String p(String k, String def) { String v = p(k); return v == null || v.trim().isEmpty() ? def : v.trim(); }

        int i(String k) { return (int) d(k, "0"); }

        double d(String k, String def) {
            try {
                return Double.parseDouble(p(k, def));
            } catch (NumberFormatException e) {
                throw new IllegalArgumentException(k + " must be a number");
            }
        }
    }

    private void handle(HttpExchange x) throws IOException {
        byte[] out;
        int code = 200;
        String type = "application/json; charset=utf-8";
        try {
            Req r = read(x);
            String p = r.path;
            synchronized (fleet) {
                if (p.startsWith("legal/")) {
                    String title = p.equals("legal/terms") ? "Terms & Conditions" : p.equals("legal/privacy") ? "Privacy Policy" : null;
                    if (title == null) throw new NoSuchElementException();
                    type = "text/html; charset=utf-8";
                    out = ("<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>The " + title.toLowerCase()
                            + " of the vehicle tracking service.</p></body></html>").getBytes(StandardCharsets.UTF_8);
                } else if (p.startsWith("img/") || p.startsWith("images/icons/")) {
                    String name = p.substring(p.indexOf('/') + 1);
                    if (p.startsWith("images/") && !Arrays.asList(Fleet.ICONS).contains(p.substring(13))) throw new NoSuchElementException();
                    out = p.startsWith("img/") ? fleet.images.get(name) : icons.computeIfAbsent(name, n -> png(n.hashCode() & 0xFFFFFF));
                    if (out == null) throw new NoSuchElementException();
                    type = name.endsWith(".png") ? "image/png" : "image/jpeg";
                } else {
                    String auth = x.getRequestHeaders().getFirst("Authorization");
                    r.token = auth == null ? null : auth.replaceFirst("^Bearer ", "");
                    r.account = r.token == null ? null : fleet.tokens.get(r.token);
                    JsonObject o = api(r);
                    if (o == null) { code = 401; o = fail("Unauthenticated."); }
                    out = o.toString().getBytes(StandardCharsets.UTF_8);
                }
            }
        } catch (NoSuchElementException e) {
            code = 404;
            out = fail("Not found").toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            out = fail(e.getMessage() == null ? e.toString() : e.getMessage()).toString().getBytes(StandardCharsets.UTF_8);
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(code, out.length);
        try (OutputStream os = x.getResponseBody()) { os.write(out); }
    }

    private static Req read(HttpExchange x) throws IOException {
        Req r = new Req();
        r.method = x.getRequestMethod();
        URI u = x.getRequestURI(); // "//img/..." (base URL + "/img/") parses as an authority, so the path is read whole
        r.path = (u.getScheme() == null ? u.getRawSchemeSpecificPart() : u.getRawPath()).replaceFirst("\\?.*", "").replaceAll("/+", "/").replaceFirst("^/", "");
        r.host = x.getRequestHeaders().getFirst("Host");
        form(x.getRequestURI().getRawQuery(), r.params);
        byte[] body = x.getRequestBody().readAllBytes();
        String ct = x.getRequestHeaders().getFirst("Content-Type");
        if (ct != null && ct.startsWith("multipart/")) {
            String b = "--" + ct.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1"), s = new String(body, StandardCharsets.ISO_8859_1);
            for (int i = s.indexOf(b); i >= 0 && !s.startsWith("--", i + b.length()); ) {
                int he = s.indexOf("\r\n\r\n", i), next = s.indexOf("\r\n" + b, he);
                if (he < 0 || next < 0) break;
                String head = s.substring(i, he), name = head.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
                byte[] data = Arrays.copyOfRange(body, he + 4, next);
                if (head.contains("filename=")) { r.fileName = head.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1"); r.file = data; }
                else r.params.computeIfAbsent(name, k -> new ArrayList<>()).add(new String(data, StandardCharsets.UTF_8));
                i = next + 2;
            }
        } else form(new String(body, StandardCharsets.UTF_8), r.params);
        return r;
    }

    private static void form(String s, Map<String, List<String>> m) {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int e = kv.indexOf('=');
            String k = URLDecoder.decode(e < 0 ? kv : kv.substring(0, e), StandardCharsets.UTF_8);
            m.computeIfAbsent(k, n -> new ArrayList<>()).add(e < 0 ? "" : URLDecoder.decode(kv.substring(e + 1), StandardCharsets.UTF_8));
        }
    }

    static JsonObject ok(String message) {
        return message == null ? put(new JsonObject(), "status", 1) : put(new JsonObject(), "status", 1, "message", message);
    }

    static JsonObject ok(String key, JsonElement value) { return put(ok(null), key, value); }

    static JsonObject fail(String message) { return put(new JsonObject(), "status", 0, "message", message); }

    /** Answers an api/ request; null when it needs a sign-in the request does not carry. */
    private JsonObject api(Req r) {
        String p = r.path, key = r.method + " " + p.replaceAll("/\\d+$", "/#");
        int id = p.matches(".*/\\d+$") ? Integer.parseInt(p.substring(p.lastIndexOf('/') + 1)) : 0;
        if (key.equals("POST api/authenticate")) {
            Fleet.Account a = null;
            for (Fleet.Account c : fleet.accounts)
                if ((c.username.equalsIgnoreCase(r.p("email", "")) || c.email.equalsIgnoreCase(r.p("email", ""))) && c.password.equals(r.p("password"))) a = c;
            return a == null ? fail("Invalid username or password") : signIn(a);
        }
        if (key.equals("POST api/user/otp/verify")) {
            for (Fleet.Account c : fleet.accounts) if (c.mobile.equals(r.p("mobile_no", "")) && c.otp.equals(r.p("otp", ""))) return signIn(c);
            return put(fail("Invalid OTP"), "error", new JsonPrimitive(true)); // the app reads a refused code through DataCallback's error path
        }
        if (key.equals("POST api/password/forgot")) {
            for (Fleet.Account c : fleet.accounts)
                if (c.email.equalsIgnoreCase(r.p("email", "")) || c.username.equalsIgnoreCase(r.p("email", "")))
                    return ok("Password reset instructions have been sent to " + c.email);
            return fail("No account found for " + r.p("email", "this email"));
        }
        Fleet.Account a = r.account;
        if (a == null) return null;
        Fleet.Vehicle v = null;
        if (r.p("device_id", "").matches("\\d+")) {
            for (Fleet.Vehicle c : a.vehicles) if (c.id == r.i("device_id")) v = c;
            if (v == null) return fail("Vehicle not found");
        }
        long now = Fleet.now();
        switch (key) {
            case "POST api/logout":
                fleet.tokens.remove(r.token);
                return ok("You have been logged out");
            case "POST api/fcm": {
                fleet.lastFcmToken = r.p("fcm_token");
                if (r.p("mute", "").matches("[01]")) a.mute = r.i("mute");
                JsonObject o = put(ok("Device registered"), "mute", a.mute);
                if (r.i("version_code") >= fleet.latestVersionCode) return o;
                return put(o, "app_update", 1, "app_link", "market://details?id=" + r.p("package", ""), "app_title", "Update available",
                        "app_message", "Version " + fleet.latestVersionCode + " of the app is available.");
            }
            case "POST api/fcm/ack":
                a.acks.add(r.p("notification_id", ""));
                return ok("Notification acknowledged");
            case "POST api/user/addfollow":
                for (Fleet.Account c : fleet.accounts)
                    for (Fleet.Vehicle f : c.vehicles)
                        if (f.code.equalsIgnoreCase(r.p("tracking_code", ""))) {
                            if (c == a) return fail(f.name + " is already in your fleet");
                            if (!a.follows.contains(f.code)) a.follows.add(f.code);
                            return ok("You are now following " + f.name);
                        }
                return fail("Invalid tracking code");
            case "GET api/config": {
                JsonArray maps = new JsonArray();
                maps.add("google");
                return put(ok(null), "available_maps", maps, "default_map", "google", "live_refresh_timer", 10);
            }
            case "GET api/dashboard": {
                JsonObject s = put(new JsonObject(), "total", a.vehicles.size());
                for (String st : new String[]{"moving", "stopped", "offline"}) {
                    int n = 0;
                    for (Fleet.Vehicle c : a.vehicles) if (device(c, false).get("state").getAsString().equals(st)) n++;
                    put(s, st, n);
                }
                return ok("summary", s);
            }
            case "GET api/devices": {
                JsonArray l = new JsonArray();
                for (Fleet.Vehicle c : a.vehicles) l.add(device(c, r.i("with_address") == 1));
                return ok("devices", l);
            }
            case "POST api/devices/#": {
                Fleet.Vehicle c = owned(a, id);
                String odo = r.p("odometer", "");
                if (!odo.matches("\\d+(\\.\\d+)?") || r.p("name", "").isEmpty()) return fail("Name and a numeric odometer are required");
                if (r.i("device_icon_id") < 1 || r.i("device_icon_id") > Fleet.ICONS.length) return fail("Unknown icon");
                c.name = r.p("name");
                c.odoBase += Double.parseDouble(odo) - fleet.odometer(c);
                c.iconId = r.i("device_icon_id");
                return ok(c.name + " updated");
            }
            case "GET api/icons": {
                JsonArray l = new JsonArray();
                for (int i = 0; i < Fleet.ICONS.length; i++) l.add(put(new JsonObject(), "id", i + 1, "default", Fleet.ICONS[i]));
                return ok("icons", l);
            }
            case "GET api/track":
                return ok("device", device(need(v), true));
            case "GET api/geocode/reverse":
                return put(ok(null), "address", fleet.address(r.d("latitude", "x"), r.d("longitude", "x"), r.i("mmi") == 1));
            case "POST api/command": {
                need(v);
                String c = r.p("command", "");
                String msg;
                if (c.equals("locate")) msg = "Locate request sent to " + v.name;
                else if (c.equals("fuel_off") && v.relay == 1) {
                    if (!fleet.cutNow(v)) v.cuts.add(new long[]{now, Long.MAX_VALUE});
                    msg = "Fuel cut for " + v.name;
                } else if (c.equals("fuel_on") && v.relay == 1) {
                    if (fleet.cutNow(v)) v.cuts.get(v.cuts.size() - 1)[1] = now;
                    msg = "Fuel restored for " + v.name;
                } else return fail("Command " + c + " is not supported by " + v.name);
                v.commands.add(c);
                return put(ok(msg), "send_sms", 0);
            }
            case "GET api/device/stats":
            case "GET api/history":
                return history(need(v), r, key.endsWith("stats"));
            case "GET api/settings/alerts": {
                JsonArray l = new JsonArray();
                for (Map.Entry<String, String[]> e : need(v).alerts.entrySet())
                    l.add(put(new JsonObject(), "type", e.getKey(), "value", e.getValue()[0], "is_active", e.getValue()[1]));
                return ok("alerts", l);
            }
            case "POST api/settings/alerts": {
                String t = r.p("type", "").toLowerCase();
                if (!need(v).alerts.containsKey(t)) return fail("Unknown alert type " + t);
                String val = r.p("value", "").split(" ")[0];
                v.alerts.put(t, new String[]{val.isEmpty() ? v.alerts.get(t)[0] : val, r.i("is_active") == 1 ? "true" : "false"});
                return ok(Character.toUpperCase(t.charAt(0)) + t.substring(1).replace('_', ' ') + " alert " + (r.i("is_active") == 1 ? "on" : "off"));
            }
            case "GET api/pois": {
                JsonArray l = new JsonArray();
                for (JsonObject poi : a.pois) {
                    JsonObject o = poi.deepCopy();
                    int[] g = v == null ? null : v.geofences.getOrDefault(poi.get("id").getAsInt(), new int[2]);
                    if (g != null) o.add("geofence", put(new JsonObject(), "in", g[0], "out", g[1]));
                    l.add(o);
                }
                return ok("point_of_interests", l);
            }
            case "POST api/pois":
            case "POST api/pois/#": {
                JsonObject poi = id == 0 ? null : find(a.pois, id);
                if (r.p("name", "").isEmpty()) return fail("Name is required");
                poi = fleet.poi(poi, r.p("name"), r.p("shape", "circle"), r.p("type", "waypoint"), r.d("latitude", "x"),
                        r.d("longitude", "x"), r.p("radius", ""), r.p("verticies", ""));
                if (!r.p("address", "").isEmpty()) put(poi, "address", r.p("address"));
                if (id == 0) a.pois.add(poi);
                return ok("Point of interest " + (id == 0 ? "saved" : "updated"));
            }
            case "POST api/geofence": {
                int poi = find(a.pois, r.i("point_of_interest_id")).get("id").getAsInt();
                if (r.i("remove") == 1) {
                    need(v).geofences.remove(poi);
                    return ok("Geofence removed");
                }
                need(v).geofences.put(poi, new int[]{r.i("in"), r.i("out")});
                return ok("Geofence updated");
            }
            case "GET api/alerts": {
                List<String> types = r.params.getOrDefault("alert_type[]", Collections.emptyList());
                return ok("alerts", fleet.alerts(a, r.p("device_id"), types, r.i("last_alert_id")));
            }
            case "GET api/alerts/delete/all":
                a.alertsClearedAt = now;
                return ok("All notifications deleted");
            case "GET api/alerts/delete/#": {
                long aid = Long.parseLong(p.substring(p.lastIndexOf('/') + 1));
                if (!a.deletedAlerts.add(aid)) return fail("Notification already deleted");
                return ok("Notification deleted");
            }
            case "GET api/support": {
                return ok("support", put(new JsonObject(), "image_path", "http://" + r.host + "/img/support.png", "name", "Fleet Support Desk",
                        "mobile_no", "+919000000100", "alt_mobile_no", "+919000000101", "email", "support@fleet.test", "address", "2nd Floor, Tech Park",
                        "address_2", "Outer Ring Road", "city", "Bengaluru", "state", "Karnataka", "pincode", "560103"));
            }
            case "GET api/drivers": {
                JsonArray l = new JsonArray();
                a.drivers.forEach(l::add);
                return ok("drivers", l);
            }
            case "POST api/drivers":
            case "POST api/drivers/#": {
                JsonObject d = id == 0 ? new JsonObject() : find(a.drivers, id);
                if ((r.p("name") != null ? r.p("name") : d.has("name") ? d.get("name").getAsString() : "").trim().isEmpty()) return fail("Name is required");
                if (id == 0) a.drivers.add(put(d, "id", ++fleet.lastId));
                for (String f : new String[]{"name", "employee_id", "email", "license_number", "phone_number", "alt_number", "address", "emergency_contact"})
                    if (r.p(f) != null) put(d, f, r.p(f));
                if (r.file != null) {
                    String path = "drivers/" + d.get("id").getAsInt() + "-" + (++fleet.lastId) + (r.fileName.toLowerCase().endsWith(".png") ? ".png" : ".jpg");
                    fleet.images.put(path, r.file);
                    put(d, "image_path", path);
                }
                return ok("Driver " + (id == 0 ? "added" : "updated"));
            }
            case "GET api/device/services": {
                JsonArray l = new JsonArray();
                for (JsonObject s : need(v).services) l.add(serviceView(v, s));
                return ok("device_services", l);
            }
            case "POST api/device/services":
            case "POST api/device/services/#": {
                JsonObject s = id == 0 ? null : find(need(v).services, id);
                String unit = r.p("interval_unit", "days"), last = r.p("last_service_at", "");
                if (r.p("name", "").isEmpty()) return fail("Name is required");
                if (r.p("interval_type", "").equals("time")) Fleet.parse(last, false);
                else if (!last.matches("\\d+")) return fail("Last service odometer must be a number");
                s = fleet.service(s, r.p("name", ""), need(v).id, (int) r.d("interval", "x"), r.p("interval_type", "time"), unit, last,
                        r.i("trigger_margin"), r.i("is_active"), r.i("is_due"));
                if (id == 0) v.services.add(s);
                return ok("Service " + (id == 0 ? "saved" : "updated"));
            }
            case "GET api/reports/stoppage":
            case "GET api/reports/overspeed":
            case "GET api/reports/drives":
                return report(need(v), r, p.substring(12));
            default:
                throw new NoSuchElementException();
        }
    }

    private JsonObject signIn(Fleet.Account a) {
        String token = UUID.randomUUID().toString().replace("-", "");
        fleet.tokens.put(token, a);
        return put(ok("Welcome " + a.name), "api_token", token, "name", a.name, "user_name", a.username, "email", a.email);
    }

    private static Fleet.Vehicle need(Fleet.Vehicle v) {
        if (v == null) throw new IllegalArgumentException("device_id is required");
        return v;
    }

    private static Fleet.Vehicle owned(Fleet.Account a, int id) {
        for (Fleet.Vehicle v : a.vehicles) if (v.id == id) return v;
        throw new IllegalArgumentException("Vehicle not found");
    }

    private static JsonObject find(List<JsonObject> l, int id) {
        for (JsonObject o : l) if (o.get("id").getAsInt() == id) return o;
        throw new IllegalArgumentException("Record " + id + " not found");
    }

    private JsonObject device(Fleet.Vehicle v, boolean withAddress) {
        long now = Fleet.now();
        Fleet.Fix f = fleet.fix(v, now);
        boolean cut = fleet.cutNow(v);
        String state = v.offline ? "offline" : f.speed > 0 ? "moving" : "stopped";
        String icon = Fleet.ICONS[v.iconId - 1], on = f.speed > 0 ? "1" : "0";
        JsonObject o = put(new JsonObject(), "id", v.id, "name", v.name, "state", state,
                "status", cut ? "Fuel cut" : Character.toUpperCase(state.charAt(0)) + state.substring(1));
        if (withAddress) put(o, "address", fleet.address(f.lat, f.lng, false));
        JsonObject d = put(o, "latitude", Fleet.c(f.lat), "longitude", Fleet.c(f.lng), "angle", f.angle, "speed", "" + f.speed, "unit_of_speed", "km/h",
                "unit_of_distance", "km", "odometer", "" + fleet.odometer(v), "dt_tracker", Fleet.dt(v.offline ? v.frozenAt : now),
                "info", "Ignition " + (f.speed > 0 ? "on" : "off") + (cut ? ", fuel cut" : "") + ", odometer " + fleet.odometer(v) + " km",
                "title", v.plate, "icon", "images/icons/" + icon, "icon_file", icon, "sim_number", v.sim, "overspeed_at", v.alerts.get("overspeed")[0],
                "ignition_status", f.speed > 0 ? 1 : 0, "connection", v.offline ? 0 : 2, "fine_address", 1, "fuel_cut", v.relay, "device_icon_id", v.iconId,
                "defence", v.alerts.get("defence")[1].equals("true") ? 1 : 0,
                "sensors", put(new JsonObject(), "ac", on, "temperature", "" + (24 + v.id), "fuel", "" + (95 - (long) f.km % 80), "parking", f.speed > 0 ? "0" : "1",
                        "door", "0", "charging", on, "battery", f.speed > 0 ? "13.8" : "12.4"),
                "properties", put(new JsonObject(), "locateable", v.offline ? 0 : 1));
        return v.frozenAt < fleet.trackStart ? put(d, "latitude", "", "longitude", "", "address", "") : d;
    }

    /** api/history (route and summary) and api/device/stats (summary only) over from_date..to_date. */
    private JsonObject history(Fleet.Vehicle v, Req r, boolean stats) {
        List<Fleet.Fix> fx = fleet.track(v, Fleet.parse(r.p("from_date"), false), Fleet.parse(r.p("to_date"), true));
        if (fx.isEmpty()) return fail("No history for " + v.name + " in this period");
        long minStop = Math.round(r.d("min_stop_duration", "0") * 60), stopped = 0;
        List<int[]> stops = Fleet.stops(fx, minStop);
        JsonArray route = new JsonArray();
        for (Fleet.Fix f : fx)
            route.add(put(new JsonObject(), "latitude", Math.round(f.lat * 1e6) / 1e6, "longitude", Math.round(f.lng * 1e6) / 1e6, "speed", f.speed,
                    "angle", f.angle, "dt_tracker", Fleet.dt(f.t)));
        for (int[] s : stops) {
            Fleet.Fix f = fx.get(s[0]);
            long end = Fleet.stopEnd(fx, s[1]);
            stopped += end - f.t;
            put(route.get(s[0]).getAsJsonObject(), "event", put(new JsonObject(), "event", "stop", "stop_duration", Fleet.duration(end - f.t),
                    "latitude", Fleet.c(f.lat), "longitude", Fleet.c(f.lng), "stop_start", Fleet.dt(f.t), "stop_end", Fleet.dt(end)));
        }
        long span = fx.get(fx.size() - 1).t - fx.get(0).t;
        JsonObject o = put(summary(fx, 0, fx.size() - 1, span - stopped), "status", 1, "drives_duration", Fleet.duration(span - stopped),
                "stops_duration", Fleet.duration(stopped));
        return stats ? put(o, "distance_travelled", o.remove("route_length")) : put(o, "unit_of_speed", "km/h", "route", route);
    }

    /** route_length (km), top_speed and avg_speed (km/h over the given driving seconds) of fixes a..b. */
    private static JsonObject summary(List<Fleet.Fix> fx, int a, int b, long driving) {
        int top = 0;
        for (int i = a; i <= b; i++) top = Math.max(top, fx.get(i).speed);
        double km = fx.get(b).km - fx.get(a).km;
        return put(new JsonObject(), "route_length", Math.round(km * 100) / 100.0, "top_speed", top, "avg_speed", driving > 0 ? Math.round(km * 3600 / driving) : 0);
    }

    /** api/reports/{stoppage|overspeed|drives}: rows computed from the fixes in start..end. */
    private JsonObject report(Fleet.Vehicle v, Req r, String type) {
        List<Fleet.Fix> fx = fleet.track(v, Fleet.parse(r.p("start_date", "") + " " + r.p("start_time", "00:00"), false),
                Fleet.parse(r.p("end_date", "") + " " + r.p("end_time", "23:59"), true));
        JsonArray rows = new JsonArray();
        String form = "dd-MMM-yyyy HH:mm:ss";
        if (type.equals("overspeed")) {
            double limit = r.d("speed_limit", "x");
            long min = Math.round(r.d("duration", "0") * 60);
            for (int i = 0; i < fx.size(); i++) {
                if (fx.get(i).speed <= limit) continue;
                int j = i, top = 0;
                long sum = 0;
                while (j < fx.size() && fx.get(j).speed > limit) { top = Math.max(top, fx.get(j).speed); sum += fx.get(j++).speed; }
                long d = (j < fx.size() ? fx.get(j).t : fx.get(j - 1).t + Fleet.STEP) - fx.get(i).t;
                if (d >= min) {
                    Fleet.Fix f = fx.get(i);
                    rows.add(put(new JsonObject(), "start", Fleet.fmt(form, f.t), "address", fleet.address(f.lat, f.lng, false), "latitude", Fleet.c(f.lat),
                            "longitude", Fleet.c(f.lng), "top_speed", "" + top, "avg_speed", "" + sum / (j - i), "duration", Fleet.duration(d)));
                }
                i = j;
            }
        } else {
            List<int[]> stops = Fleet.stops(fx, Math.round(r.d("min_stop_duration", "0") * 60));
            int from = 0;
            for (int k = 0; k <= stops.size(); k++) {
                int[] s = k < stops.size() ? stops.get(k) : new int[]{fx.size() - 1, fx.size()};
                if (type.equals("stoppage") && k < stops.size()) {
                    Fleet.Fix f = fx.get(s[0]);
                    rows.add(put(new JsonObject(), "stop_start", Fleet.fmt(form, f.t), "address", fleet.address(f.lat, f.lng, false), "latitude", Fleet.c(f.lat),
                            "longitude", Fleet.c(f.lng), "stop_duration", Fleet.duration(Fleet.stopEnd(fx, s[1]) - f.t)));
                } else if (type.equals("drives") && !fx.isEmpty()) {
                    int a = from, b = s[0];
                    while (a < b && fx.get(a).speed == 0) a++;
                    while (b > a && fx.get(b - 1).speed == 0) b--;
                    if (fx.get(a).speed > 0 && b > a) {
                        Fleet.Fix f = fx.get(a), g = fx.get(b);
                        rows.add(put(summary(fx, Math.max(a - 1, 0), b, g.t - f.t), "start", Fleet.fmt(form, f.t), "end", Fleet.fmt(form, g.t),
                                "duration", Fleet.duration(g.t - f.t), "start_address", fleet.address(f.lat, f.lng, false), "start_latitude", Fleet.c(f.lat),
                                "start_longitude", Fleet.c(f.lng), "end_address", fleet.address(g.lat, g.lng, false)));
                    }
                }
                from = Math.min(s[1], fx.size() - 1);
            }
        }
        return ok(type.equals("overspeed") ? "overSpeeds" : type.equals("stoppage") ? "stoppages" : "drives", rows);
    }

    /** A service with its next due point and what is left, from the vehicle's odometer or today's date. */
    private JsonObject serviceView(Fleet.Vehicle v, JsonObject s) {
        JsonObject o = s.deepCopy();
        int interval = s.get("interval").getAsInt();
        String last = s.get("last_service_at").getAsString();
        if (s.get("interval_type").getAsString().equals("odometer")) {
            long next = Long.parseLong(last) + interval;
            return put(o, "next_service_at", "" + next, "time_left", (next - fleet.odometer(v)) + " km");
        } else {
            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(Fleet.parse(last, false) * 1000);
            String unit = s.get("interval_unit").getAsString();
            c.add(unit.startsWith("year") ? Calendar.YEAR : unit.startsWith("month") ? Calendar.MONTH : Calendar.DAY_OF_MONTH, interval);
            long days = Math.round((c.getTimeInMillis() / 1000 - Fleet.parse(Fleet.day(Fleet.now()), false)) / 86400.0);
            return put(o, "next_service_at", Fleet.day(c.getTimeInMillis() / 1000), "time_left", days >= 0 ? days + " days" : "overdue by " + -days + " days");
        }
    }

    /** A small PNG of a filled circle in the given colour, for vehicle icons and photos. */
    static byte[] png(int rgb) {
        int w = 32;
        ByteArrayOutputStream raw = new ByteArrayOutputStream(), out = new ByteArrayOutputStream();
        for (int y = 0; y < w; y++) {
            raw.write(0);
            for (int x = 0; x < w; x++) {
                boolean in = Math.hypot(x - 15.5, y - 15.5) < 15;
                raw.write(rgb >> 16); raw.write(rgb >> 8); raw.write(rgb); raw.write(in ? 255 : 0);
            }
        }
        try {
            ByteArrayOutputStream z = new ByteArrayOutputStream();
            try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { raw.writeTo(d); }
            out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
            chunk(out, "IHDR", new byte[]{0, 0, 0, (byte) w, 0, 0, 0, (byte) w, 8, 6, 0, 0, 0});
            chunk(out, "IDAT", z.toByteArray());
            chunk(out, "IEND", new byte[0]);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        return out.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        CRC32 crc = new CRC32();
        crc.update(type.getBytes(StandardCharsets.US_ASCII));
        crc.update(data);
        d.writeInt(data.length);
        d.writeBytes(type);
        d.write(data);
        d.writeInt((int) crc.getValue());
    }
}
