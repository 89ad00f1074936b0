/*
 * Feeds text messages to the app as SMS_RECEIVED broadcasts built from hand-made PDUs. It checks
 * what the receiver stores in the setting preferences, the toasts it shows, and what Main,
 * InStatus, Phones, Signal and Charge then display. Messages from the stored device number change
 * state. A message from another number is only appended to LastSMS.
 */
package com.example.itr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class SmsReceiverTest extends AppTest {

	/** A GSM SMS-DELIVER PDU in the 7-bit alphabet, whose ASCII letters, digits and signs used here keep their codes. */
	static byte[] pdu(String from, String text) {
		// The plus sign only chooses the address type; the digits are packed without it.
		String digits = from.replace("+", "");
		// There are 14 fixed octets: SMSC length, first octet, address length, address type, PID,
		// DCS, seven timestamp octets and user data length. Two digits fit per octet and seven
		// bits per character, rounded up. For example, +989121234567 with an 8-character text
		// gives 14 + 6 + 7 = 27.
		byte[] pdu = new byte[14 + (digits.length() + 1) / 2 + (text.length() * 7 + 7) / 8];
		// pdu[0] stays 0, meaning no service centre address.
		int p = 1;
		pdu[p++] = 0x04;
		// The address length counts digits, not octets.
		pdu[p++] = (byte) digits.length();
		pdu[p++] = (byte) (from.startsWith("+") ? 0x91 : 0x81);
		// Digits go in swapped pairs, low nibble first, and an odd count pads the last high nibble
		// with F. For example, 12345 packs as 0x21, 0x43, 0xF5.
		for (int i = 0; i < digits.length(); i += 2) {
			int high = i + 1 < digits.length() ? digits.charAt(i + 1) - '0' : 0xF;
			pdu[p++] = (byte) ((high << 4) | (digits.charAt(i) - '0'));
		}
		// PID and DCS stay 0, and a zero DCS selects the GSM 7-bit default alphabet.
		p += 2;
		for (int i = 0; i < 7; i++)
			pdu[p++] = 0x11;
		// The user data length counts characters (septets), not octets.
		pdu[p++] = (byte) text.length();
		for (int i = 0; i < text.length(); i++) {
			// Character i starts at bit 7*i of the packed user data.
			int bit = i * 7, c = text.charAt(i);
			pdu[p + bit / 8] |= (byte) (c << (bit % 8));
			// A character spills into the next octet when it starts above bit 1. For i = 1, bit 7
			// puts its lowest bit at the top of octet 0 and the other six, c >> 1, into octet 1.
			if (bit % 8 > 1)
				pdu[p + bit / 8 + 1] |= (byte) (c >> (8 - bit % 8));
		}
		return pdu;
	}

	static void receive(String from, String text) {
		Intent intent = new Intent("android.provider.Telephony.SMS_RECEIVED");
		intent.putExtra("pdus", new Object[] { pdu(from, text) });
		// idle runs the receiver queued on the main looper before the test reads its effects.
		app().sendBroadcast(intent);
		idle();
	}

	static void receive(String text) {
		// The stored number is 09121234567, so this sender in international form must still count
		// as the device.
		receive("+989121234567", text);
	}

	@Test
	public void zoneReportShowsOnInStatus() throws Exception {
		device();
		// Here the sender is in the stored national form.
		receive("09121234567", "zone1: close zone2: open zone3: close zone4: open");
		Activity inputs = open("وضعیت ورودی ها");
		assertEquals("بسته", text(inputs, R.id.txtIn1));
		assertEquals("باز", text(inputs, R.id.txtIn2));
		assertEquals("باز", text(inputs, R.id.txtIn4));
		// The toast lists every zone, each line ending in \n\r.
		assertEquals("زون 1 بسته\n\rزون 2 باز\n\rزون 3 بسته\n\rزون 4 باز\n\r", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void systemStatusShowsOnMain() throws Exception {
		device();
		// arm by c plus a number stores armType call and that number as armInfo. Main shows
		// armInfo beside the phone icon.
		receive("system: arm by c09351112222 power: on line: off r1: on r2: off sig: 20");
		assertEquals("on", prefs().getString("arm", ""));
		assertEquals("call", prefs().getString("armType", ""));
		assertEquals("09351112222", prefs().getString("armInfo", ""));
		Activity main = launch();
		assertEquals("برق وصل", text(main, R.id.txtpower));
		assertEquals("تلفن قطع", text(main, R.id.txtphone));
		assertEquals(R.drawable.on2, image(main, R.id.imgON1));
		assertEquals(R.drawable.off2, image(main, R.id.imgOFF2));
		assertEquals(R.drawable.phone, image(main, R.id.imgArm2));
		assertEquals("09351112222", text(main, R.id.txtArm));
	}

	@Test
	public void powerAndLineNotices() {
		device();
		// Starting from power on and line off, each notice flips its key and shows a toast.
		store("power", "on", "line", "off");
		receive("disconnect power");
		assertEquals("off", prefs().getString("power", ""));
		assertEquals("برق قطع", ShadowToast.getTextOfLatestToast());
		receive("connect line");
		assertEquals("on", prefs().getString("line", ""));
		assertEquals("خط تلفن وصل", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void relayList() {
		device();
		// sys= arm sets the arm key alongside the relay states.
		receive("r1=on r2=off r3=off r4=off r5=off r6=off sys= arm");
		assertEquals("on", prefs().getString("r1", ""));
		assertEquals("off", prefs().getString("r2", ""));
		assertEquals("on", prefs().getString("arm", ""));
	}

	@Test
	public void numberListsShowOnPhones() throws Exception {
		device();
		// s lines fill SA keys by their index and stamp PhoneDate. A la line fills an LA key,
		// which the Phones screen shows on its phone tab.
		receive("s0:09121111111\r\ns1:09122222222\r\n");
		assertEquals("09121111111", prefs().getString("SA0", ""));
		assertEquals("09122222222", prefs().getString("SA1", ""));
		assertTrue(prefs().getString("PhoneDate", "").length() > 0);
		receive("la3: 09123334444");
		assertEquals("09123334444", prefs().getString("LA3", ""));
		Activity phones = open("شماره ها");
		click(phones, R.id.btnPhone);
		assertTrue(shown(phones).contains("09123334444"));
	}

	@Test
	public void signalReplyShowsOnSignal() throws Exception {
		device();
		// +csq: 20,0 stores 20 as Signal, stamps SignalDate and later draws s5; a lower reading
		// replaces it.
		receive("+csq: 20,0");
		assertEquals(20f, prefs().getFloat("Signal", 0), 0);
		assertTrue(prefs().getString("SignalDate", "").length() > 0);
		assertEquals("آنتن دهی خیلی خوب", ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.s5, image(open("آنتن دهی"), R.id.imgSignal));
		receive("+csq: 5,0");
		assertEquals(5f, prefs().getFloat("Signal", 0), 0);
	}

	@Test
	public void newPasswordIsUsedByTheNextSend() throws Exception {
		device();
		// A new pass reply replaces the stored password, and the next command carries the new one.
		receive("new pass: 9999");
		assertEquals("9999", prefs().getString("Password", ""));
		click(open("وضعیت ورودی ها"), "درخواست وضعیت ورودی ها");
		yes();
		assertEquals("09121234567 *CZ9999", lastSms());
	}

	@Test
	public void otherTextIsKeptOnlyWhileAChargeRequestIsPending() throws Exception {
		device();
		// Unrecognised text is dropped while no charge request is pending. With ChargeSMSdate 50 s
		// ahead, it is appended to ChargeTXT with a newline and shown by Charge.
		receive("your balance is 5000");
		assertNull(prefs().getString("ChargeTXT", null));
		prefs().edit().putLong("ChargeSMSdate", System.currentTimeMillis() + 50000).commit();
		receive("your balance is 5000");
		assertEquals("your balance is 5000\n", prefs().getString("ChargeTXT", ""));
		assertTrue(shown(open("شارژ سیم کارت")).contains("your balance is 5000"));
	}

	@Test
	public void otherNumbersAreOnlyLogged() {
		device();
		receive("+989350000000", "disconnect power");
		// The sender and text are logged as sender, \n\r, text, \n, with no state change and no
		// toast.
		assertEquals("+989350000000\n\rdisconnect power\n", prefs().getString("LastSMS", ""));
		assertNull(prefs().getString("power", null));
		assertNull(ShadowToast.getTextOfLatestToast());
	}
}
