/*
 * Drives Main as the launcher starts it. Main draws outputs, phone line, power and arm state from
 * the setting preferences and asks before each command. It sends the command by SMS to the stored
 * number with the stored password, then stores and redraws the result. All sends share the
 * 25-second gap kept under SMSdate, and a second send inside it is refused.
 */
package com.example.itr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Menu;
import android.widget.PopupMenu;

import org.junit.Test;

public class MainTest extends AppTest {

	@Test
	public void launcherOpensMainWithStoredState() throws Exception {
		device();
		// r2 and out2name are left unset to check the defaults: output 2 draws its inactive
		// on-image and the default label.
		store("r1", "on", "line", "on", "power", "off", "out1name", "در حیاط", "arm", "on", "armType", "call");
		Activity main = launch();
		assertTrue(main instanceof Main);
		assertNull(dialog());
		assertEquals(R.drawable.on2, image(main, R.id.imgON1));
		assertEquals(R.drawable.off1, image(main, R.id.imgOFF1));
		assertEquals(R.drawable.on1, image(main, R.id.imgON2));
		assertEquals("در حیاط", text(main, R.id.txtOut1));
		assertEquals("خروجی 2", text(main, R.id.txtOut2));
		assertEquals("تلفن وصل", text(main, R.id.txtphone));
		assertEquals("برق قطع", text(main, R.id.txtpower));
		assertEquals(R.drawable.arm2, image(main, R.id.imgArm));
		assertEquals(R.drawable.phone, image(main, R.id.imgArm2));
		// Main's refresh timer must be cancelled once the screen is destroyed.
		closeEnds(((Main) main).timer);
	}

	@Test
	public void firstRunAsksForSettings() throws Exception {
		// No Password is stored, so Main asks for settings as soon as it starts.
		store("PhoneNumber", "09121234567");
		launch();
		assertEquals("تنظیمات شماره تلفن و پسورد را وارد کنید", message(dialog()));
		yes();
		assertEquals(Settings.class.getName(), nextIntent().getComponent().getClassName());
	}

	@Test
	public void outputCommandIsConfirmedSentAndDrawn() throws Exception {
		device();
		Activity main = launch();
		click(main, R.id.imgON1);
		// Answering No sends nothing and leaves the image as it was.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNull(lastSms());
		assertEquals(R.drawable.on1, image(main, R.id.imgON1));

		click(main, R.id.imgON1);
		yes();
		// The command is *R1, then the password 1234, then on; the state is stored and drawn only
		// after Yes.
		assertEquals("09121234567 *R11234on", lastSms());
		assertEquals("on", prefs().getString("r1", ""));
		assertEquals(R.drawable.on2, image(main, R.id.imgON1));
	}

	@Test
	public void momentaryOutputIsDrawnOnAndStoredOff() throws Exception {
		device();
		Activity main = launch();
		click(main, R.id.imgMOM1);
		yes();
		// The momentary button sends NF. Output 1 is drawn on but stored off.
		assertEquals("09121234567 *R11234NF", lastSms());
		assertEquals(R.drawable.on2, image(main, R.id.imgON1));
		assertEquals("off", prefs().getString("r1", ""));
	}

	@Test
	public void armAndDisarm() throws Exception {
		device();
		Activity main = launch();
		click(main, R.id.imgArm);
		yes();
		assertEquals("09121234567 *AR1234", lastSms());
		assertEquals("on", prefs().getString("arm", ""));
		// Arming from the app stores armType anik and draws ic_launcher. An arm reported by call
		// draws the phone icon instead.
		assertEquals("anik", prefs().getString("armType", ""));
		assertEquals(R.drawable.ic_launcher, image(main, R.id.imgArm2));

		// The arm SMS started the gap, so it is cleared before disarming.
		gapOver();
		click(main, R.id.imgDisArm);
		yes();
		assertEquals("09121234567 *DI1234", lastSms());
		assertEquals("off", prefs().getString("arm", ""));
		assertEquals(R.drawable.disarm2, image(main, R.id.imgDisArm));
	}

	@Test
	public void outputStatusRequest() throws Exception {
		device();
		// $ and \ are special in Matcher replacement strings; the password must still reach the
		// SMS exactly as stored.
		store("Password", "1$2\\");
		Activity main = launch();
		click(main, "وضعیت خروجی ها");
		yes();
		assertEquals("09121234567 *CT1$2\\", lastSms());
	}

	@Test
	public void secondSendInsideTheGapIsRefused() throws Exception {
		device();
		Activity main = launch();
		click(main, R.id.imgON1);
		yes();
		click(main, R.id.imgOFF2);
		yes();
		// The refused send leaves the first SMS as the last one sent. It stores nothing for r2, so
		// the default off comes back.
		assertEquals("فاصله زمانی بین دو پیام باید حداقل 25 ثانیه باشد", message(dialog()));
		assertEquals("09121234567 *R11234on", lastSms());
		assertEquals("off", prefs().getString("r2", "off"));
	}

	@Test
	public void backAsksBeforeExit() throws Exception {
		device();
		Activity main = launch();
		main.onBackPressed();
		assertEquals("آیا می خواهید خارج شوید؟", message(dialog()));
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertFalse(main.isFinishing());
	}

	@Test
	public void menuSettingOpensMainMenu() throws Exception {
		device();
		Activity main = launch();
		// PopupMenu supplies a real Menu instance so the options callbacks can be called directly.
		Menu menu = new PopupMenu(main, null).getMenu();
		main.onCreateOptionsMenu(menu);
		main.onOptionsItemSelected(menu.findItem(R.id.menu_setting));
		assertTrue(next() instanceof MainMenu);
	}
}
