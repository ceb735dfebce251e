// Stand-in for the JPush SDK's JPushInterface (no push service here): the intent and extra names MyReceiver handles, and the device's tags kept in SharedPreferences.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

public class JPushInterface {

    public static final String ACTION_REGISTRATION_ID = "cn.jpush.android.intent.REGISTRATION";
    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";
    public static final String ACTION_RICHPUSH_CALLBACK = "cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK";
    public static final String ACTION_CONNECTION_CHANGE = "cn.jpush.android.intent.CONNECTION";

    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    public static final String EXTRA_REGISTRATION_ID = "cn.jpush.android.REGISTRATION_ID";
    public static final String EXTRA_NOTIFICATION_ID = "cn.jpush.android.NOTIFICATION_ID";
    public static final String EXTRA_CONNECTION_CHANGE = "cn.jpush.android.CONNECTION_CHANGE";

    private static final String PREFS = "jpush_tags";
    private static final String KEY_TAGS = "tags";

    /** sequence 只用于区分回调，这里没有回调 */
    public static void addTags(Context context, int sequence, Set<String> tags) {
        // The tags live only in this app's preferences and change at once; JPush itself sends tag
        // changes to its server.
        Set<String> all = readTags(context);
        all.addAll(tags);
        writeTags(context, all);
    }

    public static void deleteTags(Context context, int sequence, Set<String> tags) {
        Set<String> all = readTags(context);
        all.removeAll(tags);
        writeTags(context, all);
    }

    public static void cleanTags(Context context, int sequence) {
        writeTags(context, new HashSet<String>());
    }

    private static Set<String> readTags(Context context) {
        // getStringSet's result must not be changed in place, so a copy is returned.
        return new HashSet<>(prefs(context).getStringSet(KEY_TAGS, new HashSet<String>()));
    }

    private static void writeTags(Context context, Set<String> tags) {
        prefs(context).edit().putStringSet(KEY_TAGS, tags).commit();
    }

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
