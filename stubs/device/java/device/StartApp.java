/*
 * Stand-in for the device's launcher, run by the README's start command (surefire is only its launcher here: it is
 * not a test, and not part of the app).
 * It starts the stub server, launches the manifest's launcher activity (Splash) in Robolectric as a launcher would,
 * lets the main looper run past the splash delay, follows the activity Splash starts, lets its pages load, then
 * writes a screenshot (target/start.png) and prints the texts on the screen.
 */
package device;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-port-hdpi")
public class StartApp {

	public static void main(String[] args) {
		Result result = JUnitCore.runClasses(StartApp.class);
		for (Failure f : result.getFailures())
			System.err.println(f.getTrace());
		System.exit(result.wasSuccessful() ? 0 : 1);
	}

	@Test
	public void start() throws Exception {
		stubserver.StubServer.ensureRunning();
		Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.pridavio", "com.pridavio.Splash");
		Activity splash = Robolectric.buildActivity(Class.forName("com.pridavio.Splash").asSubclass(Activity.class), launch)
				.setup().get();
		run(null, 2000);
		Intent next = Shadows.shadowOf(splash).getNextStartedActivity();
		Activity main = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next)
				.setup().get();
		run(main, 8000);
		View decor = main.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(shot));
		try (FileOutputStream out = new FileOutputStream("target/start.png")) {
			shot.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen " + main.getClass().getName() + " (" + main.getTitle() + "), screenshot target/start.png");
		printTexts(decor);
	}

	/**
	 * Runs the main looper for about ms milliseconds of clock time, letting background loads reach it, and draws a
	 * frame of the activity a (if any) every 100 ms: the drawer slides open only as frames are drawn.
	 */
	private static void run(Activity a, long ms) throws InterruptedException {
		for (long t = 0; t < ms; t += 100) {
			Shadows.shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
			View decor = a == null ? null : a.getWindow().getDecorView();
			if (decor != null && decor.getWidth() > 0)
				decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
			Thread.sleep(100);
		}
	}

	private static void printTexts(View v) {
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0)
			System.out.println("  " + ((TextView) v).getText());
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				printTexts(((ViewGroup) v).getChildAt(i));
	}
}
