// Stand-in for the Xiaomi game centre SDK (com.xiaomi.gamecenter.sdk.MiCommplatform): the game
// centre app and its servers are not here. Sign-in answers for the account a run gives it
// (setAccount); payment keeps the order and answers unpaid (cancelled), unless a test's own call
// (setPaid) marked that order paid; exit shows the exit dialog and answers the user's choice.
package com.xiaomi.gamecenter.sdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;

import com.xiaomi.gamecenter.sdk.entry.MiAccountInfo;
import com.xiaomi.gamecenter.sdk.entry.MiBuyInfo;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class MiCommplatform {

    public static final int LOGIN_SUCCESS = 0;
    public static final int LOGIN_FAILED = -102;
    public static final int LOGIN_CANCEL = -12;
    public static final int PAY_SUCCESS = 0;
    public static final int PAY_CANCEL = -18004;
    public static final int EXIT_CONFIRM = 10001;
    public static final int EXIT_CANCEL = 10000;

    private static final MiCommplatform INSTANCE = new MiCommplatform();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<MiBuyInfo> orders = new ArrayList<>();
    private final Set<String> paidOrders = new HashSet<>();
    private boolean userAgreed;
    private Long uid;
    private String sessionId;

    public static MiCommplatform getInstance() {
        return INSTANCE;
    }

    /**
     * This stub only sets the flag that miLogin checks and sets up nothing else.
     */
    public void onUserAgreed(Activity activity) {
        userAgreed = true;
    }

    /**
     * The account signed in on the game centre for this run; null uid signs nobody in.
     */
    public void setAccount(Long uid, String sessionId) {
        this.uid = uid;
        this.sessionId = sessionId;
    }

    /**
     * Test-only: the order with this id is paid when the game pays it.
     */
    public void setPaid(String cpOrderId) {
        paidOrders.add(cpOrderId);
    }

    public List<MiBuyInfo> getOrders() {
        return orders;
    }

    /**
     * Answers on the main thread: failed before onUserAgreed, cancelled with no account, else the
     * account.
     */
    public void miLogin(Activity activity, final OnLoginProcessListener listener) {
        final int code = !userAgreed ? LOGIN_FAILED : uid == null ? LOGIN_CANCEL : LOGIN_SUCCESS;
        final MiAccountInfo info = code == LOGIN_SUCCESS ? new MiAccountInfo(uid, sessionId) : null;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.finishLoginProcess(code, info);
            }
        });
    }

    public void miUniPay(Activity activity, MiBuyInfo order, final OnPayProcessListener listener) {
        orders.add(order);
        // The paid mark is used up, so the same order id paid twice answers PAY_SUCCESS, then
        // PAY_CANCEL.
        final int code = paidOrders.remove(order.getCpOrderId()) ? PAY_SUCCESS : PAY_CANCEL;
        main.post(new Runnable() {
            @Override
            public void run() {
                listener.finishPayProcess(code);
            }
        });
    }

    public void miAppExit(Activity activity, final OnExitListner listener) {
        new AlertDialog.Builder(activity)
                .setMessage("Exit the game?")
                .setPositiveButton("Exit", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CONFIRM);
                    }
                })
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onExit(EXIT_CANCEL);
                    }
                })
                .setCancelable(false)
                .show();
    }
}
