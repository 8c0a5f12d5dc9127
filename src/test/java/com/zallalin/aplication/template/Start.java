package com.zallalin.aplication.template;

import android.graphics.Bitmap;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

// The app's start: Robolectric, its host, opens the template chooser and writes its window to target/start.png
public class Start {

	public static void main(String[] args) {
		// JUnitCore runs Window as a test so Robolectric can supply the Android classes, then
		// exits the JVM with 0 only if the picture was written.
		JUnitCore.main(Window.class.getName());
	}

	@RunWith(RobolectricTestRunner.class)
	public static class Window {
		@Test
		public void show() throws Exception {
			Bitmap picture = AppSteps.draw(AppSteps.start().getWindow().getDecorView());
			// FileOutputStream throws if the target folder does not exist, so run this from the
			// project root.
			File file = new File("target/start.png").getAbsoluteFile();
			try (FileOutputStream out = new FileOutputStream(file)) {
				picture.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("The template chooser is drawn in " + file);
		}
	}
}
