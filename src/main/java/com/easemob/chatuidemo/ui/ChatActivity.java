/*
 * Shows one chat conversation and sends text into it. onCreate looks up the conversation for the
 * user named in the intent and wires the list and the send button. onResume and each successful
 * send rebuild the rows through showMessages, which also marks the messages read. The send
 * callbacks post their view work through runOnUiThread. nickname, also used by EMMainActivity,
 * turns a chat user name into the nickname DemoHelper holds.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.easemob.EMCallBack;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.easemob.chat.EMMessage;
import com.easemob.chatuidemo.DemoHelper;
import com.sun.tuituizu.R;
import com.sun.tuituizu.model.HuanxinInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The chat with one user (extra "userId", their chat user name): the conversation's messages,
 * marked read when shown, and a text box to send more; a blank text is not sent.
 */
public class ChatActivity extends Activity {
	private String toChatUsername;
	private EMConversation conversation;
	/**
	 * Backing list of the adapter, one map per message whose keys "from" and "text" match the
	 * SimpleAdapter's from array.
	 */
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;
	private ListView listView;
	private EditText input;

	/** A chat user's nickname where the app knows it, else the chat user name. */
	static String nickname(String hxId) {
		HuanxinInfo user = DemoHelper.getInstance().getUserByHX(hxId);
		return user != null && user.getNickname() != null ? user.getNickname() : hxId;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.chat_activity);
		toChatUsername = getIntent().getStringExtra("userId");
		conversation = EMChatManager.getInstance().getConversation(toChatUsername);
		((TextView) findViewById(R.id.tv_title)).setText(nickname(toChatUsername));
		listView = (ListView) findViewById(R.id.list_messages);
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"from", "text"}, new int[] {android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		input = (EditText) findViewById(R.id.et_message);
		findViewById(R.id.btn_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		showMessages();
	}

	/**
	 * Clears and rebuilds every row from the conversation, so calling it again never duplicates
	 * messages.
	 */
	private void showMessages() {
		rows.clear();
		for (EMMessage message : conversation.getAllMessages()) {
			Map<String, String> row = new HashMap<String, String>();
			// Own messages show the chat_me label, received ones the sender's nickname.
			row.put("from", message.direct() == EMMessage.Direct.SEND ? getString(R.string.chat_me) : nickname(message.getFrom()));
			row.put("text", message.getBody().getMessage());
			rows.add(row);
		}
		conversation.markAllMessagesAsRead();
		adapter.notifyDataSetChanged();
		// Scrolls to the last row, the newest message.
		listView.setSelection(rows.size() - 1);
	}

	private void send() {
		String text = input.getText().toString();
		// A text of only whitespace counts as blank; any other text is sent as typed, untrimmed.
		if (text.trim().length() == 0) {
			return;
		}
		EMMessage message = EMMessage.createTxtSendMessage(text, toChatUsername);
		EMChatManager.getInstance().sendMessage(message, new EMCallBack() {
			@Override
			public void onSuccess() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// The box is cleared only after a successful send, so a failed text stays
						// in place for another try.
						input.setText("");
						showMessages();
					}
				});
			}

			@Override
			public void onError(int code, String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Toast.makeText(ChatActivity.this, R.string.chat_send_fail, Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onProgress(int progress, String status) {
			}
		});
	}
}
