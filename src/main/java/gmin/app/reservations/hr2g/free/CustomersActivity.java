/*
 * Shows a filterable list of customers, one row per database record, each with a group colour box
 * and a name label. Typing in the filter box rebuilds the whole list on every change and
 * highlights the matched text. The list is also rebuilt on start, resume, configuration change and
 * return from a launched activity. Clicking a row either returns the customer id to the caller in
 * pick mode or opens an action dialog whose buttons all go through onItemActionClicked. The
 * clicked row is stored in selectedRow, which the dialog, the action handler and the permission
 * callback all read, so a row click must come before any of them.
 */
package gmin.app.reservations.hr2g.free;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import gmin.app.reservations.hr2g.free.map.MapCustomersOSMAct;
import gmin.app.reservations.hr2g.free.map.MapItemLocationAct;

import java.util.HashMap;
import java.util.regex.Pattern;

import dialogs.DialogUtils;
import dialogs.ItemDialog;

import app.util.CustomerLoader;
import app.util.CustomerQuery;
import app.util.CustomerRepository;
import app.util.DatabaseHelper;
import app.util.DbInitializer;
import app.util.GroupPositions;
import app.util.PermissionHelper;
import app.util.PhoneActions;
import app.util.ThemeUtils;
import app.util.WhatsAppHelper;

import widgets.CustomerRowView;

/**
 * lista korisnika
 */
public class CustomersActivity extends Activity {

	/**
	 * Opened in onCreate and closed in onDestroy; every query and refresh in this class goes
	 * through it.
	 */
	private DatabaseHelper database	= null;
	/**
	 * Static and loaded once in onCreate; the popup reads the GSM flag from it, so a settings
	 * change shows only after the activity is recreated.
	 */
	static ContentValues settingsValues;
	LinearLayout customerRowsLayout	= null;
	AutoCompleteTextView filterInput	= null;
	/**
	 * Raw query results, one pipe-delimited record per entry: id, three text fields, then an
	 * optional group id.
	 */
	String[] customerRows = null;
	/**
	 * Alias of this, so anonymous listeners can pass the activity without qualifying it.
	 */
	Activity theParentActivity = this;
	/**
	 * Set only from the "ppm" extra; when true, a row click returns the id instead of opening the
	 * dialog.
	 */
	private boolean pickMode = false;
    private CustomerLoader loader;

    /**
     * Label view of the last clicked row; its customerId drives the dialog and every action.
     */
    CustomerRowView selectedRow = null;

	/**
	 * Queries all rows again, clears the layout and adds one row per valid record whose fields 1
	 * to 3 match the filter, ignoring case.
	 */
	private void populateCustomerRows(String filter) {
		LinearLayout.LayoutParams rowLP = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT
		);
		rowLP.setMargins(0, 0, 0, 0);
						
		final LinearLayout.LayoutParams groupColorBoxLP = new LinearLayout.LayoutParams(
				getResources().getDimensionPixelSize(R.dimen.grpColorBox_w), 
				getResources().getDimensionPixelSize(R.dimen.grpColorBox_h));
		groupColorBoxLP.setMargins(
			getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 
			0, 
			getResources().getDimensionPixelSize(R.dimen.formInputLabel_paddingV),
			0
		);
		groupColorBoxLP.gravity = Gravity.CENTER_VERTICAL;
		// Maps group id to a drawable resource id used as the colour box background.
		HashMap<Long,Integer> grpColor = GroupPositions.loadColors(theParentActivity, database);
		int textWhiteColor = ThemeUtils.getThemeColor(theParentActivity,R.attr.textWhiteColor);
		
		customerRows = CustomerQuery.queryRows(getApplicationContext(), database);

		// Clearing first keeps repeated calls from stacking duplicate rows.
		customerRowsLayout.removeAllViews();
		
		// Usable width is the screen width minus a margin on each side; it is applied at the
		// minimum-width step only when above 100 px.
		int layWidth = DialogUtils.getWidth(theParentActivity) - 
				(getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin) * 2);
		
		if (customerRows != null) {
			String regEx = ".*";
			if (filter != "") {
				// matches() needs the whole string to match, hence ".*" on both sides; quoting
				// makes characters such as '.' or '+' in the filter literal. Filter "Sm" gives
				// ".*\Qsm\E.*", which matches "smith".
				regEx = ".*" + Pattern.quote(filter.toLowerCase()) + ".*";
			}
			for (String rowData : customerRows) {
				// The pipe is a regex metacharacter, so it is wrapped in a character class to
				// split on a literal '|'. For example, "12|Smith|Ann|555" gives 4 fields. The
				// limit -1 keeps trailing empty fields, so "12|Smith|Ann||" still gives 5.
				String[] fld = rowData.split("[|]", -1);
				// At least four fields keep fld[1] to fld[3] in range; fld[4] may still be
				// missing, and the catch block around the group lookup handles that.
				if (fld.length < 4) continue;
				
				long parsedId = -1;
				// An id that cannot be parsed leaves -1, so the record is skipped just below.
				try {parsedId = Long.parseLong(fld[0]);} catch(Exception e) {};
				// A final copy is needed because the click listener captures it.
				final long customerId = parsedId;
				if (customerId < 0) continue;
				
				// check if the row matches the filter
				if ((!fld[1].toLowerCase().matches(regEx)) && 
					(!fld[2].toLowerCase().matches(regEx)) &&
					(!fld[3].toLowerCase().matches(regEx)))
				{
					continue;
				} 
							
				View groupColorBox = new View(theParentActivity);
				groupColorBox.setClickable(false);
				// A missing or non-numeric fifth field, or a group with no colour (null unboxing),
				// throws here and leaves the box without a background.
				try {
					final long idGroup = Long.parseLong(fld[4].trim());
					groupColorBox.setBackgroundResource(grpColor.get(idGroup));
				} catch (Exception e){}
				
				LinearLayout row = new LinearLayout(theParentActivity);
				row.setOrientation(LinearLayout.HORIZONTAL);
				row.setBackgroundResource(ThemeUtils.resolveResourceId(theParentActivity,R.attr.todoRowBackground));
				row.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Pick mode hands the id back under "pid" with RESULT_OK and closes the
						// list.
						if (pickMode) {
							Intent data = new Intent();
							data.putExtra("pid", customerId);
							setResult(Activity.RESULT_OK, data);
							finish();
						} else {
							// Finds the label child and stores it before opening the dialog,
							// because the dialog reads selectedRow.customerId.
							for (int i = 0; i < row.getChildCount(); i++) {
								if (row.getChildAt(i) instanceof CustomerRowView) {
									selectedRow = (CustomerRowView) row.getChildAt(i);
									showCustomerItemMenuPopup(selectedRow);
									return;
								}
							}
						}
					}
				});
				row.setPadding(
					theParentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 
					theParentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
					theParentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 
					theParentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
				);
				
				row.addView(groupColorBox, groupColorBoxLP);
				
				// Label is "field1 field2", plus "  /  field3" when the third is not blank;
				// "12|Smith|Ann|555" shows "Smith Ann  /  555".
				String customerLabel = fld[1] + " " + fld[2];
				// The length check always holds here, given the four-field minimum above.
				if ((fld.length > 3) && (!fld[3].trim().isEmpty())) {
					customerLabel += "  /  " + fld[3]; 
				}
				CustomerRowView customerText = new CustomerRowView(
					getApplicationContext(), customerId);
				ThemeUtils.applyTextStyle(theParentActivity,
					customerText, 
					R.style.dataForm_labelStyle
				);
				customerText.setTextColor(textWhiteColor);
				customerText.setSingleLine(true);
				customerText.setGravity(Gravity.CENTER_VERTICAL);
				customerText.setText(customerLabel);
				// Must run after setText, because highlightMatches reads the text back from the
				// view.
				highlightMatches(customerText);
				customerText.setContentDescription("cu_" + fld[0]);
				customerText.setPadding(
					theParentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding), 
					theParentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
					theParentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), 
					theParentActivity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
				);
				if (layWidth > 100) row.setMinimumWidth(layWidth);
				row.addView(customerText);
				customerRowsLayout.addView(row, rowLP);
			}
		}
		customerRowsLayout.invalidate();
	}

	/**
	 * Reads the pattern straight from the filter input, not from the caller, and colours each
	 * case-insensitive occurrence. It does nothing when the pattern is empty or shorter than two
	 * characters after trimming.
	 */
	private void highlightMatches(TextView tv) {
		Spannable wordToSpan = new SpannableString(tv.getText());
		String pattern = ((AutoCompleteTextView)this.findViewById(R.id.cu_filter_input)).getText().toString();
		
		if  ((pattern == null) || (pattern.isEmpty())) return;
		int highlightColor = ThemeUtils.getThemeColor(theParentActivity,R.attr.textGreenColor);
		
		if (pattern.trim().length() < 2) return;

		int startPos = 0;
		while (startPos < tv.getText().length()) {
			// Both sides are lowercased on each pass; the span length uses the untrimmed pattern
			// length.
			int nextMatch = tv.getText().toString().toLowerCase().indexOf(pattern.toLowerCase(), startPos);
			if (nextMatch >= 0) {
				wordToSpan.setSpan(new ForegroundColorSpan(highlightColor), nextMatch, nextMatch + pattern.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				// Advancing by one finds overlapping matches: "aa" in "aaa" is coloured at 0 and
				// at 1.
				startPos = 1 + nextMatch;
			} else {
				// No further match: jumping to the end stops the loop.
				startPos = tv.getText().length();
			}
		}
		tv.setText(wordToSpan);
	}


	/**
	 * Dispatches on the clicked button id. Every path, including a missing record or a too-short
	 * address, reaches the dismiss call and returns true. Assumes selectedRow was set by a row
	 * click.
	 */
	public boolean onItemActionClicked(final Dialog dialog, View v) {
		Intent searchIntent = null;
		switch (v.getId()) {
		case R.id.edit_btn:
			Intent editCus = new Intent(
					getApplicationContext(), CreateUserActivity.class);
			// The edit result comes back through onActivityResult, which refreshes and rebuilds
			// the list.
			editCus.putExtra("user_db_id", selectedRow.customerId);
			startActivityForResult(editCus, getApplicationContext().getResources().getInteger(R.integer.ADD_USER_ACTIVITY_ID));
			break;

		case R.id.search_btn:
			searchIntent = new Intent(
					getApplicationContext(), SearchReservationActivity.class);
			searchIntent.putExtra("cid", selectedRow.customerId);
			startActivity(searchIntent);
			break;
			
		case R.id.call_btn:
		case R.id.sms_btn:
		case R.id.email_btn:
			// One lookup serves call, SMS and e-mail; with no record, the action is skipped but
			// the dialog still closes.
			final ContentValues customerRowCV = CustomerRepository.getCustomer(selectedRow.customerId, theParentActivity, database);
			if (customerRowCV == null) break; // no record found
			final String number = 
				customerRowCV.getAsString(
					this.getApplicationContext().getResources().getString(R.string.tc_user_tel_no)).trim();
			// The template's placeholders are replaced with name part 0, name part 1 and the
			// configured signature.
			final String msgTplStr = 
				DbInitializer.getConfigValue(theParentActivity,getString(R.string.appCfg_msgSimpleTemplate))
					.replace(getString(R.string.smsPattern_fname), 
						CustomerRepository.getNamePart(theParentActivity,database,selectedRow.customerId,0))
					.replace(getString(R.string.smsPattern_name), 
						CustomerRepository.getNamePart(theParentActivity,database,selectedRow.customerId,1))
					.replace(getString(R.string.smsPattern_signature), 
						DbInitializer.getConfigValue(theParentActivity,getString(R.string.app_cfg_param_sms_sign)));
			
			if (v.getId() == R.id.email_btn) {
				String emailAddress = customerRowCV.getAsString(
						getString(R.string.tc_user_email)).trim();
				// Addresses shorter than four characters count as absent, and nothing is sent.
				if (emailAddress.length() < 4) {
					break;
				}

				Intent emailIntent = new Intent(Intent.ACTION_SEND);
				emailIntent.putExtra(Intent.EXTRA_EMAIL,
						new String[] { emailAddress });
				emailIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
				emailIntent.putExtra(Intent.EXTRA_TEXT, msgTplStr);
				emailIntent.setType("message/rfc822");
				startActivity(Intent.createChooser(emailIntent, getResources()
						.getString(R.string.text_email)));
				
			} else if (v.getId() == R.id.sms_btn) {
				// The same four-character minimum applies to phone numbers for SMS and calls.
				if (number.length() < 4) {
					break;
				}
				PhoneActions.sendSms(this, number, msgTplStr, false);
			} else {
				if (number.length() < 4) {
					break;
				}
				PhoneActions.call(this, number);
			}
			break;
		// Both ids lead here, though only whatsapp_btn gets a listener in this class.
		case R.id.whatsapp_btn:
		case R.id.whatsapp_ll:
			final ContentValues customerRow = CustomerRepository.getCustomer(selectedRow.customerId, theParentActivity, database);
			if (customerRow == null) break; // no record found
			final String phone = 
				customerRow.getAsString(
					this.getApplicationContext().getResources().getString(R.string.tc_user_tel_no)).trim();
			// A missing surname counts as empty; the name then stands alone.
			String surname = customerRow.getAsString(getString(R.string.tc_user_surname));
			if (surname == null) surname = "";
			// Gives "surname name", or the name alone when the surname is empty.
			final String customerName = 
				(surname.isEmpty()) ? customerRow.getAsString(getString(R.string.tc_user_name)) : surname + " " + customerRow.getAsString(getString(R.string.tc_user_name));
			WhatsAppHelper.openChat(CustomersActivity.this, phone, customerName);
			break;

		default:
			break;
		}
		dialog.dismiss();
		return true;
	}

	
	/**
	 * Whatever the request or result code, hides the spinner shown before a map launch, refreshes
	 * the data and rebuilds the list unfiltered. A missing spinner view is ignored.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
		} catch (Exception e) {}

		CustomerRepository.refresh(theParentActivity,database);
		
		populateCustomerRows("");
	}

	/**
	 * Rebuilds with the trimmed current filter so that row widths follow the new screen width.
	 */
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		String currentFilter =
				(this.filterInput != null && this.filterInput.getEditableText().toString() != null) ?
				this.filterInput.getEditableText().toString().trim() : "";
		populateCustomerRows(currentFilter);
	}

	
	/**
	 * The theme and requestWindowFeature must come before setContentView; Android throws if a
	 * window feature is requested after the content is set.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.applyTheme(theParentActivity);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.customers_list);

		// Pick mode hides the import button, and its listener is then never attached.
		if ((getIntent() != null) && (getIntent().hasExtra("ppm"))) {
			pickMode = getIntent().getBooleanExtra("ppm", false);
			(findViewById(R.id.import_btn)).setVisibility(View.GONE);
		}

		// create database
		database = new DatabaseHelper(getApplicationContext());
		settingsValues = DbInitializer.loadConfig(getApplicationContext());
		setTitle(this.getApplicationContext().getResources().getString(R.string.app_name));

		customerRowsLayout = (LinearLayout)findViewById(R.id.customerRows_layout);
		filterInput = (AutoCompleteTextView) findViewById(R.id.cu_filter_input);

		// add prompt to the TextView
        filterInput.setHint(this.getApplicationContext().getResources().getString(R.string.text_name_tel_prompt));

		// Rebuilds the list on every keystroke with the raw, untrimmed text.
		filterInput.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				populateCustomerRows("" + s);
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
										  int after) {
				// N/A
			}

			@Override
			public void afterTextChanged(Editable s) {
				// N/A
			}
		});

		ImageButton mapBtn = (ImageButton) findViewById(R.id.map_btn); // map view
		mapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				 Intent mapIntent = new Intent(CustomersActivity.this, MapCustomersOSMAct.class);
				startActivityForResult(mapIntent, getResources().getInteger(R.integer.MAINMAP_VIEW_ACT_ID));
			}
		});

		ImageButton addNewCustBtn = (ImageButton) findViewById(R.id.add_new_btn);
		addNewCustBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				Intent newCus = new Intent(getApplicationContext(),
						CreateUserActivity.class);
				// Passes -1, where the edit action passes selectedRow.customerId.
				newCus.putExtra("user_db_id", -1);
				startActivityForResult(newCus, getApplicationContext()
						.getResources().getInteger(
								R.integer.ADD_USER_ACTIVITY_ID));
			}

		});
		if (!pickMode) {
			findViewById(R.id.import_btn).setOnClickListener(new View.OnClickListener() {
	
				@Override
				public void onClick(View v) {
					Intent importIntent = new Intent(
						getApplicationContext(),
						PhoneContactsListAct.class
					);
					startActivity(importIntent);
				}
			});
			
		}
        loader = new CustomerLoader();
        loader.load(theParentActivity);
    }
    
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closes the helper opened in onCreate; nothing in this class reopens it.
		database.close();
	}
	
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        
        // When the helper returns 0, performClick is called on the stored selectedRow, if there is
        // one.
        if (0 == PermissionHelper.onRequestPermissionsResult(this, new Handler(), requestCode, permissions, grantResults)) {
            // repeat the click on the selected row
            if (selectedRow!= null) selectedRow.performClick();
        }
    }

    /**
     * Runs after onStart, which has built the list unfiltered; this pass restores the typed
     * filter.
     */
    @Override
  	protected void onResume() {
  		super.onResume();
  		CustomerRepository.refresh(
  			theParentActivity,
			database
		);
		String currentFilter =
			(this.filterInput != null && this.filterInput.getEditableText().toString() != null) ?
			this.filterInput.getEditableText().toString().trim() : "";
  		populateCustomerRows(currentFilter);
  	}

	/**
	 * Hides any leftover spinner, refreshes the data and builds the list with no filter.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		try {
			findViewById(R.id.running_circle_progress_rl).setVisibility(View.GONE);
		} catch (Exception e) {}

		CustomerRepository.refresh(theParentActivity,database);
		
		populateCustomerRows("");
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Builds the dialog titled with the row text. Each action row is hidden or wired according to
	 * the GSM setting, device capability, the contact flag bits, WhatsApp availability and the
	 * stored location. Needs selectedRow to be non-null.
	 */
	public void showCustomerItemMenuPopup(View rowView) {
    	 // dialog title is the text of the clicked row's TextView
         final String rowTitle = ((TextView) rowView).getText().toString();
         
    	final Dialog dialog = new ItemDialog(this, R.style.custom_dialog_style);
        dialog.setContentView(R.layout.cu_list_item_dialog);
        dialog.setTitle(rowTitle);
        ThemeUtils.styleDialog(dialog);

        dialog.setCancelable(true); 
  
        dialog.findViewById(R.id.edit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                onItemActionClicked(dialog, v);
            }
        });

        dialog.findViewById(R.id.search_btn).setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                onItemActionClicked(dialog, v);
            }
        });
        dialog.findViewById(R.id.search_btn_ll).setVisibility(View.VISIBLE);

        // GSM counts as active only when the trimmed config value is exactly "Y".
        final boolean gsmIsActive = 
    		DbInitializer.getConfigValue(theParentActivity,getString(R.string.app_cfg_param_useGsm)).trim()
    			.equals("Y");
        
	    // Call and SMS rows are hidden when GSM is off or the device lacks that capability.
	    if (!gsmIsActive || !PhoneActions.canCall(theParentActivity)) {
	    	dialog.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
	    } 
	    if (!gsmIsActive || !PhoneActions.canSms(theParentActivity)) {
	    	dialog.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
	    }
	    int contactFlags = 
	    		CustomerRepository.getContactFlags(selectedRow.customerId, theParentActivity, database);
	    
	    Button dialogButton;
	    // show e-mail button if row has e-mail
	    if ((contactFlags & 0x02) != 0) {
		    dialogButton = (Button) dialog.findViewById(R.id.email_btn);
	        dialogButton.setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
	                onItemActionClicked(dialog, v);
	            }
	        });
	    } else { 
	    	dialog.findViewById(R.id.email_btn_ll).setVisibility(View.GONE);
	    }

	    // This check uses the cached settingsValues together with bit 0x01. Call and SMS stay
	    // visible only if both this check and the checks above pass.
	    if (settingsValues.getAsString(
	    		this.getResources().getString(R.string.app_cfg_param_useGsm))
	    	.trim()
	    	.equals("Y") && 
	    		((contactFlags & 0x01) != 0)) {
	        dialogButton = (Button) dialog.findViewById(R.id.sms_btn);
	        dialogButton.setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
	                onItemActionClicked(dialog, v);
	            }
	        });
	
	        dialogButton = (Button) dialog.findViewById(R.id.call_btn);
	        dialogButton.setOnClickListener(new View.OnClickListener() {
	            @Override
				public void onClick(View v) {
	                onItemActionClicked(dialog, v);
	            }
	        });
	    } else { 
	    	dialog.findViewById(R.id.sms_btn_ll).setVisibility(View.GONE);
	    	dialog.findViewById(R.id.call_btn_ll).setVisibility(View.GONE);
	    }
	    
	    // WhatsApp needs the helper to report it available and bit 0x01 set.
	    if (WhatsAppHelper.isAvailable(theParentActivity) && ((contactFlags & 0x01) != 0)) {
	    	dialog.findViewById(R.id.whatsapp_ll).setVisibility(View.VISIBLE);
	        dialog.findViewById(R.id.whatsapp_btn).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                onItemActionClicked(dialog, v);
				}
			});
	    } else {
	    	dialog.findViewById(R.id.whatsapp_ll).setVisibility(View.GONE);
	    }

	    // locate GPS location button
	    dialogButton = (Button) dialog.findViewById(R.id.gpsloc_btn);
		final ContentValues location =
			CustomerRepository.getLocation(selectedRow.customerId, theParentActivity, database);
		// Latitude and longitude both equal to -1 mean no stored location, and the row is hidden.
		if ((location.getAsDouble("lat") == -1) && 
			(location.getAsDouble("lng") == -1)) 
		{	// no location data
			dialog.findViewById(R.id.gpsloc_btn_ll).setVisibility(View.GONE);
		} else {
			dialogButton.setVisibility(View.VISIBLE);
			dialogButton.setTextColor(
				ThemeUtils.getThemeColor(theParentActivity,R.attr.textWhiteColor));
		    dialogButton.setEnabled(true);
		    dialogButton.setOnClickListener(new View.OnClickListener() {
		         @Override
		         public void onClick(View v) {
		        	 dialog.dismiss();
					 if ((location.getAsDouble("lat") == -1) && 
						 (location.getAsDouble("lng") == -1)) 
					 {
						 return;
					 }
					 // The spinner shown here is hidden again in onActivityResult or onStart.
					 findViewById(R.id.running_circle_progress_rl).setVisibility(View.VISIBLE);

					 Intent mapIntent = new Intent(
						 getApplicationContext(), MapItemLocationAct.class
					 );
					 mapIntent.putExtra("lat", location.getAsDouble("lat"));
					 mapIntent.putExtra("lng", location.getAsDouble("lng"));
					 startActivityForResult(mapIntent, 12934);
		         }
		    });
	        dialog.findViewById(R.id.gpsloc_btn_ll).setVisibility(View.VISIBLE);
		}

		// Cancel falls into the default branch of onItemActionClicked, which only dismisses the
		// dialog.
		final ImageButton dialogButtonCancel = (ImageButton) dialog.findViewById(R.id.cancel_btn);
		dialogButtonCancel.setOnClickListener(new View.OnClickListener() {
            @Override
			public void onClick(View v) {
                onItemActionClicked(dialog, v);
            }
        });
        dialog.show();
    }
}
