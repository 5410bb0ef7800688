package com.galmelix.dhealth;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import android.webkit.WebView;

import com.galmelix.dhealth.data.bean.UserInfoData;
import com.galmelix.dhealth.mvp.view.fragment.login.api.LoginHelper;
import com.galmelix.dhealth.mvp.view.fragment.login.bean.LoginResponseBean;
import com.galmelix.dhealth.network.api.HealthDataManager;
import com.galmelix.dhealth.v3.activity.MainHomeV3Activity;
import com.galmelix.dhealth.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.today.step.lib.TodayStepService;
import com.vellanor.common.bean.User;
import com.vellanor.common.utils.RsaUtils;
import com.vellanor.common.utils.UserManager;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.BackendServer;

/** What the tests share: the backend stand-in, the user's permission answers, waiting for the app. */
public final class AppTestSupport {
    private AppTestSupport() {
    }

    /** Starts the stand-in and points the app's backend setting at it. */
    public static BackendServer startBackend(String latestVersion, boolean force) throws Exception {
        // A phone's runtime sets this; the header interceptor sends it as the User-Agent.
        System.setProperty("http.agent", "Dalvik/2.1.0 (Linux; U; Android 15; Robolectric)");
        // A fresh process has a fresh event bus; Robolectric keeps statics between tests, so the
        // screens of earlier tests would still receive this test's events.
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        BackendServer server = new BackendServer(latestVersion, force, "0").start(0);
        System.setProperty("dhealth.backend", server.baseUrl());
        return server;
    }

    /** Logs the user in through the app's own login call and keeps the session as the app does. */
    public static void loginAs(String phone, String password) {
        LoginResponseBean session = passwordLogin(phone, password);
        User user = new User();
        user.setUt(session.getUt());
        user.setUserId(session.getUserId());
        UserManager.saveUser(user);
    }

    /** The app's password login call with the RSA-encrypted password; throws when the backend refuses. */
    public static LoginResponseBean passwordLogin(String phone, String password) {
        String key = LoginHelper.getAuthService().getRsaPublicKey().blockingFirst().getData();
        String body = "{\"phone\":\"" + phone + "\",\"pc\":\"" + RsaUtils.encrypt(password, key) + "\",\"encryptMode\":\"RSA\"}";
        return HealthDataManager.getService()
                .loginByPassword(RequestBody.create(MediaType.parse("application/json"), body)).blockingFirst().getData();
    }

    /** The user allows what the app asks for (storage, phone, camera, location). */
    public static void grantStartPermissions() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /** The phone has a gallery app answering the system's picker (pick an image). */
    public static void galleryInstalled() {
        android.content.pm.ResolveInfo gallery = new android.content.pm.ResolveInfo();
        gallery.activityInfo = new android.content.pm.ActivityInfo();
        gallery.activityInfo.packageName = "com.android.gallery";
        gallery.activityInfo.name = "com.android.gallery.Pick";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_PICK).setType("image/*"), gallery);
    }

    /** The phone's media player reads the sound at the address it is given: it lasts as long as its WAV data; one it cannot read is refused. */
    public static void mediaPlays() {
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> {
            String address = org.robolectric.util.ReflectionHelpers.getField(source, "dataSource");
            try (java.io.InputStream in = new java.net.URL(address).openStream()) {
                java.nio.ByteBuffer wav = java.nio.ByteBuffer.wrap(in.readAllBytes()).order(java.nio.ByteOrder.LITTLE_ENDIAN);
                int byteRate = 0;
                for (int at = 12; at + 8 <= wav.limit(); at += 8 + wav.getInt(at + 4)) { // RIFF chunks: id, size, content
                    String chunk = new String(wav.array(), at, 4, java.nio.charset.StandardCharsets.US_ASCII);
                    if (chunk.equals("fmt ")) {
                        byteRate = wav.getInt(at + 16);
                    } else if (chunk.equals("data") && byteRate > 0) {
                        return new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo((int) (wav.getInt(at + 4) * 1000L / byteRate), 0);
                    }
                }
            } catch (java.io.IOException | RuntimeException e) {
                // not a sound the player reads
            }
            return null;
        });
    }

    /** The phone's location service is on (the Bluetooth screens ask for it). */
    public static void locationOn() {
        shadowOf((android.location.LocationManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.LOCATION_SERVICE))
                .setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
    }

    /** Android connects a bound service with its name and binder; Robolectric needs to be told which. The phone has a step detector. */
    public static void connectStepService() {
        shadowOf((android.hardware.SensorManager) RuntimeEnvironment.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_STEP_DETECTOR));
        serviceBinds(TodayStepService.class);
    }

    /** The app's service of that class is created and bound when the app binds it, as Android does. */
    public static void serviceBinds(Class<? extends android.app.Service> type) {
        android.app.Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, type);
        IBinder binder = Robolectric.buildService(type, intent).create().get().onBind(intent);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), binder);
    }

    /** Home as after login; the user allowed the start's permissions. */
    public static MainHomeV3Activity openHome() throws InterruptedException {
        return openHomeController().get();
    }

    /** Taps the shown view with exactly this text (or its nearest clickable parent), as a user taps what they read. */
    public static void choose(Activity screen, String text) throws InterruptedException {
        View view = shown(screen.getWindow().getDecorView(), text);
        while (!view.isClickable()) {
            view = (View) view.getParent();
        }
        tap(view);
    }

    /** The shown text view with exactly this text, or null. */
    public static TextView shown(View view, String text) {
        if (!view.isShown()) return null;
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return (TextView) view;
        if (view instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) view).getChildCount(); i++) {
                TextView found = shown(((android.view.ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** A registered user with a blood-pressure plan, logged in, on home. */
    public static MainHomeV3Activity loggedInHome(BackendServer server, String phone) throws InterruptedException {
        server.addUser(phone, "pass1234");
        server.addTarget(phone, "1");
        loginAs(phone, "pass1234");
        return openHome();
    }

    /** Home as after login, with its lifecycle (a screen opened over it pauses it). */
    public static ActivityController<MainHomeV3Activity> openHomeController() throws InterruptedException {
        grantStartPermissions();
        connectStepService();
        ActivityController<MainHomeV3Activity> home = Robolectric.buildActivity(MainHomeV3Activity.class).setup();
        waitUntil(() -> false);
        return home;
    }

    /** The user walks: the step detector reports each step, for two seconds. */
    public static void walk(int steps) {
        android.hardware.SensorManager sensors = (android.hardware.SensorManager) RuntimeEnvironment.getApplication()
                .getSystemService(android.content.Context.SENSOR_SERVICE);
        android.hardware.Sensor detector = sensors.getDefaultSensor(android.hardware.Sensor.TYPE_STEP_DETECTOR);
        for (int i = 0; i < steps; i++) {
            shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                    .setSensor(detector).setValues(new float[]{1f}).setTimestamp(i).build());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // walking takes a while
    }

    /** The user's profile as the backend keeps it, read through the app's API. */
    public static UserInfoData profile() {
        return HealthDataManager.getService().getUserInfoDetail().blockingFirst().getData();
    }

    /** WeChat hands its auth answer to the app's WXEntryActivity. */
    public static void wechatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        Robolectric.buildActivity(WXEntryActivity.class).setup().get().onResp(resp);
    }

    /** The system WebView that the app's X5 WebView (the TBS SDK's, without its X5 core) draws with. */
    public static WebView web(View x5) {
        return (WebView) ((com.tencent.smtt.sdk.WebView) x5).getView();
    }

    /** What the page's script does: calls the method of the object the app added as "android" (or as the name before a dot). */
    public static void callPage(WebView web, String method, String... args) {
        Object bridge = shadowOf(web).getJavascriptInterface(method.contains(".") ? method.substring(0, method.indexOf('.')) : "android");
        method = method.substring(method.indexOf('.') + 1);
        Class<?>[] types = new Class<?>[args.length];
        Arrays.fill(types, String.class);
        try {
            Method m = bridge.getClass().getMethod(method, types);
            m.setAccessible(true);
            m.invoke(bridge, (Object[]) args);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (network answers arrive on other threads). */
    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's tap: a moment after the last one, so the app's double-tap guard lets it through. */
    public static void tap(View view) throws InterruptedException {
        pass(1000);
        view.performClick();
    }

    /** Time passes, on the wall clock and the main looper's (code under test reads both). */
    public static void pass(long millis) throws InterruptedException {
        Thread.sleep(millis);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** The next activity the app asked to start, once it has asked. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        Intent[] next = new Intent[1];
        waitUntil(() -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Launches the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }
}
