/*
 * Drives MainActivity end to end under Robolectric against the barcode service receiver, asserting
 * on the texts the activity shows. Each test gets a newly registered service and a launched
 * activity, then clicks buttons, types into fields and idles the main looper so request
 * broadcasts, service replies and the activity's callback handling all finish before assertions.
 * The service instance holds handle, state, trigger sequence and parameters, so tests needing an
 * open scanner call open() first. Some tests forge callbacks with sendBroadcast or unregister the
 * service so requests go unanswered.
 */
package kr.co.veldazo.android.BarcodeTest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.view.menu.MenuBuilder;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import kr.co.veldazo.android.bbapi.BarcodeService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemProperties;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	/**
	 * Prefix of the callback actions the service sends; appending a suffix forges a reply, and the
	 * destroy test looks for it in registered filters.
	 */
	private static final String CALLBACK = "kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_";

	private Application app;
	private BarcodeService service;
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void launch() {
		app = RuntimeEnvironment.getApplication();
		// Started before the activity is built so its first requests reach a receiver.
		service = BarcodeService.start(app);
		controller = Robolectric.buildActivity(MainActivity.class, Launcher.launcherIntent()).setup();
		activity = controller.get();
		idle();
	}

	/**
	 * Broadcasts are delivered through the main looper, so without this the receivers have not run
	 * when the views are read.
	 */
	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/**
	 * Idling after the click lets the request, the service reply and the activity's update all
	 * complete before the caller asserts.
	 */
	private void click(int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private void type(int id, String value) {
		((EditText) activity.findViewById(id)).setText(value);
	}

	/**
	 * Counts every broadcast sent from the app, service replies included, so an unchanged count
	 * shows nothing was sent at all.
	 */
	private int sentCount() {
		return shadowOf(app).getBroadcastIntents().size();
	}

	/**
	 * An empty field and then the non-numeric "abc" must each give their toast, and the equal
	 * counts prove neither reached the service.
	 */
	private void assertInputIsChecked(int field, int button) {
		int sent = sentCount();
		type(field, "");
		click(button);
		assertEquals("Please input parameter", ShadowToast.getTextOfLatestToast());
		type(field, "abc");
		click(button);
		assertEquals("Please input number", ShadowToast.getTextOfLatestToast());
		assertEquals(sent, sentCount());
	}

	/**
	 * On a fresh service the first open gets handle 1, which later assertions expect.
	 */
	private void open() {
		click(R.id.btn1);
		assertEquals("Status : STATUS_OPEN", text(R.id.statusTxt));
	}

	@Test
	public void launchShowsTheScreen() {
		assertEquals("BarcodeTest", activity.getSupportActionBar().getTitle());
		assertEquals("Status : STATUS_CLOSE", text(R.id.statusTxt));
		assertEquals("Open", text(R.id.btn1));
		assertEquals("Get Status", text(R.id.btn2));
		assertEquals("SetTrigger:On", text(R.id.btn3));
		assertEquals("SetTrigger:Off", text(R.id.btn4));
		assertEquals("Set Parameter", text(R.id.btn5));
		assertEquals("Get Parameter", text(R.id.btn6));
		assertEquals("Result", text(R.id.resultTitle));
		Spinner spinner = activity.findViewById(R.id.spinner2);
		assertEquals(6, spinner.getCount());
		assertEquals("Prefix", spinner.getItemAtPosition(0));
		assertEquals("Illumination", spinner.getItemAtPosition(5));
	}

	@Test
	public void openShowsProgressThenOpenAndCloseCloses() {
		// Clicked without idling so the progress dialog can be seen before the reply is processed;
		// idling then delivers the success and dismisses it.
		activity.findViewById(R.id.btn1).performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Status : STATUS_OPEN", text(R.id.statusTxt));
		assertEquals("Close", text(R.id.btn1));

		click(R.id.btn1);
		assertEquals("Status : STATUS_CLOSE", text(R.id.statusTxt));
		assertEquals("Open", text(R.id.btn1));
		assertEquals("Success : 200", text(R.id.successTxt));
	}

	@Test
	public void openWithNoAnswerTimesOut() throws Exception {
		// Without the service receiver no reply comes, so only the activity's timeout can end the
		// wait.
		app.unregisterReceiver(service);
		click(R.id.btn1);
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Real time must pass here before idling lets the timeout handling run and update the
		// texts.
		Thread.sleep(5500);
		idle();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Failed result : Try open timeout", text(R.id.successTxt));
	}

	@Test
	public void getStatusShowsTheServiceStatus() {
		open();
		click(R.id.btn2);
		// Id 1 is the handle the service issued on this test's open.
		assertEquals("Current Status : STATUS_OPEN / id : 1", text(R.id.resultTxt));
		assertEquals("Status : STATUS_OPEN", text(R.id.statusTxt));
		click(R.id.btn1);
		assertEquals("Success : 200", text(R.id.successTxt));
	}

	@Test
	public void triggerOnAndOff() {
		open();
		click(R.id.btn3);
		assertEquals("Status : STATUS_TRIGGER_ON", text(R.id.statusTxt));
		click(R.id.btn4);
		assertEquals("Status : STATUS_OPEN", text(R.id.statusTxt));
	}

	@Test
	public void scanShowsDecodedData() throws Exception {
		open();
		// The trigger is still off, so the service drops this scan and the result text still holds
		// what the open left there.
		service.scan("ABC".getBytes("US-ASCII"), 3);
		idle();
		assertEquals("BARCODE_OPEN", text(R.id.resultTxt));

		click(R.id.btn3);
		// The result shows only the last scan; count 2 covers both, and seq 400 is the sequence
		// the activity sent with its trigger request, which the service echoes on every scan.
		service.scan("ABC".getBytes("US-ASCII"), 3);
		// Passes only if the activity decodes these bytes as Shift-JIS.
		service.scan("バーコード".getBytes("Shift-JIS"), 7);
		idle();
		assertEquals("[BarcodeDecodingData handle : 1 / count : 2 / seq : 400]\n"
				+ "[Symbology] : 7\n[Data] : バーコード", text(R.id.resultTxt));
	}

	@Test
	public void setParameterChecksInputAndService() {
		open();
		assertInputIsChecked(R.id.edit1, R.id.btn5);

		// The service rejects the non-ASCII value with -10 and echoes the request's sequence, 600.
		type(R.id.edit1, "502");
		type(R.id.edit2, "é");
		click(R.id.btn5);
		assertEquals("SET_PARAMETER failed:exceed range of ascii code", text(R.id.resultTxt));
		assertEquals("Failed result : -10 / seq : 600", text(R.id.successTxt));

		// Edit1 still holds 502, so only the value differs from the failed attempt.
		type(R.id.edit2, "1");
		click(R.id.btn5);
		assertEquals("SET_PARAMETER success", text(R.id.resultTxt));
	}

	@Test
	public void getParameterChecksInputAndShowsTheValue() {
		open();
		assertInputIsChecked(R.id.edit3, R.id.btn6);

		// Parameters start as empty strings, so a value is set first to make the get result
		// checkable.
		type(R.id.edit1, "504");
		type(R.id.edit2, "on");
		click(R.id.btn5);
		type(R.id.edit3, "504");
		click(R.id.btn6);
		assertEquals("Get parameter result\nparameter : 504 / value : on", text(R.id.resultTxt));
	}

	@Test
	public void spinnersFillTheirIdFields() {
		((Spinner) activity.findViewById(R.id.spinner1)).setSelection(3);
		((Spinner) activity.findViewById(R.id.spinner2)).setSelection(5);
		idle();
		assertEquals("503", text(R.id.edit1));
		assertEquals("505", text(R.id.edit3));
	}

	@Test
	public void requestFailuresShowTheirMessages() {
		// Each row holds a failure code, the expected success text and the expected status; per
		// these rows -2, -6 and -8 keep the scanner open while -7, -5, -4 and -3 close it.
		String[][] cases = {
				{"-2", "Failed result : Not Supoorted / seq : 600", "STATUS_OPEN"},
				{"-6", "Failed result : Decode Timeout / seq : 600", "STATUS_OPEN"},
				{"-8", "Failed result : Already opened / seq : 600", "STATUS_OPEN"},
				{"-7", "Failed result : Use Timeout / seq : 600", "STATUS_CLOSE"},
				{"-5", "Failed result : Battery low / seq : 600", "STATUS_CLOSE"},
				{"-4", "Failed result : -4 / seq : 600", "STATUS_CLOSE"},
				{"-3", "Failed result : -3 / seq : 600", "STATUS_CLOSE"},
		};
		open();
		// Nothing reopens between rows, so the rows that keep it open must come before the first
		// row that closes it.
		for (String[] c : cases) {
			app.sendBroadcast(new Intent(CALLBACK + "REQUEST_FAILED")
					.putExtra("EXTRA_INT_DATA2", Integer.parseInt(c[0])).putExtra("EXTRA_INT_DATA3", 600));
			idle();
			assertEquals(c[1], text(R.id.successTxt));
			assertEquals("Status : " + c[2], text(R.id.statusTxt));
		}
	}

	@Test
	public void pauseClosesAndResumeReopens() {
		open();
		// Pause should close the scanner and resume reopen it, ending with the text "Success :
		// 100".
		controller.pause();
		idle();
		controller.resume();
		idle();
		assertEquals("Success : 100", text(R.id.successTxt));
		assertEquals("Status : STATUS_OPEN", text(R.id.statusTxt));
		assertEquals("Close", text(R.id.btn1));
	}

	@Test
	public void menuItemsFollowThePropertiesAndStartTheirApps() {
		// A new MenuBuilder each time, since onCreateOptionsMenu adds items to whatever menu it is
		// given.
		MenuBuilder menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertFalse(menu.getItem(0).isVisible());
		assertFalse(menu.getItem(1).isVisible());

		// With both properties set, both items become visible.
		ShadowSystemProperties.override("persist.vendor.bluebird.sdckey", "key");
		ShadowSystemProperties.override("ro.vendor.bluebird.barcode", "1");
		menu = new MenuBuilder(activity);
		activity.onCreateOptionsMenu(menu);
		activity.onPrepareOptionsMenu(menu);
		assertTrue(menu.getItem(0).isVisible());
		assertTrue(menu.getItem(1).isVisible());

		// getNextStartedActivity takes started intents in order, so each assertion reads the one
		// from the click just before it.
		shadowOf(activity).clickMenuItem(R.id.bbsettings);
		assertEquals("kr.co.veldazo.android.bbsettings.BBSettingsActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		shadowOf(activity).clickMenuItem(R.id.camera_barcode);
		assertEquals("com.bluebirdcorp.android.camerabarcodetest.MainActivity",
				shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void destroyClosesTheScannerAndUnregisters() {
		open();
		controller.pause().stop().destroy();
		idle();
		// The service's filter lists no callback actions, so a match here could only be a receiver
		// the activity left registered.
		for (ShadowApplication.Wrapper receiver : shadowOf(app).getRegisteredReceivers()) {
			assertFalse(receiver.getIntentFilter().hasAction(CALLBACK + "REQUEST_SUCCESS"));
		}
		// Opening again only works if destroy closed the scanner, since the service refuses an
		// open unless it is closed.
		activity = Robolectric.buildActivity(MainActivity.class, Launcher.launcherIntent()).setup().get();
		idle();
		open();
	}
}
