/*
 * Robolectric tests for the worker's profile screen, checked against what the server then holds.
 * The main test waits for the profile to load and edits each field: sex and birthday through
 * dialogs, the avatar through the album, and the rest on the screens each row opens. It then
 * pauses and resumes the screen to make it show the new values. A fresh login with the new phone
 * and password closes the test. The other tests cover the toasts that refuse a bad password or an
 * empty real name, and a phone binding made with an expired login token.
 */
package com.torvero.jialebangyuangong;

import android.Manifest;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.DatePicker;

import com.alibaba.fastjson.JSONObject;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.ui.mine.MineInformationActivity;
import com.torvero.jialebangyuangong.ui.mine.information.BindPhoneNumberActivity;
import com.torvero.jialebangyuangong.ui.mine.information.EditPasswordActivity;
import com.torvero.jialebangyuangong.ui.mine.information.RealityNameActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** MineInformationActivity (nothing starts it) and the screens it opens. */
public class MineInformationTest extends AppTest {

    @Test
    public void editsEveryFieldOfTheProfile() throws Exception {
        asWorker();
        // Granted before setup, so the avatar step below runs with storage permission already
        // held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ActivityController<MineInformationActivity> screen = Robolectric.buildActivity(MineInformationActivity.class).setup();
        MineInformationActivity info = screen.get();
        // The profile arrives asynchronously, so each assertion after this reads values that are
        // already loaded.
        waitFor(() -> "阿张".equals(text(info, R.id.txt_nickname)));
        assertEquals("张师傅", text(info, R.id.txt_reality));
        assertEquals("男", text(info, R.id.txt_sex));
        assertEquals("1992-07-15", text(info, R.id.txt_birthday));
        // The screen masks the middle four digits: the stored 13800000002 shows as 138****0002.
        assertEquals("138****0002", text(info, R.id.txt_phone));

        click(info, R.id.info_sex);
        // Choosing 女 is saved on the server as user_sex "2", as the final profile check confirms.
        click(ShadowDialog.getLatestDialog().findViewById(R.id.txt_woman));
        waitFor(() -> "女".equals(text(info, R.id.txt_sex)));
        click(info, R.id.info_birthday);
        AlertDialog picker = ShadowAlertDialog.getLatestAlertDialog();
        // DatePicker months are zero-based, so (1990, 0, 2) is January 2nd and shows as
        // 1990-01-02.
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(1990, 0, 2);
        click(picker.getButton(DialogInterface.BUTTON_POSITIVE));
        waitFor(() -> "1990-01-02".equals(text(info, R.id.txt_birthday)));
        click(info, R.id.ivPicture);
        click(ShadowDialog.getLatestDialog().findViewById(R.id.save_btnAlbum));
        answerGallery(info);
        // The upload finishes off the main thread, so the test waits until the saved avatar path
        // changes from the seeded one. The new file's bytes are compared with PHOTO at the end.
        waitFor(() -> !"uploads/avatar-2.png".equals(profile(false).getString("user_avatar")));

        click(info, R.id.info_nickname);
        rename("阿张", "大张");
        click(info, R.id.info_realityname);
        Intent started = started(RealityNameActivity.class);
        // The real-name screen gets the current name in the "real_name" extra, which prefills its
        // field.
        assertEquals("张师傅", started.getStringExtra("real_name"));
        RealityNameActivity realName = open(RealityNameActivity.class, started);
        type(realName, R.id.editText, "张大力");
        click(realName, R.id.save_btn);
        // A successful save finishes the screen. The profile screen only shows the new name after
        // it resumes.
        waitFor(realName::isFinishing);

        click(info, R.id.info_bindphonenumber);
        BindPhoneNumberActivity bind = follow(BindPhoneNumberActivity.class);
        type(bind, R.id.editText_phone, "13900000009");
        click(bind, R.id.verification_code);
        // The code request needs the new number already typed, and its success is reported only by
        // this toast.
        waitFor(() -> "验证码已发送".equals(ShadowToast.getTextOfLatestToast()));
        // The code the SMS would bring, as the app kept it from the reply.
        type(bind, R.id.editText_verif, MyApplication.myShare.getString("BINDPHONE_VERTIFY"));
        // Saving sends the number and the code. When the server accepts both, the screen closes
        // with 绑定成功.
        click(bind, R.id.save_btn);
        waitFor(bind::isFinishing);
        assertEquals("绑定成功", ShadowToast.getTextOfLatestToast());

        click(info, R.id.info_password);
        changePassword("123456", "654321");

        // Pausing and resuming makes the screen reload the profile. The wait covers both the
        // nickname and the new masked phone, 139****0009.
        screen.pause().resume();
        waitFor(() -> "大张".equals(text(info, R.id.txt_nickname)) && "139****0009".equals(text(info, R.id.txt_phone)));
        assertEquals("张大力", text(info, R.id.txt_reality));
        JSONObject saved = profile(false);
        assertEquals("2", saved.getString("user_sex"));
        assertEquals("1990-01-02", saved.getString("user_birthday"));
        assertEquals("13900000009", saved.getString("user_mobile"));
        assertArrayEquals(PHOTO, download(saved.getString("user_avatar")));
        // A login code of 0 with the new number and password shows that both changes reached the
        // server.
        assertEquals(0, ApiUtil.getApiService(info).service_login("13900000009", "654321").toBlocking().single().getCode());
    }

    @Test
    public void mistakesGetTheCodesMessages() {
        asWorker();
        EditPasswordActivity password = open(EditPasswordActivity.class);
        click(password, R.id.save_btn);
        assertEquals("请输入原密码！", ShadowToast.getTextOfLatestToast());
        type(password, R.id.editText, "123456");
        click(password, R.id.save_btn);
        assertEquals("请输入新密码！", ShadowToast.getTextOfLatestToast());
        // The wrong original password passes the local checks, so only the server can reject it.
        type(password, R.id.editText, "111111");
        type(password, R.id.editText1, "654321");
        type(password, R.id.editText2, "654321");
        click(password, R.id.save_btn);
        // The server's answer arrives asynchronously, hence the wait. On failure the screen stays
        // open.
        waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(password.isFinishing());

        // A user without a real name opens 真实姓名 and may not save it empty.
        ApiUtil.getApiService(password).setting_edit("2", "token-worker-2", "true_name", "").toBlocking().single();
        // Opened after the true_name was cleared through the API, so the profile load brings an
        // empty real name.
        MineInformationActivity info = open(MineInformationActivity.class);
        waitFor(() -> "阿张".equals(text(info, R.id.txt_nickname)));
        click(info, R.id.info_realityname);
        RealityNameActivity realName = follow(RealityNameActivity.class);
        assertEquals("", text(realName, R.id.editText));
        click(realName, R.id.save_btn);
        // The empty name is refused locally, so the toast is already there without waiting.
        assertEquals("真实姓名不可以为空！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void bindingThePhoneSendsTheStoredToken() {
        asWorker();
        // Fetches a real code from the server and stores it under the key the app keeps it in, so
        // the bind screen accepts it without a code request.
        String code = ApiUtil.getApiService(RuntimeEnvironment.getApplication()).getVerify("13900000009", "user_mobile")
                .toBlocking().single().getData().getCheck_code();
        MyApplication.myShare.putString("BINDPHONE_VERTIFY", code);
        // The login has since run out: its token is no longer known to the server.
        loggedInAs("2", 2, "token-expired");
        BindPhoneNumberActivity bind = open(BindPhoneNumberActivity.class);
        type(bind, R.id.editText_phone, "13900000009");
        type(bind, R.id.editText_verif, code);
        click(bind, R.id.save_btn);
        // The test waits for any toast and then checks that it is the expired-login message. The
        // server still holds the old mobile number.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("登录已失效，请重新登录", ShadowToast.getTextOfLatestToast());
        assertEquals("13800000002", profile(false).getString("user_mobile"));
    }
}
