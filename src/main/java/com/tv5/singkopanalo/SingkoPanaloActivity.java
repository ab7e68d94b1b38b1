/*
 * Base activity that ties every screen to the shared state in SingkoPanaloApp and
 * ActivitySavedInstance. onCreate restores saved state and registers the activity,
 * onSaveInstanceState writes that state back, and onDestroy unregisters the activity. onResume
 * checks the application's idle-minute counter and, once it reaches the session limit, shows a
 * dialog whose confirm button ends the session and restarts the task at LoginActivity. Activity
 * results and permission results are relayed to the hosted fragments, and a back-stack listener
 * keeps the action bar title in step with the top fragment.
 */
package com.tv5.singkopanalo;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.IntentCompat;

import com.synoro.qwizard.android.core.SpiceModActionbarActivity;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.views.DialogConfirmation;
import com.tv5.singkopanalo.activity.LoginActivity;
import com.tv5.singkopanalo.dialogs.DialogHelper;
import com.tv5.singkopanalo.dialogs.MessageResource;
import com.tv5.singkopanalo.fragment.FaqFragment;
import com.tv5.singkopanalo.fragment.ProfileFragment;

/*
* This base class will manage the apps states
* */
public class SingkoPanaloActivity extends SpiceModActionbarActivity {

    private final String TAG = SingkoPanaloActivity.class.getSimpleName();

    //SAVE INSTANCE KEY
    public static final String STATE_GAMEOBJ = "gameObj";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(getSupportActionBar()!=null)
            getSupportActionBar().setBackgroundDrawable(
                    getResources().getDrawable(R.color.TvFiveRedDark)
            );
        // This call also adds the activity to the static list, so onDestroy must remove it again.
        ActivitySavedInstance.restoreSavedInstance(this, savedInstanceState);
        if(savedInstanceState != null) {
            LogMe.d(TAG, "onCreate savedInstanceState not null");
            SingkoPanaloApp appCtx = (SingkoPanaloApp) getApplicationContext();

            if (savedInstanceState.getString(STATE_GAMEOBJ) != null) {
                String game = savedInstanceState.getString(STATE_GAMEOBJ);
                JsonParser.parseToGame(game);
                LogMe.d(TAG, "onCreate savedInstanceState game " + game);
            }
        }
        // Registered once per activity instance so the title follows every later back-stack
        // change.
        addFragmentBackStackChangedListener();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The counter counts whole idle minutes, so with SESSION_EXPIRY at 60 the dialog appears
        // on the first resume after 60 minutes in which no API response has reset it.
        if(((SingkoPanaloApp)getApplicationContext()).getTimerForSessionElapsedTime() >= SingkoPanaloApp.SESSION_EXPIRY) { //if session is expired show expired dialog
            showSessionExpiredDlg();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        ActivitySavedInstance.saveInstanceState(this, outState);
        LogMe.d(TAG, "onSaveInstanceState called");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        ActivitySavedInstance.activityOnActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Each non-null fragment receives the result, because a fragment that asks for a
        // permission through its activity is not otherwise called back.
        if (getSupportFragmentManager().getFragments() != null) // fragments ask through their activity
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                if (fragment != null) fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onDestroy() {
        // Unregistering here keeps removeAllStackActivity from later calling finish on this
        // destroyed instance.
        ActivitySavedInstance.activityOnDestroy(this);
        super.onDestroy();
    }

    private void showSessionExpiredDlg(){
        DialogConfirmation.IDialogOnClickListener dlgConfirmListener = new DialogConfirmation.IDialogOnClickListener() {
            @Override
            public void onPositiveClick() {

                ((SingkoPanaloApp)getApplicationContext()).stopTimerForSession(); //stop session timer
                ((SingkoPanaloApp)getApplicationContext()).clearCacheObj(); //clear cached objects
                //redirect to loginpage
                finish();

                // makeRestartActivityTask builds an intent that clears the current task, so
                // LoginActivity becomes its only activity and Back cannot return to the expired
                // screens.
                Intent intentToBeNewRoot = new Intent(SingkoPanaloActivity.this, LoginActivity.class);
                ComponentName cn = intentToBeNewRoot.getComponent();
                Intent mainIntent = IntentCompat.makeRestartActivityTask(cn);
                startActivity(mainIntent);
            }
        };
        DialogHelper.showDlg(this, MessageResource.Type.SESSION_EXPIRED, false, dlgConfirmListener);
    }

    private void addFragmentBackStackChangedListener() {
        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                // With an empty back stack the title falls back to the app name.
                if(getSupportActionBar() !=null && getSupportFragmentManager().getBackStackEntryCount() <= 0){ //the actionbar title will only apply on fragments that is not inside any containers
                    getSupportActionBar().setTitle(getString(R.string.app_name));

                }else {
                    // The top entry's name is looked up as a fragment tag, so a fragment must be
                    // added to the back stack under the same string as its tag for its title to
                    // show. Fragment types other than Profile and FAQ keep the app name.
                    FragmentManager.BackStackEntry backEntry = getSupportFragmentManager().getBackStackEntryAt(getSupportFragmentManager().getBackStackEntryCount() - 1); //get the top most backstack
                    String backStackCurrFragment = backEntry.getName();
                    Fragment fragment = getSupportFragmentManager().findFragmentByTag(backStackCurrFragment);
                    String abTitle = getString(R.string.app_name);
                    if (fragment instanceof ProfileFragment) {
                        abTitle = getString(R.string.profilefragment_title);
                    } else if (fragment instanceof FaqFragment) {
                        abTitle = getString(R.string.faq_fragment_title);
                    }
                    getSupportActionBar().setTitle(abTitle);
                }

            }
        });
    }

    /**
     * Replaces whatever is in the container without adding a back-stack entry, so this call alone
     * does not change the action bar title. A null fragment makes it do nothing.
     */
    public void showFragment(int containerViewId, Fragment fragment, String tag){
        if(getSupportFragmentManager()==null || fragment==null)
            return;

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.replace(containerViewId, fragment, tag);
        ft.commit();
    }

}
