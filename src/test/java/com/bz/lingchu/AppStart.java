/*
 * Drives the app under Robolectric from its welcome screen to the main screen against the local
 * backend, and logs in when the app asks for it. It writes a PNG of each screen it reaches, and of
 * each of the five main tabs, to target/screens. The qualifiers fix the screen at 360×640 dp on
 * xhdpi, which is twice the density of mdpi, so each picture is 720×1280 pixels. Native graphics
 * mode makes drawing produce real pixels.
 */
package com.bz.lingchu;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The README's start (mvn test -Dtest=AppStart; not part of the suite): runs the app under Robolectric, its host,
 * from WelcomeActivity against the backend stand-in already running on this machine, follows the screens it opens
 * (on LoginActivity it logs in as -Dphone / -Dpassword, a seeded user by default) and saves a PNG of each screen it
 * reaches, and of each main tab, under target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AppTest.RealTabHost.class, AppTest.RealTabSpec.class}, qualifiers = "w360dp-h640dp-xhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

	private static final File SCREENS = new File("target/screens");

	@Test
	public void start() throws Exception {
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		SCREENS.mkdirs();
		Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		save(screen, "1-welcome");
		// Advances the main looper's clock by three seconds, so that delayed tasks posted within
		// that time run, such as one that opens the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		// Reading the intent removes it from the queue. The login screen is then built directly,
		// without that intent.
		if (AppTest.nextIntent().getComponent().getClassName().equals(LoginActivity.class.getName())) {
			screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
			AppTest.type(screen, R.id.login_et_username, System.getProperty("phone", "13800000001"));
			AppTest.type(screen, R.id.login_et_password, System.getProperty("password", "123456"));
			save(screen, "2-login");
			screen.findViewById(R.id.login_btn_login).performClick();
		}
		// Waits for the main screen that the login reply starts, then creates and shows it.
		MainActivity main = AppTest.next(MainActivity.class);
		for (int tab = 0; tab < 5; tab++) {
			MainActivity.tabHost.setCurrentTab(tab);
			settle();
			save(main, "3-main-tab" + tab);
		}
	}

	/** Lets the backend's replies and the images arrive. */
	private static void settle() throws InterruptedException {
		// About two seconds of real time in 50 ms steps. The main looper is drained at each step,
		// so replies posted from network threads get handled.
		for (int i = 0; i < 40; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
	}

	private static void save(Activity activity, String name) throws Exception {
		View root = activity.getWindow().getDecorView();
		// Uses the decor view's laid-out size, so the whole window, toolbar included, is captured.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + new File(SCREENS, name + ".png"));
	}
}
