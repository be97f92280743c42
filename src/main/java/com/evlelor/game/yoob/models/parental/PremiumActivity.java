/*
 * Offers a monthly and an annual subscription and shows a status line, using BillingProcessor. The
 * processor is created last in onCreate, and its handler drives the messages. Once billing is
 * initialised it checks both product ids. A finished purchase shows thanks, and any billing error
 * shows the not-bought text. The buttons only call purchase with this activity and a product id
 * from GlobalValues.
 */
package com.evlelor.game.yoob.models.parental;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.evlelor.game.yoob.GlobalValues;
import com.evlelor.game.yoob.R;
import com.evlelor.game.yoob.iap.BillingProcessor;
import com.evlelor.game.yoob.iap.TransactionDetails;

/**
 * The subscription offer, monthly or annual, bought through Google Play billing. Started from the
 * parental dashboard without extras. A subscriber is told so; a purchase that does not go through
 * is reported on the screen.
 */
public class PremiumActivity extends Activity {

	/**
	 * Created at the end of onCreate. The click listeners read it only when a button is tapped,
	 * which is after it has been set.
	 */
	private BillingProcessor bp;
	private Activity act;
	private TextView statusText;
	private Button monthlyButton, annualButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_premium);
		// Stored so the anonymous click listeners can pass the activity to purchase().
		act = this;

		statusText = (TextView) findViewById(R.id.premium_status);
		monthlyButton = (Button) findViewById(R.id.monthly_button);
		annualButton = (Button) findViewById(R.id.annual_button);

		((ImageView) findViewById(R.id.back_img)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		monthlyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bp.purchase(act, GlobalValues.getMonthlyId());
			}
		});
		annualButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				bp.purchase(act, GlobalValues.getAnnualId());
			}
		});

		bp = new BillingProcessor(this, GlobalValues.getLicenseKey(), new BillingProcessor.IBillingHandler() {
			@Override
			public void onProductPurchased(String productId, TransactionDetails details) {
				showStatus(getString(R.string.thank_you));
			}
			@Override
			public void onBillingError(int errorCode, Throwable error) {
				// Every error code gets the same message. Neither errorCode nor error is shown.
				showStatus(getString(R.string.premium_not_bought));
			}
			@Override
			public void onBillingInitialized() {
				// Either the monthly or the annual subscription counts as premium.
				if (bp.isSubscribed(GlobalValues.getMonthlyId()) || bp.isSubscribed(GlobalValues.getAnnualId())) {
					showStatus(getString(R.string.premium_subscribed));
				}
			}
			@Override
			public void onPurchaseHistoryRestored() {
			}
		});
	}

	/**
	 * Each call replaces the previous message, and the view is made visible so the first message
	 * appears.
	 */
	private void showStatus(String text) {
		statusText.setText(text);
		statusText.setVisibility(View.VISIBLE);
	}
}
