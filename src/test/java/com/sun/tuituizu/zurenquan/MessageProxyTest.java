/*
 * Checks the unread counts that the message proxies keep as local chat conversations. After a
 * login and app start, the counts are fetched from the server's follow and notice records. They
 * drop when things are marked seen or a lower count is set, and without a chat login only the
 * count is kept. The session is cleared both before and after each test so no login or
 * conversation carries over.
 */
package com.sun.tuituizu.zurenquan;

import static com.sun.tuituizu.Session.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.easemob.chat.EMChatManager;
import com.easemob.chatuidemo.DemoHelper;
import com.sun.tuituizu.AppApplication;
import com.sun.tuituizu.AppTestRunner;
import com.sun.tuituizu.Session;
import com.sun.tuituizu.invitation.InvitationMessageProxy;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import server.Rec;
import server.Server;

@RunWith(AppTestRunner.class)
public class MessageProxyTest {
	private Rec fan, me;

	@Before
	@After
	public void reset() {
		Session.reset();
	}

	/**
	 * Reads the unread count of the local conversation with that name, which is where each proxy
	 * keeps its count.
	 */
	private static int unread(String conversation) {
		return EMChatManager.getInstance().getConversation(conversation).getUnreadMsgCount();
	}

	/** A follower, two new follows of people I follow, a moment reply and three invitations wait; I start the app again. */
	private void loginWithNews() {
		fan = Session.loginAs("13900000005");
		Session.reset();
		me = Session.loginAs("13800000005");
		// The fan's unseen follow of me (isvalid 1) is the one follower. The six notices split
		// into two attention, one MOMENTS and three Invite.
		Server.get().store.add("follow", Rec.of("ownerId", fan.get("id"), "friendId", me.get("id"), "isvalid", 1));
		String[] boxes = {"attention", "attention", "MOMENTS", "Invite", "Invite", "Invite"};
		for (String box : boxes) Server.get().store.add("notice", Rec.of("accountId", me.get("id"), "box", box, "isvalid", 1));
		// Re-running onCreate after the reset plays an app start. Waiting for three unread
		// invitations lets the fetched counts arrive before the checks.
		Session.reset();
		((AppApplication) RuntimeEnvironment.getApplication()).onCreate();
		await(() -> unread(InvitationMessageProxy.kLocalInvitationMessage) == 3);
	}

	@Test
	public void loginLogsIntoChatAndFetchesTheUnreadCounts() {
		int[] told = {0};
		AppApplication.getInstance().setGetNewMessageCallback(() -> told[0]++);
		loginWithNews();
		assertEquals(me.str("password"), EMChatManager.getInstance().getCurrentUser());
		assertEquals(me.str("nickname"), DemoHelper.getInstance().getUserByHX(me.str("password")).getNickname());
		// One follower, two attention notices, one MOMENTS notice and no partner notices give 1,
		// 2, 1 and 0.
		assertEquals(1, unread(FocusMessageProxy.kLocalFocusMessage));
		assertEquals(2, unread(MyFocusMessageProxy.kLocalMyFocusMessage));
		assertEquals(1, unread(ZurenquanMessageProxy.kLocalZurenquanMessage));
		assertEquals(0, unread(JiebanMessageProxy.kLocalJiebanMessage));
		assertTrue(told[0] > 0);
	}

	@Test
	public void seenFollowerAndLowerCountsLeaveOnlyTheNewOnesUnread() {
		loginWithNews();
		// Marking the follower seen clears that unread count and turns the server's follow record
		// to isvalid 0.
		FocusMessageProxy.getInstance().commitFocusView(RuntimeEnvironment.getApplication(), fan.str("id"));
		await(() -> unread(FocusMessageProxy.kLocalFocusMessage) == 0);
		assertEquals(0, Server.get().store.count("follow", "isvalid", 1));
		// Setting a lower count cuts the unread number to it, from 3 to 1 and then to 0. The
		// conversation still keeps its last message.
		InvitationMessageProxy.getInstance().update(1);
		assertEquals(1, unread(InvitationMessageProxy.kLocalInvitationMessage));
		InvitationMessageProxy.getInstance().update(0);
		assertEquals(0, unread(InvitationMessageProxy.kLocalInvitationMessage));
		assertTrue(EMChatManager.getInstance().getConversation(InvitationMessageProxy.kLocalInvitationMessage).getLastMessage() != null);
	}

	@Test
	public void withoutTheChatCountsAreKeptButNoMessageIsAdded() {
		// No chat login happened in this test, so the count is stored but no conversation is
		// created.
		InvitationMessageProxy.getInstance().update(2);
		assertEquals(2, InvitationMessageProxy.getInstance().getCount());
		assertTrue(EMChatManager.getInstance().getAllConversations().isEmpty());
	}
}
