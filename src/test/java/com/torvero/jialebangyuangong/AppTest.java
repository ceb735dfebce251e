package com.torvero.jialebangyuangong;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torvero.jialebangyuangong.bean.LoginBean;
import com.torvero.jialebangyuangong.bean.WashOrderBean;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxBus;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.activity.FixOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.ShoppingOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.WashCarOrderDetailsActivity;
import com.torvero.jialebangyuangong.ui.mine.information.EditPasswordActivity;
import com.torvero.jialebangyuangong.ui.mine.information.NicknameActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import apiserver.ApiServer;
import cn.jpush.android.api.JPushInterface;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Base of the tests: each test runs the app under Robolectric against a fresh API server replacement
 * (stubs/api-server) on a free local port, with the seeded users of its data.json; below are the taps,
 * picks and read-backs several tests share.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected static final String DISPATCHER = "13800000001", WORKER = "13800000002", PASSWORD = "123456";
    /** The picture every gallery or camera pick hands over. */
    protected static final byte[] PHOTO = "jpeg bytes of a new photo".getBytes(StandardCharsets.UTF_8);
    protected ApiServer server;

    @Before
    public void startServer() throws ReflectiveOperationException {
        server = ApiServer.start(0);
        pointAppAt(server.port());
        // Screens of earlier tests are never destroyed and stay subscribed to the app-wide bus: a new bus leaves them out.
        Field bus = RxBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        // FileProvider keeps the folders of the first test run in this JVM: the camera's file goes to this test's.
        Field folders = FileProvider.class.getDeclaredField("sCache");
        folders.setAccessible(true);
        ((Map<?, ?>) folders.get(null)).clear();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Restarts the server on data.json as the change leaves it, and points the app at it. */
    protected void serve(Consumer<JsonObject> change) throws IOException {
        JsonObject db = new JsonParser().parse(new String(Files.readAllBytes(Paths.get("stubs/api-server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        change.accept(db);
        File data = File.createTempFile("data", ".json");
        data.deleteOnExit();
        Files.write(data.toPath(), db.toString().getBytes(StandardCharsets.UTF_8));
        server.stop();
        System.setProperty("api.data", data.getPath());
        try {
            server = ApiServer.start(0);
        } finally {
            System.clearProperty("api.data");
        }
        pointAppAt(server.port());
    }

    /** Adds n copies of the row whose id is given, with ids 101 on and its o_num ending in 01 on. */
    protected static void copies(JsonArray rows, String id, int n) {
        for (JsonElement row : rows) {
            if (id.equals(row.getAsJsonObject().get("id").getAsString())) {
                for (int i = 1; i <= n; i++) {
                    JsonObject copy = row.getAsJsonObject().deepCopy();
                    copy.addProperty("id", "" + (100 + i));
                    copy.addProperty("o_num", copy.get("o_num").getAsString() + String.format("%02d", i));
                    rows.add(copy);
                }
                return;
            }
        }
        throw new AssertionError("no row " + id);
    }

    /** Points the app at the local port given. */
    private static void pointAppAt(int port) {
        System.setProperty("api.base.url", "http://127.0.0.1:" + port + "/");
    }

    /** Runs the action with no network (the app pointed at a closed port) until the app says so; then the network is back. */
    protected void offline(Runnable action) throws IOException {
        int closed;
        try (ServerSocket socket = new ServerSocket(0)) {
            closed = socket.getLocalPort();
        }
        pointAppAt(closed);
        ShadowToast.reset();
        action.run();
        waitFor(() -> "网络异常！".equals(ShadowToast.getTextOfLatestToast()));
        pointAppAt(server.port());
    }

    /** Scrolls the list to its end without network, then asks for more again with it. */
    protected void loadMoreAfterAFailedTry(RecyclerView list) throws IOException {
        offline(() -> {
            list.smoothScrollToPosition(list.getAdapter().getItemCount() - 1);
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        });
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
    }

    /** Stores the user as the login screen does, with the server's seeded token. */
    protected void loggedInAs(String uid, int userType, String token) {
        LoginBean.DataBean user = new Gson().fromJson("{\"uid\":\"" + uid + "\",\"token\":\"" + token
                + "\",\"village_id\":\"1\",\"user_type\":" + userType + "}", LoginBean.DataBean.class);
        MyApplication.myShare.putString("USERDATA", new Gson().toJson(user));
        MyApplication.myShare.putInt("user_type", userType);
    }

    protected void asWorker() {
        loggedInAs("2", 2, "token-worker-2");
    }

    protected void asDispatcher() {
        loggedInAs("1", 1, "token-dispatcher-1");
    }

    /** Runs the main looper until the condition holds: answers arrive from the server on other threads. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    // ---- screens

    protected static <T extends Activity> T open(Class<T> activity, Intent intent) {
        return Robolectric.buildActivity(activity, intent).setup().get();
    }

    protected static <T extends Activity> T open(Class<T> activity) {
        return open(activity, new Intent(RuntimeEnvironment.getApplication(), activity));
    }

    /** The screen the app started last, or null; it is taken off the list. */
    protected static Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Takes the screen the app started last, checks it is the one named and gives its Intent. */
    protected static Intent started(Class<?> screen) {
        Intent intent = nextStarted();
        assertEquals(screen.getName(), intent == null ? null : intent.getComponent().getClassName());
        return intent;
    }

    /** Opens the screen the app started last, as the one named. */
    protected static <T extends Activity> T follow(Class<T> screen) {
        return open(screen, started(screen));
    }

    /** Opens the order's detail screen as a list row does (ServiceAllAdapter): page -1 hall, else w_status. */
    protected static Activity detail(int page, WashOrderBean order) {
        Activity list = Robolectric.buildActivity(Activity.class).setup().get();
        if (order.getO_type() == 1) {
            WashCarOrderDetailsActivity.start(list, page, order);
            return follow(WashCarOrderDetailsActivity.class);
        } else if (order.getO_type() == 2) {
            FixOrderDetailsActivity.start(list, page, order);
            return follow(FixOrderDetailsActivity.class);
        }
        ShoppingOrderDetailsActivity.start(list, page, order);
        return follow(ShoppingOrderDetailsActivity.class);
    }

    /** The tab fragment MainActivity shows. */
    protected static Fragment shownTab(FragmentActivity main) {
        ShadowLooper.idleMainLooper();
        Fragment shown = null;
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment != null && fragment.isVisible()) {
                assertNull("two tabs shown", shown);
                shown = fragment;
            }
        }
        return shown;
    }

    /** Taps the footer's second tab, "mine", and gives the tab shown. */
    protected static Fragment mineTab(MainActivity main) {
        click(((ViewGroup) main.findViewById(R.id.main_groupFooter)).getChildAt(1));
        return shownTab(main);
    }

    /** Broadcasts a push to the app, as the push service does, and lets the receiver run. */
    protected static void push(String action, String extra) {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(action);
        intent.addCategory(app.getPackageName());
        intent.putExtra(JPushInterface.EXTRA_TITLE, "新订单");
        intent.putExtra(JPushInterface.EXTRA_EXTRA, extra);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    // ---- views

    protected static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    protected static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    protected static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    protected static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    /** Taps the view as a user does, further apart than the app's fast-click filter (500 ms of real time). */
    protected static void click(View view) {
        try {
            Field last = AppUtil.class.getDeclaredField("lastClickTime");
            last.setAccessible(true);
            last.setLong(null, 0);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        assertTrue(view.performClick());
    }

    /** The first view under root that shows the text, or null. */
    protected static View withText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = withText(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The first view under root of the type, or null. */
    protected static <T extends View> T find(View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            T found = find(((ViewGroup) root).getChildAt(i), type);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    // ---- lists

    /** A row as the list's adapter builds and binds it. */
    protected static View row(RecyclerView list, int position) {
        RecyclerView.Adapter adapter = list.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(position));
        adapter.bindViewHolder(holder, position);
        return holder.itemView;
    }

    /** A cell of the list after a layout pass, attached as a user sees it. */
    protected static View cell(RecyclerView list, int position) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows shown that hold the view (the load-more footer holds none), after a layout pass. */
    protected static List<View> shownRows(RecyclerView list, int id) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        List<View> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).findViewById(id) != null) {
                rows.add(list.getChildAt(i));
            }
        }
        return rows;
    }

    /** The texts of the view in the rows shown. */
    protected static List<String> texts(RecyclerView list, int id) {
        List<String> texts = new ArrayList<>();
        for (View row : shownRows(list, id)) {
            texts.add(text(row, id));
        }
        return texts;
    }

    /** The text of the load-more footer (the list's last child), or null while it is hidden. */
    protected static String footer(RecyclerView list) {
        ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        View last = list.getChildAt(list.getChildCount() - 1);
        return last instanceof TextView && last.getVisibility() == View.VISIBLE ? ((TextView) last).getText().toString() : null;
    }

    // ---- the home screen's order tabs

    protected static TabLayout tabs(Fragment home) {
        return (TabLayout) home.getView().findViewById(R.id.tablayout);
    }

    protected static List<String> tabTitles(Fragment home) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs(home).getTabCount(); i++) {
            titles.add(tabs(home).getTabAt(i).getText().toString());
        }
        return titles;
    }

    /** The list of the tab shown now. */
    protected static RecyclerView list(Fragment home) {
        ShadowLooper.idleMainLooper();
        return (RecyclerView) home.getChildFragmentManager().findFragmentById(R.id.main_flyContainer)
                .getView().findViewById(R.id.l_recycler_view);
    }

    /** The order numbers of the shown tab's rows. */
    protected static List<String> orders(Fragment home) {
        RecyclerView list = list(home);
        List<String> orders = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            View no = row(list, i).findViewById(R.id.order_no);
            if (no != null) {
                orders.add(((TextView) no).getText().toString().replace("订单号", ""));
            }
        }
        return orders;
    }

    // ---- photos

    /** Adds a photo through the grid's add cell and its sheet, by camera or album, and waits for its upload. */
    protected static void addPhoto(Activity screen, int gridId, boolean camera) throws IOException {
        RecyclerView grid = (RecyclerView) screen.findViewById(gridId);
        int cells = grid.getAdapter().getItemCount();
        click(cell(grid, cells - 1).findViewById(R.id.fiv));
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), camera ? "拍照" : "从相册选择"));
        if (camera) {
            Intent pick = nextStarted();
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, pick.getAction());
            Uri output = pick.getParcelableExtra(MediaStore.EXTRA_OUTPUT); // the camera app writes the file it names
            write(new File(new File(screen.getExternalCacheDir(), "picture"), output.getLastPathSegment()));
            shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, null);
        } else {
            assertEquals(Intent.ACTION_GET_CONTENT, answerGallery(screen).getAction());
        }
        waitFor(() -> grid.getAdapter().getItemCount() == cells + 1);
    }

    /** Answers the gallery the screen opened last with a picked photo file, as the gallery app does: its Intent. */
    protected static Intent answerGallery(Activity screen) throws IOException {
        Intent pick = nextStarted();
        File photo = File.createTempFile("photo", ".jpg");
        write(photo);
        shadowOf(screen).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        return pick;
    }

    private static void write(File file) throws IOException {
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(PHOTO);
        }
    }

    /** The bytes the server serves at the path. */
    protected byte[] download(String path) throws IOException {
        try (InputStream in = new URL("http://127.0.0.1:" + server.port() + "/" + path).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        }
    }

    // ---- profile screens

    /** Opens the nickname screen started last, checks the name it shows, saves the typed one. */
    protected static void rename(String shown, String typed) {
        Intent started = started(NicknameActivity.class);
        assertEquals(shown, started.getStringExtra("nick_name"));
        NicknameActivity screen = open(NicknameActivity.class, started);
        type(screen, R.id.editText, typed);
        click(screen, R.id.save_btn);
        waitFor(screen::isFinishing);
    }

    /** Opens the password screen started last and changes the password. */
    protected static void changePassword(String old, String typed) {
        EditPasswordActivity screen = follow(EditPasswordActivity.class);
        type(screen, R.id.editText, old);
        type(screen, R.id.editText1, typed);
        type(screen, R.id.editText2, typed);
        click(screen, R.id.save_btn);
        waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    // ---- the server's state, read and changed through the app's own API

    /** The profile as the app reads it: service_info for the dispatcher, user_info for worker 2. */
    protected static JSONObject profile(boolean dispatcher) {
        String reply = dispatcher
                ? ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication()).service_info("1", "token-dispatcher-1").toBlocking().single()
                : ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication()).user_info("2", "token-worker-2").toBlocking().single();
        return JSON.parseObject(reply).getJSONObject("data");
    }

    /** The row of the order in the list the app reads (Order/send_order of the user and status), or null. */
    protected static JSONObject listed(String uid, String status, String id) {
        JSONObject reply = JSON.parseObject(ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication())
                .Order_send_order("", uid, status, "1", "", "1").toBlocking().single());
        if (reply.getIntValue("code") != 0) {
            return null;
        }
        for (Object row : reply.getJSONObject("data").getJSONArray("data")) {
            if (id.equals(((JSONObject) row).getString("id"))) {
                return (JSONObject) row;
            }
        }
        return null;
    }

    protected static WashOrderBean order(String uid, String status, String id) {
        JSONObject row = listed(uid, status, id);
        return row == null ? null : JSON.parseObject(row.toJSONString(), WashOrderBean.class);
    }

    /** The worker grabs the hall's order as the app does (SendOrder/rob_add): the server's answer. */
    protected static String rob(String worker, String id) {
        return ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication())
                .Sendorder_rob_add("", worker, worker, "", id, "1", "1").toBlocking().single();
    }
}
