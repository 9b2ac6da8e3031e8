/*
 * Drives Card under Robolectric the way the game's Lua scripts would, calling its static methods
 * and reading what reaches Lua from the bridge's RECEIVED list. Each test starts from a freshly
 * launched Card with the qihoo.* properties cleared. Tests set those properties to choose how
 * Matrix answers the sign-in, the quit dialog or the anti-addiction check. Start.settle must
 * follow any call whose answer waits on a GET to the game server, because that answer reaches the
 * main looper only after the background task ends. startedCode reads the screens that were
 * started. holdGlEvents and luaOnGlThread check that Lua calls go through the GL queue.
 */
package com.cynero.myzg.sdk360;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.qihoopay.insdk.activity.ContainerActivity;
import com.qihoopay.insdk.matrix.Matrix;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Semaphore;

import org.OpenUDID.OpenUDID_manager;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CardTest {
	/**
	 * Lines of the form "Lua <function> <- <value>", appended in arrival order; lua() reads the
	 * newest.
	 */
	private static final List<String> LUA = Cocos2dxLuaJavaBridge.RECEIVED;
	/**
	 * This is what Lua function 7, the id that signIn passes to Card.login, receives when a
	 * sign-in fails.
	 */
	private static final String SIGN_IN_FAILED = "Lua function 7 <- {\"errorCode\":10001}";
	private ActivityController<Card> card;
	/**
	 * Events held by holdGlEvents; luaOnGlThread runs them in order.
	 */
	private final List<Runnable> glThread = new ArrayList<>();

	@Before
	public void launch() throws Exception {
		// With these cleared, Matrix falls back to account "player", quit choice "0" and status
		// "2" unless a test sets them.
		System.clearProperty("qihoo.account");
		System.clearProperty("qihoo.quit");
		System.clearProperty("qihoo.status");
		card = Start.launch();
		// Lines sent during launch are dropped, so each test reads only its own answers.
		LUA.clear();
	}

	/**
	 * Returns null rather than throwing when nothing reached Lua, so assertEquals reports the
	 * miss.
	 */
	private static String lua() {
		return LUA.isEmpty() ? null : LUA.get(LUA.size() - 1);
	}

	/**
	 * Sets the account that Matrix signs in and asks Card to sign in for Lua function 7. It then
	 * waits for the game server's GET and the main looper before reading the newest Lua line.
	 */
	private static String signIn(String account) throws Exception {
		System.setProperty("qihoo.account", account);
		Card.login(7);
		Start.settle();
		return lua();
	}

	private static JSONObject user(String answer) throws Exception {
		// Skips the "Lua function 7 <- " prefix, since the payload starts at the first '{'.
		return new JSONObject(answer.substring(answer.indexOf('{')));
	}

	/** Holds the events queued for the engine's GL thread, where Lua runs, until luaOnGlThread(). */
	private void holdGlEvents() {
		// The constructor makes this view the one getInstance() returns, so events queued through
		// it land in glThread instead of on the main looper.
		new Cocos2dxGLSurfaceView(card.get()) {
			@Override
			public void queueEvent(Runnable event) {
				glThread.add(event);
			}
		};
	}

	private String luaOnGlThread() {
		// Nothing may reach Lua before the held events run; otherwise Card called Lua directly
		// instead of queueing the call.
		assertTrue("Lua called off the GL thread: " + LUA, LUA.isEmpty());
		glThread.forEach(Runnable::run);
		return lua();
	}

	private int startedCode() {
		// Matrix starts ContainerActivity with a copy of Card's intent, so function_code names the
		// SDK screen; -1 means the extra was absent.
		Intent screen = shadowOf(card.get()).getNextStartedActivity();
		assertEquals(ContainerActivity.class.getName(), screen.getComponent().getClassName());
		return screen.getIntExtra("function_code", -1);
	}

	private static File target() {
		// A nested path under the app's files directory, which copyAssets writes into.
		return new File(RuntimeEnvironment.getApplication().getFilesDir(), "made/here");
	}

	@Test
	public void launchKeepsScreenOnSyncsDeviceIdAndInitsSdk() {
		assertTrue(shadowOf(card.get().getWindow()).getFlag(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON));
		assertTrue(OpenUDID_manager.isInitialized());
		assertTrue(Matrix.initialized);
		// Destroying the activity must undo the SDK init.
		card.pause().stop().destroy();
		assertFalse(Matrix.initialized);
	}

	@Test
	public void deviceIdStaysTheSame() throws Exception {
		String id = Card.getOpenUDID();
		assertFalse(id.isEmpty());
		assertEquals(id, Card.getOpenUDID());
		card.pause().stop().destroy();
		// A new Card launched after the first is destroyed must report the same id.
		Start.launch();
		assertEquals(id, Card.getOpenUDID());
	}

	@Test
	public void copiesAnAsset() throws Exception {
		Card.copyAssets("sample.txt", target().getPath(), "copy.txt");
		assertEquals("asset bytes\n", new String(Files.readAllBytes(new File(target(), "copy.txt").toPath()), UTF_8));
	}

	@Test
	public void missingAssetWritesNothing() {
		// With no such asset, the copy must leave no file behind.
		Card.copyAssets("missing.txt", target().getPath(), "copy.txt");
		assertFalse(new File(target(), "copy.txt").exists());
	}

	@Test
	public void playsTheMovieAndResetsTheAction() throws Exception {
		Card.playMovie();
		// Card must start the movie for a result with request code 0. Start.playMovie then plays
		// it to its end and hands the result back to Card.
		ShadowActivity.IntentForResult movie = shadowOf(card.get()).getNextStartedActivityForResult();
		assertEquals(0, movie.requestCode);
		assertEquals(PlayMovieActivity.class.getName(), movie.intent.getComponent().getClassName());
		assertTrue(Start.playMovie(card.get(), movie.intent));
		// After the movie's result is handled, a pause and resume must still reach Lua as the
		// resume event.
		card.pause().resume();
		Start.settle();
		assertEquals("Lua game_global_event_handle <- GLOBAL_EVENT_ONRESUME", lua());
	}

	@Test
	public void paysTheSignedInUserInFen() throws Exception {
		// The test reads the arguments back this way: "42" is app_user_id and "Hero" is
		// app_user_name.
		Card.initServerInfo("1", "S1", "42", "Hero");
		String userId = user(signIn("alice")).getString("userid");
		// The price is given in yuan and the SDK gets fen, so "2.10" must arrive as amount "210"
		// (2.10 × 100).
		Card.store(8, "A100", "p1", "Gems", "2.10");
		Start.settle();
		Bundle pay = Matrix.lastIntent.getExtras();
		assertEquals(2, pay.getInt("function_code"));
		assertEquals("210", pay.getString("amount"));
		assertEquals(userId, pay.getString("qihoo_user_id"));
		assertEquals("Hero 42 A100 Card 10", pay.getString("app_user_name") + " " + pay.getString("app_user_id") + " "
				+ pay.getString("app_order_id") + " " + pay.getString("app_name") + " " + pay.getString("rate"));
		// Matrix answers a pay screen with error_code 1 and error_msg "not paid", which Card turns
		// into errorCode "1001".
		assertEquals("Lua function 8 <- {\"errorCode\":\"1001\", \"errorStr\":\"not paid\"}", lua());
	}

	@Test
	public void payAnswersReachLua() throws Exception {
		signIn("alice");
		Card.store(8, "A100", "p1", "Gems", "6.00");
		// Each SDK answer is paired with what Lua function 8 must receive. Any nonzero error_code,
		// and any unparseable text, becomes errorCode "1001" with the message, which is empty when
		// error_msg is absent. error_code 0 returns the order id.
		String[][] answers = {
				{"{\"error_code\":-1}", "{\"errorCode\":\"1001\", \"errorStr\":\"\"}"},
				{"{\"error_code\":-2,\"error_msg\":\"wait\"}", "{\"errorCode\":\"1001\", \"errorStr\":\"wait\"}"},
				{"{\"error_code\":1,\"error_msg\":\"failed\"}", "{\"errorCode\":\"1001\", \"errorStr\":\"failed\"}"},
				{"not json", "{\"errorCode\":\"1001\", \"errorStr\":\"支付失败! \"}"},
				{"{\"error_code\":0}", "{\"appordercode\":\"A100\"}"}};
		for (String[] answer : answers) {
			// Replays the pay request's callback with each answer in turn. No other SDK request is
			// made in between, so lastCallback is still the pay's.
			Matrix.lastCallback.onFinished(answer[0]);
			Start.settle();
			assertTrue(lua(), lua().endsWith("<- " + answer[1]));
		}
	}

	@Test
	public void signsInThroughTheGameServer() throws Exception {
		JSONObject alice = user(signIn("alice"));
		// Code 1 is the sign-in screen.
		assertEquals(1, startedCode());
		assertEquals("alice", alice.getString("nickname"));
		// usertocken must be empty, while both 360 tokens are filled from the game server's
		// answer.
		assertEquals("", alice.getString("usertocken"));
		assertFalse(alice.getString("360accesstoken").isEmpty() || alice.getString("360refreshtoken").isEmpty());
		// The game server derives the user id from the account's hash, so "alice" and "bob" get
		// different ids.
		assertNotEquals(alice.getString("userid"), user(signIn("bob")).getString("userid"));
	}

	@Test
	public void switchesAccount() throws Exception {
		System.setProperty("qihoo.account", "bob");
		Card.switchaccount(9);
		Start.settle();
		// Code 14 is the account-switch screen; its answer goes to Lua function 9.
		assertEquals(14, startedCode());
		assertEquals("bob", user(lua()).getString("nickname"));
		assertTrue(lua().startsWith("Lua function 9 <- "));
	}

	@Test
	public void signInClosedOrUserNotVerifiedAnswers10001() throws Exception {
		// An empty account makes Matrix answer errno -1, as if the user closed the screen.
		assertEquals(SIGN_IN_FAILED, signIn(""));
		HttpServer noUser = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		// One permit: the first GET is answered at once and the second waits until release().
		Semaphore answers = new Semaphore(1);
		noUser.createContext("/", exchange -> {
			answers.acquireUninterruptibly();
			exchange.sendResponseHeaders(200, 0);
			exchange.getResponseBody().write("{\"error\":\"unknown code\"}".getBytes(UTF_8));
			exchange.close();
		});
		noUser.start();
		System.setProperty("http.proxyPort", String.valueOf(noUser.getAddress().getPort()));
		try {
			assertEquals(SIGN_IN_FAILED, signIn("alice"));
			LUA.clear();
			// The semaphore holds this sign-in's GET while the activity pauses and resumes, and
			// only then answers it; Lua must still get 10001.
			Card.login(7);
			card.pause().resume(); // the sign-in screen closes before the game server answers
			answers.release();
			Start.settle();
			assertEquals(SIGN_IN_FAILED, lua());
		} finally {
			// The next test's launch points http.proxyPort back at the game server.
			noUser.stop(0);
		}
	}

	@Test
	public void cancelledUserRequestAnswers10001() throws Exception {
		System.setProperty("qihoo.account", "alice");
		// Two sign-ins with no wait between them. Lua function 7 must receive 10001 somewhere in
		// LUA, not necessarily last.
		Card.login(6);
		Card.login(7);
		Start.settle();
		assertTrue(LUA.toString(), LUA.contains(SIGN_IN_FAILED));
	}

	@Test
	public void quitContinuesOrExits() throws Exception {
		System.setProperty("qihoo.quit", "0");
		Card.logout(3);
		Start.settle();
		// Choice 0 continues the game: the quit dialog (code 9) is shown and Lua hears nothing.
		assertEquals(9, startedCode());
		assertTrue(LUA.isEmpty());
		System.setProperty("qihoo.quit", "1");
		// Matrix answers the quit dialog synchronously, so no settle is needed; the answer is only
		// held on the GL queue.
		holdGlEvents();
		Card.logout(3);
		assertEquals("Lua function 3 <- {\"result\":\"1000\"}", luaOnGlThread());
	}

	@Test
	public void unregisteredUserIsSentToRegistration() throws Exception {
		signIn("alice");
		// Consumes the sign-in screen, so the next started screen is the one updateInfo starts.
		startedCode();
		System.setProperty("qihoo.status", "0");
		Card.updateInfo(5);
		// Status 0 sends the user to real-name registration, code 10.
		assertEquals(10, startedCode());
	}

	@Test
	public void antiAddictionAnswersShowToasts() throws Exception {
		signIn("alice");
		System.setProperty("qihoo.status", "1");
		Card.updateInfo(5);
		assertEquals("查询结果:未成年", ShadowToast.getTextOfLatestToast());
		System.setProperty("qihoo.status", "2");
		Card.updateInfo(5);
		assertEquals("查询结果:已成年", ShadowToast.getTextOfLatestToast());
		// Replays the anti-addiction callback: an error shows its error_msg, and unparseable text
		// shows a fixed message.
		Matrix.lastCallback.onFinished("{\"error_code\":1,\"error_msg\":\"no user\"}");
		assertEquals("no user", ShadowToast.getTextOfLatestToast());
		Matrix.lastCallback.onFinished("not json");
		assertEquals("查询出现异常", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void opensFeedback() {
		Card.showUmengFeedBack();
		// Code 24 is the feedback screen.
		assertEquals(24, startedCode());
	}

	@Test
	public void resumeFromBackgroundTellsLua() {
		holdGlEvents();
		// A pause and resume sends the resume event through the GL queue, not straight to Lua.
		card.pause().resume();
		assertEquals("Lua game_global_event_handle <- GLOBAL_EVENT_ONRESUME", luaOnGlThread());
	}
}
