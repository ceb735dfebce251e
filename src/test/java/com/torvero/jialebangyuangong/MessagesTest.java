package com.torvero.jialebangyuangong;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;

import com.torvero.jialebangyuangong.bean.MessageBean;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.ui.mine.MessageDetailsActivity;
import com.torvero.jialebangyuangong.ui.mine.MessageListActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** The message list and a message's detail, for a worker and for a dispatcher (on a tall screen). */
@Config(qualifiers = "w360dp-h1600dp")
public class MessagesTest extends AppTest {

    /** The list as the mine tabs start it (MessageListActivity.start), shown with its first page. */
    private static ActivityController<MessageListActivity> openList(int rows) {
        ActivityController<MessageListActivity> list = Robolectric.buildActivity(MessageListActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageListActivity.class)).setup();
        waitFor(() -> titles(list.get()).size() == rows);
        return list;
    }

    private static List<View> rows(MessageListActivity list) {
        return shownRows((RecyclerView) list.findViewById(R.id.l_recycler_view), R.id.tv_news_title);
    }

    private static List<String> titles(MessageListActivity list) {
        return texts((RecyclerView) list.findViewById(R.id.l_recycler_view), R.id.tv_news_title);
    }

    /** How many rows show the unread dot. */
    private static int unread(MessageListActivity list) {
        int n = 0;
        for (View row : rows(list)) {
            n += row.findViewById(R.id.iv_is_read).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    @Test
    public void workerPagesMessagesOpensOneAndSeesItRead() throws IOException {
        asWorker();
        ActivityController<MessageListActivity> controller = openList(10);
        MessageListActivity list = controller.get();
        assertEquals("消息中心", text(list, R.id.head_vTitle));
        assertEquals("系统通知12", titles(list).get(0));
        View first = rows(list).get(0);
        assertEquals(AppUtil.getDateTime(1718265600L, "yyyy-MM-dd HH:mm"), text(first, R.id.tv_news_content));
        assertEquals(3, unread(list));

        // Scrolling to the end loads page 2 (ids 2 and 1), also after a try without network; the
        // next end has nothing more and no toast.
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.l_recycler_view);
        offline(() -> rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE));
        ShadowToast.reset();
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> titles(list).size() == 12);
        assertEquals(Arrays.asList("系统通知2", "系统通知1"), titles(list).subList(10, 12));
        rv.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> "已经全部为你呈现了".equals(footer(rv)));
        assertEquals(12, titles(list).size());
        assertNull(ShadowToast.getTextOfLatestToast());

        // The newest (unread) row opens its detail: title, date and HTML body.
        click(first);
        Intent intent = started(MessageDetailsActivity.class);
        assertEquals("12", intent.getStringExtra("message_id"));
        controller.pause();
        MessageDetailsActivity detail = open(MessageDetailsActivity.class, intent);
        waitFor(() -> "系统通知12".equals(text(detail, R.id.message_name)));
        assertEquals(AppUtil.getDateTime(1718265600L, "yyyy-MM-dd HH:mm"), text(detail, R.id.message_date));
        assertEquals("<p>您好，这是第12条系统通知。</p>",
                shadowOf((WebView) detail.findViewById(R.id.bridge_webview)).getLastLoadData().data);

        // Back on the list, page 1 reloads and the opened message has lost its dot.
        controller.resume();
        waitFor(() -> titles(list).size() == 10 && unread(list) == 2);
        assertEquals(View.GONE, rows(list).get(0).findViewById(R.id.iv_is_read).getVisibility());
    }

    @Test
    public void dispatcherSeesHisOwnMessagesAndReadsAll() {
        asDispatcher();
        MessageListActivity list = openList(3).get();
        assertEquals(Arrays.asList("订单已完成", "工人已接单", "派单提醒"), titles(list));
        assertEquals(2, unread(list));

        // "全部已读" marks every message read on the server, and the list reloads without dots.
        assertEquals("全部已读", text(list, R.id.head_vRight));
        click(list, R.id.head_vRight);
        waitFor(() -> unread(list) == 0 && titles(list).size() == 3);
        MessageBean page = ApiUtil.getApiService(RuntimeEnvironment.getApplication())
                .ServiceUser_message_index("token-dispatcher-1", "1", "1").toBlocking().single();
        for (MessageBean.DataBeanX.DataBean row : page.getData().getData()) {
            assertEquals(1, row.getIs_read());
        }
    }
}
