/*
 * Robolectric tests for ScoreBiz against the stubbed server, covering score upload, rank fetching
 * and coin spending. Each test checks the ProtocolHead built from the reply, the fields of the
 * request that was sent, or both. The upload test decodes the sent score from Base64 and decrypts
 * it with AES in ECB mode, keyed by the MD5 digest of ScoreNet.MD5Key, to show the score is sent
 * encrypted.
 */
package com.obtalor.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Base64;

import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.biz.ScoreBiz;
import com.obtalor.gamecenter.sdk.offline.models.ProtocolHead;
import com.obtalor.gamecenter.sdk.offline.models.Token;
import com.obtalor.gamecenter.sdk.offline.net.ScoreNet;

import java.security.MessageDigest;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scores, ranks and game coins. */
@RunWith(RobolectricTestRunner.class)
public class ScoreTest extends SdkTestCase {

	/**
	 * Wraps the SDK's current token so each request carries it.
	 */
	private Token token() {
		Token token = new Token();
		token.value = SdkAPI.getToken();
		return token;
	}

	@Test
	public void anUploadedScoreIsEncryptedWithTheScoreKey() throws Exception {
		answer("uploadScore", "{\"status\":1,\"data\":\"rank 3\"}");
		ProtocolHead head = new ScoreBiz(activity).uploadScore(token(), "level1", 1200, "", 4, 2, 1);
		assertEquals(1, head.status);
		// The reply's data text becomes msg.
		assertEquals("rank 3", head.msg);
		String sent = awaitRequest("/game/uploadScore", "token=" + SdkAPI.getToken(), "uuid=level1", "boss=4",
				"plane=2", "type=1");
		// Captures the score value up to the next comma or closing brace in the recorded request.
		Matcher score = Pattern.compile("score=([^,}]*)").matcher(sent);
		assertTrue(score.find());
		// An MD5 digest is 16 bytes, so the key is used for AES-128.
		byte[] key = MessageDigest.getInstance("MD5").digest(ScoreNet.MD5Key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"));
		assertEquals("1200", new String(cipher.doFinal(Base64.decode(score.group(1), Base64.DEFAULT)), "UTF-8"));
	}

	@Test
	public void negativeBossAndPlaneAreLeftOut() throws Exception {
		// A null uuid with boss and plane set to -1: none of these three keys may be sent.
		new ScoreBiz(activity).uploadScore(token(), null, 5, "", -1, -1, 0);
		String sent = awaitRequest("/game/uploadScore");
		assertTrue(sent, !sent.contains("boss=") && !sent.contains("plane=") && !sent.contains("uuid="));
	}

	@Test
	public void rankDataCarriesTheServersStatusAndData() throws Exception {
		answer("getRankData", "{\"status\":1,\"data\":[{\"name\":\"a\",\"score\":5}]}");
		ProtocolHead head = new ScoreBiz(activity).getRankData(token(), 0, 2, 10);
		assertEquals(1, head.status);
		// msg holds the reply's data array as text.
		assertEquals("[{\"name\":\"a\",\"score\":5}]", head.msg);
		String sent = awaitRequest("/game/getRankData", "rtype=2", "limit=10");
		// No city key is sent for this call.
		assertTrue(sent, !sent.contains("city="));
	}

	@Test
	public void rankDataWithTheServerDownHasAnEmptyMessage() throws Exception {
		serverDown();
		ProtocolHead head = new ScoreBiz(activity).getRankData(token(), 3, 2, 10);
		// With no reply, status stays 0 and msg is an empty string, not null.
		assertEquals(0, head.status);
		assertEquals("", head.msg);
	}

	@Test
	public void spendingCoinsPostsThePriceAndReturnsTheStatus() throws Exception {
		answer("consumeCoin", "{\"status\":2}");
		assertEquals(2, new ScoreBiz(activity).consumeCoin(token(), "50").status);
		awaitRequest("/game/consumeCoin", "score=50", "token=" + SdkAPI.getToken());
	}

	@Test
	public void spendingCoinsWithoutATokenSendsNothing() throws Exception {
		// An empty Token gives status 0, and no request is made at all.
		assertEquals(0, new ScoreBiz(activity).consumeCoin(new Token(), "50").status);
		assertTrue(requests("/game/consumeCoin").isEmpty());
	}
}
