/*
 * Runs the app's main screen: a tab container with fill-ups, costs, stats and calculator tabs, an
 * options menu, and info, about, changelog and setup dialogs. onCreate sets the layout and adds an
 * ad view when the pro package is absent. On first start it writes default settings and asks the
 * user to check them, then builds the tabs and shows the changelog once per new version code. Ads,
 * the menu resource and export/import all branch on ProHandler.isProInstalled. Dialogs that open
 * other screens use startActivityForResult with request code 1.
 */
package ch.velriza.fuellog;

import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.admob.android.ads.AdManager;
import com.admob.android.ads.AdView;

import java.util.regex.Pattern;

public class FuelLog extends TabActivity {
    /**
     * Positions in the info dialog's item list. They must match the order of
     * R.array.infoDialogEntries, because the click handler receives the tapped position.
     */
    private static final int INFO_CONTACT = 0;
    private static final int INFO_CHANGELOG = 1;
    private static final int INFO_ABOUT = 2;
    private static final int INFO_NEWS = 3;
    
    /**
     * Assigned only when the pro package is absent; reloadAd applies the same check before using
     * it.
     */
    private AdView adView;
    
    /** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    	setContentView(R.layout.main);

		// Devices listed here are registered with the ad library as test devices.
		AdManager.setTestDevices( new String[] {
		        "emulator",
		        "D0D838C28860E98865C8B4658C673895",
		} );
		
        // Must run after setContentView, because it looks up the main layout to append the ad
        // view.
        checkAdStatus();
        
        //first-start
        if (Settings.defaultsNotSet(this)) {
        	// Defaults are written before the dialog appears, so the tabs built next can read
        	// settings even if the user chooses later.
        	Settings.generateDefaultSettings(this);
        	showControlSettingsDialog(this);
        }
        
        initTabs();
    	
    	// On a first start the stored viewed version is still 0, so the changelog dialog is
    	// created after the settings prompt.
    	testForShowingChangelog();
    }
    
    private void checkAdStatus() {
    	if (!ProHandler.isProInstalled(this)) {
    		//set up the ad view
    		LinearLayout layout = (LinearLayout) findViewById(R.id.mainlayout);
    		adView = new AdView(this);
    		layout.addView(adView);
    		
    		adView.setVisibility(View.VISIBLE);
    		adView.setRequestInterval(30);
    		adView.setKeywords("car gas fuel mpg economy mileage travel drive money vehicle finance costs environment");
    	}
    	
    	// Called even with pro installed; reloadAd's own check then makes it do nothing.
    	reloadAd();
    }
    
    private void testForShowingChangelog() {
    	int versionCode;
    	PackageInfo packageInfo;
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionCode = packageInfo.versionCode;
	    	SharedPreferences settings = PreferenceManager.getDefaultSharedPreferences(this);
	    	// The stored version defaults to 0, so a fresh install shows the changelog.
	    	int viewedChangelogVersion = settings.getInt(Settings.KEY_CHANGELOG_VERSION_VIEWED, 0);
	    	// Example: stored 21 and installed 22 show the dialog and store 22, so the next start
	    	// compares 22 with 22 and skips it.
	    	if (viewedChangelogVersion < versionCode) {
	    		SharedPreferences.Editor editor = settings.edit();
	            // The version is saved before the dialog opens, so the changelog appears once per
	            // version however the dialog is closed.
	            editor.putInt(Settings.KEY_CHANGELOG_VERSION_VIEWED, versionCode);
	            editor.commit();
	            showChangelogDialog();
	    	}
		} catch (PackageManager.NameNotFoundException e) {
			// If the package lookup fails, no changelog is shown and nothing is stored.
			Log.w("Unable to get version code. Will not show changelog", e);
		}
    }
    
    public void reloadAd() {
    	if (!ProHandler.isProInstalled(this)) {
    		adView.requestFreshAd();
    	}
    }
    
    @Override
	protected void onResume()
	{
		// Adds nothing to the superclass; ads are requested in onCreate and through reloadAd.
		super.onResume();
	}

	private void initTabs() {
    	/* TabHost will have Tabs */
    	Resources res = getResources();
        // Each tab hosts a separate activity through its intent. Tabs are indexed in the order
        // added (0 fill-ups, 1 costs, 2 stats, 3 calc), and switchTab relies on these indices.
        TabHost tabHost = getTabHost();
    	
        /* TabSpec used to create a new tab.
         * By using TabSpec only we can able to setContent to the tab.
         * By using TabSpec setIndicator() we can set name to tab. */
         
        /* TabSpec 1 */
        Intent intent = new Intent().setClass(this, FillUpListActivity.class);
        TabHost.TabSpec spec = tabHost.newTabSpec("fillups").setIndicator(getResources().getString(R.string.fill_ups),
                          res.getDrawable(R.drawable.tab_fillups))
                      .setContent(intent);
        tabHost.addTab(spec);

        /* TabSpec 2 */
        intent = new Intent().setClass(this, CostsListActivity.class);
        spec = tabHost.newTabSpec("costs").setIndicator(getResources().getString(R.string.costs),
                          res.getDrawable(R.drawable.tab_costs))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        /* TabSpec 3 */        
        intent = new Intent().setClass(this, StatsActivity.class);
        spec = tabHost.newTabSpec("stats").setIndicator(getResources().getString(R.string.stats),
                          res.getDrawable(R.drawable.tab_stats))
                      .setContent(intent);
        tabHost.addTab(spec);
        
        /* TabSpec 4 */        
        intent = new Intent().setClass(this, CalcActivity.class);
        spec = tabHost.newTabSpec("calc").setIndicator(getResources().getString(R.string.calc),
                          res.getDrawable(R.drawable.tab_calc))
                      .setContent(intent);
        tabHost.addTab(spec);


        // Opens on the fill-ups tab.
        tabHost.setCurrentTab(0);
    }
    
    /**
     * tab is a position in the order initTabs adds the tabs.
     */
    public void switchTab(int tab) {
    	getTabHost().setCurrentTab(tab);
    }
    
    /**
     *
     * Dialog to advice the user that he has no cars, the Dialog links to the car edit activity 
     * 
     * @param context context this can be called from
     */
    public void showNoCarDialog(Context context)
    {
    	// The given context is used only for the intent; the dialog itself is built on this
    	// activity.
    	final Context con = context;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Not cancelable, so the user must pick one of the two buttons.
    	builder.setMessage(R.string.no_car)
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.do_it, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
   	        	    	// Opens the car editor with request code 1.
   	        	    	Intent i = new Intent(con, CarEditActivity.class);
   		                startActivityForResult(i, 1);
    	           }
    	       })
    	       .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     *
     * Dialog to advice the user, that he first has to control the Settings 
     * 
     * @param context context this can be called from
     */
    public void showControlSettingsDialog(Context context)
    {
    	final Context con = context;
    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	// Shown on first start after defaults are written; choosing later keeps those defaults.
    	builder.setMessage(R.string.init_settings)
    		   .setTitle(R.string.info)
    	       .setCancelable(false)
    	       .setPositiveButton(R.string.do_it, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
   	        	    	// Opens the settings screen with request code 1.
   	        	    	Intent i = new Intent(con, Settings.class);
   		                startActivityForResult(i, 1);
    	           }
    	       })
    	       .setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {
    	           public void onClick(DialogInterface dialog, int id) {
    	                dialog.cancel();
    	           }
    	       });
    	AlertDialog alert = builder.create();
    	alert.show();
    }
    
    /**
     * 
     * Inflate (create) the options-menu on MENU button 
     * 
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        // Pro and free users get different menu resources, and both are handled by the single
        // switch in onOptionsItemSelected.
        if (ProHandler.isProInstalled(this)) {
        	inflater.inflate(R.menu.options_menu, menu);  
        } else {
        	inflater.inflate(R.menu.options_menu_not_pro, menu);
        }
        return true;
    }
    
    /**
     * 
     * Called when an item on the menu is clicked
     * 
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
    	// ret stays true for handled ids; other ids return the superclass result.
    	boolean ret = true;
    	switch (item.getItemId())
    	{
        	case R.id.menu_cars:
	        	Intent carsListActivity = new Intent(this, CarsListActivity.class);
	            startActivity(carsListActivity);
	        	break;
	        case R.id.menu_export_import:
	        	// Export/import needs the pro package; otherwise ProHandler shows its get-pro
	        	// dialog with an export-specific message.
	        	if (ProHandler.isProInstalled(this)) {
	        		Intent exportImportActivity = new Intent(this, ExportImportActivity.class);
	        		startActivity(exportImportActivity);
	        	} else {
	        		ProHandler.showGetProDialog(this, R.string.no_export_in_free_version);
	        	}
	        	break;
	        case R.id.menu_settings:
	        	Intent settingsActivity = new Intent(this, Settings.class);
	            startActivity(settingsActivity);
	        	break;
	        case R.id.menu_info:
	            showInfoDialog();
	            break;
	        case R.id.menu_exit:
			    finish();
			    break;
			case R.id.menu_key:
				// Hands off to ProHandler to obtain the pro package.
				ProHandler.getFuelLogPro(this);
				break;
    	    default:
    	    	ret = super.onOptionsItemSelected(item);
    	}
    	return ret;
    }
    
    public void showInfoDialog()
    {
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(R.string.menu_info);
		builder.setItems(R.array.infoDialogEntries, new DialogInterface.OnClickListener() {
		    public void onClick(DialogInterface dialog, int item) {
		    	// item is the tapped position, matched against the INFO_ constants.
		    	switch (item) {
		    		case INFO_CHANGELOG:
			    		showChangelogDialog();
			    		break;
		    		case INFO_ABOUT:
			    		showAboutDialog();
			    		break;
		    		case INFO_CONTACT:
		    			sendMail();
		    			break;
		    		case INFO_NEWS:
		    			openTwitter();
		    			break;
		    		default:
		    			break;
		    	}
		    }
		});
		AlertDialog alert = builder.create();
		alert.show();
    }
    
    private void openTwitter() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The new-task flag starts the viewer in its own task. If no app can open the link,
            // the exception is caught and nothing happens.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("https://twitter.com/example_account"));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
        	// no app to open the link, ignore
        }
    }
    
    private void sendMail() {
    	   // A plain-text send intent with the recipient in EXTRA_EMAIL, wrapped in a chooser so
    	   // the user picks the sending app.
    	   Intent emailIntent = new Intent(Intent.ACTION_SEND);
    	   emailIntent.setType("text/plain");
    	   emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@fuellog.example"});
    	   startActivity(Intent.createChooser(emailIntent, "Send mail..."));
    	}
    
    private void showChangelogDialog() {
    	AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		builder.setTitle(R.string.whatsnew);
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	         dialog.cancel();
    	    }
    	});
		
		// The changelog goes into a text view in a custom layout rather than a plain dialog
		// message.
		View dialogView = View.inflate(this, R.layout.dialog_changelog, null);
		TextView changelog = (TextView) dialogView.findViewById(R.id.changelog);
		
		// getText keeps styling from the string resources, and TextUtils.concat preserves those
		// spans, which string concatenation would drop.
		CharSequence changelogText220 = getText(R.string.changelog_220);
		CharSequence changelogText210 = getText(R.string.changelog_210);
		CharSequence changelogText200 = getText(R.string.changelog_200);
		CharSequence changelogText160 = getText(R.string.changelog_160);
		CharSequence changelogText151 = getText(R.string.changelog_151);
		CharSequence changelogText150 = getText(R.string.changelog_150);
		CharSequence changelogText141 = getText(R.string.changelog_141);
		CharSequence changelogText140 = getText(R.string.changelog_140);
		CharSequence changelogText133 = getText(R.string.changelog_133);
		CharSequence changelogText132 = getText(R.string.changelog_132);
		CharSequence changelogText131 = getText(R.string.changelog_131);
		CharSequence changelogText130 = getText(R.string.changelog_130);
		CharSequence changelogText120 = getText(R.string.changelog_120);
		CharSequence changelogText110 = getText(R.string.changelog_110);
		CharSequence changelogText100 = getText(R.string.changelog_100);
		
		// Entries run newest first, so a new release's text goes at the front of this list.
		CharSequence completeString = TextUtils.concat(changelogText220, changelogText210, changelogText200, changelogText160, changelogText151, 
				changelogText150, changelogText141, changelogText140, changelogText133, changelogText132, changelogText131, changelogText130, 
				changelogText120, changelogText110, changelogText100);
		changelog.setText(completeString);
		
		builder.setView(dialogView);
		
		builder.create().show();
    }

	public void showAboutDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this); 
		// The title is the about string, a space, then the app name.
		builder.setTitle(getResources().getString(R.string.about) + " " + getResources().getString(R.string.app_name));
		builder.setIcon(R.drawable.icon);
		builder.setPositiveButton(R.string.close, new DialogInterface.OnClickListener() {
    	    public void onClick(DialogInterface dialog, int id) {
    	         dialog.cancel();
    	    }
    	});
		
		View dialogView = View.inflate(this, R.layout.dialog_about, null);
		TextView version = (TextView) dialogView.findViewById(R.id.version);
		TextView pro = (TextView) dialogView.findViewById(R.id.pro);
		
		TextView achartengine = (TextView) dialogView.findViewById(R.id.about_achartengine);
		// Text in the view that matches the pattern becomes a web link, with the given prefix
		// added before the matched text to form the address.
		Pattern pattern = Pattern.compile("achartengine.org");
		Linkify.addLinks(achartengine, pattern, "http://www.");
		
		PackageInfo packageInfo;
		// Stays empty if the package lookup fails, so the version field is then blank.
		String versionName = "";
		 
		try {
			packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
			versionName = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		version.setText(versionName);
		
		// Shows yes or no depending on whether the pro package is installed.
		if (ProHandler.isProInstalled(this)) {
			pro.setText(R.string.yes);
		} else {
			pro.setText(R.string.no);
		}
		
		builder.setView(dialogView);
		AlertDialog alert = builder.create();
		alert.show();
	}
}
