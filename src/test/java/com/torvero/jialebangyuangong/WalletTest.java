/*
 * Drives the worker's wallet screens under Robolectric through the helpers of the AppTest base:
 * the balance screen, its two-tab balance details, the bank card list and the two steps of adding
 * a card. Each test logs in on its own, with asWorker or loggedInAs, and one first changes the
 * served data with serve. Screens started by a tap are picked up with follow or started, and a
 * result between two screens is handed over by hand through their Robolectric shadows. The cards
 * helper reads the server's card list straight from the API, so card checks see what was stored
 * and not just what a screen shows.
 */
package com.torvero.jialebangyuangong;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.torvero.jialebangyuangong.retrofit.ApiUtil;
import com.torvero.jialebangyuangong.ui.activity.workers.AddBankCardFirstStepActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.AddBankSecondStepActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.BalanceDetailsActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.ManageBankCardActivity;
import com.torvero.jialebangyuangong.ui.activity.workers.MyBalanceActivity;
import com.torvero.jialebangyuangong.utils.AppUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The wallet, its balance details, and the bank cards (on a tall screen). */
@Config(qualifiers = "w360dp-h1600dp")
public class WalletTest extends AppTest {

    /** The list of the balance details tab whose fragment was made with newInstance(type). */
    private static RecyclerView tab(BalanceDetailsActivity details, int type) {
        // The ViewPager's fragments are told apart by the "args_page" argument, not by their place
        // in the list.
        for (Fragment f : details.getSupportFragmentManager().getFragments()) {
            if (f.getArguments().getInt("args_page") == type) {
                return (RecyclerView) f.getView().findViewById(R.id.l_recycler_view);
            }
        }
        // Reached when no fragment of that type has been made yet, so a wrong type fails at once
        // instead of inside a wait.
        throw new AssertionError("no tab " + type);
    }

    /**
     * Blocks on the one reply of the card index call and returns its raw JSON text.
     */
    private static String cards(String uid) {
        return ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication()).BankCard_index(uid).toBlocking().single();
    }

    @Test
    public void walletShowsBalanceAndCardOpensDetailsAndTakesAChosenCard() {
        asWorker();
        // A second card for worker "2" is stored on the server before the wallet opens, so the
        // card list below has two rows.
        assertEquals(0, JSON.parseObject(ApiUtil.getApiService_GetString(RuntimeEnvironment.getApplication())
                .BankCard_add("2", "6225880137706777", "招商银行", "张师傅").toBlocking().single()).getIntValue("code"));
        MyBalanceActivity balance = open(MyBalanceActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MyBalanceActivity.class));
        // Both values are awaited before the card number is read.
        waitFor(() -> "38.00".equals(text(balance, R.id.tv_total_money)) && "中国工商银行".equals(text(balance, R.id.tv_bank_name)));
        // The masked number is asserted exactly as shown.
        assertEquals("6222020200112***445", text(balance, R.id.tv_bank_number));
        click(balance, R.id.tv_extract_all);
        // Tapping extract-all copies the whole balance into the amount field.
        assertEquals("38.00", text(balance, R.id.et_edit_money));

        // The header opens the details: income on the first tab, withdrawals on the second.
        click(balance, R.id.head_vRight);
        BalanceDetailsActivity details = follow(BalanceDetailsActivity.class);
        // Type 2 is the income tab and type 1 the withdrawals tab.
        RecyclerView income = tab(details, 2);
        waitFor(() -> texts(income, R.id.tv_title).size() == 3);
        assertEquals(Arrays.asList("订单号：GW20240613012", "订单号：WX20240612011", "订单号：XC20240611010"),
                texts(income, R.id.tv_title));
        // Income of 8 + 60 + 20 = 88 less withdrawals of 20 + 30 = 50 gives the 38.00 balance
        // asserted above.
        assertEquals(Arrays.asList("+¥8.00", "+¥60.00", "+¥20.00"), texts(income, R.id.tv_money));
        // The expected date is formatted by the app's own AppUtil call rather than written out.
        assertEquals(AppUtil.getDateTime(1718254800L, "yyyy/MM/dd"), texts(income, R.id.tv_time).get(0));
        // The tab views sit one level down, in the tab layout's first child.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) details.findViewById(R.id.tablayout)).getChildAt(0);
        assertEquals("收入明细", ((TextView) tabs.getChildAt(0)).getText().toString());
        assertEquals("提现明细", ((TextView) tabs.getChildAt(1)).getText().toString());
        click(tabs.getChildAt(1));
        // Tapping the second tab moves the pager to item 1.
        assertEquals(1, ((ViewPager) details.findViewById(R.id.main_flyContainer)).getCurrentItem());
        RecyclerView withdrawals = tab(details, 1);
        waitFor(() -> texts(withdrawals, R.id.tv_money).equals(Arrays.asList("-¥20.00", "-¥30.00")));
        assertEquals(Arrays.asList("提现", "提现"), texts(withdrawals, R.id.tv_title));

        // The card row opens the card list for a choice; the chosen card comes back to the wallet.
        click(balance, R.id.rlayout_manage_bank);
        Intent pick = started(ManageBankCardActivity.class);
        ManageBankCardActivity manage = open(ManageBankCardActivity.class, pick);
        RecyclerView rv = (RecyclerView) manage.findViewById(R.id.rv_bank_card);
        waitFor(() -> texts(rv, R.id.tv_bank_name).size() == 2);
        assertEquals(Arrays.asList("中国工商银行(张师傅)", "招商银行(张师傅)"), texts(rv, R.id.tv_bank_name));
        // Robolectric does not carry a result from one activity to another by itself, so after the
        // second card is tapped the result is passed to the balance screen with receiveResult,
        // keyed by the intent that started the list.
        click(rv.getChildAt(1));
        assertTrue(manage.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(manage).getResultCode());
        shadowOf(balance).receiveResult(pick, Activity.RESULT_OK, shadowOf(manage).getResultIntent());
        assertEquals("招商银行", text(balance, R.id.tv_bank_name));
        // From 6225880137706777 the first ten digits and the last three are kept, with *** in
        // between.
        assertEquals("6225880137***777", text(balance, R.id.tv_bank_number));
    }

    @Test
    public void balanceTabsPageApartAndRowsKeepNoStaleMargin() throws Exception {
        // 10 more income rows than the seed, so income has a second page (13 rows) and withdrawals do not.
        serve(db -> {
            JsonArray money = db.getAsJsonArray("money");
            for (int i = 1; i <= 10; i++) {
                JsonObject row = money.get(0).getAsJsonObject().deepCopy();
                // The copies get ids 101 to 110 and order numbers XC20240501000 to XC20240501009.
                row.addProperty("id", "" + (100 + i));
                row.addProperty("o_num", "XC2024050100" + (i - 1));
                row.addProperty("create_time", "" + (1714521600 + i));
                money.add(row);
            }
        });
        asWorker();

        BalanceDetailsActivity details = open(BalanceDetailsActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BalanceDetailsActivity.class));
        RecyclerView income = tab(details, 2);
        RecyclerView withdrawals = tab(details, 1);
        waitFor(() -> texts(income, R.id.tv_title).size() == 10 && texts(withdrawals, R.id.tv_title).size() == 2);
        // The withdrawals tab reaches its end first; the income tab's next page is still its page 2,
        // also after a try without network.
        withdrawals.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        ShadowLooper.idleMainLooper(200, TimeUnit.MILLISECONDS);
        // A load that fails offline must not use up page 2; if it did, the next try would ask for
        // page 3 and the count would stay at 10.
        offline(() -> income.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE));
        income.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        waitFor(() -> texts(income, R.id.tv_title).size() == 13);
        // Index 12 is the 13th row, so page 2 is appended after the first ten rows and does not
        // replace them.
        assertEquals("订单号：XC20240611010", texts(income, R.id.tv_title).get(12));
        assertEquals(2, texts(withdrawals, R.id.tv_title).size());

        // A row holder bound first at the top and then lower down loses the top margin of the first row.
        RecyclerView.Adapter adapter = income.getAdapter();
        RecyclerView.ViewHolder holder = adapter.createViewHolder(income, adapter.getItemViewType(0));
        adapter.bindViewHolder(holder, 0);
        assertTrue(((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin > 0);
        // If the adapter only set the margin for row 0 and never cleared it, a reused holder would
        // keep that gap in the middle of the list.
        adapter.bindViewHolder(holder, 5);
        assertEquals(0, ((ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams()).topMargin);
    }

    @Test
    public void addedCardShowsInTheEmptyListOnReturn() {
        // Worker "3" starts with no cards, which is why the empty-list layout appears.
        loggedInAs("3", 2, "token-worker-3");
        ActivityController<ManageBankCardActivity> controller = Robolectric.buildActivity(ManageBankCardActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ManageBankCardActivity.class)).setup();
        ManageBankCardActivity manage = controller.get();
        waitFor(() -> manage.findViewById(R.id.llayout_no_bank).getVisibility() == View.VISIBLE);
        assertEquals("我的银行卡", text(manage, R.id.head_vTitle));

        click(manage, R.id.tv_add_bank);
        // Pausing here makes the later resume a real return to the list, which is when it reloads.
        controller.pause();
        AddBankCardFirstStepActivity add = follow(AddBankCardFirstStepActivity.class);
        type(add, R.id.et_name, "李师傅");
        type(add, R.id.et_card_number, "6225880137706777");
        click(add, R.id.btn_next);
        waitFor(add::isFinishing);

        // Back on the list, it reloads and shows the card with the bank named from its number.
        controller.resume();
        RecyclerView rv = (RecyclerView) manage.findViewById(R.id.rv_bank_card);
        waitFor(() -> texts(rv, R.id.tv_bank_name).size() == 1);
        assertEquals("招商银行(李师傅)", texts(rv, R.id.tv_bank_name).get(0));
        assertEquals("**** **** **** 6777", texts(rv, R.id.tv_bank_number).get(0));
        assertEquals(View.GONE, manage.findViewById(R.id.llayout_no_bank).getVisibility());
        // The number is checked on the server as well as on screen.
        assertTrue(cards("3").contains("\"num\":\"6225880137706777\""));
    }

    @Test
    public void addCardChecksItsFieldsAndTheSecondStepCountsDown() {
        loggedInAs("3", 2, "token-worker-3");
        AddBankCardFirstStepActivity add = open(AddBankCardFirstStepActivity.class);
        EditText name = (EditText) add.findViewById(R.id.et_name);
        EditText number = (EditText) add.findViewById(R.id.et_card_number);
        click(add, R.id.btn_next);
        assertEquals("请输入姓名", ShadowToast.getTextOfLatestToast());
        name.setText("李师傅");
        click(add, R.id.btn_next);
        assertEquals("请输入银行卡号", ShadowToast.getTextOfLatestToast());
        // 6225880137706777 has a Luhn sum of 70, a multiple of 10; ending in 8 instead makes it
        // 71, so the check digit is wrong.
        number.setText("6225880137706778");
        click(add, R.id.btn_next);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        // A number too short for a card is refused even when its check digit is right.
        ShadowToast.reset();
        // For "18", 1 doubled is 2 and 2 + 8 = 10, so the check digit is right and only the length
        // is wrong.
        number.setText("18");
        click(add, R.id.btn_next);
        assertEquals("请输入正确的银行卡号", ShadowToast.getTextOfLatestToast());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertFalse(add.isFinishing());
        // None of the tries was accepted, so worker "3" still has no cards on the server.
        assertEquals("[]", JSON.parseObject(cards("3")).getString("data"));

        // The second step (nothing starts it) checks the phone, then counts 60 s down before a new code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddBankSecondStepActivity.class);
        intent.putExtra("name", "李师傅");
        intent.putExtra("cardNumber", "6225880137706777");
        AddBankSecondStepActivity second = open(AddBankSecondStepActivity.class, intent);
        TextView code = (TextView) second.findViewById(R.id.verification_code);
        EditText phone = (EditText) second.findViewById(R.id.phone);
        click(code);
        assertEquals("请输入手机号码", ShadowToast.getTextOfLatestToast());
        // Ten digits, one fewer than the 13800000003 that passes next.
        phone.setText("2380000000");
        click(code);
        assertEquals("请输入正确的手机号码", ShadowToast.getTextOfLatestToast());
        phone.setText("13800000003");
        click(code);
        // One second after the tap the countdown shows 59; 60 more seconds run past the full 60 s,
        // so the button is enabled again with its plain text.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        assertFalse(code.isEnabled());
        assertEquals("重新获取(59s)", code.getText().toString());
        ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
        assertTrue(code.isEnabled());
        assertEquals("重新获取", code.getText().toString());
    }
}
