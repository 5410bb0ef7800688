package com.galmelix.dhealth;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Deque;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import com.galmelix.dhealth.mvp.view.reciever.AlarmReceiver;

import stubserver.BackendServer;

/**
 * The app's start, as a phone does it: starts the backend stand-in, launches the manifest's
 * launcher activity, follows each activity the app starts, prints each screen's class and visible
 * text and saves its picture under target/screens/. The user allows the permissions the start
 * asks for; further user steps come from -Dstart.user (comma separated: "swipe" pages a pager on
 * the screen to its end, "tap:id_name" taps the visible view with that id, "type:id_name=text"
 * types into it, "sms:id_name=phone/purpose" types the SMS code the stand-in sent, "choose:text" taps
 * the shown text (a tab, a list or sheet item), "hold:text" presses it long, "date:yyyy-MM-dd" sets the shown date picker, "nav" taps the toolbar's navigation (back) button, "scroll:id_name" scrolls until that view shows, "drag:id_name" drags that list up by its height, "js:method=argument" (a comma inside {...} stays in it) is the page's script calling the
 * app (its "android" object, or "object.method"; an argument "@path" is what the page read from the backend there), "unity:Method=argument" is the 3D engine calling that method of the activity holding its player,
 * "scan:code" is the code the scanner's camera reads, "walk:n" n steps the step detector reports,
 * "alarm" the app's alarm broadcast, "back" the back key, "recognise:phone|agency|panel|name=value unit low-high;..." the backend's
 * staff reading in the user's oldest uploaded report (no items: not readable); when the app opens WeChat or the system's picker, "wechat:code" is WeChat answering with that
 * auth code and "pick:file" picks the file, "wait:ms" waits; taps and typing reach an open pop-up or dialog first; a screen that finishes is
 * destroyed and goes back to the one underneath, handing it its result). -Dlatest.version
 * sets the version the stand-in offers; -Dstart.accounts=phone:password,... are users who registered
 * earlier, and -Dstart.plans=phone:type,... the health plans they set (1 blood pressure, 2 blood sugar,
 * 3 weight), -Dstart.messages=phone:type,... messages the backend sent them (0 report recognised,
 * 1 plan made, 2 course updated, 3 feedback replied); -Dstart.family=phone:memberPhone/relation,... members they bound earlier; -Dstart.bp=systolic/diastolic/pulse puts a
 * blood-pressure meter in range (make -Dstart.bpmeter, bioland by default) that measures that reading.
 * -Dstart.steps=9000 are the steps the phone counted the day before (synced at the day's first login).
 * -Dstart.records=phone:attributeCode=value,... readings they recorded (sbp-morning=128, weight=70,
 * height=175, ...), -Dstart.survey=phone:score/score/... the questionnaire's part scores the survey page
 * handed in. -Dstart.scale=kg:ohm is a body-fat scale nearby that sends that reading once the
 * app has connected it; the step scale:kg:ohm is someone standing on it again. -Dstart.meter=glucose:6.8 (uricAcid:420, cholesterol:5.2) is the three-in-one meter
 * near the phone, holding that reading. -Dstart.risks=phone:T2DM/37.5/高危,... three-highs risk results the backend's assessment page handed in.
 * -Dstart.chronic=phone:type/filed,... chronic-care services bought earlier (type 0 blood pressure, 1 blood sugar; filed 1 once the
 * intake form is in), -Dstart.doctors=phone:name/hospital/title/field the doctor the backend assigned to it,
 * -Dstart.weekreports=phone:interviewType/code=content;code=content,... a week report that doctor wrote.
 * -Dstart.oximeter=97/75 (SpO2/pulse) and -Dstart.qnscale=70.5:500 (kg:ohm) are the device hub's oximeter and QN scale, switched on near the phone.
 * -Dstart.download=file,... are files the user downloaded earlier (in the phone's Download folder). Run: mvn -B -ntp test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    private final File screens = new File("target/screens");
    private int shot;
    private BackendServer server;
    private final Deque<Activity> stack = new ArrayDeque<>();

    @Test
    public void start() throws Exception {
        server = AppTestSupport.startBackend(System.getProperty("latest.version", "4.0.6"), false);
        for (String account : System.getProperty("start.accounts", "").split(",")) {
            if (account.contains(":")) {
                server.addUser(account.split(":")[0], account.split(":")[1]);
            }
        }
        for (String plan : System.getProperty("start.plans", "").split(",")) {
            if (plan.contains(":")) {
                server.addTarget(plan.split(":")[0], plan.split(":")[1]);
            }
        }
        for (String member : System.getProperty("start.family", "").split(",")) {
            if (member.contains(":")) { // phone:memberPhone/relation, bound earlier
                server.addFamily(member.split(":")[0], member.split(":")[1].split("/")[0], member.split(":")[1].split("/")[1]);
            }
        }
        for (String care : System.getProperty("start.chronic", "").split(",")) {
            if (care.contains(":")) { // phone:type/filed, a chronic-care service bought earlier
                server.addChronicCare(care.split(":")[0], care.split(":")[1].split("/")[0], care.split(":")[1].split("/")[1]);
            }
        }
        for (String doctor : System.getProperty("start.doctors", "").split(",")) {
            if (doctor.contains(":")) { // phone:name/agency/title/field, assigned by the backend's staff
                String[] f = doctor.split(":")[1].split("/");
                server.assignDoctor(doctor.split(":")[0], f[0], f[1], f[2], f[3]);
            }
        }
        for (String report : System.getProperty("start.weekreports", "").split(",")) {
            if (report.contains(":")) { // phone:interviewType/code=content;..., written by the assigned doctor
                String[] f = report.split(":", 2)[1].split("/", 2);
                Map<String, String> items = new LinkedHashMap<>();
                for (String item : f[1].split(";")) {
                    items.put(item.split("=", 2)[0], item.split("=", 2)[1]);
                }
                server.addWeekReport(report.split(":")[0], f[0], items);
            }
        }
        for (String message : System.getProperty("start.messages", "").split(",")) {
            if (message.contains(":")) {
                server.addMessage(message.split(":")[0], message.split(":")[1]);
            }
        }
        String bp = System.getProperty("start.bp");
        if (bp != null) { // a blood-pressure meter in range, with the reading it will take
            AppTestSupport.locationOn();
            GattDevice.phoneBluetooth(true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN);
            GattDevice bpMeter = BloodPressureMeters.inRange(System.getProperty("start.bpmeter", "bioland"), bp);
            if ("pulsewave".equals(System.getProperty("start.bpmeter"))) {
                HubDevices.switchOn(bpMeter); // keeps advertising: the hub's search (血压计) starts later
            }
        }
        for (String profile : System.getProperty("start.profiles", "").split(",")) {
            if (profile.contains(":")) { // phone:sex/birth/height/weight
                String[] f = profile.split(":")[1].split("/");
                server.addProfile(profile.split(":")[0], f[0], f[1], f[2], f[3]);
            }
        }
        for (String banner : System.getProperty("start.banners", "").split(",")) {
            if (banner.contains("|")) { // name|picture file|page address
                String[] f = banner.split("\\|", 3);
                server.addBanner(f[0], java.nio.file.Files.readAllBytes(new File(f[1]).toPath()), f[2]);
            }
        }
        for (String feature : System.getProperty("start.switches", "").split(",")) {
            if (feature.contains(":")) {
                server.setSwitch(feature.split(":")[0], feature.split(":")[1]);
            }
        }
        if (System.getProperty("start.steps") != null) { // what the phone's step counter counted the day before
            com.vellanor.common.utils.SpUtils.put("dhealth_steps", Integer.parseInt(System.getProperty("start.steps")));
        }
        for (String record : System.getProperty("start.records", "").split(",")) {
            if (record.contains("=")) { // phone:attributeCode=value, recorded now
                String[] f = record.split("[:=]");
                server.addRecord(f[0], f[1], f[2], new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
            }
        }
        for (String survey : System.getProperty("start.survey", "").split(",")) {
            if (survey.contains(":")) { // phone:score/score/..., what the survey page handed in
                server.addSurvey(survey.split(":")[0], Arrays.stream(survey.split(":")[1].split("/")).mapToDouble(Double::parseDouble).toArray());
            }
        }
        AppTestSupport.grantStartPermissions();
        AppTestSupport.connectStepService();
        AppTestSupport.galleryInstalled();
        AppTestSupport.mediaPlays();
        for (String risk : System.getProperty("start.risks", "").split(",")) { // results the risk assessment page handed in: phone:model/score/level
            if (risk.contains(":")) {
                String[] r = risk.split(":", 2)[1].split("/");
                server.addRisk(risk.split(":", 2)[0], r[0], r[1], r[2]);
            }
        }
        for (String file : System.getProperty("start.download", "").split(",")) { // files the user downloaded earlier
            if (!file.isEmpty()) {
                File to = new File(android.os.Environment.getExternalStorageDirectory(), "Download/" + new File(file).getName());
                to.getParentFile().mkdirs();
                java.nio.file.Files.copy(new File(file).toPath(), to.toPath());
            }
        }
        AppTestSupport.serviceBinds(com.galmelix.dhealth.v4.device.bloodPressure.ble.ixdadex.IxdadexBleService.class);
        if (System.getProperty("start.scale") != null) { // a body-fat scale nearby; someone stands on it once connected
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION,
                    android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN);
            GattDevice.phoneBluetooth(true);
            BodyFatScale.wake(BodyFatScale.scale(System.getProperty("start.scale")));
        }
        String meter = System.getProperty("start.meter", "");
        if (meter.matches("(glucose|uricAcid|cholesterol):.*")) { // the three-in-one meter near the phone, holding a reading
            GattDevice.phoneBluetooth(true);
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN);
            HubDevices.switchOn(ThreeInOneMeter.withReading(meter)); // keeps advertising
        }
        if (System.getProperty("start.oximeter") != null) { // the hub's oximeter, switched on, holding a reading
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN);
            GattDevice.phoneBluetooth(true);
            HubDevices.switchOn(HubDevices.oximeter(System.getProperty("start.oximeter")));
        }
        if (System.getProperty("start.qnscale") != null) { // the hub's QN scale, someone on it
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.BLUETOOTH, android.Manifest.permission.BLUETOOTH_ADMIN);
            GattDevice.phoneBluetooth(true);
            HubDevices.switchOn(HubDevices.qnScale(System.getProperty("start.qnscale")));
        }
        List<String> steps = new ArrayList<>(Arrays.asList(System.getProperty("start.user", "").split(",(?![^{]*})")));
        steps.removeIf(String::isEmpty);
        File[] earlier = screens.listFiles();
        for (File old : earlier == null ? new File[0] : earlier) {
            old.delete(); // this run's pictures only
        }
        screens.mkdirs();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        Intent next = main.setClassName(launcher.activityInfo.packageName, launcher.activityInfo.name);
        Deque<Intent> intents = new ArrayDeque<>();
        java.util.Map<Activity, org.robolectric.android.controller.ActivityController<?>> controllers = new java.util.HashMap<>();
        Activity screen = null;
        try {
            while (true) {
                if (next != null) {
                    if (next.getComponent() == null || !next.getComponent().getPackageName().equals(launcher.activityInfo.packageName)) {
                        System.out.println("outside the app: " + next + " " + (next.getExtras() == null ? "" : java.util.Arrays.toString(next.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"))));
                        String step = steps.isEmpty() ? "" : steps.get(0);
                        if (step.startsWith("pick:")) { // the system's picker: the user picks a file
                            Uri picked = Uri.fromFile(new File(step.substring(5)).getAbsoluteFile());
                            shadowOf(screen).receiveResult(next, Activity.RESULT_OK, new Intent().setData(picked));
                        } else if (step.startsWith("wechat:")) { // WeChat: the user allows, WeChat answers with a code
                            AppTestSupport.wechatAnswers(step.substring(7));
                        } else {
                            break;
                        }
                        System.out.println("user: " + steps.remove(0));
                    } else {
                        while (!stack.isEmpty() && stack.peek().isFinishing()) {
                            Activity done = stack.pop();
                            intents.pop();
                            destroy(controllers.get(done), done == screen); // Android destroys a finished screen
                        }
                        if (screen != null && !screen.isFinishing()) {
                            controllers.get(screen).pause(); // the screen underneath pauses
                        }
                        org.robolectric.android.controller.ActivityController<?> launched = launch(next);
                        screen = launched.get();
                        controllers.put(screen, launched);
                        stack.push(screen);
                        intents.push(next);
                    }
                    AppTestSupport.waitUntil(() -> false);
                    startedServicesRun();
                    show(screen);
                }
                if ((next = shadowOf(screen).getNextStartedActivity()) != null) {
                    continue;
                }
                if (screen.isFinishing() && stack.size() > 1) {
                    // back to the screen underneath, with this one's result if it set one
                    Activity done = stack.pop();
                    Intent asked = intents.pop();
                    destroy(controllers.get(done), true);
                    screen = stack.peek();
                    if (shadowOf(done).getResultIntent() != null) {
                        shadowOf(screen).receiveResult(asked, shadowOf(done).getResultCode(), shadowOf(done).getResultIntent());
                    }
                    controllers.get(screen).resume();
                    AppTestSupport.waitUntil(() -> false);
                    show(screen);
                } else if (!steps.isEmpty()) {
                    userStep(screen, steps.remove(0));
                    show(screen);
                } else if ((next = AppTestSupport.nextStarted(screen)) == null) {
                    break;
                }
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Launches the activity the intent names. On a phone its window is laid out (its first frame) before the app
     * handles the answers to the calls it made while starting; the in-process stand-in answers at once, so the
     * window is shown and laid out before the activity resumes.
     */
    private static org.robolectric.android.controller.ActivityController<?> launch(Intent intent) throws ClassNotFoundException {
        org.robolectric.android.controller.ActivityController<?> launched = org.robolectric.Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create().start().postCreate(null).visible();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(org.robolectric.shadows.ShadowChoreographer.getFrameDelay());
        return launched.resume().topActivityResumed(true);
    }

    /** The services the app starts (the pulse-wave meter's connection, the atlas's model downloads) run, as Android runs a started service. */
    private static void startedServicesRun() throws InterruptedException {
        Intent started;
        List<Class<? extends android.app.Service>> run = Arrays.asList(com.galmelix.dhealth.v4.device.bloodPressure.ble.iknetbluetoothlibrary.BluetoothService.class,
                com.liulishuo.filedownloader.services.FileDownloadService.SharedMainProcessService.class);
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            for (Class<? extends android.app.Service> type : run) { // another service the start does not run
                if (started.getComponent() != null && started.getComponent().getClassName().equals(type.getName())) {
                    org.robolectric.Robolectric.buildService(type, started).create().startCommand(0, 1);
                    AppTestSupport.waitUntil(() -> false);
                }
            }
        }
    }

    /** A finished screen goes away: paused if it was the one shown, stopped and destroyed. */
    private static void destroy(org.robolectric.android.controller.ActivityController<?> done, boolean shown) {
        (shown ? done.pause() : done).stop().destroy();
    }

    private void userStep(Activity screen, String step) throws InterruptedException {
        System.out.println("user: " + step);
        View root = screen.getWindow().getDecorView();
        Dialog dialog = ShadowDialog.getLatestDialog();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        View top = popup != null && popup.isShowing() && popup.getContentView().getContext() == screen ? popup.getContentView().getRootView()
                : dialog != null && dialog.isShowing() && shownOn(dialog, screen) ? dialog.getWindow().getDecorView() : root;
        if (step.equals("swipe")) {
            ViewPager pager = find(root, ViewPager.class, -1);
            pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        } else if (step.startsWith("tap:")) {
            AppTestSupport.tap(find(top, View.class, id(screen, step.substring(4))));
        } else if (step.equals("nav")) { // the toolbar's navigation (back) button, which has no id
            AppTestSupport.tap(find(find(top, androidx.appcompat.widget.Toolbar.class, -1), android.widget.ImageButton.class, -1));
        } else if (step.startsWith("scroll:")) { // the user scrolls until that view shows
            View view = find(top, View.class, id(screen, step.substring(7)));
            view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        } else if (step.startsWith("drag:")) { // the user drags that list up by its height: its next rows show
            View list = find(top, View.class, id(screen, step.substring(5)));
            list.scrollBy(0, list.getHeight());
        } else if (step.startsWith("choose:")) {
            View view = find(top, TextView.class, v -> step.substring(7).contentEquals(v.getText()));
            while (!view.isClickable()) {
                view = (View) view.getParent();
            }
            AppTestSupport.tap(view);
        } else if (step.startsWith("hold:")) { // the user presses the shown text long (a list's row)
            View view = find(top, TextView.class, v -> step.substring(5).contentEquals(v.getText()));
            while (!view.isLongClickable()) {
                view = (View) view.getParent();
            }
            AppTestSupport.pass(1000);
            view.performLongClick();
        } else if (step.startsWith("js:")) {
            String[] f = step.substring(3).split("=", 2);
            String bridge = f[0].contains(".") ? f[0].substring(0, f[0].indexOf('.')) : "android";
            android.webkit.WebView web = AppTestSupport.web(find(root, com.tencent.smtt.sdk.WebView.class,
                    v -> shadowOf(AppTestSupport.web(v)).getJavascriptInterface(bridge) != null)); // the page that has that object
            if (f.length > 1 && f[1].startsWith("@")) { // the page hands on what it read from the backend there
                com.google.gson.JsonObject answer = pageReads(web, f[1].substring(1));
                if (answer.get("data").isJsonNull()) {
                    System.out.println("page: " + answer.get("msg").getAsString());
                    return;
                }
                f[1] = answer.get("data").toString();
            }
            AppTestSupport.callPage(web, f[0], Arrays.copyOfRange(f, 1, f.length));
        } else if (step.startsWith("unity:")) { // the 3D engine calls the activity holding its player
            String[] f = step.substring(6).split("=", 2);
            Activity holder = stack.stream().filter(a -> a instanceof com.unity3d.player.UnityPlayerActivity).findFirst().get();
            try {
                String arg = f.length > 1 ? f[1] : "";
                if (step.contains("NotifyProgressPercent")) { // the engine's one call with two arguments: percent;text
                    holder.getClass().getMethod(f[0], int.class, String.class)
                            .invoke(holder, Integer.parseInt(arg.split(";", 2)[0]), arg.split(";", 2)[1]);
                } else {
                    holder.getClass().getMethod(f[0], String.class).invoke(holder, arg);
                }
            } catch (ReflectiveOperationException e) {
                throw new AssertionError(e);
            }
        } else if (step.startsWith("recognise:")) { // the backend's staff read in the user's oldest report: phone|agency|panel|items
            String[] f = step.substring(10).split("\\|");
            server.recogniseReport(f[0], f[1], f[2], f.length > 3 ? f[3].split(";") : new String[0]);
        } else if (step.startsWith("wait:")) { // the user waits so many milliseconds
            AppTestSupport.pass(Long.parseLong(step.substring(5)));
        } else if (step.startsWith("scale:")) { // someone stands on the body-fat scale again: kg:ohm
            BodyFatScale.standOn(step.substring(6));
        } else if (step.startsWith("walk:")) { // the user walks that many steps
            AppTestSupport.walk(Integer.parseInt(step.substring(5)));
        } else if (step.equals("back")) { // the phone's back key
            screen.onBackPressed();
        } else if (step.equals("alarm")) { // the system delivers the app's alarm broadcast
            screen.sendBroadcast(new Intent().setClassName(screen, AlarmReceiver.class.getName()));
        } else if (step.startsWith("scan:")) { // the scanner's camera reads this code
            find(root, android.widget.EditText.class, -1).setText(step.substring(5));
            AppTestSupport.tap(find(root, android.widget.Button.class, -1));
        } else if (step.startsWith("date:")) { // sets the shown date picker to yyyy-MM-dd
            String[] d = step.substring(5).split("-");
            find(top, android.widget.DatePicker.class, -1).updateDate(Integer.parseInt(d[0]), Integer.parseInt(d[1]) - 1, Integer.parseInt(d[2]));
        } else if (step.startsWith("type:")) {
            String[] f = step.substring(5).split("=", 2);
            find(top, TextView.class, id(screen, f[0])).setText(f[1]);
        } else if (step.startsWith("search:")) { // the keyboard's search key in that field
            find(top, TextView.class, id(screen, step.substring(7))).onEditorAction(android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH);
        } else if (step.startsWith("sms:")) {
            String[] f = step.substring(4).split("=", 2);
            String[] phonePurpose = f[1].split("/");
            AppTestSupport.waitUntil(() -> server.lastSmsCode(phonePurpose[0], phonePurpose[1]) != null);
            find(root, TextView.class, id(screen, f[0])).setText(server.lastSmsCode(phonePurpose[0], phonePurpose[1]));
        }
        AppTestSupport.waitUntil(() -> false);
        startedServicesRun();
    }

    /** What the page's script reads from the backend at the path, with the token in the page's address. */
    private com.google.gson.JsonObject pageReads(android.webkit.WebView web, String path) {
        String ut = Uri.parse(shadowOf(web).getLastLoadedUrl()).getQueryParameter("ut");
        okhttp3.Request request = new okhttp3.Request.Builder().url(server.baseUrl() + path).header("ut", ut)
                .post(okhttp3.RequestBody.create(okhttp3.MediaType.parse("application/json"), "{}")).build();
        try (okhttp3.Response response = new okhttp3.OkHttpClient().newCall(request).execute()) {
            return com.google.gson.JsonParser.parseString(response.body().string()).getAsJsonObject();
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A dialog shows over the screen that opened it (one opened by a screen underneath stays under the top one). */
    private static boolean shownOn(Dialog dialog, Activity screen) {
        android.content.Context c = dialog.getContext();
        while (c instanceof android.content.ContextWrapper && !(c instanceof Activity)) {
            c = ((android.content.ContextWrapper) c).getBaseContext();
        }
        return !(c instanceof Activity) || c == screen;
    }

    private static int id(Activity screen, String name) {
        return screen.getResources().getIdentifier(name, "id", screen.getPackageName());
    }

    /** The first shown view of the type (and id, unless -1), one on screen first (a pager's other pages are not). */
    private static <T extends View> T find(View view, Class<T> type, int id) {
        T onScreen = find(view, type, v -> (id == -1 || v.getId() == id) && v.getGlobalVisibleRect(new Rect()));
        return onScreen != null ? onScreen : find(view, type, v -> id == -1 || v.getId() == id);
    }

    /** The first shown view of the type that the test accepts. */
    private static <T extends View> T find(View view, Class<T> type, Predicate<T> test) {
        if (!view.isShown()) return null;
        if (type.isInstance(view) && test.test(type.cast(view))) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type, test);
                if (found != null) return found;
            }
        }
        return null;
    }

    private void show(Activity screen) throws Exception {
        View root = screen.getWindow().getDecorView();
        save(root, screen.getClass().getSimpleName()); // drawn first, as on a phone: a pager moved to a page settles there
        List<String> texts = new ArrayList<>();
        collectText(root, texts);
        System.out.println("screen: " + screen.getClass().getName() + " " + texts);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && shownOn(dialog, screen)) {
            List<String> dialogTexts = new ArrayList<>();
            collectText(dialog.getWindow().getDecorView(), dialogTexts);
            System.out.println("dialog: " + dialogTexts);
            save(dialog.getWindow().getDecorView(), screen.getClass().getSimpleName() + "-dialog");
        }
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        if (popup != null && popup.isShowing() && popup.getContentView().getContext() == screen) {
            List<String> popupTexts = new ArrayList<>();
            collectText(popup.getContentView().getRootView(), popupTexts);
            System.out.println("pop-up: " + popupTexts);
            save(popup.getContentView().getRootView(), screen.getClass().getSimpleName() + "-popup");
        }
        if (ShadowToast.getLatestToast() != null) {
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        for (String sent : new ArrayList<>(com.unity3d.player.UnityPlayer.sentMessages)) { // what the app told the 3D engine
            System.out.println("engine: " + sent);
        }
        com.unity3d.player.UnityPlayer.sentMessages.clear();
    }

    private void save(View root, String name) throws Exception {
        Bitmap picture = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File(screens, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    private static void collectText(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectText(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
