/*
 * Stand-in for the handheld's barcode service, a device service that is not rebuilt here.
 * It answers the request broadcasts that MainActivity sends with the callback broadcasts that
 * MainActivity's receiver reads, and scan() plays a barcode held under the reader.
 * Compiled for the launcher and the tests only, not into the app.
 */
package kr.co.veldazo.android.bbapi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.HashMap;
import java.util.Map;

public class BarcodeService extends BroadcastReceiver {

	private static final String ACTION = "kr.co.veldazo.android.bbapi.action.";
	private static final String GET_STATUS = "kr.co.veldazo.android.action.BARCODE_GET_STATUS";

	// States in MainActivity's order
	private static final int STATE_CLOSE = 0;
	private static final int STATE_OPEN = 1;
	private static final int STATE_TRIGGER_ON = 2;

	private static final int ERROR_INVALID_HANDLE = -1;
	private static final int ERROR_NOT_SUPPORTED = -2;
	private static final int ERROR_ALREADY_OPENED = -8;
	private static final int ERROR_NOT_ASCII = -10;

	private final Context mContext;
	private final Map<Integer, String> mParameters = new HashMap<>();
	private int mState = STATE_CLOSE;
	private int mHandle = -1;
	private int mLastHandle = 0;
	private int mTriggerSeq;

	private BarcodeService(Context context) {
		mContext = context;
		for (int id = 500; id <= 505; id++) {
			mParameters.put(id, "");
		}
	}

	public static BarcodeService start(Context context) {
		BarcodeService service = new BarcodeService(context.getApplicationContext());
		IntentFilter filter = new IntentFilter(GET_STATUS);
		for (String request : new String[] {"BARCODE_OPEN", "BARCODE_CLOSE", "BARCODE_SET_TRIGGER",
				"BARCODE_SET_PARAMETER", "BARCODE_GET_PARAMETER"}) {
			filter.addAction(ACTION + request);
		}
		service.mContext.registerReceiver(service, filter);
		return service;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		int seq = intent.getIntExtra("EXTRA_INT_DATA3", 0);
		int data2 = intent.getIntExtra("EXTRA_INT_DATA2", -1);

		if (action.equals(GET_STATUS)) {
			send(reply("kr.co.veldazo.android.action.BARCODE_CALLBACK_GET_STATUS", seq).putExtra("EXTRA_INT_DATA2", mState));
			succeeded(seq);
			return;
		}
		if (action.equals(ACTION + "BARCODE_OPEN")) {
			if (mState != STATE_CLOSE) {
				failed(seq, ERROR_ALREADY_OPENED);
				return;
			}
			mHandle = ++mLastHandle;
			mState = STATE_OPEN;
			succeeded(seq);
			return;
		}
		if (mState == STATE_CLOSE || intent.getIntExtra("EXTRA_HANDLE", -1) != mHandle) {
			failed(seq, ERROR_INVALID_HANDLE);
			return;
		}
		if (action.equals(ACTION + "BARCODE_CLOSE")) {
			mState = STATE_CLOSE;
			succeeded(seq);
		} else if (action.equals(ACTION + "BARCODE_SET_TRIGGER")) {
			mState = data2 == 1 ? STATE_TRIGGER_ON : STATE_OPEN;
			mTriggerSeq = seq;
			succeeded(seq);
		} else if (!mParameters.containsKey(data2)) {
			failed(seq, ERROR_NOT_SUPPORTED);
		} else if (action.equals(ACTION + "BARCODE_GET_PARAMETER")) {
			send(reply(ACTION + "BARCODE_CALLBACK_PARAMETER", seq)
					.putExtra("EXTRA_INT_DATA2", data2)
					.putExtra("EXTRA_STR_DATA1", mParameters.get(data2)));
		} else {
			String value = intent.getStringExtra("EXTRA_STR_DATA1");
			if (!value.chars().allMatch(c -> c < 0x80)) {
				failed(seq, ERROR_NOT_ASCII);
				return;
			}
			mParameters.put(data2, value);
			succeeded(seq);
		}
	}

	/** A barcode under the reader: read only while the trigger is on. */
	public void scan(byte[] data, int symbology) {
		if (mState != STATE_TRIGGER_ON) {
			return;
		}
		send(reply(ACTION + "BARCODE_CALLBACK_DECODING_DATA", mTriggerSeq)
				.putExtra("EXTRA_INT_DATA2", symbology)
				.putExtra("EXTRA_BARCODE_DECODING_DATA", data));
	}

	private Intent reply(String action, int seq) {
		return new Intent(action).putExtra("EXTRA_HANDLE", mHandle).putExtra("EXTRA_INT_DATA3", seq);
	}

	private void succeeded(int seq) {
		send(reply(ACTION + "BARCODE_CALLBACK_REQUEST_SUCCESS", seq));
	}

	private void failed(int seq, int code) {
		send(reply(ACTION + "BARCODE_CALLBACK_REQUEST_FAILED", seq).putExtra("EXTRA_INT_DATA2", code));
	}

	private void send(Intent intent) {
		mContext.sendBroadcast(intent);
	}
}
