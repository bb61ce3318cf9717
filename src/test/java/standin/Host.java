package standin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Test helper that plays the Android system under Robolectric, on the main (test) thread:
 * launches each started activity, hands a REORDER_TO_FRONT intent to the open activity of that
 * class through onNewIntent, destroys finished activities and idles the main looper.
 */
public class Host {
	/**
	 * In launch order. find and recreate take the first open match; step takes the last.
	 */
	private static final List<ActivityController<? extends Activity>> open = new ArrayList<>();

	/** Builds, sets up and keeps the activity, as the system starts one. */
	public static <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
		open.add(c);
		return c.get();
	}

	/** One turn of the system; true when it did something. */
	public static boolean step() {
		// Idles first so that finish() calls posted to the looper are seen by the sweep below.
		shadowOf(Looper.getMainLooper()).idle();
		boolean did = false;
		// Iterates over a copy, because open is changed inside the loop.
		for (ActivityController<? extends Activity> c : new ArrayList<>(open)) {
			if (c.get().isFinishing()) {
				open.remove(c);
				c.pause().stop().destroy();
				did = true;
			}
		}
		Application app = RuntimeEnvironment.getApplication();
		// Only one started intent per step. Later ones wait for later steps.
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent == null) {
			return did;
		}
		try {
			Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			ActivityController<? extends Activity> front = null;
			// The last open activity of that class wins, which is the most recently launched.
			for (ActivityController<? extends Activity> c : open) {
				if (c.get().getClass() == cls) {
					front = c;
				}
			}
			// Without FLAG_ACTIVITY_REORDER_TO_FRONT, a second instance is launched even when one
			// is open.
			if (front != null && (intent.getFlags() & Intent.FLAG_ACTIVITY_REORDER_TO_FRONT) != 0) {
				front.newIntent(intent);
			} else {
				launch(cls, intent);
			}
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		// Lets the work the new or reordered activity posted run before returning.
		shadowOf(Looper.getMainLooper()).idle();
		return true;
	}

	/** Plays the system until done holds; false when it did not within ms milliseconds. */
	public static boolean until(BooleanSupplier done, long ms) {
		long end = System.currentTimeMillis() + ms;
		while (!done.getAsBoolean()) {
			// The deadline is checked only between steps, so one long step can run past ms.
			if (System.currentTimeMillis() > end) {
				return false;
			}
			// Sleeps only when a step did nothing, letting background threads post or start work.
			if (!step()) {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return true;
	}

	/** Destroys the open activity of this class and creates it again, as a configuration change does. */
	public static void recreate(Class<? extends Activity> cls) {
		for (ActivityController<? extends Activity> c : open) {
			if (cls.isInstance(c.get())) {
				c.recreate();
				return;
			}
		}
	}

	/** The open activity of this class, or null. */
	public static <T extends Activity> T find(Class<T> cls) {
		for (ActivityController<? extends Activity> c : open) {
			if (cls.isInstance(c.get())) {
				return cls.cast(c.get());
			}
		}
		return null;
	}

	/** Destroys every open activity and forgets started intents; for a test's end. */
	public static void reset() {
		for (ActivityController<? extends Activity> c : open) {
			c.pause().stop().destroy();
		}
		open.clear();
		// Drains the started-activity queue so the next test's step launches no leftover intents.
		while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) {
		}
	}
}
