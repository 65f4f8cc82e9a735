/*
 * Shows one month as a grid of day buttons and returns the day the user taps to the caller as an
 * activity result. onCreate sets the shared calendar from optional y/m/d extras, finds the table
 * and wires the arrow and cancel buttons; onStart reloads settings and draws the grid, and each
 * arrow press shifts the calendar by one month and redraws it. buildMonthView styles each day by
 * whether its weekday is enabled in settings (isDayShown), whether it is today, and whether
 * countAppointments finds appointments in the OK state on it.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.util.Calendar;

import app.util.DatabaseHelper;
import util.DateFormatter;
import widget.DayButton;
import app.util.DbInitializer;
import app.util.ThemeUtils;

/**
 * Month input view class.
 */

public class MonthViewActivity extends Activity {
  /**
   * Settings read by isDayShown; loaded in onCreate and loaded again in each onStart, so
   * buildMonthView sees the latest values.
   */
  static ContentValues appSettings;

  DatabaseHelper dbHelper;

  Activity activity = this;
  
  /**
   * Month being shown; buildMonthView reads only its year and month, and the arrows move it one
   * month at a time.
   */
  Calendar calendar = Calendar.getInstance();

  /**
   * Must be assigned in onCreate before onStart calls buildMonthView.
   */
  TableLayout daysTable = null;

  /**
   * Left arrow steps back a month and any other view steps forward; the return value is always
   * false and callers ignore it.
   */
  private boolean onArrowClick(View v) {
    int monthStep = (v.getId() == R.id.date_arr_left) ? -1 : 1;
    Calendar tmpCal = Calendar.getInstance();
    
    tmpCal.setTimeInMillis(calendar.getTimeInMillis());
    tmpCal.add(Calendar.MONTH, monthStep);

    // A copy is tried first so the shown month never leaves 1970 to 2100: from January 1970 the
    // left arrow would reach December 1969, so nothing changes.
    if ((tmpCal.get(Calendar.YEAR) < 1970) || (tmpCal.get(Calendar.YEAR) > 2100)) {
      return false;
    }

    calendar.add(Calendar.MONTH, monthStep);
    TextView dateBtn = (TextView)findViewById(R.id.date_buttonH);
    dateBtn.setText(DateFormatter.formatMonth(calendar) + " " + calendar.get(Calendar.YEAR));
    buildMonthView();

    return false;
  }
  
  /**
   * Clears the table, adds a header row of weekday names from Sunday to Saturday, then adds rows
   * of day cells from the Sunday on or before the 1st up to the month's last day.
   */
  private void buildMonthView() {
    int margin_pixels = getApplicationContext().getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_margins);

    TableLayout.LayoutParams row_params = new TableLayout.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, TableRow.LayoutParams.WRAP_CONTENT);
    row_params.setMargins(0, 0, 0, 0);

    TableRow.LayoutParams btn_params = new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT);
    btn_params.setMargins(margin_pixels, 0, margin_pixels, 0);
    btn_params.height =  getApplicationContext().getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_height);
    btn_params.width  =  getApplicationContext().getResources().getDimensionPixelSize(R.dimen.monthView_panel_btn_width);

    daysTable.setPadding(2, 2, 2, 2);
    daysTable.removeAllViews();
        
    // cal1 first captures today's date for the highlight, then is reused to walk the displayed
    // month.
    Calendar cal1 = Calendar.getInstance();
    int today_year = cal1.get(Calendar.YEAR);
    int today_month = cal1.get(Calendar.MONTH);
    int today_dayofmonth = cal1.get(Calendar.DAY_OF_MONTH);

    cal1.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
    cal1.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
    cal1.set(Calendar.DAY_OF_MONTH, 1);
    cal1.set(Calendar.HOUR_OF_DAY, 1);
    // Weekday of the 1st, used below to find where the real days start.
    int cal_dayofweek  = cal1.get(Calendar.DAY_OF_WEEK);
    
    TableRow r = new TableRow(getApplicationContext());

    // Moves cal1 to a Sunday so the header loop, which adds one day per pass, yields Sunday to
    // Saturday in order.
    cal1.set(Calendar.DAY_OF_WEEK, Calendar.SUNDAY);
    for(int i = 0; i < 7; i++) {
      TextView b = new TextView(getApplicationContext());
      ThemeUtils.applyTextStyle(activity, b, R.style.dataForm_labelStyle);
      b.setContentDescription("dy"+i);
      b.setPadding(0, 0, 0, 0);
      // Sunday's heading is drawn in the theme's red colour and the other days in its white
      // colour.
      b.setTextColor((cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) ? 
          ThemeUtils.getThemeColor(activity, R.attr.textRedColor) : 
          ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
      
      b.setGravity(Gravity.CENTER);
      
      switch(cal1.get(Calendar.DAY_OF_WEEK)) {
        case Calendar.SUNDAY: b.setText(getApplicationContext().getString(R.string.text_weekday_Sun)); break;
        case Calendar.MONDAY: b.setText(getApplicationContext().getString(R.string.text_weekday_Mon)); break;
        case Calendar.TUESDAY: b.setText(getApplicationContext().getString(R.string.text_weekday_Tue)); break;
        case Calendar.WEDNESDAY: b.setText(getApplicationContext().getString(R.string.text_weekday_Wed)); break;
        case Calendar.THURSDAY: b.setText(getApplicationContext().getString(R.string.text_weekday_Thu)); break;
        case Calendar.FRIDAY: b.setText(getApplicationContext().getString(R.string.text_weekday_Fri)); break;
        case Calendar.SATURDAY: b.setText(getApplicationContext().getString(R.string.text_weekday_Sat)); break;
      }
        
      cal1.add(Calendar.DAY_OF_MONTH, 1);

      r.addView(b, btn_params);
    }
    daysTable.addView(r, row_params);

    // The header loop moved cal1 on by a week, so it is reset to the 1st before the walk back to
    // Sunday.
    cal1.set(Calendar.YEAR, calendar.get(Calendar.YEAR));
    cal1.set(Calendar.MONTH, calendar.get(Calendar.MONTH));
    cal1.set(Calendar.DAY_OF_MONTH, 1);
    cal1.set(Calendar.HOUR_OF_DAY, 1);
    
    // move the calendar back to the Sunday of the week holding the month's first day
    while(true) {
      if(cal1.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
        break;
      } else {
        cal1.add(Calendar.DAY_OF_MONTH, -1);
      }
    }
    
    // Cells before the first one whose weekday equals the 1st's weekday are padding from the
    // previous month: no text, no listener, transparent. Because the walk starts at the Sunday on
    // or before the 1st, that first match is the 1st itself; if the 1st is a Wednesday, cells 0 to
    // 2 are padding.
    boolean is_disabled_btn = true;
    // The break below always ends the loop at the month's last day, at most 37 cells in (6 padding
    // plus 31 days), so the 52 bound is never reached.
    for(int i = 0; i < 52; i++) {
      if(cal1.get(Calendar.DAY_OF_WEEK) == cal_dayofweek) {
        is_disabled_btn = false;
      }
      
      // Every seventh cell closes the filled row and starts a new one; the last, possibly partial
      // row is added after the loop.
      if(i % 7 == 0) {
        if(i > 0) {
          daysTable.addView(r, row_params);
        }
        
        r = new TableRow(getApplicationContext());
        r.setPadding(margin_pixels, margin_pixels, margin_pixels, margin_pixels);
      }

      DayButton btn = new DayButton(getApplicationContext(),
          cal1.get(Calendar.YEAR),
          cal1.get(Calendar.MONTH),
          cal1.get(Calendar.DAY_OF_MONTH));
      
      ThemeUtils.applyTextStyle(activity, btn, R.style.dataForm_labelStyle);
      btn.setTextColor(Color.WHITE);
      btn.setPadding(0, 0, 0, 0);
      
      if(!is_disabled_btn) {
        boolean is_today = (cal1.get(Calendar.YEAR) == today_year &&
                            cal1.get(Calendar.MONTH) == today_month &&
                            cal1.get(Calendar.DAY_OF_MONTH) == today_dayofmonth);

        // Days whose weekday is not enabled in settings still get a listener and can be picked;
        // they only get the disabled look.
        if(isDayShown(cal1.get(Calendar.DAY_OF_WEEK))) {
          if(!is_today) {
            btn.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.datePickerDay_drawable));
            btn.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
          } else {
            btn.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.datePickerToday_drawable));
            btn.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.datePickerTDtextColor));
            btn.setTypeface(null, Typeface.BOLD);
          }
        } else {
          if(!is_today) {
            btn.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.datePickerDisabledDay_drawable));
            btn.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.textWhiteColor));
          } else {
            btn.setBackgroundResource(ThemeUtils.resolveResourceId(activity, R.attr.datePickerDisabledToday_drawable));
            btn.setTextColor(ThemeUtils.getThemeColor(activity, R.attr.datePickerTDtextColor));
            btn.setTypeface(null, Typeface.BOLD);
          }
        }
  
        // Runs one database query for each day cell drawn.
        int cnt = countAppointments(cal1.get(Calendar.YEAR),
                                    cal1.get(Calendar.MONTH),
                                    cal1.get(Calendar.DAY_OF_MONTH));
        // This replaces the text colour set above, so the final colour depends only on whether the
        // day has appointments, while the bold typeface for today stays.
        btn.setTextColor(cnt > 0 ? Color.YELLOW : Color.LTGRAY);      
        btn.setOnClickListener(new OnClickListener() {
          public void onClick(View v) {
            Intent resultIntent = new Intent();
  
            DayButton dayButton = (DayButton)v;
            resultIntent.putExtra("to_year",    dayButton.year);
            resultIntent.putExtra("to_month",   dayButton.month);
            resultIntent.putExtra("to_day",     dayButton.day);
            // The time is always noon; only the date comes from the tapped button.
            resultIntent.putExtra("to_time",    "12:00");
            // Passes the caller's svi extra back unchanged, or -1 if there was none.
            resultIntent.putExtra("svi", getIntent().getIntExtra("svi", -1));

            setResult(Activity.RESULT_OK, resultIntent);
            closeWithResult();   
          }
        });
      } else {
        // Alpha 0, so padding cells are fully transparent.
        btn.setBackgroundColor(0x00112233);
      }
      btn.setGravity(Gravity.CENTER);
      
      if(!is_disabled_btn) {
        btn.setText(""+cal1.get(Calendar.DAY_OF_MONTH));
      }
      
      r.addView(btn, btn_params);

      // The month is saved before stepping: after the 28th of a non-leap February the step lands
      // on 1 March, the months differ, and the grid stops with no trailing cells.
      int cal_month = cal1.get(Calendar.MONTH);
      cal1.add(Calendar.DAY_OF_MONTH, 1);

      if(!is_disabled_btn) {
        if(cal1.get(Calendar.MONTH) != cal_month) {
          break;
        }
      }
    }

    daysTable.addView(r, row_params);
    daysTable.refreshDrawableState();
  }

  /**
   * Settings hold a comma-separated list where 1 to 6 are Monday to Saturday and 7 is Sunday:
   * Sunday (Calendar value 1) is remapped to 8, and each entry plus one is compared against it.
   * For example, "1,7" enables Monday and Sunday. An empty setting enables no weekday, and an
   * entry that is not a number throws NumberFormatException.
   */
  private boolean isDayShown(int dayInWeek) {
    String usedDays =  appSettings.getAsString(getApplicationContext().getResources().getString(R.string.app_cfg_param_show_days));
    String days[];
    boolean rv = false;
    
    if(usedDays.length() == 0) {
      return rv;
    }
    
    days =  usedDays.split(",");
    for(String dy: days) {
      if(dayInWeek == Calendar.SUNDAY) {
        dayInWeek = 8;
      }
      
      if(Integer.parseInt(dy)+1 == dayInWeek) {
        rv = true;
        break;
      }
    }
    
    return rv;
  }
  
  /**
   * The result must already be set with setResult before this is called.
   */
  private void closeWithResult() {
    activity.finish();
  }
  
  /**
   * Counts appointment rows in the OK state on the given date. Month values come straight from
   * Calendar.MONTH, so they are zero-based and only match rows stored the same way. Returns 0 when
   * the cursor is null or has no rows.
   */
  int countAppointments(int y, int m, int d) {
    int rv = 0;
    
    SQLiteDatabase rdb = dbHelper.getReadableDatabase();

    String tableName = getResources().getString(R.string.db_tbl_appointment);
    String[] columns = {
        "_id",
        getResources().getString(R.string.tc_rsv_year),
        getResources().getString(R.string.tc_rsv_month),
        getResources().getString(R.string.tc_rsv_day),
        getResources().getString(R.string.tc_rsv_state) };
    
    String selection =          getResources().getString(R.string.tc_rsv_state) + " = ? AND ";
           selection = selection + getResources().getString(R.string.tc_rsv_year) + " = ? AND ";
           selection = selection + getResources().getString(R.string.tc_rsv_month) + " = ? AND ";
           selection = selection + getResources().getString(R.string.tc_rsv_day) + " = ?";
           
     // Arguments are bound as strings, in the same order as the placeholders in the selection.
     String[] selectionArgs = { getResources().getInteger(R.integer.APPOINTMENT_STATE_OK)+"", y+"", m+"", d+"" };

     Cursor rdbCursor = rdb.query(tableName, columns, selection, selectionArgs, null, null, null, null);

     if((rdbCursor != null) && (rdbCursor.moveToFirst())) {
       rv = rdbCursor.getCount();
     }
     
     if(rdbCursor != null) {
       rdbCursor.close();
     }
     
     return rv;
  }

  //---------------------------------------------------------------
  // standard OnCreate method
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // load themes from global settings
    ThemeUtils.applyTheme(activity);

    // Android requires window features to be requested before setContentView.
    requestWindowFeature(Window.FEATURE_NO_TITLE);

    setContentView(R.layout.month_view);
    dbHelper = new DatabaseHelper(getApplicationContext());

    appSettings = DbInitializer.loadConfig(getApplicationContext());
    this.setTitle(getApplicationContext().getResources().getString(R.string.text_act_title_month_view));

    Intent intent = getIntent();
    // The shown month stays at today unless y is positive and m is a month (0 is January).
    calendar.set(Calendar.HOUR_OF_DAY, 1);

    int y = intent.getIntExtra("y", -1);
    int m = intent.getIntExtra("m", -1);
    int d = intent.getIntExtra("d", -1);
    if((y > 0) && (m >= 0)) {
      calendar.set(y, m, d);
    }

    // Must be set before onStart runs buildMonthView.
    daysTable = (TableLayout)findViewById(R.id.month_days_table);

    TextView dateBtn = (TextView)findViewById(R.id.date_buttonH);
    dateBtn.setText(DateFormatter.formatMonth(calendar) + " " + calendar.get(Calendar.YEAR));

    findViewById(R.id.date_arr_left).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        onArrowClick(v);
      }
    });
    findViewById(R.id.date_arr_right).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        onArrowClick(v);
      }
    });

    findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener() {
      public void onClick(View v) {
        setResult(Activity.RESULT_CANCELED);
        finish();
      }
    });
 }

 @Override
 protected void onDestroy() {
   // Releases the database helper that countAppointments reads through.
   if(dbHelper != null) { dbHelper.close(); }

   super.onDestroy();
 }

  /**
   * Each time the screen becomes visible, it reloads the settings and redraws the grid, so changes
   * to the settings or appointments made elsewhere appear.
   */
  @Override
  protected void onStart() {
    super.onStart();

    appSettings = DbInitializer.loadConfig(getApplicationContext());
    this.setTitle(getApplicationContext().getResources().getString(R.string.text_act_title_month_view));

    buildMonthView();
  }
}
