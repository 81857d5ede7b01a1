package com.obtalor.gamecenter.sdk.offline;

import static org.junit.Assert.assertEquals;

import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.biz.ScoreBiz;
import com.obtalor.gamecenter.sdk.offline.models.ProtocolHead;
import com.obtalor.gamecenter.sdk.offline.models.Token;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ScoreTest extends SdkTestCase {

	private Token token() {
		Token token = new Token();
		token.value = SdkAPI.getToken();
		return token;
	}

	@Test
	public void rankDataCarriesTheServersStatusAndData() throws Exception {
		answer("getRankData", "{\"status\":1,\"data\":[{\"name\":\"a\",\"score\":5}]}");
		ProtocolHead head = new ScoreBiz(activity).getRankData(token(), 0, 2, 10);
		assertEquals(1, head.status);
		assertEquals("[{\"name\":\"a\",\"score\":5}]", head.msg);
		awaitRequest("/game/getRankData", "rtype=2", "limit=10");
	}
}
