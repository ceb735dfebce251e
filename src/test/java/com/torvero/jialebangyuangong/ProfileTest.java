/*
 * Robolectric tests that drive the "mine" tab of MainActivity for a dispatcher and for a worker,
 * and the worker's personal centre screen, by clicking views, answering the picker and photo
 * dialogs, and then checking both the text shown and the profile the server returns. Each test
 * first sets a signed-in role with asDispatcher or asWorker, then builds the activity and waits on
 * view text, because the profile arrives after a request. Edits are checked on screen after a
 * pause and resume, and through profile(...) reading the saved record. The two private helpers
 * read the unread badge and answer the number picker dialog shown last.
 */
package com.torvero.jialebangyuangong;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.NumberPicker;

import com.alibaba.fastjson.JSONObject;
import com.torvero.jialebangyuangong.common.BaseFragment;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.retrofit.RxApiManager;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.ManageBankCardActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.MyBalanceActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.NewsActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.WorkersPersonalCenterActivity;
import com.torvero.jialebangyuangong.ui.mine.MessageListActivity;
import com.torvero.jialebangyuangong.ui.web.WebActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.Map;

import cn.bingoogolapple.badgeview.BGABadgeImageView;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The two "mine" tabs and the worker's personal centre. */
public class ProfileTest extends AppTest {
    @Test
    public void dispatcherMineTabShowsAndEditsTheProfile() throws Exception {
        asDispatcher();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = mineTab(home.get()).getView();
        // The name only appears once the profile request has answered, so the test waits for it
        // before asserting the other fields read from the same answer.
        waitFor(() -> "调度小王".equals(text(tab, R.id.user_name)));
        assertEquals("男", text(tab, R.id.tv_sex));
        assertEquals("80后", text(tab, R.id.tv_set_year));
        // badge returns the badge text while it is shown; the dispatcher's fixture data gives two
        // unread messages.
        assertEquals("2", badge(tab));

        click(tab.findViewById(R.id.llayout_set_sex));
        // Row 1 of the sex picker is the second option; the saved user_sex then becomes "2", as
        // checked after the reload below.
        pick(1);
        waitFor(() -> "女".equals(text(tab, R.id.tv_sex)));
        click(tab.findViewById(R.id.llayout_set_year));
        // Row 3 of the year picker is saved as "60后"; in the personal centre test, row 1 of the
        // same picker is saved as "80后".
        pick(3);
        waitFor(() -> "60后".equals(text(tab, R.id.tv_set_year)));
        click(tab.findViewById(R.id.mine_message2));
        rename("调度小王", "调度老王");
        // The new name only reaches the tab after a pause and resume, so without this cycle the
        // wait below would not see it.
        home.pause().resume();
        waitFor(() -> "调度老王".equals(text(tab, R.id.user_name)));
        // The dispatcher's tests read the saved profile with profile(true) and the worker's with
        // profile(false).
        JSONObject me = profile(true);
        assertEquals("2", me.getString("user_sex"));
        assertEquals("60后", me.getString("nian"));

        // With storage permission already granted, choosing the album goes straight to the gallery
        // pick instead of stopping at a permission request (see albumPermissionResultOfAFragment).
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        click(tab.findViewById(R.id.mine_message1));
        click(ShadowDialog.getLatestDialog().findViewById(R.id.save_btnAlbum));
        answerGallery(home.get());
        // The avatar path changes from the fixture's starting value only once the upload has
        // finished and the profile is saved; the file stored there must then hold exactly the
        // PHOTO bytes the gallery answer supplied.
        waitFor(() -> !"uploads/avatar-1.png".equals(profile(true).getString("user_avatar")));
        assertArrayEquals(PHOTO, download(profile(true).getString("user_avatar")));

        click(tab.findViewById(R.id.set_login_pwd));
        changePassword("123456", "654321");
        // The new password is proven by logging in with it directly through the API; code 0 means
        // the login succeeded.
        assertEquals(0, ApiUtil.getApiService(RuntimeEnvironment.getApplication())
                .service_login(DISPATCHER, "654321").toBlocking().single().getCode());

        click(tab.findViewById(R.id.fl_message));
        started(MessageListActivity.class);
        click(tab.findViewById(R.id.head_vRight));
        follow(NewsActivity.class);
    }

    @Test
    public void workerMineTabOpensItsScreensAndTheAgreement() {
        asWorker();
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class).setup();
        View tab = mineTab(home.get()).getView();
        waitFor(() -> "阿张".equals(text(tab, R.id.tv_user_name)));
        assertEquals("3", badge(tab));
        // The order lists it opens are WorkerOrdersTest's.
        int[] rows = {R.id.fl_message, R.id.iv_header, R.id.tv_my_balance, R.id.tv_my_bank_card};
        Class<?>[] screens = {MessageListActivity.class, WorkersPersonalCenterActivity.class, MyBalanceActivity.class,
                ManageBankCardActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(tab.findViewById(rows[i]));
            started(screens[i]);
        }
        click(tab.findViewById(R.id.tv_service_link));
        WebActivity web = follow(WebActivity.class);
        View page = web.findViewById(R.id.web_webview);
        // The agreement text is loaded into the WebView with loadDataWithBaseURL after its content
        // arrives, so the test waits until the shadow has recorded that call before reading its
        // data.
        waitFor(() -> shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf((android.webkit.WebView) page).getLastLoadDataWithBaseURL().data
                .contains("服务人员应按时上门、文明服务"));

        // Marks all messages read for worker 2 through the API; after the resume, badge returns
        // null because the badge is hidden.
        ApiUtil.getApiService(RuntimeEnvironment.getApplication()).read_all("token-worker-2", "2").toBlocking().single();
        home.pause().resume();
        waitFor(() -> badge(tab) == null);
    }

    @Test
    public void workerPersonalCenterSavesEachField() throws Exception {
        asWorker();
        // Clears the requests RxApiManager holds, so the check at the end sees only what this
        // screen added and removed.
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
        // The worker screen's photo dialog is answered by the text of its album button instead of
        // by a view id.
        click(withText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "从相册选择"));
        answerGallery(me);
        // The worker's fixture avatar starts at "uploads/avatar-2.png"; any other value means the
        // new upload was saved.
        waitFor(() -> !"uploads/avatar-2.png".equals(profile(false).getString("user_avatar")));
        assertArrayEquals(PHOTO, download(profile(false).getString("user_avatar")));
        click(me, R.id.mine_message2);
        rename("阿张", "张大哥");
        click(me, R.id.set_login_pwd);
        changePassword("123456", "abcdef");
        // All four edits are made first, and a single pause and resume then shows the saved name,
        // sex and year together.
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
        // The album request is made first, and its permission result is then fed to the fragment
        // by hand with request code 2002, with no system dialog involved.
        fragment.getPicturesFromAlbum();
        // A denied result shows the storage permission toast and starts nothing.
        fragment.onRequestPermissionsResult(2002, storage, new int[]{PackageManager.PERMISSION_DENIED});
        assertEquals("您没有文件存储权限，请去权限管理中心开启", ShadowToast.getTextOfLatestToast());

        // The toast record is reset so the null check below sees only toasts from the granted
        // result.
        ShadowToast.reset();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(storage);
        fragment.onRequestPermissionsResult(2002, storage, new int[]{PackageManager.PERMISSION_GRANTED});
        assertNull(ShadowToast.getTextOfLatestToast());
        // A granted result starts an ACTION_PICK intent for a result, which opens the gallery.
        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    /** The unread badge, or null when hidden. */
    private static String badge(View tab) {
        // Both roles' mine tabs are read through the same biv_icon id, which must be a
        // BGABadgeImageView in both layouts.
        BGABadgeImageView icon = (BGABadgeImageView) tab.findViewById(R.id.biv_icon);
        // A hidden badge gives null even if text is left in it, so callers compare against null
        // rather than an empty string.
        return icon.isShowBadge() ? icon.getBadgeViewHelper().getBadgeText() : null;
    }

    /** Chooses the row of the option picker shown last and confirms. */
    private static void pick(int row) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // setValue moves the picker to the row directly; the dialog's positive button then
        // confirms whatever value the picker holds.
        find(dialog.getWindow().getDecorView(), NumberPicker.class).setValue(row);
        click(dialog.getButton(DialogInterface.BUTTON_POSITIVE));
    }
}
