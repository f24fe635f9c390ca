/*
 * Keeps one instance of each service class, created with onCreate on first use, so every binding
 * and every started intent for that class reaches the same object. The constructor prepares the
 * environment and registers the binders; run then delivers queued startService intents until the
 * queue is empty, and waitFor repeats run while real and looper time pass. Tests read service
 * state through service(Class).
 */
package com.mivorio.dev86290.app251181;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.util.ReflectionHelpers;

/**
 * Does the system's and the device's part for the app's services under Robolectric: creates each
 * service the manifest resolves an intent to, hands the audio and cache services' binders to
 * bindService, passes started intents on (an IntentService's on its worker thread), and gives
 * MediaPlayer a one-second track for any data source. The stand-in feed server is up.
 */
final class Host {
	/**
	 * Action prefixes; the constructor appends START and PLAY to them to form the intents whose
	 * bindService calls it answers.
	 */
	static final String AUDIO = "com.mivorio.dev86290.app251181.audio.action.";
	static final String CACHE = "com.mivorio.dev86290.app251181.AudioCache.action.";

	final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Instances keyed by fully qualified class name, the same key that run gets from an intent's
	 * component or from the manifest.
	 */
	private final Map<String, Service> services = new HashMap<>();

	Host() throws Exception {
		stubs.FeedServer.start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		bind(AudioService.class, AUDIO + "START", AUDIO + "PLAY");
		bind(AudioCacheService.class, CACHE + "START");
	}

	private void bind(Class<? extends Service> type, String... actions) {
		Service service = service(type.getName());
		for (String action : actions) {
			Intent intent = new Intent(action);
			// Each action gets its own entry, holding the binder that onBind returned for that
			// intent.
			shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(intent,
				new ComponentName(app, type), service.onBind(intent));
		}
	}

	@SuppressWarnings("unchecked")
	<T extends Service> T service(Class<T> type) {
		return (T) service(type.getName());
	}

	private Service service(String name) {
		Service service = services.get(name);
		// Created with onCreate only; onStartCommand is called only when run delivers an intent.
		if (service == null) {
			try {
				service = Robolectric.buildService(Class.forName(name).asSubclass(Service.class)).create().get();
			} catch (ClassNotFoundException e) {
				throw new IllegalStateException(e);
			}
			services.put(name, service);
		}
		return service;
	}

	/** Delivers the started intents, and the broadcasts they cause, until none is left. */
	void run() {
		for (Intent intent; ; ) {
			// Idling first runs the broadcasts and posted work of the previous command, which may
			// start further services; the loop ends when no started intent is left.
			shadowOf(Looper.getMainLooper()).idle();
			if ((intent = shadowOf(app).getNextStartedService()) == null) {
				return;
			}
			// Explicit intents name their class; implicit ones take the class the manifest
			// resolves them to.
			String name = intent.getComponent() != null ? intent.getComponent().getClassName()
				: app.getPackageManager().resolveService(intent, 0).serviceInfo.name;
			Service service = service(name);
			service.onStartCommand(intent, 0, 1);
			// An IntentService's onStartCommand only queues the intent on its worker looper, so
			// that looper is idled here to run onHandleIntent before run goes on.
			if (service instanceof IntentService) {
				Looper worker = ReflectionHelpers.getField(service, "mServiceLooper");
				shadowOf(worker).idle();
			}
		}
	}

	/** Runs the services and the main looper's clock until the condition holds (tasks run on threads). */
	void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Up to 300 rounds of 10 ms real sleep plus 10 ms of looper clock, each followed by run,
		// which gives about 3 s before the final assert fails.
		for (int i = 0; i < 300 && !condition.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
			run();
		}
		assertTrue(condition.getAsBoolean());
	}
}
