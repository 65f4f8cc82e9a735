/*
 * Groups Android runtime permissions into fixed sets and requests one set by type.
 * requestPermissions maps a type to a set and a request code, checks each permission, and asks for
 * the whole set when any is missing. onRequestPermissionsResult recognizes the two codes it uses
 * and reports whether anything was denied.
 */
package app.util;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import gmin.app.reservations.hr2g.free.R;

public class PermissionHelper
	{
    static final String[] commonPermissions = new String[] 
	    {
	    Manifest.permission.READ_EXTERNAL_STORAGE,
	    Manifest.permission.WRITE_EXTERNAL_STORAGE,
	    Manifest.permission.INTERNET,
	    Manifest.permission.ACCESS_NETWORK_STATE,
	    Manifest.permission.ACCESS_WIFI_STATE,
	    Manifest.permission.VIBRATE,
	    Manifest.permission.BLUETOOTH,
	    Manifest.permission.BLUETOOTH_ADMIN,
	    Manifest.permission.RECEIVE_BOOT_COMPLETED,
	    Manifest.permission.WAKE_LOCK
		};
    
    static final String[] contactsPermissions = new String[] 
 	   {
    	Manifest.permission.READ_CONTACTS,
    	Manifest.permission.WRITE_CONTACTS
 		};
    
    static final String[] contactsCallPermissions = new String[] 
	   {
   	Manifest.permission.READ_CONTACTS,
   	Manifest.permission.CALL_PHONE
		};
    
    static final String[] locationPermissions = new String[] 
	   {
    Manifest.permission.ACCESS_COARSE_LOCATION,
    Manifest.permission.ACCESS_FINE_LOCATION
		};
    
    static final String[] contactsLocationPermissions = new String[] 
	   {
    Manifest.permission.READ_CONTACTS,
    Manifest.permission.WRITE_CONTACTS,
    Manifest.permission.ACCESS_FINE_LOCATION,
    Manifest.permission.ACCESS_COARSE_LOCATION
		};
    
    static final String[] cameraPermissions = new String[] 
	   {
    Manifest.permission.CAMERA
	   };
    
    
	 /**
	  * The result is 1 when any entry in grantResults is not granted, after a message is shown,
	  * and 0 otherwise. Codes other than 3892 and 3893 always give 0, and empty arrays, as from an
	  * interrupted request, also give 0.
	  */
	 public static int onRequestPermissionsResult(Activity activity, Handler permissionHandler, int requestCode, String[] permissions, int[] grantResults)
	 	{
		// request codes used by requestPermissions
        if (requestCode == 3892 || 
        	requestCode == 3893) 
        	{
        	boolean mandatoryPermissionsArentGranted = false;
			for (int i = 0; i < permissions.length; i++) 
			    {
				if (grantResults[i] != PackageManager.PERMISSION_GRANTED) 
					mandatoryPermissionsArentGranted = true;
			    }
			if (mandatoryPermissionsArentGranted)
				{
				try 
					{
					ThemeUtils.showMessage(activity, activity.getString(R.string.text_PermissionRequired));
					}
				catch (Exception ex) {}
			    }
			
			return (mandatoryPermissionsArentGranted)?1:0;	
		    }
        return 0;
	 	}
	 
	 public static boolean requestPermissions(Activity activity, Handler permissionHandler, int requestType) 
		{
		// These defaults mean a type outside 0 to 5 requests commonPermissions with code 3892.
		// Only type 5 uses 3893.
		String[] permissions = commonPermissions;
		int requestCode = 3892;
		switch (requestType)
			{
			case 0://Common Stuff												
				permissions = commonPermissions;
				break;
			case 1://Contacts 
				permissions = contactsPermissions;
				break;
			case 2://Location
				permissions = locationPermissions;
				break;
			case 3://Camera
				permissions = cameraPermissions;
				break;
			case 4://Contacts,Location
				permissions = contactsLocationPermissions;
				break;
			case 5://Contacts,Call
				permissions = contactsCallPermissions;
				requestCode = 3893;
				break;
            }

		boolean triggerPermissionRequest = false;
		boolean mandatoryPermissionMissing = false;
		for (int i=0;i<permissions.length;i++)
			{
			// Above O_MR1, that is API 28 and up, the two storage permissions are left out of the
			// check, though they stay in the array that is requested.
			if (Build.VERSION.SDK_INT > Build.VERSION_CODES.O_MR1 && (permissions[i].equals(Manifest.permission.READ_EXTERNAL_STORAGE) || permissions[i].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)))
				continue;
			// A permission counts as missing when checkSelfPermission returns anything other than
			// PERMISSION_GRANTED.
			if (ContextCompat.checkSelfPermission(activity,permissions[i]) != PackageManager.PERMISSION_GRANTED) 
				    // Permission is not granted
				    {
				    if(ActivityCompat.shouldShowRequestPermissionRationale (activity,permissions[i]))
				        mandatoryPermissionMissing = true;
				    triggerPermissionRequest = true;
				    }
			}
		// The request goes out with the full set, including permissions already granted.
		if (mandatoryPermissionMissing || triggerPermissionRequest)
			{
			ActivityCompat.requestPermissions (activity,
						  permissions,
			              requestCode);
			}
		// True means a request was issued, and the answer arrives later in the activity's
		// onRequestPermissionsResult.
		return triggerPermissionRequest;
		}
	}
