package com.accenture.lincoln;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.accenture.lincoln.common.PersistentStore;
import com.accenture.lincoln.config.AppConfigData;
import com.accenture.lincoln.model.AvdModel;
import com.accenture.lincoln.model.VehicleModel;
import com.accenture.lincoln.mylincolnmobilecn.MainActivity;
import com.accenture.lincoln.view.LoginActivity;
import com.accenture.lincoln.view.settings.DevSettingsActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lincoln.mlmchina.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app as a phone would under Robolectric: the stand-in backend in this JVM, the app's own
 * endpoint settings pointed at it, screens started from the intents that the app fires.
 */
public final class AppRun {
    private static BackendServer backend;
    private static final ProxySelector DIRECT = ProxySelector.getDefault();

    private AppRun() {
    }

    /** The stand-in backend, started once per JVM on a free port of 127.0.0.1. */
    public static synchronized BackendServer backend() {
        if (backend == null) {
            try {
                backend = BackendServer.start(0);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
        }
        return backend;
    }

    /**
     * Stores a custom endpoint as the developer settings do, restores it as a start does, points
     * the token host there too, routes plain-HTTP calls to the map hosts there as the phone's proxy
     * setting would, and grants what the user would grant at the prompts.
     */
    public static Application prepare() {
        Application app = RuntimeEnvironment.getApplication();
        String url = backend().url();
        new PersistentStore(app).saveToPersistence(DevSettingsActivity.Environment, "local");
        endpoint(url);
        AppConfigData.REMOTE_URL = url;
        URI at = URI.create(url);
        Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(at.getHost(), at.getPort()));
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                String host = String.valueOf(uri.getHost());
                return "http".equals(uri.getScheme()) && (host.endsWith("amap.com") || host.endsWith("autonavi.com"))
                        ? Collections.singletonList(proxy) : DIRECT.select(uri);
            }

            @Override
            public void connectFailed(URI uri, SocketAddress sa, IOException e) {
            }
        });
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.CAMERA, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        return app;
    }

    /** Stores the backend's custom endpoint at url, as the developer settings do, and restores it as a start does. */
    public static void endpoint(String url) {
        new PersistentStore(RuntimeEnvironment.getApplication()).saveToPersistence("ENDPOINT", "local##" + url);
        AppConfigData.initEnv();
    }

    public static <T extends Activity> T launch(Class<T> cls) {
        return launch(new Intent(RuntimeEnvironment.getApplication(), cls), cls);
    }

    public static <T extends Activity> T launch(Intent intent, Class<T> cls) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Waits up to waitMs for the next screen that the app starts, and starts it; null if none. */
    public static Activity follow(long waitMs) {
        Intent next = next(waitMs);
        return next == null ? null : launch(next);
    }

    /** Waits up to waitMs for the next intent with which the app starts a screen; null if none. */
    public static Intent next(long waitMs) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        await(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null, waitMs);
        return next[0];
    }

    /** Starts the screen that an intent of the app names. */
    public static Activity launch(Intent next) {
        return next.getComponent() == null ? null : start(next).get();
    }

    /** Starts the screen that an intent of the app names; its controller, for later steps of its life. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> start(Intent intent) {
        try {
            return Robolectric.buildActivity((Class<T>) Class.forName(intent.getComponent().getClassName()), intent).setup();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper, letting the app's background calls finish, until done or waitMs pass. */
    public static boolean await(BooleanSupplier done, long waitMs) {
        long end = System.currentTimeMillis() + waitMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) return true;
            if (System.currentTimeMillis() > end) return false;
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }

    /**
     * Logs in through the login screen as a user would (remember-me off), creating the account on
     * the backend first when it has none. Returns the finished login screen.
     */
    public static LoginActivity login(String user, String password) {
        backend().addUser(user, password, "Lei", "Wang");
        LoginActivity login = launch(LoginActivity.class);
        submitLogin(login, user, password, false);
        if (!await(login::isFinishing, 15000)) throw new AssertionError("login did not finish: " + texts(login));
        return login;
    }

    /** Types the name and password into the login screen, sets remember-me and taps log in. */
    public static void submitLogin(LoginActivity login, String user, String password, boolean remember) {
        ((EditText) login.findViewById(R.id.edit_username)).setText(user);
        ((EditText) login.findViewById(R.id.edit_password)).setText(password);
        ((CheckBox) login.findViewById(R.id.login_checkBox)).setChecked(remember);
        login.findViewById(R.id.btn_login).performClick();
    }

    /** Opens the home screen and waits until it shows the vehicles, with their statuses, that the backend holds. */
    public static MainActivity home(int vehicles) {
        List<VehicleModel> before = AvdModel.getVehicles() == null ? new ArrayList<>() : new ArrayList<>(AvdModel.getVehicles());
        MainActivity main = launch(MainActivity.class);
        if (!await(() -> AvdModel.getVehicles().size() == vehicles
                && AvdModel.getVehicles().stream().noneMatch(v -> before.stream().anyMatch(b -> b == v)), 10000)) {
            throw new AssertionError("home did not show " + vehicles + " vehicles");
        }
        await(() -> false, 200);
        return main;
    }

    /** The message of the latest dialog, empty if none was shown. */
    public static String lastDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
    }

    /** Presses a button of the dialog on screen; the dialog hands the click on through the main looper. */
    public static void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A plain HTTP call to the stand-in backend, as another phone would make it; the reply's JSON. */
    public static JsonObject call(String method, String path, String body, String auth) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(backend().url() + path).openConnection();
        c.setRequestMethod(method);
        c.setRequestProperty("Authorization", "Basic dGVzdA==");
        if (auth != null) c.setRequestProperty("auth-token", auth);
        if (body != null) {
            c.setDoOutput(true);
            c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
        }
        InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
        return JsonParser.parseString(new String(in.readAllBytes(), StandardCharsets.UTF_8)).getAsJsonObject();
    }

    /** Signs in at the backend as another phone would (token host, then session); the session's auth token. */
    public static String signIn(String user, String password) throws IOException {
        JsonObject token = call("POST", "/EAI/oauth/token", "username=" + user + "&password=" + password + "&grant_type=password", null);
        if (!token.has("access_token")) throw new AssertionError("sign-in refused: " + token);
        return call("PUT", "/api/sessions/", "{\"lighthouseToken\":\"" + token.get("access_token").getAsString() + "\"}", null)
                .get("authToken").getAsString();
    }

    /** The texts of the visible TextViews (buttons included), one a line. */
    public static String texts(Activity activity) {
        StringBuilder sb = new StringBuilder();
        collect(activity.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            sb.append(((TextView) v).getText()).append('\n');
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Draws the screen into target/NAME.png (native graphics mode needed for real pixels). */
    public static File screenshot(Activity activity, String name) throws IOException {
        View root = activity.getWindow().getDecorView();
        int w = root.getWidth() > 0 ? root.getWidth() : 480, h = root.getHeight() > 0 ? root.getHeight() : 800;
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, w, h);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target", name + ".png");
        try (FileOutputStream os = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
        }
        return out;
    }
}
