/*
 * Application subclass whose startup is exactly ZTApplication's, since onCreate only calls super.
 */
package com.quadania.bob.pay;

import com.quadania.ztgameframework.ZTApplication;

public class PayApplication extends ZTApplication {

    @Override
    public void onCreate() {
        super.onCreate();
        //如果需要在Application中初始化支付SDK，在这里添加初始化代码
    }

}
