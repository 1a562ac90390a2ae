/*
 * Holds one lazily created instance that remembers the Activity given to create, and uses it to
 * show blocking assert dialogs. showAssertMessage returns at once: without an Activity it logs a
 * warning and does nothing, otherwise a helper thread posts the dialog to the UI thread.
 */
package com.gartaro.xhl;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.util.Log;

public class XHL_Debug {
	private XHL_Debug() {};
	static XHL_Debug instance;
	private Activity activity 			= null;
	private String assertFile 			= null;
	private int assertLine 				= -1;

	
		/**
     * Must be called before any GUI action.
     * Call this from your Activity.onCreate.(...). 
     * create(this)
     */
	public static void create(Activity activity) {
		getInstance().activity = activity;
	}
		
	public static XHL_Debug getInstance()
	{
		if (instance == null) {
			instance = new XHL_Debug();
		}
		return instance;
	}
		
	/**
	* Shows an assert dialog.
	* Android UI messages must be in an Activity.
	*/
	public static void showAssertMessage(final String fMessage, final String fCondition, final String fFile, final int fLine)
	{
		if (XHL_Debug.getInstance().activity == null)
		{
			Log.w("XHL", "XHL_Device.showAssertMessage : null activity. Please call XHL_Debug.create() first");
			return;
		}
			
		new Thread() {
			public void run() {
					
				// Posting from a background thread means runOnUiThread always queues the Runnable,
				// so the dialog appears after the caller has moved on; the Activity is read again
				// when the Runnable runs.
				XHL_Debug.getInstance().activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Log.d("XHL", "Show assert message. "+fFile+":"+fLine);
						AlertDialog.Builder builder = new AlertDialog.Builder( XHL_Debug.getInstance().activity );
						
						// Lines are separated with CR LF; the dialog cannot be dismissed with the
						// back key, only by Close, which cancels it.
						builder.setMessage("ASSERT !\r\nFile : " + fFile
								+ "\r\nLine : " + fLine
								+ "\r\nCond : " + fCondition 
								+ "\r\nMsg  : " + fMessage)
										.setCancelable(false)
										.setPositiveButton("Close",
												new DialogInterface.OnClickListener() {
													@Override
													public void onClick( DialogInterface dialog, int id) {
														dialog.cancel();
													}
												});
						AlertDialog alert = builder.create();
						alert.setTitle("ASSERT");
						alert.show();
					}
				});
			}
		}.start(); // Call run() in a running thread
	}
}
