package com.calriren.dailygroc;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calriren.dailygroc.activities.MainActivity;
import com.calriren.dailygroc.activities.SplashActivity;
import com.calriren.dailygroc.models.User;
import com.calriren.dailygroc.utils.APIRequestBuilder;
import com.calriren.dailygroc.utils.APIResponse;
import com.calriren.dailygroc.utils.OkHttpUtils;
import com.calriren.dailygroc.utils.App;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.json.JSONObject;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

import okhttp3.Response;
import java.util.Random;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Runs the app under Robolectric against the replacement server of stubs/, started once on the
 * port that R.string.server_url names. Screens are followed the way a user moves between them.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

    protected static StubServer server;
    /** The port of R.string.server_url; another only when a developer runs suites side by side. */
    private static final int PORT = Integer.getInteger("stub.port", 8765);

    @BeforeClass
    public static void startServer() throws Exception {
        if (server == null) {
            server = StubServer.start(PORT);
        }
    }

    @Before
    public void pointAtServer() {
        if (PORT != 8765) {
            APIRequestBuilder.setBaseUrl("http://127.0.0.1:" + PORT);
        }
    }

    /** App keeps the user and the preferences in statics; the next test's App starts clean. */
    @After
    public void resetAppStatics() throws Exception {
        for (String[] f : new String[][]{{"com.calriren.dailygroc.utils.App", "user"},
                {"com.calriren.dailygroc.utils.App", "prefUtils"},
                {"com.calriren.dailygroc.utils.App$PrefUtils", "instance"}}) {
            Field field = Class.forName(f[0]).getDeclaredField(f[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
    }

    protected static String newMobile() {
        return "9" + String.format("%09d", new Random().nextInt(1_000_000_000));
    }

    protected static void grantPhoneState() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
    }

    /** Lets the main looper and the network run until the condition holds (10 s at most). */
    protected static void await(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) {
                return;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        fail("Timed out waiting for " + what);
    }

    /** Lets pending requests finish and the UI settle. */
    protected static void settle() {
        long end = System.currentTimeMillis() + 600;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    protected static <T extends Activity> T launch(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    /** Waits for `from` to start an activity of the given class, then opens it as the system would. */
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        final Intent[] next = new Intent[1];
        await("a start of " + expected.getSimpleName(), () -> (next[0] = shadowOf(from).getNextStartedActivity()) != null);
        assertEquals(expected.getName(), next[0].getComponent().getClassName());
        return launch(expected, next[0]);
    }

    /** Hands the result that `callee` finished with back to `caller`. */
    protected static void returnResult(Activity caller, Activity callee, Intent startedWith, int requestCode) {
        assertEquals(true, callee.isFinishing());
        shadowOf(caller).receiveResult(startedWith, shadowOf(callee).getResultCode(), shadowOf(callee).getResultIntent());
    }

    /** The log-in or sign-up screen the auth chooser opened finishes; its user goes back, Splash routes home. */
    protected static MainActivity loggedInHome(Activity chooser, Activity screen) {
        await(screen.getClass().getSimpleName() + " to finish", screen::isFinishing);
        returnResult(chooser, screen, screen.getIntent(), 0);
        MainActivity main = follow(follow(chooser, SplashActivity.class), MainActivity.class);
        settle();
        return main;
    }

    protected static void type(Activity activity, int id, String text) {
        ((TextView) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull("no view " + activity.getResources().getResourceEntryName(id), view);
        view.performClick();
    }

    /** The visible texts of a view tree, one after another. */
    public static String texts(View view) {
        StringBuilder out = new StringBuilder();
        collect(view, out);
        return out.toString();
    }

    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append(" | ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    protected static String screen(Activity activity) {
        return texts(activity.getWindow().getDecorView());
    }

    protected static Dialog latestDialog() {
        return ShadowDialog.getLatestDialog();
    }

    protected static String dialogText() {
        Dialog dialog = latestDialog();
        assertNotNull("no dialog shown", dialog);
        return texts(dialog.getWindow().getDecorView());
    }

    /** Calls the server as the app does, on this thread; returns the reply's data. */
    protected static JSONObject call(APIRequestBuilder request) throws Exception {
        try (Response response = OkHttpUtils.getInstance().getClient().newCall(request.build()).execute()) {
            return new APIResponse(response.body().string()).getJSONObjectData();
        }
    }

    /** Signs a new user up on the server (sign-up, then the OTP the server sent) and stores it as a log-in does. */
    protected static User signUp(String name, String password) throws Exception {
        String mobile = newMobile();
        call(new APIRequestBuilder("/sign_up1", null).addParam("mobile", mobile).addParam("is_android", true)
                .addParam("name", name).addParam("password", password).addParam("guest_api_key", ""));
        User user = User.parse(call(new APIRequestBuilder("/verify_otp", null).addParam("otp_code", server.lastOtp(mobile))
                .addParam("is_android", true).addParam("mobile", mobile)));
        App.setUser(user);
        return user;
    }

    /** A signed-up user starting the app from the launcher: Splash routes to the home screen. */
    protected static MainActivity signedInHome() throws Exception {
        signUp("Test User", "secret12");
        grantPhoneState();
        MainActivity main = follow(launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN)), MainActivity.class);
        settle();
        return main;
    }

    /** Taps the drawer item with this id (R.id.smi...) in the side menu, as a user does. */
    protected static void drawer(MainActivity main, int itemId) {
        android.support.v7.widget.RecyclerView menu = main.findViewById(R.id.rvSliderMenu);
        java.util.List<com.calriren.dailygroc.models.SlideMenuItem> items =
                ((com.calriren.dailygroc.adapters.SlideMenuAdapter) menu.getAdapter()).getData();
        int position = 0;
        while (items.get(position).getId() != itemId) {
            position++;
        }
        menu.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        menu.findViewHolderForAdapterPosition(position).itemView.performClick();
        settle();
    }

    /** Taps the visible text (a list row, a tile, a button) under root: its nearest view that takes clicks. */
    protected static void clickText(View root, String text) {
        View view = viewWithText(root, text);
        assertNotNull("no \"" + text + "\" in " + texts(root), view);
        while (!view.hasOnClickListeners() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    private static View viewWithText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = viewWithText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Scrolls the list with this id under root until a row shows the text; returns that row. */
    protected static View listRow(View root, int listId, String text) {
        final View[] row = new View[1];
        await("a row \"" + text + "\"", () -> {
            android.support.v7.widget.RecyclerView list = root.findViewById(listId);
            for (int i = 0; list != null && list.getAdapter() != null && i < list.getAdapter().getItemCount(); i++) {
                list.scrollToPosition(i);
                shadowOf(Looper.getMainLooper()).idle();
                android.support.v7.widget.RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(i);
                if (holder != null && texts(holder.itemView).contains(text)) {
                    row[0] = holder.itemView;
                    return true;
                }
            }
            return false;
        });
        return row[0];
    }

    /** Waits until MainActivity shows a fragment of this class (its tag is the class name); returns it. */
    protected static <T extends android.support.v4.app.Fragment> T shown(MainActivity main, Class<T> fragment) {
        await(fragment.getSimpleName(), () -> {
            android.support.v4.app.Fragment f = main.getSupportFragmentManager().findFragmentByTag(fragment.getName());
            return f != null && f.isResumed() && f.getView() != null;
        });
        return fragment.cast(main.getSupportFragmentManager().findFragmentByTag(fragment.getName()));
    }

    protected static App app() {
        return (App) RuntimeEnvironment.getApplication();
    }
}
