package com.quadania.bob.mi.wxapi;

import com.evvenia.gup.payment.wxapi.WXPayEntryBaseActivity;

/**
 * 微信支付回调Activity，无需实现任何代码
 */
public class WXPayEntryActivity extends WXPayEntryBaseActivity {

}
