/*
 * Checks the login gate and the main menu. Main hands control to Login while Vars.Login is false,
 * and Login compares the typed text with the stored LoginPass. Each menu label starts one screen
 * and finishes the menu. The exit buttons of both screens are checked against the same intent
 * shape through assertExit.
 */
package com.example.itr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import org.junit.Test;

public class LoginMenuTest extends AppTest {

	@Test
	public void mainOpensLoginWhileNotLoggedIn() throws Exception {
		device();
		store("LoginPass", "55");
		Vars.Login = false;
		launch();
		// launch() starts Main, and Login appears only as the activity Main asked to start, so
		// next() builds it from that intent.
		assertTrue(next() instanceof Login);
	}

	@Test
	public void loginChecksThePassword() {
		store("LoginPass", "55");
		Vars.Login = false;
		Login login = start(Login.class);
		// A wrong password, 56 against the stored 55, shows the error and leaves both the screen
		// open and the flag false.
		type(login, R.id.txtLogin, "56");
		click(login, "ورود");
		assertEquals(View.VISIBLE, login.findViewById(R.id.txtError).getVisibility());
		assertFalse(login.isFinishing());
		assertFalse(Vars.Login);

		type(login, R.id.txtLogin, "55");
		click(login, "ورود");
		assertTrue(Vars.Login);
		assertTrue(login.isFinishing());
	}

	@Test
	public void loginWithoutPasswordClosesItself() {
		// No LoginPass is stored here, so Login sets the flag and finishes at once without asking.
		Vars.Login = false;
		assertTrue(start(Login.class).isFinishing());
		assertTrue(Vars.Login);
	}

	@Test
	public void loginExitAsksMainToEnd() {
		store("LoginPass", "55");
		click(start(Login.class), "خروج");
		assertExit(nextIntent());
	}

	/**
	 * Exit is asked of Main rather than done here. The intent must target Main, carry EXIT=true
	 * and have FLAG_ACTIVITY_CLEAR_TOP, so the screens above Main are dropped.
	 */
	static void assertExit(Intent intent) {
		assertEquals(Main.class.getName(), intent.getComponent().getClassName());
		assertTrue(intent.getBooleanExtra("EXIT", false));
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}

	@Test
	public void menuButtonsOpenTheirScreens() {
		String[][] screens = { { "وضعیت ورودی ها", "InStatus" }, { "نام خروجی ها", "OutNames" },
				{ "شماره ها", "Phones" }, { "متن پیامک ها", "EnSMStext" }, { "شارژ سیم کارت", "Charge" },
				{ "آنتن دهی", "Signal" }, { "تنظیمات", "Settings" }, { "راهنما", "Help" }, { "درباره ما", "AboutUs" } };
		for (String[] screen : screens) {
			// A fresh MainMenu is needed each round, because every click finishes the menu.
			MainMenu menu = start(MainMenu.class);
			click(menu, screen[0]);
			assertEquals("com.example.itr." + screen[1], nextIntent().getComponent().getClassName());
			assertTrue(menu.isFinishing());
		}
		click(start(MainMenu.class), "خروج");
		assertExit(nextIntent());
	}

	@Test
	public void aboutUsAndHelpShowTheirTexts() throws Exception {
		Activity about = open("درباره ما");
		assertTrue(about instanceof AboutUs);
		assertTrue(shown(about).contains("پیامک"));

		Activity help = open("راهنما");
		assertTrue(help instanceof Help);
		assertTrue(shown(help).contains("25 ثانیه"));
	}
}
