/*
 * Coordinates a single process-wide set of three sharing channels (Sina, Tencent and RenRen),
 * their login toggles and the compose dialog. setContext has to come first: it passes the context
 * to each channel, the progress manager and the account manager, then syncs accounts.
 * shareMenuRegist picks the primary channel and shows that channel's UI. The channel's
 * ShareHandle.shareDispatch then calls shareMsg, which opens ShareDialog. The dialog calls
 * initDialogOfShare to set up the co-share checkboxes and later calls share, which fills the
 * shares list and starts one thread per channel. Each channel reports back through shareFinish,
 * which removes it from the list and shows one combined toast once the list is empty. Pending
 * report IDs turn the next Sina or Tencent post into a repost.
 */
package com.solderel.android.weibo.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.velririx.android.ui.button.ChangeButton;
import com.velririx.android.ui.popup.SharePopupMenu;
import com.velririx.android.ui.progress.ProgressDlgManager;
import com.velririx.android.ui.tip.NDToast;
import com.velririx.android.util.NetUtil;
import com.velririx.android.util.SystemUtil;
import com.velririx.android.util.UninitException;
import com.solderel.android.weibo.AccountManager;
import com.solderel.android.weibo.R;
import com.solderel.android.weibo.RenRenShare;
import com.solderel.android.weibo.SettingHandle;
import com.solderel.android.weibo.Share;
import com.solderel.android.weibo.ShareHandle;
import com.solderel.android.weibo.ShareInfo;
import com.solderel.android.weibo.SinaWeiBoAuthor;
import com.solderel.android.weibo.TencentWeibo;
import com.tencent.weibo.api.T_API;
import com.tencent.weibo.utils.Configuration;
import com.weibo.net.WeiboException;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import weibo4j.Timeline;
import weibo4j.Weibo;

public class ShareManager {
    protected static final int NDVIEW_SHARE_SUCCESS = 5;

    protected static final int NDVIEW_SHARE_FAILD = 6;

    /**
     * 新浪分享
     */
    public static final String SHARE_TYPE_SINA = "SINA";

    /**
     * 腾讯分享
     */
    public static final String SHARE_TYPE_TENCENT = "TENCENT";

    /**
     * 人人网 分享
     */
    public static final String SHARE_TYPE_RENREN = "RENREN";

    /**
     * 新浪转发微博回复ID
     */
    private String sinaReportID;

    /**
     * 腾讯转发微博回复ID
     */
    private String tencentReportID;

    private Context mContext;

    private Share mShare;

    /**
     * This holds the channels of the share now in progress. It is non-empty until each one has
     * reported through shareFinish, and it is guarded by this object's monitor.
     */
    private List<Share> shares = new ArrayList<Share>();

    private CheckBox public_msg_1;

    private CheckBox public_msg_2;

    /**
     * This collects one result line per finished channel and is replaced by a fresh buffer after
     * the combined toast is shown.
     */
    private StringBuffer messageCount = new StringBuffer();

    private final int TEXT_COLOR_ENABLE = Color.parseColor("#000000");

    private final int TEXT_COLOR_DISABLE = Color.parseColor("#999999");

    private SettingFeeder mSettingFeeder;

    private ShareFeeder mShareFeeder;

    private static final Object LOCK = new Object();

    private static ShareManager instance;

    private ShareManager() {
    }

    /**
     * Creation happens lazily under a static lock, so callers on different threads all get the
     * same instance.
     */
    public static ShareManager getInstance() {
        synchronized (LOCK) {
            if (instance == null) {
                instance = new ShareManager();
            }
            return instance;
        }
    }

    /**
     * The channel singletons are handed to the account manager in the order Sina, Tencent, RenRen
     * before the first sync.
     */
    public void setContext(Context context) {
        mContext = context;
        sinaWeiBoAuthor.setContext(context);
        tencentWeibo.setContext(context);
        renrenShare.setContext(context);
        progressDlgManager.init(context);
        accountManager.setShares(new Share[]{
                sinaWeiBoAuthor, tencentWeibo, renrenShare});
        syncAccount();
    }

    /**
     * 授权
     *
     * @param shareType
     */
    public void authorOnly(String shareType) {
        // An unrecognised type leaves mShare as it was. In that case the channel selected earlier,
        // if any, is the one asked to authorize.
        if (SHARE_TYPE_SINA.equals(shareType)) {
            mShare = sinaWeiBoAuthor;
        } else if (SHARE_TYPE_TENCENT.equals(shareType)) {
            mShare = tencentWeibo;
        } else if (SHARE_TYPE_RENREN.equals(shareType)) {

            mShare = renrenShare;
        }
        if (mShare != null) {
            mShare.author(null);
        }
    }

    /**
     * The feeder is used straight away, so it must be non-null. Each channel is bound to its own
     * toggle button and state image.
     */
    public void setSettingFeeder(SettingFeeder settingFeeder) {
        mSettingFeeder = settingFeeder;
        this.setASettingHandle(sinaWeiBoAuthor, mSettingFeeder.getSinaChangeButton(), mSettingFeeder.getSinaStateImage());
        this.setASettingHandle(tencentWeibo, mSettingFeeder.getTencentChangeButton(), mSettingFeeder.getTencentStateImage());
        this.setASettingHandle(renrenShare, mSettingFeeder.getRenrenChangeButton(), mSettingFeeder.getRenrenStateImage());
    }

    /**
     * All three channels get a handle that routes dispatch to shareMsg and results to shareFinish.
     * The feeder is stored only so that success can be reported to it.
     */
    public void setShareFeeder(ShareFeeder shareFeeder) {
        this.mShareFeeder = shareFeeder;
        this.setAShareHandle(sinaWeiBoAuthor);
        this.setAShareHandle(tencentWeibo);
        this.setAShareHandle(renrenShare);
    }

    /**
     * 同步授权
     */
    public void syncAccount() {
        // Any exception is printed and swallowed, so a failed sync does not propagate to callers
        // such as the broadcast receiver.
        try {
            accountManager.syncAccount();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 刷新指定的一个分享渠道
     *
     * @param shareType
     */
    public void refreshShare(String shareType) {
        // Only UninitException is caught here; other exceptions propagate to the caller.
        try {
            accountManager.syncAccount(shareType);
        } catch (UninitException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike authorOnly, an unrecognised type clears mShare, so nothing is shown.
     */
    public void shareMenuRegist(String shareType) {
        if (ShareManager.SHARE_TYPE_SINA.equals(shareType)) {
            mShare = sinaWeiBoAuthor;
        } else if (ShareManager.SHARE_TYPE_TENCENT.equals(shareType)) {
            mShare = tencentWeibo;
        } else if (SHARE_TYPE_RENREN.equals(shareType)) {
            mShare = renrenShare;
        } else {
            mShare = null;
        }
        if (mShare != null) {
            mShare.showShareUI(null);
        }
    }

    private ShareInfo mShareInfo;

    public void setShareInfo(ShareInfo shareInfo) {
        this.mShareInfo = shareInfo;
    }

    /**
     * 判断是否正在分享
     *
     * @return true: 正在分享
     */
    public synchronized boolean isLocked() {
        // This returns true while at least one channel of the current share has not yet reported
        // its result.
        return shares.size() != 0;
    }

    /**
     * 新浪转发微博回复ID
     *
     * @param id
     */
    public void sinaReport(String id) {
        // A non-null ID makes the next Sina share a repost of that post. The ID is cleared when
        // shareWeibo uses it or when the compose dialog is cancelled.
        sinaReportID = id;
    }

    /**
     * 腾讯转发微博回复ID
     *
     * @param id
     */
    public void tencentReport(String id) {
        tencentReportID = id;
    }

    /**
     * The same kind of handle is installed on each channel, so shareFinish must tell the channels
     * apart by the finishedShare argument.
     */
    private void setAShareHandle(final Share aShare) {
        aShare.setShareHandle(new ShareHandle() {

            @Override
            public void shareDispatch() {
                shareMsg();
            }

            @Override
            public void shareFinish(Share finishedShare, boolean hasReturnInfo) {
                // This locks the same monitor as share and isLocked, so the list and message
                // buffer are not changed while share is filling the list.
                synchronized (ShareManager.this) {
                    // hasReturnInfo marks success. The feeder is told about each success, even one
                    // from a channel that is not in the current list.
                    if (hasReturnInfo) {
                        if (mShareFeeder != null)
                            mShareFeeder.shareSuccess();
                        // The contains check means a repeated or stray finish adds no second line
                        // to the message.
                        if (shares.contains(finishedShare)) {
                            shares.remove(finishedShare);
                            messageCount.append(finishedShare.shareName + "分享成功！\n");
                        }
                    } else {

                        if (shares.contains(finishedShare)) {
                            shares.remove(finishedShare);
                            messageCount.append(finishedShare.shareName + "分享失败！\n");
                        }
                    }
                    // Once the last channel reports, the progress dialog is closed, the trailing
                    // newline is dropped and the collected lines are shown. The toast style
                    // depends only on the last channel: if Sina succeeds and then Tencent fails,
                    // both lines are shown in the failure style.
                    if (shares.size() == 0) {
                        progressDlgManager.dismiss();
                        if (messageCount.length() > 0) {
                            messageCount.deleteCharAt(messageCount.length() - 1);
                        }
                        if (hasReturnInfo) {
                            NDToast.makeTextShow(mContext, messageCount.toString(), Toast.LENGTH_LONG);
                        } else {
                            NDToast.makeTextShowFail(mContext, messageCount.toString(), Toast.LENGTH_LONG);
                        }
                        messageCount = new StringBuffer();
                    }
                }
            }
        });
    }

    /**
     * This wires one channel to its settings toggle. The channel's setting callbacks close and
     * reopen the settings screen around its own login dialog.
     */
    private void setASettingHandle(final Share aShare, ChangeButton changeButton, ImageView stateImage) {
        aShare.setSettingHandle(new SettingHandle() {

            @Override
            public void showSettingDialog() {
                mSettingFeeder.closeSetting();
            }

            @Override
            public void cancelSettingDialog(boolean dispatch) {
                // The settings screen is reopened only when cancelling did not lead on to an
                // authorization dispatch.
                if (!dispatch) {
                    mSettingFeeder.openSetting();
                }
            }

            @Override
            public void authorDispatch() {
                // isSetting is set only by a toggle-on, so settings are reopened once after a
                // login that started from the toggle, and then the flag is cleared.
                if (isSetting) {
                    mSettingFeeder.openSetting();
                    isSetting = false;
                }
            }
        });
        changeButton.setDirectionImage(stateImage);
        aShare.setListener(changeButton);
        // The toggle starts in the channel's current authorization state. Turning it on starts a
        // login, and turning it off logs out.
        changeButton.setDefault(aShare.isAuthorized(), new ChangeButton.Change() {

            @Override
            public void doChangeOn() {
                isSetting = true;
                // A true result from author(null) is shown as "already logged in".
                if (aShare.author(null)) {
                    NDToast.makeText(mContext, "已经登录", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void doChangeOff() {
                aShare.logout();
            }
        });
        aShare.setDefaultText();
    }

    /**
     * One flag is shared by all three channels' handles and toggles.
     */
    boolean isSetting;

    private Share sinaWeiBoAuthor = SinaWeiBoAuthor.getInstance();

    private Share tencentWeibo = TencentWeibo.getInstance();

    private Share renrenShare = RenRenShare.getInstance();

    AccountManager accountManager = AccountManager.getInstance();

    private ProgressDlgManager progressDlgManager = ProgressDlgManager.getInstance();

    private ExecutorService executorService = Executors.newSingleThreadExecutor();

    /**
     * With no network, only a toast is shown and no dialog opens. Without share info, the dialog
     * gets an empty message and an empty image path.
     */
    void shareMsg() {
        if (!NetUtil.isNetworkAvailable(mContext)) {
            NDToast.makeTextShow(mContext, "WIFI未连接，请检查网络！", Toast.LENGTH_LONG);
        } else {
            ShareDialog publishDialog = new ShareDialog(mContext, (mShareInfo != null ? mShareInfo.getMessage() : ""),
                    (mShareInfo != null ? mShareInfo.getImagePath() : ""), this);
            // Cancelling clears both repost IDs, so the next share is a normal post.
            publishDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    sinaReportID = null;
                    tencentReportID = null;
                }
            });
            publishDialog.setCanceledOnTouchOutside(true);
            publishDialog.show();
        }
    }

    /**
     * 用于初始化分享对话框中的同时分享选项及"分享账号"显示
     *
     * @param shareDialog
     */
    void initDialogOfShare(ShareDialog shareDialog) {
        // Both checkboxes are unchecked on every dialog creation, so choices from an earlier
        // dialog do not carry over.
        public_msg_1 = (CheckBox) shareDialog.findViewById(R.id.public_msg_one);

        public_msg_2 = (CheckBox) shareDialog.findViewById(R.id.public_msg_two);

        public_msg_1.setChecked(false);

        public_msg_2.setChecked(false);

        // Each primary channel labels the two checkboxes with the other two channels in a fixed
        // order, which share relies on: Sina gives Tencent and RenRen, Tencent gives Sina and
        // RenRen, and RenRen gives Sina and Tencent.
        if (mShare instanceof SinaWeiBoAuthor) {

            this.public_msg_1.setText("同时分享到腾讯微博");
            this.public_msg_2.setText("同时分享到人人网");

            ((ImageView) shareDialog.findViewById(R.id.share_account_img)).setImageResource(R.drawable.sina_logo);

            // A co-share option is enabled only if that channel is logged in and no repost is
            // pending for the primary channel. For example, a pending Sina repost ID disables both
            // options even when Tencent is logged in.
            if (tencentWeibo.isAuthorized() && TextUtils.isEmpty(sinaReportID)) {
                public_msg_1.setEnabled(true);
                public_msg_1.setTextColor(TEXT_COLOR_ENABLE);
            } else {
                public_msg_1.setEnabled(false);
                public_msg_1.setTextColor(TEXT_COLOR_DISABLE);
            }
            if (renrenShare.isAuthorized() && TextUtils.isEmpty(sinaReportID)) {
                public_msg_2.setEnabled(true);
                public_msg_2.setTextColor(TEXT_COLOR_ENABLE);
            } else {
                public_msg_2.setEnabled(false);
                public_msg_2.setTextColor(TEXT_COLOR_DISABLE);
            }
        } else if (mShare instanceof TencentWeibo) {

            this.public_msg_1.setText("同时分享到新浪微博");
            this.public_msg_2.setText("同时分享到人人网");
            ((ImageView) shareDialog.findViewById(R.id.share_account_img)).setImageResource(R.drawable.tencent_logo);

            if (sinaWeiBoAuthor.isAuthorized() && TextUtils.isEmpty(tencentReportID)) {
                public_msg_1.setEnabled(true);
                public_msg_1.setTextColor(TEXT_COLOR_ENABLE);
            } else {
                public_msg_1.setEnabled(false);
                public_msg_1.setTextColor(TEXT_COLOR_DISABLE);
            }
            if (renrenShare.isAuthorized() && TextUtils.isEmpty(tencentReportID)) {
                public_msg_2.setEnabled(true);
                public_msg_2.setTextColor(TEXT_COLOR_ENABLE);
            } else {
                public_msg_2.setEnabled(false);
                public_msg_2.setTextColor(TEXT_COLOR_DISABLE);
            }
        } else if (mShare instanceof RenRenShare) {
            this.public_msg_1.setText("同时分享到新浪微博");
            this.public_msg_2.setText("同时分享到腾讯微博");
            ((ImageView) shareDialog.findViewById(R.id.share_account_img)).setImageResource(R.drawable.renren_logo);
            // No repost ID is checked for a RenRen primary, because only Sina and Tencent hold
            // one.
            if (sinaWeiBoAuthor.isAuthorized()) {
                public_msg_1.setEnabled(true);
                public_msg_1.setTextColor(TEXT_COLOR_ENABLE);
            } else {
                public_msg_1.setEnabled(false);
                public_msg_1.setTextColor(TEXT_COLOR_DISABLE);
            }
            if (tencentWeibo.isAuthorized()) {
                public_msg_2.setEnabled(true);
                public_msg_2.setTextColor(TEXT_COLOR_ENABLE);
            } else {
                public_msg_2.setEnabled(false);
                public_msg_2.setTextColor(TEXT_COLOR_DISABLE);
            }
        }
    }

    /**
     * The primary channel goes into the list first, followed by the channels whose checkboxes are
     * ticked, using the same checkbox-to-channel mapping as initDialogOfShare.
     */
    synchronized void share(Context context, EditText message, File picture) {
        Log.e(getClass().getName(), "message:" + message);
        Log.e(getClass().getName(), "file:" + (picture == null ? "" : picture.getAbsoluteFile()));

        shares.clear();
        shares.add(mShare);

        if (mShare instanceof SinaWeiBoAuthor) {
            if (public_msg_1.isChecked()) {
                shares.add(tencentWeibo);
            }
            if (public_msg_2.isChecked()) {
                shares.add(renrenShare);
            }
        } else if (mShare instanceof TencentWeibo) {
            if (public_msg_1.isChecked()) {
                shares.add(sinaWeiBoAuthor);
            }
            if (public_msg_2.isChecked()) {
                shares.add(renrenShare);
            }
        } else if (mShare instanceof RenRenShare) {
            if (public_msg_1.isChecked()) {
                shares.add(sinaWeiBoAuthor);
            }
            if (public_msg_2.isChecked()) {
                shares.add(tencentWeibo);
            }
        }

        // Because this method holds the monitor, a channel that finishes quickly cannot remove
        // entries from shares until this loop has started every thread.
        for (int i = 0; i < shares.size(); i++) {
            shareWeibo(shares.get(i), message, picture);
        }
    }

    /**
     * Each channel gets its own thread. The progress dialog is requested once per channel, and the
     * keyboard is hidden once per channel.
     */
    private void shareWeibo(final Share aShare, final EditText message, final File picture) {
        SystemUtil.hiddenSoftInput(mContext, message);
        progressDlgManager.showProcessDialog("发送中...");
        new Thread() {
            @Override
            public void run() {
                // A pending Sina repost ID is copied and cleared before use, so only one share
                // reposts it. The listener's shareWebo reposts with the editor's current text
                // instead of posting normally.
                if (sinaReportID != null && aShare instanceof SinaWeiBoAuthor) {
                    final String sReportID = sinaReportID;
                    sinaReportID = null;
                    aShare.share(message, picture, new Share.ShareListener() {

                        @Override
                        public void shareSuccess() {
                        }

                        @Override
                        public void shareFailed() {
                        }

                        @Override
                        public boolean shareWebo(Share share) {
                            boolean result = true;
                            try {
                                Weibo weibo = new Weibo();
                                weibo.setToken(share.getToken());
                                Timeline tl = new Timeline();
                                tl.Repost(sReportID, message.getText().toString(), 0);
                            } catch (Throwable e) {
                                if (e instanceof WeiboException) {
                                    int code = ((WeiboException) e).getStatusCode();
                                    final String codeMessage = SinaWeiBoAuthor.getErrorMessageByCodeNo(code + "");
                                    share.getHandler().post(new Runnable() {

                                        @Override
                                        public void run() {
                                            NDToast.makeTextShow(mContext, codeMessage + "！", Toast.LENGTH_LONG);
                                        }
                                    });
                                }
                                e.printStackTrace();
                                result = false;
                            }
                            return result;
                        }
                    });
                } else if (tencentReportID != null && aShare instanceof TencentWeibo) {
                    // As with Sina, the Tencent ID is used once. The repost goes through re_add
                    // with the json format and the configured IP. The response is only logged, so
                    // only an exception counts as failure.
                    final String tReportID = tencentReportID;
                    tencentReportID = null;
                    aShare.share(message, picture, new Share.ShareListener() {

                        @Override
                        public void shareSuccess() {
                        }

                        @Override
                        public void shareFailed() {
                        }

                        @Override
                        public boolean shareWebo(Share share) {
                            boolean result = true;
                            try {

                                TencentWeibo tencent = (TencentWeibo) share;
                                T_API api = new T_API();
                                String response = api.re_add(tencent.getOAuth(), "json", message.getText().toString(),
                                        Configuration.wifiIp, tReportID);

                                Log.e(getClass().getName(), "result tencent:" + response);
                            } catch (Throwable e) {
                                e.printStackTrace();
                                result = false;
                            }
                            return result;
                        }
                    });
                } else {
                    // Without a pending repost for this channel, the channel does a normal share
                    // with no listener.
                    aShare.share(message, picture, null);
                }
            }
        }.start();
    }

    /**
     * The host supplies each channel's toggle and state image, together with a way to open and
     * close the settings screen around a channel's login dialog.
     */
    public interface SettingFeeder {
        public ImageView getSinaStateImage();

        public ChangeButton getSinaChangeButton();

        public ImageView getTencentStateImage();

        public ChangeButton getTencentChangeButton();

        public ImageView getRenrenStateImage();

        public ChangeButton getRenrenChangeButton();

        public void openSetting();

        public void closeSetting();
    }

    /**
     * shareSuccess is called by shareFinish once for each channel that reports success.
     */
    public interface ShareFeeder {
        public void shareSuccess();

        public SharePopupMenu getShareMenu();
    }

    public Share getSinaWeiBoAuthor() {
        return sinaWeiBoAuthor;
    }

    public Share getTencentWeibo() {
        return tencentWeibo;
    }

    public Share getRenrenShare() {
        return renrenShare;
    }
}
