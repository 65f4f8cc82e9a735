package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import app.util.ProStatusChecker;
import app.util.ThemeUtils;

/**
 * Shows the message it was opened with (extras "tt" and "bd") and whether pro is purchased. There
 * is no purchase flow.
 */
public class PurchaseProdAct extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.purchase_prod_act);

		((TextView) findViewById(R.id.hdr_text_tv)).setText(getIntent().getStringExtra("tt"));
		((TextView) findViewById(R.id.purchase_body_tv)).setText(getIntent().getStringExtra("bd"));
		((TextView) findViewById(R.id.purchase_msg_tv)).setText(
				ProStatusChecker.isPro(this) ? R.string.scr_pro_active : R.string.scr_pro_not_purchased);

		findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
