/*
 * Builds and shows a dialog that lists the contacts stored on one reservation, in one of two
 * modes. In call mode each contact with a phone number is a row that, when tapped, closes the
 * dialog and either dials the number or opens a WhatsApp chat, depending on which view started the
 * dialog. In message mode each row has a check box, a select-all box sits on top, and OK fills a
 * configured text template with the reservation's date, duration, location, names and signature,
 * then sends it by e-mail or SMS to the checked contacts. The static lastFormattedDate is written
 * when the dialog opens and read again when OK is pressed. The private helpers all walk the same
 * two-level view tree (row layouts under items_list_ll, check boxes inside each row), so they stay
 * consistent with the rows showContactDialog builds.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import gmin.app.reservations.hr2g.free.R;
import gmin.app.reservations.hr2g.free.ReservationDao;
import gmin.app.reservations.hr2g.free.map.LocationFormatter;
import dialogs.ItemDialog;
import widgets.CheckableContactBox;

import java.util.ArrayList;
import java.util.Calendar;

/**
 * Stateless apart from the static lastFormattedDate; every member is static and reached through
 * showContactDialog.
 */
public class ContactDialogs {

    /**
     * Formatted reservation date of the most recent showContactDialog call, set by
     * setCalendarFromValues. The title and the OK handler both read it, so the OK handler uses
     * whatever the latest opened dialog stored. It is empty before the first call.
     */
    private static String lastFormattedDate = "";

    /**
     * Joins the addresses of every checked contact with "," and no spaces. Only direct
     * LinearLayout children of items_list_ll are searched, which skips the Button dividers, and
     * only checked CheckableContactBox children inside them count. addressType 3 reads the e-mail
     * column and 4 reads the phone column. Any other value leaves the column empty, so nothing is
     * added and "" is returned. Two checked contacts with addresses A and B give "A,B".
     */
    private static String collectContactAddresses(Dialog dlg, Activity context, DatabaseHelper db, int addressType) {
        String addresses = "";

        // The list layout is looked up again on every pass. The loop bound therefore reflects the
        // current child count.
        for (int i0 = 0; i0 < ((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildCount(); ++i0) {
            if (!(((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildAt(i0) instanceof LinearLayout)) {
                continue;
            }

            LinearLayout ll_el = (LinearLayout) ((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildAt(i0);

            for (int i = 0; i < ll_el.getChildCount(); ++i) {
                // The select-all box is also a CheckableContactBox (id -1), so it is visited like
                // the other boxes. It adds an entry only if getCustomer returns values for that
                // id.
                if (!(ll_el.getChildAt(i) instanceof CheckableContactBox)) {
                    continue;
                }
                if (!((CheckableContactBox) ll_el.getChildAt(i)).isChecked()) {
                    continue;
                }
                // Contacts whose record cannot be loaded are skipped entirely and add no
                // separator.
                ContentValues cv = CustomerRepository.getCustomer(((CheckableContactBox) ll_el.getChildAt(i)).contactId, context, db);
                if (cv != null) {
                    String addressColumn = "";
                    // 3 = e-mail, 4 = SMS
                    if (addressType == 3)
                        addressColumn = context.getString(R.string.tc_user_email);
                    else if (addressType == 4)
                        addressColumn = context.getString(R.string.tc_user_tel_no);

                    // A blank column name means an unsupported addressType. The contact is then
                    // left out rather than adding an empty entry.
                    if (addressColumn.trim().length() > 0) {
                        // The separator is only placed between entries, never before the first
                        // one.
                        if (addresses.length() > 0)
                            addresses = addresses + ",";
                        addresses = addresses + cv.getAsString(addressColumn);
                    }
                }
            }
        }

        return addresses;
    }

    /**
     * Walks the rows the same way as collectContactAddresses but joins with ", ". nameMode is
     * passed unchanged to CustomerRepository.getNamePart; the OK handler passes 0, 1 or 2.
     */
    private static String collectContactNames(Dialog dlg, Activity context, DatabaseHelper db, int nameMode) {
        String names = "";

        for (int i0 = 0; i0 < ((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildCount(); ++i0) {
            if (!(((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildAt(i0) instanceof LinearLayout)) {
                continue;
            }

            LinearLayout ll_el = (LinearLayout) ((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildAt(i0);

            for (int i = 0; i < ll_el.getChildCount(); ++i) {
                if (!(ll_el.getChildAt(i) instanceof CheckableContactBox)) {
                    continue;
                }
                if (!((CheckableContactBox) ll_el.getChildAt(i)).isChecked()) {
                    continue;
                }
                ContentValues cv = CustomerRepository.getCustomer(((CheckableContactBox) ll_el.getChildAt(i)).contactId, context, db);
                // The null check comes before the separator is added. A missing record therefore
                // never produces a doubled ", ".
                if (cv == null) {
                    continue;
                }

                if (names.length() > 0) {
                    names = names + ", ";
                }
                names = names + CustomerRepository.getNamePart(context, db, ((CheckableContactBox) ll_el.getChildAt(i)).contactId, nameMode);
            }
        }

        return names;
    }

    /**
     * Defers the dismiss by posting it to a Handler on the calling thread's looper. The dismiss
     * then runs after the current click or setup code returns. The null and isShowing checks
     * happen at run time, so a dialog that is already closed or never existed is ignored. This
     * matters because the OK handler dismisses the dialog first and then calls this again.
     */
    private static void dismissSafely(Dialog dlg) {
        new Handler().post(new Runnable() {
            @Override
            public void run() {
                if (dlg == null)
                    return;
                if (!dlg.isShowing())
                    return;
                dlg.dismiss();
            }
        });
    }


    /**
     * Uses the same walk as the two collectors. It counts checked boxes whose customer record
     * loads, which equals the number of entries collectContactNames will join.
     */
    private static int countCheckedContacts(Dialog dlg, Activity context, DatabaseHelper db) {
        int res = 0;
        for (int i0 = 0; i0 < ((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildCount(); ++i0) {
            if (!(((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildAt(i0) instanceof LinearLayout)) {
                continue;
            }

            LinearLayout ll_el = (LinearLayout) ((LinearLayout) dlg.findViewById(R.id.items_list_ll)).getChildAt(i0);

            for (int i = 0; i < ll_el.getChildCount(); ++i) {
                if (!(ll_el.getChildAt(i) instanceof CheckableContactBox)) {
                    continue;
                }
                if (!((CheckableContactBox) ll_el.getChildAt(i)).isChecked()) {
                    continue;
                }
                ContentValues cv = CustomerRepository.getCustomer(((CheckableContactBox) ll_el.getChildAt(i)).contactId, context, db);
                if (cv != null) {
                    res++;
                }
            }
        }

        return res;
    }

    /**
     * Seconds are zeroed first because the five-argument Calendar.set leaves seconds and
     * milliseconds untouched. Milliseconds keep whatever getInstance produced. The stored month is
     * passed straight to Calendar, which counts months from 0.
     */
    private static void setCalendarFromValues(Context context, ContentValues cv, Calendar cal) {
        cal.set(Calendar.SECOND, 0);
        cal.set(
                cv.getAsInteger(context.getString(R.string.tc_rsv_year)),
                cv.getAsInteger(context.getString(R.string.tc_rsv_month)),
                cv.getAsInteger(context.getString(R.string.tc_rsv_day)),
                cv.getAsInteger(context.getString(R.string.tc_rsv_hour)),
                cv.getAsInteger(context.getString(R.string.tc_rsv_minute)));

        // Written into the shared static so the title and the later OK handler can use the same
        // text.
        lastFormattedDate = DurationFormatter.formatDate(context, cal);
    }

    // contactSelectionType: 1 = phone call / WhatsApp, 2 = message; addressType: 3 = e-mail, 4 = SMS
    public static void showContactDialog(final Activity context, final DatabaseHelper db, DbInitializer dbInitializer, final int contactSelectionType, final int addressType, final long rsvId, Handler.Callback contactsSelected, final Dialog initiatorDialog, int initiatorViewId) {
        final ItemDialog itemDialog = new ItemDialog(context, R.style.custom_dialog_style);
        itemDialog.setContentView(R.layout.sel_persons4msg_dlg);
        ThemeUtils.styleDialog(itemDialog);
        itemDialog.setCancelable(true);

        ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).removeAllViews();

        // An unknown reservation returns before anything is shown. The initiator dialog is then
        // left open, because its dismissal happens only at the end.
        final ContentValues reservationValues = ReservationDao.loadValues(rsvId, context, db);
        if (reservationValues == null) {
            return;
        }

        Calendar cal = Calendar.getInstance();
        setCalendarFromValues(context, reservationValues, cal);

        // Call mode wins regardless of addressType and shows no date. In message mode an
        // addressType other than 3 or 4 keeps the dialog's default title.
        if (contactSelectionType == 1)
            itemDialog.setTitle(context.getString(R.string.text_call));
        else if (addressType == 3) {
            itemDialog.setTitle( context.getString(R.string.text_email) + ":  " + lastFormattedDate);
        }
        else if (addressType == 4) {
            itemDialog.setTitle( context.getString(R.string.text_sms) + ":  " + lastFormattedDate);
        }

        // Rows appear in the order of the reservation's stored persons list.
        ArrayList<Long> contactIds = ReservationDao.parseIds(
                reservationValues.getAsString(context.getString(R.string.tc_rsv_persons_list)));

        final LinearLayout.LayoutParams lp_rows = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_rows.gravity = Gravity.CENTER_VERTICAL;
        lp_rows.topMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin);
        lp_rows.bottomMargin = context.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin);


        int cmdIconSize = context.getResources().getDimensionPixelSize(R.dimen.app_default_textSize);
        // The command icon is a square 1.3 times the default text size, truncated to whole pixels.
        // For example, 15 px gives 19.5 and then 19 px on each side.
        final LinearLayout.LayoutParams lp_imgBtn = new LinearLayout.LayoutParams(
                (int) (cmdIconSize * 1.3),
                (int) (context.getResources().getDimensionPixelSize(R.dimen.app_default_textSize) * 1.3)
        );
        lp_imgBtn.setMargins(
                context.getResources().getDimensionPixelSize(R.dimen.dialog_layout_padding),
                0,
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding),
                0
        );
        lp_imgBtn.gravity = Gravity.CENTER_VERTICAL;
        final LinearLayout.LayoutParams lp_label = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_label.setMargins(
                0,
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin)
        );
        lp_label.gravity = Gravity.CENTER_VERTICAL;
        final LinearLayout.LayoutParams lp_checkableLabel = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        lp_checkableLabel.setMargins(
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                0,
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin),
                0
        );
        lp_checkableLabel.gravity = Gravity.CENTER_VERTICAL;

        int dividerHeight = context.getResources().getDimensionPixelSize(R.dimen.thinFrame_border_width_1);
        final LinearLayout.LayoutParams lp_sep_btn1 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dividerHeight);
        lp_sep_btn1.setMargins(
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                context.getResources().getDimensionPixelSize(R.dimen.formTextInput_paddingV),
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                0
        );
        final LinearLayout.LayoutParams lp_sep_btn2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                dividerHeight);
        lp_sep_btn2.setMargins(
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                0,
                context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),
                0
        );

        // The platform's own check box drawable is resolved by name at run time. getIdentifier
        // returns 0 when no such resource exists.
        final int chkBoxImgId = Resources.getSystem().getIdentifier("btn_check", "drawable", "android");

        ((RadioGroup) itemDialog.findViewById(R.id.radio_grp)).removeAllViews();
        ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).removeAllViews();

        // Dividers are Buttons used only for their background colour. The first uses lp_sep_btn1,
        // which adds a top margin.
        final Button divider = new Button(context);
        // The colour is ARGB. Call mode uses 0x77 alpha, giving a translucent grey, while
        // 0x00112233 in message mode has zero alpha. Message-mode dividers therefore still take up
        // space but are invisible.
        int dividerColor = 0x77AAAAAA;
        if (contactSelectionType == 2) {
            dividerColor = 0x00112233;
        }

        divider.setBackgroundColor(dividerColor);

        ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).addView(divider, lp_sep_btn1);

        // The select-all row is built only in message mode and is placed before all contact rows.
        if (contactSelectionType == 2) {
            // "select all" check box
            final CheckBox chkBox_all = new CheckableContactBox(context, -1L);
            chkBox_all.setButtonDrawable(chkBoxImgId);
            chkBox_all.setChecked(false);
            chkBox_all.setSingleLine();
            chkBox_all.setText("");
            // The bottom padding is three times the top padding. This spaces the select-all row
            // away from the first contact.
            chkBox_all.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding) * 3);

            // Copies the new state to every enabled CheckableContactBox, including this one.
            // Disabled boxes, meaning contacts lacking the needed address, are never checked this
            // way. Each box that changes fires its own listener, which refreshes the OK button.
            chkBox_all.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    for (int i0 = 0; i0 < ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).getChildCount(); ++i0) {
                        if (!(((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).getChildAt(i0) instanceof LinearLayout)) {
                            continue;
                        }
                        LinearLayout ll_el = (LinearLayout) ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).getChildAt(i0);
                        for (int i = 0; i < ll_el.getChildCount(); ++i) {
                            if (!(ll_el.getChildAt(i) instanceof CheckableContactBox)) {
                                continue;
                            }
                            // Disabled rows keep their unchecked state. They therefore never reach
                            // collectContactAddresses.
                            if (!((CheckableContactBox) ll_el.getChildAt(i)).isEnabled()) {
                                continue;
                            }
                            ((CheckableContactBox) ll_el.getChildAt(i)).setChecked(isChecked);
                        }
                    }
                }
            });

            LinearLayout entry = new LinearLayout(context);
            entry.setBackgroundResource(R.drawable.td_row_selector);

            entry.setLayoutParams(lp_rows);
            entry.setOrientation(LinearLayout.HORIZONTAL);
            entry.setClickable(true);
            // The label is styled but given no text, so the row shows only the box.
            final TextView checkableLabel = new TextView(context);
            ThemeUtils.applyTextStyle(context, checkableLabel, R.style.dataForm_labelStyle);
            entry.addView(chkBox_all, lp_checkableLabel);
            entry.addView(checkableLabel, lp_label);

            ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).addView(entry, lp_rows);

            Button divider2 = new Button(context);
            divider2.setBackgroundColor(dividerColor);
            ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).addView(divider2, lp_sep_btn2);
        }

        // Each contact that loads gets one row and one divider after it. Ids with no customer
        // record are skipped before anything is added.
        for (final long contactId : contactIds) {
            final LinearLayout entry = new LinearLayout(context);
            entry.setBackgroundResource(R.drawable.td_row_selector);
            entry.setOrientation(LinearLayout.HORIZONTAL);
            entry.setClickable(true);

            ContentValues cv = CustomerRepository.getCustomer(contactId, context, db);
            if (cv == null) {
                continue;
            }

            // Captured as final so the call and WhatsApp click listeners can use it later.
            final String telNo = cv.getAsString(context.getString(R.string.tc_user_tel_no));

            // The given name is appended only when a surname exists. A surname "S" and name "N"
            // give "S N", while an empty surname leaves the whole label blank.
            String fullname = cv.getAsString(context.getString(R.string.tc_user_surname));
            if (fullname == null)
                fullname = "";
            if (!fullname.isEmpty())
                fullname = fullname + " " + cv.getAsString(context.getString(R.string.tc_user_name));

            final String fullname4Msg = fullname;

            // bit 0: has phone number, bit 1: has e-mail address
            int contactFlags = 0;

            // Flags combine with OR. A contact with both phone and e-mail ends up with 0x03; phone
            // only gives 0x01.
            if (!cv.getAsString(context.getString(R.string.tc_user_tel_no)).isEmpty()) {
                contactFlags = contactFlags | 0x01;
            }

            if (!cv.getAsString(context.getString(R.string.tc_user_email)).isEmpty()) {
                contactFlags = contactFlags | 0x02;
            }

            final TextView label = new TextView(context);
            ThemeUtils.applyTextStyle(context, label, R.style.dataForm_labelStyle);
            label.setSingleLine();
            label.setTextColor(ThemeUtils.getThemeColor(context, R.attr.textWhiteColor));
            label.setText("  " + fullname4Msg);
            label.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin), context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_margin));
            // The label's minimum width is a fraction of the footer button minimum width. That
            // fraction is 0.73 in message mode and 0.7 otherwise.
            float relBtnWidth = 0.7f;
            if (contactSelectionType == 2) {
                relBtnWidth = 0.73f;
            }
            label.setMinWidth((int) (context.getResources().getDimensionPixelSize(R.dimen.dialog_2fotterBtn_minWidth) * relBtnWidth));
            label.setGravity(Gravity.CENTER);

            // Message mode uses a check box per row instead of an icon.
            if (contactSelectionType == 2) {
                final CheckBox chkBox = new CheckableContactBox(context, contactId);
                chkBox.setButtonDrawable(chkBoxImgId);
                chkBox.setChecked(false);
                chkBox.setSingleLine();
                chkBox.setText("");
                chkBox.setPadding(0, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 0, context.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));

                // The row itself is not clickable here; only the box toggles selection.
                entry.setClickable(false);

                // E-mail mode needs bit 1 and SMS mode needs bit 0. Flags 0x01 in e-mail mode give
                // 0x01 & 0x2 = 0, so that row is dimmed to 0.6 and its box disabled.
                if ((addressType == 3 && (contactFlags & 0x2) == 0) ||
                        (addressType == 4 && (contactFlags & 0x1) == 0)) {
                    chkBox.setAlpha(0.6f);
                    label.setAlpha(0.6f);
                    // Disabled boxes get no listener, so they never change the OK button.
                    chkBox.setEnabled(false);
                } else {
                    chkBox.setAlpha(1.0f);
                    label.setAlpha(1.0f);
                    chkBox.setEnabled(true);

                    // After any change the listener rescans all boxes, including the select-all
                    // box, for one that is checked. The break only leaves the inner row loop, but
                    // enabled stays 1 once set, so the result is the same.
                    chkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                        @Override
                        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                            int enabled = 0;

                            for (int i0 = 0; i0 < ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).getChildCount(); ++i0) {
                                if (!(((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).getChildAt(i0) instanceof LinearLayout)) {
                                    continue;
                                }
                                LinearLayout ll_el = (LinearLayout) ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).getChildAt(i0);
                                for (int i = 0; i < ll_el.getChildCount(); ++i) {
                                    if (!(ll_el.getChildAt(i) instanceof CheckableContactBox)) {
                                        continue;
                                    }
                                    if (((CheckableContactBox) ll_el.getChildAt(i)).isChecked()) {
                                        enabled = 1;
                                        break;
                                    }
                                }
                            }

                            // OK is enabled with the normal icon only while at least one box is
                            // checked. Otherwise it shows the off icon.
                            ImageButton ok_btn = (ImageButton) itemDialog.findViewById(R.id.ok_btn);
                            int icon = R.drawable.ic_ok_off;
                            if (enabled == 1) {
                                ok_btn.setEnabled(true);
                                icon = R.drawable.ic_ok;
                            } else {
                                ok_btn.setEnabled(false);
                            }
                            ok_btn.setImageResource(icon);
                        }
                    });
                }
                entry.addView(chkBox, lp_checkableLabel);
                entry.addView(label, lp_label);
                ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).addView(entry, lp_rows);
            } else if (contactSelectionType == 1) {
                final ImageView cmdIcon = new ImageView(context);

                // Rows without a phone number are disabled, dimmed and get no click listener, so
                // tapping them does nothing.
                boolean hasPhone = true;
                if ((contactFlags & 0x1) == 0) {
                    entry.setEnabled(false);
                    cmdIcon.setAlpha(0.6f);
                    label.setAlpha(0.6f);
                    hasPhone = false;
                } else {
                    entry.setEnabled(true);
                    cmdIcon.setAlpha(1.0f);
                    label.setAlpha(1.0f);
                }

                // The id of the view that opened this dialog chooses between WhatsApp and a normal
                // call. Any id other than the two WhatsApp views means a call.
                if (initiatorViewId == R.id.whatsapp_btn || initiatorViewId == R.id.whatsapp_ll) {
                    cmdIcon.setImageResource(R.drawable.ic_whatsapp);
                    if (hasPhone) {
                        entry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The dismiss is posted, so the chat is opened first and the
                                // dialog closes right after.
                                dismissSafely(itemDialog);
                                WhatsAppHelper.openChat(context, telNo, fullname4Msg);
                            }
                        });
                    }
                }
                else {
                    cmdIcon.setImageResource(R.drawable.ic_call_cn);

                    if (hasPhone) {
                        entry.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dismissSafely(itemDialog);
                                // Uses the same deferred dismiss as the WhatsApp branch before
                                // placing the call.
                                PhoneActions.call(context, telNo);
                            }
                        });
                    }
                }

                entry.addView(cmdIcon, lp_imgBtn);
                entry.addView(label, lp_label);
                ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).addView(entry, lp_rows);
            }

            // Added after every contact row in both modes, using the same colour as the first
            // divider.
            final Button divider2 = new Button(context);
            divider2.setBackgroundColor(dividerColor);
            ((LinearLayout) itemDialog.findViewById(R.id.items_list_ll)).addView(divider2, lp_sep_btn2);

        }

        // Message mode wires OK; any other mode hides it.
        if (contactSelectionType == 2) {
            ImageButton okBtn = ((ImageButton) itemDialog.findViewById(R.id.ok_btn));
            okBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler goes on reading the checked boxes from this dialog's views after
                    // dismissing it. The later dismissSafely calls then find it not showing and do
                    // nothing.
                    itemDialog.dismiss();

                    // Placeholders are replaced in a fixed order: date, duration and location
                    // first, then names and signature.
                    String msg = DbInitializer.getConfigValue(context, context.getString(R.string.appCfg_msgExtTemplate));
                    // Uses the shared static date, which belongs to the reservation of the last
                    // opened dialog.
                    msg = msg.replace(context.getString(R.string.smsPattern_date), lastFormattedDate);

                    msg = msg.replace(context.getString(R.string.smsPattern_duration), DurationFormatter.formatDuration(context,
                            reservationValues.getAsInteger(context.getString(R.string.tc_rsv_duration))));

                    msg = msg.replace(context.getString(R.string.smsPattern_gpsLocation),
                            LocationFormatter.format(reservationValues.getAsDouble(context.getString(R.string.tc_rsv_loc_lat)),
                                    reservationValues.getAsDouble(context.getString(R.string.tc_rsv_loc_lng))));

                    // Nothing is sent when no checked contact has a loadable record. The dialog is
                    // already closed at that point.
                    if (countCheckedContacts(itemDialog, context, db) == 0)
                        return;
                    String fname = "";
                    String name = "";

                    // One checked contact fills both placeholders, using CustomerRepository.getNamePart
                    // modes 0 and 1.
                    // With several, the list joined in mode 2 goes into the fname placeholder if
                    // the template has one, otherwise into the name placeholder, and the other
                    // placeholder is emptied. For example, two contacts and a template with both
                    // placeholders give fname = "A, B" and name = "".
                    if (countCheckedContacts(itemDialog, context, db) == 1) {
                        fname = collectContactNames(itemDialog, context, db, 0);
                        name = collectContactNames(itemDialog, context, db, 1);
                    } else if (msg.contains(context.getString(R.string.smsPattern_fname))) {
                        fname = collectContactNames(itemDialog, context, db, 2);
                        name = "";
                    } else if (msg.contains(context.getString(R.string.smsPattern_name))) {
                        name = collectContactNames(itemDialog, context, db, 2);
                        fname = "";
                    }

                    // If neither branch above ran, both placeholders are replaced with "".
                    msg = msg.replace(context.getString(R.string.smsPattern_fname), fname);
                    msg = msg.replace(context.getString(R.string.smsPattern_name), name);
                    // The signature comes from app configuration, not from the contact or
                    // reservation.
                    msg = msg.replace(context.getString(R.string.smsPattern_signature), DbInitializer.getConfigValue(context, context.getString(R.string.app_cfg_param_sms_sign)));

                    // E-mail path: the recipients are joined addresses of checked contacts.
                    if (addressType == 3) {
                        String recipients = collectContactAddresses(itemDialog, context, db, addressType);
                        // Fewer than four non-blank characters count as no recipient. An empty
                        // string, for example, has length 0, so the dialog just closes without
                        // sending.
                        if (recipients.trim().length() < 4)
                            dismissSafely(itemDialog);
                        else {
                            final Intent emailIntent = new Intent(Intent.ACTION_SEND);
                            // EXTRA_EMAIL takes an array, so the comma-joined list is split back
                            // into single addresses.
                            emailIntent.putExtra(Intent.EXTRA_EMAIL, recipients.split(","));
                            emailIntent.putExtra(Intent.EXTRA_SUBJECT, " ... ?");
                            emailIntent.putExtra(Intent.EXTRA_TEXT, msg);
                            // message/rfc822 is the MIME type of an e-mail message. The chooser
                            // below is opened for that type.
                            emailIntent.setType("message/rfc822");
                            dismissSafely(itemDialog);
                            context.startActivity(Intent.createChooser(emailIntent, context.getString(R.string.text_email)));
                        }
                    } else if (addressType == 4) {
                        // The SMS path applies the same four-character minimum to the comma-joined
                        // phone numbers.
                        String recipients = collectContactAddresses(itemDialog, context, db, addressType);
                        if (recipients.trim().length() < 4)
                            dismissSafely(itemDialog);
                        else {
                            dismissSafely(itemDialog);
                            // The whole comma-joined number list is handed to sendSms as one
                            // string.
                            PhoneActions.sendSms(context, recipients, msg, false);
                        }
                    }
                }
            });
            // OK starts disabled with the off icon and is enabled only by a row box listener.
            okBtn.setEnabled(false);
            okBtn.setImageResource(R.drawable.ic_ok_off);
        } else
        {
            // In call mode OK and its gap are hidden. Cancel takes the full-width footer style.
            itemDialog.findViewById(R.id.ok_btn).setVisibility(View.GONE);
            itemDialog.findViewById(R.id.ok_cancel_gap).setVisibility(View.GONE);
            itemDialog.findViewById(R.id.cancel_btn).setBackgroundResource(R.drawable.r_dlg_fotter_btn_selector);
        }

        // Cancel closes the dialog immediately without sending anything.
        itemDialog.findViewById(R.id.cancel_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                itemDialog.dismiss();
            }
        });

        // The initiator is closed through a posted dismiss, so it goes away after this dialog is
        // shown. A null initiator is ignored.
        dismissSafely(initiatorDialog);
        itemDialog.show();
    }
}
