/*
 * Launches MainActivity under Robolectric with the barcode service receiver registered first,
 * prints the status text and first button label, then renders the whole window into a PNG. NATIVE
 * graphics mode is what makes drawing onto the Canvas produce real pixels rather than an empty
 * image.
 */
package kr.co.veldazo.android.BarcodeTest;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.io.FileOutputStream;

import kr.co.veldazo.android.bbapi.BarcodeService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: Robolectric stands in for the phone. With the barcode-service stand-in running,
 * MainActivity is launched as the device's launcher would, and its screen is drawn to
 * target/screen.png. Run with: mvn -B test -Dtest=Launcher
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Launcher {

	/**
	 * Same MAIN/LAUNCHER intent a home screen sends, aimed explicitly at MainActivity;
	 * MainActivityTest reuses it so both start the activity identically.
	 */
	static Intent launcherIntent() {
		return new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName(RuntimeEnvironment.getApplication(), MainActivity.class.getName());
	}

	@Test
	public void launch() throws Exception {
		// Registered before the activity exists so any request broadcast sent during startup
		// already has a receiver.
		BarcodeService.start(RuntimeEnvironment.getApplication());
		MainActivity activity = Robolectric.buildActivity(MainActivity.class, launcherIntent()).setup().get();
		// Runs queued broadcasts and callbacks so the texts read below reflect the replies.
		shadowOf(Looper.getMainLooper()).idle();

		System.out.println(((TextView) activity.findViewById(R.id.statusTxt)).getText());
		System.out.println("Button: " + ((TextView) activity.findViewById(R.id.btn1)).getText());

		View screen = activity.getWindow().getDecorView();
		// Sized from the decor view after setup() laid it out.
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(bitmap));
		// Relative to the working directory, which under mvn is the project root.
		try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Screen: target/screen.png");
	}
}
