/*
 * Shows a reminder dialog on top of the lock screen and can vibrate and speak the reminder aloud.
 * onCreate starts the system check for speech data, and onActivityResult creates the TextToSpeech
 * engine only when that check passes. onInit then sets the language and starts speek, which
 * reposts itself every second for as long as textToSpeech is non-null. onDestroy shuts the engine
 * down and nulls the field, and that is what ends the loop. The volume is raised to maximum while
 * the dialog is open, and both ways of closing it restore the earlier level.
 */
package com.synezo.timemanager;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.speech.tts.TextToSpeech;

import com.synezo.fooldreamlib.UseScreen;
import com.synezo.fooldreamlib.UseSystem;
import com.synezo.timemanager.object.ShowDialog;

import java.util.List;
import java.util.Locale;

public class RemindActivity extends Activity implements TextToSpeech.OnInitListener
{
	/**
	 * Assigned only in onActivityResult after a passing data check, and nulled in onDestroy; speek
	 * keeps repeating only while this field is non-null.
	 */
	private TextToSpeech textToSpeech;
	private String remind;
	
	 @Override
	    protected void onCreate(Bundle savedInstanceState)
	    {
	        super.onCreate(savedInstanceState);
	        
	        UseScreen.unLockScreen(this);
	        
	        // The starting intent must carry extras, because the three keys below are read from it
	        // directly; a missing boolean reads as false.
	        Bundle bundle = getIntent().getExtras();
	        remind = bundle.getString("remind");
	        boolean isSpeekRemind = bundle.getBoolean("isSpeekRemind");
	        boolean isVibrate = bundle.getBoolean("isVibrate");
	                
	        if(isSpeekRemind)
	        {
		        Intent checkIntent = new Intent();
				checkIntent.setAction(TextToSpeech.Engine.ACTION_CHECK_TTS_DATA);
				
				// Each activity that answers ACTION_CHECK_TTS_DATA belongs to an installed speech
				// engine, so an empty list means there is no engine to ask.
				List<ResolveInfo> services = getPackageManager().queryIntentActivities(checkIntent, 0);
		        if(services.size() != 0)
		        {
		        	// Prefer the Google TTS engine, otherwise take the first one found
		        	String packageName = "";
		        	for(ResolveInfo info : services) 
		        	{
		                if(info.activityInfo.packageName.equals("com.google.android.tts"))
		                {
		                	packageName = "com.google.android.tts";
		                	break;
		                }
		            }
		        	if(packageName.equals("")) packageName = services.get(0).activityInfo.packageName;
		        	
		        	checkIntent.setPackage(packageName);
		        	// Request code 0 is the one onActivityResult matches, and the check's result
		        	// there decides whether an engine is created.
		        	startActivityForResult(checkIntent, 0);
		        }
				// If no engine answers the check, nothing is started and nothing is spoken.
	        }
	     
	        if(isVibrate) UseSystem.vibrate();
	        
	        // The current volume is captured before it is raised, so both dialog listeners below
	        // can put it back.
	        final int defaultVolume = UseSystem.getNowVolume();
	        UseSystem.setMaxVolumeByDegrees();
	        
	        // The dialog can close through the done button or by being cancelled, so the volume
	        // restore and finish are repeated in both listeners.
	        ShowDialog.showMessageDialog(this, remind, getString(R.string.synezo_done), new DialogInterface.OnClickListener()
			{
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					UseSystem.setDefaultVolume(defaultVolume);
					RemindActivity.this.finish();
				}
			}, new DialogInterface.OnCancelListener()
			{
				@Override
				public void onCancel(DialogInterface dialogInterface) 
				{
					UseSystem.setDefaultVolume(defaultVolume);
					RemindActivity.this.finish();
				}
			});
	    }

	 
		@Override
		public void onInit(int status) 
		{
			// Called by the engine created in onActivityResult, because this activity was passed
			// to it as the init listener.
			if (status == TextToSpeech.SUCCESS) 
			{
				textToSpeech.setPitch(1.0f);
				textToSpeech.setSpeechRate(1.0f);
				int result = textToSpeech.setLanguage(Locale.getDefault());
				
				// Speech starts only when the default locale's language is usable; otherwise the
				// dialog stays up silently.
				if (result != TextToSpeech.LANG_MISSING_DATA && result != TextToSpeech.LANG_NOT_SUPPORTED) 
				{
					speek();
				}
	
			}
		}
		
		// Repeats the reminder every second until the engine is released
		private void speek() 
		{
	        // Each call posts a single runnable one second later, and that runnable calls speek
	        // again, so one chain checks the engine once per second.
	        Handler mHandler = new Handler();
			mHandler.postDelayed(new Runnable()
	        {
	            @Override
	            public void run()
	            {
	        		if(null != textToSpeech)
	        		{
	        			// While the previous utterance is still playing this tick is skipped, so
	        			// QUEUE_FLUSH never cuts the text off mid-sentence.
	        			if(!textToSpeech.isSpeaking())
	        			{
	        				// The four-argument speak exists only from LOLLIPOP on, so older
	        				// versions use the three-argument form.
	        				if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) textToSpeech.speak(remind, TextToSpeech.QUEUE_FLUSH, null);
	        				else textToSpeech.speak(remind, TextToSpeech.QUEUE_FLUSH, null, "");
	        			}
	        			
	        			// The chain is rescheduled only inside the null check, so once onDestroy
	        			// clears the field the next tick stops it.
	        			speek();
	        		}
	            }
	        }, 1000);
		}

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) 
		{

			if(requestCode == 0) 
			{
				if(resultCode == TextToSpeech.Engine.CHECK_VOICE_DATA_PASS) 
				{
					textToSpeech = new TextToSpeech(this, this);
				} 
				else 
				{
					// When the data check fails the user is sent to the engine's install screen,
					// and no engine is created here, so nothing is spoken.
					Intent installIntent = new Intent();
					installIntent.setAction(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA);
					startActivity(installIntent);
				}
			}
		}
		
	    @Override
	    public void onDestroy()
	    {
	        super.onDestroy(); 
	        if(textToSpeech != null)
			{
				// The engine is stopped before shutdown and the field is then set to null, which
				// also ends the repeating speek chain.
				textToSpeech.stop();
				textToSpeech.shutdown();
				textToSpeech = null;
			}
	    }

}
