/*
 * Lets the user tick services from the catalog, adjust each ticked service's price, and return the
 * choice to the caller. onCreate fills the static selectedServices list from the "svi" extra, and
 * onStart calls rebuildRows. rebuildRows builds one checkbox row and one text row per catalog
 * service, then calls updateTotals. Checkbox and price-field listeners edit selectedServices and
 * refresh the totals, and the OK button serializes the ticked rows into the "svi" result. A
 * RESULT_OK from the service editor rebuilds the rows, and ticks and edited prices come back from
 * selectedServices.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

import model.SelectedService;
import app.util.CustomerLoader;
import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.DurationFormatter;
import app.util.ServantRecord;
import app.util.ServiceRepository;
import app.util.ThemeUtils;

public class ServiceSelectAct extends Activity {

	/**
	 * Lets the anonymous listeners below reach the activity as a Context and for resource lookups.
	 */
	Activity activity = this;

	/**
	 * Static, so it is shared by every instance and outlives a recreated activity until the next
	 * onCreate replaces it; it is the source of truth for prices and durations, while the
	 * checkboxes decide what counts.
	 */
	private static ArrayList<SelectedService> selectedServices;

	/**
	 * Carries the catalog id so serializeSelection can write the id straight from a ticked box.
	 */
	class ServiceCheckBox extends CheckBox {
		
		private long serviceId;

		public ServiceCheckBox(Context context, long serviceId) {
			super(context);
			this.serviceId = serviceId;
		}

		public long getServiceId() {
			return serviceId;
		}
	}

	/**
	 * Tags each row with its service id, which serializeSelection and updateTotals use to find the
	 * matching selectedServices entry.
	 */
	private class ServiceRowLayout extends LinearLayout {

		private long serviceId;

		public ServiceRowLayout(Context context, long serviceId) {
			super(context);
			this.serviceId = serviceId;
		}

		public long getServiceId() {
			return serviceId;
		}
	}


	/**
	 * Shown after every price and the total; onCreate replaces it with a space plus the first
	 * configured payment unit.
	 */
	String paymentUnitSuffix = " ";
	private CustomerLoader loader;


	private DatabaseHelper dbHelper;


	/**
	 * Walks the checkbox column in catalog order, not list order, and writes "id:1:price" for each
	 * ticked box, joined by commas; ticked ids 4 at 12.5 and 7 at 30.0 give "4:1:12.5,7:1:30.0".
	 */
	private String serializeSelection() {
		String res = "";

		for (int i = 0; i < ((LinearLayout) findViewById(R.id.qty_rows_ll)).getChildCount(); i++)
			if (((LinearLayout) findViewById(R.id.qty_rows_ll)).getChildAt(i) instanceof ServiceRowLayout) {
				ServiceRowLayout row = (ServiceRowLayout) ((LinearLayout) findViewById(R.id.qty_rows_ll)).getChildAt(i);

				for (int j = 0; j < row.getChildCount(); j++)
					if (row.getChildAt(j) instanceof ServiceCheckBox && ((ServiceCheckBox)row.getChildAt(j)).isChecked()) {

						if (!res.isEmpty())
							res += ",";
						// Stays -1 when a ticked box has no list entry, and that -1 is written out
						// as the price.
						double priceForService = -1;
						for (SelectedService servantId : selectedServices)
							if (servantId.getServiceId() == row.getServiceId()) {
								priceForService = servantId.getPrice();
								break;
							}

						res += ((ServiceCheckBox) row.getChildAt(j)).getServiceId() + ":1:" + priceForService;
					}
			}

		return res;
	}

	/**
	 * Checking adds an entry, unchecking removes it, and totals count only checked boxes. If the
	 * catalog lookup throws, the entry keeps the values it was constructed with.
	 */
	private void setServiceSelected(long serviceId, boolean selected) {
		if (selected) {
			boolean found = false;
			for (SelectedService servantId : selectedServices)
				if (servantId.getServiceId() == serviceId) {
					found = true;
					break;
				}
			if (!found) {
				// The -1 matches the price value onCreate treats as not yet known; the catalog
				// lookup below normally replaces it.
				SelectedService ss = new SelectedService(serviceId, 0,-1);
				try {
					ss.setPrice(ServiceRepository.getService(serviceId, activity, dbHelper).getAsDouble(getString(R.string.tc_srvc_price)));
					ss.setDuration(ServiceRepository.getService(serviceId, activity, dbHelper).getAsInteger(getString(R.string.tc_srvc_def_dur_mins)));
				} catch (Exception e) {}
				selectedServices.add(ss);
			}
		} else {
			// Breaking right after remove keeps the for-each from advancing over a list it has
			// just changed.
			for (SelectedService servantId : selectedServices)
				if (servantId.getServiceId() == serviceId) {
					selectedServices.remove(servantId);
					break;
				}
		}
		
		updateTotals();
	}

	/**
	 * Returns only the serialized ticks; selectedServices itself is not handed back.
	 */
	private void saveAndFinish() {
		Intent result = new Intent();
		result.putExtra("svi", serializeSelection());

		setResult(RESULT_OK, result);
		finish();
	}

	/**
	 * Clears both columns and adds one row to each per catalog service in the same order, so child
	 * i of each column belongs to the same service.
	 */
	private void rebuildRows() {
		LinearLayout.LayoutParams lp_btn = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_btn.setMargins(0, 0, 0, 0);
		lp_btn.gravity = Gravity.CENTER_VERTICAL;
		LinearLayout.LayoutParams lp_qth = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_qth.setMargins(0, 0, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
		lp_qth.gravity = Gravity.CENTER_VERTICAL;
		// One pixel wide, used only for the placeholder checkbox in the text row.
		LinearLayout.LayoutParams lp_cb = new LinearLayout.LayoutParams(1, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp_cb.setMargins(0, 0, 0, 0);
		lp_cb.gravity = Gravity.CENTER_VERTICAL;

		((LinearLayout) findViewById(R.id.qty_rows_ll)).removeAllViews();
		((LinearLayout) findViewById(R.id.text_rows_ll)).removeAllViews();

		int checkBoxDrawableId = Resources.getSystem().getIdentifier("btn_check", "drawable", "android");

		
		for (final ServantRecord servant : ServiceRepository.getServices(activity, dbHelper)) {
			final ServiceCheckBox checkBox = new ServiceCheckBox(activity, servant.getId());
			checkBox.setButtonDrawable(checkBoxDrawableId);
			checkBox.setPadding(0, 0, 0, 0);

			// Ticks are set before the change listener is attached, so restoring them does not
			// call setServiceSelected.
			for (SelectedService servantId : selectedServices)
				if (servantId.getServiceId() == servant.getId()) {
					checkBox.setChecked(true);
					break;
				}
			
			// A disabled service is shown unticked and locked; any list entry it has stays, but
			// totals and serialization skip it because its box is unticked.
			if (servant.getValues().getAsInteger(activity.getString(R.string.tc_srvc_enabled)) == 0) {
				checkBox.setChecked(false);
				checkBox.setEnabled(false);
			}

			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					setServiceSelected(checkBox.getServiceId(), isChecked);
				}
			});


			// Has the same drawable as the real checkbox but only one pixel of width, so the text
			// row gets a checkbox's height while taking almost no horizontal space.
			CheckBox dummyCheckBox = new CheckBox(activity);
			dummyCheckBox.setButtonDrawable(checkBoxDrawableId);
			dummyCheckBox.setMaxWidth(1);
			dummyCheckBox.setPadding(0, 0, 0, 0);


			final TextView nameField = new TextView(activity);
			ThemeUtils.applyTextStyle(activity, nameField, R.style.textInput_style);
			nameField.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
			if (servant.getValues().getAsInteger(activity.getString(R.string.tc_srvc_enabled)) == 0)
				nameField.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textGrayColor));

			nameField.setSingleLine();
			nameField.setText(servant.getValues().getAsString(activity.getString(R.string.tc_srvc_name)));


			// Refreshes the duration of a listed entry from the catalog on every rebuild, so a
			// duration changed in the editor reaches the totals.
			int duration = servant.getValues().getAsInteger(activity.getString(R.string.tc_srvc_def_dur_mins));
			for (int i = 0; i < selectedServices.size(); i++)
				if ( selectedServices.get(i).getServiceId()	== servant.getId()) {
					selectedServices.get(i).setDuration(duration); 
					break;
				}

			
			// For 90 minutes the text becomes the hours value 1 with its unit, a space, " 30",
			// then a space and the minutes unit; 0 minutes leaves it empty.
			int du_h = duration / 60;
			String duration_str = "";
			if (du_h>0) duration_str = du_h+activity.getString(R.string.text_unit_hours);
			int du_m = duration % 60;
			if (du_m>0) {
				if (!duration_str.isEmpty()) duration_str+= " ";
				duration_str+=" "+du_m; 
				duration_str+=" "+activity.getString(R.string.text_unit_minutes);
			}
			
			final TextView durationField = new TextView(activity);
			ThemeUtils.applyTextStyle(activity, durationField, R.style.textInput_style);
			durationField.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r2));
			
			durationField.setSingleLine();
			durationField.setText("  "+duration_str+"  ");
			
			
			
			
			//get price of selected service
			double priceValue = -1;
			
			for (SelectedService servantId : selectedServices)
				if (servantId.getServiceId() == servant.getId()) {
					priceValue = servantId.getPrice();
					break;
				}
			
				// An unlisted service, or a listed one still at -1, shows its catalog price.
				if (priceValue == -1)
					priceValue = servant.getValues().getAsDouble(activity.getString(R.string.tc_srvc_price));
				
				// Whole amounts show no decimals, so 12.0 shows as "12" and 12.5 as "12.50".
				String priceFormat = priceValue % 1 != 0 ? "%.2f" : "%.0f";
			
			final EditText priceField = new EditText(activity);
			priceField.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.textInputBackground));
			
			ThemeUtils.applyTextStyle(activity, priceField, R.style.textInput_style);
			priceField.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r3));
			priceField.setSingleLine();
			priceField.setText("  " + String.format(priceFormat, priceValue));
			
			// Blue marks a price that differs from the catalog price; an exception in the
			// comparison is swallowed and the color set above is kept.
			try {
				priceField.setTextColor(priceValue != servant.getValues().getAsDouble(activity.getString(R.string.tc_srvc_price)) ? ThemeUtils.getThemeColor(activity, R.attr.textBlueColor) : ThemeUtils.getThemeColor(activity, R.attr.textColor_r3));
			} catch (Exception e) {}
			priceField.setMinEms(3);
			priceField.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
			priceField.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			
			// String.format follows the default locale and may write a comma, so both listeners
			// swap "," for "." before parsing; Double.parseDouble ignores the two leading spaces.
			priceField.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
					try {
						priceField.setTextColor(Double.parseDouble(s.toString().replace(",", ".")) != servant.getValues().getAsDouble(activity.getString(R.string.tc_srvc_price)) ? ThemeUtils.getThemeColor(activity, R.attr.textBlueColor) : ThemeUtils.getThemeColor(activity, R.attr.textColor_r3));
						
					} catch (Exception e) {}
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {									
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					try {
						// Text that fails to parse, such as an empty field, leaves the stored
						// price alone; an edit to an unlisted service changes nothing and is lost
						// on the next rebuild.
						double val = Double.parseDouble(s.toString().replace(",", "."));
						for (int i = 0; i < selectedServices.size(); i++)
							if ( selectedServices.get(i).getServiceId()	== servant.getId()) {
								selectedServices.get(i).setPrice(val); 
								break;
							}
						updateTotals();
					} catch (Exception e) {}								
				}

			});
			
			// On losing focus, dots become commas; the text watchers fire again and parse the same
			// value.
			priceField.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(final View v, boolean hasFocus) {
					if (!hasFocus) {
						priceField.setText(priceField.getText().toString().replace(".", ","));
					}
				}
			});

			TextView pmCaptionField = new TextView(activity);              
			ThemeUtils.applyTextStyle(activity, pmCaptionField, R.style.textInput_style);
			pmCaptionField.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textColor_r3));
			pmCaptionField.setSingleLine();
			pmCaptionField.setText(paymentUnitSuffix);


			// Holds only the real checkbox and goes in the qty_rows_ll column, which
			// serializeSelection and updateTotals scan.
			LinearLayout qtyRow = new ServiceRowLayout(activity, servant.getId());
			qtyRow.setOrientation(LinearLayout.HORIZONTAL);
			qtyRow.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			qtyRow.setPadding(0, 0, 0, 0);

			// The text row for the same service, placed at the same index in text_rows_ll.
			LinearLayout textComment = new ServiceRowLayout(activity, servant.getId());
			textComment.setOrientation(LinearLayout.HORIZONTAL);
			textComment.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
			textComment.setPadding(activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0);
			textComment.setBackgroundResource(R.drawable.td_row_selector);

			qtyRow.addView   (checkBox, 	lp_qth);
			textComment.addView(nameField, 	lp_qth);
			textComment.addView(durationField, 	lp_qth);
			textComment.addView (priceField, 	lp_qth);
			textComment.addView(pmCaptionField, lp_qth);
			textComment.addView (dummyCheckBox, lp_cb);

			((LinearLayout) findViewById(R.id.qty_rows_ll)).addView(qtyRow, 		lp_btn);
			((LinearLayout) findViewById(R.id.text_rows_ll)).addView(textComment, 	lp_btn);

			// A tap on the text row opens the editor for this service; it returns through
			// onActivityResult.
			textComment.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(activity, ServiceEditAct.class);
					intent.putExtra("id", servant.getId());
					startActivityForResult(intent, 20392);  
				}
			});
		}
		
		updateTotals();
	}

	/**
	 * Sums price and duration of the list entries whose box is ticked; a ticked box with no entry
	 * adds zero to both.
	 */
	private void updateTotals() {
		int durationTotal = 0;
		double moneyTotal = 0;

		for (int i = 0; i < ((LinearLayout) findViewById(R.id.qty_rows_ll)).getChildCount(); i++)
			if (((LinearLayout) findViewById(R.id.qty_rows_ll)).getChildAt(i) instanceof ServiceRowLayout) {
				ServiceRowLayout row = (ServiceRowLayout) ((LinearLayout) findViewById(R.id.qty_rows_ll)).getChildAt(i);

				for (int j = 0; j < row.getChildCount(); j++)
					if (row.getChildAt(j) instanceof ServiceCheckBox && ((ServiceCheckBox)row.getChildAt(j)).isChecked()) {
						double cost = 0;
						int duration = 0;
						
						for (SelectedService servantId : selectedServices)
							if (servantId.getServiceId() == row.getServiceId()) {
								cost = servantId.getPrice();
								duration = servantId.getDuration();
								break;
							}
						
						durationTotal += duration;
						moneyTotal += cost;
					}
			}

		((TextView) findViewById(R.id.sum_time_tv)).setText(DurationFormatter.formatDuration(activity, durationTotal));
		// Uses the same whole-or-two-decimals rule as each row's price field.
		String priceFormat = moneyTotal % 1 != 0 ? "%.2f" : "%.0f";
		((TextView) findViewById(R.id.sum_price_tv)).setText(String.format(priceFormat, moneyTotal)+paymentUnitSuffix);
	}



	/**
	 * The request code is not checked, so RESULT_OK from any launched activity rebuilds the rows
	 * and rereads the catalog.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		switch (resultCode) {
		case RESULT_OK:
			rebuildRows();
			break;
		default:
			break;
		}
	}

	/***** Activity lifecycle *****/

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ThemeUtils.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.service_select_act);


		dbHelper = new DatabaseHelper(getApplicationContext());


		// The "svi" string has the same layout as serializeSelection writes, so a returned result
		// can be passed back in.
		if (getIntent().hasExtra("svi") && !getIntent().getStringExtra("svi").isEmpty())
		{
			selectedServices = ReservationDao.parseServices(getIntent().getStringExtra("svi"));
			
			for (int i = 0; i < selectedServices.size(); i++) {
				if (selectedServices.get(i).getPrice() == -1.0) {
					try { selectedServices.get(i).setPrice(ServiceRepository.getService(selectedServices.get(i).getServiceId(), activity, dbHelper).getAsDouble(getString(R.string.tc_srvc_price))); } catch (Exception e) {}
				}
				
				// Durations always come from the catalog, while a parsed price is kept unless it
				// is -1; lookup failures leave the parsed values.
				try { selectedServices.get(i).setDuration(ServiceRepository.getService(selectedServices.get(i).getServiceId(), activity, dbHelper).getAsInteger(getString(R.string.tc_srvc_def_dur_mins)));	} catch (Exception e) {}
			}
		}
		else
			selectedServices = new ArrayList<SelectedService>();


		// The configured value is trimmed, split on commas or spaces, and its first token is kept;
		// "X,Y" gives " X".
		paymentUnitSuffix = " "+DbInitializer.getConfigValue(activity, activity.getString(R.string.appCfg_paymentUnits)).trim().split("[,\\ ]")[0];


		findViewById(R.id.add_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(activity, ServiceEditAct.class);
				intent.putExtra("id", -1L);
				startActivityForResult(intent, 20392);                   
			}
		});

		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				saveAndFinish();
			}
		});


		loader = new CustomerLoader();
		loader.load(activity);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Rebuilding here as well as after an editor result keeps the rows in step with the
		// catalog whenever the activity becomes visible again.
		rebuildRows();   
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onDestroy() {
		// dbHelper is closed before the superclass teardown runs.
		if(dbHelper != null) {
			dbHelper.close();
		}

		super.onDestroy();
	}
}
