package com.obtalor.gamecenter.sdk.offline;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

import stubs.GameServer;

/**
 * Opens a game activity as Global.gameContext and starts the server stand-in, reached through
 * the JVM's proxy settings, answering from a folder of each test's own.
 */
public abstract class SdkTestCase {
	@Rule
	public TemporaryFolder answers = new TemporaryFolder();
	protected Activity activity;
	private HttpServer server;

	@Before
	public void setUpSdk() throws Exception {
		// the SDK keeps singletons and flags in static fields; each test starts from none
		for (String name : new String[] { "biz.SignBiz.instance", "biz.NewYearBiz.instance", "biz.LogBiz.instance",
				"utils.SignDownloadUtil.instance",
				"ui.dialog.NewYearDialog.newYearDialog" }) {
			setStatic(name, null);
		}
		for (String name : new String[] { "ui.dialog.NewYearDialog.isShow", "ui.dialog.DownloadDialog.isShow",
				"utils.SignDownloadUtil.isLoading" }) {
			setStatic(name, false);
		}
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		Global.gameContext = activity;
		GameServer.received.clear();
		server = GameServer.start(0, answers.getRoot().getPath());
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
	}

	@After
	public void tearDownSdk() {
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	private static void setStatic(String name, Object value) throws Exception {
		int dot = name.lastIndexOf('.');
		Field field = Class.forName("com.obtalor.gamecenter.sdk.offline." + name.substring(0, dot))
				.getDeclaredField(name.substring(dot + 1));
		field.setAccessible(true);
		field.set(null, value);
	}

	/** The server's answer to requests whose last path segment is name. */
	protected void answer(String name, String json) throws Exception {
		Files.write(new File(answers.getRoot(), name + ".json").toPath(), json.getBytes(StandardCharsets.UTF_8));
	}

	/** Points the SDK at a port where nothing listens. */
	protected void serverDown() {
		server.stop(0);
	}

	protected static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	protected static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** Runs the main looper until the server has a request whose line contains every part. */
	protected static String awaitRequest(String... parts) throws Exception {
		for (int i = 0; i < 200; i++) {
			idle();
			synchronized (GameServer.received) {
				for (String line : GameServer.received) {
					boolean all = true;
					for (String part : parts) {
						all &= line.contains(part);
					}
					if (all) {
						return line;
					}
				}
			}
			Thread.sleep(25);
		}
		throw new AssertionError("no request with " + String.join(", ", parts) + " in " + GameServer.received);
	}

	/** Runs the main looper until the condition holds. */
	protected static void await(java.util.function.BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			Thread.sleep(25);
			idle();
		}
		idle();
	}

	protected static List<String> requests(String path) {
		List<String> lines = new ArrayList<String>();
		synchronized (GameServer.received) {
			for (String line : GameServer.received) {
				if (line.startsWith(path)) {
					lines.add(line);
				}
			}
		}
		return lines;
	}

	/** What the SDK sent to Unity: "GameCenterSDK.method(msg)". */
	protected static List<String> unity() {
		List<String> sent = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			if (item.msg.startsWith("GameCenterSDK.")) {
				sent.add(item.msg);
			}
		}
		return sent;
	}

	/** The view under root whose text is text. */
	@SuppressWarnings("unchecked")
	protected static <T extends View> T withText(View root, String text) {
		if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
			return (T) root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				T found = withText(((ViewGroup) root).getChildAt(i), text);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	protected static <T> T field(Object owner, String name) throws Exception {
		Field field = owner.getClass().getDeclaredField(name);
		field.setAccessible(true);
		return (T) field.get(owner);
	}
}
