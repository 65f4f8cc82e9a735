package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.BaseColumns;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;

import gmin.app.reservations.hr2g.free.map.LocationFormatter;
import gmin.app.reservations.hr2g.free.map.MapItemLocationAct;
import gmin.app.reservations.hr2g.free.rmd.ReminderService;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.Map;

import widgets.CustomerRowView;
import model.SelectedService;
import power.BatteryOptimiserChecker;
import reminders.AppointmentStateUpdater;
import app.util.AdConsent;
import util.AppointmentChecker;
import util.ConfirmDialog;
import util.ContactDialog;
import app.util.CustomerLoader;
import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.DbInitializer;
import util.DefaultGroupProvider;
import app.util.DurationClockDialog;
import app.util.DurationFormatter;
import util.DurationPickerDialog;
import app.util.GroupPositions;
import app.util.GroupSelectDialog;
import util.IdNameMap;
import app.util.PermissionHelper;
import app.util.PhoneActions;
import app.util.ProStatusChecker;
import util.ReminderOptions;
import util.RtcDurationView;
import app.util.ServantRecord;
import app.util.ServiceRepository;
import app.util.ThemeUtils;
import util.UserNameAdapter;
import app.util.WebCalUpdateChecker;
import app.util.WhatsAppHelper;

/**
 * 
 * Activity to create a new appointment and or to update an existing appointment.
 * 
 */
public class AddAppointmentActivity extends Activity {
	
	/**
	 * 
	 * Self.
	 * 
	 */
	Activity self = this;
	
	/**
	 * 
	 * App settings.
	 * 
	 * */
	static ContentValues appSettings;
	
	/**
	 * 
	 * Implemented activity result codes.
	 * 
	 * */
	private static final int DATE_PICKER_REQUEST = 13926;
	/**
	 * Request code for the date picker. Its result is applied only when the "svi" extra comes back
	 * equal to the date button id that was sent with the request.
	 */
	private static final int TIME_PICKER_REQUEST = 12763;
	/**
	 * Request code for ServiceSelectAct. Here "svi" carries the comma-style service list itself
	 * rather than a view id, and the same key returns the new list.
	 */
	private static final int SERVICE_SELECT_ACTIVITY_ID = 43612;
	/**
	 * Request code used both by the location button and by the person location action in
	 * personActionCallback, so onActivityResult treats results from either one the same way.
	 */
	private static final int MAP_ITEM_LOCATION_ACTIVITY_ID = 43615;
	
	/**
	 * 
	 * DB.
	 * 
	 */
	private DatabaseHelper dbHelper;
	
	/**
	 * 
	 * Appointments table name.
	 * 
	 * */
	static String appointmentTable;
	
	/**
	 * 
	 * Selected date, time and duration.
	 * 
	 */
	private static int year;
    /**
     * These date fields are static, so every instance of this activity shares them. Month follows
     * Calendar's zero-based numbering, because the fallback reads Calendar.MONTH and the value
     * goes straight back into Calendar.set.
     */
    private static int month;
    private static int day;
    private static int hour;
    private static int minute;
    /**
     * A value of -1 means no duration has been picked yet. onStart fills it from the stored row or
     * from the configured default, and handleActionClick replaces anything under 5 with the time
     * slot size before saving.
     */
    private int durationMinutes = -1;
    
    /**
     * A value of -2 means the mode has not been loaded yet, and onStart and loadAppointment fill
     * in only a field that still holds -2. A value of -1 is what handleActionClick treats as no
     * reminder when it decides whether to check battery optimisation and SMS access.
     */
    int reminderMode=-2;
    int smsReminderMode=-2;
    

    /**
     * -1 means no group. handleActionClick will not save while it is -1, and onStart replaces it
     * with the default group for a new appointment.
     */
    long groupId=-1;
    /**
     * Set by updateDateTime to the formatted date. It is passed to the map activity and
     * substituted for the date pattern in SMS and email templates.
     */
    String dateText = "";
    
    /**
     * 
     * Event participants list.
     * 
     */
    String personIds = "-1";
    
    /**
     * 
     * Selected services.
     * 
     */
    String serviceIds = "?";
    
    /**
     * 
     * Selected location.
     * 
     */
    double latitude = -1;
    /**
     * The pair (-1, -1) means no location. Both loadAppointment and onResume test the two values
     * together, so a single coordinate of -1 still counts as a location.
     */
    double longitude = -1;
    
    /**
     * 
     * Selected customer and date/time change flag.
     * 
     */
    static long selectedUserId = -1;
    /**
     * Becomes true only when a picker returns a date or time that differs from the one it was
     * given. It decides whether y/m/d go into the result intent, whether the state is reset to OK,
     * and whether reminders are rescheduled on save.
     */
    static boolean dateOrTimeChanged = false;
    
    /**
     * 
     * UI.
     * 
     */
    private AdView adView;
    
    /**
     * 
     * User entries.
     * 
     */
    private static IdNameMap<Long, String> userNames = new IdNameMap<Long, String>();
    /**
     * Static and rebuilt by loadCustomerNames and loadCustomerSuggestions on every onStart, so the
     * suggestions follow customers added in child activities.
     */
    private static String[] userNameArray;
    private static ArrayAdapter<String> userAdapter;
    /**
     * The text field doubles as a name filter. Its contents, together with selectedUserId, decide
     * what the add-customer button opens.
     */
    AutoCompleteTextView customerFilterEdit;
    EditText titleEdit ;
    EditText noteEdit;
    
    /**
     * 
     * Appointment already in the database to be updated.
     * 
     */
    private static long appointmentId;
    
    /**
     * 
     * Handler.
     * 
     */
    private Handler handler=new Handler();
    /**
     * Kept so that loadCustomerSuggestions can detach the previous watcher before attaching a new
     * one on each onStart.
     */
    private TextWatcher customerFilterWatcher;
    
    /**
     * 
     * Customer loader.
     * 
     */
    private CustomerLoader loader;
    
    /**
     * 
     * Person row clicked again once the permission is granted.
     * 
     */
    private LinearLayout selectedPersonRow = null;
    
    /**
     * 
     * If the appointment is selected from the cache.
     * 
     */
    private boolean inCache;
    
    /**
     * 
     * Real-Time clock.
     * 
     */
    long rtcId = 0;
    /**
     * Row id whose start timestamp and elapsed milliseconds drive the real-time clock. An existing
     * appointment uses its own row, and a new one uses the scratch row with id 0 made by
     * createRtcRecord.
     */
    RtcDurationView rtcDurationView;
    
    /**
     * 
     * To check if anything has changed.
     * 
     */
    private Integer origYear = null;
    /**
     * These stay null until loadAppointment captures them the first time, and later reloads leave
     * them untouched. For a new appointment they stay null, and the change check in
     * handleActionClick also requires appointmentId >= 0.
     */
    private Integer origMonth = null;
    private Integer origDay = null;
    private Integer origHour = null;
    private Integer origMinute = null;
    private Integer origDuration = null;
    private Boolean origInCache = null;
    private Long origGroupId = null;
    
    /**
     * 
     * Set up the form.
     * 
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Runs before setContentView so whatever it sets is in place when the layout is inflated.
        ThemeUtils.applyTheme(self);
        
        // Android only accepts window features requested before setContentView; asking afterwards
        // throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        setContentView(R.layout.create_appointment_layout);
        
        // Ads are loaded and shown only for non-pro installs. adView stays null otherwise, which
        // is why the lifecycle methods check it before use.
        if(!ProStatusChecker.isPro(self)){
	        AdConsent adConsent = new AdConsent();
	        adView = (AdView)this.findViewById(R.id.adView);
	        adView.loadAd(adConsent.buildAdRequest(self));
	        ((AdView)this.findViewById(R.id.adView)).setVisibility(View.VISIBLE);
        }else{
        	((AdView)this.findViewById(R.id.adView)).setVisibility(View.GONE);
        }

        /**
         * 
         * Reset settings from previous sessions.
         * 
         */
        latitude = -1;
        // Writes -1 into the shared preference GPS keys that onResume reads on every return.
        // Without this, a location left by an earlier form would appear on this one. commit()
        // writes synchronously, so the values are stored before onResume runs.
        longitude = -1;
        SharedPreferences settings = this.getApplicationContext().getSharedPreferences(this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putFloat(this.self.getString(R.string.appShPref_retValGpsLat), (float)latitude);
        editor.putFloat(this.self.getString(R.string.appShPref_retValGpsLng), (float)longitude);
        editor.commit();
        
        /**
         * 
         * DB.
         * 
         * */
        dbHelper = new DatabaseHelper(this.getApplicationContext());
        
        /**
         * 
         * Appointments table name.
         * 
         * */
        appointmentTable = this.getApplicationContext().getResources().getString(R.string.db_tbl_appointment);
        
        /**
         * 
         * Reset selection.
         * 
         */
        selectedUserId = -1;
        // selectedUserId is static, so a value left by a previous instance would otherwise carry
        // over into this form.
        groupId = -1;
        
        /**
         * 
         * If the appointment is to be added to the DB this is -1.
         * 
         */
        appointmentId = this.getIntent().getLongExtra("appointment_db_id", -1);
        
        /**
         * 
         * Selected date and time.
         * 
         */
        Intent intent = getIntent();
        // Each extra defaults to -1. A single missing value sends the form to the current-time
        // fallback below.
        year = intent.getIntExtra("year", -1);
        month = intent.getIntExtra("month", -1);
        day = intent.getIntExtra("day", -1);
        hour = intent.getIntExtra("hour", -1);
        minute = intent.getIntExtra("minute", -1);
        
        /**
         * 
         * Other.
         * 
         */
        dateOrTimeChanged = false;
        inCache = false;
        
        /**
         * 
         * Make sure date and time are populated.
         * 
         * */
        if(hour==-1 || minute==-1 || day==-1 || month==-1 || year==-1){
        	// The slot size is read from config as text and parsed to an int.
        	int slotTime = Integer.parseInt(DbInitializer.getConfigValue(
        			self, self.getString(R.string.app_cfg_param_time_slot_size)));
            year = Calendar.getInstance().get(Calendar.YEAR);
            month = Calendar.getInstance().get(Calendar.MONTH);
            day = Calendar.getInstance().get(Calendar.DAY_OF_MONTH);
            hour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
            // Rounds the current minute down to the start of its slot by integer division. For
            // example, with a 15-minute slot and a current minute of 37, 37 / 15 = 2 and 2 * 15 =
            // 30.
            minute = Calendar.getInstance().get(Calendar.MINUTE) / slotTime * slotTime;
        }
        
        /**
         * 
         * Load settings.
         * 
         */
        appSettings = DbInitializer.loadConfig(this.getApplicationContext());
        
        // A final local copy of the static field, for the branches below and for capture by the
        // anonymous listeners.
        final long appointmentId = AddAppointmentActivity.appointmentId;
        
        /**
         * 
         * Delete button.
         * 
         */
        ImageButton del_btn = (ImageButton) this.findViewById(R.id.delete_btn);
    	// New appointments get no delete button. For existing ones, the confirm dialog reports the
    	// choice to deleteCallback, which acts only on the OK button.
    	if(appointmentId==-1){
    		del_btn.setVisibility(View.GONE);
    	}else{
    		del_btn.setOnClickListener(new OnClickListener(){
				@Override
				public void onClick(View v){
					ConfirmDialog.show(v, "", deleteCallback, false);
				}
    		});
    	}
        
    	/**
    	 * 
    	 * Use existing or default time.
    	 * 
    	 */
    	Calendar c=Calendar.getInstance();
		// The header is built from these values, and updateDateTime or loadAppointment rewrite it
		// later.
		c.set(year,month,day,hour,minute,0);
		final String headerText = DurationFormatter.formatWeekday(
				this.getApplicationContext(), c) + " - " + DurationFormatter.formatDate(this.getApplicationContext(), c)
			+ " - " + DurationFormatter.formatTimeOfDay(this.getApplicationContext(), c) ;
    	((TextView)this.findViewById(R.id.hdr_label)).setText(headerText);
    	this.findViewById(R.id.date_btn).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The month view receives the current date and the date button id. Its answer
            	// returns under DATE_PICKER_REQUEST with to_year/to_month/to_day and the from
            	// values fy/fm/fd.
            	Intent intent = new Intent(getApplicationContext(), MonthViewActivity.class);
            	intent.putExtra("svi", R.id.date_btn);
            	intent.putExtra("y", year);
            	intent.putExtra("m", month);
            	intent.putExtra("d", day);
            	
            	startActivityForResult(intent, DATE_PICKER_REQUEST);
            }
        });
        
    	this.findViewById(R.id.time_btn).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	/**
            	 * 
            	 * Actual time intervals defined in preferences.
            	 * 
            	 */
            	int timeInterval = 
            			Integer.parseInt(DbInitializer.getConfigValue(self, 
            					self.getString(R.string.app_cfg_param_time_slot_size)));
            	
            	// The picker receives the current time, the slot size as "mg" and the time button
            	// id. onActivityResult compares the returned h/m with fh/fm to decide whether
            	// anything changed.
            	Intent intent = new Intent(getApplicationContext(), TimePickerDlgAct.class);
            	intent.putExtra("h", hour);
				intent.putExtra("m", minute);
				intent.putExtra("mg", timeInterval);
				intent.putExtra("svi", R.id.time_btn);
				intent.putExtra("tt", "");
				
				startActivityForResult(intent, TIME_PICKER_REQUEST);
            }
        });
    	
        titleEdit = (EditText)  this.findViewById(R.id.title_edit);
        noteEdit = (EditText)  this.findViewById(R.id.appt_note);
        
        customerFilterEdit = (AutoCompleteTextView) this.findViewById(R.id.cu_filter_edit);
        customerFilterEdit.setHint(this.getString(R.string.text_entername_or_click_btn));
			
		findViewById(R.id.add_cu_iv).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View btn)
            {
            	/**
            	 * 
            	 * If no customer then open filter CustomersActivity.
            	 * 
            	 */
            	String userName = customerFilterEdit.getText().toString().trim();

            	Intent intent = null;
            	// With no customer chosen and an empty field, the button opens the customer list
            	// as a picker ("ppm"). Otherwise it opens CreateUserActivity with selectedUserId,
            	// which is -1 when the typed name matches nobody, plus the typed name as the
            	// starting value.
            	if(selectedUserId==-1 && userName.isEmpty()){
    		     	intent = new Intent(getApplicationContext(), CustomersActivity.class);
    		     	intent.putExtra("ppm", true);
    		     	startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.APP_CUSTOMERS_ACTIVITY_ID));
            	}else{
            		/**
            		 * 
            		 * Open existing user for edit.
            		 * 
            		 */
        			intent = new Intent(getApplicationContext(), CreateUserActivity.class);
        			intent.putExtra("user_db_id", selectedUserId);
        			intent.putExtra(self.getString(R.string.tc_user_name), customerFilterEdit.getText().toString().trim());
        			startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
            	}
            }
        });
		
		/**
		 * 
		 * Group selection.
		 * 
		 */
		this.findViewById(R.id.customer_group_sel_btn).setOnClickListener(new OnClickListener()
		 {
			public void onClick(View v)
			{
				// The chosen group id comes back in msg.obj to groupCallback, which hands it to
				// selectGroup.
				GroupSelectDialog.showGroupSelectDialog(self, dbHelper, groupCallback);
			}
		});	
		
		/**
         * 
         * Edit group.
         * 
         */
        this.findViewById(R.id.edit_cu_group_btn)
        	.setOnClickListener(new OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                	// Opens the group editor for the current groupId, even when that is still -1.
                	// On return, onActivityResult calls selectGroup so that colour and name edits
                	// show.
                	Intent intent = new Intent(
                    		getApplicationContext(), UpdateServantActivity.class);
    	    		intent.putExtra("servant_id", groupId);
    	    		startActivityForResult(intent, getApplicationContext().getResources()
    	    				.getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID));
                }
            });
        
        findViewById(R.id.rsv_duration_btn_ll).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The chosen button id arrives in durationCallback as msg.arg1.
            	DurationPickerDialog.show(
            		self, self.getString(R.string.text_reserv_duration), 
            		DurationPickerDialog.defaultOptions, durationCallback);
            }
        });
        
        /**
         * 
         * Real-time clock record.
         * 
         */
        if(appointmentId>=0){
        	// An existing appointment keeps its clock on its own row. A new one needs the scratch
        	// row, which must exist before the RtcDurationView below reads it.
        	rtcId = appointmentId;
        }else{
        	createRtcRecord();
        }
        
        findViewById(R.id.rsv_rtc_duration_btn_ll).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	// The dialog runs the callback when the clock changes, and the callback redraws
            	// the clock label from the same rtcId row.
            	DurationClockDialog clockDialog = new DurationClockDialog();
            	clockDialog.show(self, dbHelper, handler, new Handler.Callback(){
					@Override
					public boolean handleMessage(Message msg) {
						if(rtcDurationView!=null){
							rtcDurationView.refresh(self, dbHelper, handler, null,
									(TextView)findViewById(R.id.rsv_rtc_duration_btn), rtcId, true);
						}
						return false;
					}
            	}, rtcId);
            }
        });
        // Created only after rtcId is settled. onDestroy releases it.
        rtcDurationView = new RtcDurationView(self, dbHelper, handler, null,
        		(TextView)findViewById(R.id.rsv_rtc_duration_btn), rtcId, true);
        
		findViewById(R.id.rsv_rmdmins_btn_ll).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Opens the reminder choices listed by these button ids. reminderCallback receives
				// the mode in arg1 and the label in obj.
				ReminderOptions.showDialog(self, 
					self.getString(R.string.text_Remind), R.layout.sel_rmd_dlg, 
					new int[]{R.id.btn_normd, R.id.rmd_5m, R.id.rmd_15m, R.id.rmd_30m, R.id.rmd_1h, 
						R.id.rmd_2h, R.id.rmd_4h, R.id.rmd_1d8, R.id.rmd_1d11, R.id.rmd_1d16, R.id.rmd_1d19}, 
					reminderCallback);
			}});
		
		findViewById(R.id.rsv_sms_rmdmins_btn_ll).setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// Without telephony the SMS reminder button does nothing.
				if(!PhoneActions.isTelephonyAvailable(self)){
					return;
				}

				// Without SMS access, only the permission request is posted, so it runs after this
				// click returns; the user has to tap again to see the choices.
				if(!ReminderService.hasSmsAccess(self)){
					handler.post(new Runnable(){
						@Override
						public void run() {
			                ReminderService.requestSmsAccess(self);
						}
					});
				}else{
					ReminderOptions.showDialog(self, 
						self.getString(R.string.text_SmsRemind), R.layout.sel_sms_rmd_dlg, 
						new int[]{R.id.btn_normd, R.id.rmd_15m, R.id.rmd_30m, R.id.rmd_1h, 
							R.id.rmd_2h, R.id.rmd_4h, R.id.rmd_1d8, R.id.rmd_1d11, R.id.rmd_1d16, R.id.rmd_1d19}, 
						smsReminderCallback);
				}
			}});
		
		/**
		 * 
		 * Default reminders of a new appointment.
		 * 
		 */
		if(appointmentId==-1){
			// New appointments start from the configured default reminder modes. If a value is
			// missing or not a number, parseInt throws, the exception is ignored, and the mode
			// stays -1. Since the mode is no longer -2, onStart keeps it.
			reminderMode=-1;
			try{
				reminderMode=Integer.parseInt(DbInitializer.getConfigValue(self,
						getString(R.string.appCfg_defaultRsvRmd)));
			}catch(Exception e){}
	    	((TextView)this.findViewById(R.id.rsv_rmdmins_btn)).setText(
	        		ReminderOptions.getLabel(
	        				self, reminderMode));
	    	updateReminderIcon();
	    	
			smsReminderMode=-1;
			try{
				smsReminderMode=Integer.parseInt(DbInitializer.getConfigValue(self,
						getString(R.string.appCfg_defaultRsvSmsRmd)));
			}catch(Exception e){}
	    	((TextView)this.findViewById(R.id.rsv_sms_rmdmins_btn)).setText(
	        		ReminderOptions.getLabel(
	        				self, smsReminderMode));
	    	updateSmsReminderIcon();
		}
		
		/**
		 * 
		 * If no SMS, hide buttons.
		 * 
		 */
		if(!PhoneActions.isTelephonyAvailable(self) || appSettings.getAsString(this.self.getString(R.string.app_cfg_param_useGsm)).trim().equals("N")){
			findViewById(R.id.rsv_sms_rmd_lbl).setVisibility(View.GONE);
			findViewById(R.id.rsv_sms_rmdmins_btn_ll).setVisibility(View.GONE);
		}
        
        /**
         * 
         * Progress note.
         * 
         */
        this.findViewById(R.id.ico_hrsep).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	((EditText) findViewById(R.id.appt_note)).append("\n------\n");
            }
        });
        this.findViewById(R.id.ico_dt).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
	       		 // Appends the current date and time in the user's locale formats, as " * date
	       		 // time *  ", at the end of the note.
	       		 java.text.DateFormat sdf = android.text.format.DateFormat.getDateFormat(self.getApplicationContext());
	       		 java.text.DateFormat stf = android.text.format.DateFormat.getTimeFormat(self.getApplicationContext());
	       		 
            	((EditText) findViewById(R.id.appt_note)).append(" * "+sdf.format(new java.util.Date())+"  "+stf.format(new java.util.Date())+ " *  ");
            }
        });
        
        /**
         * 
         * Reserv. progress note.
         * 
         */
        this.findViewById(R.id.ico_hrsep2).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	((EditText) findViewById(R.id.progress_edit)).append("\n------\n");
            }
        });
        this.findViewById(R.id.ico_dt2).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
	       		 java.text.DateFormat sdf = android.text.format.DateFormat.getDateFormat(self.getApplicationContext());
	       		 java.text.DateFormat stf = android.text.format.DateFormat.getTimeFormat(self.getApplicationContext());
            	((EditText) findViewById(R.id.progress_edit)).append(" * "+sdf.format(new java.util.Date())+"  "+stf.format(new java.util.Date())+ " *  ");
            }
        });
        
        /**
         * 
         * Select services.
         * 
         */
        this.findViewById(R.id.add_srvc_iv).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
        		// The current service list travels as "svi", and the edited list comes back under
        		// the same key to onActivityResult.
        		Intent intent = new Intent(
        				getApplicationContext(), ServiceSelectAct.class);
        		intent.putExtra("svi", serviceIds);
        		startActivityForResult(intent, SERVICE_SELECT_ACTIVITY_ID);
            }
        });
        
        /**
         * 
         * Select location.
         * 
         */
        this.findViewById(R.id.location_iv).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
        		// The spinner stays up while the map opens. onActivityResult hides it first thing,
        		// whatever the result.
        		findViewById(
        				R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
        		
        		Intent intent = new Intent(
        				getApplicationContext(), MapItemLocationAct.class);
        		// The current location and dateText are passed along so the map can start there.
        		intent.putExtra("l4", 0);
        		intent.putExtra("lat", latitude);
        		intent.putExtra("lng", longitude);
        		intent.putExtra("ee", 123);    		
        		intent.putExtra("lt", dateText);
        		startActivityForResult(intent, MAP_ITEM_LOCATION_ACTIVITY_ID);
            }
        });
        
        /**
         * 
         * Hide the spinner.
         * 
         * */
   		this.findViewById(
   				R.id.running_circle_progress_rl).setVisibility(View.GONE);
      		
        // Shows the spinner and runs the save 20 ms later on the UI thread, which gives the
        // spinner time to draw before the database work blocks the thread. Any exception thrown by
        // handleActionClick is caught and ignored. Cancel below calls handleActionClick directly,
        // with no delay.
        final View.OnClickListener okListener = new OnClickListener()
        {
            @Override
            public void onClick(final View v)
            {
            	findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);

        		/**
        		 * 
        		 * To avoid UI locking.
        		 * 
        		 */
            	handler.postDelayed(new Runnable(){
            		@Override
            		public void run() {
		            	try{
							handleActionClick(v);
		            	}catch(Exception e){}
            		}
            	}, 20);
            }
        };
        this.findViewById(R.id.ok_btn).setOnClickListener(okListener);
        this.findViewById(R.id.cancel_btn).setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
            	handleActionClick(v);
            }
        });
        
        loader = new CustomerLoader();
        loader.load(self);
    }

    /**
     * 
     * Actual exit action.
     * 
     * @param v Handler.
     * 
     */
    public boolean handleActionClick(View v)
    {
    	// For OK, checks run in order (group chosen, group enabled, battery exemption, SMS access
    	// and template), each of which can stop without saving. Then the row is built, inserted or
    	// updated, reminders are rescheduled, and the activity finishes. Cancel returns -1 ids.
    	// The returned boolean differs between the stopping points and does not tell the outcome
    	// apart.
    	Intent intent = new Intent();
    	
    	if(v.getId()==(R.id.ok_btn))
    	{
    		/**
    		 * 
    		 * No group selected.
    		 * 
    		 */
    		if(groupId==-1){
    			// With no group chosen the save simply stops. Only the spinner is hidden, and no
    			// message is shown.
    			findViewById(
    					R.id.running_circle_progress_rl).setVisibility(View.GONE);
    			return false;
    		}
    		
    		/**
    		 * 
    		 * Can't use the disabled groups.
    		 * 
    		 */
	    	ContentValues groupValues = GroupPositions.getGroup(
	    			groupId, self, dbHelper);
			// A group that cannot be found, or whose available column is 0, blocks saving and
			// shows a message.
			if(groupValues==null || groupValues.getAsInteger(
					this.getString(R.string.tc_servant_available))==0)
			{
				ThemeUtils.showMessage(self,
					self.getString(R.string.text_SelectedGroupIsDisabled));
    			findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
				return true;
			}
    		
			/**
			 * 
			 * Make sure battery optimisations are not applied for the package.
			 * 
			 */
	        if(reminderMode!=-1 || smsReminderMode!=-1){
		        // Checked only when at least one reminder mode is not -1. If the package is not
		        // exempt from battery optimisation, the confirm dialog's callback asks for the
		        // exemption, and the save stops; the user has to press OK again afterwards.
		        final BatteryOptimiserChecker optimiser = new BatteryOptimiserChecker();
		        if(!optimiser.isIgnoringOptimisations(self)){
		            ThemeUtils.showConfirmDialog(
		            		self, self.getString(R.string.text_batteryOptimiserOFFrequired), null, new Handler.Callback(){
								@Override
								public boolean handleMessage(Message msg) {
									optimiser.requestExemption(self);
									return false;
								}
		            });
		            try{
		            	findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
		            }catch(Exception e){}

		            return false;
		        }
	        }
				
			/**
			 * 
			 * Make sure permission to check the SMS reminders is OK.
			 * 
			 */
			if(PhoneActions.isTelephonyAvailable(self) && smsReminderMode!=-1){
				// SMS reminders need SMS access and an SMS template. A missing permission is
				// requested after this returns. A missing template opens the template list in the
				// package named by libsms_pkg, as a new task. Either way nothing is saved.
				if(!ReminderService.hasSmsAccess(self)){
					/**
					 * 
					 * Request permission.
					 * */
					handler.post(new Runnable(){
						@Override
						public void run() {
			                ReminderService.requestSmsAccess(self);
						}
					});
					return true;
				}
				
				if(!ReminderService.hasSmsTemplate(self)){
	        		/**
	        		 * 
	        		 * Edit the reminder SMS first.
	        		 * 
	        		 */
		    	    Intent smsTemplateIntent = new Intent();
		    	    smsTemplateIntent.setClassName(self.getString(R.string.libsms_pkg), 
		    	    		self.getString(R.string.libsms_pkg)+".ItemsListAct");
		        	smsTemplateIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		        	smsTemplateIntent.putExtra("po", true);
		        	smsTemplateIntent.putExtra("thi", ThemeUtils.getThemeIndex(self));
		        	self.startActivity(smsTemplateIntent);
	    			findViewById(
	    					R.id.running_circle_progress_rl).setVisibility(View.GONE);
	    			return true;
	        	}
			}
			
			/**
			 * 
			 * Proceed for SQL storage.
			 * 
			 */
	    	if(durationMinutes<5){
	    		// A duration under 5, which includes the -1 "not chosen" value, falls back to the
	    		// time slot size. For example, -1 with a 30-minute slot saves 30.
	    		durationMinutes = appSettings.getAsInteger(
	    			getApplicationContext().getResources().getString(
	    					R.string.app_cfg_param_time_slot_size));
	    	}
	    		
    	 	ContentValues rowsets=new ContentValues();
    	    
    	 	/**
    	 	 * 
    	 	 * Omitted if there was no change.
    	 	 * 
    	 	 */
    	 	if(dateOrTimeChanged){
	    		// The date goes back to the caller only when it was changed, so the caller knows
	    		// of the new day.
	    		intent.putExtra("y", year);
	    		intent.putExtra("m", month);
	    		intent.putExtra("d", day);
    	 	}

    	 	rowsets.put(getResources().getString(R.string.tc_rsv_year), year);
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_month), month);
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_day), day);
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_hour), hour);
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_minute), minute);
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_duration), durationMinutes);
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_title), titleEdit.getText().toString().trim());
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_note), noteEdit.getText().toString().trim());
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_grp_id), groupId);
    	 	rowsets.put(getResources().getString(R.string.tc_reminder_mode), reminderMode);
    	 	rowsets.put(getResources().getString(R.string.tc_sms_reminder_mode), smsReminderMode);
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_progress_note), 
    	 			((EditText)(AddAppointmentActivity.this.findViewById(R.id.progress_edit))).getText().toString().trim());
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_persons_list),  personIds);
    	 	
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_loc_lat), latitude);
    	 	rowsets.put(getResources().getString(R.string.tc_rsv_loc_lng), longitude);
	    	// While serviceIds is still "?", the column is left out, so an update keeps the stored
	    	// list. onStart and loadAppointment normally replace "?" before this point.
	    	if(!serviceIds.equals("?")){
	    		rowsets.put(getResources().getString(R.string.tc_rsv_srvcs), serviceIds);
	    	}
	    	
	    	/**
	    	 * 
	    	 * Previous state may have been in cache.
	    	 * 
	    	 * */
	    	if(dateOrTimeChanged){
	    		// After a date or time change, the state is set to OK, which replaces the in-cache
	    		// state that loadAppointment may have found.
	    		rowsets.put(getApplicationContext().getResources().getString(R.string.tc_rsv_state),
		    			getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));
	    	}
		    
			// The command "RM" goes to ReminderService before any database change, and "ST" after
			// all of them. deleteCallback uses the same pairing.
			ReminderService.sendCommand(self, "RM", "");
			
	    	/**
	    	 * 
	    	 * Remove all previously set alarms and record new ones.
	    	 * 
	    	 */
	    	long newAppointmentId = -1;
		    // For an existing appointment whose date or time changed, reminders for the old slot
		    // are removed with state update 2, but only when the row was not in cache. The row is
		    // updated in place, and after a change the reminders are set again with state update
		    // 1, which now reads the new date and time.
		    if(appointmentId!=-1){
		    	if(dateOrTimeChanged){
		    		if(!inCache){
		    			/**
		    			 * 
		    			 * Remove the previous date/time reminders
		    			 * before the change below.
		    			 * 
					     */
		    			AppointmentStateUpdater.update(
		    					appointmentId, 2, 
	    						self, dbHelper);
		    		}
		    	}
		    	
	    		ReservationDao.update(
	    				appointmentId, rowsets, self, dbHelper);
	    		newAppointmentId=appointmentId;
	    		
	    		if(dateOrTimeChanged){
	    			AppointmentStateUpdater.update(
	    					newAppointmentId, 1, 
    						self, dbHelper);
	    		}
		        
		    }else{
		    	
		    	/**
		    	 * 
		    	 * Create new appointment.
		    	 * 
		    	 */
		    	ContentValues rtcValues = ReservationDao.loadValues(rtcId, self, dbHelper);
		    	// The clock start and elapsed time are copied from the scratch row into the new
		    	// appointment. resetRtc then zeroes the scratch row so the next new appointment
		    	// starts with an empty clock.
		    	if(rtcValues!=null && rtcValues.size()>0){
		    		rowsets.put(getString(R.string.tc_rsv_rtc_start_ts), 
		    				rtcValues.getAsLong(getString(R.string.tc_rsv_rtc_start_ts)));
		    		rowsets.put(getString(R.string.tc_rsv_rtc_duration_ms), 
		    				rtcValues.getAsLong(getString(R.string.tc_rsv_rtc_duration_ms)));
		    		resetRtc();
		    	}
		    	
		    	// Every new row is stored with the OK state.
		    	rowsets.put(getApplicationContext().getResources().getString(R.string.tc_rsv_state),
		    			getApplicationContext().getResources().getInteger(R.integer.APPOINTMENT_STATE_OK));
	    		newAppointmentId = ReservationDao.insert(
	    				rowsets, self, dbHelper);

	    		new WebCalUpdateChecker().saveLastUpdate(self, System.currentTimeMillis(), 2);

		    	/**
		    	 * 
		    	 * Set reminders.
		    	 * 
		    	 */
	    		AppointmentStateUpdater.update(
    					newAppointmentId, 1, 
						self, dbHelper);
		    }
	    	// Closes the pair of ReminderService commands opened with "RM" before the database
	    	// changes.
	    	ReminderService.sendCommand(self, "ST", "");

		    /**
		     * 
		     * If something has changed, queue an update.
		     * 
		     */
		    if(appointmentId>=0 && 
		    		((origYear!=null && origYear.intValue()!=year) ||
		    		(origMonth!=null && origMonth.intValue()!=month) ||
		    		(origDay!=null && origDay.intValue()!=day) ||
		    		(origHour!=null && origHour.intValue()!=hour) ||
		    		(origMinute!=null && origMinute.intValue()!=minute) ||
		    		(origDuration!=null && origDuration.intValue()!=durationMinutes) ||
		    		(origGroupId!=null && origGroupId.longValue()!=groupId) ||
		    		(origInCache!=null && origInCache.booleanValue()!=inCache))){
				// Reached only when editing an existing row and at least one captured original
				// value differs from the saved value. An original still null never counts as a
				// change, so an unchanged edit records no update time.
				new WebCalUpdateChecker().saveLastUpdate(self, System.currentTimeMillis(), 2);
		    }
		    // Runs after every save, new or edited.
		    WebCalUpdateChecker.checkWebCalUpdate(self);
	    	
			 setResult(Activity.RESULT_OK, intent);		
			 finish();			 
    	}

    	if(v.getId()==(R.id.cancel_btn))
    	{
    		// Cancel reports -1 for both ids with RESULT_CANCELED.
    		intent.putExtra("appointment_db_id", -1L);
    		intent.putExtra("user_id", -1L);
    		
			 setResult(Activity.RESULT_CANCELED, intent);		
			 finish();			 
    	}
   
		return true;
    }

	@Override
    public void onRequestPermissionsResult(
    		int requestCode, String[] permissions, int[] grantResults) {
		// When onRequestPermissionsResult returns 0, the person row that asked for the permission is clicked
		// again. It is then forgotten, so the click is replayed only once.
		if(PermissionHelper.onRequestPermissionsResult(
			self, new Handler(), requestCode, permissions, grantResults)==0 && selectedPersonRow!=null){
			selectedPersonRow.performClick();
			selectedPersonRow = null;
		}
    }
    
    
    @Override
	protected void onDestroy() {
    	// The clock view is released first. resetRtc uses dbHelper, so it has to run before
    	// dbHelper.close() below.
    	if(rtcDurationView!=null){
    		rtcDurationView.release();
    	}
		/**
		 * 
		 * Reset the real-time clock if this is a new appointment.
		 * 
		 */
		if(appointmentId==-1){
			// Only a new appointment's scratch clock is zeroed. resetRtc itself also returns early
			// for an existing appointment.
			resetRtc();
		}
		if(adView!=null)adView.destroy();
		if(dbHelper!=null){
			dbHelper.close();
		}

    	super.onDestroy();
	}


	@Override
	protected void onPause(){
		// The ad view follows the activity's pause and resume. The null checks cover pro installs,
		// where adView is never set.
		if(adView!=null)adView.pause();
		super.onPause();
	}

	@Override
	protected void onResume(){
		super.onResume();
		if(adView!=null)adView.resume();
		
		SharedPreferences shPref = getApplicationContext().getSharedPreferences(
			this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
		// Runs on every resume, and after onActivityResult, so whatever pair is stored under these
		// keys is the location the form ends up with. getFloat returns a float, so -1 stays
		// exactly -1 when widened and the check below still matches.
		latitude = shPref.getFloat(this.getString(R.string.appShPref_retValGpsLat), -1);
		longitude = shPref.getFloat(this.getString(R.string.appShPref_retValGpsLng), -1);

        // The icon shows off only when both coordinates are -1.
        if(latitude==-1 && longitude==-1){
        	((ImageView)this.findViewById(
        			R.id.location_iv)).setImageResource(
        					ThemeUtils.resolveResourceId(
        							self, R.attr.formBtnMapLocOFFico));
        }else{
        	((ImageView)this.findViewById(
        			R.id.location_iv)).setImageResource(
        					ThemeUtils.resolveResourceId(
        							self, R.attr.formBtnMapLocONico));
        }
	}

	/**
	 * 
	 * Editing of existing appointment or creation of new one.
	 * 
	 */
	@Override
	protected void onStart(){
		// Runs on the first show and again after each return from a child activity. The sentinel
		// checks below keep edits from this session instead of reloading them.
		super.onStart();

		/** 
		 * 
		 * Load settings.
		 * 
		 */
        appSettings = DbInitializer.loadConfig(this.getApplicationContext());

		// Rebuilds the name list and the autocomplete adapter, so customers added in child
		// activities become selectable.
		loadCustomerNames();
		
		setTitle(this.getApplicationContext().getResources().getString(R.string.text_act_title_new_appointment));
		// An existing appointment is read from the database. A new one gets defaults only where
		// the fields still hold their sentinels.
		if(appointmentId!=-1){
    		loadAppointment(appointmentId);
		}else{
			if(durationMinutes==-1){
	    		// A configured default duration of 0 means "use the slot size". For example, with
	    		// default 0 and slot 30 the duration is 30, and with default 60 it is 60.
	    		durationMinutes = (
	    				appSettings.getAsInteger(getApplicationContext().getResources().getString(R.string.appCfg_defaultRsvDur))==0 ?  
	    						appSettings.getAsInteger(getApplicationContext().getResources().getString(R.string.app_cfg_param_time_slot_size)) : 
	    							appSettings.getAsInteger(getApplicationContext().getResources().getString(R.string.appCfg_defaultRsvDur)));
			}
			
			// "-1" means not yet loaded, and loadPersons("") shows no participants.
			if(personIds.equals("-1")){
				loadPersons("");
			}else{
				loadPersons(personIds);
			}
			// A new appointment has no stored list, so "?" becomes an empty list. That lets
			// handleActionClick write the column and updateServices show nothing.
			if(serviceIds.equals("?")){
				serviceIds="";
			}
			
			// The default group is used only when no group has been picked yet.
			if(groupId==-1){
				groupId=DefaultGroupProvider.getDefaultGroupId(this.getApplicationContext());
			}
		}
		// selectGroup ignores an id it cannot find, so groupId then keeps its current value.
		selectGroup(groupId);
		updateServices();
		updateDuration();

		// Covers the case where neither onCreate nor loadAppointment set a mode; the mode becomes
		// -1 and its label and icon are shown.
		if(reminderMode==-2){
			reminderMode=-1;
	    	((TextView)this.findViewById(R.id.rsv_rmdmins_btn)).setText(
	        		ReminderOptions.getLabel(
	        				self, reminderMode));
	    	updateReminderIcon();
		}
		
		
		if(smsReminderMode==-2){
			smsReminderMode=-1;
	    	((TextView)this.findViewById(R.id.rsv_sms_rmdmins_btn)).setText(
	        		ReminderOptions.getLabel(
	        				self, smsReminderMode));
	    	updateSmsReminderIcon();
		}
		// Redraws the date, time and header last, after loadAppointment may have replaced the date
		// fields.
		updateDateTime();
	}

    /**
     * Shows the label and icon for durationMinutes.
     */
    private void updateDuration(){
    	int id = -1, time = -1;
		// Only these 19 preset values, the same set that durationCallback produces, have a label
		// and icon. Any other value, such as 25 from the database or config, leaves the button
		// showing whatever it showed before.
		switch(durationMinutes){
			case 5: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_5m_drawable);
	    		time = R.string.text_rsvDur_5min;
    			break;
			case 10: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_10m_drawable);
    			time = R.string.text_rsvDur_10min;
    			break;
			case 15: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_15m_drawable);
    			time = R.string.text_rsvDur_15min;
    			break;
			case 30: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_30m_drawable);
				time = R.string.text_rsvDur_30min;
	    		break;
			case 45: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_45m_drawable);
	    		time = R.string.text_rsvDur_45min;
	    		break;
			case 60: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_1h_drawable);
		    	time = R.string.text_rsvDur_1h;
	    		break;
			case 90: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_1h5_drawable);
		    	time = R.string.text_rsvDur_1h5;
	    		break;
			case 120: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_2h_drawable);
	    		time = R.string.text_rsvDur_2h;
	    		break;
			case 150: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_2h5_drawable);
		    	time = R.string.text_rsvDur_2h5;
	    		break;
			case 180: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_3h_drawable);
	    		time = R.string.text_rsvDur_3h;
				break;
			case 210: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_3h5_drawable);
			    time = R.string.text_rsvDur_3h5;
				break;
			case 240: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_4h_drawable);
				time = R.string.text_rsvDur_4h;
				break;
			case 270: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_4h5_drawable);
			    time = R.string.text_rsvDur_4h5;
				break;
			case 300: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_5h_drawable);
				time = R.string.text_rsvDur_5h;
				break;
			case 360: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_6h_drawable);
		    	time = R.string.text_rsvDur_6h;
	    		break;
			case 420: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_7h_drawable);
		    	time = R.string.text_rsvDur_7h;
	    		break;
			case 480: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_8h_drawable);
			    time = R.string.text_rsvDur_8h;
	    		break;
			case 600: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_10h_drawable);
	    		time = R.string.text_rsvDur_10h;
	    		break;
			case 720: id = ThemeUtils.resolveResourceId(
    				self, R.attr.ic_clock2_12h_drawable);
				time = R.string.text_rsvDur_12h;
				break;
			default:
				break;
		}
		// The label is set before the icon. An unknown duration returns before touching either.
		if(time==-1){
			return;
		}
		((TextView)self.findViewById(
				R.id.rsv_duration_btn)).setText(self.getString(time));
		if(id==-1){
			return;
		}
		((ImageView)self.findViewById(
				R.id.rsv_duration_btn_ico)).setImageResource(id);
		
    }
    
    /**
     * 
     * Update reminder icons.
     * 
     */
    private void updateReminderIcon(){
    	((ImageView)findViewById(
    		R.id.rsv_rmdmins_btn_ico)).setImageResource(
    				ReminderOptions.getIcon(
    						self, reminderMode));	
    }
    /**
     * Takes the icon for the current SMS mode from ReminderOptions, the same way
     * updateReminderIcon does for the normal reminder.
     */
    private void updateSmsReminderIcon(){
    	((ImageView)findViewById(
    		R.id.rsv_sms_rmdmins_btn_ico)).setImageResource(
    				ReminderOptions.getIcon(
    						self, smsReminderMode));	
    }
    
    /**
     * 
     * Display selected date/time.
     * 
     */
    private void updateDateTime(){
    	Calendar c=Calendar.getInstance();
    	// Zeroes the seconds before the date fields are set. Milliseconds keep whatever
    	// getInstance returned, and only the formatted text uses this calendar.
    	c.set(Calendar.SECOND, 0);
		c.set(Calendar.YEAR,year);
		c.set(Calendar.MONTH,month);
		c.set(Calendar.DAY_OF_MONTH,day);
		c.set(Calendar.HOUR_OF_DAY,hour);
		c.set(Calendar.MINUTE,minute);
		// dateText is refreshed here and nowhere else, so it follows every date change that
		// redraws this view.
		dateText = DurationFormatter.formatDate(self, c);
		
    	((Button)findViewById(
    			R.id.date_btn)).setText(String.format(Locale.getDefault(), "%te %tb %tY", c, c, c));
    	((Button)findViewById(
    			R.id.time_btn)).setText(DurationFormatter.formatHourMinute(self, 
    					c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE)));
    	// Once the date or time changes, white text replaces the grey and yellow colours that
    	// loadAppointment uses for cached appointments.
    	if(dateOrTimeChanged){
    		((Button)findViewById(
        			R.id.date_btn)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textWhiteColor));
        	((Button)findViewById(
        			R.id.time_btn)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textWhiteColor));
        	((TextView)this.findViewById(R.id.hdr_label)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textWhiteColor));
    	}
		// The "**" markers are kept only while the date and time are unchanged and the header
		// already carries them, which happens only for a cached appointment. A change drops them.
		if(!dateOrTimeChanged && 
				((TextView)this.findViewById(R.id.hdr_label)).getText().toString().contains("**")){
	    	((TextView)this.findViewById(R.id.hdr_label)).setText(
	    			"** " + DurationFormatter.formatWeekday(
	    					this.getApplicationContext(), c) + " - " + DurationFormatter.formatDate(this.getApplicationContext(), c)
	    			+ " - " + DurationFormatter.formatTimeOfDay(this.getApplicationContext(), c) + " **");
		}else{
	    	((TextView)this.findViewById(R.id.hdr_label)).setText(  
	    			DurationFormatter.formatWeekday(
	    					this.getApplicationContext(), c) + " - " + DurationFormatter.formatDate(this.getApplicationContext(), c)
	    			+ " - " + DurationFormatter.formatTimeOfDay(this.getApplicationContext(), c));
		}
    }
    
	/**
	 * 
	 * Reset the real-time clock record of a new appointment.
	 * 
	 * */
    private void resetRtc(){
    	// Acts only for a new appointment, zeroing the start timestamp and elapsed milliseconds on
    	// the scratch row.
    	if(appointmentId>=0){
    		return;
    	}
    	ContentValues values = new ContentValues();
    	values.put(
    			getString(R.string.tc_rsv_rtc_start_ts), 0);
    	values.put(
    			getString(R.string.tc_rsv_rtc_duration_ms), 0);
    	ReservationDao.update(
    			rtcId, values, self, dbHelper);    	
    }
    
    /**
     * 
     * Create the real-time clock record if missing.
     * 
     */
    private void createRtcRecord(){
    	// New appointments share the row with id 0 as a scratch clock.
    	rtcId = 0;
    	ContentValues values = ReservationDao.loadValues(
    			0, self, dbHelper);
    	// A missing row gives either null or empty values, and in both cases a row with _ID 0 is
    	// inserted.
    	if(values==null || values.size()==0){
        	if(values==null) values=new ContentValues();
        	values.put(BaseColumns._ID, 0);
        	// rtcId takes the id that insert returns rather than the 0 requested.
        	rtcId=ReservationDao.insert(
        			values, self, dbHelper);
    	}
    }
	
    /**
	 * 
	 * Double confirmation for delete.
	 * 
	 */
	Handler.Callback deleteCallback  = new Handler.Callback()
	{
		@Override
		public boolean handleMessage(Message msg) {
			// Only the confirm dialog's OK button continues.
			if(msg.arg1!=R.id.ok_btn){
				return false;
			}

			// Deletes only a stored appointment that is not in cache. Reminders are removed with
			// state update 2, and the delete sits between "RM" and "ST", after which the form
			// closes. For a cached appointment nothing happens.
			if(appointmentId!=-1 && !inCache){
				AppointmentStateUpdater.update(
						appointmentId, 2, 
						self, dbHelper);
				ReminderService.sendCommand(self, "RM", "");
				ReservationDao.delete(
						appointmentId, self, dbHelper);
				ReminderService.sendCommand(self, "ST", "");
				setResult(Activity.RESULT_OK);
				finish();
			}
			
			return false;
		}
	};

	/**
	 * 
	 * Load the customers names.
	 * 
	 */
	private void loadCustomerSuggestions(){
		// Builds the suggestion array from the trimmed names, in the map's entry order, then
		// attaches the adapter, the click listener and the text watcher.
		if(!userNames.isEmpty())
		{
			// The array has exactly one slot per map entry, which the loop below fills one by one.
			userNameArray = new String[userNames.size()];
			int i = 0;
			for(Map.Entry<Long,String> userEntry : userNames.entrySet() ) {
				userNameArray[i]=userEntry.getValue().trim();
				i++;
			}
			
			customerFilterEdit = (AutoCompleteTextView) this.findViewById(R.id.cu_filter_edit);
			
			// The adapter gets the id-to-name map as well as the names.
			userAdapter = new UserNameAdapter(
					this, android.R.layout.simple_dropdown_item_1line, userNameArray, userNames);
			customerFilterEdit.setAdapter(userAdapter);
			
			customerFilterEdit.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        @Override
		        public void onItemClick(AdapterView<?> parent, View view, int position,
		                long id) {
		        	
		        	/**
		        	 * 
		        	 * Add the chosen customer to the participants.
		        	 * 
		        	 */
		    		for(Map.Entry<Long,String> userEntry : userNames.entrySet() ) {
		    			// Matches the chosen text against every trimmed name without stopping at
		    			// the first hit, so customers who share a name are all added.
		    			if(userAdapter.getItem(position).equals(userEntry.getValue().trim())){
		    				AddAppointmentActivity.selectedUserId = userEntry.getKey();

		    				// Adds the id only if it is not already in the list. For example, ""
		    				// becomes "7", and "7" becomes "7,12" after id 12.
		    				if(!ReservationDao.parseIds(
		    						AddAppointmentActivity.this.personIds).contains(AddAppointmentActivity.selectedUserId)){
				        		if(personIds.length()==0){
				        			personIds="" + AddAppointmentActivity.selectedUserId;
				        		}else{
				        			personIds=personIds + "," + AddAppointmentActivity.selectedUserId;		
					        	}
		    				}

		    				// Posted so that clearing the field and rebuilding the rows run after
		    				// this click handler returns. Clearing the text also fires the
		    				// watcher's onTextChanged, which resets selectedUserId.
		    				Handler handler = new Handler();
			       		    handler.post(new Runnable(){
								@Override
								public void run() {
					        		AddAppointmentActivity.selectedUserId = -1;
					    			customerFilterEdit.setText("");
					        		loadPersons(personIds);
					        		
					        		/**
					        		 * 
					        		 * Hide keyboard.
					        		 * 
					        		 */
					        		InputMethodManager imm = (InputMethodManager) 
					        				getSystemService(
	                                		Activity.INPUT_METHOD_SERVICE);
					        		imm.hideSoftInputFromWindow(
		                            		customerFilterEdit.getWindowToken(), 0);
					        		
					        		customerFilterEdit.clearFocus();
								}
			       		    });	
		    			}
		    		}
		        }
		    });	
			
			// This runs again at every onStart, so the previous watcher is taken off first.
			if(customerFilterWatcher!=null) customerFilterEdit.removeTextChangedListener(customerFilterWatcher);
			// After each edit the field is matched exactly against the trimmed names. An empty
			// field shows the customer-list icon. An exact match shows the edit icon, stores the
			// customer id and hides the keyboard. Any other text shows the add-customer icon.
			customerFilterEdit.addTextChangedListener(customerFilterWatcher = new TextWatcher(){
				public void afterTextChanged(Editable s) { 
					
					String writtenName = customerFilterEdit.getText().toString();
					
					if(writtenName==null){
						return;
					}
					writtenName = writtenName.trim();
		    		long selectedUserId = -1;
	    			
	        		// The first exact match wins, and this local id shadows the static
	        		// selectedUserId until it is copied over below.
	        		for(Map.Entry<Long,String> userEntry : userNames.entrySet() ) {
	        			if(writtenName.equals(userEntry.getValue().trim())){
	        				selectedUserId = userEntry.getKey();
	        				break;
	        			}
	        		}
	        		
	        		/**
	        		 * 
	        		 * Select icon depending on whether user exists.
	        		 * 
	        		 */
	        		if(selectedUserId==-1 && writtenName.isEmpty()){
	                    ((ImageView)findViewById(
		           					R.id.add_cu_iv)).setImageResource(
		           							ThemeUtils.resolveResourceId(
		           									self, R.attr.ic_customers_form_btn));
	        		}else if(selectedUserId!=-1 || writtenName.isEmpty()){
	        			((ImageView)findViewById(
		           					R.id.add_cu_iv)).setImageResource(
		           							ThemeUtils.resolveResourceId(
		           									self, R.attr.formBtnEditIco));
	        			
	        			/**
	        			 * 
	        			 * Store user ID to be used on click.
	        			 * 
	        			 */
	        			AddAppointmentActivity.selectedUserId = selectedUserId;
	        			
				        /**
				         * 
				         * If user selected hide keyboard.
				         * 
				         */
				        InputMethodManager imm = (InputMethodManager) 
								getSystemService(
                				Activity.INPUT_METHOD_SERVICE);
				        imm.hideSoftInputFromWindow(
                        		customerFilterEdit.getWindowToken(), 0);
				        customerFilterEdit.clearFocus();
	        			return;
	        		}else{
	                    ((ImageView)findViewById(
		           					R.id.add_cu_iv)).setImageResource(
		           							ThemeUtils.resolveResourceId(
		           									self, R.attr.ic_customer_add_form_btn));
	        		}
				}

				public void beforeTextChanged(CharSequence s, int start,int count, int after) { } 
				public void onTextChanged(CharSequence s, int start,int before, int count) {
					// Clears the selection on every keystroke before afterTextChanged may set it
					// again, so a partly edited name never keeps an old id.
					AddAppointmentActivity.selectedUserId = -1;
				} 
			    });
			}
	}
	
	/**
	 * 
	 * Load existing appointment.
	 * 
	 * @param appointmentDbId The _id of the appointment.
	 * 
	 */
	private void loadAppointment(long appointmentDbId){
		// Every column the form shows or needs for its state.
		final String[] columns = new String[] { 
				getResources().getString(R.string.tc_rsv_year),
				getResources().getString(R.string.tc_rsv_month),  
				getResources().getString(R.string.tc_rsv_day), 
				getResources().getString(R.string.tc_rsv_hour),  
				getResources().getString(R.string.tc_rsv_minute),
				getResources().getString(R.string.tc_rsv_duration),
				getResources().getString(R.string.tc_rsv_title),  
				getResources().getString(R.string.tc_rsv_note),  
				getResources().getString(R.string.tc_rsv_grp_id),   
				getResources().getString(R.string.tc_rsv_state),
				getResources().getString(R.string.tc_reminder_mode),
				getResources().getString(R.string.tc_sms_reminder_mode),
				getResources().getString(R.string.tc_rsv_progress_note), 
				getResources().getString(R.string.tc_rsv_persons_list),
				getResources().getString(R.string.tc_rsv_srvcs),
				getResources().getString(R.string.tc_rsv_loc_lat),
				getResources().getString(R.string.tc_rsv_loc_lng)};
		
		String selectionArgs[] = { "" + appointmentDbId};
        // Looks the row up by _ID. A missing row leaves the cursor empty, and the form keeps its
        // sentinels and defaults.
        Cursor cursor =
        		dbHelper.getReadableDatabase().query(appointmentTable, columns, BaseColumns._ID + " = ?", selectionArgs, null, null, null, null);
        if (cursor != null && cursor.moveToFirst())
        {
        	// The stored date and time are used only when no picker changed them in this session,
        	// so a choice made before a child activity survives the next onStart.
        	if(!dateOrTimeChanged){
        	year = cursor.getInt(		cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_year)));
        	month = cursor.getInt( 		cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_month)));                                    
        	day = cursor.getInt(		cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_day)));                                     
        	hour = cursor.getInt( 		cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_hour)));                                     
        	minute = cursor.getInt( 	cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_minute)));     
        	}
        	
        	// The stored location is taken only when the form has none. It is written to shared
        	// preferences because onResume reads the location from there after onStart. onResume
        	// also resets this icon, based on the same values.
        	if(latitude==-1 && longitude==-1){
            	latitude = 
            		cursor.getDouble(cursor.getColumnIndex(
		            		getResources().getString(R.string.tc_rsv_loc_lat)));
            	longitude = 
	            		cursor.getDouble(cursor.getColumnIndex(
			            		getResources().getString(R.string.tc_rsv_loc_lng)));
            	// Stores the coordinates as floats, so onResume gets them back as floats too.
            	SharedPreferences settings = 
            			this.getApplicationContext().getSharedPreferences(
            					this.getApplicationContext().getPackageName(), Context.MODE_PRIVATE);
            	SharedPreferences.Editor editor = settings.edit();
            	editor.putFloat(this.getString(R.string.appShPref_retValGpsLat), (float)latitude);
            	editor.putFloat(this.getString(R.string.appShPref_retValGpsLng), (float)longitude);
            	editor.commit();
            	((ImageView)findViewById(
            			R.id.location_iv)).setImageResource(
            					ThemeUtils.resolveResourceId(
            							self, R.attr.formBtnMapLocOFFico));
        	}else{
            	((ImageView)findViewById(
            			R.id.location_iv)).setImageResource(
            					ThemeUtils.resolveResourceId(
            							self, R.attr.formBtnMapLocONico));
        	}
        	
        	// Like the fields below, the duration is filled from the row only while it still holds
        	// its sentinel, which keeps choices made in this session.
        	if(durationMinutes==-1){
        		durationMinutes = cursor.getInt(	cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_duration)));
        	}
        	
        	// Replaces the "?" sentinel with the stored service list.
        	if(serviceIds.equals("?")){
        		serviceIds = cursor.getString(	cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_srvcs)));
        	}
        	
        	// Reminder labels and icons are redrawn even when the mode was kept, so they always
        	// match the current values.
        	if(reminderMode==-2){
	        	reminderMode = cursor.getInt( 		cursor.getColumnIndex(getResources().getString(R.string.tc_reminder_mode)));     
	        }
        	((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(
	        		ReminderOptions.getLabel(self, reminderMode));
	    	updateReminderIcon();
	    	
        	if(smsReminderMode==-2)
	        smsReminderMode = cursor.getInt( 		cursor.getColumnIndex(getResources().getString(R.string.tc_sms_reminder_mode)));     
        	((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText(
	        		ReminderOptions.getLabel(self, smsReminderMode));
	    	updateSmsReminderIcon();
	    	
	    	// The note is read before the check because only an empty note field is filled, and so
	    	// is the title above it.
	    	String noteText = cursor.getString( 		cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_note)));
	    	
	    	// Only an empty title is filled, so text typed before a child activity is kept.
	    	if(titleEdit.getText().toString().trim().length()==0){
	        	titleEdit.setText( 
	        			cursor.getString( 		cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_title))));
	    	}
	    	if(noteEdit.getText().toString().trim().length()==0){
	        	noteEdit.setText(noteText);
	    	}
        	
            // Builds the header calendar from the date fields after they may have been loaded
            // above.
            Calendar c=Calendar.getInstance();
    		c.set(year,month,day,hour,minute,0);
        			
        	/**
        	 * 
        	 * Appointment in cache?
        	 * 
        	 * */
            if(cursor.getInt(cursor.getColumnIndex(
            		getApplicationContext().getResources().getString(R.string.tc_rsv_state)))==getApplicationContext().getResources()
	    				.getInteger(R.integer.APPOINTMENT_STATE_IN_CACHE)){
            	((Button)findViewById(
            			R.id.date_btn)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textGrayColor));
            	((Button)findViewById(
            			R.id.time_btn)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textGrayColor));
            	((TextView)this.findViewById(R.id.hdr_label)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textYellowColor));
            	((TextView)this.findViewById(R.id.hdr_label)).setText(
            			"** " + DurationFormatter.formatWeekday(
            					this.getApplicationContext(), c) + " - " + DurationFormatter.formatDate(this.getApplicationContext(), c)
            			+ " - " + DurationFormatter.formatTimeOfDay(this.getApplicationContext(), c) + " **");
            	// inCache is set true only here. It blocks deletion, skips the removal of old
            	// reminders when the date moves, and takes part in the change check on save.
            	inCache=true;
            }else{
            	((Button)findViewById(
            			R.id.date_btn)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textWhiteColor));
            	((Button)findViewById(
            			R.id.time_btn)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textWhiteColor));
            	((TextView)this.findViewById(R.id.hdr_label)).setTextColor(ThemeUtils.getThemeColor(self, R.attr.textWhiteColor));
            	((TextView)this.findViewById(R.id.hdr_label)).setText(
            			DurationFormatter.formatWeekday(
        					this.getApplicationContext(), c) + " - " + DurationFormatter.formatDate(this.getApplicationContext(), c)
            				+ " - " + DurationFormatter.formatTimeOfDay(this.getApplicationContext(), c));
            }
            

    		// Participants come from the row only when the list is still "-1".
    		if(personIds.equals("-1")){
        		personIds = cursor.getString(	cursor.getColumnIndex(self.getString(R.string.tc_rsv_persons_list)));
			}
    		loadPersons(personIds);
    		
    		// The stored group is applied only when none was picked in this session.
    		if(groupId==-1){
    			selectGroup(cursor.getLong(	cursor.getColumnIndex(self.getString(R.string.tc_rsv_grp_id))));
    		}
    		
	    	// The progress note is filled from the row only when its field is empty.
	    	if(((EditText)findViewById(R.id.progress_edit)).getText().toString().trim().length()==0){
	    		((EditText)findViewById(R.id.progress_edit)).setText(
	    				cursor.getString( 		cursor.getColumnIndex(getResources().getString(R.string.tc_rsv_progress_note))));
	    	}
        }
        // A row that is gone leaves the cursor without a row to read.
        if(personIds.equals("-1") && cursor != null && cursor.getCount() > 0){
    		personIds = cursor.getString(	cursor.getColumnIndex(self.getString(R.string.tc_rsv_persons_list)));
		}
		loadPersons(personIds);

        if (cursor != null) {
			cursor.close();
		}
        
        /**
         * 
         * To check if changed.
         * 
         */
        if(origYear==null) origYear = Integer.valueOf(year);
        // Like origYear above, each original is captured only while it is still null, so the
        // values first loaded stay the baseline for the change check.
        if(origMonth==null) origMonth = Integer.valueOf(month);
        if(origDay==null) origDay = Integer.valueOf(day);
        if(origHour==null) origHour = Integer.valueOf(hour);
        if(origMinute==null) origMinute = Integer.valueOf(minute);
        if(origDuration==null) origDuration = Integer.valueOf(durationMinutes);
        if(origGroupId==null) origGroupId = Long.valueOf(groupId);
        if(origInCache==null) origInCache = Boolean.valueOf(inCache);
	}
	
	/**
	 * 
	 * Load names.
	 * 
	 */
	private boolean loadCustomerNames(){
							
			// Reads the _ID, name and surname of every customer row.
			String userTable = getApplicationContext().getResources().getString(R.string.db_tbl_user);
			final String[] columns = new String[] { 
					BaseColumns._ID,
					getApplicationContext().getResources().getString(R.string.tc_user_name), 
					getApplicationContext().getResources().getString(R.string.tc_user_surname)};
			
	        Cursor cursor = 
	        		dbHelper.getReadableDatabase().query(userTable, columns, null, null, null, null, null, null);
	
	        // The map is rebuilt from scratch on each call, and putNone runs first, before any
	        // row.
	        userNames.clear();
	        userNames.putNone(-1L);
	        if (cursor != null&& cursor.moveToFirst()) {
	        	do {
	        		long userId = cursor.getLong(cursor.getColumnIndex(BaseColumns._ID));
	        		// Each entry is stored as surname, a space, then the given name, which is the
	        		// text the filter field matches against.
	        		userNames.put(userId, 
	                		cursor.getString( 	cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_surname))) + 
	                		" " + cursor.getString( 	cursor.getColumnIndex(getApplicationContext().getResources().getString(R.string.tc_user_name))));
                
	        	} while (cursor.moveToNext());
	        }
	        
	        if (cursor != null) {
				cursor.close();
			}
	        
			// The adapter is rebuilt from the freshly loaded map.
			loadCustomerSuggestions();
		return true;
	}
	
	   @Override
	    protected void onActivityResult(int requestCode, int resultCode,
	                                    final Intent data)
	    {
		   // The spinner is hidden before anything else, so even a cancelled child activity clears
		   // it. Each request code is then tested in turn, and some branches return early.
		   super.onActivityResult(requestCode, resultCode, data);
		   
			/**
			 * 
			 * Hide spinner.
			 * 
			 */
		   try{
			   findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
		   }catch(Exception e){}
			
	        // Only RESULT_OK results go further, so the early returns below never see a cancelled
	        // result.
	        if (resultCode != RESULT_OK)
	            return;
	        
	        // A date answer is ignored unless year, month and day are all present.
	        if(requestCode==DATE_PICKER_REQUEST){
	        	if(data.getIntExtra("to_year", -1)==-1) return;
	        	if(data.getIntExtra("to_month", -1)==-1) return;
	        	if(data.getIntExtra("to_day", -1)==-1) return;
	        	// Years outside 1971 to 2100 are rejected.
	        	if(data.getIntExtra("to_year", -1)<1971) return;
	        	if(data.getIntExtra("to_year", -1)>2100) return;
	        	// The new date is always applied, but the changed flag and the redraw follow only
	        	// when it differs from the from values fy/fm/fd that came back.
	        	if(data.getIntExtra("svi", -1)==R.id.date_btn){
	        		year = data.getIntExtra("to_year", -1);
					month = data.getIntExtra("to_month", -1);
					day = data.getIntExtra("to_day", -1);
					if(!(year==data.getIntExtra("fy", -1) && 
							month==data.getIntExtra("fm", -1) && 
							day==data.getIntExtra("fd", -1))){
						dateOrTimeChanged = true;
						updateDateTime();
					}
	        	}
	        }
	        
	        // The time answer is handled like the date one: h and m must be present, and the
	        // change is flagged only when they differ from fh/fm.
	        if(requestCode==TIME_PICKER_REQUEST){
	        	if(data.getIntExtra("h", -1)==-1) return;
	        	if(data.getIntExtra("m", -1)==-1) return;
	        	if(data.getIntExtra("svi", -1)==R.id.time_btn){
					hour = data.getIntExtra("h", -1);
					minute = data.getIntExtra("m", -1);
					if(!(hour==data.getIntExtra("fh", -1) && 
							minute==data.getIntExtra("fm", -1))){
						dateOrTimeChanged = true;
						updateDateTime();
					}
	        	}
	        }
	        
	        // Names are reloaded so a customer just created or renamed can be found.
	        if(requestCode==getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID)){
	    		loadCustomerNames();
	        	/**
	        	 * 
	        	 * For capture of new user data.
	        	 * 
	        	 */
				selectedUserId = data.getLongExtra("user_db_id", -1);
				// A result with no user id finishes this form as well.
				if(selectedUserId==-1){
					finish();
				}else{
					// The returned customer is appended only if absent, and the rows are rebuilt
					// after this returns.
					if(!ReservationDao.parseIds(
							AddAppointmentActivity.this.personIds).contains(AddAppointmentActivity.selectedUserId)) {
			    		if(personIds.length()==0){
			    			personIds=""+selectedUserId;
			    		}else{
			    			personIds=personIds+","+selectedUserId;		
			        	}
					}
		    		// Posted so the field is cleared after this callback. Clearing it also makes
		    		// the watcher reset selectedUserId.
		    		Handler handler = new Handler();
		   		    handler.post(new Runnable(){
						@Override
						public void run() {
			        		selectedUserId = -1;
			    			customerFilterEdit.setText("");
			        		loadPersons(personIds);
						}
		   		    });
				}
	        }

            // The id from the group editor is taken only when no group was chosen. selectGroup
            // then redraws colour and name with any edits, and the method returns.
            if (requestCode == getApplicationContext().getResources().getInteger(R.integer.EDIT_SERVANT_ACTIVITY_ID)){
            	if(groupId==-1){
            		groupId = data.getLongExtra("servant_db_id", -1);
            	}
            	selectGroup(groupId);
            	return;
            }
	        
	        // "dcn" names the column the edited text belongs to, and "t" carries the text.
	        if (requestCode==getResources().getInteger(R.integer.EDIT_TEXT_ACTIVITY_ID)){
	        	if(data.getStringExtra("dcn").equals(
	        			self.getString(R.string.tc_rsv_note))){
	        		// Posted so the text is set after this callback returns.
	        		handler.post(new Runnable(){
						@Override
						public void run() {
							((EditText)findViewById(R.id.appt_note)).setText(data.getStringExtra("t"));
						}
	        		});
	        	}else if(data.getStringExtra("dcn").equals(
	        			self.getString(R.string.tc_rsv_progress_note))){
	        		handler.post(new Runnable(){
						@Override
						public void run() {
							((EditText)findViewById(R.id.progress_edit)).setText(data.getStringExtra("t"));
						}
	        		});
	        	}
	        }
	        
	        // A participant result without "iss" changes nothing.
	        if(requestCode==self.getResources().getInteger(R.integer.SELEVENTPARTICIPANTS_ACT_ID)){
	        	if(!data.hasExtra("iss")) return;
	        	if(!data.getStringExtra("iss").isEmpty()){
					ArrayList<Long> pids=ReservationDao.parseIds(
							data.getStringExtra("iss").toString());
					for(int i=0;i<pids.size();i++){
						if(pids.get(i)==-1){
							pids.remove(i);
						}
					}
	        	}
	        	// The list is replaced wholesale by the returned "iss" value.
	        	personIds = data.getStringExtra("iss");
	        } 
	    
	    	/**
			 * 
			 * Service.
			 * 
			 * 
			 */
			if(requestCode==SERVICE_SELECT_ACTIVITY_ID && data!=null && data.hasExtra("svi")){
				// The new list is stored and the service rows and summary are redrawn.
				serviceIds = data.getStringExtra("svi").toString();
				updateServices();
			}
			
			if(requestCode==MAP_ITEM_LOCATION_ACTIVITY_ID && data!=null && data.hasExtra("lat") && data.hasExtra("lng")){
				// A missing extra falls back to -1, the "no location" value.
				latitude = data.getDoubleExtra("lat", -1);
				longitude = data.getDoubleExtra("lng", -1);
			}
				
			// Names are reloaded first, so an edit made in the customer list shows even when no
			// customer was picked.
			if(requestCode==self.getResources().getInteger(R.integer.APP_CUSTOMERS_ACTIVITY_ID)){

				loadCustomerNames();
				
				if(data==null || !data.hasExtra("pid")){
					return;
				}
				if(data.getLongExtra("pid", -1) == -1){
					return;
				}
				
				long pid=data.getLongExtra("pid", -1);
				// The picked customer is appended only if absent, using the same comma list format
				// as the other paths.
				if(!ReservationDao.parseIds(personIds).contains(pid)) {
		    		if(personIds.length()==0){
		    			personIds=""+pid;
		    		}else{
		    			personIds=personIds+","+pid;		
		        	}
				}
	    		Handler handler = new Handler();
	   		    handler.post(new Runnable(){
					@Override
					public void run() {
		        		selectedUserId = -1;
		    			customerFilterEdit.setText("");
		        		loadPersons(personIds);
					}
	   		    });
			}
	    }
	
	    
	    /**
	     * 
	     * Persons.
	     * 
	     * @param personsList The persons.
	     * 
	     */
	    private void loadPersons(String personsList){
			
			((LinearLayout)findViewById(
					R.id.rsv_persons_ll)).removeAllViews();
			// Clears the rows and adds one for each customer whose id is in the list. Rows follow
			// the order getAll returns, not the order of the list, and a customer whose group
			// cannot be found is left out.
			ArrayList<ServantRecord> servants = 
	    			CustomerRepository.getAll(self, dbHelper);
			ArrayList<Long> pids = ReservationDao.parseIds(personsList);

        	// A null customer list leaves the cleared container empty.
        	if(servants==null) return;
	    	for(final ServantRecord servant : servants){
	    		
        		// Customers not in the appointment's list are skipped.
        		if(!pids.contains(servant.getId())){
        			continue;
        		}
        		
		    	LinearLayout.LayoutParams plp = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
		        plp.leftMargin = self.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV)*4;
		        plp.rightMargin = self.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV)*2;
	            final LinearLayout ll = new LinearLayout(self); 
	            ll.setPadding(
	            			getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
	            			getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 
	            			getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
	            			getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
	        	ll.setLayoutParams(plp);
	        	ll.setOrientation(LinearLayout.HORIZONTAL);
	        	ll.setBackgroundResource(R.drawable.list_text_row_sel);
	        	ll.setClickable(true);
	        	
	        	/**
	        	 * 
	        	 * The header color box.
	        	 * 
	        	 */
	    	    View colorBox=new View(self);
	    	    
		    	// The customer's group supplies the colour of the box in front of the name.
		    	ContentValues groupValues = GroupPositions.getGroup(
		    			servant.getValues().getAsLong(
		    				self.getString(R.string.tc_user_group_id)), 
		    			self, dbHelper);
		    	int groupConstId = -1;
		    	if(groupValues!=null){
		        	groupConstId = groupValues.getAsInteger(
		        				self.getString(R.string.tc_servant_const_id));
		    	}
		    	// A group that cannot be found, or has a const id of -1, hides the whole row.
		    	if(groupConstId==-1){
		    		continue;
		    	}
				/**
				 * 
				 * Color box.
				 * 
				 */
		    	colorBox.setBackgroundResource(
		    			GroupPositions.getColorResource(self, groupConstId));
		    	
		    	LinearLayout.LayoutParams pcl = 
					new LinearLayout.LayoutParams(
							getResources().getDimensionPixelSize(R.dimen.grpColorBox_w),
							getResources().getDimensionPixelSize(R.dimen.grpColorBox_h));
		    	// Offsets the box by about half the label padding so it lines up with the name
		    	// text.
		    	pcl.topMargin = (int)(self.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV)*0.52f);
		    	pcl.bottomMargin = 0;
		    	
				colorBox.setLayoutParams(pcl);
		    	
		    	/**
		    	 * 
		    	 * Add the name.
		    	 * 
		    	 */
		    	TextView text = new CustomerRowView(
            			self,
            			servant.getId());
		    	// Single line, with a two-space indent, then surname and given name.
		    	text.setSingleLine();
            	text.setText("  " +
            			servant.getValues().getAsString(self.getString(
		    					R.string.tc_user_surname)) + 
		    				" " + 
		    				servant.getValues().getAsString(self.getString(
		    					R.string.tc_user_name)));
            	                    	
            	ThemeUtils.applyTextStyle(self, text, R.style.dataForm_labelStyle);
                text.setTextColor(ThemeUtils.getThemeColor(self, R.attr.textWhiteColor));
                text.setPadding(0, self.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV), 
                		0, self.getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV));
                
                /**
                 * 
                 * Open user entry.
                 * 
                 */
                ll.setOnClickListener(new OnClickListener()
		    	{
		            public void onClick(View v)
		            {
		            	// The row is remembered so onRequestPermissionsResult can click it again
		            	// once a permission is granted.
		            	selectedPersonRow = (LinearLayout)v;
		            	
	   			         boolean phoneOn = true;
	   			         // Contact actions that need the phone are turned off when the useGsm
	   			         // setting is "N".
	   			         if(appSettings.getAsString(self.getString(R.string.app_cfg_param_useGsm)).trim().equals("N")){
	   			        	phoneOn=false;
	   			         }
	   			         ContactDialog.show(self, dbHelper, 
	   			        		 servant.getValues().getAsString(self.getString(
	   			        				 R.string.tc_user_surname)) + " " + 
	   				        	 	servant.getValues().getAsString(self.getString(
	   				        			 R.string.tc_user_name)), 
			   						 servant.getValues().getAsString(
			   			        				 self.getString(R.string.tc_user_tel_no)), 
			   			        				 servant.getId(), phoneOn, personActionCallback);
		            }
		    	});
            	
            	ll.addView(colorBox);
            	ll.addView(text);
            
            	((LinearLayout)findViewById(
            			R.id.rsv_persons_ll)).addView(ll, plp);
	    	}
	    }
	    
	    /**
	     * 
	     * Services and amount.
	     * 
	     */
	    private void updateServices(){
	    	
	    	((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).removeAllViews();
	    	// Services that are no longer in the database are skipped. A price of -1 takes the
	    	// service's default price. The duration is the sum of the services' default durations.
	    	// "?", the not-loaded marker that a row that is gone leaves, is no service.
	    	boolean anyService=false;
	    	// Sums price and default duration over the services that still exist, adds one row per
	    	// name, and adds a summary row when at least one service matched.
	    	ArrayList<SelectedService> selectedServices = 
	    			ReservationDao.parseServices(serviceIds.equals("?") ? "" : serviceIds);
			double amount=0;
			int duration = 0;
	    	for(SelectedService selSrv: selectedServices){
	    		ContentValues serviceValues = ServiceRepository.getService(
	    				selSrv.getServiceId(), AddAppointmentActivity.this, dbHelper);    		
	    		// Services that no longer exist add nothing to the totals or the rows.
	    		if(serviceValues==null || serviceValues.size()<=0) continue;
	    		anyService =true;
	    		// For example, one service priced 20 with price -1 and one with its own price 12.5
	    		// give 32.5.
	    		amount+=(selSrv.getPrice()==-1 ? 
	    				serviceValues.getAsDouble(this.getString(R.string.tc_srvc_price)) : selSrv.getPrice());
	    		// The summed duration is shown in the summary only. It does not change
	    		// durationMinutes.
	    		duration+=serviceValues.getAsInteger(
	    				AddAppointmentActivity.this.getString(R.string.tc_srvc_def_dur_mins));
	    		
	    		/**
	    		 * 
	    		 * Add to UI.
	    		 * 
	    		 */
		   		TextView text = new TextView(self);
   		    	ThemeUtils.applyTextStyle(self, text, R.style.dataForm_labelStyle);
   		    	text.setTextColor(ThemeUtils.getThemeColor(self, R.attr.textWhiteColor));
   		    	text.setSingleLine();
		   		text.setPadding(self.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),  
		   				self.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2, 
		   				self.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 
		   				self.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2);
		   		text.setText(serviceValues.getAsString(self.getString(R.string.tc_srvc_name)));
		   		((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).addView(text);
	    	}
	    	
	    	/**
	    	 * 
	    	 * Summary.
	    	 * 
	    	 */
	    	if(anyService){
	    		String durStr = DurationFormatter.formatDuration(
	    				self, 
	    				duration);
	    		
    	 	 	// The payment units setting is read as text.
    	 	 	String paymentUnits = DbInitializer.getConfigValue(self, 
    	 	 			getString(R.string.appCfg_paymentUnits));
    	 	 	// The first token of the setting, split on commas and spaces, becomes the unit;
    	 	 	// for example "abc, def" gives " abc".
    	 	 	String unitStr = " " + paymentUnits.trim().split("[,\\ ]")[0];
    	 	 	// Whole amounts show no decimals, and others show two: 30.0 becomes "30", and 32.5
    	 	 	// becomes "32.50".
    	 	 	String amountStr = String.format(amount%1==0?"%.0f":"%.2f", amount);

    		   	TextView text = new TextView(self);
	   		    ThemeUtils.applyTextStyle(self, text, R.style.dataForm_labelStyle);
	  		    text.setTextColor(ThemeUtils.getThemeColor(self, R.attr.textColor_r2));
	      		text.setSingleLine();
	      		text.setPadding(self.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),  
	      		self.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 
	      		self.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 
	      		self.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding)/2);
	      		text.setText(
	      				getString(R.string.text_SumC) + "  " + durStr + " / " + amountStr + unitStr);
	      		((LinearLayout)findViewById(R.id.rsv_srvcs_ll)).addView(text);
	    	}
	    }
	    
	    /**
		 * 
		 * Actions on a person of the appointment.
		 * 
		 */
		Handler.Callback personActionCallback  = new Handler.Callback()
		{
			// Runs the action the contact dialog reports, with the person id in msg.obj and the
			// pressed view id in arg1. Each action reads the person again from the database, and
			// does nothing when the person is gone.
			@Override
			public boolean handleMessage(Message msg) {
				/**
				 * 
				 * Person ID is passed as object.
				 * 
				 */
				final long personId = (Long)msg.obj;
				
			 	ContentValues pValues = CustomerRepository.getCustomer(
			 			personId, AddAppointmentActivity.this, dbHelper);
			 	if(pValues==null){
			 		return false;
			 	}
			 	
			 	String phoneNo = pValues.getAsString(
			 			self.getString(R.string.tc_user_tel_no));
			 	
			 	/**
			 	 * 
			 	 * Action in button.
			 	 * 
			 	 */
			 	switch(msg.arg1){
				// The button and its surrounding layout share one case. Both build the message,
				// but only the button itself sends it.
				case R.id.sms_btn:
				case R.id.sms_btn_ll:{
					String message = DbInitializer.getConfigValue(self, 
							self.getString(R.string.appCfg_msgExtTemplate));
					// Every placeholder in the template is replaced: date, duration, location, two
					// name parts and the signature. String.replace swaps each occurrence.
					message = message.replace(
							getApplicationContext().getString(R.string.smsPattern_date), dateText);
					message = message.replace(
							self.getString(R.string.smsPattern_duration), 
								DurationFormatter.formatDuration(self, durationMinutes));
					message = message.replace(
							self.getString(R.string.smsPattern_gpsLocation), 
							LocationFormatter.format(latitude, longitude));
					message = message.replace(
							self.getString(R.string.smsPattern_fname), CustomerRepository.getNamePart(self, dbHelper, personId, 0));
					message = message.replace(
							self.getString(R.string.smsPattern_name), CustomerRepository.getNamePart(self, dbHelper, personId, 1));
					message = message.replace(
							self.getString(R.string.smsPattern_signature), DbInitializer.getConfigValue(self, 
									self.getString(R.string.app_cfg_param_sms_sign)));
					
					// Other ids in this case stop here, with the message built but unused.
					if(msg.arg1!=R.id.sms_btn){
						break;
					}
					// Phone numbers shorter than 4 characters after trimming send nothing.
					if(phoneNo.trim().length()<4){
						return true;
					}
					PhoneActions.sendSms(
							self, phoneNo, message, false);
		    		break;
				}
				case R.id.email_btn:
				case R.id.email_btn_ll:{
					String message = DbInitializer.getConfigValue(self, 
							self.getString(R.string.appCfg_msgExtTemplate));
					message = message.replace(
							getApplicationContext().getString(R.string.smsPattern_date), dateText);
					message = message.replace(
							self.getString(R.string.smsPattern_duration), 
							DurationFormatter.formatDuration(self, durationMinutes));
					message = message.replace(
							self.getString(R.string.smsPattern_gpsLocation), 
							LocationFormatter.format(latitude, longitude));
					message = message.replace(
							self.getString(R.string.smsPattern_fname), CustomerRepository.getNamePart(self, dbHelper, personId, 0));
					message = message.replace(
							self.getString(R.string.smsPattern_name), CustomerRepository.getNamePart(self, dbHelper, personId, 1));
					message = message.replace(
							self.getString(R.string.smsPattern_signature), DbInitializer.getConfigValue(self, 
									self.getString(R.string.app_cfg_param_sms_sign)));
					// As with SMS, only the button itself goes on to send.
					if(msg.arg1!=R.id.email_btn){
						break;
					}
					
					// Email addresses shorter than 4 characters after trimming send nothing.
					String email = pValues.getAsString(
								self.getString(R.string.tc_user_email));
					if(email.trim().length()<4){
						return true;
					}
					// The message type makes the chooser offer email apps. The subject is a fixed
					// placeholder, and the body is the filled template.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
				      emailIntent.putExtra(Intent.EXTRA_EMAIL, 
				              new String[]{email});
				      emailIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
				      emailIntent.putExtra(Intent.EXTRA_TEXT,message);
				      // createChooser lets the user pick the app even when a default is set.
				      emailIntent.setType("message/rfc822");
				      startActivity(Intent.createChooser(emailIntent, 
				    		  getResources().getString(R.string.text_email)));
					
		    		break;
				}	
				case R.id.gpsloc_btn:
				case R.id.gpsloc_btn_ll: {

		        	/**
					 * 
					 * Get GPS location.
					 * 
					 */
		        	ContentValues locationValues = 
		        			CustomerRepository.getLocation(
		        					personId, self, dbHelper);
		        	// No stored location, or the (-1, -1) pair, opens nothing.
		        	if(locationValues==null || locationValues.size()==0
		        			|| (locationValues.getAsDouble("lat")==-1 && locationValues.getAsDouble("lng")==-1)){
		        		return true;
		        	}
				
					findViewById(
							R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);
					
					/**
					 * 
					 * View location.
					 * 
					 */
					Intent intent = new Intent(
		        			getApplicationContext(), MapItemLocationAct.class);
		        	// The customer's location is sent without a date or "l4" mode. Its result
		        	// comes back under the same request code as the appointment location.
		        	intent.putExtra("lat", locationValues.getAsDouble("lat"));
		        	intent.putExtra("lng", locationValues.getAsDouble("lng") );
		        	AddAppointmentActivity.this.startActivityForResult(intent, AddAppointmentActivity.MAP_ITEM_LOCATION_ACTIVITY_ID);
					
		    		break;
				}					
				case R.id.call_btn:
				case R.id.call_btn_ll:{
		    		// Phone numbers shorter than 4 characters after trimming are not called.
		    		if(phoneNo.trim().length()<4){
		    			break;
		    		}
		    		PhoneActions.call(
		    				AddAppointmentActivity.this.self, phoneNo);
					break;
				}
				case R.id.whatsapp_btn:
			    case R.id.whatsapp_ll:{
					// The surname comes first, and the given name is appended with a space when
					// the surname text is not empty.
					String fullName = "" + pValues.getAsString(
							AddAppointmentActivity.this.getString(R.string.tc_user_surname));
					if(!fullName.isEmpty()){
						fullName += " " + pValues.getAsString(
								AddAppointmentActivity.this.getString(R.string.tc_user_name));								
					}
			        WhatsAppHelper.openChat(
			        		self, phoneNo, fullName);
					break;
				}
				case R.id.edit_btn:
				case R.id.edit_btn_ll: {
					/**
					 * 
					 * Open existing user for edit.
					 * 
					 */
	    			Intent intent = new Intent(
	    					getApplicationContext(), CreateUserActivity.class);
	    			// The result comes back under ADD_USER_ACTIVITY_ID, which also reloads the
	    			// names and rebuilds the rows.
	    			intent.putExtra("user_db_id", personId);
	    			startActivityForResult(intent, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
					break;
				}	
				case R.id.delete_btn:
				case R.id.delete_btn_ll: {
					/**
					 * 
					 * Remove from list.
					 * 
					 */
				    ConfirmDialog.show(
				    		findViewById(R.id.delete_btn), 
				    		"?", new Handler.Callback(){
							@Override
							public boolean handleMessage(Message msg) {
								if(msg.arg1!=R.id.ok_btn){
				            		return false;
				            	}
				            	
					    		// The list is rebuilt from the parsed ids without this person, and
					    		// each id is joined with a comma.
					    		ArrayList<Long> pids = ReservationDao.parseIds(personIds);
					    		// Long.valueOf makes this remove(Object), which removes the
					    		// matching id; a plain long would be widened to remove(int) by
					    		// index.
					    		pids.remove(Long.valueOf(personId));
					    		
					    		/**
					    		 * 
					    		 * Set the new list.
					    		 * 
					    		 */
					    		personIds = "";
					    		// For example, removing 12 from "7,12,20" leaves "7,20".
					    		for(long pid:pids){
					    			if(personIds.length()==0){
					    				personIds=""+pid;
					    			}else{
					    				personIds=personIds+","+pid;
					    			}
					    		}
					    		
					   		    // Posted so the rows are rebuilt after the dialog callback
					   		    // returns.
					   		    handler.post(new Runnable(){
									@Override
									public void run() {
						        		selectedUserId = -1;
						    			customerFilterEdit.setText("");
						        		loadPersons(personIds);
									}
					   		    });
				            	return false;
							}
				    		}, false);
		    		break;
				}	
	
			 	}
			 	
	            return true;
			}
		};
		
		/**
		 * 
		 * Set group.
		 * 
		 */
		 private void selectGroup(long grpId){
			// Loads the group and shows its colour and name on the group button, then records the
			// id.
			ContentValues groupValues = GroupPositions.getGroup(
						grpId, self, dbHelper);
			// An unknown group changes neither the button nor groupId.
			if(groupValues==null){
				return;
			}
	    	// The colour comes from the group's const id. The button text is surname and name
	    	// joined with no space.
	    	self.findViewById(R.id.customer_group_sel_btn).setBackgroundResource(
	    		GroupPositions.getColorResource(self, 
	    			groupValues.getAsInteger(self.getString(R.string.tc_servant_const_id))));
	    	((Button)self.findViewById(R.id.customer_group_sel_btn)).setTextColor(Color.WHITE);
	    	((Button)self.findViewById(R.id.customer_group_sel_btn)).setText(
	    			groupValues.getAsString(self.getString(R.string.tc_servant_surname)) 
	    				+ groupValues.getAsString(self.getString(R.string.tc_servant_name)));
	    	// groupId is set only after the group was found, so it always refers to a group that
	    	// existed when it was chosen.
	    	groupId=grpId;
		    }
			
		 /**
		  * 
		  * Handle group selection callback.
		  * 
		  */
		 Handler.Callback groupCallback  = new Handler.Callback()
			{
				// The group id comes in msg.obj as a Long, and selectGroup applies it.
				@Override
				public boolean handleMessage(Message msg) {
					/**
					 * 
					 * The ID of the group is passed in "obj".
					 * 
					 */
					selectGroup((Long) msg.obj);
					return true;
				}
			};
			
		 /**
		  * 
		  * Duration.
		  * 
		  * */
		 Handler.Callback durationCallback = new Handler.Callback()
         {
             @Override
             public boolean handleMessage(Message msg)
             {
             	// Maps the chosen button id to minutes, using the same 19 values that
             	// updateDuration knows.
             	switch(msg.arg1){
             		case R.id.btn_rsvDur_5min:
            			durationMinutes = 5;
            			break;
             		case R.id.btn_rsvDur_10min:
            			durationMinutes = 10;
            			break;
             		case R.id.btn_rsvDur_15min:
            			durationMinutes = 15;
            			break;
             		case R.id.btn_rsvDur_30min:
            			durationMinutes = 30;
            			break;
             		case R.id.btn_rsvDur_45min:
            			durationMinutes = 45;
            			break;
            		case R.id.btn_rsvDur_1h:
            			durationMinutes = 60;
            			break;
             		case R.id.btn_rsvDur_1h5:
            			durationMinutes = 90;
            			break;
             		case R.id.btn_rsvDur_2h:
            			durationMinutes = 120;
            			break;
             		case R.id.btn_rsvDur_2h5:
            			durationMinutes = 150;
            			break;
             		case R.id.btn_rsvDur_3h:
            			durationMinutes = 180;
            			break;
             		case R.id.btn_rsvDur_3h5:
            			durationMinutes = 210;
            			break;
             		case R.id.btn_rsvDur_4h:
            			durationMinutes = 240;
            			break;
             		case R.id.btn_rsvDur_4h5:
            			durationMinutes = 270;
            			break;
             		case R.id.btn_rsvDur_5h:
            			durationMinutes = 300;
            			break;
             		case R.id.btn_rsvDur_6h:
            			durationMinutes = 360;
            			break;
             		case R.id.btn_rsvDur_7h:
            			durationMinutes = 420;
            			break;
             		case R.id.btn_rsvDur_8h:
            			durationMinutes = 480;
            			break;
             		case R.id.btn_rsvDur_10h:
            			durationMinutes = 600;
            			break;
             		case R.id.btn_rsvDur_12h:
            			durationMinutes = 720;
            			break;
             		// An unknown button returns without changing the duration or checking for
             		// conflicts.
             		default: return true;
             	}
             	updateDuration();
             	
            	// Checks for conflicts with the new duration and disables the OK button when the
            	// slot overlaps another appointment in the group. OK becomes clickable again only
            	// when a later duration choice clears the conflict.
            	if(AppointmentChecker.hasConflict(
            				self, dbHelper, year, month, day, hour, minute, 
            					durationMinutes, groupId, appointmentId, appSettings)){
            	    findViewById(R.id.ok_btn).setClickable(false);        
            	}else{
            	    findViewById(R.id.ok_btn).setClickable(true);        

            	}
                
                return true;
             }
         };
         

         Handler.Callback reminderCallback  = new Handler.Callback()
         {
 			@Override
 			public boolean handleMessage(Message msg) {
 				// A null label means the dialog closed with no choice, so the mode stays as it
 				// was. Otherwise arg1 is the mode and obj is its label.
 				if(msg.obj==null){
 					return true;
 				}
 				
 				/**
 				 * 
 				 * Reminder minutes selected.
 				 * 
 				 */
 				reminderMode = msg.arg1;
 				
 		    	((TextView)findViewById(R.id.rsv_rmdmins_btn)).setText(
 		    			(String)msg.obj);
 			    updateReminderIcon();
 			    
 			    return true;
 			}
         };
         
         Handler.Callback smsReminderCallback  = new Handler.Callback()
         {
 			@Override
 			public boolean handleMessage(Message msg) {
 				// Same as reminderCallback, but for the SMS reminder mode and its button.
 				if(msg.obj==null){
 					return true;
 				}
 				
 				/**
 				 * 
 				 * Reminder minutes selected.
 				 * 
 				 */
 				smsReminderMode = msg.arg1;
 				
 		    	((TextView)findViewById(R.id.rsv_sms_rmdmins_btn)).setText(
 		    			(String)msg.obj);
 			    updateSmsReminderIcon();
 			    
 			    return true;
 			}
         };
}
