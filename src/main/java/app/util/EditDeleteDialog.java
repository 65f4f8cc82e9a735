/*
 * Shows an edit, delete and cancel dialog for one item and reports the edit or delete choice to a
 * Handler.Callback. Both choice buttons route through onEditDeleteClicked, which packs the choice
 * into a Message, sends it and closes the dialog. Cancel closes the dialog with no message.
 */
package app.util;

import android.app.Dialog;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import gmin.app.reservations.hr2g.free.R;

import dialogs.ItemDialog;

public class EditDeleteDialog {
    // The receiver gets the clicked view id in arg1, the entity type in arg2
    // and the item id as (Long) obj.
	public static boolean onEditDeleteClicked (View clickedView, Dialog dialog, Handler.Callback callbackInstance, long itemId, int whatEntityType)
		{
		// The Handler wraps the callback on the calling thread's looper, so the message is queued
		// and delivered on that thread after this click handler returns.
		Handler mHandler = new Handler (callbackInstance);
		Message completeMessage = new Message ();
		completeMessage.arg1 = clickedView.getId ();
		completeMessage.arg2 = whatEntityType;
		completeMessage.obj = itemId;
		        
		mHandler.sendMessage(completeMessage);  //Send message back to callback method 
		      
		dialog.dismiss();
		// The return value is always false and does not depend on the click.
		return false;
		}
	
	public static void showEditDeleteDialog (long itemId, int whatEntityType, View viewLayout, String entityName, Handler.Callback callbackInstance)
		{
		final ItemDialog dialog = new ItemDialog (viewLayout.getContext (), R.style.custom_dialog_style);
		dialog.setContentView (R.layout.edit_delete_dialog);
		dialog.setTitle(entityName);
		ThemeUtils.styleDialog(dialog);
		dialog.setCancelable(true);

    	// Entity type 4 hides both the top separator and the edit button, leaving only delete and
    	// cancel.
    	if (whatEntityType == 4)
    	    dialog.findViewById(R.id.top_sep_ln).setVisibility (View.GONE);
   	    dialog.findViewById(R.id.edit_btn).setOnClickListener 
   			(new View.OnClickListener()   
	    		{
	    		public void onClick(View v) 
	    			{                                                               
	    			// Edit and delete share this handler, and the receiver tells them apart by the
	    			// view id sent in arg1.
	    			EditDeleteDialog.onEditDeleteClicked (v,dialog,callbackInstance,itemId,whatEntityType);                         
	    			}              
	    		}
	    	);		      
			
        dialog.findViewById(R.id.delete_btn).setOnClickListener   
		    (new View.OnClickListener() 
			    {                
				public void onClick(View v)
					{                                                                
					EditDeleteDialog.onEditDeleteClicked (v,dialog,callbackInstance,itemId,whatEntityType);                         
					}              
				}
		    );  
		
        dialog.findViewById(R.id.cancel_btn).setOnClickListener   
			    (
			    new View.OnClickListener() 
			    	{                
				    public void onClick(View v) 
				    	{
				    	dialog.dismiss();
				    	}              
				    }
			    );
			  
	    if (whatEntityType==4)
	    	       dialog.findViewById(R.id.edit_btn).setVisibility (View.GONE);    
	
	    dialog.show();
		}
}
