/*
 * Drives the login screen: it builds the form, fills it from stored "remember me" preferences,
 * validates email and password, and sends an authentication request through the shared
 * SpiceRestManager. Each request is built by a call* method from ApiParamsFactory and
 * QwSpringRestLoader, and its result comes back to one of four ApiCallback listeners created in
 * initAsyncHttpListener, which has to run before any request is sent. A successful login stores
 * the session token in SingkoPanaloApp, starts its session timer and chains a profile request.
 * When that profile request succeeds, the parsed Player is stored and this screen is replaced by
 * HomeActivity. One ProgressDialog is shared by all listeners, and playerObj carries credentials
 * into the requests and the fetched profile out of them.
 */
package com.tv5.singkopanalo.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.text.Spannable;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.URLUtil;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.entity.user.Role;
import com.synoro.qwizard.android.core.http.api.ApiParams;
import com.synoro.qwizard.android.core.http.api.ApiParamsFactory;
import com.synoro.qwizard.android.core.http.api.ApiStatusCode;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestOnLoad;
import com.synoro.qwizard.android.core.http.spring.QwSpringRestLoader;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.utils.PreferenceHelper;
import com.synoro.qwizard.android.core.utils.image.AvatarUtil;
import com.synoro.qwizard.android.core.utils.view.ToastUtil;
import com.tv5.singkopanalo.ActivitySavedInstance;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.AppConfig;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloActivity;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.dialogs.DialogHelper;
import com.tv5.singkopanalo.dialogs.MessageResource;

/**
 * Also reached back from RegisterActivity: a successful registration result triggers an automatic
 * login with the player object RegisterActivity holds.
 */
public class LoginActivity extends SingkoPanaloActivity {

    /**
     * Log tag used by every LogMe call in this activity.
     */
    private static final String TAG = LoginActivity.class.getSimpleName();

    private Button btnSignin, btnSignUp;
    private TextView tvForgotPsswrd, tvSignUp;

    private EditText etEmail, etPsswrd;
    private CheckBox chckBoxRememberMe;

    /**
     * Token parsed from the login response; callGetProfileRequest sends it, so listenerLogin must
     * set it before a profile request runs.
     */
    private String sessionTokenResult;
    /**
     * Email last submitted from the forgot-password dialog; set just before that request is sent.
     */
    private String forgottenPsswrdEmail;
    /**
     * Passed to the resend-activation request when the link in the unactivated-account dialog is
     * tapped.
     */
    private String entityId;

    /**
     * Starts as an empty Player that collects typed credentials. It is replaced by
     * RegisterActivity's player on auto-login and by the parsed profile once that is fetched.
     */
    private Player playerObj;
    /**
     * One builder field reused by the forgot-password, server picker and custom host dialogs; the
     * custom host SAVE handler refers back to it.
     */
    private AlertDialog.Builder alertDialog;
    /**
     * Single progress dialog shown by every listener's onRequestStart and closed through
     * dismissPgDlg; created in initAsyncHttpListener.
     */
    private ProgressDialog pgDlg;
    /**
     * Obtained from the base activity in onCreate; onDestroy cancels all its pending requests.
     */
    private SpiceRestManager restManager;

    private Resources res;

    private ApiCallback listenerLogin, listenerGetProfile, listenerForgotPsswrd, listenerResendActivationEmail;

    /**
     * Index chosen in the server picker: 0 means the custom host, while 1 and 2 pick the first and
     * second entry of arrHost.
     */
    private int selectedItem = 0;

    // region============= LIFE CYCLE ============================

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Keeps the display awake while the login screen is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        getSupportActionBar().hide();

        // Marks login as the visible screen; onConfigurationChanged reads this value to decide
        // whether to rebuild the layout.
        SingkoPanaloApp.CURR_SCREEN = SingkoPanaloApp.VisibleScreen.LOGIN;

        AvatarUtil.initPlayerAvatar(this);
        AvatarUtil.initTempAvatar(this);

        // Fresh player object for typed credentials; loginPlayer(true) replaces it.
        playerObj = new Player();

        restManager = getSpiceRestManager();

        // checking if activity is invoked from launcher
        if(isTaskRoot() && SingkoPanaloApp.CURR_SCREEN == SingkoPanaloApp.VisibleScreen.LOGIN){
            // CURR_SCREEN was set to LOGIN just above, so isTaskRoot alone decides whether the
            // splash screen is started over this activity.
            startActivity(new Intent(this, SplashScreenActivity.class));
        }

        // Listeners and the progress dialog must exist before any request can be sent, including
        // the auto-login started from onActivityResult.
        initAsyncHttpListener();
        // Layout and the optional server picker are set up after a one-second delay; until then
        // onResume may build the views itself.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // proceed with normal login
                initViews();

                showListHost();
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // etEmail stays null until initViews has run once. Building views here lets the form
        // appear before the delayed runnable in onCreate, which calls initViews again and reloads
        // the stored credentials.
        if (etEmail == null) {
            initViews();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onBackPressed() {
        ((SingkoPanaloApp) getApplicationContext()).clearCacheObj();
        ActivitySavedInstance.removeAllStackActivity();
        super.onBackPressed();
    }

    @Override
    protected void onDestroy() {
        // Pending login, profile, forgot-password or resend requests are cancelled before the
        // activity is torn down.
        restManager.cancelAllRequests();
        super.onDestroy();
    }

    // endregion==========================================================

    // region======================== INIT =========================

    private void initViews(){

        // Re-inflating replaces every view, so on each call all view fields below are looked up
        // again and their listeners attached again.
        setContentView(R.layout.activity_login);
        res = getResources();

        etEmail = (EditText) findViewById(R.id.login_etEmailAdd);
        etPsswrd = (EditText) findViewById(R.id.login_etPsswrd);

        chckBoxRememberMe = (CheckBox) findViewById(R.id.login_chckboxRememberMe);

        tvForgotPsswrd = (TextView) findViewById(R.id.login_tvForgotPsswrd);
        tvSignUp = (TextView) findViewById(R.id.login_tvSignUp);

        btnSignUp = (Button) findViewById(R.id.login_btnSignUp);
        btnSignin = (Button) findViewById(R.id.login_btnSignin);

        // One listener instance handles all four clickable views, telling them apart by id.
        LoginOnClickListener onClickListener = new LoginOnClickListener();
        tvForgotPsswrd.setOnClickListener(onClickListener);
        tvSignUp.setOnClickListener(onClickListener);
        btnSignin.setOnClickListener(onClickListener);
        btnSignUp.setOnClickListener(onClickListener);

        // Stored as the string "true" or "false"; a missing value falls back to "false", so the
        // fields start empty.
        boolean isRememberMe = Boolean.valueOf(PreferenceHelper.getInstance().getPrefVal("is_remember_me", "false"));

        if (isRememberMe) {

            chckBoxRememberMe.setChecked(true);

            // Keys match those written by rememberMeCredentials; missing values fall back to empty
            // text.
            String lastLoginEmail = PreferenceHelper.getInstance().getPrefVal("last_email_login", "");
            etEmail.setText(lastLoginEmail);

            String lastLoginPassword = PreferenceHelper.getInstance().getPrefVal("last_password_login", "");
            etPsswrd.setText(lastLoginPassword);

        } else {

            chckBoxRememberMe.setChecked(false);

            etEmail.setText("");
            etPsswrd.setText("");
        }

        // Pressing the keyboard's Go action on the password field hides the keyboard and runs the
        // same validated login as the Sign in button.
        etPsswrd.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                if (actionId == EditorInfo.IME_ACTION_GO) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etPsswrd.getWindowToken(), 0);
                    loginPlayer(false);
                }
                // Returns true for every action id, so each editor action on this field is
                // reported as handled, not only Go.
                return true;
            }
        });
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig){

        super.onConfigurationChanged(newConfig);

        // During registration the layout is left alone; otherwise it is rebuilt. The password is
        // saved first because initViews resets it to the stored value or to empty text.
        if(SingkoPanaloApp.CURR_SCREEN != SingkoPanaloApp.VisibleScreen.REGISTER) {
            // saving previous typed password
            String previousTypedPassword = etPsswrd.getText().toString();

            // inflating new layout
            setContentView(R.layout.activity_login);

            // initializing views again
            initViews();

            // restoring previous typed password
            etPsswrd.setText(previousTypedPassword);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        LogMe.d(TAG, "LoginActivity RESULT CODE: "+resultCode);
        LogMe.d(TAG, "LoginActivity REQUEST CODE: "+requestCode);

        // Only an OK result for the registration request code is handled; any other result leaves
        // the screen as it is.
        if(resultCode == Activity.RESULT_OK && requestCode == RegisterActivity.REQ_REGISTERACTIVITY) {
            // processing return values from RegisterActivity
            if(data != null && data.getExtras() != null) {
                if(data.hasExtra(RegisterActivity.EXTRAS_REGISTERED)) {
                    // Auto-login runs only when RegisterActivity reports the extra as true; a
                    // missing or false extra does nothing.
                    boolean isPlayerRegistered = data.getExtras().getBoolean(RegisterActivity.EXTRAS_REGISTERED, false);
                    if(isPlayerRegistered) {
                        loginPlayer(true);
                    }
                }
            }
        }

        getSupportFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
            }
        });
    }

    // endregion==========================================================

    // region======================== HTTP CALL ====================

    private void signUpUser() {

        // starting registration flow
        Intent intentRegister = new Intent(this, RegisterActivity.class);
        // Launched for a result so onActivityResult can log the new player in.
        startActivityForResult(intentRegister, RegisterActivity.REQ_REGISTERACTIVITY);
    }

    /**
     * Entry point for both manual and automatic login; isFromAutoLogin true skips field validation
     * and uses the player built during registration.
     */
    public void loginPlayer(boolean isFromAutoLogin) {

        LogMe.d(TAG, "loginPlayer() isFromAutoLogin: "+isFromAutoLogin);

        if (isFromAutoLogin) {
            // Auto-login takes credentials from RegisterActivity's player, not from the form
            // fields.
            playerObj = RegisterActivity.getPlayerObj();
            callLoginRequest();

        } else {

            if (!isFromAutoLogin) {

                boolean isEmailValid;
                // A null field counts as invalid, so a call before the views exist shows the
                // invalid-login dialog instead of dereferencing a null view.
                if (etEmail != null && FieldValidator.isEmailValid(etEmail.getText().toString())) {
                    isEmailValid = true;
                } else {
                    isEmailValid = false;
                }

                boolean isPasswordValid;
                if (etPsswrd != null && FieldValidator.isDesiredPasswdValid(etPsswrd.getText().toString())) {
                    isPasswordValid = true;
                } else {
                    isPasswordValid = false;
                }

                // Both checks must pass; one bad field shows the single INVALID_LOGIN dialog
                // without saying which field failed.
                if (isEmailValid && isPasswordValid) {

                    playerObj.setEmail(etEmail.getText().toString());
                    playerObj.setPassword(etPsswrd.getText().toString());
                    callLoginRequest();

                } else {

                    DialogHelper.showDlg(this, MessageResource.Type.INVALID_LOGIN, false, null);
                }
            }
        }
    }

    private void callLoginRequest() {
        // Credentials in playerObj become the auth request parameters; the answer arrives in
        // listenerLogin.
        ApiParams httpParams = ApiParamsFactory.paramsObtainPlayerAuth(playerObj);

        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(this,
                ApiTransactionType.AUTH_PLAYER_RES_OBTAIN, httpParams);

        restManager.performRequest(loader, listenerLogin);
    }

    private void callGetProfileRequest() {
        // Needs both playerObj and the sessionTokenResult from the login response; reached from
        // listenerLogin, listenerResendActivationEmail and the unactivated-account dialog.
        ApiParams httpParams = ApiParamsFactory.paramsGetPlayerProfile(playerObj, sessionTokenResult);

        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(this,
                ApiTransactionType.PLAYER_RES_GET_INFO, httpParams);

        restManager.performRequest(loader, listenerGetProfile);
    }

    private void callForgotPasswordRequest(String email) {

        // Kept in a field, so the submitted email is still held after the dialog closes.
        forgottenPsswrdEmail = email;
        // Password reset is requested for the player role's description string.
        String role = Role.PLAYER.getDescription();

        ApiParams httpParams = ApiParamsFactory.paramsForgotPassword(forgottenPsswrdEmail, role);

        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(this,
                ApiTransactionType.USER_FORGOT_PASSWORD, httpParams);

        restManager.performRequest(loader, listenerForgotPsswrd);
    }

    private void callResendActivationRequest(String entityId) {

        // Uses the entityId argument; the clickable link passes the field of the same name.
        ApiParams httpParams = ApiParamsFactory.paramsResendActivationEmail(entityId);

        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(this,
                ApiTransactionType.RESEND_ACTIVATION_EMAIL, httpParams);

        restManager.performRequest(loader, listenerResendActivationEmail);
    }

    // endregion==========================================================

    // region======================== ASYNC HTTP LISTENER ==========

    private void initAsyncHttpListener() {

        // initViews never recreates this dialog, so a layout rebuild keeps the same instance that
        // the listeners show and dismiss.
        pgDlg = new ProgressDialog(this);

        // Forgot-password results: success and a missing user each show a dialog; any other
        // failure goes to the base evaluateUnhandledResponse.
        listenerForgotPsswrd = new ApiCallback(this) {

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // Non-cancelable, so the user can't dismiss it while the request runs; each
                // response path dismisses it.
                pgDlg.setCancelable(false);
                pgDlg.setMessage(getResources().getString(R.string.progress_loading));
                pgDlg.show();
            }

            @Override
            public void onConnectionProblem() {
                dismissPgDlg();
                // Of the four listeners, only this one shows the network-problem dialog itself;
                // the others just close the progress dialog and call the base handler.
                DialogHelper.showDlg(LoginActivity.this, MessageResource.Type.NETWORK_PROBLEM, false, null);
                super.onConnectionProblem();
            }

            @Override
            public void onRequestResponse(RestResponse response) {
                super.onRequestResponse(response);
                if (response.isReqSuccess()) {
                    dismissPgDlg();
                    DialogHelper.showDlg(LoginActivity.this, MessageResource.Type.FORGOT_PASSWORD_SUCCESS, false, null);
                } else {
                    // A USER_MISSING code shows the server's own code message rather than a fixed
                    // text.
                    if (response.getCode() == ApiStatusCode.USER_MISSING.getCode()) {
                        dismissPgDlg();
                        DialogHelper.showDlg(LoginActivity.this, response.getCodeMessage(), false, null);
                    } else {
                        dismissPgDlg();
                        evaluateUnhandledResponse(response);
                    }
                }
            }
        };

        // After a successful resend the profile is fetched, so this path also ends in HomeActivity
        // when the profile request succeeds.
        listenerResendActivationEmail = new ApiCallback(this) {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                pgDlg.setCancelable(false);
                pgDlg.setMessage(getResources().getString(R.string.progress_loading));
                pgDlg.show();
            }

            @Override
            public void onConnectionProblem() {
                dismissPgDlg();
                super.onConnectionProblem();
            }

            @Override
            public void onRequestResponse(RestResponse response) {
                super.onRequestResponse(response);
                if (response.isReqSuccess()) {
                    dismissPgDlg();
                    callGetProfileRequest();
                } else {
                    dismissPgDlg();
                    evaluateUnhandledResponse(response);
                }
            }
        };

        // Disables Sign in while the request runs. On success it stores the session and chains the
        // profile request; on failure it re-enables the button and reports the error.
        listenerLogin = new ApiCallback(this) {
            @Override
            public void onRequestStart() {
                super.onRequestStart();

                btnSignin.setEnabled(false);
                pgDlg.setCancelable(false);
                pgDlg.setMessage(getResources().getString(R.string.progress_signing_in));
                pgDlg.show();

            }

            @Override
            public void onConnectionProblem() {
                dismissPgDlg();
                btnSignin.setEnabled(true);
                super.onConnectionProblem();
            }

            @Override
            public void onRequestResponse(RestResponse response) {
                super.onRequestResponse(response);

                // Re-enabled on every response so a failed attempt can be retried; the profile
                // listener enables it again later.
                btnSignin.setEnabled(true);

                int statusCode = response.getCode();

                // The progress dialog is left showing on success; listenerGetProfile shows it
                // again with its own message and closes it when the profile arrives.
                if (response.isReqSuccess()) {

                    // remember me
                    rememberMeCredentials();

                    String responseMessage = response.getResponseMessage();
                    // The token is parsed from the raw body and handed to the app before the
                    // session timer starts; callGetProfileRequest then sends it.
                    sessionTokenResult = JsonParser.parseToSessionToken(responseMessage);

                    ((SingkoPanaloApp) getApplicationContext()).setSessionToken(sessionTokenResult);
                    ((SingkoPanaloApp) getApplicationContext()).startTimerForSession();

                    // getting profile information
                    callGetProfileRequest();

                }else if(response.getResponseMessage().contains("\"code\":656")) {

                    // remember me
                    rememberMeCredentials();

                    // This branch runs when a non-success body contains "code":656. It repeats the
                    // success steps exactly: remember credentials, parse and store the token,
                    // start the timer and fetch the profile.
                    String responseMessage = response.getResponseMessage();
                    sessionTokenResult = JsonParser.parseToSessionToken(responseMessage);

                    ((SingkoPanaloApp) getApplicationContext()).setSessionToken(sessionTokenResult);
                    ((SingkoPanaloApp) getApplicationContext()).startTimerForSession();

                    // getting profile information
                    callGetProfileRequest();

                } else {
                    // Bad-request and invalid-credentials codes show the server's code message;
                    // every other failure goes to evaluateUnhandledResponse.
                    if (statusCode == ApiStatusCode.BAD_REQUEST.getCode() ||
                            statusCode == ApiStatusCode.CREDENTIALS_INVALID.getCode()) {
                        dismissPgDlg();
                        btnSignin.setEnabled(true);
                        DialogHelper.showDlg(LoginActivity.this, response.getCodeMessage(), false, null);
                    } else {
                        dismissPgDlg();
                        btnSignin.setEnabled(true);
                        evaluateUnhandledResponse(response);
                    }
                }
            }
        };

        // Final step of login. On success the parsed Player replaces playerObj and is stored in
        // SingkoPanaloApp, then startHomeActivity closes this screen.
        listenerGetProfile = new ApiCallback(this) {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // Reads res, which initViews sets, so the views must have been built before a
                // profile request starts.
                pgDlg.setMessage(res.getString(R.string.progress_loading));
                pgDlg.setCancelable(false);
                pgDlg.show();
            }

            @Override
            public void onConnectionProblem() {
                dismissPgDlg();
                btnSignin.setEnabled(true);
                super.onConnectionProblem();
            }

            @Override
            public void onRequestResponse(RestResponse response) {

                super.onRequestResponse(response);

                if (response.isReqSuccess()) {

                    dismissPgDlg();
                    btnSignin.setEnabled(true);

                    // From here playerObj holds the server profile instead of the typed
                    // credentials.
                    playerObj = JsonParser.parseToPlayer(response.getResponseMessage());
                    ((SingkoPanaloApp) (getApplicationContext())).setPlayer(playerObj);

                    dismissPgDlg();
                    btnSignin.setEnabled(true);

                    startHomeActivity();

                    // Runs after startHomeActivity, whose finish call only schedules closing, so
                    // this line still executes.
                    LogMe.d(TAG, "listenerGetProfile playerObj " + playerObj.toString());
                } else {
                    dismissPgDlg();
                    btnSignin.setEnabled(true);
                    evaluateUnhandledResponse(response);
                }
            }
        };
    }

    // endregion==========================================================

    // region========================  GENERAL HELPER ===============
    private void rememberMeCredentials() {
        // remember me
        if (chckBoxRememberMe.isChecked()) {

            // setPrefVal takes the value first and the key second; the keys match those initViews
            // reads back.
            PreferenceHelper.getInstance().setPrefVal(etEmail.getText().toString(), "last_email_login");
            PreferenceHelper.getInstance().setPrefVal(etPsswrd.getText().toString(), "last_password_login");
            PreferenceHelper.getInstance().setPrefVal("true", "is_remember_me");

        } else {

            // When the box is unchecked, the whole shared preferences file is cleared, not only
            // the three login keys. initViews then reads "false" and empty strings.
            PreferenceHelper.getInstance().getSharedPreferences().edit().clear().apply();
        }
    }

    private void dismissPgDlg() {

        // Does nothing when no dialog is shown, so every response path can call it
        // unconditionally.
        if (pgDlg != null && pgDlg.isShowing()) {
            pgDlg.dismiss();
        }
    }

    @SuppressLint("InflateParams")
    private void showForgotPwdDlg() {

        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, which the InflateParams suppression covers, because the
        // AlertDialog hosts the view.
        View v = inflater.inflate(R.layout.dlg_forgot_password, null);

        /*
         * Dialog with FORGOT PASSWORD
         */

        final EditText etEmailForgotPswd = (EditText) v.findViewById(R.id.etForgotPsswrd_etEmailAdd);

        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setTitle(getString(R.string.login_fogotpassword_dlg_label));
        alertDialog.setView(v);
        alertDialog.setPositiveButton(getString(R.string.dialogconfirmation_ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Dialog buttons close the dialog when clicked, so after an invalid email
                        // the user sees a toast and has to reopen the dialog.
                        String tempEmail = etEmailForgotPswd.getText().toString();

                        if (FieldValidator.isEmailValid(tempEmail)) {
                            callForgotPasswordRequest(tempEmail);
                        } else {
                            ToastUtil.showShortToast(LoginActivity.this,
                                    getString(R.string.fieldvalidation_email));
                        }
                    }
                });

        alertDialog.setNegativeButton(getString(R.string.dialogconfirmation_cancel),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
        alertDialog.show();
    }

    @SuppressLint("InflateParams")
    private void showUnactivatedAcctDlg() {
        // The link string becomes the entire text of tvUnactivatedLink; addClickablePart then
        // makes it clickable.
        String clickableWrd = getString(R.string.unactivated_acct_link);

        LayoutInflater inflater = (LayoutInflater) getBaseContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.dlg_activation, null);

        AlertDialog alertDlg = new AlertDialog.Builder(
                new ContextThemeWrapper(this, R.style.SynoroActivityAppCompat)).setView(v).create();

        // requestWindowFeature has to be called before the dialog is shown, which is why it comes
        // ahead of show().
        alertDlg.requestWindowFeature(Window.FEATURE_NO_TITLE);

        alertDlg.setButton(DialogInterface.BUTTON_POSITIVE,
                getString(R.string.dialogconfirmation_ok), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int i) {

                        dialog.dismiss();

                        // Confirming the dialog fetches the profile with the current session
                        // token.
                        callGetProfileRequest();
                    }
                });

        alertDlg.show();

        TextView tv = (TextView) v.findViewById(R.id.tvUnactivatedLink);
        tv.setMovementMethod(LinkMovementMethod.getInstance());
        // BufferType.SPANNABLE makes getText return a Spannable, which addClickablePart casts and
        // attaches a span to.
        tv.setText(clickableWrd, TextView.BufferType.SPANNABLE);
        addClickablePart(tv, alertDlg);
    }

    private void addClickablePart(TextView tv, final Dialog dlg) {

        String clickableWrd = getResources().getString(R.string.unactivated_acct_link);

        // Example: the text was set to the link string itself, say of length 12, so indexOf gives
        // 0 and end is 12, and the whole text becomes clickable.
        int start = (tv.getText().toString().indexOf(clickableWrd));
        int end = start + clickableWrd.length();

        if (start == -1) {
            start = 0;
        }

        LogMe.d(TAG, "addClickablePart clickableWrd: " + clickableWrd);
        LogMe.d(TAG, "addClickablePart start: " + start);
        LogMe.d(TAG, "addClickablePart end: " + end);

        // The cast relies on the text having been set with BufferType.SPANNABLE.
        Spannable span = (Spannable) tv.getText();

        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {

                // Tapping closes the dialog and sends the resend-activation request with the
                // entityId field.
                dlg.dismiss();
                callResendActivationRequest(entityId);
            }
        };
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the span.
        span.setSpan(clickableSpan, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }

    private void startHomeActivity() {

        pgDlg.setMessage(getString(R.string.progress_download_gameplay_files));
        dismissPgDlg();

        // finish removes login from the back stack, so Back from HomeActivity doesn't return here.
        // HomeActivity still starts, because finish only schedules closing.
        finish();

        startActivity(new Intent(this, HomeActivity.class));
    }

    // endregion==========================================================

    // region========================  ON CLICK HANDLER =============

    private class LoginOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            // Sign-up text and sign-up button both open registration; any other id only logs an
            // error.
            int viewId = v.getId();
            if (viewId == R.id.login_tvForgotPsswrd) {
                showForgotPwdDlg();

            } else if (viewId == R.id.login_btnSignin) {
                loginPlayer(false);

            } else if (viewId == R.id.login_tvSignUp || viewId == R.id.login_btnSignUp) {
                signUpUser();

            } else {
                LogMe.e(TAG, "ERROR no id found for onClickListener");
            }
        }
    }

    // endregion==========================================================

    // region=====================UTILITY===========================

    private void showListHost() {
        // 0 shows the server picker
        int appServer = 2;

        // The picker runs only when appServer is 0; choosing it also turns on logging.
        if (appServer == 0) {
            AppConfiguration.ENABLE_LOG = true;
            final String[] arrHost = {"https://api-stage.example", "https://services.example"};
            // Display index 0 is the custom server; indices 1 and 2 map to arrHost[0] and
            // arrHost[1].
            String[] arrDisplayedHost = {"CUSTOM SERVER", "DEV SERVER", "PROD SERVER"};

            alertDialog = new AlertDialog.Builder(this);
            alertDialog.setCancelable(false);
            alertDialog.setTitle("Select server");
            alertDialog.setSingleChoiceItems(arrDisplayedHost, 0, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // Picking entry 1 or 2 sets the host right away; OK then only applies the
                    // configuration.
                    if (i == 1) {
                        selectedItem = 1;
                        AppConfig.setAppCustomServer(arrHost[0]);
                    } else if (i == 2) {
                        selectedItem = 2;
                        AppConfig.setAppCustomServer(arrHost[1]);
                    }
            }
        });
            alertDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    // A selectedItem of 0, the custom entry, opens the free-text host dialog
                    // instead of applying a preset.
                    if (selectedItem == 0) {
                        showCustomHostDlg();
                    } else {
                        AppConfig.setUpConfig();
                    }
                }
        });
            alertDialog.show();
        }
    }

    private void showCustomHostDlg() {
        // The default host is set before the dialog opens, so cancelling or entering an invalid
        // URL leaves that default in place.
        AppConfiguration.HOST = "https://api-stage.example";

        final EditText edittext = new EditText(this);
        edittext.setText(AppConfiguration.HOST);
        edittext.setSingleLine();

        alertDialog = new AlertDialog.Builder(this);
        alertDialog.setCancelable(false);
        alertDialog.setTitle("CUSTOM HOST");
        alertDialog.setView(edittext);
        alertDialog.setPositiveButton("SAVE", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                alertDialog.setCancelable(true);

                String url = edittext.getText().toString();

                // Only text that URLUtil accepts as a URL is stored and applied, and only then is
                // the dialog closed; otherwise a toast names the default host.
                if (URLUtil.isValidUrl(url)) {
                    LogMe.d(TAG, "showCustomHostDlg() clicked OK");
                    AppConfig.setAppCustomServer(url);
                    AppConfig.setUpConfig();
                    dialog.cancel();
                } else {
                    ToastUtil.showShortToast(LoginActivity.this, "Invalid server, defaulted to " + AppConfiguration.HOST);
                }
            }
        });
        alertDialog.setNegativeButton("CANCEL", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ToastUtil.showShortToast(LoginActivity.this, "Server defaulted to " + AppConfiguration.HOST);
                dialog.cancel();
            }
        });

        alertDialog.show();
    }
    // endregion==========================================================
}
