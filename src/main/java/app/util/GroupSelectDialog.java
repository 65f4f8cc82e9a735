/*
 * Lets the user pick one servant record from a dialog of colored buttons and sends the chosen id
 * to a Handler.Callback. showGroupSelectDialog reads the list from GroupPositions, adds a button
 * for each available entry and wires each button to onGroupSelected. onGroupSelected sends the id
 * and dismisses the dialog.
 */
package app.util;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import gmin.app.reservations.hr2g.free.R;

import dialogs.ItemDialog;

import java.util.ArrayList;

public class GroupSelectDialog 
	{
    public static boolean onGroupSelected (View clickedView, Dialog dialog, Handler.Callback callbackInstance, long groupId)
    	{
		Handler mHandler = new Handler(callbackInstance);
		Message completeMessage = new Message();
		// Only obj is filled, as a Long, while what and the arg fields stay 0, so the receiver
		// reads the id from obj alone.
		completeMessage.obj = Long.valueOf(groupId);
		      
		mHandler.sendMessage(completeMessage);  //Send message back to callback method 
		dialog.dismiss();
	     
		// Returns true on every call.
		return true;
    	}
    
    public static void showGroupSelectDialog (Activity activity, DatabaseHelper helper, Handler.Callback callbackInstance)
    	{
		final ItemDialog dialog = new ItemDialog (activity,R.style.custom_dialog_style);
		dialog.setContentView (R.layout.cu_group_select_dialog);
		dialog.setTitle (activity.getResources().getText(R.string.text_Group));
		ThemeUtils.styleDialog(dialog);
		dialog.setCancelable(true);
		
		ArrayList<ServantRecord> tmpLst = GroupPositions.getServantList (activity,helper);
		// A null or empty list returns before show, so nothing appears and the callback never
		// fires.
		if (tmpLst==null)
			{
		    return;
		    }
		
		if (tmpLst.size()==0)
			{
		    return;
		    }
		

		((LinearLayout)dialog.findViewById(R.id.items_list_ll)).removeAllViews();
		
		LinearLayout.LayoutParams params =
		        new LinearLayout.LayoutParams (LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Horizontal margins are 0.6 and the bottom margin 0.52 of dialog_layout_margin, truncated
		// to int. With a 20 px dimension that gives 12 px left and right and 10 px below (10.4
		// truncated). One params object is shared by all buttons.
		params.leftMargin = (int) (0.6f * activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin)); //Gap between two Buttons
		params.rightMargin = (int) (0.6f * activity.getResources().getDimensionPixelSize(R.dimen.dialog_layout_margin));
		params.bottomMargin = (int)(0.52f * activity.getResources().getDimensionPixelSize (R.dimen.dialog_layout_margin));
		params.topMargin = 0;
		for (int i=0; i<tmpLst.size(); i++)
			{
			// skip servants that are not available
			if (tmpLst.get(i).getValues().getAsInteger(activity.getString(R.string.tc_servant_available))==0)
				{
				continue;
			    }
			// Final copies let each button's listener capture its own id.
			final long groupId = tmpLst.get(i).getId();
			final int constantID = tmpLst.get(i).getValues().getAsInteger(activity.getString(R.string.tc_servant_const_id));
			// The label joins surname and name in that order.
			String label = tmpLst.get(i).getValues().getAsString(activity.getString(R.string.tc_servant_surname))+
					  		  tmpLst.get(i).getValues().getAsString(activity.getString(R.string.tc_servant_name));
		          
		    Button chbx = new Button (activity);
		    // The background comes from the entry's constant id through
		    // GroupPositions.getColorResource, and the text is set white on top of it.
		    chbx.setBackgroundResource (GroupPositions.getColorResource(activity, constantID));
		    			    
		    ThemeUtils.applyTextStyle(activity, chbx, R.style.dialog_menu_item_style);     
		    // Long labels stay on one line and are cut with an ellipsis at the end.
		    chbx.setSingleLine();
            chbx.setEllipsize (TextUtils.TruncateAt.END);
		    chbx.setTextColor(Color.WHITE);
		    chbx.setText (label);
		    chbx.setPadding (activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight),  activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding), 
		      	    		 activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_paddingLeftRight), activity.getResources().getDimensionPixelSize(R.dimen.dialog_btn_padding));
		    
		    chbx.setOnClickListener   
		    (new View.OnClickListener()   
		    	{
		    	public void onClick(View v) 
		    		{
		    		onGroupSelected (v,dialog,callbackInstance,groupId);
		    		}              
		    	});  
		    
		    ((LinearLayout)dialog.findViewById(R.id.items_list_ll)).addView (chbx, params);
		   	
		    }
		                                     
		// Cancel only dismisses and sends no message.
		dialog.findViewById(R.id.srvc_sel_dialog_cancel_btn).setOnClickListener   
			    	(
			    	new View.OnClickListener() 
			    		{                
			    		public void onClick(View v) 
			    			{
			    			dialog.dismiss();
			    			}              
			    		}
			    	);
		
		dialog.show();
       	}               
 	}
