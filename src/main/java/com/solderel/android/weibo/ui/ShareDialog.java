/*
 * Shows the compose dialog for a share, with the message text from the constructor filled in and
 * an optional preview of a local image. A counter shows how many of the 140 allowed characters are
 * left. On send, the dialog checks the trimmed text, shows the progress dialog, hands the EditText
 * and picture to ShareManager.share and dismisses itself. During onCreate the dialog calls back
 * into ShareManager.initDialogOfShare so the manager can fill in the co-share checkboxes of the
 * layout that was just inflated. Cancelling hides the soft keyboard first.
 */
package com.solderel.android.weibo.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.velririx.android.ui.progress.ProgressDlgManager;
import com.velririx.android.util.SystemUtil;
import com.solderel.android.weibo.R;

import java.io.File;

public class ShareDialog extends Dialog {

    private Context mContext;

    private ShareManager mShareManager;

    private ImageView imageView;

    private TextView textSize;

    private EditText editText;

    private String sendMsg;

    private String localImgUrl;

    private File picture;

    /**
     * The initial message is trimmed before use. A File is made only for a non-empty path, so an
     * empty or null path leaves picture null, and onCreate then hides the preview.
     */
    public ShareDialog(Context context, String sendMsg, String localImgUrl, ShareManager mShareManager) {
        super(context);
        this.mContext = context;
        this.mShareManager = mShareManager;
        this.sendMsg = sendMsg.trim();
        this.localImgUrl = localImgUrl;
        if (!TextUtils.isEmpty(this.localImgUrl))
            picture = new File(this.localImgUrl);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.share_msg_edit_layout);

        ScrollView scrollView = (ScrollView) this.findViewById(R.id.share_dialog_scrollview);
        scrollView.setHorizontalScrollBarEnabled(true);

        this.findViewById(R.id.share_edit_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is read again from the editor and trimmed, so the checks apply to what
                // the user typed and not to the constructor message. For example, 141 non-blank
                // characters trigger the over-length alert and the dialog stays open.
                sendMsg = editText.getText().toString().trim();
                if (TextUtils.isEmpty(sendMsg)) {
                    showAlertDialog("微博发送内容不能为空!");
                } else if (sendMsg.length() > 140) {
                    showAlertDialog("微博发送内容不能超过140个文字");
                } else {

                    // The EditText itself is passed on, not the trimmed sendMsg, so the sharing
                    // threads read the editor's text when they run.
                    ProgressDlgManager.getInstance().showProcessDialog("发送中...");
                    mShareManager.share(mContext, editText, picture);

                    SystemUtil.hiddenSoftInput(mContext, getCurrentFocus());

                    // The dialog is dismissed rather than cancelled. The cancel listener set by
                    // ShareManager therefore does not run, and any pending repost IDs survive for
                    // the share that was just started.
                    dismiss();

                }
            }
        });
        this.findViewById(R.id.share_edit_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancel();
            }
        });
        this.imageView = (ImageView) this.findViewById(R.id.share_msg_img);
        this.editText = (EditText) this.findViewById(R.id.share_msg_edit_text);
        this.textSize = (TextView) this.findViewById(R.id.share_msg_text_size);

        // If no readable picture exists, the preview is removed from the layout. Otherwise the
        // editor is shrunk to a fixed 350x250 pixels to leave room for the image.
        if (picture == null || !picture.exists()) {
            this.imageView.setVisibility(View.GONE);
        } else {
            RelativeLayout.LayoutParams edit_Params = new RelativeLayout.LayoutParams(350, 250);
            this.editText.setLayoutParams(edit_Params);
        }
        // This must come after setContentView, because the manager looks up the checkboxes in this
        // dialog's layout.
        this.mShareManager.initDialogOfShare(this);
        // With no path the app icon is used. Otherwise the file at the path is decoded into the
        // preview background.
        if (TextUtils.isEmpty(localImgUrl)) {

            imageView.setBackgroundDrawable(this.getContext().getResources()
                    .getDrawable(R.drawable.icon));
        } else {

            Drawable img = new BitmapDrawable(localImgUrl);
            this.imageView.setBackgroundDrawable(img);
        }
        this.editText.setText((sendMsg == null ? "" : sendMsg));

        // Only afterTextChanged does any work: it refreshes the remaining-character counter after
        // every edit.
        this.editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                setTextSizePrompt();
            }
        });
        // This is called once here so the counter is correct before the first edit.
        setTextSizePrompt();

    }

    /**
     * The remaining count is 140 minus the raw, untrimmed editor length. For example, 150
     * characters show "-10字" in red and 120 show "20字" in black.
     */
    private void setTextSizePrompt() {
        int count = 140 - this.editText.getText().length();
        this.textSize.setText(count + "字");
        if (count < 0) {
            this.textSize.setTextColor(Color.RED);
        } else {
            this.textSize.setTextColor(Color.BLACK);
        }
    }

    /**
     * Every touch that reaches the dialog is consumed without calling the superclass, so Dialog's
     * default touch handling is skipped.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    /**
     * The keyboard is hidden while the focused view still exists, and then the normal cancel runs,
     * which also fires any cancel listener.
     */
    @Override
    public void cancel() {
        SystemUtil.hiddenSoftInput(mContext, this.getCurrentFocus());
        super.cancel();
    }

    /**
     * This builds a warning alert whose single button only closes the alert, leaving the compose
     * dialog open for editing.
     */
    public void showAlertDialog(String message) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(mContext);
        dialog.setIcon(android.R.drawable.ic_dialog_alert);
        dialog.setTitle("警告");
        dialog.setMessage(message);
        dialog.setNegativeButton("确定", new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });
        dialog.show();
    }
}
