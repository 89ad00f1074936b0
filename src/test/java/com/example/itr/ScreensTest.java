/*
 * Covers the screens MainMenu opens: settings, output names, input status, signal, SIM charge,
 * phone numbers and SMS texts. Each screen is opened through its menu label and driven through its
 * fields and buttons. It is then checked by the SMS it sends and by what it leaves in the setting
 * preferences, often as read back by another screen such as Main. Screens that own a refresh timer
 * are closed at the end to check the timer is cancelled.
 */
package com.example.itr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.Spinner;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import org.junit.Test;

public class ScreensTest extends AppTest {

	@Test
	public void settingsSaveWhatTheNextSendUses() throws Exception {
		// device() is not called here, so the number and password come only from the typed fields.
		// The later status request from Main proves they were stored.
		Activity settings = open("تنظیمات");
		type(settings, R.id.edittxtNumber, "09351112222");
		type(settings, R.id.edittxtPassword, "4321");
		click(settings, R.id.btnOK);
		assertTrue(settings.isFinishing());
		click(launch(), "وضعیت خروجی ها");
		yes();
		assertEquals("09351112222 *CT4321", lastSms());
	}

	@Test
	public void settingsChangeDevicePassword() throws Exception {
		device();
		Activity settings = open("تنظیمات");
		type(settings, R.id.txtNewPass, "9999");
		click(settings, R.id.btnChange);
		yes();
		// *PS carries the old password 1234 and then the new one 9999. Afterwards the stored
		// password is empty; SmsReceiverTest shows a new pass reply storing it again.
		assertEquals("09121234567 *PS12349999", lastSms());
		assertEquals("", prefs().getString("Password", null));
	}

	@Test
	public void settingsStoreLoginPassword() throws Exception {
		Activity settings = open("تنظیمات");
		type(settings, R.id.txtNewLoginPass, "77");
		click(settings, "ذخیره رمز ورود");
		// The login password is kept apart from the device password, under LoginPass.
		assertEquals("77", prefs().getString("LoginPass", ""));
	}

	@Test
	public void systemResetAfterBothConfirmations() throws Exception {
		device();
		Activity settings = open("تنظیمات");
		// Reset needs two confirmations; after the first Yes nothing has been sent yet.
		click(settings, R.id.btnReset);
		yes();
		assertNull(lastSms());
		yes();
		assertEquals("09121234567 *RS1234", lastSms());
	}

	@Test
	public void softwareResetClearsSettingsOutsideTheGap() throws Exception {
		device();
		// SMSdate 20 s ahead keeps the gap closed, so the first soft reset is refused and the
		// settings survive.
		prefs().edit().putLong("SMSdate", System.currentTimeMillis() + 20000).commit();
		Activity settings = open("تنظیمات");
		click(settings, R.id.btnResetSoft);
		yes();
		assertEquals("فاصله زمانی بین دو پیام باید حداقل 25 ثانیه باشد", message(dialog()));
		assertEquals("1234", prefs().getString("Password", ""));

		gapOver();
		click(settings, R.id.btnResetSoft);
		yes();
		// Outside the gap the soft reset clears every stored key, the device number and password
		// included, and closes the screen.
		assertTrue(prefs().getAll().isEmpty());
		assertTrue(settings.isFinishing());
	}

	@Test
	public void outputNamesShowOnMain() throws Exception {
		device();
		Activity names = open("نام خروجی ها");
		type(names, R.id.txtOut1, "در");
		type(names, R.id.txtOut2, "چراغ");
		click(names, "ذخیره");
		Activity main = launch();
		// Main reads the names saved here into its output labels.
		assertEquals("در", text(main, R.id.txtOut1));
		assertEquals("چراغ", text(main, R.id.txtOut2));
	}

	@Test
	public void inputStatusShowsAndRequests() throws Exception {
		device();
		// in2 is left unset to check its default text.
		store("in1", "باز", "in3", "باز");
		Activity inputs = open("وضعیت ورودی ها");
		assertEquals("باز", text(inputs, R.id.txtIn1));
		assertEquals("بسته", text(inputs, R.id.txtIn2));
		assertEquals("باز", text(inputs, R.id.txtIn3));
		click(inputs, "درخواست وضعیت ورودی ها");
		yes();
		assertEquals("09121234567 *CZ1234", lastSms());
		closeEnds(((InStatus) inputs).timer);
	}

	@Test
	public void signalShowsLevelAndRequestsUpdate() throws Exception {
		device();
		// Signal is stored as a float: 16 draws s4 here, while 20 draws s5 in SmsReceiverTest.
		prefs().edit().putFloat("Signal", 16).commit();
		Activity signal = open("آنتن دهی");
		assertEquals(R.drawable.s4, image(signal, R.id.imgSignal));
		click(signal, "به روز رسانی آنتن");
		// The waiting text shows as soon as the button is pressed, before the confirmation is
		// answered.
		assertEquals("لطفا منتظر بمانید...", text(signal, R.id.txtDate));
		yes();
		assertEquals("09121234567 *AN1234", lastSms());
		closeEnds(((Signal) signal).timer);
	}

	@Test
	public void chargeRemembersThePanel() throws Exception {
		Activity charge = open("شارژ سیم کارت");
		// Picking a panel shows it and hides the other. The choice is remembered, so a new Charge
		// screen opens on the same panel with its background.
		click(charge, R.id.imgbtnMci);
		assertEquals(View.VISIBLE, charge.findViewById(R.id.llMci).getVisibility());
		assertEquals(View.GONE, charge.findViewById(R.id.llIrancell).getVisibility());
		charge = open("شارژ سیم کارت");
		assertEquals(View.VISIBLE, charge.findViewById(R.id.llMci).getVisibility());
		assertEquals(R.drawable.bgmci, shadowOf(charge.findViewById(R.id.llmain).getBackground()).getCreatedFromResId());
		closeEnds(((Charge) charge).timer);
	}

	@Test
	public void chargeQueriesAndTopUps() throws Exception {
		device();
		Activity charge = open("شارژ سیم کارت");
		click(charge, R.id.imgbtnIrancell);
		// Each row holds a button label, the code typed and the expected text after the number.
		// Queries need no code. For the second operator, the two-digit field after the password
		// changes with the code's length: 13 digits give 20 and 12 give 22.
		String[][] sends = { { "استعلام موجودی ایرانسل", "", "*CH123407*141*1#" },
				{ "استعلام موجودی همراه اول", "", "*CH123408*140*11#" },
				{ "شارژ ایرانسل", "1234567890123", "*CH123422*141*1234567890123#" },
				{ "شارژ همراه اول", "1234567890123", "*CH123420*140*#1234567890123#" },
				{ "شارژ همراه اول", "123456789012", "*CH123422*140*#123456789012#" } };
		for (String[] send : sends) {
			// Each send starts the gap, so it is cleared before the next one.
			gapOver();
			// Both code fields get the same value, so only the row's button decides which field is
			// read.
			type(charge, R.id.txtIrancell, send[1]);
			type(charge, R.id.txtMci, send[1]);
			click(charge, send[0]);
			yes();
			assertEquals("09121234567 " + send[2], lastSms());
		}
		// A charge send sets ChargeSMSdate in the future. During that window other replies are
		// kept as ChargeTXT, as SmsReceiverTest shows.
		assertTrue(prefs().getLong("ChargeSMSdate", 0) > System.currentTimeMillis());
	}

	@Test
	public void phoneTabsSwitchTableSpinnerAndBackground() throws Exception {
		Activity phones = open("شماره ها");
		assertEquals(View.VISIBLE, phones.findViewById(R.id.tblSMS).getVisibility());
		// Switching to the GSM tab hides the SMS table, shows the GSM table, fills the number
		// spinner with ten entries and swaps the background.
		click(phones, R.id.btnGSM);
		assertEquals(View.GONE, phones.findViewById(R.id.tblSMS).getVisibility());
		assertEquals(View.VISIBLE, phones.findViewById(R.id.tblGSM).getVisibility());
		assertEquals(10, ((Spinner) phones.findViewById(R.id.spnNum)).getAdapter().getCount());
		assertEquals(R.drawable.bggsm, shadowOf(phones.findViewById(R.id.llmain2).getBackground()).getCreatedFromResId());
		closeEnds(((Phones) phones).timer);
	}

	@Test
	public void phoneNumberIsSentStoredAndShown() throws Exception {
		device();
		Activity phones = open("شماره ها");
		((Spinner) phones.findViewById(R.id.spnNum)).setSelection(3);
		// Slot 3 is chosen above. The command is *SA, the password, the slot digit, then the
		// number.
		type(phones, R.id.txtNumber, "09127654321");
		click(phones, "ارسال شماره");
		// Answering No stores nothing for slot 3.
		answer(AlertDialog.BUTTON_NEGATIVE);
		assertNull(prefs().getString("SA3", null));
		click(phones, "ارسال شماره");
		yes();
		assertEquals("09121234567 *SA1234309127654321", lastSms());
		assertEquals("09127654321", prefs().getString("SA3", ""));
		// Row 3 of the SMS table shows what is stored for slot 3.
		TableRow row = (TableRow) ((TableLayout) phones.findViewById(R.id.tblSMS)).getChildAt(3);
		assertEquals("09127654321", ((TextView) row.getChildAt(0)).getText().toString());

		gapOver();
		// The list request must also pass $ and \ through unchanged.
		store("Password", "1$2\\");
		click(phones, "درخواست فهرست شماره ها");
		yes();
		assertEquals("09121234567 *CA1$2\\", lastSms());
	}

	@Test
	public void smsTextLimitCounterAndSend() throws Exception {
		device();
		Activity texts = open("متن پیامک ها");
		// The first entry allows 40 characters, and the counter reads remaining/limit.
		assertEquals("40/40", text(texts, R.id.txtCount));
		((Spinner) texts.findViewById(R.id.spnEnsmsText)).setSelection(1);
		// idle lets the spinner's selection callback run, which switches the limit to 10 and the
		// current text to Zone1.
		idle();
		assertEquals("10/10", text(texts, R.id.txtCount));
		assertEquals("Zone1", text(texts, R.id.txtCurrent));
		type(texts, R.id.txtText, "Door of the yard");
		// Typing 16 characters keeps only the first 10, leaving 0 of 10. Entry 1 sends *Z1, and
		// the current text becomes what was sent.
		assertEquals("Door of th", text(texts, R.id.txtText));
		assertEquals("0/10", text(texts, R.id.txtCount));
		click(texts, "ارسال");
		yes();
		assertEquals("09121234567 *Z11234Door of th", lastSms());
		assertEquals("Door of th", text(texts, R.id.txtCurrent));
	}
}
