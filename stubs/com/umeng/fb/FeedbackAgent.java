// Stand-in for Umeng feedback: a dialog to write feedback; "发送" hands it to the system share
// sheet (an ACTION_SEND chooser) to send by mail or messenger.
package com.umeng.fb;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;

public class FeedbackAgent {
    private final Context context;

    public FeedbackAgent(Context context) {
        this.context = context;
    }

    public void startFeedbackActivity() {
        final EditText input = new EditText(context);
        input.setHint("请输入您的意见或建议");
        new AlertDialog.Builder(context).setTitle("意见反馈").setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("发送", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent send = new Intent(Intent.ACTION_SEND);
                        send.setType("text/plain");
                        send.putExtra(Intent.EXTRA_SUBJECT, "意见反馈");
                        send.putExtra(Intent.EXTRA_TEXT, input.getText().toString());
                        context.startActivity(Intent.createChooser(send, "意见反馈"));
                    }
                }).show();
    }
}
