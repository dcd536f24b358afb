/*
 * Stand-in for the app framework's script APIs that the embedded metering script calls (the framework
 * itself is not part of this project). Loaded into the app scope before the embedded sources. Each member
 * does its work on Android: the datastore in the app's SharedPreferences, device info from Build, HTTP
 * through HttpURLConnection on a worker thread, timers on the script thread, AES from javax.crypto,
 * appConfig from application.properties.
 */
var kony = kony || {};
(function () {
    var J = Packages.java, A = Packages.android, S = Packages.com.solvavo;
    var KonyMain = S.android.KonyMain;
    var context = KonyMain.getAppContext();
    var scriptLooper = A.os.Looper.myLooper();

    /* Runs f on this script thread. */
    function onScriptThread(f) {
        new A.os.Handler(scriptLooper).post(new J.lang.Runnable({run: f}));
    }

    var prop = function (key) { var v = KonyMain.p(key); return v == null ? undefined : String(v); };
    this.appConfig = {appId: prop("appId"), appName: prop("appName"), appVersion: prop("appVersion"),
        isturlbase: prop("isturlbase"), secureurl: prop("secureurl"), url: prop("url")};
    this.constants = {APPLICATION_MODE_NATIVE: 1, APPLICATION_MODE_HYBRID: 2, APPLICATION_MODE_WRAPPER: 3};

    kony.print = function (msg) { A.util.Log.i("kony.print", String(msg)); };

    kony.os = {
        deviceInfo: function () {
            return {name: "android", version: String(A.os.Build.VERSION.RELEASE), model: String(A.os.Build.MODEL),
                manufacturer: String(A.os.Build.MANUFACTURER)};
        },
        userAgent: function () {
            var agent = J.lang.System.getProperty("http.agent");
            return agent != null ? String(agent) : "Android " + A.os.Build.VERSION.RELEASE;
        }
    };

    var store = context.getSharedPreferences("kony.ds", 0);
    kony.ds = {
        save: function (value, key) { store.edit().putString(key, JSON.stringify(value)).commit(); },
        read: function (key) { var v = store.getString(key, null); return v == null ? null : JSON.parse(String(v)); },
        remove: function (key) { store.edit().remove(key).commit(); }
    };

    kony.timer = {
        schedule: function (id, f, seconds, repeat) { S.js.api.TimerLib.scheduleTimer([id, f, seconds, repeat]); },
        cancel: function (id) { S.js.api.ca.aLW.remove(id); }
    };

    /* AES with a key from an md5 passphrase; raw bytes are Java byte arrays. */
    var Base64 = J.util.Base64;
    kony.crypto = {
        newKey: function (type, bits, options) {
            var digest = J.security.MessageDigest.getInstance(String(options.passphrasehashalgo));
            var hash = digest.digest(new J.lang.String(String(options.passphrasetext)).getBytes("UTF-8"));
            return new Packages.javax.crypto.spec.SecretKeySpec(J.util.Arrays.copyOf(hash, bits / 8), "AES");
        },
        encrypt: function (algo, key, text) {
            var cipher = Packages.javax.crypto.Cipher.getInstance("AES");
            cipher.init(Packages.javax.crypto.Cipher.ENCRYPT_MODE, key);
            return cipher.doFinal(new J.lang.String(String(text)).getBytes("UTF-8"));
        },
        decrypt: function (algo, key, bytes) {
            var cipher = Packages.javax.crypto.Cipher.getInstance("AES");
            cipher.init(Packages.javax.crypto.Cipher.DECRYPT_MODE, key);
            return String(new J.lang.String(cipher.doFinal(bytes), "UTF-8"));
        }
    };
    kony.convertToBase64 = function (bytes) { return String(Base64.getEncoder().encodeToString(bytes)); };
    kony.convertToRawBytes = function (text) { return Base64.getDecoder().decode(String(text)); };

    /* One HTTP exchange, blocking: {status, text}; status 0 when nothing answered. */
    function exchange(method, url, headers, body, timeout) {
        try {
            var connection = new J.net.URL(url).openConnection();
            connection.setRequestMethod(method);
            connection.setConnectTimeout(timeout || 60000);
            connection.setReadTimeout(timeout || 60000);
            for (var name in headers) { connection.setRequestProperty(name, headers[name]); }
            if (body != null) {
                connection.setDoOutput(true);
                var out = connection.getOutputStream();
                out.write(new J.lang.String(body).getBytes("UTF-8"));
                out.close();
            }
            var status = connection.getResponseCode();
            var input = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            return {status: status, text: input == null ? "" : String(new J.lang.String(input.readAllBytes(), "UTF-8"))};
        } catch (e) {
            return {status: 0, text: null};
        }
    }

    /* The exchange on a worker thread; done(status, text) runs on this script thread. */
    function http(method, url, headers, body, timeout, done) {
        new J.lang.Thread(new J.lang.Runnable({run: function () {
            var answer = exchange(method, url, headers, body, timeout);
            onScriptThread(function () { done(answer.status, answer.text); });
        }})).start();
    }

    function formEncode(params) {
        var parts = [];
        for (var key in params) {
            parts.push(J.net.URLEncoder.encode(key, "UTF-8") + "=" + J.net.URLEncoder.encode(String(params[key]), "UTF-8"));
        }
        return parts.join("&");
    }

    function FormData() { this.params = {}; }
    FormData.prototype.append = function (key, value) { this.params[key] = value; };
    FormData.prototype.toString = function () { return formEncode(this.params); };

    function HttpRequest() { this.readyState = 0; this.status = 0; this.response = null; this.timeout = 0; this.headers = {}; }
    HttpRequest.prototype.open = function (method, url) { this.method = method; this.url = url; this.readyState = 1; };
    HttpRequest.prototype.setRequestHeader = function (name, value) { this.headers[name] = value; };
    HttpRequest.prototype.send = function (data) {
        var request = this;
        http(this.method, this.url, this.headers, data == null ? null : data.toString(), this.timeout, function (status, text) {
            request.readyState = 4;
            request.status = status;
            request.response = text;
            if (request.onReadyStateChange) { request.onReadyStateChange(request); }
        });
    };

    var form = {"Content-Type": "application/x-www-form-urlencoded"};
    function result(status, text) {
        try { return JSON.parse(text); } catch (e) { return {opstatus: 1011, errmsg: "network error, status " + status}; }
    }
    kony.net = {
        HttpRequest: HttpRequest,
        FormData: FormData,
        invokeServiceAsync: function (url, input, callback) {
            http("POST", url, form, formEncode(input || {}), 0, function (status, text) {
                if (callback) { callback(400, result(status, text)); }
            });
        },
        invokeServiceSync: function (url, input) {
            var answer = exchange("POST", url, form, formEncode(input || {}), 0);
            return result(answer.status, answer.text);
        }
    };

    /* Application events: lifecycle callbacks run on this script thread. */
    var lifecycle = [];
    context.registerActivityLifecycleCallbacks(new A.app.Application.ActivityLifecycleCallbacks({
        onActivityResumed: function () { fire("onforeground"); },
        onActivityPaused: function () { fire("onbackground"); },
        onActivityDestroyed: function () { fire("onappterminate"); }
    }));
    function fire(event) {
        onScriptThread(function () {
            for (var i = 0; i < lifecycle.length; i++) {
                if (lifecycle[i][event]) { lifecycle[i][event](); }
            }
        });
    }
    var initEvents = null;
    kony.application = {
        setApplicationCallbacks: function (events) { lifecycle.push(events); },
        /* Launched from the launcher activity, the app is launched for interaction. */
        addApplicationCallbacks: function (callbacks) {
            var interaction = callbacks.isAppLaunchedForInteraction || {};
            var notify = function () { for (var name in interaction) { interaction[name](); } interaction = {}; };
            if (KonyMain.getActivityContext() != null) { notify(); } else { lifecycle.push({onforeground: notify}); }
        },
        setApplicationInitializationEvents: function (events) { initEvents = events; },
        getCurrentForm: function () {
            var form = S.api.ui.FormRegistry.getCurrent();
            return form == null ? null : {id: String(form.getID())};
        },
        getApplicationMode: function () { return KonyMain.getAppMode(); }
    };

    /* Once every source is loaded, the app is initialised: with no init events of its own here. */
    onScriptThread(function () {
        kony.application.setApplicationInitializationEvents({});
        if (initEvents && initEvents.postappinit) { initEvents.postappinit({}); }
    });
})();
