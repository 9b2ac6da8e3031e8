package com.cynero.myzg.sdk360;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.VideoView;

import com.sun.net.httpserver.HttpServer;

import gameserver.GameServer;

import java.io.IOException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/**
 * The start: Robolectric plays Android, which launches Card, and this class plays the game's
 * Lua scripts, making the calls given in -Dlua (see README.md).
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
	/** AsyncTask's serial executor, kept in sight so that a call's HTTP GET can be waited for. */
	static final ThreadPoolExecutor BACKGROUND = new ThreadPoolExecutor(1, 1, 0, TimeUnit.SECONDS, new LinkedBlockingQueue<>());
	static HttpServer gameServer;

	public static void main(String[] args) {
		if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
			System.setProperty("robolectric.usePreinstrumentedJars", "false");
		}
		Result result = JUnitCore.runClasses(Start.class);
		for (Failure failure : result.getFailures()) {
			System.out.println(failure.getTrace());
		}
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void run() throws Exception {
		ActivityController<Card> card = launch();
		int toasts = 0;
		for (String step : System.getProperty("lua", "").split(";")) {
			if (step.trim().isEmpty()) {
				continue;
			}
			System.out.println("> " + step.trim());
			if (step.contains("=")) {
				System.setProperty(step.split("=")[0].trim(), step.split("=", 2)[1].trim());
				continue;
			}
			if (step.trim().equals("background")) {
				card.pause().resume();
			} else {
				Object returned = call(step);
				System.out.println(returned == null ? "returned" : "returned " + returned);
			}
			settle();
			for (Intent started; (started = shadowOf(card.get()).getNextStartedActivity()) != null; ) {
				System.out.println("started " + started.getComponent().getShortClassName() + " " + started.getExtras());
				if (started.getComponent().getClassName().equals(PlayMovieActivity.class.getName())) {
					System.out.println("movie " + (playMovie(card.get(), started) ? "ended" : "did not end"));
				}
			}
			if (shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size() > toasts) {
				toasts = shadowOf(RuntimeEnvironment.getApplication()).getShownToasts().size();
				System.out.println("toast " + ShadowToast.getTextOfLatestToast());
			}
		}
	}

	/** Starts the game-server stand-in, once, and points the JVM's HTTP proxy setting at it. */
	static void startGameServer() throws IOException {
		if (gameServer == null) {
			gameServer = GameServer.start(0);
		}
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(gameServer.getAddress().getPort()));
	}

	/** Launches the manifest's launcher activity as Android does: created, started, resumed. */
	@SuppressWarnings("unchecked")
	static ActivityController<Card> launch() throws Exception {
		startGameServer();
		ShadowPausedAsyncTask.overrideExecutor(BACKGROUND);
		Intent main = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		return Robolectric.buildActivity((Class<Card>) Class.forName(main.getComponent().getClassName()), main).setup();
	}

	/** Calls a public static method of Card as Lua does: its name, then its arguments. */
	static Object call(String step) throws Exception {
		String[] words = step.trim().split("\\s+");
		for (Method method : Card.class.getMethods()) {
			if (method.getName().equals(words[0]) && Modifier.isStatic(method.getModifiers())
					&& method.getParameterCount() == words.length - 1) {
				Object[] args = new Object[words.length - 1];
				for (int i = 0; i < args.length; i++) {
					args[i] = method.getParameterTypes()[i] == int.class ? Integer.valueOf(words[i + 1]) : words[i + 1];
				}
				return method.invoke(null, args);
			}
		}
		throw new IllegalArgumentException("Card has no public static " + words[0] + " with " + (words.length - 1) + " arguments");
	}

	/** Runs the main looper until the HTTP GETs are done and their answers are handled. */
	static void settle() throws InterruptedException {
		long end = System.currentTimeMillis() + 10000;
		do {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		} while ((BACKGROUND.getActiveCount() > 0 || !BACKGROUND.getQueue().isEmpty()
				|| !shadowOf(Looper.getMainLooper()).isIdle()) && System.currentTimeMillis() < end);
	}

	/** Launches PlayMovieActivity, plays its movie to the end and hands its result back to Card. */
	static boolean playMovie(Activity card, Intent intent) {
		ActivityController<PlayMovieActivity> movie = Robolectric.buildActivity(PlayMovieActivity.class, intent).setup();
		VideoView video = (VideoView) ((ViewGroup) movie.get().findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(card).receiveResult(intent, shadowOf(movie.get()).getResultCode(), shadowOf(movie.get()).getResultIntent());
		return movie.get().isFinishing();
	}
}
