package com.example.pridetro;

import static com.example.pridetro.AppDriver.shownTexts;
import static com.example.pridetro.AppDriver.text;
import static com.example.pridetro.AppDriver.waitUntil;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The start (`mvn -B test -Dtest=StartApp`): does the host's part and no more. It starts the backend
 * stand-in, launches the launcher activity as the launcher intent does, runs the main looper until the
 * home tab has its answer and its banner, then prints the texts shown and writes the screen's picture
 * to target/screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		Activity main = AppDriver.start();
		waitUntil("the home tab's answer", () -> text(main, R.id.tv_total_register_people).matches("\\d+人"));
		// A banner image that still shares the placeholder's constant state has not had its
		// picture loaded.
		Drawable.ConstantState placeholder = main.getResources().getDrawable(R.drawable.sukedai).getConstantState();
		ViewGroup banner = (ViewGroup) main.findViewById(R.id.home_viewflow);
		waitUntil("the banner's images", () -> {
			for (int i = 0; i < banner.getChildCount(); i++) {
				ImageView image = (ImageView) banner.getChildAt(i).findViewById(R.id.image);
				if (image.getDrawable().getConstantState() == placeholder) {
					return false;
				}
			}
			// An empty banner does not count as loaded, since the loop passes trivially with no
			// children.
			return banner.getChildCount() > 0;
		});
		System.out.println("Shown on " + main.getClass().getSimpleName() + ":");
		for (String text : shownTexts(main)) {
			System.out.println("  " + text);
		}
		View screen = main.getWindow().getDecorView();
		// Drawn at the decor view's laid-out size. The qualifiers give 360x640 dp at xhdpi, that
		// is 720x1280 pixels.
		Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		screen.draw(new Canvas(picture));
		// The path is relative to the working directory, so the file lands under the build's
		// target directory.
		File file = new File("target/screen.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			// PNG is lossless, so the quality of 100 has no effect.
			picture.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("Picture: " + file.getAbsolutePath());
	}
}
