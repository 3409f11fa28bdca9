package com.valredor.thermometer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.google.gson.Gson;
import com.valredor.thermometer.activity.MainActivity;
import com.valredor.thermometer.activity.WelcomeActivity;
import com.valredor.thermometer.bean.ChildrenInfoBean;
import com.valredor.thermometer.bean.UserInfoBean;
import com.valredor.thermometer.ble.android.KzyApplication;
import com.valredor.thermometer.util.Constants;
import com.valredor.thermometer.util.SpUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import standin.Accounts;
import standin.BackendServer;

/**
 * The host's part of a run under Robolectric: it launches the manifest's launcher activity, starts
 * every activity the app asks for (and nothing else; a running singleTask one is brought to the top),
 * hands results back to the activity that asked, lets the main looper and the clock run while the
 * app talks to the stand-in server, and saves screenshots. Intents without a component of this app (camera, Bluetooth settings, installer) are
 * kept in {@link #external} for the caller to answer.
 */
public class AppHost {

	private static class Launched {
		final ActivityController<? extends Activity> controller;
		final Activity parent;
		final Intent intent;
		final int requestCode;
		boolean stopped;

		Launched(ActivityController<? extends Activity> controller, Activity parent, Intent intent, int requestCode) {
			this.controller = controller;
			this.parent = parent;
			this.intent = intent;
			this.requestCode = requestCode;
		}
	}

	public final BackendServer server;
	public final List<IntentForResult> external = new ArrayList<>();
	private final List<Launched> stack = new ArrayList<>();

	private AppHost(BackendServer server) throws Exception {
		this.server = server;
		bindServices();
	}

	/** As the OS would: each service of the manifest is created when it is bound, and its binder handed over. */
	private static void bindServices() throws Exception {
		android.app.Application app = RuntimeEnvironment.getApplication();
		for (ServiceInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_SERVICES).services) {
			Intent intent = new Intent().setComponent(new ComponentName(app, info.name));
			Service service = Robolectric.buildService(Class.forName(info.name).asSubclass(Service.class), intent).create().get();
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent, intent.getComponent(), service.onBind(intent));
		}
	}

	/** Starts the backend stand-in and launches the app from its launcher activity, splash included. */
	public static AppHost start() throws Exception {
		AppHost host = bare();
		host.launchApp();
		return host;
	}

	/** Launches the launcher activity, as a tap on the app's icon does. */
	public void launchApp() throws Exception {
		launch(new Intent(Intent.ACTION_MAIN).setClass(RuntimeEnvironment.getApplication(), WelcomeActivity.class), null, -1);
		idle();
	}

	/**
	 * As a user who logged in on an earlier run: the account (password "123456") and its babies are
	 * made on the server, the app's own saveUserInfo/saveBabyInfo keep them as that run did, the
	 * application starts again (restoring the login) and the app is launched up to MainActivity.
	 */
	public static AppHost startLoggedIn(String account, String... babies) throws Exception {
		BackendServer server = BackendServer.start();
		Accounts.Account a = server.accounts.create(account, Constants.encodeMD5("123456"), account.contains("@") ? "2" : "1");
		server.accounts.newToken(a);
		for (String baby : babies) {
			server.children.add(a.mid, baby);
		}
		KzyApplication app = (KzyApplication) RuntimeEnvironment.getApplication();
		UserInfoBean user = new Gson().fromJson(new Gson().toJson(a), UserInfoBean.class);
		app.saveUserInfo(user);
		SpUtil.saveSP(app, "logineaseUser", a.easeUser);
		SpUtil.saveSP(app, "logineasePwd", a.easePwd);
		SpUtil.saveSP(app, "account", a.account);
		SpUtil.saveSP(app, "password", a.pwd);
		if (babies.length > 0) {
			app.saveBabyInfo(new Gson().fromJson(new Gson().toJson(server.children.of(a.mid).get(0)), ChildrenInfoBean.class));
		}
		SpUtil.saveIntSP(app, "appversion", SpUtil.getVersionCode(app));
		SpUtil.saveBooleanSP(app, "first_launch", false);
		app.onCreate();
		AppHost host = new AppHost(server);
		host.launchApp();
		host.advance(2100);
		host.current(MainActivity.class);
		return host;
	}

	/** Starts the backend stand-in only; the caller launches what it needs with {@link #launch}. */
	public static AppHost bare() throws Exception {
		return new AppHost(BackendServer.start());
	}

	public Activity launch(Intent intent, Activity parent, int requestCode) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		Launched below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
		if (below != null && !below.stopped) {
			below.controller.pause();
		}
		stack.add(new Launched(controller, parent, intent, requestCode));
		controller.setup();
		if (below != null && !below.stopped) {
			below.controller.stop();
			below.stopped = true;
		}
		return controller.get();
	}

	/** The activity on top. */
	public Activity current() {
		return stack.get(stack.size() - 1).controller.get();
	}

	@SuppressWarnings("unchecked")
	public <T extends Activity> T current(Class<T> cls) {
		Activity activity = current();
		if (!cls.isInstance(activity)) {
			throw new AssertionError("on top is " + activity.getClass().getSimpleName() + ", not " + cls.getSimpleName());
		}
		return (T) activity;
	}

	/** Runs the main looper until the app is quiet: started activities launched, finished ones closed. */
	public void idle() throws Exception {
		for (int round = 0; round < 200; round++) {
			shadowOf(Looper.getMainLooper()).idle();
			if (!step()) {
				Thread.sleep(round < 5 ? 20 : 5);
				shadowOf(Looper.getMainLooper()).idle();
				if (!step() && round >= 5) {
					return;
				}
			}
		}
	}

	private boolean step() throws Exception {
		IntentForResult started = shadowOf(current()).getNextStartedActivityForResult();
		if (started != null) {
			if (started.intent.getComponent() != null && started.intent.getComponent().getPackageName().equals(current().getPackageName())) {
				Launched running = runningSingleTask(started.intent);
				if (running != null) {
					bringForward(running, started.intent);
				} else {
					launch(started.intent, current(), started.requestCode);
				}
			} else {
				external.add(started);
			}
			return true;
		}
		for (int i = stack.size() - 1; i >= 0; i--) {
			Launched launched = stack.get(i);
			if (launched.controller.get().isFinishing()) {
				close(i);
				return true;
			}
		}
		return false;
	}

	/** The running instance of the intent's activity if the manifest makes it singleTask, else null. */
	private Launched runningSingleTask(Intent intent) throws Exception {
		ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
		if (info.launchMode != ActivityInfo.LAUNCH_SINGLE_TASK) {
			return null;
		}
		for (Launched launched : stack) {
			if (launched.controller.get().getClass().getName().equals(info.name)) {
				return launched;
			}
		}
		return null;
	}

	/** As the OS does for a running singleTask activity: those above it are destroyed, and it comes to the top with the intent. */
	private void bringForward(Launched running, Intent intent) {
		if (!running.stopped) {
			running.controller.pause();
		}
		while (stack.get(stack.size() - 1) != running) {
			Launched above = stack.remove(stack.size() - 1);
			above.controller.get().finish();
			if (!above.stopped) {
				above.controller.pause().stop();
			}
			above.controller.destroy();
		}
		if (running.stopped) {
			running.controller.restart();
			running.stopped = false;
		}
		running.controller.newIntent(intent).resume();
	}

	private void close(int index) {
		Launched launched = stack.remove(index);
		Activity activity = launched.controller.get();
		boolean wasTop = index == stack.size();
		if (!launched.stopped) {
			launched.controller.pause();
		}
		if (wasTop && !stack.isEmpty()) {
			Launched below = stack.get(stack.size() - 1);
			if (launched.requestCode >= 0 && launched.parent == below.controller.get()) {
				shadowOf(launched.parent).receiveResult(launched.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
			}
			below.controller.restart().resume();
			below.stopped = false;
		} else if (launched.requestCode >= 0 && launched.parent != null && !launched.parent.isFinishing()) {
			shadowOf(launched.parent).receiveResult(launched.intent, shadowOf(activity).getResultCode(), shadowOf(activity).getResultIntent());
		}
		if (!launched.stopped) {
			launched.controller.stop();
		}
		launched.controller.destroy();
	}

	/** The home key: the activity on top is paused and stopped, the app goes to the background. */
	public void home() throws Exception {
		Launched top = stack.get(stack.size() - 1);
		top.controller.pause().stop();
		top.stopped = true;
		idle();
	}

	/** Answers the oldest external intent (e.g. the camera) with a result, as the other app would. */
	public void answerExternal(int resultCode, Intent data) throws Exception {
		IntentForResult request = external.remove(0);
		shadowOf(current()).receiveResult(request.intent, resultCode, data);
		idle();
	}

	/** Lets the clock run for ms milliseconds, idling in between (timers, delayed messages, the server). */
	public void advance(long ms) throws Exception {
		for (long done = 0; done < ms; done += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(Math.min(100, ms - done)));
			idle();
		}
	}

	/** Idles until the condition holds; fails after about ten seconds. */
	public void waitFor(String what, BooleanSupplier condition) throws Exception {
		for (int i = 0; i < 500; i++) {
			idle();
			if (condition.getAsBoolean()) {
				return;
			}
			Thread.sleep(20);
		}
		throw new AssertionError("timed out waiting for " + what);
	}

	public View view(int id) {
		View view = current().findViewById(id);
		if (view == null) {
			throw new AssertionError("no view " + current().getResources().getResourceEntryName(id) + " on " + current().getClass().getSimpleName());
		}
		return view;
	}

	public void click(int id) throws Exception {
		View view = view(id);
		if (!view.performClick() && !(view instanceof CompoundButton)) {
			throw new AssertionError("nothing handles a click on " + view.getResources().getResourceEntryName(id));
		}
		idle();
	}

	public void type(int id, String text) throws Exception {
		((TextView) view(id)).setText(text);
		idle();
	}

	public String text(int id) {
		return ((TextView) view(id)).getText().toString();
	}

	/** The dialog on top, if one is showing. */
	public Dialog dialog() {
		Dialog dialog = ShadowDialog.getLatestDialog();
		return dialog != null && dialog.isShowing() ? dialog : null;
	}

	/** Saves the screen on top (a showing dialog included) as target/screens/name.png. */
	public void screenshot(String name) throws Exception {
		save(current().getWindow().getDecorView(), name);
		if (dialog() != null) {
			save(dialog().getWindow().getDecorView(), name + "-dialog");
		}
	}

	private static void save(View root, String name) throws Exception {
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			return;
		}
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File dir = new File("target/screens");
		dir.mkdirs();
		try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
