/*
 * Shows a dialog-style screen with two scrolling columns of buttons, hours and minutes, for
 * picking a time. onCreate reads the starting time, bounds and minute step from intent extras and
 * wires OK and Cancel; onStart fills both columns and shows the current time in the header;
 * onResume, after a 300 ms delay, highlights the buttons matching the current selection and
 * scrolls to them. Tapping a button updates selectedHour or selectedMinute through
 * setSelectedTime, and OK returns both the picked and the starting time.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Calendar;

import app.util.DurationFormatter;
import app.util.ThemeUtils;

public class TimePickerDlgAct extends Activity {
	
	/**
	 * Starting time from the "h" and "m" extras, -1 when the extra is absent; returned unchanged
	 * as "fh" and "fm".
	 */
	private int initialHour = -1; private int initialMinute = -1;
	/**
	 * Current choice; starts equal to the initial values and changes on each hour or minute tap.
	 */
	private int selectedHour = -1; 
	private int selectedMinute = -1;
	
	/**
	 * Value of the "svi" extra, echoed back unchanged in the OK result.
	 */
	private int initiatorViewId = -1;

	/**
	 * Defaults for the column contents: minutes step by 5 and both ranges are inclusive; onCreate
	 * can replace each one from an extra.
	 */
	private int minuteStep = 5;
	private int minHour = 0; 
	private int maxHour = 23;
	private int minMinute = 0;
	private int maxMinute = 59;

	Activity activity = this;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        ThemeUtils.applyTheme(activity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        // These colours go into static fields, so every instance shares the values set by the most
        // recent onCreate.
        defaultTextColor = ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor); 
        selectedTextColor = ThemeUtils.getThemeColor(activity, R.attr.timepickerItemOnTextColor);
        setContentView(R.layout.time_picker_dlg);
		
        if (getIntent().hasExtra("h")) initialHour = selectedHour = getIntent().getIntExtra("h", -1);
        if (getIntent().hasExtra("m"))	initialMinute = selectedMinute = getIntent().getIntExtra("m", -1);
        

        
        // mg sets the minute step, dh and uh the lowest and highest hour, dm and um the lowest and
        // highest minute.
        if (getIntent().hasExtra("mg")) minuteStep = getIntent().getIntExtra("mg", 5);
        if (getIntent().hasExtra("dh")) minHour = getIntent().getIntExtra("dh", 0);
        if (getIntent().hasExtra("uh")) maxHour = getIntent().getIntExtra("uh", 23);
        if (getIntent().hasExtra("dm")) minMinute = getIntent().getIntExtra("dm", 0);
        if (getIntent().hasExtra("um")) maxMinute = getIntent().getIntExtra("um", 59);
        
		if (getIntent().hasExtra("svi")) initiatorViewId = getIntent().getIntExtra("svi", -1);
        // Without a starting hour, minute and "svi" value, onCreate stops here, so the header
        // title and the OK and Cancel listeners below are not set; onStart still builds both
        // columns.
        if (initialHour == -1 || initialMinute == -1 || initiatorViewId == -1) return;
        
    	if (getIntent().hasExtra("tt"))
            ((TextView) activity.findViewById(R.id.hdr_text_tv)).setText(getIntent().getStringExtra("tt"));
    	else ((TextView) activity.findViewById(R.id.hdr_text_tv)).setText("");

        activity.findViewById(R.id.dlg_ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picked time goes in "h" and "m", the starting time in "fh" and "fm", and the
				// "svi" value is sent back as received.
				Intent data = new Intent(); 
				data.putExtra("svi", initiatorViewId);
				data.putExtra("h", selectedHour);
				data.putExtra("m", selectedMinute);
				data.putExtra("fh", initialHour);
				data.putExtra("fm", initialMinute);
				setResult(RESULT_OK, data);
				finish();
			}
		});
        
        activity.findViewById(R.id.dlg_cancel_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(RESULT_CANCELED);
				finish();
			}
		});

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// item 0 sets the hour, item 1 the minute
	private void setSelectedTime(int time, int item) {
		if (item == 0) selectedHour = time;
		if (item == 1) selectedMinute = time;
		
		// Both selected fields are applied on every call, so a tap in one column keeps the other
		// column's value in the header; seconds are zeroed and the date stays today.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.HOUR_OF_DAY, selectedHour);
		cal.set(Calendar.MINUTE, selectedMinute);
        ((TextView) activity.findViewById(R.id.hdr_time_tv)).setText(formatTime(activity, cal));
	}
	
	/**
	 * Remembers the hour or minute it stands for, so click handlers and onResume compare values
	 * instead of parsing labels.
	 */
	class TimeButton extends Button {
		private int value;

		public TimeButton(Context context, int value) {
			super(context);
			this.value = value;
		}

		public int getValue() {
			return value;
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Passing selectedHour back as the hour leaves the selection unchanged and only refreshes
		// the header text.
		setSelectedTime(selectedHour, 0);
		populateTimeButtons("Sat", "from_to_text");
	}

	/**
	 * -1 is opaque white as an ARGB int; onCreate replaces both values with theme colours before
	 * any button is built.
	 */
	private static int defaultTextColor = -1;
	private static int selectedTextColor = 0xffAAFFFF;
	/**
	 * Clears and rebuilds both columns, so repeated onStart calls do not add duplicates. Each
	 * column is a blank spacer, one button per value, then another blank spacer.
	 */
	private void populateTimeButtons(String timeString, String from_to_text) {
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = params.bottomMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);
		params.leftMargin = params.rightMargin = activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin);

		((LinearLayout) activity.findViewById(R.id.hr_ll)).removeAllViews();
		// Top spacer with value -1 and no click listener, so tapping it changes nothing.
		Button b = new TimeButton(activity, -1);
        ThemeUtils.applyTextStyle(activity, b, R.style.dataForm_labelStyle);
		b.setSingleLine();
		b.setText("");
		b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		b.setEms(6);
		((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(b, params);
		// Inclusive at both ends: with the defaults this adds 24 buttons, 0 to 23.
		for (int i = minHour; i <= maxHour; i++) {
			b = new TimeButton(activity, i);
	        ThemeUtils.applyTextStyle(activity, b, R.style.dataForm_labelStyle);
			b.setSingleLine();
			b.setTextColor(defaultTextColor);
			b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
			b.setEms(6);
			// In 12-hour mode 13 shows "1  pm", 12 shows "12  pm" and 0 shows "0  am"; in 24-hour
			// mode the label is just the number.
			b.setText((DurationFormatter.is24HourFormat(activity) ? "" + i : (i > 11 ? (i == 12 ? "" + i : "" + (i - 12))  + "  pm" : "" + i + "  am")));
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					// Resets every TimeButton in the column, spacers included, before marking the
					// tapped one, so at most one hour stays highlighted.
					for (int j = 0; j < ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildCount(); j++) {
						if (((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(j) instanceof TimeButton) {
							((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(j).setBackgroundResource(R.drawable.timepicker_item_off_selector);
							((TimeButton) ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(j)).setTypeface(null, Typeface.NORMAL); 
							((TimeButton) ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(j)).setTextColor(defaultTextColor);
						}
					}

					v.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.timepickerItemOnBackground));
					((TimeButton) v).setTypeface(null, Typeface.BOLD); 
					((TimeButton) v).setTextColor(selectedTextColor);
					setSelectedTime(((TimeButton) v).value, 0);
					// Places the tapped button about one and a half button heights below the top:
					// a 40 px button at top 400 scrolls the view to 340.
					activity.findViewById(R.id.hr_sv).scrollTo(0, v.getTop() - (int) (v.getHeight() * 1.5f));
				}
			});
			((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(b, params);
		}
		// Bottom spacer with value 61, also without a listener.
		b = new TimeButton(activity, 61);
        ThemeUtils.applyTextStyle(activity, b, R.style.dataForm_labelStyle);
		b.setSingleLine();
		b.setText("");
		b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		b.setEms(6);
		((LinearLayout) activity.findViewById(R.id.hr_ll)).addView(b, params);

		((LinearLayout) activity.findViewById(R.id.mins_ll)).removeAllViews();
		b = new TimeButton(activity, -1);
        ThemeUtils.applyTextStyle(activity, b, R.style.dataForm_labelStyle);
		b.setSingleLine();
		b.setText("");
		b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		b.setEms(6);
		((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(b, params);
		// Steps from minMinute by minuteStep up to maxMinute inclusive: with 0, 59 and step 5 the
		// labels are 0, 5, ..., 55, twelve buttons. A starting minute off this grid has no button,
		// so onResume highlights nothing in this column.
		for (int i = minMinute; i <= maxMinute; i += minuteStep ) {
			b = new TimeButton(activity, i);
	        ThemeUtils.applyTextStyle(activity, b, R.style.dataForm_labelStyle);
			b.setSingleLine();
			b.setTextColor(defaultTextColor);
			b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
			b.setEms(6);
			b.setText("" + i);
			b.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					for (int j = 0; j < ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildCount(); j++) {
						if (((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(j) instanceof TimeButton) {
							((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(j).setBackgroundResource(R.drawable.timepicker_item_off_selector);
							((TimeButton) ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(j)).setTypeface(null, Typeface.NORMAL);
							((TimeButton) ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(j)).setTextColor(defaultTextColor);
						}
					}

					v.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.timepickerItemOnBackground));
					((TimeButton) v).setTypeface(null, Typeface.BOLD); 
					((TimeButton) v).setTextColor(selectedTextColor);
					setSelectedTime(((TimeButton) v).value, 1);
					// Same scroll rule as the hour column, applied to the minute scroll view.
					activity.findViewById(R.id.mins_sv).scrollTo(0, v.getTop() - (int) (v.getHeight() * 1.5f));
				}
			});
			((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(b, params);
		}

		b = new TimeButton(activity, 61);
        ThemeUtils.applyTextStyle(activity, b, R.style.dataForm_labelStyle);
		b.setSingleLine();
		b.setText("");
		b.setBackgroundResource(R.drawable.timepicker_item_off_selector);
		b.setEms(6);
		((LinearLayout) activity.findViewById(R.id.mins_ll)).addView(b, params);

	}
	
	@Override
	protected void onResume() {
		super.onResume();
        // The 300 ms delay gives the columns time to lay out, since getTop and getHeight feed the
        // scroll position.
        new Handler().postDelayed(new Runnable() { public void run() {
        	activity.findViewById(R.id.hr_ll).invalidate();
        	int position_y = -1;
    		for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildCount(); i++) {
    			if (!(((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(i) instanceof TimeButton)) continue;
    			TimeButton b = ((TimeButton) ((LinearLayout) activity.findViewById(R.id.hr_ll)).getChildAt(i));
    			// The first button whose value equals the selection is styled like a tapped one;
    			// if none matches, position_y stays -1 and no scroll happens.
    			if (b.getValue() == selectedHour) {
    				b.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.timepickerItemOnBackground));
    				b.setTypeface(null, Typeface.BOLD); 
    				b.setTextColor(selectedTextColor);
    				b.setPressed(false);
    				position_y = b.getTop() - (int) (b.getHeight() * 1.5f);
    				break;
    			}
    		}

    		if (position_y != -1) ((ScrollView) activity.findViewById(R.id.hr_sv)).smoothScrollTo(0, position_y);

        }}, 300);
        // Same search and scroll for the minute column.
        new Handler().postDelayed(new Runnable() { public void run() {
        	activity.findViewById(R.id.hr_ll).invalidate();
        	int position_y = -1;
    		for (int i = 0; i < ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildCount(); i++) {
    			if (!(((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(i) instanceof TimeButton)) continue;
    			TimeButton b = ((TimeButton) ((LinearLayout) activity.findViewById(R.id.mins_ll)).getChildAt(i));
    			if (b.getValue() == selectedMinute) {
    				b.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.timepickerItemOnBackground));
    				b.setTypeface(null, Typeface.BOLD); 
    				b.setTextColor(selectedTextColor);
    				position_y = b.getTop() - (int) (b.getHeight() * 1.5f);
    				break;
    			}
    		}

    		if (position_y != -1) ((ScrollView) activity.findViewById(R.id.mins_sv)).smoothScrollTo(0, position_y);

        }}, 300);
	}
	
    /**
     * In 24-hour mode the DurationFormatter text is returned as is; otherwise hours 0 to 11 have
     * each "A" replaced with "AM", and hours 12 to 23 each "P" with "PM".
     */
    public static String formatTime(Context context, Calendar cal) {
    	if (DurationFormatter.is24HourFormat(context)) return DurationFormatter.formatHourMinute(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
        return cal.get(Calendar.AM_PM) == Calendar.AM ? DurationFormatter.formatHourMinute(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)).replace("A", "AM") : DurationFormatter.formatHourMinute(context, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE)).replace("P", "PM");
    }

}
