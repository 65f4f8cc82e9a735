/*
 * Shows a one-field text dialog prefilled with a name. On OK it sends the trimmed text to a
 * Handler.Callback through onNameConfirmed before dismissing, while cancel dismisses without a
 * message. Titles starting with a password label switch the field to a visible-password input of
 * at most 32 characters.
 */
package app.util;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;

import gmin.app.reservations.hr2g.free.R;

import dialogs.ItemDialog;

public class NameEditDialog
	{
    public static boolean onNameConfirmed (View clickedView, Dialog dialog, Handler.Callback callbackInstance)
    	{
		Handler mHandler = new Handler (callbackInstance);
		Message completeMessage = new Message ();
		// arg1 carries the clicked view id and obj the trimmed text, which may be an empty string;
		// the field is read before the dialog is dismissed.
		completeMessage.arg1 = clickedView.getId ();
			
		EditText nameEdit = (EditText)dialog.findViewById(R.id.name_edit);
		completeMessage.obj = nameEdit.getText().toString ().trim ();
		      
		mHandler.sendMessage(completeMessage);  //Send message back to callback method 
 	     
		dialog.dismiss();
		// Always returns true.
		return true;
    	}
    
    public static void showNameEditDialog (Context ctx, String title, String nameToEdit, Handler.Callback callbackInstance)
    	{
		final ItemDialog dialog = new ItemDialog (ctx,R.style.custom_dialog_style);
		dialog.setContentView (R.layout.name_edit_dlg);
		dialog.setTitle(title);
		ThemeUtils.styleDialog(dialog);
		dialog.setCancelable(true);
		// The et_lbl view is hidden for every title.
		dialog.findViewById(R.id.et_lbl).setVisibility (View.GONE);
		// Password mode is chosen only by title prefix, matching either text_NewPasswordC or
		// text_PasswordC; other titles keep the layout's default input type.
		if (title.startsWith(ctx.getString(R.string.text_NewPasswordC)) ||
			title.startsWith(ctx.getString(R.string.text_PasswordC)))
			{
			((EditText)dialog.findViewById(R.id.name_edit)).setInputType (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
			((EditText)dialog.findViewById(R.id.name_edit)).setHint(R.string.text_hintMax32Letters);
			((EditText)dialog.findViewById(R.id.name_edit)).setFilters(new InputFilter[] {new InputFilter.LengthFilter(32)});
			}
		((EditText)dialog.findViewById(R.id.name_edit)).setText(nameToEdit.trim ());
		             
		dialog.findViewById(R.id.cancel_btn).setOnClickListener   
			(new View.OnClickListener()   
				{
				public void onClick(View v) 
					{
					dialog.dismiss();
					}              
				}
			);
		
		dialog.findViewById(R.id.ok_btn).setOnClickListener   
			(new View.OnClickListener() 
				{                
				public void onClick(View v)
					{                       
					onNameConfirmed (v,dialog,callbackInstance);                         
					}              
				}
			);	
		
		dialog.show();
       	}         
	}
