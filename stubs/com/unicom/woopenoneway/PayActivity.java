// Stand-in for the China Unicom one-way pay screen (billing): it answers unpaid, unless a test's own answerForTest call set the next answer.
package com.unicom.woopenoneway;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

public class PayActivity extends Activity {
	private static final String UNPAID = "未支付";

	private static Intent testAnswer;

	/** Sets the answer of the next pay screen only (0 = paid); later screens answer unpaid again. */
	public static synchronized void answerForTest(int result, String returnJson, String serverSignature, String errorstr) {
		testAnswer = new Intent().putExtra("result", result).putExtra("returnJson", returnJson)
				.putExtra("serverSignature", serverSignature).putExtra("errorstr", errorstr);
	}

	private static synchronized Intent takeAnswer() {
		Intent answer = testAnswer;
		testAnswer = null;
		return answer != null ? answer : new Intent().putExtra("result", 1).putExtra("errorstr", UNPAID);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent answer = takeAnswer();
		Bundle order = getIntent().getExtras();
		Log.d("PayActivity", (order == null ? "no order" : order.get("productName") + " " + order.get("price"))
				+ " -> result " + answer.getIntExtra("result", 1));
		setResult(RESULT_OK, answer);
		finish();
	}
}
