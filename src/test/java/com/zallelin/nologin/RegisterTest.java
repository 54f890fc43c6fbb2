/*
 * Tests sign-up through RegisterActivity, whose requests run on a network thread and come back to
 * the main looper. Tests that call open start AccountServer before the screen is built; stopServer
 * shuts it down after each test. Verification codes are read from the text the server writes to
 * outbox. register and code poll: they sleep 20 ms and drain the main looper, up to 1000 rounds,
 * until a new toast or the awaited code appears. Other tests build the screen without a server, to
 * cover the paths that need none.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.StateListDrawable;
import android.view.MotionEvent;
import android.widget.Button;
import android.widget.EditText;

import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import accountserver.AccountServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Sign-up through RegisterActivity, against the stand-in account server. */
public class RegisterTest extends AppTest {
	/**
	 * Collects all the text the server writes; code() searches it for the codes.
	 */
	private final ByteArrayOutputStream outbox = new ByteArrayOutputStream();
	private AccountServer server;
	private RegisterActivity activity;

	private void open() throws Exception {
		// The PrintStream flushes automatically, so each line reaches outbox as soon as it is
		// printed.
		server = new AccountServer(8350, new PrintStream(outbox, true, "UTF-8"));
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
	}

	@After
	public void stopServer() {
		// Only tests that called open have a server to stop.
		if (server != null) {
			server.stop();
		}
	}

	private void fill(String account, String code, String password, String confirmation) {
		// The fields in order are account, code, password and confirmation; the field with the
		// email id takes the code.
		int[] ids = {R.id.editText_register_phone, R.id.editText_register_email, R.id.editText_register_pwd, R.id.editText_register_confimpwd};
		String[] values = {account, code, password, confirmation};
		for (int i = 0; i < ids.length; i++) {
			((EditText) activity.findViewById(ids[i])).setText(values[i]);
		}
	}

	/** The message of the next toast, once the network thread has had the server's answer. */
	private String register() throws InterruptedException {
		// Counting the toasts first means an older toast is not taken as the answer.
		int shown = ShadowToast.shownToastCount();
		activity.findViewById(R.id.button_toregister).performClick();
		for (int i = 0; i < 1000 && ShadowToast.shownToastCount() == shown; i++) {
			Thread.sleep(20);
			// The answer is posted to the main looper from the network thread, so the looper is
			// drained while waiting. After about 20 s the latest toast is returned anyway.
			idle();
		}
		return ShadowToast.getTextOfLatestToast();
	}

	/** Asks for a code and reads it from the server's outbox. */
	private String code(String account) throws InterruptedException {
		activity.findViewById(R.id.button_to_getSmsCode).performClick();
		// The account appears as the server got it, for example 0086-13800138000 for a phone
		// number under the zh locale.
		String prefix = "To " + account + ": your verification code is ";
		for (int i = 0; i < 1000 && !outbox.toString().contains(prefix); i++) {
			Thread.sleep(20);
			idle();
		}
		String sent = outbox.toString();
		// lastIndexOf picks the newest code sent to the account; trim drops the line end.
		return sent.substring(sent.lastIndexOf(prefix) + prefix.length()).trim();
	}

	@Test
	public void invalidFieldsShowTheirMessageAndSendNothing() throws Exception {
		open();
		// The three cases are: an empty account, a password the app rejects, and a confirmation
		// that differs; each one only shows its message.
		String[][] cases = {{"", "123456", "secret1", "secret1", "Please fill in every field"},
				{"a@b.com", "123456", "s!", "s!", activity.getString(R.string.psd_format_wrong)},
				{"a@b.com", "123456", "secret1", "secret2", "The passwords differ"}};
		for (String[] c : cases) {
			fill(c[0], c[1], c[2], c[3]);
			assertEquals(c[4], register());
			assertNull(ShadowDialog.getLatestDialog());
		}
		fill("", "", "", "");
		activity.findViewById(R.id.button_to_getSmsCode).performClick();
		assertEquals("Fill in your account first", ShadowToast.getTextOfLatestToast());
		// Asking for a code with no account shows a toast, and the server is never asked.
		assertTrue(outbox.toString().isEmpty());
	}

	@Test
	@Config(qualifiers = "zh")
	public void phoneSignUpWithCountryCode() throws Exception {
		open();
		fill("13800138000", "", "secret1", "secret1");
		String code = code("0086-13800138000");
		Button getCode = activity.findViewById(R.id.button_to_getSmsCode);
		assertFalse(getCode.isEnabled());
		// While it waits, the button is disabled and shows the seconds left followed by s.
		assertTrue(getCode.getText().toString().matches("\\d+s"));

		((EditText) activity.findViewById(R.id.editText_register_email)).setText(code);
		assertEquals("Sign up complete", register());
		assertEquals("+86", new SharePrefenceUtils(activity, SharePrefenceUtils.SP_NAME).getSpString("countryCode"));
		assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
		assertEquals("13800138000", shadowOf(activity).getResultIntent().getStringExtra("account"));
		// A successful sign-up stores the country code, returns the account with RESULT_OK and
		// closes the screen.
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill("13800138000", code, "secret1", "secret1");
		// Signing up the same number a second time is refused.
		assertEquals("This phone number is already registered", register());
	}

	@Test
	public void emailSignUpChecksTheCodeAndTheAccount() throws Exception {
		open();
		fill("ann@example.com", "", "secret1", "secret1");
		String code = code("ann@example.com");
		((EditText) activity.findViewById(R.id.editText_register_email)).setText(code.equals("000000") ? "000001" : "000000");
		assertEquals("Wrong verification code", register());
		((EditText) activity.findViewById(R.id.editText_register_email)).setText(code);
		assertEquals("Sign up complete", register());

		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill("ann@example.com", code, "secret1", "secret1");
		assertEquals("This email is already registered", register());
	}

	@Test
	public void fieldsShowAClearMarkAndTheirFocus() {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		EditText account = activity.findViewById(R.id.editText_register_phone);
		// An empty field shows no clear mark at its end.
		assertNull(account.getCompoundDrawables()[2]);
		account.setText("ann");
		assertNotNull(account.getCompoundDrawables()[2]);
		assertTrue(activity.findViewById(R.id.rl_register_ed_account).getBackground() instanceof StateListDrawable);

		activity.findViewById(R.id.editText_register_pwd).requestFocus();
		assertNull(account.getCompoundDrawables()[2]);
		// The focused field's row gets the StateListDrawable background and the clear mark; moving
		// focus away removes both.
		assertFalse(activity.findViewById(R.id.rl_register_ed_account).getBackground() instanceof StateListDrawable);
		assertTrue(activity.findViewById(R.id.rl_register_ed_pwd).getBackground() instanceof StateListDrawable);

		account.requestFocus();
		// A touch released two pixels from the right edge, over the clear mark, empties the field.
		account.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, account.getWidth() - 2, 5, 0));
		assertEquals("", account.getText().toString());
	}

	@Test
	public void serverDownIsAConnectionTimeout() throws Exception {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		fill("ann@example.com", "123456", "secret1", "secret1");
		// With no server running the request fails, and the screen reports it as Connection
		// timeout.
		assertEquals("Connection timeout", register());
	}

	@Test
	public void returnToLoginOpensItUnlessCalledFromIt() throws Exception {
		activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();
		activity.findViewById(R.id.tv_returnlogin).performClick();
		// Without isLogin, returning opens LoginActivity and closes this screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());

		activity = Robolectric.buildActivity(RegisterActivity.class, new Intent().putExtra("isLogin", true)).setup().get();
		activity.findViewById(R.id.tv_returnlogin).performClick();
		// With isLogin set, returning only closes this screen, leading back to the login that
		// opened it.
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertTrue(activity.isFinishing());
	}
}
