/*
 * Runs the app from its manifest's launcher screen against the backend that QiyuTestCase starts
 * before each test, prints every visible text on that screen and writes a screenshot as a PNG
 * under target/. The printing and the drawing both work on the activity's decor view after setup
 * and one idle of the main looper, so both see the same laid-out screen.
 */
package cn.evritor.qiyu;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * The start command (README): launches the manifest's LAUNCHER activity with the backend stand-in
 * up, prints the texts the screen shows and saves a screenshot under target/.
 * Run with: mvn -q test -Dtest=Start
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class Start extends QiyuTestCase {

	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		// The package manager resolves the activity declared with the MAIN action and LAUNCHER
		// category; if the manifest has none, this is null and the next line throws.
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		// asSubclass throws ClassCastException if the launcher class is not an Activity, so a
		// wrong manifest fails here rather than inside buildActivity.
		Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity screen = Robolectric.buildActivity(launcher, launch).setup().get();
		// Runs what the screen posted to the main looper during setup, so texts set from those
		// callbacks are there before printing and drawing.
		shadowOf(Looper.getMainLooper()).idle();

		View decor = screen.getWindow().getDecorView();
		System.out.println("Screen: " + launcher.getName() + " (backend at " + backend.baseUrl() + ")");
		printTexts(decor);

		// The bitmap takes the decor's size from the layout pass, within a screen of 720×1280 px
		// (360×640 dp at xhdpi's 2×).
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File png = new File("target", "start-screen.png");
		// mkdirs makes target/ if it is missing; a relative path resolves against the working
		// directory.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality of 100 has no effect.
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screenshot: " + png.getAbsolutePath());
	}

	/**
	 * Walks the tree depth first; a view that is not VISIBLE cuts off its whole subtree, and a
	 * TextView with empty text prints nothing.
	 */
	private static void printTexts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			System.out.println("  " + ((TextView) view).getText());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				printTexts(((ViewGroup) view).getChildAt(i));
			}
		}
	}
}
