/*
 * Robolectric tests for fetching notices through NotifyNet and for the read flag in UserMsg, run
 * against the stubbed server provided by SdkTestCase. The notice test fetches once while the
 * server answers and checks the parsing, the notify switch and the request that was sent. It then
 * takes the server down and expects the same notices again, which must come from what the first
 * fetch stored. The report tests check each call's reply and the posted id. The last test seeds
 * stored messages and checks that marking one as read changes only that message's flag.
 */
package com.obtalor.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.obtalor.gamecenter.sdk.offline.models.NotifyInfo;
import com.obtalor.gamecenter.sdk.offline.models.UserMsg;
import com.obtalor.gamecenter.sdk.offline.net.NotifyNet;

import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Push notices and user messages. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest extends SdkTestCase {
	/**
	 * Three notices: type 0 with an empty pkgName, type 1 whose pkgName field holds a link, and
	 * one with no type, which the parser is expected to drop, leaving two.
	 */
	private static final String NOTICES = "{\"status\":1,\"data\":{\"switch\":0,\"message_list\":["
			+ "{\"id\":1,\"type\":0,\"title\":\"t1\",\"name\":\"c1\",\"pkgName\":\"\"},"
			+ "{\"id\":2,\"type\":1,\"title\":\"t2\",\"pkgName\":\"http://users.example:8100/n/2\"},"
			+ "{\"id\":3,\"title\":\"typeless\"}]}}";

	/**
	 * Shared by the live fetch and the cached fetch, so both must produce exactly the same two
	 * parsed notices.
	 */
	private void assertNotices(List<NotifyInfo> infos) {
		assertEquals(2, infos.size());
		// For type 0, an empty pkgName is expected to fall back to the host app's own package, and
		// the content comes from the name field.
		assertEquals(activity.getPackageName(), infos.get(0).pkgName);
		assertEquals("c1", infos.get(0).content);
		// For type 1, the text in pkgName moves into url and pkgName is left null.
		assertEquals("http://users.example:8100/n/2", infos.get(1).url);
		assertNull(infos.get(1).pkgName);
	}

	@Test
	public void noticesAreParsedSavedAndCachedForWhenTheServerIsDown() throws Exception {
		answer("pushMsg", NOTICES);
		// Starting from true makes the check below prove that the fetch wrote false, which matches
		// switch 0 in the reply.
		activity.getSharedPreferences("player_config", 0).edit().putBoolean("should_notify", true).commit();
		assertNotices(new NotifyNet(activity).getNotifyData());
		assertFalse(activity.getSharedPreferences("player_config", 0).getBoolean("should_notify", true));
		// The fetch must have posted the host package name to pushMsg.
		awaitRequest("/bigbear/pushMsg", "package=" + activity.getPackageName());

		// With no server, the second fetch can only return these notices if the first fetch stored
		// them.
		serverDown();
		assertNotices(new NotifyNet(activity).getNotifyData());
	}

	@Test
	public void withNoServerAndNoCacheThereAreNoNotices() throws Exception {
		serverDown();
		// No server and nothing stored gives an empty list, not null.
		assertTrue(new NotifyNet(activity).getNotifyData().isEmpty());
	}

	@Test
	public void theTwoReportsPostTheId() throws Exception {
		NotifyNet net = new NotifyNet(activity);
		// No reply is stubbed for these endpoints, so both calls are expected to return the stub
		// server's default status body.
		assertEquals("{\"status\":1}", net.pushMessage(7));
		assertEquals("{\"status\":1}", net.pushMsgOpen(8));
		awaitRequest("/game/pushMessage", "msgId=7");
		awaitRequest("/game/pushMsgOpen", "msgId=8");
	}

	@Test
	public void markingAMessageReadKeepsTheOthers() throws Exception {
		// Seeds three stored messages, the third already read, so the test can show that marking
		// id 2 changes nothing else.
		activity.getSharedPreferences("user_msg_file", 0).edit().putString("user_msg",
				"[{\"id\":1,\"content\":\"a\",\"isRead\":0},{\"id\":2,\"content\":\"b\",\"isRead\":0},"
						+ "{\"id\":3,\"content\":\"c\",\"isRead\":1}]").commit();
		// Marking is by id, not by position: id 2 sits at index 1 in the array.
		new UserMsg().saveUserMsg(2);
		JSONArray saved = new JSONArray(activity.getSharedPreferences("user_msg_file", 0).getString("user_msg", ""));
		assertEquals(3, saved.length());
		assertEquals(0, saved.getJSONObject(0).getInt("isRead"));
		assertEquals(1, saved.getJSONObject(1).getInt("isRead"));
		// The content is still present after the rewrite, so each whole object is kept and only
		// isRead changes.
		assertEquals("b", saved.getJSONObject(1).getString("content"));
		assertEquals(1, saved.getJSONObject(2).getInt("isRead"));
	}
}
