/*
 * Lets the user send one of five fixed greetings to a chat user through the Easemob SDK. sayHello
 * stores the context and target in fields and shows an action sheet of the greetings. Picking one
 * sends a text message, if logged in, to the target's hx_id. The send callback posts what=1
 * (success) or what=2 (failure) to a Handler, which shows the toast. On success the Handler also
 * registers the target with DemoHelper.
 */
package com.sun.tuituizu.invite;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHelper;
import com.sun.tuituizu.activity.FBActionSheetDialog;
import com.sun.tuituizu.model.HuanxinInfo;

public class SayHelloHelper {
    private Context mContext;
    private HuanxinInfo mToChatUser;

    /**
     * A Handler built without a Looper binds to the thread that constructs this helper, so that
     * thread needs a Looper. The send callback reaches the UI only through this Handler.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what){
                case 1:
                    Toast.makeText(mContext,"发送成功！",Toast.LENGTH_SHORT).show();
                    // The fields are read when the message is handled, so the user added is
                    // whichever target the most recent sayHello call stored.
                    DemoHelper.getInstance().addUser(mToChatUser.getHx_id(),mToChatUser);
                    break;
                case 2:
                    Toast.makeText(mContext,"发送失败！",Toast.LENGTH_SHORT).show();
                    break;
            }
            super.handleMessage(msg);
        }
    };


    /**
     * The action sheet's item index maps straight into this array, so its order defines which
     * greeting each row sends.
     */
    public static String[] actions = new String[]{"你好，很高兴认识你！", "嗨，我们可以交个朋友吗？", "你好，有兴趣去一起旅游吗？","你好，有空聊聊吗？","哈喽，有好的旅游目的地推荐吗？"};
    public void sayHello(Context context,HuanxinInfo toUser){
        this.mContext = context;
        mToChatUser = toUser;
        FBActionSheetDialog actionSheet = new FBActionSheetDialog(mContext, actions);
        actionSheet.setListener(new FBActionSheetDialog.OnActionSheetDialogLisenter() {
            @Override
            public void onActionSheetItemClick(int which,String text) {
                // The content comes from actions[which], not from the text argument the sheet
                // passes.
                final String content = actions[which];
                if (DemoHelper.getInstance().isLoggedIn()) {
                    EMMessage message = EMMessage.createTxtSendMessage(content, mToChatUser.getHx_id());
                    EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
                        @Override
                        public void onSuccess() {
                            handler.sendEmptyMessage(1);
                        }

                        @Override
                        public void onError(int code, String error) {
                            handler.sendEmptyMessage(2);
                        }

                        @Override
                        public void onProgress(int progress, String status) {

                        }
                    });

                } else {
                    // When not logged in, the user is told and nothing is sent.
                    Toast.makeText(mContext, "未登录聊天服务器", Toast.LENGTH_SHORT).show();
                    return;
                }

            }
        });
        actionSheet.show();
    }
}
