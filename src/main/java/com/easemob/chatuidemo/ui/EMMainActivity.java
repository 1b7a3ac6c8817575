/*
 * Lists the chat conversations that hold at least one message and routes a tap by the
 * conversation's user name. onResume refills two parallel lists, the conversations and their
 * display rows, so a list position indexes both. The names of the local message boxes from
 * InvitationMessageProxy, ZurenquanMessageProxy and JiebanMessageProxy open their own activities,
 * and any other name opens ChatActivity.
 */
package com.easemob.chatuidemo.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMConversation;
import com.sun.tuituizu.R;
import com.sun.tuituizu.invitation.InvitationMessageActivity;
import com.sun.tuituizu.invitation.InvitationMessageProxy;
import com.sun.tuituizu.zurenquan.JiebanMessageProxy;
import com.sun.tuituizu.zurenquan.ZurenquanMessageActivity;
import com.sun.tuituizu.zurenquan.ZurenquanMessageProxy;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The conversations of the logged-in chat user (the app's local message boxes by the names the
 * chat login registers): who, how many unread, the last message. A tap opens the chat, or for
 * the local message conversations their message list.
 */
public class EMMainActivity extends Activity implements AdapterView.OnItemClickListener {
	/**
	 * Kept index-aligned with rows: each conversation is added together with its row, and both are
	 * cleared together.
	 */
	private final List<EMConversation> conversations = new ArrayList<EMConversation>();
	private final List<Map<String, String>> rows = new ArrayList<Map<String, String>>();
	private SimpleAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.em_main_activity);
		ListView listView = (ListView) findViewById(R.id.list_conversations);
		listView.setEmptyView(findViewById(R.id.tv_empty));
		adapter = new SimpleAdapter(this, rows, android.R.layout.simple_list_item_2,
				new String[] {"name", "text"}, new int[] {android.R.id.text1, android.R.id.text2});
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		conversations.clear();
		rows.clear();
		for (EMConversation conversation : EMChatManager.getInstance().getAllConversations().values()) {
			// Conversations without a last message are skipped, since the row shows that message's
			// text.
			if (conversation.getLastMessage() == null) {
				continue;
			}
			Map<String, String> row = new HashMap<String, String>();
			int unread = conversation.getUnreadMsgCount();
			String name = ChatActivity.nickname(conversation.getUserName());
			// chat_unread is formatted with the name and the unread count; with none unread the
			// plain name is shown.
			row.put("name", unread > 0 ? getString(R.string.chat_unread, name, unread) : name);
			row.put("text", conversation.getLastMessage().getBody().getMessage());
			conversations.add(conversation);
			rows.add(row);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String user = conversations.get(position).getUserName();
		Intent intent = new Intent(this, ChatActivity.class);
		if (user.equals(InvitationMessageProxy.kLocalInvitationMessage)) {
			intent = new Intent(this, InvitationMessageActivity.class);
		} else if (user.equals(ZurenquanMessageProxy.kLocalZurenquanMessage) || user.equals(JiebanMessageProxy.kLocalJiebanMessage)) {
			// The Jieban box opens the list in PARTNER mode, the Zurenquan box in MOMENTS mode.
			intent = new Intent(this, ZurenquanMessageActivity.class).putExtra("type", user.equals(JiebanMessageProxy.kLocalJiebanMessage) ? "PARTNER" : "MOMENTS");
		}
		// Every target gets userId, the conversation's user name, whichever activity was chosen.
		intent.putExtra("userId", user);
		startActivity(intent);
	}
}
