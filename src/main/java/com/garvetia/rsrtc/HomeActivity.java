/*
 * Hosts the signed-in main screen: a header with back and menu buttons, a dropdown menu built in
 * code, and one container whose fragment is swapped by menu choices. onCreate builds the menu,
 * starts UpdateDBService, adds the search fragment as the base screen, registers the instance in
 * the static tabStack and may show a deposit help dialog. onClick sends each menu button to one of
 * three kinds of action: a fragment replacement on the shared back stack, an external intent, or
 * logout. exitApp finishes each non-null registered instance, and onDestroy removes an instance
 * from that set.
 */
package com.garvetia.rsrtc;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import com.garvetia.rsrtc.util.Logger;
import com.garvetia.rsrtc.util.StaticData;
import com.garvetia.rsrtc.util.Utils;

import java.io.File;
import java.util.HashSet;

/**
 * The activity is the click listener for every menu button it builds, and onClick tells them apart
 * by reference equality with the button fields.
 */
public class HomeActivity extends FragmentActivity implements OnClickListener {
    private static final String TAG ="HomeActivity" ;
	static final Logger Log = Logger.getInstance();
    /**
     * Static and assigned in onCreate, so onKeyDown, onClick and maintainFragmentState all depend
     * on onCreate having run first.
     */
    protected static FragmentManager manager;
     /**
      * Holds the transaction begun by the latest menu click. Each branch commits it in that same
      * branch, so nothing carries over to the next click.
      */
     protected FragmentTransaction transaction;
    /**
     * Each HomeActivity adds itself in onCreate and removes itself in onDestroy, and exitApp walks
     * this set to close them all. Because it is a set, adding the same instance twice keeps one
     * entry.
     */
    public static HashSet<Activity> tabStack = new HashSet<Activity>();
    /**
     * These header views are static and overwritten by each onCreate, so they refer to the views
     * of the most recently created instance.
     */
    public static ImageButton btnBack, btnMenu;
    public static TextView txtHeading;
    public LinearLayout menuView;
    /**
     * Mirrors menuView's visibility. Every path that shows or hides the menu updates both, so the
     * toggle button and the back key agree on the menu's state.
     */
    public boolean menuViewVisible;
    protected Button tabBookTickets,tabMyBookings,tabFailedBookings,
    tabAddFund, tabAboutus,
    tabMailSupport,tabLogout,tabCallSupport,tabProfile,tabFeedback;
    private Button tabSendLogs;
    private RSRTCApplication app;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.container);
        Log.i(TAG, "HomeActivity Started");
        // Tapping txtComp opens a fixed web address through ACTION_VIEW.
        findViewById(R.id.txtComp).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setData(Uri.parse("http://www.vendor-site.example"));
				startActivity(i);
			}
		});
       
        app=(RSRTCApplication)getApplication();
        btnBack = (ImageButton) findViewById(R.id.imgBtnBack);
        txtHeading=(TextView)findViewById(R.id.txtHeading);
        
        btnMenu = (ImageButton) findViewById(R.id.imgBtnMenu);
        menuViewVisible = false;
        // Header buttons are sized in dp by multiplying by StaticData.density. At density 2.0 that
        // gives 54 * 2 = 108 px high and 45 * 2 = 90 px wide.
        btnBack.getLayoutParams().height=(int)(54 * StaticData.density);
        btnBack.getLayoutParams().width=(int)(45 * StaticData.density);
        btnMenu.getLayoutParams().height=(int) (54 * StaticData.density);
        btnMenu.getLayoutParams().width=(int) (45 * StaticData.density);
        
        btnMenu.setVisibility(View.VISIBLE);
        // Toggles the menu. menuView is assigned a few lines further down, which works because
        // this listener only runs after onCreate has returned.
        btnMenu.setOnClickListener(new OnClickListener() { @Override public void onClick(View v) {
        	if (menuViewVisible) {
                menuView.setVisibility(View.GONE);
                menuViewVisible = false;
            } else {
                menuView.setVisibility(View.VISIBLE);
                menuViewVisible = true;
            }
        } });
        //MENU ITEMS
        
        menuView=(LinearLayout)findViewById(R.id.menuLayout);
        // Every menu button follows the same recipe: medium text, gray color, a width of 150 dp
        // with wrapped height, the menubarbtn background, and this activity as listener. At
        // density 1.5 the width is 225 px. The order of the addView calls sets the order of items
        // in the menu.
        tabBookTickets = new Button(this);
        tabBookTickets.setText("Book Tickets");
        tabBookTickets.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabBookTickets.setTextColor(getResources().getColor(R.color.gray));
        tabBookTickets.setLayoutParams(new LayoutParams(
      		 (int) (StaticData.density * 150),
                LayoutParams.WRAP_CONTENT));
        tabBookTickets.setOnClickListener(this);
        tabBookTickets.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        menuView.addView(tabBookTickets);
        tabMyBookings = new Button(this);
        tabMyBookings.setText("My Bookings");
        tabMyBookings.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabMyBookings.setTextColor(getResources().getColor(R.color.gray));
        tabMyBookings.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabMyBookings.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabMyBookings.setOnClickListener(this);
        menuView.addView(tabMyBookings);
        tabFailedBookings = new Button(this);
        tabFailedBookings.setText("Failed Bookings");
        tabFailedBookings.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabFailedBookings.setTextColor(getResources().getColor(R.color.gray));
        tabFailedBookings.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabFailedBookings.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabFailedBookings.setOnClickListener(this);
        menuView.addView(tabFailedBookings);
        tabAddFund = new Button(this);
        tabAddFund.setText("Wallet Credits");
        tabAddFund.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabAddFund.setTextColor(getResources().getColor(R.color.gray));
        tabAddFund.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabAddFund.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabAddFund.setOnClickListener(this);
        menuView.addView(tabAddFund);
        tabProfile = new Button(this);
        tabProfile.setText("Profile");
        tabProfile.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabProfile.setTextColor(getResources().getColor(R.color.gray));
        tabProfile.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabProfile.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabProfile.setOnClickListener(this);
        menuView.addView(tabProfile);
        tabAboutus = new Button(this);
        tabAboutus.setText("About Us");
        tabAboutus.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabAboutus.setTextColor(getResources().getColor(R.color.gray));
        tabAboutus.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabAboutus.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabAboutus.setOnClickListener(this);
        menuView.addView(tabAboutus);
        tabMailSupport = new Button(this);
        tabMailSupport.setText("Mail to Support");
        tabMailSupport.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabMailSupport.setTextColor(getResources().getColor(R.color.gray));
        tabMailSupport.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabMailSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabMailSupport.setOnClickListener(this);
        menuView.addView(tabMailSupport);
        tabCallSupport = new Button(this);
        tabCallSupport.setText("Call Support");
        tabCallSupport.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabCallSupport.setTextColor(getResources().getColor(R.color.gray));
        tabCallSupport.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabCallSupport.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabCallSupport.setOnClickListener(this);
        menuView.addView(tabCallSupport);
        tabSendLogs = new Button(this);
        tabSendLogs.setText("Send Logs");
        tabSendLogs.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabSendLogs.setTextColor(getResources().getColor(R.color.gray));
        tabSendLogs.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabSendLogs.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabSendLogs.setOnClickListener(this);
        menuView.addView(tabSendLogs);
        tabFeedback = new Button(this);
        tabFeedback.setText("Feedback");
        tabFeedback.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabFeedback.setTextColor(getResources().getColor(R.color.gray));
        tabFeedback.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabFeedback.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabFeedback.setOnClickListener(this);
        menuView.addView(tabFeedback);
        tabLogout = new Button(this);
        tabLogout.setText("Logout");
        tabLogout.setTextAppearance(this, android.R.style.TextAppearance_Medium);
        tabLogout.setTextColor(getResources().getColor(R.color.gray));
        tabLogout.setLayoutParams(new LayoutParams(
        		 (int) (StaticData.density * 150),
                 LayoutParams.WRAP_CONTENT));
        tabLogout.setBackgroundDrawable(getResources().getDrawable(R.drawable.menubarbtn));
        tabLogout.setOnClickListener(this);
        menuView.addView(tabLogout);
    
    	// When no UserId is stored, the service receives "0".
    	Intent in = new Intent(this, UpdateDBService.class);
    	in.putExtra("UserId", StaticData.pref(this).getString("UserId", "0"));
    	startService(in);
	    manager = getSupportFragmentManager();
	    // The search screen is added rather than replaced and never goes on the back stack. It is
	    // the base that pops return to, and the state in which onKeyDown sees a back stack count
	    // of zero.
	    Fragment f = new SearchBusFragment();
	    manager.beginTransaction().add(R.id.fragmentLayout, f, "SearchBus").commit();
        manageTabStack();
        // DialogShow defaults to false, so the help dialog appears until the user ticks its
        // checkbox. Logout resets the flag to false.
        boolean dontShow = StaticData.pref(this).getBoolean("DialogShow", false);
        if (!dontShow) showDialog();
    }

 /**
  * The dialog is not cancelable, so btnClose is the only way to dismiss it. The checkbox is read
  * at that moment, and if it is ticked DialogShow is stored as true so onCreate skips the dialog
  * on later starts.
  */
 protected void showDialog(){
   Dialog dialog= new Dialog(this);
   dialog.setContentView(R.layout.help_dialog);
   String content="You can do payments through either Online (Credit Card/Debit Card/Net Banking) or through Prepaid Wallet. When you register yourself with us, we create a Prepaid Wallet for you by default (you will receive details in your registration email). You have to fill your Prepaid Wallet by depositing money in one of following accounts.\n\nAccount Holder Name- Example Services Ltd\nBank Name-  State Bank of Bikaner & Jaipur\nBranch- Tilak Marg, C-Scheme, Jaipur\nIFSC Code- SBBJ0010510\nA/c No. - 00000000000\n\nAccount Holder Name- Example Services Ltd\nBank Name- HDFC\nBranch- Ashok Marg, C-Scheme, Jaipur\nIFSC Code- HDFC0000054\nA/c No. - 00000000000000\n\nAfter depositing money you have to send us your transaction information to get credit. To send your transaction information open your app and click \ufffdWallet Credits\ufffd button in application menu. Select your deposit method, fill transaction informations and click \ufffdSubmit\ufffd button. Now you will get credit your wallet after realization of amount (when amount shown) in our bank accounts.";
   dialog.setTitle("How To Deposit Amount.");
   LinearLayout llHowTo=(LinearLayout)dialog.findViewById(R.id.llHowTo);
   
   // The width is the screen width minus 30 px; on a 720 px screen the layout becomes 690 px wide.
   llHowTo.getLayoutParams().width=(int)StaticData.screenWidth-30;
   TextView txtContent=(TextView)dialog.findViewById(R.id.txtContenet);
   txtContent.setText(content);
   
   final CheckBox chDont=(CheckBox)dialog.findViewById(R.id.chkDont);
   Button btnClose=(Button)dialog.findViewById(R.id.btnClose);
   dialog.setCancelable(false);
   btnClose.setOnClickListener(new OnClickListener() {
	
	@Override
	public void onClick(View v) {
		dialog.dismiss();
		if(chDont.isChecked()){
			StaticData.pref(HomeActivity.this).edit().putBoolean("DialogShow", true).commit();
		}
	}
});
   dialog.show();
 }
  
    /**
     * Called once at the end of onCreate, which puts this instance where exitApp can reach it.
     */
    private void manageTabStack() {
        tabStack.add(this);
    }

    @Override
    protected void onDestroy() {
        // A destroyed instance leaves the set, so exitApp finishes only live ones.
        tabStack.remove(this);
        super.onDestroy();
    }
    
    /**
     * Finishes each registered activity and then empties the set. When isLoggedout is true, each
     * HomeActivity first starts LoginActivity with CLEAR_TOP so the user lands on the login
     * screen. finish only schedules destruction, so the onDestroy removals run after this loop and
     * clear have finished.
     */
    public static void exitApp(boolean isLoggedout) {
        for (Activity act : tabStack) {
            if (act != null) {
            	if(act instanceof HomeActivity && isLoggedout) {
            		Intent in = new Intent(act, LoginActivity.class);
            		in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            		act.startActivity(in);
            	}
                act.finish();
            }
        }
        tabStack.clear();
    }
    

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	// The back key is handled in order. An open menu is closed and the key consumed. While a
    	// TempBooking fragment exists, the key is swallowed. On the base screen with an empty back
    	// stack, all registered instances are closed before the default handling runs.
    	if(keyCode == KeyEvent.KEYCODE_BACK) {
    		if(menuViewVisible) {
    			menuView.setVisibility(View.GONE);
    			menuViewVisible = false;
    			return true;
    		}
    		Fragment f = manager.findFragmentByTag("TempBooking");
    		if(f != null) {
    			return true;
    		}
    		if(manager.getBackStackEntryCount() == 0) {
    			exitApp(false);
    		}
    	}
        // Other keys, and back with entries on the stack, go to the default handling, which for
        // back pops the latest fragment transaction.
        return super.onKeyDown(keyCode, event);
    }


	@Override
	public void onClick(View v) {
		// Restarts this activity from its own intent. setFlags replaces any earlier flags with
		// CLEAR_TOP, and finish closes the current instance, so the user gets a fresh search
		// screen with an empty back stack.
		if (v == tabBookTickets) {
			 Intent i =getIntent();  
			 i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); 
			 startActivity(i);
		     finish();
		}else if(v==tabMyBookings){
			 // The fragment branches share one pattern. If a fragment with this tag already
			 // exists, the back stack is popped down to and including its entry before the
			 // replace. That keeps repeated taps from piling up entries for the same screen. The
			 // same tag names both the fragment and its back stack entry so the pop can find it.
			 Fragment f=new MyBookingFragment();
		     transaction=manager.beginTransaction();
			 if(manager.findFragmentByTag("MyBooking")!=null){
		    	 maintainFragmentState("MyBooking");
		     }
			 transaction.replace(R.id.fragmentLayout, f,"MyBooking").addToBackStack("MyBooking").commit();
		}
		else if(v==tabFailedBookings){
			 Fragment f=new FailedBookingFragment();
		     transaction=manager.beginTransaction();
			 if(manager.findFragmentByTag("FailedBooking")!=null){
		    	 maintainFragmentState("FailedBooking");
		     }
			 transaction.replace(R.id.fragmentLayout, f,"FailedBooking").addToBackStack("FailedBooking").commit();	
		}
		else if(v==tabAddFund){
			 Fragment f=new AddFundFragment();
		     transaction=manager.beginTransaction();
			 if(manager.findFragmentByTag("AddFund")!=null){
		    	 maintainFragmentState("AddFund"); 
		     }
			 transaction.replace(R.id.fragmentLayout, f,"AddFund").addToBackStack("AddFund").commit();	
		}else if(v==tabAboutus){
			 Fragment f=new AboutUsFragment();
		     transaction=manager.beginTransaction();
			 if(manager.findFragmentByTag("AboutUs")!=null){
		    	 maintainFragmentState("AboutUs"); 
		     }
			 transaction.replace(R.id.fragmentLayout, f,"AboutUs").addToBackStack("AboutUs").commit();
		}else if(v==tabProfile){
			 Fragment f=new ProfileFragment();
		     transaction=manager.beginTransaction();
			 // The profile and feedback branches take their tags from StaticData constants instead
			 // of literals, but otherwise follow the same pattern.
			 if(manager.findFragmentByTag(StaticData.PROFILE)!=null){
		    	 maintainFragmentState(StaticData.PROFILE);
		     }
			 transaction.replace(R.id.fragmentLayout, f,StaticData.PROFILE).addToBackStack(StaticData.PROFILE).commit();
		}else if(v==tabFeedback){
			 Fragment f=new FeedBackFragment();
		     transaction=manager.beginTransaction();
			 if(manager.findFragmentByTag(StaticData.FEEDBACK)!=null){
		    	 maintainFragmentState(StaticData.FEEDBACK);
		     }
			 transaction.replace(R.id.fragmentLayout, f,StaticData.FEEDBACK).addToBackStack(StaticData.FEEDBACK).commit();
		}else if (v==tabCallSupport) {
			// The support number comes from string resources.
			call(getString(R.string.support_number));
		}else if (v==tabMailSupport) {
			Intent intent = new Intent(android.content.Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{
					"support@bus-operator.example"});
			intent.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
			intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
			// Failure to open the mail chooser is ignored, and the menu is still hidden below.
			try {
				startActivity(Intent.createChooser(intent, "Send Email"));
			} catch (Exception e) {
			}
		}else  if (v==tabSendLogs) {
			try {
				File file = Log.logFile;
				// When the log file is absent, only its parent directories are created. The file's
				// Uri is then attached as EXTRA_STREAM.
				if (!file.exists()) {
					file.getParentFile().mkdirs();
				}
				Log.i(TAG, "Sending Logs Start");
				Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
				String address = "support@bus-operator.example";
				// The subject carries the stored UserId, or nothing after "Logs-UserId" when none
				// is stored.
				String subject = "Logs-UserId" + StaticData.pref(HomeActivity.this).getString("UserId", "");
				String emailtext = "PFA Application Logs.";
				emailIntent.setType("text/plain");
				emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,new String[] { address });
				emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT,subject);
				emailIntent.putExtra(android.content.Intent.EXTRA_STREAM,Uri.fromFile(file));
				emailIntent.putExtra(android.content.Intent.EXTRA_TEXT, emailtext);
				startActivity(Intent.createChooser(emailIntent, "Send mail..."));
			} catch (Throwable t) {
				Toast.makeText(HomeActivity.this,
						"Request failed: " + t.toString(), Toast.LENGTH_LONG)
						.show();
			}
		}else if(v==tabLogout){
			 // Logout clears logged_in and the route fields kept on the application object. It
			 // resets DialogShow so the help dialog returns after the next login, then
			 // exitApp(true) sends the user to LoginActivity.
			 StaticData.pref(this).edit().putBoolean("logged_in", false).commit();
			 app.toStopCode = "";
			 app.fromStopcode = "";
		     app.toStopName = "";
		     app.fromStopName = "";
		     app.busTypeCode = "";
		     StaticData.pref(this).edit().putBoolean("DialogShow", false).commit();
		     exitApp(true);
		}
		    // Runs after every branch, so any menu choice also closes the menu.
		    menuView.setVisibility(View.GONE);
			this.menuViewVisible = false;
	}
	/**
	 * Places the call directly with ACTION_CALL. Only ActivityNotFoundException is caught, and it
	 * is logged rather than shown.
	 */
	private void call(String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse("tel:" + number));
			startActivity(callIntent);
		} catch (ActivityNotFoundException e) {
			Log.e("Dial Call failed", e.getMessage());
		}
	}
    /**
     * POP_BACK_STACK_INCLUSIVE removes the named entry along with everything above it, unlike a
     * plain pop by name.
     */
    private void maintainFragmentState(String fragTag) {
    	manager.popBackStack(fragTag, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

	@Override
	public void onStop() {
		// Hides the soft keyboard before the activity stops, using the root content view as the
		// anchor.
		Utils.hideKeyPad(this, findViewById(android.R.id.content));
		super.onStop();
	}
      
}
