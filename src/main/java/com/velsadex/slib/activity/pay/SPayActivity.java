/*
 * Shows a payment screen. The static startActivity helper passes an amount and a description;
 * title and button text can also arrive as extras, and any missing extra leaves the layout's own
 * text. onCreate builds a two-option pay list with WeChat Pay checked, and a click handler on each
 * item keeps exactly one option checked. The pay button only shows a fixed long toast and starts
 * no payment.
 */
package com.velsadex.slib.activity.pay;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.velsadex.slib.R;
import com.velsadex.slib.activity.SActivityBase;
import com.velsadex.slib.widget.listview.SListView;
import com.velsadex.slib.widget.listview.SListViewItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SPayActivity extends SActivityBase {
    private static final String TAG = "SPayActivity";
    private static final boolean DEBUG = false;

    public static final String EXTRA_AMOUNT = "pa_amount";
    public static final String EXTRA_BUTTON = "pa_button";
    public static final String EXTRA_DESC = "pa_desc";
    public static final String EXTRA_TITLE = "pa_title";

    /**
     * Only amount and description are put here, so the title and button keep their layout text.
     */
    public static void startActivity(Context context, float amount, String desc) {
        Intent intent = new Intent(context, SPayActivity.class);
        intent.putExtra(EXTRA_AMOUNT, amount);
        intent.putExtra(EXTRA_DESC, desc);
        context.startActivity(intent);
    }

    private SListView mPayItemList;
    private List<SListViewItem> mItemList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.slib_activity_pay);

        // This must follow setContentView because it looks up views in the inflated layout.
        parseIntentExtra();

        findViewById(R.id.slib_avp_sib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        setupPayItemList();

        findViewById(R.id.slib_avp_lay_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(SPayActivity.this, "暂未开通支付...", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void parseIntentExtra() {
        String title = getIntent().getStringExtra(EXTRA_TITLE);
        if (title != null) {
            TextView tv = findViewById(R.id.slib_avp_tv_title);
            tv.setText(title);
        }

        // -1 marks a missing extra. Any amount of 0 or more is shown with two decimals, for
        // example 12.5f becomes "12.50", using the default locale's decimal separator.
        float amount = getIntent().getFloatExtra(EXTRA_AMOUNT, -1);
        if (amount >= 0) {
            TextView tv = findViewById(R.id.slib_avp_tv_amount);
            tv.setText(String.format(Locale.getDefault(), "%.2f", amount));
        }

        String desc = getIntent().getStringExtra(EXTRA_DESC);
        if (desc != null) {
            TextView tv = findViewById(R.id.slib_avp_tv_desc);
            tv.setText(desc);
        }

        String btnStr = getIntent().getStringExtra(EXTRA_BUTTON);
        if (btnStr != null) {
            TextView tv = findViewById(R.id.slib_avp_tv_btn);
            tv.setText(btnStr);
        }
    }

    private void setupPayItemList() {
        mPayItemList = findViewById(R.id.avp_slv_pay_list);
        mItemList = new ArrayList<>();
        mItemList.add(new SPayItem(SPayItem.ITEM_ID_WECHAT_PAY, true));
        mItemList.add(new SPayItem(SPayItem.ITEM_ID_ALIPAY, false));

        // Handlers are attached before the list is initialised, so every item already has one when
        // its row is first bound.
        setupEventHandler();
        // The layout map is keyed by view type, which for these items equals the option id.
        mPayItemList.init(mItemList, SPayItem.getLayoutResMap());
    }

    private void setupEventHandler() {
        for (SListViewItem item : mItemList) {
            // The cast holds because setupPayItemList adds only SPayItem objects.
            SPayItem payItem = (SPayItem) item;
            payItem.setEventHandler(new SPayItem.EventHandler() {
                @Override
                public void onClick(SPayItem item) {
                    // Radio-style selection: check the clicked item, uncheck the others
                    if (!item.checked) {
                        for (int i = 0; i < mItemList.size(); i++) {
                            SPayItem option = (SPayItem) mItemList.get(i);
                            // Items are matched by id, so each option id must be unique in the
                            // list.
                            if (option.id != item.id) {
                                if (option.checked) {
                                    option.checked = false;
                                }
                            } else {
                                option.checked = true;
                            }
                        }
                    }
                    // The same list is handed back so the list view can reflect the changed
                    // checked flags.
                    mPayItemList.setItemList(mItemList);
                }
            });
        }
    }

    /**
     * Logs only when DEBUG is true and the message is non-null; with DEBUG false, nothing is
     * logged.
     */
    private static void log(String msg) {
        if (DEBUG) {
            if (msg != null) {
                Log.d(TAG, msg);
            }
        }
    }
}
