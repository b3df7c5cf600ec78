/*
 * Lists the charge tiers and the current diamond balance, and starts a payment when a tier is
 * tapped. initView sets up the payment-method toggle and the list. loadData fetches the tiers and
 * shows UserSession.gold. A tap passes the selected payType, this activity as the OrderCallback,
 * the uid and the tier id to OrderManager.createOrder. When onPayResult is called back, it hides
 * the progress, shows the outcome and runs loadData again.
 */
package com.qk.durian.module.me;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.qk.durian.R;
import com.qk.durian.gson.PayChargeListInfo;
import com.qk.durian.view.activity.MyActivity;

import unnamed.BaseRecyclerAdapter;
import unnamed.ChargeListAdapter;
import unnamed.LoadTask;
import unnamed.OrderCallback;
import unnamed.OrderManager;
import unnamed.RecyclerViewConfigurer;
import unnamed.ToastUtil;
import unnamed.UserDataManager;
import unnamed.UserSession;

/**
 * 钻石充值：pay/sync_charge_list 的档位列表和当前余额。先选支付宝或微信，点一个档位即下单
 * （pay/generate_order_id）并拉起对应支付；支付结果回到 onPayResult，之后从服务器重新同步余额。
 */
public class ChargeActivity extends MyActivity implements OrderCallback {

    /** OrderManager 的 product_type：充值钻石 */
    private static final int PRODUCT_CHARGE = 1;

    /**
     * This label is filled from UserSession.gold after each fetch of the charge list.
     */
    private TextView goldText;
    private TextView alipayText;
    private TextView wechatText;
    private ChargeListAdapter adapter;
    /** 1 支付宝，2 微信，与 OrderManager.createOrder 的 payType 相同 */
    private int payType = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.activity_charge);
    }

    @Override
    protected void initView() {
        setTitleText("充值");
        goldText = (TextView) findViewById(R.id.tv_gold);
        alipayText = (TextView) findViewById(R.id.tv_alipay);
        wechatText = (TextView) findViewById(R.id.tv_wechat);
        alipayText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(1);
            }
        });
        wechatText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPayType(2);
            }
        });
        // Alipay is selected at start so that the highlighted button matches the default payType
        // of 1.
        selectPayType(1);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rcv_charge);
        RecyclerViewConfigurer.setup(activity, recyclerView, true);
        adapter = new ChargeListAdapter(activity);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseRecyclerAdapter.ItemClickListener<PayChargeListInfo.PayListItemClass>() {
            @Override
            public void onItemClick(View view, PayChargeListInfo.PayListItemClass item, int position) {
                // payType is read at the moment of the tap, so switching method applies to the
                // next tier tapped.
                OrderManager.getInstance().createOrder(activity, payType, ChargeActivity.this, UserSession.getUid(), PRODUCT_CHARGE, item.id);
            }
        });
    }

    /**
     * Type 1 selects only Alipay and type 2 selects only WeChat. Any other value would leave both
     * unselected.
     */
    private void selectPayType(int type) {
        payType = type;
        alipayText.setSelected(type == 1);
        wechatText.setSelected(type == 2);
    }

    /** 档位和余额；支付结束后再次调用以同步余额 */
    @Override
    protected void loadData() {
        new LoadTask(activity, false) {
            @Override
            protected Object doInBackground() {
                return UserDataManager.getInstance().fetchPayChargeList();
            }

            @Override
            protected void onPostExecute(View view, Object result) {
                adapter.setData(((PayChargeListInfo) result).list);
                goldText.setText(String.valueOf(UserSession.gold));
            }
        };
    }

    @Override
    public void onPayResult(boolean paid) {
        // createOrder leaves its progress up on the Alipay path.
        hideLoading();
        // loadData runs whether or not the payment finished, so the tiers and balance are fetched
        // again after every attempt.
        ToastUtil.show(paid ? "充值成功" : "支付未完成");
        loadData();
    }
}
