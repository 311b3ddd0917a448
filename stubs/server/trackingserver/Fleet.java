// Stand-in for the tracking service's data: accounts, vehicles and what the app posts, in memory. The GPS devices are not here, so each vehicle's positions are computed from its id and the time.
package trackingserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.*;

public class Fleet {
    static final int STEP = 60, CYCLE = 5400; // a fix a minute; each 90 min: drive 30, stop 20, drive 34, stop 6
    static final double[][] LOOP = {{0, 0}, {3.1, 1.2}, {5, -0.4}, {4.2, -3.3}, {1.6, -4.6}, {-1.4, -3.9}, {-3.2, -1.5}, {-2.1, 1.1}};
    static final String[] PLACES = {"Market Square", "Lake View", "Tech Park", "Old Bus Stand", "Railway Colony", "Fort Gate", "City Hospital", "Ring Junction"};
    static final String[] ICONS = {"car_default.png", "truck_default.png", "bike_default.png", "bus_default.png", "van_default.png"};
    static final String[] ALERTS = {"overspeed:80:1", "idle:10:0", "ignition::1", "towing::0", "vibration::0", "low_battery::1", "battery_disconnection::1", "sos::1", "geofence::1", "defence::0"};

    final long started = java.time.Instant.now().getEpochSecond(), trackStart = (started - 12 * 3600) / STEP * STEP;
    /** An app posting a lower version_code to api/fcm is offered an update. */
    public int latestVersionCode = 4;
    String lastFcmToken;
    final List<Account> accounts = new ArrayList<>();
    final Map<String, Account> tokens = new HashMap<>();
    final Map<String, byte[]> images = new HashMap<>();
    final List<double[]> landmarks = new ArrayList<>();
    int lastId;

    static class Account {
        String username, password, name, email, mobile, otp;
        int mute;
        long alertsClearedAt;
        final List<Vehicle> vehicles = new ArrayList<>();
        final List<JsonObject> pois = new ArrayList<>(), drivers = new ArrayList<>();
        final List<String> follows = new ArrayList<>(), acks = new ArrayList<>();
        final Set<Long> deletedAlerts = new HashSet<>();
    }

    static class Vehicle {
        int id, iconId, phase, relay;
        String name, plate, sim, code;
        double lat0, lng0, odoBase;
        long frozenAt = Long.MAX_VALUE;
        boolean offline;
        final List<long[]> cuts = new ArrayList<>();
        final Map<String, String[]> alerts = new LinkedHashMap<>();
        final Map<Integer, int[]> geofences = new HashMap<>();
        final List<JsonObject> services = new ArrayList<>();
        final List<String> commands = new ArrayList<>();
    }

    static class Fix {
        long t;
        double lat, lng, km;
        int speed, angle;
    }

    Fleet() {
        Account demo = account("demo", "demo123", "Demo Fleet", "9000000001", "4321");
        Vehicle car = vehicle(demo, 1, "City Car", "KA-01-AB-1234", 1, 0, 12.9716, 77.5946, 1);
        Vehicle truck = vehicle(demo, 2, "Delivery Truck", "KA-05-CD-5678", 2, 700, 12.9352, 77.6245, 1);
        truck.frozenAt = started - 3 * 3600;
        Vehicle bike = vehicle(demo, 3, "Scooter", "KA-03-EF-9012", 3, 3000, 13.0358, 77.5970, 0);
        bike.frozenAt = started - 2 * 3600;
        bike.offline = true;
        Vehicle bus = vehicle(demo, 4, "School Bus", "KA-02-GH-3456", 4, 1500, 12.9784, 77.6408, 1);
        vehicle(account("fleet2", "fleet456", "Second Fleet", "9000000002", "8765"), 5, "Cargo Truck", "KA-04-JK-7890", 2, 400, 12.9141, 77.6101, 1);
        demo.pois.add(poi(null, "Head Office", "circle", "waypoint", car.lat0, car.lng0, "200", ""));
        demo.pois.add(poi(null, "Central Yard", "circle", "yard", truck.lat0, truck.lng0, "300", ""));
        demo.pois.add(poi(null, "City Depot", "polygon", "geofence", 12.95, 77.60, "", "[12.950,77.600],[12.955,77.606],[12.947,77.607]"));
        car.geofences.put(demo.pois.get(0).get("id").getAsInt(), new int[]{1, 1});
        demo.drivers.add(put(new JsonObject(), "id", ++lastId, "name", "Ravi Kumar", "employee_id", "EMP-101", "email", "ravi@fleet.test",
                "license_number", "KA0120190001234", "phone_number", "9000200001", "alt_number", "", "address", "12 MG Road, Bengaluru",
                "emergency_contact", "9000200002", "image_path", "drivers/ravi.png"));
        images.put("drivers/ravi.png", TrackingServer.png(0x3F51B5));
        images.put("support.png", TrackingServer.png(0x009688));
        String today = day(started);
        car.services.add(service(null, "Oil Change", 1, 3, "time", "months", shiftDays(today, -100), 10, 1, 1));
        car.services.add(service(null, "Tyre Rotation", 1, 10000, "odometer", "odo", "" + (odometer(car) - 4000), 500, 1, 0));
        bus.services.add(service(null, "Insurance Renewal", 4, 1, "time", "years", shiftDays(today, -200), 30, 1, 0));
    }

    Account account(String user, String pass, String name, String mobile, String otp) {
        Account a = new Account();
        a.username = user; a.password = pass; a.name = name; a.email = user + "@fleet.test"; a.mobile = mobile; a.otp = otp;
        accounts.add(a);
        return a;
    }

    Vehicle vehicle(Account a, int id, String name, String plate, int icon, int phase, double lat, double lng, int relay) {
        Vehicle v = new Vehicle();
        v.id = id; v.name = name; v.plate = plate; v.iconId = icon; v.phase = phase; v.lat0 = lat; v.lng0 = lng; v.relay = relay;
        v.sim = "90001" + (10000 + id); v.code = "TRK-" + (1000 + id); v.odoBase = 20000 + 7919 * id % 30000;
        for (String s : ALERTS) v.alerts.put(s.split(":")[0], new String[]{s.split(":", -1)[1], s.endsWith("1") ? "true" : "false"});
        for (int k = 0; k < LOOP.length; k++) landmarks.add(new double[]{lat + LOOP[k][1] / 111.32, lng + LOOP[k][0] / (111.32 * Math.cos(Math.toRadians(lat))), k});
        a.vehicles.add(v);
        return v;
    }

    JsonObject poi(JsonObject p, String name, String shape, String type, double lat, double lng, String radius, String verticies) {
        return put(p != null ? p : put(new JsonObject(), "id", ++lastId), "name", name, "shape", shape, "type", type, "latitude", c(lat),
                "longitude", c(lng), "radius", radius, "verticies", verticies, "address", address(lat, lng, false));
    }

    JsonObject service(JsonObject s, String name, int device, int interval, String type, String unit, String last, int margin, int active, int due) {
        return put(s != null ? s : put(new JsonObject(), "id", ++lastId), "name", name, "device_id", device, "interval", interval,
                "interval_type", type, "interval_unit", unit, "last_service_at", last, "trigger_margin", margin, "is_active", active, "is_due", due);
    }

    // ---- what tests may look at ----

    public String lastFcmToken() { return lastFcmToken; }

    public int mute(String username) { return find(username).mute; }

    public List<String> follows(String username) { return find(username).follows; }

    public List<String> acks(String username) { return find(username).acks; }

    public List<String> commands(int vehicleId) { return vehicle(vehicleId).commands; }

    public boolean fuelCut(int vehicleId) { return cutNow(vehicle(vehicleId)); }

    /** Makes the vehicle's device one that has not reported a position yet. */
    public void noPosition(int vehicleId) { Vehicle v = vehicle(vehicleId); v.offline = true; v.frozenAt = trackStart - STEP; }

    /** {value, "true"/"false"} of a vehicle's alert setting. */
    public String[] alert(int vehicleId, String type) { return vehicle(vehicleId).alerts.get(type); }

    /** {in, out} of a vehicle's geofence on a point of interest, or null. */
    public int[] geofence(int vehicleId, int poiId) { return vehicle(vehicleId).geofences.get(poiId); }

    public Set<Long> deletedAlerts(String username) { return find(username).deletedAlerts; }

    Account find(String username) {
        for (Account a : accounts) if (a.username.equals(username)) return a;
        return null;
    }

    Vehicle vehicle(int id) {
        for (Account a : accounts) for (Vehicle v : a.vehicles) if (v.id == id) return v;
        return null;
    }

    // ---- the simulated track ----

    static long now() { return java.time.Instant.now().getEpochSecond(); }

    static double speedAt(double u) {
        if (u < 1800) return 35 + 50 * Math.pow(Math.sin(3 * Math.PI * u / 1800), 2);
        if (u >= 3000 && u < 5040) return 35 + 50 * Math.pow(Math.sin(3 * Math.PI * (u - 3000) / 2040), 2);
        return 0;
    }

    static double part(double x, double len) { // km covered x seconds into a drive of len seconds
        double k = 3 * Math.PI / len;
        return (60 * x - 12.5 * Math.sin(2 * k * x) / k) / 3600;
    }

    static double kmInCycle(double u) {
        return u < 1800 ? part(u, 1800) : u < 3000 ? 30 : u < 5040 ? 30 + part(u - 3000, 2040) : 64;
    }

    boolean cutNow(Vehicle v) {
        return !v.cuts.isEmpty() && v.cuts.get(v.cuts.size() - 1)[1] == Long.MAX_VALUE;
    }

    Fix fix(Vehicle v, long t) {
        long e = Math.min(t, v.frozenAt), cut = 0;
        boolean inCut = false;
        for (long[] c : v.cuts) {
            if (c[0] < e) cut += Math.min(e, c[1]) - c[0];
            if (c[0] <= e && e < c[1]) inCut = true;
        }
        double s = e - cut - v.phase, u = s - Math.floor(s / CYCLE) * CYCLE;
        Fix f = new Fix();
        f.t = t;
        f.km = Math.floor(s / CYCLE) * 64 + kmInCycle(u);
        f.speed = t >= v.frozenAt || inCut ? 0 : (int) Math.round(speedAt(u));
        double per = 0;
        for (int k = 0; k < LOOP.length; k++) per += edge(k);
        double d = f.km - Math.floor(f.km / per) * per;
        int k = 0;
        while (k < LOOP.length - 1 && d > edge(k)) d -= edge(k++);
        double[] a = LOOP[k], b = LOOP[(k + 1) % LOOP.length];
        double r = Math.min(1, d / edge(k)), x = a[0] + (b[0] - a[0]) * r, y = a[1] + (b[1] - a[1]) * r;
        f.lat = v.lat0 + y / 111.32;
        f.lng = v.lng0 + x / (111.32 * Math.cos(Math.toRadians(v.lat0)));
        f.angle = (int) Math.round((Math.toDegrees(Math.atan2(b[0] - a[0], b[1] - a[1])) + 360) % 360);
        return f;
    }

    static double edge(int k) {
        double[] a = LOOP[k], b = LOOP[(k + 1) % LOOP.length];
        return Math.hypot(b[0] - a[0], b[1] - a[1]);
    }

    /** The recorded fixes from..to (seconds), one a minute since the track began, up to the last report. */
    List<Fix> track(Vehicle v, long from, long to) {
        List<Fix> out = new ArrayList<>();
        long end = Math.min(to, v.offline ? v.frozenAt : now());
        for (long t = Math.max((from + STEP - 1) / STEP * STEP, trackStart); t <= end; t += STEP) out.add(fix(v, t));
        return out;
    }

    long odometer(Vehicle v) {
        return Math.round(v.odoBase + fix(v, now()).km - fix(v, trackStart).km);
    }

    /** Runs of standstill lasting at least minSec: {first index, index of the next moving fix (or size)}. */
    static List<int[]> stops(List<Fix> fx, long minSec) {
        List<int[]> out = new ArrayList<>();
        for (int i = 0; i < fx.size(); i++) {
            if (fx.get(i).speed != 0) continue;
            int j = i;
            while (j < fx.size() && fx.get(j).speed == 0) j++;
            long d = stopEnd(fx, j) - fx.get(i).t;
            if (d > 0 && d >= minSec) out.add(new int[]{i, j});
            i = j;
        }
        return out;
    }

    static long stopEnd(List<Fix> fx, int j) {
        return fx.get(Math.min(j, fx.size() - 1)).t;
    }

    // ---- places ----

    String address(double lat, double lng, boolean fine) {
        double[] best = null;
        double bd = Double.MAX_VALUE;
        for (double[] l : landmarks) {
            double d = km(lat, lng, l[0], l[1]);
            if (d < bd) { bd = d; best = l; }
        }
        String place = best == null ? "City Centre" : PLACES[(int) best[2]];
        if (!fine || best == null) return "Near " + place + ", Bengaluru";
        String[] dirs = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        double brg = (Math.toDegrees(Math.atan2((lng - best[1]) * Math.cos(Math.toRadians(lat)), lat - best[0])) + 360) % 360;
        return String.format(Locale.US, "%.1f km %s of %s, Ring Road, Bengaluru 5600%02d", bd, dirs[(int) Math.round(brg / 45) % 8], place, 1 + (int) best[2]);
    }

    static double km(double la1, double lo1, double la2, double lo2) {
        double dl = Math.toRadians(la2 - la1), dn = Math.toRadians(lo2 - lo1);
        double a = Math.pow(Math.sin(dl / 2), 2) + Math.cos(Math.toRadians(la1)) * Math.cos(Math.toRadians(la2)) * Math.pow(Math.sin(dn / 2), 2);
        return 12742 * Math.asin(Math.sqrt(a));
    }

    // ---- dates ----

    static String fmt(String pattern, long sec) {
        return new SimpleDateFormat(pattern, pattern.contains("MMM") ? Locale.getDefault() : Locale.US).format(new Date(sec * 1000));
    }

    static JsonObject put(JsonObject o, Object... kv) {
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof JsonElement) o.add((String) kv[i], (JsonElement) v);
            else if (v instanceof Number) o.addProperty((String) kv[i], (Number) v);
            else o.addProperty((String) kv[i], (String) v);
        }
        return o;
    }

    static String c(double deg) { return String.format(Locale.US, "%.6f", deg); }

    static String dt(long sec) { return fmt("yyyy-MM-dd HH:mm:ss", sec); }

    static String day(long sec) { return fmt("yyyy-MM-dd", sec); }

    /** Seconds of the text in one of the forms the app sends; an end of range without seconds takes the whole minute (or day). */
    static long parse(String s, boolean end) {
        String[] forms = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};
        long[] extra = {0, 59, 86399};
        for (int i = 0; i < forms.length; i++) {
            SimpleDateFormat f = new SimpleDateFormat(forms[i], Locale.US);
            f.setLenient(false);
            java.text.ParsePosition pos = new java.text.ParsePosition(0);
            Date d = s == null ? null : f.parse(s.trim(), pos);
            if (d != null && pos.getIndex() == s.trim().length()) return d.getTime() / 1000 + (end ? extra[i] : 0);
        }
        throw new IllegalArgumentException("Invalid date: " + s);
    }

    static String shiftDays(String day, int days) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(parse(day, false) * 1000);
        c.add(Calendar.DAY_OF_MONTH, days);
        return day(c.getTimeInMillis() / 1000);
    }

    static String duration(long sec) {
        long h = sec / 3600, m = sec % 3600 / 60, s = sec % 60;
        return h > 0 ? h + "h " + m + "min" : m > 0 ? m + "min " + s + "s" : s + "s";
    }

    /** The generated alerts of an account, newest first: ignition on/off and overspeed, as the vehicle's alert settings ask. */
    JsonArray alerts(Account a, String deviceId, List<String> types, long lastId) {
        TreeMap<Long, JsonObject> all = new TreeMap<>(Collections.reverseOrder());
        for (Vehicle v : a.vehicles) {
            if (deviceId != null && !deviceId.isEmpty() && !deviceId.equals("" + v.id)) continue;
            String[] ign = v.alerts.get("ignition"), ovs = v.alerts.get("overspeed");
            int limit = ovs[0].matches("\\d+") && ovs[1].equals("true") ? Integer.parseInt(ovs[0]) : Integer.MAX_VALUE;
            List<Fix> fx = track(v, trackStart, now());
            for (int i = 1; i < fx.size(); i++) {
                Fix p = fx.get(i - 1), f = fx.get(i);
                String type = null;
                int code = 0;
                if (ign[1].equals("true") && p.speed == 0 && f.speed > 0) { type = "Ignition On"; code = 1; }
                if (ign[1].equals("true") && p.speed > 0 && f.speed == 0) { type = "Ignition Off"; code = 2; }
                if (f.speed > limit && p.speed <= limit) { type = "Overspeed"; code = 3; }
                long id = (f.t / 60 * 8 + v.id % 8) * 4 + code;
                if (type == null || f.t <= a.alertsClearedAt || a.deletedAlerts.contains(id) || (lastId > 0 && id >= lastId)) continue;
                String norm = type.toLowerCase().replaceAll("[ _]", "");
                boolean wanted = types.isEmpty();
                for (String t : types) wanted |= norm.startsWith(t.toLowerCase().replaceAll("[ _]", ""));
                if (!wanted) continue;
                all.put(id, put(new JsonObject(), "id", "" + id, "alert_timestamp", dt(f.t), "device_name", v.name, "alert_type", type,
                        "alert_description", code == 3 ? v.name + " at " + f.speed + " km/h, limit " + limit + " km/h"
                                : v.name + " ignition turned " + (code == 1 ? "on" : "off"),
                        "address", address(f.lat, f.lng, false), "speed", "" + f.speed, "latitude", c(f.lat), "longitude", c(f.lng)));
            }
        }
        JsonArray out = new JsonArray();
        for (JsonObject o : all.values()) if (out.size() < 100) out.add(o);
        return out;
    }
}
