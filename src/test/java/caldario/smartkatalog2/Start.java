/*
 * Turns Hostitel's network and catalogue on, then follows the app's chain of activities. Each
 * activity Hostitel.dalsi returns becomes the current one until none follows. It waits 500 ms
 * after each so the screen has loaded before it is printed.
 */
package caldario.smartkatalog2;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start example (README): launches Titulsk as the phone's launcher would, lets its timer hand
 * over, creates each activity the app starts next, prints every screen it reaches and saves the
 * last one as target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

	@Test
	public void spustit() throws Exception {
		Hostitel.sit(true);
		Hostitel.katalog();
		Activity a = Robolectric.buildActivity(Titulsk.class).setup().get();
		System.out.println(Hostitel.obrazovka(a));
		Hostitel.pockej(3300);
		// Asks the current activity, not the first, for its successor, so the loop ends at the
		// first screen that starts nothing.
		for (Activity dalsi = Hostitel.dalsi(a); dalsi != null; dalsi = Hostitel.dalsi(a)) {
			a = dalsi;
			Hostitel.pockej(500);
			System.out.println("\n" + Hostitel.obrazovka(a));
		}
		View v = a.getWindow().getDecorView();
		// The bitmap takes the decor view's laid-out size; native graphics mode makes the drawing
		// produce real pixels.
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		v.draw(new Canvas(b));
		// FileOutputStream throws FileNotFoundException if the target directory does not exist.
		File png = new File("target/start.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			// PNG is lossless, so the quality value 100 is ignored.
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("\nObrazovka uložena do " + png.getPath());
	}
}
