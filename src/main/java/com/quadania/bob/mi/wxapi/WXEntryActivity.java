/*
 * Receives callbacks from the WeChat open SDK. initWXApi builds the API object, registers the app
 * and passes the launching intent to it with this activity as handler, so the SDK then calls onReq
 * or onResp. A show-message request relaunches the game package, and every request ends by closing
 * this activity. Lifecycle and response handling otherwise defer to ZTWXEntryActivity.
 */
package com.quadania.bob.mi.wxapi;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.quadania.ztgameframework.ZTWXEntryActivity;

public class WXEntryActivity extends ZTWXEntryActivity {

    @Override
    public void initWXApi() {
    	// Any Throwable from SDK setup is printed and swallowed, so mIWXAPI may stay unassigned if
    	// createWXAPI throws.
    	try {
			Log.i("WXEntryActivity", "initWXApi:");
			mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
			mIWXAPI.registerApp("YOUR_WX_APP_ID");
			mIWXAPI.handleIntent(getIntent(), this);
		} catch (Throwable e) {
    		e.printStackTrace(); 
		}		
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    }
    
    @Override
    protected void onNewIntent(Intent intent) {
    	super.onNewIntent(intent);
    }
	
    @Override
    public void onReq(BaseReq baseReq) {
        super.onReq(baseReq);
        Log.i("WXEntryActivity", "onReq:");
        // Only a show-message request from WeChat brings the com.quadania.bob launcher activity
        // forward.
        if (baseReq.getType() == ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX) {
            if (baseReq instanceof ShowMessageFromWX.Req) {
                String extInfo = ((ShowMessageFromWX.Req)baseReq).message.messageExt;
				PackageManager packageManager = getPackageManager();  //packageManager为PackageManager 的实例化对象
				String packageName = "com.quadania.bob";
				Intent intent = packageManager.getLaunchIntentForPackage(packageName);
				// getLaunchIntentForPackage returns null when the package is not installed or has
				// no launcher activity, and then nothing starts.
				if(intent!=null) {
					// NEW_TASK puts the launched activity in its own task, or brings that task
					// forward if it already runs.
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	                this.startActivity(intent);
				}
            }
        }
        // finish runs for every request type, so this activity does not stay open after handling a
        // request.
        finish();
    }
    @Override
    public void onResp(final BaseResp resp) {
        super.onResp(resp);
        Log.i("WXEntryActivity", "onResp:");
    }
}
