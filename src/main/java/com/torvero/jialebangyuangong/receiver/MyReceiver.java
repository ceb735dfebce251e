/*
 * Handles push broadcasts from the JPush SDK. onReceive logs each intent, posts order events on
 * RxBus whenever the extra JSON carries a w_status, and then acts on the intent action. Custom
 * messages become local notifications through processCustomMessage. The tap intent of such a
 * notification is a broadcast carrying the notification-opened action and the same extra JSON,
 * which are the inputs the opened branch of onReceive reads. printBundle only formats extras for
 * the log, and any exception inside onReceive is caught and printed, which ends handling of that
 * broadcast.
 */
package com.torvero.jialebangyuangong.receiver;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.NotificationCompat;
import android.text.TextUtils;

import cn.jpush.android.api.JPushInterface;

import com.torvero.jialebangyuangong.R;
import com.torvero.jialebangyuangong.bean.Order2Event;
import com.torvero.jialebangyuangong.bean.OrderEvent;
import com.torvero.jialebangyuangong.common.MyApplication;
import com.torvero.jialebangyuangong.retrofit.RxBus;
import com.torvero.jialebangyuangong.ui.MainActivity;
import com.torvero.jialebangyuangong.ui.login.LoginActivity;
import com.torvero.jialebangyuangong.ui.mine.MessageListActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;
import com.torvero.jialebangyuangong.utils.baseutils.MyLog;
import com.torvero.jialebangyuangong.utils.baseutils.MyShare;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自定义接收器
 */

public class MyReceiver extends BroadcastReceiver {
    private static final String TAG = "JIGUANG-Example";

    /**
     * The event step runs before the action switch, so events go out for any action whose extras
     * hold a w_status. A notification that is received and later opened therefore posts them
     * twice.
     */
    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // If the intent has no extras, printBundle throws on keySet and the catch below ends
            // handling.
            Bundle bundle = intent.getExtras();
            MyLog.d(TAG, "[MyReceiver] onReceive - " + intent.getAction() + ", extras: " + printBundle(bundle));
            // 没有扩展数据时不解析，其余分支照常处理
            String extra = bundle.getString(JPushInterface.EXTRA_EXTRA);
            // An extra that is not valid JSON throws here, so neither the events nor any action
            // branch run for that broadcast.
            JSONObject object = TextUtils.isEmpty(extra) ? null : new JSONObject(extra);
            // w_status must be present and non-empty as text; getString coerces numbers to text,
            // so a numeric status passes this check.
            if (object != null && object.has("w_status") && AppUtil.isNoEmpty(object.getString("w_status"))) {
                // order_num falls back to an empty string when it is absent or empty, so both
                // events get a non-null number.
                String orderNum = "";
                if (object.has("order_num") && AppUtil.isNoEmpty(object.getString("order_num"))) {
                    orderNum = object.getString("order_num");
                }
                // OrderEvent is posted first. getInt below coerces "3" to 3 but throws on a
                // non-numeric status, and in that case only this first event is delivered.
                RxBus.getDefault().post(new OrderEvent(orderNum));
                RxBus.getDefault().post(new Order2Event(orderNum, object.getInt("w_status")));
            }
            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 接收Registration Id : " + bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID));
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
                processCustomMessage(context, bundle);

            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 接收到推送下来的通知");
                // getInt gives 0 when the id extra is missing; the id is only logged.
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                MyLog.d(TAG, "[MyReceiver] 接收到推送下来的通知的ID: " + notifactionId);

            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 用户点击打开了通知");
                MyLog.d(TAG, "[MyReceiver] --------- " + MyShare.get(context).getString("USERDATA"));
                Intent sendIntent;
                // When USERDATA is non-empty, the tap opens MainActivity if the extra carries a
                // w_status and MessageListActivity otherwise; when USERDATA is empty, it opens
                // LoginActivity.
                if (AppUtil.isNoEmpty(MyShare.get(context).getString("USERDATA"))) {
                    if (object != null && object.has("w_status") && AppUtil.isNoEmpty(object.getString("w_status"))) {
                        sendIntent = new Intent(context, MainActivity.class);
                        // The status is also stored on the application object under w_status,
                        // besides travelling in the copied extras.
                        MyApplication.getApp().putValue("w_status", object.getInt("w_status"));
                    } else {
                        sendIntent = new Intent(context, MessageListActivity.class);
                    }
                } else {
                    sendIntent = new Intent(context, LoginActivity.class);
                }
                // All push extras travel to the started activity, including the raw extra JSON.
                sendIntent.putExtras(bundle);
                // NEW_TASK is required to start an activity from a receiver context; CLEAR_TOP
                // drops activities above an existing instance of the target.
                sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                context.startActivity(sendIntent);

            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                MyLog.d(TAG, "[MyReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));

            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // The connection flag is read from the intent itself and defaults to false when it
                // is absent.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                MyLog.w(TAG + " [MyReceiver]" + intent.getAction() + " connected state change to " + connected);
            } else {
                MyLog.d(TAG, "[MyReceiver] Unhandled intent - " + intent.getAction());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a log string with one "key:..., value:..." line per extra, and expands the extra JSON
     * into one line per inner key.
     */
    private static String printBundle(Bundle bundle) {
        StringBuilder sb = new StringBuilder();
        for (String key : bundle.keySet()) {
            // Typed getters are used for the int and boolean extras, because getString on those
            // values yields null.
            if (key.equals(JPushInterface.EXTRA_NOTIFICATION_ID)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getInt(key));
            } else if (key.equals(JPushInterface.EXTRA_CONNECTION_CHANGE)) {
                sb.append("\nkey:" + key + ", value:" + bundle.getBoolean(key));
            } else if (key.equals(JPushInterface.EXTRA_EXTRA)) {
                // An empty extra is only noted in the log and left out of the result.
                if (TextUtils.isEmpty(bundle.getString(JPushInterface.EXTRA_EXTRA))) {
                    MyLog.i(TAG + " This message has no Extra data");
                    continue;
                }

                try {
                    JSONObject json = new JSONObject(bundle.getString(JPushInterface.EXTRA_EXTRA));
                    Iterator<String> it = json.keys();

                    while (it.hasNext()) {
                        String myKey = it.next().toString();
                        // Each inner pair keeps the outer key as its label; for example, an extra
                        // of {"a":1} adds value: [a - 1].
                        sb.append("\nkey:" + key + ", value: [" +
                                myKey + " - " + json.optString(myKey) + "]");
                    }
                } catch (JSONException e) {
                    // A malformed extra is logged and skipped, and the remaining keys are still
                    // printed.
                    MyLog.e(TAG + " Get message extra JSON error!");
                }

            } else {
                // Any other key is read as a string, so non-string values show as null.
                sb.append("\nkey:" + key + ", value:" + bundle.getString(key));
            }
        }
        return sb.toString();
    }

    /**
     * 发送类似Notification的通知,处理点击事件
     */
    private void processCustomMessage(Context context, Bundle bundle) {
        // The notification is built from the message title only; its sound is set after build()
        // because it depends on the extra JSON.
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setTicker(bundle.getString(JPushInterface.EXTRA_TITLE));
        builder.setContentTitle(bundle.getString(JPushInterface.EXTRA_TITLE));
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.mipmap.ic_logo);
        // The defaults cover vibration and lights only, which leaves the sound to the choice
        // below.
        builder.setDefaults(Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
        Notification notification = builder.build();

        // 获取要播放的声音
        String extra = bundle.getString(JPushInterface.EXTRA_EXTRA); // 获取扩展属性里面的sound
        if (!TextUtils.isEmpty(extra)) {
            try {
                JSONObject extraJson = new JSONObject(extra);
                // extraJson is never null after the constructor. An empty object skips this block
                // and leaves no sound set.
                if (null != extraJson && extraJson.length() > 0) {
                    String music = extraJson.optString("sound");
                    if ("guanliyuangeinipailedingdan.mp3".equals(music)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.guanliyuangeinipailedingdan);
                    } else if ("niyiqiangdanchenggong.mp3".equals(music)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.niyiqiangdanchenggong);
                    } else if ("niyouxindedingdan.mp3".equals(music)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.niyouxindedingdan);
                    } else if ("niyipaidanchenggong.mp3".equals(music)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.niyipaidanchenggong);
                    } else if ("yougongrenqiangdingdan.mp3".equals(music)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.yougongrenqiangdingdan);
                    } else if ("messageMusic.mp3".equals(music)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.message_music);
                    } else if ("fangwurenzheng.mp3".equals(music)) {
                        notification.sound = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.fangwurenzheng);
                    } else {
                        notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
                    }
                }
            } catch (JSONException e) {
                // On a parse error no sound is set, but the notification is still posted.
                MyLog.d(e.getMessage());
            }
        } else {
            // When there is no extra at all, the default notification sound is used as well.
            notification.sound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        notification.flags |= Notification.FLAG_AUTO_CANCEL;


        Intent mIntent = new Intent();

        // The time, truncated to int, serves as both the PendingIntent request code and the
        // notification id, so messages in different milliseconds get separate notifications. Two
        // messages in the same millisecond share the id, and the later one replaces the earlier.
        // Truncation keeps the low 32 bits; for example, 4294967301 ms becomes 5.
        int requestCode = (int) System.currentTimeMillis();
        // Only EXTRA_EXTRA is carried along with the opened action and the package category, so a
        // tap sees the same w_status as the original message.
        mIntent.addCategory(context.getPackageName());
        mIntent.setAction(JPushInterface.ACTION_NOTIFICATION_OPENED);
        mIntent.putExtra(JPushInterface.EXTRA_EXTRA, bundle.getString(JPushInterface.EXTRA_EXTRA));
        // FLAG_UPDATE_CURRENT replaces the extras of an existing PendingIntent that matches this
        // request code and intent.
        notification.contentIntent = PendingIntent.getBroadcast(context, requestCode, mIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notificationManager.notify(requestCode, notification);
    }
}
