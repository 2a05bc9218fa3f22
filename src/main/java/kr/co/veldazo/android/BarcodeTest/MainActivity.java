/*
 * Drives a barcode scanner service through broadcast intents. Each button builds an intent that
 * carries the current handle and a sequence number in EXTRA_INT_DATA3. The registered receiver
 * matches the sequence number echoed back in each callback to update mCurrentStatus, the
 * Open/Close button and the result and status texts. The handle used by later requests comes from
 * the success callback for the open request. onPause remembers the status, sends a close and
 * unregisters; onResume re-registers and, if the scanner had been open, sends an open again behind
 * a progress dialog that a 5-second timer dismisses if no callback arrives.
 */
package kr.co.veldazo.android.BarcodeTest;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.os.SystemProperties;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MainActivity extends AppCompatActivity {

	/**
	 * Display values for mCurrentStatus; STATUS_ARR maps the status ids from a get-status callback
	 * onto these.
	 */
	private static final String STATUS_CLOSE = "STATUS_CLOSE";
	private static final String STATUS_OPEN = "STATUS_OPEN";
	private static final String STATUS_TRIGGER_ON = "STATUS_TRIGGER_ON";

	/**
	 * Sent in EXTRA_INT_DATA3 and echoed back in callbacks, so the receiver can tell which request
	 * a success or failure answers.
	 */
	private static final int SEQ_BARCODE_OPEN = 100;
	private static final int SEQ_BARCODE_CLOSE = 200;
	private static final int SEQ_BARCODE_GET_STATUS = 300;
	private static final int SEQ_BARCODE_SET_TRIGGER_ON = 400;
	private static final int SEQ_BARCODE_SET_TRIGGER_OFF = 500;
	private static final int SEQ_BARCODE_SET_PARAMETER = 600;
	private static final int SEQ_BARCODE_GET_PARAMETER = 700;

	private String mCurrentStatus;
	/**
	 * Status captured in onPause before mCurrentStatus is forced to STATUS_CLOSE; resetCurrentView
	 * compares the two to decide whether to reopen.
	 */
	private String mSavedStatus;
	private Button mOpenButton;
	private EditText mResultText;
	private TextView mStatusText;
	private TextView mSuccessFailText;
	private EditText mParamEdit1;
	private EditText mParamEdit2;
	private EditText mParamEdit3;
	private InputMethodManager imm;

	/**
	 * Lets registerReceiver and unregisterReceiver be called repeatedly: onCreate and the first
	 * onResume both register, and only the first call takes effect.
	 */
	private boolean mIsRegisterReceiver;
	private ProgressDialog mProgressDialog;
	private Timer mTimer;
	private Spinner mParamSpinner1;
	private Spinner mParamSpinner2;
	private ArrayList<SpinnerData> mSpinnerData;
	private int mSelectedSetParam = -1;
	private int mSelectedGetParam = -1;

	/**
	 * Shared by both spinners; the tag set in initLayout decides which field receives the id.
	 * Example: picking "Sound" (position 2) on the "Get" spinner writes 502 into mParamEdit3.
	 */
	private AdapterView.OnItemSelectedListener mSpinnerSelectedListener = new AdapterView.OnItemSelectedListener() {
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			String tag = parent.getTag().toString();
			if (tag==null) {
				return;
			}
			// Position indexes mSpinnerData directly because the adapter list was built from it in
			// the same order.
			int selectedId = mSpinnerData.get(position).mId;

				if (tag.equals("Get")) {
					if (mSelectedGetParam == selectedId) {
						return;
					}
				}
				else {
					if (mSelectedSetParam == selectedId) {
						return;
					}
				}

			refreshParamValue(tag, selectedId);
		}
		public void onNothingSelected(AdapterView<?> parent) {
		}
	};

	/**
	 * Returns the package versionName, or the empty string if the lookup throws.
	 */
	private  String getVersion() {

		String version = "";

		try {
			PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			version = packageInfo.versionName;
		} catch (Exception e){
			e.printStackTrace();
		}

		return version;
	}

	/**
	 * Pairs a spinner label with the numeric parameter id that is sent in EXTRA_INT_DATA2.
	 */
	private class SpinnerData {
		public int mId = -1;
		public String mValue = null;

		public SpinnerData(String value, int id) {
			mValue = value;
			mId = id;
		}
	}

	/**
	 * Writes the id as text; btn5 and btn6 later parse these fields back with Integer.parseInt.
	 */
	private void refreshParamValue(String tag, int selectedId) {

		// Guards calls made before initLayout has assigned the edit fields.
		if (mParamEdit1==null || mParamEdit3==null) {
			return;
		}

		if (tag.equals("Get")) {
			mParamEdit3.setText(String.valueOf(selectedId));
		} else {
			mParamEdit1.setText(String.valueOf(selectedId));
		}

	}

	// Activity Event
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		// initialize must run before registerReceiver, because callbacks write to views that
		// initLayout looks up.
		initialize();
		registerReceiver();
	}

	@Override
	protected void onResume() {
		// Needed because onPause unregisters; the flag makes this a no-op right after onCreate.
		registerReceiver();
		resetCurrentView();

		super.onResume();
	}

	/**
	 * Reopens only when the status saved at pause was not closed and differs from the current one,
	 * which onPause has set to CLOSE. Example: paused at STATUS_TRIGGER_ON sends an open with the
	 * old handle and shows the dialog; the success callback then sets STATUS_OPEN. On the first
	 * resume both are CLOSE, so only the views refresh.
	 */
	private void resetCurrentView() {

		if (!mSavedStatus.equals(mCurrentStatus) && !mSavedStatus.equals(STATUS_CLOSE)) {

			Intent intent = new Intent();
			intent.setAction("kr.co.veldazo.android.bbapi.action.BARCODE_OPEN");
			intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
			intent.putExtra("EXTRA_INT_DATA3", SEQ_BARCODE_OPEN);

			sendBroadcast(intent);

			showProgressDialog(true);
		}
		else {
			refreshCurrentStatus();
			refreshButton();
		}
	}

	@Override
	protected void onPause() {

		// Must precede the assignment below, or the pre-pause status would be lost.
		mSavedStatus = mCurrentStatus;

		Intent intent = new Intent();
		intent.setAction("kr.co.veldazo.android.bbapi.action.BARCODE_CLOSE");
		intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
		intent.putExtra("EXTRA_INT_DATA3", SEQ_BARCODE_CLOSE);
		sendBroadcast(intent);

		// The receiver is gone before the close callback can arrive, so the status is set to CLOSE
		// directly instead of waiting for REQUEST_SUCCESS.
		unregisterReceiver();

		mCurrentStatus = STATUS_CLOSE;

		super.onPause();
	}

	// Initialization
	private void initialize() {

		// Both statuses must be non-null before initLayout calls refreshButton and before onResume
		// calls equals on mSavedStatus.
		mCurrentStatus = STATUS_CLOSE;
		mSavedStatus = STATUS_CLOSE;

		// initLayout assigns mOpenButton and the spinners, so it has to run before their listeners
		// are attached.
		initLayout();

		mIsRegisterReceiver = false;
		mOpenButton.setOnClickListener(mBtnClickListener);
		findViewById(R.id.btn2).setOnClickListener(mBtnClickListener);
		findViewById(R.id.btn3).setOnClickListener(mBtnClickListener);
		findViewById(R.id.btn4).setOnClickListener(mBtnClickListener);
		findViewById(R.id.btn5).setOnClickListener(mBtnClickListener);
		findViewById(R.id.btn6).setOnClickListener(mBtnClickListener);

        mParamSpinner1.setOnItemSelectedListener(mSpinnerSelectedListener);
        mParamSpinner2.setOnItemSelectedListener(mSpinnerSelectedListener);

        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
	}

    View.OnClickListener mBtnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Every button first hides the keyboard and clears focus from all three fields, then
			// builds its request.
			Intent intent = new Intent();

			imm.hideSoftInputFromWindow(mParamEdit1.getWindowToken(),0);
			mParamEdit1.clearFocus();
			mParamEdit2.clearFocus();
			mParamEdit3.clearFocus();

            switch (v.getId()) {
				case R.id.btn1: {

					// Restarts the decode counter that the receiver increments for each
					// decoding-data callback.
					mCount = 0;
					// One button toggles: it sends open while closed and close otherwise, with the
					// matching sequence number.
					intent.setAction(mCurrentStatus.equals(STATUS_CLOSE)
							? "kr.co.veldazo.android.bbapi.action.BARCODE_OPEN"
							: "kr.co.veldazo.android.bbapi.action.BARCODE_CLOSE");
					if (mIsOpened) {
						intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
					}
					intent.putExtra("EXTRA_INT_DATA3", (mCurrentStatus.equals(STATUS_CLOSE) ? SEQ_BARCODE_OPEN : SEQ_BARCODE_CLOSE));
					sendBroadcast(intent);

					// mIsOpened flips as soon as the request is sent; mCurrentStatus changes only
					// when the success callback arrives.
					if (mCurrentStatus.equals(STATUS_CLOSE)) {
						mIsOpened = true;
						setResultText("BARCODE_OPEN");
						showProgressDialog(true);
					}
					else {
						mIsOpened = false;
						setResultText("BARCODE_CLOSE");
					}

				}
				break;
				case R.id.btn2: {

					intent.setAction("kr.co.veldazo.android.action.BARCODE_GET_STATUS");
					intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
					intent.putExtra("EXTRA_INT_DATA3", SEQ_BARCODE_GET_STATUS);
					sendBroadcast(intent);

					setResultText("BARCODE_GET_STATUS");

				}
				break;
				case R.id.btn3: {

					intent.setAction("kr.co.veldazo.android.bbapi.action.BARCODE_SET_TRIGGER");
					intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
					// EXTRA_INT_DATA2 is 1 for the on request and 0 for the off request below;
					// success callbacks switch the status between STATUS_TRIGGER_ON and
					// STATUS_OPEN.
					intent.putExtra("EXTRA_INT_DATA2", 1);
					intent.putExtra("EXTRA_INT_DATA3", SEQ_BARCODE_SET_TRIGGER_ON);
					sendBroadcast(intent);

					setResultText("SET_TRIGGER : ON");
				}
				break;
				case R.id.btn4: {

					intent.setAction("kr.co.veldazo.android.bbapi.action.BARCODE_SET_TRIGGER");
					intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
					intent.putExtra("EXTRA_INT_DATA2", 0);
					intent.putExtra("EXTRA_INT_DATA3", SEQ_BARCODE_SET_TRIGGER_OFF);
					sendBroadcast(intent);

					setResultText("SET_TRIGGER : OFF");
				}
				break;
				case R.id.btn5: {

					int paramId;
					String paramValue;

					// An empty field or non-numeric text such as "abc" only shows a toast and
					// returns, so no intent is sent.
					if (mParamEdit1.getText().toString().equals("")) {
						showToast("Please input parameter");
						return;
					}

					try {
						paramId = Integer.parseInt(mParamEdit1.getText().toString());
					} catch (NumberFormatException nx) {
						showToast("Please input number");
						nx.printStackTrace();
						return;
					}

					// The value is sent as entered; a failure callback with code -10 for this
					// sequence is reported in the result text.
					paramValue = mParamEdit2.getText().toString();

					intent.setAction("kr.co.veldazo.android.bbapi.action.BARCODE_SET_PARAMETER");
					intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
                    intent.putExtra("EXTRA_INT_DATA2", paramId);
                    intent.putExtra("EXTRA_STR_DATA1", paramValue);
					intent.putExtra("EXTRA_INT_DATA3", SEQ_BARCODE_SET_PARAMETER);
					sendBroadcast(intent);

					setResultText("SET_PARAMETER param : " + paramId + " / value : " + paramValue);
				}
				break;
				case R.id.btn6: {

					int paramId;

					// Same validation as btn5, applied to the get-parameter id field.
					if (mParamEdit3.getText().toString().equals("")) {
						showToast("Please input parameter");
						return;
					}

					try {
						paramId = Integer.parseInt(mParamEdit3.getText().toString());
					} catch (NumberFormatException nx) {
						showToast("Please input number");
						nx.printStackTrace();
						return;
					}

					intent.setAction("kr.co.veldazo.android.bbapi.action.BARCODE_GET_PARAMETER");
					intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
                    intent.putExtra("EXTRA_INT_DATA2", paramId);
					intent.putExtra("EXTRA_INT_DATA3", SEQ_BARCODE_GET_PARAMETER);
					sendBroadcast(intent);

					setResultText("GET_PARAMETER param : " + paramId );
				}
				break;
            }
        }
    };

	// Barcode
	private int mBarcodeHandle = -1;
	/**
	 * Decides whether the open/close toggle attaches EXTRA_HANDLE.
	 */
	private boolean mIsOpened = false;
	private int mCount = 0;

	/**
	 * Indexed by the id in a get-status callback: 0 is closed, 1 open, 2 trigger on.
	 */
	private String[] STATUS_ARR = {
			STATUS_CLOSE, STATUS_OPEN, STATUS_TRIGGER_ON,
	};


	/**
	 * Dispatches on the callback action; success and failure branches finish by refreshing the
	 * status label and the button.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			// Defaults to 0 when the extra is missing.
			int handle	= intent.getIntExtra("EXTRA_HANDLE", 0);
			int seq		= intent.getIntExtra("EXTRA_INT_DATA3", 0);

			if (action.equals("kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA")) {
				mCount++;

				byte[] data = intent.getByteArrayExtra("EXTRA_BARCODE_DECODING_DATA");
				int symbology = intent.getIntExtra("EXTRA_INT_DATA2", -1);

				String barcode = "[BarcodeDecodingData handle : " + handle + " / count : " + mCount + " / seq : " + seq + "]\n";
				barcode += "[Symbology] : " + symbology + "\n";
				if (data!=null) {

					String data_str = new String(data);
					// Undecodable bytes in the default charset: retry as Shift-JIS
					if (data_str.contains("\uFFFD")) {
						// If Shift-JIS is unsupported, the exception is printed and data_str keeps
						// its default-charset text.
						try {
							data_str = new String(data, "Shift-JIS");
						} catch(UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					}
					barcode += "[Data] : " + data_str;

				}
				else {
					barcode += "[Data] : ";
				}

				setResultText(barcode);
			}
			else if (action.equals("kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS")) {

				setSuccessFailText("Success : " + seq);

				if (seq == SEQ_BARCODE_OPEN) {
					// Stores the handle assigned by the open request; every later request and the
					// close in onPause send this value.
					mBarcodeHandle = intent.getIntExtra("EXTRA_HANDLE", 0);
					mCurrentStatus = STATUS_OPEN;
					showProgressDialog(false);
				}
				else if (seq == SEQ_BARCODE_CLOSE) {
					mCurrentStatus = STATUS_CLOSE;
					showProgressDialog(false);
				}
				else if (seq == SEQ_BARCODE_GET_STATUS) {
					showProgressDialog(false);
				}
				else if (seq == SEQ_BARCODE_SET_TRIGGER_ON) {
					mCurrentStatus = STATUS_TRIGGER_ON;
				}
				else if (seq == SEQ_BARCODE_SET_TRIGGER_OFF) {
					mCurrentStatus = STATUS_OPEN;
				}

				else if (seq == SEQ_BARCODE_SET_PARAMETER) {
					setResultText("SET_PARAMETER success");
				}

				else {
					// Any other sequence, such as a get-parameter success (700), only dismisses
					// the dialog.
					showProgressDialog(false);
				}

				refreshCurrentStatus();
				refreshButton();

			}

			else if (action.equals("kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED")) {
				// The failure code comes in EXTRA_INT_DATA2, and the dialog is dismissed for every
				// failure.
				int failCode = intent.getIntExtra("EXTRA_INT_DATA2", 0);

				showProgressDialog(false);

				// Maps known codes to messages; -7 and -5 also force STATUS_CLOSE, and -4 also
				// ends at STATUS_CLOSE with the generic code text shown last.
				if (failCode == -6) {
					setSuccessFailText("Failed result : Decode Timeout / seq : " + seq);
				} else if (failCode == -2) {
					setSuccessFailText("Failed result : Not Supoorted / seq : " + seq);
				} else if (failCode == -7) {
					mCurrentStatus = STATUS_CLOSE;
                    setSuccessFailText("Failed result : Use Timeout / seq : " + seq);
				} else if (failCode == -8) {
					setSuccessFailText("Failed result : Already opened / seq : " + seq);
				} else if (failCode == -5) {
					mCurrentStatus = STATUS_CLOSE;
					setSuccessFailText("Failed result : Battery low / seq : " + seq);
				} else if (failCode == -4) {
					mCurrentStatus = STATUS_OPEN;
					int hardwareStatus = intent.getIntExtra("EXTRA_INT_DATA3", 0);
					setSuccessFailText("Failed result : "+hardwareStatus+ "/ ### ERROR_NO_RESPONSE ###");
					mCurrentStatus = STATUS_CLOSE;
					setSuccessFailText("Failed result : " + failCode + " / seq : " + seq);
				}
				else {
					setSuccessFailText("Failed result : " + failCode + " / seq : " + seq);
				}

                // Code -10 adds a result-text message, but only for a set-parameter request.
                if (seq == SEQ_BARCODE_SET_PARAMETER) {
                    if (failCode == -10) {
                        setResultText("SET_PARAMETER failed:exceed range of ascii code");
                    }
                }

				refreshCurrentStatus();
				refreshButton();
			}
            else if (action.equals("kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_PARAMETER")) {
                // The answer to btn6: the parameter id and its string value.
                int paramId = intent.getIntExtra("EXTRA_INT_DATA2", -1);
                String paramValue = intent.getStringExtra("EXTRA_STR_DATA1");

                String msg = "Get parameter result";
                msg += "\nparameter : " + paramId + " / value : " + paramValue;
                setResultText(msg);
            }

			else if (action.equals("kr.co.veldazo.android.action.BARCODE_CALLBACK_GET_STATUS")) {

				int id = intent.getIntExtra("EXTRA_INT_DATA2", 0);
				// An id outside STATUS_ARR is ignored and leaves the status unchanged; this branch
				// does not refresh the button.
				if (id < 0 || id >= STATUS_ARR.length) {
					return;
				}
				mCurrentStatus = STATUS_ARR[id];
				setResultText("Current Status : " + mCurrentStatus + " / id : " + id);
				refreshCurrentStatus();
			}

		}
	};

	/**
	 * Builds the dialog lazily once. Every call cancels any pending timeout first, so dismissing
	 * stops the timer and showing restarts the 5-second window.
	 */
	private void showProgressDialog(boolean isShow) {

		if(mProgressDialog == null) {
			mProgressDialog = new ProgressDialog(this);
			mProgressDialog.setTitle("Notice");
			mProgressDialog.setMessage("Barcode Initializing...");
			mProgressDialog.setCancelable(false);
		}

		stopProgressTimer();

		if(isShow) {
			mProgressDialog.show();
			startProgressTimer();
		} else {
			mProgressDialog.dismiss();
		}
	}

	private void startProgressTimer() {
		mTimer = new Timer();
		// Runs on the Timer thread after 5000 ms; the status text update is posted to the UI
		// thread with runOnUiThread.
		mTimer.schedule(new TimerTask() {
			@Override
			public void run() {
				if (mProgressDialog != null && mProgressDialog.isShowing()) {
					mProgressDialog.dismiss();
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							setSuccessFailText("Failed result : Try open timeout");
						}
					});
				}
			}
		}, 5000);
	}

	/**
	 * Nulls the field so the next startProgressTimer creates a fresh Timer, since a cancelled
	 * Timer cannot schedule again.
	 */
	private void stopProgressTimer() {
		if(mTimer != null) {
			mTimer.cancel();
			mTimer.purge();
		}
		mTimer = null;
	}

	private void registerReceiver() {

		if (mIsRegisterReceiver) {
			return;
		}

		// Covers the five callback actions that onReceive handles.
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_DECODING_DATA");
		intentFilter.addAction("kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_REQUEST_SUCCESS");
		intentFilter.addAction("kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_REQUEST_FAILED");
		intentFilter.addAction("kr.co.veldazo.android.bbapi.action.BARCODE_CALLBACK_PARAMETER");
		intentFilter.addAction("kr.co.veldazo.android.action.BARCODE_CALLBACK_GET_STATUS");

		registerReceiver(mReceiver, intentFilter);

		mIsRegisterReceiver = true;
	}

	private void unregisterReceiver() {

		if (!mIsRegisterReceiver) {
			return;
		}

		unregisterReceiver(mReceiver);

		mIsRegisterReceiver = false;
	}

	// UI
	private void refreshButton() {

		if (mOpenButton==null) {
			return;
		}

		// Shows "Open" only while closed; any open or trigger status shows "Close".
		if (mCurrentStatus.equals(STATUS_CLOSE)) {
			mOpenButton.setText("Open");
		}
		else {
			mOpenButton.setText("Close");
		}
	}

	private void initLayout() {
		((TextView)findViewById(R.id.resultTitle)).setText("Result");
		mOpenButton = findViewById(R.id.btn1);
		((Button)findViewById(R.id.btn2)).setText("Get Status");
		((Button)findViewById(R.id.btn3)).setText("SetTrigger:On");
		((Button)findViewById(R.id.btn4)).setText("SetTrigger:Off");
		// mOpenButton is assigned just above, and initialize has already set mCurrentStatus, so
		// the label starts as "Open".
		refreshButton();

		mResultText = findViewById(R.id.resultTxt);
		mStatusText = findViewById(R.id.statusTxt);
		mSuccessFailText = findViewById(R.id.successTxt);

		mParamEdit1 = findViewById(R.id.edit1);
		mParamEdit2 = findViewById(R.id.edit2);
		mParamEdit3 = findViewById(R.id.edit3);

		/*
		 * ParamSpinner1,2 의 초기값 마련을 위한 코드 입니다.
		 * mSpinnerData 는 스피너에 등록될 값입니다.
		 */
		mSpinnerData = new ArrayList<>();
		// These ids are what the spinner listener writes into the parameter fields.
		mSpinnerData.add(new SpinnerData("Prefix", 500));
		mSpinnerData.add(new SpinnerData("Suffix", 501));
		mSpinnerData.add(new SpinnerData("Sound", 502));
		mSpinnerData.add(new SpinnerData("Trigger Mode", 503));
		mSpinnerData.add(new SpinnerData("Aimer", 504));
		mSpinnerData.add(new SpinnerData("Illumination", 505));


		List<String> list = new ArrayList<String>();
		for (int i = 0; i < mSpinnerData.size(); i++) {
			list.add(mSpinnerData.get(i).mValue);
		}

		mParamSpinner1 = findViewById(R.id.spinner1);
		// The tags are read by mSpinnerSelectedListener to pick the set or get field.
		mParamSpinner1.setTag("Set");
		mParamSpinner2 = findViewById(R.id.spinner2);
        mParamSpinner2.setTag("Get");

		ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, list);
		dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		mParamSpinner1.setAdapter(dataAdapter);
		// Both spinners share one adapter, so a position maps to the same mSpinnerData entry in
		// either one.
		mParamSpinner2.setAdapter(dataAdapter);
	}

	private void setResultText(String text) {
		mResultText.setText(text);
	}

	private void refreshCurrentStatus() {
		mStatusText.setText("Status : " + mCurrentStatus);
	}

	private void setSuccessFailText(String text) {
		mSuccessFailText.setText(text);
	}

	private void showToast(String text) {
		Toast.makeText(MainActivity.this, text, Toast.LENGTH_SHORT).show();
	}


	// option menu && action bar
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {

		// Hides menu item 0 when the key property is empty, and item 1 unless the barcode property
		// equals "1"; both default to the empty string.
		String propertyBarcode = SystemProperties.get("ro.vendor.bluebird.barcode", "");

		String sdkkey = "";
		sdkkey = SystemProperties.get("persist.vendor.bluebird.sdckey", "");

		if (sdkkey.isEmpty()) {
			menu.getItem(0).setVisible(false);
		}

		if (!propertyBarcode.equals("1")) {
			menu.getItem(1).setVisible(false);
		}

		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int id = item.getItemId();

		// The chosen activity is launched, and the super result is still returned.
		if (id == R.id.bbsettings) {
			callBBSettings();
		} else if(id == R.id.camera_barcode) {
			callCameraBarcodeApp();
		}

		return super.onOptionsItemSelected(item);
	}

	private void callCameraBarcodeApp() {

		// Launches another package's launcher activity in a new task; startActivity throws
		// ActivityNotFoundException if that component does not exist.
		ComponentName target = new ComponentName("com.bluebirdcorp.android.camerabarcodetest",
				"com.bluebirdcorp.android.camerabarcodetest.MainActivity");
		Intent launchIntent = new Intent(Intent.ACTION_MAIN);
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		launchIntent.setComponent(target);
		launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		startActivity(launchIntent);

	}

	private void callBBSettings() {

        ComponentName target = new ComponentName("kr.co.veldazo.android.bbsettings",
                "kr.co.veldazo.android.bbsettings.BBSettingsActivity");
        Intent launchIntent = new Intent(Intent.ACTION_MAIN);
        launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        launchIntent.setComponent(target);

        startActivity(launchIntent);
    }

	//Destroy
	private void destroyEvent() {

		// After onPause the status is normally CLOSE, so the close is sent only if the status
		// changed since then.
		if(!mCurrentStatus.equals(STATUS_CLOSE)) {
			Intent intent = new Intent();
			intent.setAction("kr.co.veldazo.android.bbapi.action.BARCODE_CLOSE");
			intent.putExtra("EXTRA_HANDLE", mBarcodeHandle);
			intent.putExtra("EXTRA_INT_DATA3", SEQ_BARCODE_CLOSE);
			sendBroadcast(intent);
		}

		if(mProgressDialog != null) {
			mProgressDialog.dismiss();
		}
		// Dropped so that any later showProgressDialog would build a new dialog for this activity.
		mProgressDialog = null;
		unregisterReceiver();
		stopProgressTimer();
	}

	@Override
	protected void onDestroy() {

		destroyEvent();
		super.onDestroy();
	}
}
