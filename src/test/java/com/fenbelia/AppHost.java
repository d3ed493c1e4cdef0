package com.fenbelia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;

import com.google.gson.JsonObject;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.robolectric.Robolectric;

import backend.Backend;

/** The host's part shared by the start and the tests: the backend stand-in, waiting, pictures. */
public class AppHost {

	private static Backend backend;

	/** The backend stand-in, started once per sandbox; the app's server_url setting points at it. */
	public static synchronized Backend backend() {
		if (backend == null) {
			try {
				backend = new Backend().start(0);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}
		// each Robolectric sandbox has its own backend; point the app at this one
		System.setProperty("server_url", backend.url());
		return backend;
	}

	/** Calls a backend method as a client of its own would (tests' setup), answering its reply. */
	public static JsonObject call(String sid, String method, String... params) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("sysMethod", method);
		m.put("sysSign", "test");
		if (sid != null) {
			m.put("sysSid", sid);
		}
		for (int i = 0; i < params.length; i += 2) {
			m.put(params[i], params[i + 1]);
		}
		try {
			return backend().call(m);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Registers a user through the backend's registration steps; answers the user id. */
	public static int register(String mobile, String password, String nickname, String sex) {
		String sid = call(null, "api.app.checkin").get("sessionId").getAsString();
		call(sid, "api.app.regist.getCaptcha", "mobile", mobile);
		call(sid, "api.app.regist.checkCaptcha", "captcha", backend().accounts.lastCaptcha(mobile));
		call(sid, "api.app.regist.setRegistPwd", "password", password, "verifypwd", password);
		JsonObject info = call(sid, "api.app.regist.setRegistInfo", "nickname", nickname, "sex", sex,
				"age", "30", "birthday", "1990-1-1");
		return info.getAsJsonObject("accountInfo").get("id").getAsInt();
	}

	/** Logs in through the app's login screen; answers the intent it started (the main screen). */
	public static Intent login(String mobile, String password) {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.et_activity_login_phone)).setText(mobile);
		((EditText) login.findViewById(R.id.et_activity_login_password)).setText(password);
		login.findViewById(R.id.btn_activity_login).performClick();
		waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
		return shadowOf(login).getNextStartedActivity();
	}

	/** Runs the main looper until the condition holds (background work runs on real threads). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new IllegalStateException(e);
			}
		}
	}

	/**
	 * Opens a screen while the backend holds its first reply, goes offline and taps another tab;
	 * answers the screen once that reply has come (a task queued after it has finished).
	 */
	public static <T extends Activity> T tabLeftOffline(Supplier<T> open, int tab) {
		T screen;
		synchronized (backend()) {
			screen = open.get();
			shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			screen.findViewById(tab).performClick();
		}
		AsyncTask<Void, Void, Void> after = new AsyncTask<Void, Void, Void>() {
			protected Void doInBackground(Void... none) {
				return null;
			}
		}.execute();
		waitFor(() -> after.getStatus() == AsyncTask.Status.FINISHED);
		return screen;
	}

	/** Saves what the activity's window shows as target/screens/name.png (needs GraphicsMode NATIVE). */
	public static File shot(Activity activity, String name) {
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File file = new File("target/screens/" + name + ".png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		return file;
	}
}
