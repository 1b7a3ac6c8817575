/*
 * Robolectric tests of the chat screens, run under AppTestRunner. They drive the app through the
 * Session and HomeTest helpers and check the results both on views and in the EMChatManager
 * message store. friendWhoWrote logs in and imports one received text from 小红, so a conversation
 * with her already exists. The last test skips it to check what happens without a chat login.
 */
package com.easemob.chatuidemo.ui;

import static com.sun.tuituizu.tab.HomeTest.openProfile;
import static com.sun.tuituizu.tab.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.easemob.chat.TextMessageBody;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.R;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.jieban.JiebanXiehouDetailActivity;
import com.sun.tuituizu.tab.HomeTest;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import server.Rec;

/** Chatting: from a profile, from the mine tab's conversation list, and saying hello. */
@RunWith(AppTestRunner.class)
public class ChatTest {
	@After
	public void tearDown() {
		Session.reset();
	}

	/** I am logged in; the person is on the server and has written to me before. */
	private static Rec friendWhoWrote() {
		Session.loginAs("13800000041");
		Rec friend = HomeTest.user("小红");
		EMMessage m = EMMessage.createReceiveMessage(EMMessage.Type.TXT);
		// The same friend.str("password") value is the sender here and the conversation key in
		// every later check.
		m.setFrom(friend.str("password"));
		m.addBody(new TextMessageBody("你好，一起去黄山吗？"));
		// This imported text is the first row the chat shows and the unread message the
		// conversation list reports.
		EMChatManager.getInstance().importMessage(m, true);
		return friend;
	}

	/** The rows of a list of two-line rows, "first line: second line". */
	private static List<String> rows(ListView list, String first, String second) {
		// Each adapter item is a Map. A row {from=小红, text=你好} becomes "小红: 你好", and a missing key
		// reads as "null".
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			rows.add(row.get(first) + ": " + row.get(second));
		}
		return rows;
	}

	@Test
	public void aChatFromAProfileShowsEarlierMessagesAndAddsASentTextButNotABlankOne() {
		friendWhoWrote();
		openProfile(Session.start(), 0, 1).findViewById(R.id.layout_send_msg).performClick();
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup().get();
		assertEquals("小红", ((TextView) chat.findViewById(R.id.tv_title)).getText().toString());
		ListView list = chat.findViewById(R.id.list_messages);
		EditText input = chat.findViewById(R.id.et_message);
		// A send of only spaces must add no row, so the list ends with just the received text and
		// the one real reply. The input must be empty after the real send.
		input.setText("  ");
		chat.findViewById(R.id.btn_send).performClick();
		input.setText("好啊，周六出发");
		chat.findViewById(R.id.btn_send).performClick();
		assertEquals(List.of("小红: 你好，一起去黄山吗？", "我: 好啊，周六出发"), rows(list, "from", "text"));
		assertEquals("", input.getText().toString());
	}

	@Test
	public void theMineTabsConversationListOpensTheChat() {
		Rec friend = friendWhoWrote();
		Activity mine = Session.tab(Session.start(), 3);
		ListView menu = mine.findViewById(R.id.lv_my_tab1);
		// Only laid-out children are searched, and the row is picked by its text rather than by
		// its position.
		for (int i = 0; i < menu.getChildCount(); i++)
			if (((TextView) menu.getChildAt(i).findViewById(R.id.my_list_item_text)).getText().toString().equals("我的消息"))
				shadowOf(menu).performItemClick(i);
		EMMainActivity conversations = Robolectric.buildActivity(EMMainActivity.class, started(EMMainActivity.class)).setup().get();
		ListView list = conversations.findViewById(R.id.list_conversations);
		List<String> rows = rows(list, "name", "text");
		assertTrue(rows.contains("我关注的人: 您有一条新的关注动态"));
		// The friend's row is found by its unread suffix. Clicking it must open the chat for that
		// user and bring the unread count to 0.
		for (int i = 0; i < rows.size(); i++)
			if (rows.get(i).endsWith("（1条未读）: 你好，一起去黄山吗？")) shadowOf(list).performItemClick(i);
		ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, started(ChatActivity.class)).setup().get();
		assertEquals(friend.str("password"), chat.getIntent().getStringExtra("userId"));
		assertEquals(0, EMChatManager.getInstance().getConversation(friend.str("password")).getUnreadMsgCount());
	}

	@Test
	public void sayHelloFromAProfileSendsTheGreetingThroughTheChat() {
		Rec friend = friendWhoWrote();
		JiebanXiehouDetailActivity profile = openProfile(Session.start(), 0, 1);
		profile.findViewById(R.id.layout_say_hello).performClick();
		// The greeting choices appear in the latest dialog, and the button whose text is the
		// greeting is clicked.
		View sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		List<View> buttons = new ArrayList<>();
		sheet.findViewsWithText((ArrayList<View>) buttons, "你好，很高兴认识你！", View.FIND_VIEWS_WITH_TEXT);
		((Button) buttons.get(0)).performClick();
		Session.idle();
		assertEquals("发送成功！", Session.toast());
		// The greeting must arrive as an outgoing message that ends the friend's conversation.
		EMMessage sent = EMChatManager.getInstance().getConversation(friend.str("password")).getLastMessage();
		assertEquals("你好，很高兴认识你！", sent.getBody().getMessage());
		assertEquals(EMMessage.Direct.SEND, sent.direct());
	}

	@Test
	public void withoutAChatLoginNoGreetingIsSent() {
		Rec friend = HomeTest.user("小红");
		// friendWhoWrote is not called here, so there is no login. The tap must only show a toast
		// and leave the conversation without messages.
		openProfile(Session.start(), 0, 1).findViewById(R.id.layout_say_hello).performClick();
		assertEquals("未登录聊天服务器", Session.toast());
		assertEquals(null, EMChatManager.getInstance().getConversation(friend.str("password")).getLastMessage());
	}
}
