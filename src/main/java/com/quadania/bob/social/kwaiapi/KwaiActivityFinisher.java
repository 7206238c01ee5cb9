/*
 * A dialog click listener that, for any button, logs and then finishes whichever activity the
 * given KwaiManager last stored in its activity field.
 */
package com.quadania.bob.social.kwaiapi;

import android.content.DialogInterface;

import com.quadania.bob.LogHelper;

class KwaiActivityFinisher implements DialogInterface.OnClickListener {
    final KwaiManager owner;

    KwaiActivityFinisher(KwaiManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        LogHelper.logD("kuaishou activity finish");
        owner.activity.finish();
    }
}
