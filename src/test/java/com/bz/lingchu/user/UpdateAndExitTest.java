/*
 * Drives MainActivity under Robolectric through its start-up update offer and through the Back
 * key. offerUpdate raises the server's version through a system property and sets what the package
 * manager reports for the downloaded archive and for the installed app. It then starts the
 * activity and accepts the offer. The two update tests differ only in the archive's signer, which
 * decides whether an install intent follows. The exit test swaps in a SecurityManager so that
 * System.exit surfaces as an exception.
 */
package com.bz.lingchu.user;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;

import com.bz.lingchu.AppTest;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.api.CookbookApi;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.security.Permission;
import java.time.Duration;

/** The update offer MainActivity makes at its start, and leaving the app with Back. */
public class UpdateAndExitTest extends AppTest {

	/** Where the app saves the stand-in's APK (Robolectric gives each test its own storage folder). */
	private static File apk() {
		return new File(Environment.getExternalStorageDirectory(), "download/lingchu.apk");
	}

	@After
	public void sameVersionAgain() {
		System.clearProperty("backend.version");
	}

	/** The server offers version 2; the downloaded archive, as the package manager reads it, is signed by signer. */
	private static void offerUpdate(String signer) {
		System.setProperty("backend.version", "2");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PackageInfo archive = new PackageInfo();
		archive.packageName = RuntimeEnvironment.getApplication().getPackageName();
		archive.signatures = new Signature[] { new Signature(signer) };
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackageArchiveInfo(apk().getPath(), archive);
		// The installed app's own signatures are set to 0a0b, so an archive signed 0a0b matches it
		// and one signed 0c0d does not; that alone separates the two update tests.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo(archive.packageName).signatures =
				new Signature[] { new Signature("0a0b") };
		Robolectric.buildActivity(MainActivity.class).setup();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		assertEquals("软件更新", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle());
		assertEquals("检测到新版本，是否立即更新？", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		UserTabTest.confirm();
	}

	@Test
	public void newerVersionIsDownloadedAndHandedToTheInstaller() throws Exception {
		offerUpdate("0a0b");
		Intent[] install = new Intent[1];
		// The one-element array lets the lambda keep the intent it polled, since a lambda cannot
		// assign a local variable.
		waitFor(() -> (install[0] = nextIntent()) != null);
		assertEquals(Intent.ACTION_VIEW, install[0].getAction());
		assertEquals("application/vnd.android.package-archive", install[0].getType());
		// apk() as a string is its path, so the data must be a file URI of exactly that path.
		assertEquals("file://" + apk(), install[0].getDataString());
		assertArrayEquals(Files.readAllBytes(new File("stubs/server/files/download/lingchu.apk").toPath()), Files.readAllBytes(apk().toPath()));
	}

	@Test
	public void sameVersionOffersNothingAndAnApkOfAnotherSignerIsNotInstalled() throws Exception {
		Robolectric.buildActivity(MainActivity.class).setup();
		// a version check of one's own, made after the app's, comes back after it
		assertEquals(1, call(CookbookApi::getVersionInfo).getInt("version"));
		assertNull(ShadowAlertDialog.getLatestAlertDialog());

		offerUpdate("0c0d");
		AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
		waitFor(() -> !progress.isShowing());
		// Runs whatever the end of the download posted to the main thread, so any install attempt
		// has happened before the checks below.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(apk().length() > 0);
		assertNull(nextIntent());
	}

	private static void back(MainActivity main) {
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
	}

	@Test
	@SuppressWarnings("removal")
	public void backTwiceWithinOneAndAHalfSecondsEndsTheApp() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		back(main);
		assertEquals("再按一次退出程序", latestToast());
		// Worked timing: the first press is at 0 ms, and moving the clock 1600 ms passes the 1.5 s
		// window. The next press therefore counts as a first press again and shows the same hint
		// instead of exiting.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		ShadowToast.reset();
		back(main);
		assertEquals("再按一次退出程序", latestToast());
		// the JVM stays: the exit is refused and seen
		System.setSecurityManager(new SecurityManager() {
			// Allowing every other check keeps the test running and lets the finally block remove
			// this manager again.
			public void checkPermission(Permission perm) {
			}

			public void checkExit(int status) {
				throw new SecurityException("exit " + status);
			}
		});
		try {
			// Pressed at once after the second press, well inside the window, so the app calls
			// System.exit, which checkExit turns into an exception.
			back(main);
			fail("no exit");
		} catch (SecurityException e) {
			assertEquals("exit 0", e.getMessage());
		} finally {
			// Done in finally so that a failed assertion cannot leave exits blocked for later
			// tests; the clock is then moved past the window again.
			System.setSecurityManager(null);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1600));
		}
	}
}
