/*
 * Checks which screen WelcomeActivity moves on to. Each test writes, or leaves out, a row in
 * tb_user, launches the welcome screen, lets three seconds of main looper time pass, and then
 * expects MainActivity or LoginActivity.
 */
package com.bz.lingchu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;

import com.bz.lingchu.activity.LoginActivity;
import com.bz.lingchu.activity.MainActivity;
import com.bz.lingchu.activity.WelcomeActivity;
import com.bz.lingchu.util.DatabaseHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The launcher screen logs in with the saved login row, or opens LoginActivity. */
public class StartTest extends AppTest {

	/**
	 * Inserts one userName/userPwd row into tb_user, the same row that LoginTest.savedLogin reads
	 * back.
	 */
	private static void saveLogin(String phone, String password) {
		SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), null).getWritableDatabase();
		ContentValues row = new ContentValues();
		row.put("userName", phone);
		row.put("userPwd", password);
		db.insert("tb_user", null, row);
	}

	private static void launch() {
		Robolectric.buildActivity(WelcomeActivity.class).setup();
		// Moves the main looper clock forward three seconds, so that delayed work posted by the
		// welcome screen runs before the test looks for the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
	}

	@Test
	public void savedLoginOpensMainWithFiveTabs() {
		saveLogin("13800000002", "123456");
		launch();
		MainActivity main = next(MainActivity.class);
		assertEquals("13800000002", AppContext.getInstance().getUser().getPhone());
		// Five tabs on the main screen.
		assertEquals(5, main.tabHost.getTabWidget().getTabCount());
	}

	@Test
	public void noSavedLoginOrAWrongOneOpensLogin() {
		launch();
		next(LoginActivity.class);
		// The wrong row is written only after the first launch, so the first launch has no saved
		// row at all and the second has one with a bad password.
		saveLogin("13800000002", "wrong");
		launch();
		next(LoginActivity.class);
	}
}
