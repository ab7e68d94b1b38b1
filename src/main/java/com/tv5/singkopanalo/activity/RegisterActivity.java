/*
 * Drives a three-page player sign-up form, then a chain of three network calls. Next and Back move
 * the page index in currPos, and moveRegPage swaps which page is visible; Next on the first page
 * is blocked until an avatar has been picked. From the last page, submitDetails validates every
 * field, copies the values into the shared static Player and starts registration. Each callback
 * starts the next request: registration yields a session token, the token fetches upload
 * credentials, and those upload the avatar file. All three share one progress dialog, which stays
 * up across the chain and is dismissed on any failure branch.
 */
package com.tv5.singkopanalo.activity;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.api.ApiParams;
import com.synoro.qwizard.android.core.http.api.ApiParamsFactory;
import com.synoro.qwizard.android.core.http.api.ApiStatusCode;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.aws.AmazonS3Credentials;
import com.synoro.qwizard.android.core.http.rest.RestCallback;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestOnLoad;
import com.synoro.qwizard.android.core.http.spring.QwSpringRestLoader;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.utils.StringUtils;
import com.synoro.qwizard.android.core.utils.TimestampCalendarUtil;
import com.synoro.qwizard.android.core.utils.image.AvatarUtil;
import com.synoro.qwizard.android.core.utils.image.ImageLoaderUtil;
import com.synoro.qwizard.android.core.utils.view.SpinnerUtil;
import com.synoro.qwizard.android.core.utils.view.ToastUtil;
import com.synoro.qwizard.android.core.views.CustomDatePickerDlg;
import com.synoro.qwizard.android.core.views.CustomDatePickerDlgOnSetListener;
import com.synoro.qwizard.android.core.views.DialogCity;
import com.synoro.qwizard.android.core.views.DialogConfirmation;
import com.synoro.qwizard.android.core.views.DialogCountryCode;
import com.synoro.qwizard.android.core.views.MtvEdittext;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloActivity;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.dialogs.DialogHelper;
import com.tv5.singkopanalo.dialogs.MessageResource;
import com.tv5.singkopanalo.util.CheckPermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

public class RegisterActivity extends SingkoPanaloActivity {

    private final String TAG = RegisterActivity.class.getSimpleName();

    public static final int REQ_REGISTERACTIVITY = 6121;

    private Resources res;

    private View vPageA, vPageB, vPageC;
    private Button btnUp, btnNextSubmit, btnBack;
    private MtvEdittext etFname, etLname , etBday, etEmail, etPsswrd, etConfirmPsswrd ,
            etAddress1 , etAddress2 ,etMobileCountryNo , etMobileNo, etCity;
    private Spinner spinCountry;
    private ImageView ivPic, ivPicAdd;
    private RadioButton rbMale, rbFemale;

    /**
     * Index of the visible form page, kept between 0 and 2 by the Next and Back handlers; on page
     * 2 the Next button submits.
     */
    private int currPos = 0;

    /**
     * Filled once in onCreate and read by both the city field's validator and the final
     * isAllFieldValid check.
     */
    private ArrayList<String> arrValidCities;

    /**
     * Static, so the same Player outlives this activity instance and is reachable through
     * getPlayerObj; submitDetails overwrites its fields before each registration attempt, and the
     * upload step reads it again.
     */
    private static Player playerObj = new Player();
    /**
     * One progress dialog shared by all three request callbacks; each onRequestStart rewrites its
     * message and shows it, so it stays visible while one request chains into the next.
     */
    private ProgressDialog pgDlg;
    private RestCallback listenerRegister, listenerGetS3Credentials, listenerUploadAvatar;
    private ApiParams paramsForS3Credentials, paramsForUploadingAvatar ;

    /**
     * Timestamp string from TimestampCalendarUtil, assigned only when the picker returns a date
     * that passes isBdayValid; empty until then.
     */
    private String bdayTimestamp = "";
    /**
     * Reassigned from each activity result; gates leaving page 0 and gates submitDetails.
     */
    private boolean hasChangedImage = false;
    /**
     * Set when the registration call succeeds, and read when the avatar-retry prompt is declined.
     */
    private boolean hasSuccessRegistration = false;
    /**
     * Parsed from the registration response body; it is needed to build the credential request.
     */
    private String sessionToken;

    public static Player getPlayerObj() {
        return playerObj;
    }

    /**
     * Boolean extra, set to true alongside RESULT_OK in showDlgRegistered.
     */
    public static final String EXTRAS_REGISTERED = "isSuccessRegistration";

    private SpiceRestManager restManager;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // Records the visible screen in the app-wide field; onDestroy sets it back to LOGIN.
        SingkoPanaloApp.CURR_SCREEN = SingkoPanaloApp.VisibleScreen.REGISTER;
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        setTheme(R.style.SynoroActivityAppCompat);
        getSupportActionBar().hide();

        //Cities in the Philippines accepted by the city field
        arrValidCities = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.array_ph_city)));

        // Every callRequest method and onDestroy use this one manager instance.
        restManager = getSpiceRestManager();
        // Assigns res, which the request callbacks and getErrorMessage read, and attaches the
        // field validators through setErrors.
        initViews();
        initAsyncListener();

        LogMe.d(TAG, "RegisterActivity onCreate");
    }

    /**
     * Completes the avatar flow that RegisterViewClickListener starts: CheckPermissionUtil
     * interprets the grant results, and on a grant the image chooser opens, otherwise a short
     * toast explains the denial.
     */
    @Override
    public void onRequestPermissionsResult (int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        CheckPermissionUtil.checkPermissionResult(requestCode, permissions, grantResults,
                new CheckPermissionUtil.OnPermissionResult() {
                    @Override
                    public void onPermissionGranted() {
                        AvatarUtil.chooseAvatar(RegisterActivity.this);
                    }

                    @Override
                    public void onPermissionDenied() {
                        ToastUtil.showShortToast(RegisterActivity.this,
                                getResources().getString(R.string.permission_request_camera_denied));
                    }
                });
    }

    /**
     * Binds every form view, wires the pickers and listeners, and ends with setErrors, which needs
     * the fields bound first.
     */
    private void initViews()
    {
        res = getResources();

        vPageA = findViewById(R.id.player_registration_pg_a);
        vPageB = findViewById(R.id.player_registration_pg_b);
        vPageC = findViewById(R.id.player_registration_pg_c);

        ivPic = (ImageView) findViewById(R.id.register_player_ivPic);
        ivPicAdd = (ImageView) findViewById(R.id.register_player_ivAddPic);

        etFname = (MtvEdittext) findViewById(R.id.register_player_etFname);
        etLname = (MtvEdittext) findViewById(R.id.register_player_etLname);
        etBday = (MtvEdittext) findViewById(R.id.register_player_etBday);
        etEmail = (MtvEdittext) findViewById(R.id.register_player_etEmailAdd);
        etPsswrd = (MtvEdittext) findViewById(R.id.register_player_etPsswrd);
        etConfirmPsswrd = (MtvEdittext) findViewById(R.id.register_player_etConfirmPsswrd);
        etMobileCountryNo = (MtvEdittext) findViewById(R.id.register_player_etMobileCountryCode);
        etMobileNo = (MtvEdittext) findViewById(R.id.register_player_etMobile);
        etAddress1 = (MtvEdittext) findViewById(R.id.register_player_etAddressOne);
        etAddress2 = (MtvEdittext) findViewById(R.id.register_player_etAddressTwo);
        etCity = (MtvEdittext) findViewById(R.id.register_player_etCity);

        rbMale = (RadioButton) findViewById(R.id.register_player_rb_male);
        rbFemale = (RadioButton) findViewById(R.id.register_player_rb_female);

        spinCountry = (Spinner) findViewById(R.id.register_player_spinnerCountry);

        btnUp = (Button) findViewById(R.id.register_player_btnUp);
        btnNextSubmit = (Button) findViewById(R.id.register_player_btnNextRegister);
        btnBack = (Button) findViewById(R.id.register_player_btnBack);

        // Capitalizes each word of the first and last names as they are typed.
        etFname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);
        etLname.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_WORDS);

        // One shared listener handles the back arrow, both avatar images and the Back and Next
        // buttons, choosing its action by view id.
        RegisterViewClickListener onClickListener = new RegisterViewClickListener();

        etBday.setOnClickListener(onClickListener);
        ivPic.setOnClickListener(onClickListener);
        ivPicAdd.setOnClickListener(onClickListener);
        btnUp.setOnClickListener(onClickListener);
        btnNextSubmit.setOnClickListener(onClickListener);
        btnBack.setOnClickListener(onClickListener);

        // The birthday is filled only through the date picker opened when a touch is released;
        // long-press is disabled so its text menu is not offered.
        etBday.setLongClickable(false);
        etBday.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if(motionEvent.getAction() == MotionEvent.ACTION_UP)
                {
                    // The picker opens on today's date every time, not on a birthday chosen
                    // earlier.
                    Calendar calNow = Calendar.getInstance();
                    DialogFragment ftDatePicker = CustomDatePickerDlg.getInstance(calNow ,
                            new CustomDatePickerDlgOnSetListener() {
                                @Override
                                public void onDateSet(Calendar cal) {
                                    // A date that fails isBdayValid clears the field and shows the
                                    // inline error; a valid one shows the formatted date and
                                    // stores its timestamp for submitDetails.
                                    if(FieldValidator.isBdayValid(cal))
                                    {
                                        etBday.setError(null);
                                        etBday.setText(TimestampCalendarUtil.getFormattedDateFromCalendar(cal));
                                        bdayTimestamp = String.valueOf(TimestampCalendarUtil.getTimestampFromCalendar(cal));
                                    }
                                    else
                                    {
                                        etBday.setText("");
                                        etBday.setError(getErrorMessage(etBday.getId()));
                                    }
                                }
                            });
                    ftDatePicker.show(getSupportFragmentManager(), TAG + "showDatePicker");
                }
                // Returning false lets the touch go on to the field's default handling after the
                // picker has been shown.
                return false;
            }
        });

        // The spinner's tag holds the country code for its current position; it is seeded with
        // position 0 and refreshed on each selection. submitDetails sends this tag, not the
        // displayed item text.
        spinCountry.setTag(SpinnerUtil.getCountryCode(this, 0));
        spinCountry.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1,
                                       int arg2, long arg3) {
                spinCountry.setTag(SpinnerUtil.getCountryCode(RegisterActivity.this, arg2));
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) { }
        });

        // Like the birthday, the city is picked from a dialog; returning true on release consumes
        // that event, so the field's own handling of it is skipped.
        etCity.setLongClickable(false);
        etCity.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                    DialogCity.newInstance(getString(R.string.registration_city), RegisterActivity.this, new DialogCity.DlgListViewOnItemClick() {
                        @Override
                        public void onItemClick(String cityName) {
                            etCity.setText(cityName);
                        }
                    }).show();
                    return true;
                }
                return false;
            }
        });

        // The country-code field is set only from the dialog's chosen code; the mobile number
        // later sent is this code followed by the typed number.
        etMobileCountryNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                DialogCountryCode.newInstance(RegisterActivity.this, getString(R.string.app_name),
                        getString(R.string.dialogconfirmation_ok),
                        new DialogCountryCode.DlgCountryCodeOnItemClickListener() {
                            @Override
                            public void onItemClick(String mobileCountryCode) {
                                etMobileCountryNo.setText(mobileCountryCode);
                            }
                        }).show();
            }
        });

        // Checks the match as soon as the confirm field loses focus, giving earlier feedback than
        // isAllFieldValid, which repeats the check on submit.
        etConfirmPsswrd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                if(!hasFocus)
                {
                    String psswrd = etPsswrd.getText().toString();
                    String confirmPsswrd = etConfirmPsswrd.getText().toString();
                    if(!psswrd.equals(confirmPsswrd))
                    {
                        DialogHelper.showDlg(RegisterActivity.this,
                                MessageResource.Type.PASSWORD_NOT_MATCH, false, null);
                    }
                }
            }
        });

        // Consumes every Enter key event on the two address fields so no line break reaches them;
        // other keys pass through to normal handling.
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int i, KeyEvent keyEvent) {
                return keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER;
            }
        };
        etAddress1.setOnKeyListener(keyListener);
        etAddress2.setOnKeyListener(keyListener);

        setErrors();
    }

    /**
     * Shows exactly one of the three page views for page 0, 1 or 2. Back is INVISIBLE on page 0,
     * so it keeps its layout space, and Next takes the submit label on page 2. Any other value
     * leaves the views unchanged.
     */
    private void moveRegPage(int page) {
        if (page == 0) {
            vPageA.setVisibility(View.VISIBLE);
            vPageB.setVisibility(View.GONE);
            vPageC.setVisibility(View.GONE);

            btnBack.setVisibility(View.INVISIBLE);
            btnNextSubmit.setVisibility(View.VISIBLE);
            btnNextSubmit.setText(res.getString(R.string.registration_next));
        }
        else if (page == 1) {
            vPageA.setVisibility(View.GONE);
            vPageB.setVisibility(View.VISIBLE);
            vPageC.setVisibility(View.GONE);

            btnBack.setVisibility(View.VISIBLE);
            btnNextSubmit.setVisibility(View.VISIBLE);
            btnNextSubmit.setText(res.getString(R.string.registration_next));
        }
        // A plain if rather than else-if, but it still matches only page 2, since pages 0 and 1
        // fail this test.
        if (page == 2) {
            vPageA.setVisibility(View.GONE);
            vPageB.setVisibility(View.GONE);
            vPageC.setVisibility(View.VISIBLE);

            btnBack.setVisibility(View.VISIBLE);
            btnNextSubmit.setVisibility(View.VISIBLE);
            btnNextSubmit.setText(res.getString(R.string.registration_submit));
        }
    }

    /**
     * Runs when Next is pressed on the last page. The avatar check comes first, so a missing image
     * is reported before any field error; only when every field passes is the Player filled and
     * the registration request sent.
     */
    private void submitDetails()
    {
        if(!hasChangedImage)
        {
            DialogHelper.showDlg(this, MessageResource.Type.AVATAR_NOT_PICKED, false, null);
        }
        else if(isAllFieldValid())
        {
            playerObj.setFname(etFname.getText().toString());
            playerObj.setLname(etLname.getText().toString());
            playerObj.setBday(bdayTimestamp);

            // Takes the female label whenever the male button is unchecked, including when neither
            // button is checked.
            if(rbMale.isChecked())
                playerObj.setGender(rbMale.getText().toString());
            else
                playerObj.setGender(rbFemale.getText().toString());

            playerObj.setAddress1(etAddress1.getText().toString());
            playerObj.setAddress2(etAddress2.getText().toString());
            // Country is the code held in the spinner tag, for example the code for position 0 if
            // the user never changed the selection.
            playerObj.setCountry(spinCountry.getTag().toString());
            playerObj.setCity(etCity.getText().toString());
            // The country code and number are joined with no separator, for example 63 and
            // 9001112222 give 639001112222. This is the same string isAllFieldValid validated.
            playerObj.setMobile(etMobileCountryNo.getText().toString() + etMobileNo.getText().toString());
            playerObj.setEmail(etEmail.getText().toString());
            playerObj.setPassword(etPsswrd.getText().toString());
            // Fixed value naming this app as the registration source.
            playerObj.setRegisteredFrom("SingkoPanalo");

            LogMe.d(TAG, "playerObj: " + playerObj.toString());
            callRequestRegisterPlayer();
        }
        else
        {
            LogMe.e(TAG, "ERROR invalid field");
        }
    }

    /**
     * Builds the progress dialog and the three callbacks once, in chain order: register, then
     * credentials, then avatar upload. Each success branch prepares the next parameters and starts
     * the next request; each failure branch dismisses the dialog before reporting.
     */
    private void initAsyncListener()
    {
        pgDlg = new ProgressDialog(this);
        // Non-cancelable, so the back key does not close it while a request in the chain is
        // running.
        pgDlg.setCancelable(false);

        // Each onConnectionProblem in these callbacks closes the progress dialog before
        // ApiCallback's own handling runs.
        listenerRegister = new ApiCallback(this)
        {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                pgDlg.setMessage(getResources().getString(R.string.progress_registeringplayer));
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
                int statusCode = response.getCode();

                //USER_CREATED
                if (response.isReqSuccess() ||
                        (FieldValidator.isStringValid(response.getResponseMessage()) &&
                        response.getResponseMessage().contains("\"code\":656"))) {
                    // Success is either a successful request or a body containing the literal
                    // "code":656. In both cases the body is parsed for a session token, which is
                    // stored on the application together with the Player.
                    hasSuccessRegistration = true;
                    sessionToken = JsonParser.parseToSessionToken(response.getResponseMessage());
                    ((SingkoPanaloApp) getApplicationContext()).setSessionToken(sessionToken);

                    ((SingkoPanaloApp) getApplicationContext()).setPlayer(playerObj);
                    LogMe.d(TAG, "listenerRegister sessionToken received");

                    //Continue with the avatar upload
                    if(FieldValidator.isStringValid(sessionToken))
                    {
                        //Second: get Aws Credentials, then Upload Avatar to AWS S3
                        paramsForS3Credentials = ApiParamsFactory
                                .paramsGetUploadAwsS3Credentials(sessionToken);

                        // The progress dialog is left showing; the credential callback's
                        // onRequestStart replaces its message.
                        callRequestObtainAwsCredentials();
                    }
                    else
                    {
                        //Finish without uploading the avatar
                        finishRegistration();
                    }
                }
                //USER_DUPLICATE
                else if(statusCode == ApiStatusCode.USER_DUPLICATE.getCode())
                {
                    // A duplicate user gets the server's code message shown as it is; the form
                    // stays open, so the details can be edited and submitted again.
                    dismissPgDlg();
                    String responseMessage = response.getCodeMessage();

                    DialogHelper.showDlg(RegisterActivity.this, responseMessage, false, null);
                }
                else
                {
                    dismissPgDlg();
                    evaluateUnhandledResponse(response);
                }
            }
        };

        listenerGetS3Credentials = new ApiCallback(this)
        {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // Same message as the upload step, so one dialog text covers both the credential
                // fetch and the upload.
                pgDlg.setMessage(res.getString(R.string.progress_uploading_avatar));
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
                int statusCode = response.getCode();
                String s3UploadCredential = response.getResponseMessage();

                // All three must hold: request success, a non-empty body and the OK status code;
                // the body is the credential JSON that JsonParser turns into an object.
                if(response.isReqSuccess() && FieldValidator.isStringValid(s3UploadCredential)
                        && statusCode == ApiStatusCode.OK.getCode())
                {
                    //Parse to Object
                    AmazonS3Credentials awsCredentials =
                            JsonParser.createAwsCredentials(s3UploadCredential);
                    ((SingkoPanaloApp) getApplicationContext()).setAwsUploadCredentials(awsCredentials);

                    //Third: Upload Avatar to AWS S3 using the credential obtained
                    paramsForUploadingAvatar = ApiParamsFactory.paramsUploadAvatarToAws(playerObj,
                            awsCredentials, AvatarUtil.getTempAvatarFile(RegisterActivity.this));
                    // Upload parameters combine the Player, the parsed credentials, also stored on
                    // the application, and the temporary avatar file that onActivityResult
                    // previewed.
                    callRequestToUploadAvatar();
                }
                else
                {
                    dismissPgDlg();
                    evaluateUnhandledResponse(response);
                }
            }
        };

        listenerUploadAvatar = new ApiCallback(this)
        {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                pgDlg.setMessage(res.getString(R.string.progress_uploading_avatar));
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

                // Only the request's success flag is checked here, unlike the credential step;
                // success ends the flow through finishRegistration.
                if(response.isReqSuccess())
                {
                    finishRegistration();
                }
                else
                {
                    dismissPgDlg();
                    evaluateUnhandledResponse(response);
                }
            }
        };
    }

    /**
     * Sends the filled Player with a fresh 12-character random string to the registration
     * endpoint; listenerRegister receives the result.
     */
    private void callRequestRegisterPlayer() {
        String randKey = StringUtils.generateRandomString(12);
        ApiParams httpParams = ApiParamsFactory.paramsRegisterPlayer(playerObj, randKey);
        SpiceRestOnLoad loader = QwSpringRestLoader
                .createRestLoader(this, ApiTransactionType.PLAYER_RES_REGISTRATION, httpParams);
        restManager.performRequest(loader, listenerRegister);
    }

    /**
     * Uses paramsForS3Credentials, which listenerRegister assigns just before calling this.
     */
    private void callRequestObtainAwsCredentials() {
        SpiceRestOnLoad loader = QwSpringRestLoader
                .createRestLoader(this, ApiTransactionType.PLAYER_RES_GET_S3_CREDENTIALS, paramsForS3Credentials);
        restManager.performRequest(loader, listenerGetS3Credentials);
    }

    /**
     * Logs the avatar file's size and path, then uploads with paramsForUploadingAvatar, set by
     * listenerGetS3Credentials just before this call.
     */
    private void callRequestToUploadAvatar() {
        LogMe.d(TAG, "callRequestToUploadAvatar " +
                    "AvatarUtil.getTempAvatarFile(): " + AvatarUtil.getTempAvatarFile(this).length() +
                    " " + AvatarUtil.getTempAvatarFile(this).getAbsolutePath());

        SpiceRestOnLoad loader = QwSpringRestLoader
                .createRestLoader(this, ApiTransactionType.PLAYER_RES_S3_UPLOAD_AVATAR, paramsForUploadingAvatar);
        restManager.performRequest(loader, listenerUploadAvatar);
    }

    /**
     * Cancels pending requests so none of the three callbacks runs against a destroyed activity,
     * then marks the login screen as current.
     */
    @Override
    protected void onDestroy() {
        restManager.cancelAllRequests();
        SingkoPanaloApp.CURR_SCREEN = SingkoPanaloApp.VisibleScreen.LOGIN;
        super.onDestroy();
    }

    /**
     * hasChangedImage is reassigned on every activity result from AvatarUtil's handling of it. The
     * preview updates only when that returns true and the temporary file exists and is non-empty,
     * with the app icon as fallback image.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        hasChangedImage = AvatarUtil.handleAvatarChooseIntent(RegisterActivity.this,
                requestCode, resultCode, data);
        if(hasChangedImage && AvatarUtil.getTempAvatarFile(this) != null
                && AvatarUtil.getTempAvatarFile(this).length() > 0)
        {
            LogMe.d(TAG, "onActivityResult avatar image file: "
                    + AvatarUtil.getTempAvatarFile(this).getAbsolutePath());
            LogMe.d(TAG, "onActivityResult avatar image file size: "
                    + AvatarUtil.getTempAvatarFile(this).length());

            ImageLoaderUtil.setImage(this, AvatarUtil.getTempAvatarFile(RegisterActivity.this),
                    ivPic, R.mipmap.ic_singkopanalo);
        }
    }

    /**
     * Null-checked and dismisses only a showing dialog, so any failure branch can call it whatever
     * the dialog's state.
     */
    private void dismissPgDlg()
    {
        if(pgDlg != null && pgDlg.isShowing())
        {
            pgDlg.dismiss();
        }
    }

    /**
     * The result reaches the caller only when the dialog's positive button is pressed: RESULT_OK
     * with EXTRAS_REGISTERED true, then the activity finishes.
     */
    private void showDlgRegistered() {
        DialogHelper.showDlg(this, MessageResource.Type.REGISTRATION_SUCCESS, false, new DialogConfirmation.IDialogOnClickListener() {
            @Override
            public void onPositiveClick() {
                setResult(RESULT_OK, new Intent().putExtra(EXTRAS_REGISTERED, true));
                RegisterActivity.this.finish();
            }
        });
    }

    /**
     * If no dialog is showing, pgDlg is replaced by a fresh non-cancelable one with a download
     * message. dismissPgDlg then closes whichever dialog is showing, and the success dialog
     * follows.
     */
    private void finishRegistration()
    {
        if(pgDlg == null || !pgDlg.isShowing())
        {
            pgDlg = new ProgressDialog(this);
            pgDlg.setCancelable(false);
            pgDlg.setMessage(res.getString(R.string.progress_download_gameplay_files));
        }
        dismissPgDlg();

        showDlgRegistered();
    }

    /**
     * Shows the retry-upload prompt with two buttons; the positive button forwards to the given
     * listener, and the negative one finishes registration only if the account was already
     * created.
     */
    private void showDlgAvatarNotUploaded(DialogConfirmation.IDialogOnClickListener dlgListener)
    {
        DialogConfirmation.IDialogOnClickListener dlgListenerNotUploaded = new DialogConfirmation.IDialogOnClickListener() {
            @Override
            public void onPositiveClick() {
                dlgListener.onPositiveClick();
            }

            @Override
            public void onNegativeClick() {
                if(hasSuccessRegistration)
                {
                    finishRegistration();
                }
            }
        };
        DialogHelper.showDlg(this, MessageResource.Type.RETRY_AVATAR_UPLOAD, true, dlgListenerNotUploaded);
    }

    /**
     * Normalizes whitespace in five text fields and writes the result back to the views, then
     * checks fields in a fixed order. The first failure logs, shows one dialog and returns false,
     * so later fields are not checked.
     */
    private boolean isAllFieldValid()
    {
        String email = etEmail.getText().toString();
        String fname = etFname.getText().toString();
        String lname = etLname.getText().toString();
        String address1 = etAddress1.getText().toString();
        String address2 = etAddress2.getText().toString();
        etEmail.setText(StringUtils.trimMoreThanOneWhiteSpace(email));
        etFname.setText(StringUtils.trimMoreThanOneWhiteSpace(fname));
        etLname.setText(StringUtils.trimMoreThanOneWhiteSpace(lname));
        etAddress1.setText(StringUtils.trimMoreThanOneWhiteSpace(address1));
        etAddress2.setText(StringUtils.trimMoreThanOneWhiteSpace(address2));

        String psswrd = etPsswrd.getText().toString();
        String confirmPsswrd = etConfirmPsswrd.getText().toString();

        boolean isValid = false;
        String mobileNum = etMobileCountryNo.getText().toString() + etMobileNo.getText().toString();

        // The checks read the views again after the rewrite above, so they see the normalized
        // text.
        if(!FieldValidator.isNameValid(etFname.getText().toString())) {
            LogMe.e(TAG, "isAllFieldValid ERROR first name invalid");
            DialogHelper.showDlg(this, getErrorMessage(etFname.getId()), false, null);
        }
        else if(!FieldValidator.isNameValid(etLname.getText().toString())) {
            LogMe.e(TAG, "isAllFieldValid ERROR last name invalid");
            DialogHelper.showDlg(this, getErrorMessage(etLname.getId()), false, null);
        }
        else if(!FieldValidator.isStringValid(etBday.getText().toString()) ||
                !FieldValidator.isBdayValid(TimestampCalendarUtil
                        .getCalendarFromFormattedString(etBday.getText().toString())))
        {
            // The birthday is parsed again from the displayed text rather than taken from
            // bdayTimestamp, and an empty field fails before any parsing.
            LogMe.e(TAG, "ERROR birthdate invalid");
            DialogHelper.showDlg(this, getErrorMessage(etBday.getId()), false, null);
        }
        else if(!FieldValidator.isEmailValid(etEmail.getText().toString())) {
            LogMe.e(TAG, "ERROR email invalid");
            DialogHelper.showDlg(this, getErrorMessage(etEmail.getId()), false, null);
        }
        else if(!psswrd.equals(confirmPsswrd)) {
            // The match is checked before strength, so a mismatch is reported even when both
            // passwords would also fail the strength check.
            LogMe.e(TAG, "ERROR password not match");
            DialogHelper.showDlg(this, res.getString(R.string.password_notmatch), false, null);
        }
        else if(!FieldValidator.isDesiredPasswdValid(etConfirmPsswrd.getText().toString())
                || !FieldValidator.isDesiredPasswdValid(etPsswrd.getText().toString())) {
            LogMe.e(TAG, "ERROR password invalid");
            DialogHelper.showDlg(this, getErrorMessage(etPsswrd.getId()), false, null);
        }
        else if(!FieldValidator.isMobileNumValid(mobileNum)) {
            // Validates the same joined country-code-plus-number string that submitDetails stores.
            DialogHelper.showDlg(this, getErrorMessage(etMobileNo.getId()), false, null);
            LogMe.e(TAG, "ERROR mobile invalid");
        }
        else if(!FieldValidator.isStringValid(etAddress1.getText().toString()))
        {
            // Only the first address line is required; the second is normalized above but never
            // validated.
            LogMe.e(TAG, "ERROR address");
            DialogHelper.showDlg(this, getErrorMessage(etAddress1.getId()), false, null);
        }
        else if(!FieldValidator.isCountryValid(spinCountry.getSelectedItem().toString())) {
            // Country is checked on the spinner's displayed item text, while submitDetails stores
            // the code from its tag.
            LogMe.e(TAG, "ERROR country invalid");
            DialogHelper.showDlg(this, getErrorMessage(spinCountry.getId()), false, null);
        }
        else if(!FieldValidator.isCityValid(etCity.getText().toString(), arrValidCities))
        {
            LogMe.e(TAG, "ERROR city invalid");
            DialogHelper.showDlg(this,
                    getErrorMessage(etCity.getId()), false, null);
        }
        else
        {
            LogMe.d(TAG, "isAllFieldValid true");
            isValid = true;
        }
        return isValid;
    }

    /**
     * Routes clicks by view id; any id not listed here, such as the birthday field's, does
     * nothing.
     */
    private class RegisterViewClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view)
        {
            int viewId = view.getId();
            if (viewId == R.id.register_player_btnUp) {
                finish();
            }
            else if (viewId == R.id.register_player_ivPic ||
                    viewId == R.id.register_player_ivAddPic) {

                // The chooser opens here only when checkCameraPermission returns false; otherwise
                // onRequestPermissionsResult opens it after a grant.
                if (!CheckPermissionUtil.checkCameraPermission(RegisterActivity.this)) {
                    AvatarUtil.chooseAvatar(RegisterActivity.this);
                }
            }
            else if (viewId == R.id.register_player_btnNextRegister)
            {
                // On page 0 Next needs a picked avatar; from page 2 it submits; otherwise it
                // advances one page, so currPos never passes 2.
                if(currPos == 0 && !hasChangedImage)
                {
                    DialogHelper.showDlg(RegisterActivity.this, MessageResource.Type.AVATAR_NOT_PICKED, false, null);
                }
                else if (currPos == 2) {
                    submitDetails();
                }
                else {
                    currPos++;
                    moveRegPage(currPos);
                }
            }
            else if (viewId == R.id.register_player_btnBack) {
                // Back does nothing on page 0, which keeps currPos at 0 or above.
                if(currPos != 0) {
                    currPos--;
                    moveRegPage(currPos);
                }
            }
        }
    }

    /**
     * Maps a view id to its validation message; ids not listed, including the second address
     * field's, yield an empty string.
     */
    private String getErrorMessage(int viewID)
    {
        String errorMessage = "";
        if (viewID == R.id.register_player_etFname) {
            errorMessage = res.getString(R.string.fieldvalidation_fname);
        }
        else if (viewID == R.id.register_player_etLname) {
            errorMessage = res.getString(R.string.fieldvalidation_lname);
        }
        else if (viewID == R.id.register_player_etBday) {
            errorMessage = res.getString(R.string.fieldvalidation_bday);
        }
        else if (viewID == R.id.register_player_etEmailAdd){
            errorMessage = res.getString(R.string.fieldvalidation_email);
        }
        else if (viewID == R.id.register_player_etPsswrd){
            errorMessage = res.getString(R.string.fieldvalidation_password);
        }
        else if (viewID == R.id.register_player_etConfirmPsswrd){
            // The confirm field's message is the mismatch text, matching its validator in
            // setErrors.
            errorMessage = res.getString(R.string.password_notmatch);
        }
        else if (viewID == R.id.register_player_etMobile){
            errorMessage = res.getString(R.string.fieldvalidation_mobileno);
        }
        else if (viewID == R.id.register_player_etCity){
            errorMessage = res.getString(R.string.fieldvalidation_city);
        }
        else if (viewID == R.id.register_player_etAddressOne){
            errorMessage = res.getString(R.string.fieldvalidation_address);
        }
        else if (viewID == R.id.register_player_spinnerCountry){
            errorMessage = res.getString(R.string.fieldvalidation_country);
        }
        return errorMessage;
    }

    /**
     * Attaches a validity check and its message to nine of the text fields; the second address
     * field and the country-code field get none. Messages are resolved once here through
     * getErrorMessage.
     */
    private void setErrors()
    {
        etFname.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isNameValid(etFname.getText().toString());
            }
        }, getErrorMessage(etFname.getId()));

        etLname.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isNameValid(etLname.getText().toString());
            }
        }, getErrorMessage(etLname.getId()));

        // Requires only a non-empty birthday; the date range is enforced by the picker listener
        // and by isAllFieldValid.
        etBday.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isStringValid(etBday.getText().toString());
            }
        }, getErrorMessage(etBday.getId()));

        // Validates the joined country code and number, so the result depends on both fields.
        etMobileNo.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                String mobileNum = etMobileCountryNo.getText().toString() + etMobileNo.getText().toString();
                return FieldValidator.isMobileNumValid(mobileNum);
            }
        }, getErrorMessage(etMobileNo.getId()));

        etAddress1.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isStringValid(etAddress1.getText().toString());
            }
        }, getErrorMessage(etAddress1.getId()));

        etCity.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isCityValid(etCity.getText().toString(), arrValidCities);
            }
        }, getErrorMessage(etCity.getId()));

        etEmail.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isEmailValid(etEmail.getText().toString());
            }
        }, getErrorMessage(etEmail.getId()));

        etPsswrd.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isDesiredPasswdValid(etPsswrd.getText().toString());
            }
        }, getErrorMessage(etPsswrd.getId()));

        // Passes when both password fields hold the same text, including when both are empty.
        etConfirmPsswrd.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                String psswrd = etPsswrd.getText().toString();
                String confirmPsswrd = etConfirmPsswrd.getText().toString();
                return psswrd.equals(confirmPsswrd);
            }
        }, getErrorMessage(etConfirmPsswrd.getId()));
    }


}
