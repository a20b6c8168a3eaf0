/*
 * Listens for the account-info update broadcast and, when the action matches, logs it and asks the
 * ShareManager singleton to re-sync the stored authorization state of its sharing channels.
 */
package com.solderel.android.weibo.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.solderel.android.weibo.ui.ShareManager;

public class LauncherWeiBoAccountReceive extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {

        if (intent.getAction().equals("com.velririx.flag.update.account.info.action")) {
            Log.e(getClass().getName(), "com.velririx.flag.update.account.info.action" + "登录");
            ShareManager.getInstance().syncAccount();
        }
    }

}
