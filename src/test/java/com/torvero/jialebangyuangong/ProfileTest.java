package com.torvero.jialebangyuangong;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.FixOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.ManageBankCardActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.MyBalanceActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.NewsActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.ShoppingOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.WashCarOrderListActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.WorkersPersonalCenterActivity;
import com.torvero.jialebangyuangong.ui.mine.MessageListActivity;
import com.torvero.jialebangyuangong.ui.mine.information.EditPasswordActivity;
import com.torvero.jialebangyuangong.ui.mine.information.NicknameActivity;
import com.torvero.jialebangyuangong.ui.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Issue 8, jobs 1-3: the two "mine" tabs and the worker's personal centre. */
public class ProfileTest extends AppTest {
    static final byte[] PHOTO = "jpeg bytes of a new avatar".getBytes(StandardCharsets.UTF_8);

    @Test
    public void dispatcherMineTabShowsAndEditsTheProfile() throws Exception {
        asDispatcher();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = mineTab(home.get());
        waitFor(() -> "调度小王".equals(text(tab, R.id.user_name)));
        assertEquals("男", text(tab, R.id.tv_sex));
        assertEquals("80后", text(tab, R.id.tv_set_year));
        assertEquals("2", badge(tab));

        click(tab.findViewById(R.id.llayout_set_sex));
        pick(1);
        waitFor(() -> "女".equals(text(tab, R.id.tv_sex)));
        click(tab.findViewById(R.id.llayout_set_year));
        pick(3);
        waitFor(() -> "60后".equals(text(tab, R.id.tv_set_year)));
        click(tab.findViewById(R.id.mine_message2));
        rename(nextStarted(), "调度小王", "调度老王");
        home.pause().resume();
        waitFor(() -> "调度老王".equals(text(tab, R.id.user_name)));
        JSONObject me = profile(true);
        assertEquals("2", me.getString("user_sex"));
        assertEquals("60后", me.getString("nian"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(tab.findViewById(R.id.mine_message1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.save_btnAlbum));
        pickPhoto(home.get());
        waitFor(() -> !"uploads/avatar-1.png".equals(profile(true).getString("user_avatar")));
        assertArrayEquals(PHOTO, download(server.port(), profile(true).getString("user_avatar")));

        click(tab.findViewById(R.id.set_login_pwd));
        changePassword(nextStarted(), "123456", "654321");
        assertEquals(0, ApiUtil.getApiService(RuntimeEnvironment.getApplication())
                .service_login(DISPATCHER, "654321").toBlocking().single().getCode());

        click(tab.findViewById(R.id.fl_message));
        assertEquals(MessageListActivity.class.getName(), nextStarted().getComponent().getClassName());
        click(tab.findViewById(R.id.head_vRight));
        Intent news = nextStarted();
        assertEquals(NewsActivity.class.getName(), news.getComponent().getClassName());
        open(NewsActivity.class, news);
    }

    @Test
    public void workerMineTabOpensItsScreensAndTheAgreement() {
        asWorker();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = mineTab(home.get());
        waitFor(() -> "阿张".equals(text(tab, R.id.tv_user_name)));
        assertEquals("3", badge(tab));
        int[] rows = {R.id.fl_message, R.id.iv_header, R.id.tv_wash_car_order, R.id.tv_fix_order,
                R.id.tv_shopping_order, R.id.tv_my_balance, R.id.tv_my_bank_card};
        Class<?>[] screens = {MessageListActivity.class, WorkersPersonalCenterActivity.class, WashCarOrderListActivity.class,
                FixOrderListActivity.class, ShoppingOrderListActivity.class, MyBalanceActivity.class, ManageBankCardActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(tab.findViewById(rows[i]));
            assertEquals(screens[i].getName(), nextStarted().getComponent().getClassName());
        }
        click(tab.findViewById(R.id.tv_service_link));
        WebActivity web = open(WebActivity.class, nextStarted());
        View page = web.findViewById(R.id.web_webview);
        waitFor(() -> shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL().data
                .contains("服务人员应按时上门、文明服务"));

        ApiUtil.getApiService(RuntimeEnvironment.getApplication()).read_all("token-worker-2", "2").toBlocking().single();
        home.pause().resume();
        waitFor(() -> badge(tab) == null);
    }

    @Test
    public void workerPersonalCenterSavesEachField() throws Exception {
        asWorker();
        RxApiManager.get().removeAll();
        ActivityController<WorkersPersonalCenterActivity> centre = Robolectric.buildActivity(WorkersPersonalCenterActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), WorkersPersonalCenterActivity.class)).setup();
        WorkersPersonalCenterActivity me = centre.get();
        waitFor(() -> "阿张".equals(text(me, R.id.user_name)));
        assertEquals("男", text(me, R.id.tv_sex));
        assertEquals("90后", text(me, R.id.tv_set_year));

        click(me, R.id.llayout_set_sex);
        pick(1);
        waitFor(() -> "女".equals(text(me, R.id.tv_sex)));
        click(me, R.id.llayout_set_year);
        pick(1);
        waitFor(() -> "80后".equals(text(me, R.id.tv_set_year)));
        click(me, R.id.mine_message1);
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        pickPhoto(me);
        waitFor(() -> !"uploads/avatar-2.png".equals(profile(false).getString("user_avatar")));
        assertArrayEquals(PHOTO, download(server.port(), profile(false).getString("user_avatar")));
        click(me, R.id.mine_message2);
        rename(nextStarted(), "阿张", "张大哥");
        click(me, R.id.set_login_pwd);
        changePassword(nextStarted(), "123456", "abcdef");
        centre.pause().resume();
        waitFor(() -> "张大哥".equals(text(me, R.id.user_name)));
        assertEquals("女", text(me, R.id.tv_sex));
        assertEquals("80后", text(me, R.id.tv_set_year));
        JSONObject saved = profile(false);
        assertEquals("2", saved.getString("user_sex"));
        assertEquals("80后", saved.getString("nian"));
        assertEquals(0, ApiUtil.getApiService(me).service_login(WORKER, "abcdef").toBlocking().single().getCode());

        // The screen's edit request is let go under the key it was kept under.
        centre.pause().stop().destroy();
        Field maps = RxApiManager.class.getDeclaredField("maps");
        maps.setAccessible(true);
        Map<?, ?> kept = (Map<?, ?>) maps.get(RxApiManager.get());
        assertFalse(kept.containsKey("sideMine_editData") || kept.containsKey("personal_editData"));
    }

    @Test
    public void albumPermissionResultOfAFragment() {
        asWorker();
        MainActivity main = open(MainActivity.class);
        BaseFragment fragment = (BaseFragment) main.getSupportFragmentManager().findFragmentById(R.id.main_flyContainer);
        String[] storage = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
        fragment.getPicturesFromAlbum();
        fragment.onRequestPermissionsResult(2002, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您没有文件存储权限，请去权限管理中心开启", ShadowToast.getTextOfLatestToast());

        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        fragment.onRequestPermissionsResult(2002, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    /** Opens the "mine" tab as a tap on the footer does, and gives its view. */
    static View mineTab(MainActivity main) {
        click(main.findViewById(R.id.main_groupFooter).findViewWithTag("1"));
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f != null && f.isVisible()) {
                return f.getView();
            }
        }
        throw new AssertionError("no mine tab");
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** The unread badge, or null when hidden. */
    static String badge(View tab) {
        BGABadgeImageView icon = (BGABadgeImageView) tab.findViewById(R.id.biv_icon);
        return icon.isShowBadge() ? icon.getBadgeViewHelper().getBadgeText() : null;
    }

    /** Chooses the row of the option picker shown last and confirms. */
    static void pick(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(row);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }

    static <T extends View> T find(View root, Class<T> type) {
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

    static View withText(View root, String text) {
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

    /** Answers the gallery the screen opened with a picked photo file. */
    static void pickPhoto(Activity host) throws Exception {
        File photo = File.createTempFile("avatar", ".jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(PHOTO);
        }
        shadowOf(host).receiveResult(shadowOf(host).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(photo)));
    }

    static void rename(Intent started, String shown, String typed) {
        assertEquals(shown, started.getStringExtra("nick_name"));
        NicknameActivity screen = open(NicknameActivity.class, started);
        type(screen, R.id.editText, typed);
        click(screen, R.id.save_btn);
        waitFor(screen::isFinishing);
    }

    static void changePassword(Intent started, String old, String typed) {
        EditPasswordActivity screen = open(EditPasswordActivity.class, started);
        type(screen, R.id.editText, old);
        type(screen, R.id.editText1, typed);
        type(screen, R.id.editText2, typed);
        click(screen, R.id.save_btn);
        waitFor(screen::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
    }

    /** The profile as the app reads it: service_info for the dispatcher, user_info for worker 2. */
    static JSONObject profile(boolean dispatcher) {
        String reply = dispatcher
                ? ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication()).service_info("1", "token-dispatcher-1").toBlocking().single()
                : ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication()).user_info("2", "token-worker-2").toBlocking().single();
        return JSON.parseObject(reply).getJSONObject("data");
    }

    static byte[] download(int port, String path) throws Exception {
        try (InputStream in = new URL("http://127.0.0.1:" + port + "/" + path).openStream()) {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                bytes.write(buf, 0, n);
            }
            return bytes.toByteArray();
        }
    }
}
