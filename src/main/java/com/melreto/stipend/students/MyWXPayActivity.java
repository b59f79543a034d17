/*
 * Payment screen for one order. It reads the title, order number and fee from its intent and shows
 * the fee in yuan. On OK it passes the order number and the fee in fen to PaymentStandIn.pay. The
 * callback reports the outcome in tv_info. A successful payment disables the button, so the order
 * cannot be paid twice from this screen.
 */
package com.melreto.stipend.students;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melreto.stipend.R;
import com.melreto.stipend.bases.BaseNetActivity;

import payment.PaymentStandIn;

/**
 * Pays one order: shows its title, number and amount, and asks the payment service on a tap.
 * Extras: "paytitle", "orderNums" and "payfeess" (the amount in fen, as a String).
 */
public class MyWXPayActivity extends BaseNetActivity {

	private TextView tv_info;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_layout);

		final String orderNums = getIntent().getStringExtra("orderNums");
		// payfeess must be a decimal integer string: "1999" is shown as ￥19.99. Integer.parseInt
		// throws on a missing or non-numeric value.
		final int payfee = Integer.parseInt(getIntent().getStringExtra("payfeess"));
		((TextView) findViewById(R.id.pay_title)).setText(getIntent().getStringExtra("paytitle"));
		((TextView) findViewById(R.id.tv_ordernum)).setText(orderNums);
		((TextView) findViewById(R.id.tv_payfees)).setText("￥" + String.format("%.2f", payfee / 100.0));
		tv_info = (TextView) findViewById(R.id.tv_info);
		final Button bt_ok = (Button) findViewById(R.id.bt_ok);
		bt_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PaymentStandIn.pay(MyWXPayActivity.this, orderNums, payfee, new PaymentStandIn.Callback() {
					@Override
					public void onResult(boolean paid) {
						if (paid) {
							tv_info.setText("支付成功");
							bt_ok.setEnabled(false);
						} else {
							tv_info.setText("支付未完成");
						}
					}
				});
			}
		});
	}
}
