/*
 * Gathers the app's shared constants: endpoint paths, JSON and extra keys, request codes, menu and
 * report labels, alert names and map-type numbers. Nested classes and interfaces group them by
 * area. Fields declared in an interface are implicitly public static final. Being compile-time
 * constants, they are inlined into each class that reads them. Several groups hold the same string
 * or number in different roles, so a change to one value may need the same change in another
 * group.
 */
package com.veltarel.util;

public interface Constants {

    /**
     * Config and DeviceConfig are classes, so they spell out public static final themselves, while
     * the nested interfaces get those modifiers implicitly.
     */
    class Config {
        public static final boolean DEBUG = false;
        public static final String MAP_TYPE_GOOGLE = "GOOGLE";
    }

    class DeviceConfig {

        public static final int EfenceTypeCircle = 2;
        public static final int EfenceTypeDbx = 3;
        /**
         * Three one-character delimiters: a comma and the two square brackets.
         */
        public static final String SplitStr = ",";
        public static final String SplitStrL = "[";
        public static final String SplitStR = "]";
        /**
         * The default 200 lies below the maximum 5000; keep the default no larger than the maximum
         * if either changes.
         */
        public static final int EfenceCircleRDefault = 200;
        public static final int EfenceCircleRMax = 5000;

        public static final int ArmUnreadCount = 99;
    }

    /**
     * These five numbers, 0 to 4, repeat Map.Type value for value, and nothing links the two sets,
     * so both must be edited together.
     */
    int MAP_TYPE_NONE = 0;
    int MAP_TYPE_NORMAL = 1;
    int MAP_TYPE_SATELLITE = 2;
    int MAP_TYPE_TERRAIN = 3;
    int MAP_TYPE_HYBRID = 4;

    /**
     * Paths carry no leading slash. Brace segments such as {type} and {id} are placeholders filled
     * in per request.
     */
    interface URL {
        String API_AUTHENTICATE = "api/authenticate";
        String API_SIGNUP = "api/user/signup";
        String GET_FOLLOWS = "api/user/getfollows";
        String ADD_FOLLOW = "api/user/addfollow";
        String API_OTP_VERIFY = "api/user/otp/verify";
        String POST_LOCATION = "api/user/location";

        String ICONS = "api/icons";
        String DASHBOARD = "api/dashboard";
        String DEVICES = "api/devices";
        String DEVICE_STATS = "api/device/stats";
        /**
         * Both report names hold one path, so only the {type} value supplied with the request
         * tells the two reports apart.
         */
        String STOPPAGE_REPORT = "api/reports/{type}";
        String OVERSPEED_REPORT = "api/reports/{type}";
        String DEVICE_UPDATE = "api/devices/{id}";
        String COMMAND = "api/command";
        String GEOFENCE = "api/geofence";
        String HISTORY = "api/history";
        String TRACK = "api/track";
        String CONFIG = "api/config";
        String URL_GET_HELP = "parent/complaints";
        /**
         * REVERSE_GEOCODE and FINE_ADDRESS hold the same path.
         */
        String REVERSE_GEOCODE = "api/geocode/reverse";
        String FINE_ADDRESS = "api/geocode/reverse";
        String NOTIFICATIONS = "api/alerts";
        String NOTIFICATIONS_DELETE_ALL = "api/alerts/delete/all";
        String NOTIFICATIONS_DELETE = "api/alerts/delete/{id}";

        String DRIVERS = "api/drivers";
        String DRIVER_UPDATE = "api/drivers/{id}";
        String POIS = "api/pois";
        String POIS_UPDATE = "api/pois/{id}";

        String SUPPORT = "api/support";
        String LOGOUT = "api/logout";

        /**
         * Both alert-settings names hold the same path.
         */
        String DEVICE_ALERTS = "api/settings/alerts";
        String DEVICE_SETTINGS_ALERTS = "api/settings/alerts";
        String DEVICE_SERVICES = "api/device/services";
        String DEVICE_SERVICES_UPDATE = "api/device/services/{id}";
        String DEVICE_SETTINGS = "api/device/settings";

        String FCM = "api/fcm";
        String FCM_ACK = "api/fcm/ack";

        String FORGOT_PASSWORD = "api/password/forgot";

    }

    /**
     * LOCATION_PERMISSION_REQUEST_CODE has the value 101, the same number as
     * Notification.NOTIFICATION_SERVICE, though the two sit in separate groups.
     */
    interface Requests {
        int READ_PHONE_STATE_WRITE_EXTERNAL_STORAGE = 100;
        int LOCATION_PERMISSION_REQUEST_CODE = 101;
    }

    /**
     * Each key here also appears in Notification with the same string, so a change to one should
     * be copied to the other.
     */
    interface Data {
        String TITLE = "title";
        String BODY = "body";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String SPEED = "speed";
        String ADDRESS = "address";
        String DEVICE_NAME = "device_name";
        String ALERT_TYPE = "alert_type";
        String ALERT_DESCRIPTION = "alert_description";
    }

    interface Notification {
        String TITLE = "title";
        String BODY = "body";
        String NOTIFICATION_SERVICE_TYPE = "notification_service_type";
        String STOP_NOTIFICATION_FOREGROUND_SERVICE = "stop_notification_foreground_service";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String SPEED = "speed";
        String ADDRESS = "address";
        String DEVICE_NAME = "device_name";
        String ALERT_TYPE = "alert_type";
        String ALERT_DESCRIPTION = "alert_description";

        /**
         * Two integer codes, 101 and 102, distinct from each other.
         */
        int NOTIFICATION_SERVICE = 101;
        int NOTIFICATION_FOREGROUND_SERVICE = 102;

    }

    interface Status {
        int CODE_401 = 401;
    }

    interface Cache {
        String DEVICES = "devices";
    }

    /**
     * Inside App, NOTIFICATIONS and ALERTS both hold "alerts", and DEVICES equals Cache.DEVICES.
     */
    interface App {

        /**
         * The word is stored without a trailing space. The dialogs in this package build their
         * authorization value from the literal "Bearer " with a space instead.
         */
        String BEARER = "Bearer";
        String DEVICE_SERVICES = "device_services";
        String NOTIFICATIONS = "alerts";
        String LOCATION_SERVICE = "location_service";


        String DEVICES = "devices";
        String DEVICE = "device";
        String ROUTE = "route";
        String ADDRESS = "address";
        String IS_DETAIL = "is_detail";
        String MAP = "map";
        String DRIVERS = "drivers";
        String POINT_OF_INTERESTS = "point_of_interests";
        String PREFERENCES = "preferences";
        String ACCOUNTS = "accounts";
        String AUTH = "auth";
        String SUMMARY = "summary";
        String REDIRECT = "redirect";
        String MESSAGE = "message";
        String SUPPORT = "support";

        String MUTE_NOTIFICATIONS = "mute_notifications";
        String OVERSPEED = "overspeed";
        String DEFAULT_MAP =  "default_map";
        String ALERTS = "alerts";
        String AVAILABLE_MAPS = "available_maps";
        String MAP_TYPE = "map_type";
        String LIVE_REFRESH_TIMER = "live_refresh_timer";
        String BASE_URL = "base_url";
        String ICONS = "icons";

        String LNG = "lng";
        String LAT = "lat";

        /**
         * Unlike the other App values, this is a display label with capitals and a space, not a
         * lowercase key.
         */
        String CONFIGURE_ALERTS = "Configure Alerts";

    }

    interface Login {
        String API_KEY = "api_key";
        String API_TOKEN = "api_token";
        String TRACKING_CODE = "tracking_code";
        String USER_NAME = "user_name";
        String INDEX = "index";
        String FCM = "fcm";
    }

    /**
     * These are display labels. The last four are the exact strings in Report, so a change on one
     * side must be matched on the other.
     */
    interface Menu {
        String HOME = "Home";
        String HISTORY = "History";
        String MY_Vehicles = "My Vehicles";
        String REPORTS = "Reports";
        String SUPPORT = "Support";
        String LOGOUT = "Logout";
        String SETTINGS = "Settings";
        String EAGLE_VIEW = "Eagle View";
        String ADD_ACCOUNT = "Add Account";
        String MANAGE_ACCOUNT = "Manage Account";
        String POINT_OF_INTERESTS = "Point Of Interests";
        String SERVICES = "Services";
        String DRIVERS = "Drivers";
        String NOTIFICATIONS = "Notifications";
        String OVERSPEED = "overspeed";
        String STOPPAGE = "stoppage";
        String TRIP_SUMMARY = "trip summary";
        String GENERAL_REPORT = "general report";
    }

    interface Command {
        String FUEL_ON = "fuel_on";
        String FUEL_OFF = "fuel_off";
    }

    interface Report {
        String STOPPAGE = "stoppage";
        String OVERSPEED = "overspeed";
        String TRIP_SUMMARY = "trip summary";
        String GENERAL_REPORT = "general report";
    }

    interface Map {
        String MY_LOCATION = "my_location";
        String LATITUDE = "latitude";
        String LONGITUDE = "longitude";
        String BEARING = "bearing";
        String TILT = "tilt";
        String HERE = "here";
        String GOOGLE = "google";

        /**
         * Same numbers 0 to 4 as the top-level MAP_TYPE fields.
         */
        interface Type {
            int MAP_TYPE_NONE = 0;
            int MAP_TYPE_NORMAL = 1;
            int MAP_TYPE_SATELLITE = 2;
            int MAP_TYPE_TERRAIN = 3;
            int MAP_TYPE_HYBRID = 4;
        }
    }

    interface StartScreen {
        String MAIN = "main";
        String LISTVIEW = "listview";
        String CARDVIEW = "cardview";
        String EAGLEVIEW = "eagleview";
    }

    interface AppConfig {
        String START_SCREEN = "start_screen";
    }

    /**
     * Alert type names in lowercase snake case; OVERSPEED equals App.OVERSPEED, Menu.OVERSPEED and
     * Report.OVERSPEED.
     */
    interface Alerts {
        String TOWING = "towing";
        String LOW_BATTERY = "low_battery";
        String BATTERY_DISCONNECTION = "battery_disconnection";
        String OVERSPEED = "overspeed";
        String IGNITION = "ignition";
        String GEOFENCE = "geofence";
        String VIBRATION = "vibration";
        String IDLE = "idle";
        String SOS = "sos";
    }

}
