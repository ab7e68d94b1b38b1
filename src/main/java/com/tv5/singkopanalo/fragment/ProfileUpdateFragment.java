/*
 * Shows the signed-in player's profile in an editable form, validates the edits and saves them
 * through a chain of REST requests. Name, birthday, gender and email are filled in but disabled,
 * while mobile, addresses, city and country stay editable. The avatar can be replaced through a
 * camera-permission check and an image chooser whose result arrives in onActivityResult. Saving
 * sends the modified player; only when a new image was picked does the success callback go on to
 * fetch S3 upload credentials, upload the temp avatar file and reset the profile status, each step
 * started from the previous step's success. The steps share the modified player, the image-changed
 * flag, the stored upload params and one progress dialog.
 */
package com.tv5.singkopanalo.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Spinner;

import com.synoro.qwizard.android.core.SpiceModFragment;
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
import com.synoro.qwizard.android.core.http.spice.SpiceRestRequest;
import com.synoro.qwizard.android.core.http.spring.QwSpringRestLoader;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.utils.StringUtils;
import com.synoro.qwizard.android.core.utils.TimestampCalendarUtil;
import com.synoro.qwizard.android.core.utils.file.FileUtil;
import com.synoro.qwizard.android.core.utils.image.AvatarUtil;
import com.synoro.qwizard.android.core.utils.image.ImageLoaderUtil;
import com.synoro.qwizard.android.core.utils.view.SpinnerUtil;
import com.synoro.qwizard.android.core.utils.view.ToastUtil;
import com.synoro.qwizard.android.core.views.CustomDatePickerDlg;
import com.synoro.qwizard.android.core.views.CustomDatePickerDlgOnSetListener;
import com.synoro.qwizard.android.core.views.DialogCity;
import com.synoro.qwizard.android.core.views.DialogConfirmation;
import com.synoro.qwizard.android.core.views.MtvEdittext;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloActivity;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.activity.HomeActivity;
import com.tv5.singkopanalo.dialogs.DialogHelper;
import com.tv5.singkopanalo.dialogs.MessageResource;
import com.tv5.singkopanalo.util.CheckPermissionUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;

/**
 * Both HomeActivity and SingkoPanaloActivity casts are unchecked, so the hosting activity has to
 * be of both types or the title setup and the return to the profile screen throw
 * ClassCastException.
 */
public class ProfileUpdateFragment extends SpiceModFragment {

    /**
     * Used as the log tag and as the prefix of the date picker's fragment tag.
     */
    private final String 	    TAG = ProfileUpdateFragment.class.getSimpleName();
    private Resources           res;
    private EditText            etFname, etLname, etBday, etEmail, etAddress2;
    private MtvEdittext         etMobileNo, etAddress1, etCity;
    private RadioButton         rbMale, rbFemale;
    private Spinner             spinCountry;
    private Button 			    btnSave;
    private ImageView 		    ivPicAdd, ivProfilePic;
    private View 			    v;
    private ProgressDialog 		pgDlg;
    private SpiceRestManager 	restManager;
    /**
     * playerObj is the application's player read when the view is created; playerObjModified is
     * built on each save and is handed to the application once the server accepts it.
     */
    private Player 			    playerObj, playerObjModified;
    private String		        sessionToken, txtMale, txtFemale;
    /**
     * Written by onActivityResult and read by the profile-update success callback to choose
     * between ending with a success dialog and starting the avatar upload chain.
     */
    private boolean 		    hasChangedImage = false;
    /**
     * Accepted city names from a string-array resource, shared by the save validation and the city
     * field's inline validation.
     */
    private ArrayList<String> 	arrValidCities;

    private SpiceRestRequest request;
    private RestCallback 	listenerUpdateProfile, listenerGetS3Credentials, listenerUploadAvatar,
                            listenerProfileStatusReset;
    /**
     * Built in the S3 credentials callback and kept so a failed upload can be retried with the
     * same params without fetching credentials again.
     */
    private ApiParams 		paramsForUploadingAvatar;

    public ProfileUpdateFragment() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root is kept in v because initViews looks up every widget from it, so onCreateView
        // has to run before initViews.
        v = inflater.inflate(R.layout.fragment_profile_update, container, false);
        // Records in the app-wide static that the profile update screen is the one showing.
        SingkoPanaloApp.CURR_SCREEN = SingkoPanaloApp.VisibleScreen.PROFILE_UPDATE;

        // Token and player are read once here; setFieldValues calls methods on playerObj with no
        // null check, so a missing player would throw when the view is filled.
        sessionToken = ((SingkoPanaloApp) getActivity().getApplicationContext()).getSessionToken();
        playerObj = ((SingkoPanaloApp) getActivity().getApplicationContext()).getPlayer();
        return v;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.profileupdatefragment_title));
        // Keeps the soft keyboard hidden when the screen opens, even though the form has text
        // fields.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        arrValidCities = new ArrayList<String>(Arrays.asList(getResources().getStringArray(R.array.array_ph_city)));

        // Order matters: initViews binds the widgets and sets res, which the callbacks and
        // setFieldValues use, and initAsyncHttpListener creates pgDlg before any request can
        // start.
        initViews();
        initAsyncHttpListener();
        setFieldValues();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Rebinds from the same root view and refills from playerObj, so edits made to the
        // editable fields before the change are replaced by the stored player's values.
        initViews();
        setFieldValues();
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogMe.d(TAG, "ProfileUpdateFragment onActivityResult called");
        super.onActivityResult(requestCode, resultCode, data);
        // The flag takes the chooser's result each time, so a later pick that returns false clears
        // a true left by an earlier pick.
        hasChangedImage = AvatarUtil.handleAvatarChooseIntent(getActivity(), requestCode, resultCode, data);
        if(hasChangedImage) {
            // The preview is replaced only when the temp file exists and has content; the file is
            // fetched again for each use rather than held in a local.
            if(AvatarUtil.getTempAvatarFile(getActivity()) != null && AvatarUtil.getTempAvatarFile(getActivity()).length() > 0) {
                LogMe.d(TAG, "onActivityResult avatar image file: " + AvatarUtil.getTempAvatarFile(getActivity()).getAbsolutePath());
                LogMe.d(TAG, "onActivityResult avatar image file size: " + AvatarUtil.getTempAvatarFile(getActivity()).length());
                ImageLoaderUtil.setImage(getActivity(), AvatarUtil.getTempAvatarFile(getActivity()),
                        ivProfilePic, R.mipmap.ic_singkopanalo);
            }
        }
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // The helper routes the result: a grant opens the avatar chooser, a denial shows a short
        // toast about the camera permission.
        CheckPermissionUtil.checkPermissionResult(requestCode, permissions, grantResults,
                new CheckPermissionUtil.OnPermissionResult() {
                    @Override
                    public void onPermissionGranted() {
                        AvatarUtil.chooseAvatar(getActivity());
                    }

                    @Override
                    public void onPermissionDenied() {
                        ToastUtil.showShortToast(getActivity(),
                                getResources().getString(R.string.permission_request_camera_denied));
                    }
                });
    }
    /**----------------------------------------------------------------------------------------
     * initViews of Major Layout Elements
     *----------------------------------------------------------------------------------------*/
    private void initViews() {
        // Cached for the validators, the callbacks' progress messages and the date and city
        // handlers, which all read it later.
        res = getResources();

        txtMale     = res.getString(R.string.registration_gendermale);
        txtFemale   = res.getString(R.string.registration_genderfemale);

        btnSave 	= (Button) 		v.findViewById(R.id.profile_update_btnSave);
        etFname     = (EditText) 	v.findViewById(R.id.profile_update_etFname);
        etLname 	= (EditText) 	v.findViewById(R.id.profile_update_etLname);
        etEmail 	= (EditText) 	v.findViewById(R.id.profile_update_etEmailAdd);
        etBday 		= (EditText) 	v.findViewById(R.id.profile_update_etBday);
        etMobileNo 	= (MtvEdittext) v.findViewById(R.id.profile_update_etMobile);
        etCity 		= (MtvEdittext) v.findViewById(R.id.profile_update_etCity);
        rbMale 		= (RadioButton) v.findViewById(R.id.profile_update_rb_male);
        rbFemale 	= (RadioButton) v.findViewById(R.id.profile_update_rb_female);
        spinCountry = (Spinner) 	v.findViewById(R.id.register_player_spinnerCountry);
        etAddress1 	= (MtvEdittext) v.findViewById(R.id.profile_update_etAddressOne);
        etAddress2 	= (EditText)    v.findViewById(R.id.profile_update_etAddressTwo);
        spinCountry = (Spinner) 	v.findViewById(R.id.profile_update_spinnerCountry);
        ivProfilePic= (ImageView) 	v.findViewById(R.id.profile_update_ivPic);
        ivPicAdd 	= (ImageView) 	v.findViewById(R.id.profile_update_ivAddPic);

        // One listener instance serves the save button and both image views and dispatches on view
        // id.
        ProfileUpdateOnClickListener onClickListener = new ProfileUpdateOnClickListener();
        btnSave.setOnClickListener(onClickListener);
        ivPicAdd.setOnClickListener(onClickListener);
        ivProfilePic.setOnClickListener(onClickListener);

        // --------------------------------------------------------------------------------
        // B-Day text field
        etBday.setLongClickable(false);
        // Tapping the birthday field opens a date picker instead of the keyboard; long-click is
        // turned off so text cannot be pasted in.
        etBday.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Only the finger lift opens the picker; returning false lets the EditText still
                // run its own touch handling.
                if(event.getAction() == MotionEvent.ACTION_UP) {
                    Calendar cal = Calendar.getInstance();

                    // The picker starts at the player's stored birthday when there is one,
                    // otherwise at the current date.
                    if(playerObj != null && playerObj.getBday() != null) {
                        cal = TimestampCalendarUtil.getCalendarFromTimestamp(playerObj.getBday());
                    }

                    DialogFragment ftDatePicker = CustomDatePickerDlg.getInstance(cal,
                            new CustomDatePickerDlgOnSetListener() {
                                @Override
                                public void onDateSet(Calendar cal) {
                                    // A picked date that fails isBdayValid shows the birthday
                                    // message and leaves the text as it was; a valid one is
                                    // written in the formatted form that callRequestUpdateProfile
                                    // later parses back with getCalendarFromFormattedString.
                                    if(!FieldValidator.isBdayValid(cal)) {
                                        DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_bday), false, null);
                                    } else {
                                        String date = TimestampCalendarUtil.getFormattedDateFromCalendar(cal);
                                        etBday.setText(date);
                                    }
                                }
                            });
                    ftDatePicker.show(getActivity().getSupportFragmentManager(), TAG + "showDatePicker");
                }
                return false;
            }
        });
        // --------------------------------------------------------------------------------
        // Mobile no. field - prefix with "+" when focused while empty
        etMobileNo.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Only an empty field gets the prefix: gaining focus with no text makes it "+",
                // while a field already holding a number is left unchanged.
                if(hasFocus && etMobileNo.getText().toString().isEmpty() &&
                        etMobileNo.getText().toString().equals("") ) {
                    String mobileNoWithPlusChar = "+" + etMobileNo.getText().toString();
                    etMobileNo.append(mobileNoWithPlusChar);
                }
            }
        });
        // --------------------------------------------------------------------------------
        // City text field
        etCity.setLongClickable(false);
        // Like the birthday field, the city is chosen from a dialog list rather than typed, and
        // long-click is off.
        etCity.setOnTouchListener(new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // The lift event is consumed by returning true, so the field's own tap handling
                // does not run for it; other events return false and pass through.
                if(motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    DialogCity.newInstance(getString(R.string.registration_city),
                            getActivity(), new DialogCity.DlgListViewOnItemClick() {
                                @Override
                                public void onItemClick(String cityName) {
                                    // Focus is cleared after the pick, which also ends any editing
                                    // state on the field.
                                    etCity.setText(cityName);
                                    etCity.clearFocus();
                                }

                            }).show();
                    return true;
                } else {
                    return false;
                }
            }
        });
        // --------------------------------------------------------------------------------
        // Prevent newline char in multi-lined edittext fields
        View.OnKeyListener keyListener = new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Enter key events are consumed so the multi-line address fields never receive a
                // newline; all other keys return false and reach the field.
                if(event.getKeyCode() == KeyEvent.KEYCODE_ENTER ){
                    return true;
                }
                return false;
            }
        };
        etAddress1.setOnKeyListener(keyListener);
        etAddress2.setOnKeyListener(keyListener);

        // Runs last because the validators it installs use res and the bound city, address and
        // mobile fields.
        setErrors();
    }

    /**
     * Checks that the dialog exists and is showing before dismissing, so several callbacks and
     * failure paths can call this in any order.
     */
    private void dismissPgDlg() {
        if(pgDlg != null && pgDlg.isShowing()) {
            pgDlg.dismiss();
        }
    }
    /**
     * Fills the fields with the current player's data
     */
    private void setFieldValues() {
        LogMe.d(TAG, "setFieldValues " + playerObj.toString());

        // Identity fields are read-only on this screen; their values are still read back and sent
        // by callRequestUpdateProfile.
        etFname.setEnabled(false);
        etLname.setEnabled(false);
        etBday.setEnabled(false);
        rbMale.setEnabled(false);
        rbFemale.setEnabled(false);
        etEmail.setEnabled(false);

        ImageLoaderUtil.setImage(getActivity(), playerObj.getAvatar(), ivProfilePic, R.drawable.ic_person);

        etFname.setText(playerObj.getFname());
        etLname.setText(playerObj.getLname());
        // The birthday is stored as a timestamp string, converted to a Calendar and then to the
        // same display format the date picker writes.
        etBday.setText(TimestampCalendarUtil.getFormattedDateFromCalendar(
                TimestampCalendarUtil.getCalendarFromTimestamp(playerObj.getBday())));
        etEmail.setText(playerObj.getEmail());
        etMobileNo.setText(playerObj.getMobile());
        etAddress1.setText(playerObj.getAddress1());
        etAddress2.setText(playerObj.getAddress2());
        etCity.setText(playerObj.getCity());

        // Compared case-insensitively with the localised male label; any other value, including
        // the female label, checks the female button, and a null gender would throw.
        if (playerObj.getGender().equalsIgnoreCase(txtMale)) {
            rbMale.setChecked(true);
        } else {
            rbFemale.setChecked(true);
        }

        // The stored country code is turned into a country name and then into that name's position
        // in the country spinner.
        spinCountry.setSelection(
                SpinnerUtil.getArrObjPos(getActivity(),
                        SpinnerUtil.SpinnerType.SPINNER_COUNTRY,
                        SpinnerUtil.getCountryName(getActivity(), playerObj.getCountry()),
                        -1));
    }
    /**
     * Replaces the home container's content with a new ProfileFragment, tagged with its simple
     * class name.
     */
    private void showProfileFragment() {
        ((SingkoPanaloActivity) getActivity()).showFragment(R.id.activity_home_container,
                new ProfileFragment(),
                ProfileFragment.class.getSimpleName());
    }
    /**
     * Sets up the progress dialog and the callbacks of the profile update requests
     */
    private void initAsyncHttpListener() {
        LogMe.d(TAG, "initAsyncHttpListener()");

        // One non-cancelable dialog is shared by all four callbacks; each start sets its own
        // message and shows it, and the chain's middle steps leave it up.
        pgDlg           = new ProgressDialog(getActivity());
        pgDlg.setCancelable(false);

        restManager 	= getSpiceRestManager();

        // Step one of the save chain, started by callRequestUpdateProfile.
        listenerUpdateProfile = new ApiCallback(getActivity()) {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // Recreates the dialog if it has been cleared, since every later step assumes
                // pgDlg is set.
                if(pgDlg == null) {
                    pgDlg = new ProgressDialog(getActivity());
                }
                pgDlg.setMessage(res.getString(R.string.progress_updating_profile));
                pgDlg.show();
            }

            @Override
            public void onConnectionProblem() {
                dismissPgDlg();
                DialogHelper.showDlg(getActivity(), MessageResource.Type.PROFILE_UPDATE_UNSUCCESSFUL, false, null);
            }

            @Override
            public void onRequestResponse(RestResponse result) {
                // The new player is stored in the application before the avatar steps, so the
                // saved details stay in the app even if the upload later fails.
                if(result.isReqSuccess()) {
                    super.onRequestResponse(result);

                    dismissPgDlg();

                    // Profile update saved
                    ((SingkoPanaloApp)getActivity().getApplicationContext()).setPlayer(playerObjModified);

                    if(hasChangedImage) {
                        // A picked image continues the chain with the credentials request, and the
                        // progress dialog is dismissed just before that request shows it again.
                        callRequestObtainAwsCredentials();

                    } else {
                        DialogHelper.showDlg(getActivity(),
                                MessageResource.Type.PROFILE_UPDATE_SUCCESS,
                                false,
                                new DialogConfirmation.IDialogOnClickListener() {
                                    @Override
                                    public void onPositiveClick() {
                                        showProfileFragment();
                                    }
                                });
                    }
                } else {
                    // Failed responses go to the ApiCallback handling inherited by this anonymous
                    // class, then the dialog is closed.
                    evaluateUnhandledResponse(result);
                    dismissPgDlg();
                }
            }
        };

        // Step two: fetches upload credentials, which the response carries as a JSON message.
        listenerGetS3Credentials = new ApiCallback(getActivity()) {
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
            public void onRequestResponse(RestResponse result) {
                String s3UploadCredential = result.getResponseMessage();

                // All three must hold: the request succeeded, the message is non-blank, and the
                // code equals the OK status code; anything else takes the retry branch.
                if(result.isReqSuccess() &&
                        FieldValidator.isStringValid(s3UploadCredential) &&
                        result.getCode() == ApiStatusCode.OK.getCode()) {
                    super.onRequestResponse(result);

                    //-------------------------------------------------------------------
                    // Set AWS S3 Credentials object (in preparation for uploading)
                    AmazonS3Credentials awsObj  = JsonParser.createAwsCredentials(s3UploadCredential);
                    ((SingkoPanaloApp)getActivity().getApplicationContext()).setAwsUploadCredentials(awsObj);

                    //-------------------------------------------------------------------
                    // Upload avatar
                    paramsForUploadingAvatar    = ApiParamsFactory.paramsUploadAvatarToAws(playerObjModified, awsObj, AvatarUtil.getTempAvatarFile(getActivity()));
                    callRequestToUploadAvatar();

                } else {
                    // The profile details are already saved by this point, so the player is stored
                    // again and the user is offered a retry that starts again from the credentials
                    // request.
                    dismissPgDlg();
                    ((SingkoPanaloApp)getActivity().getApplicationContext()).setPlayer(playerObjModified);

                    DialogHelper.showDlg(getActivity(),
                            MessageResource.Type.RETRY_AVATAR_UPLOAD,
                            true,
                            new DialogConfirmation.IDialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    callRequestObtainAwsCredentials();
                                }
                            });
                }
            }
        };

        // Step three: uploads the avatar using paramsForUploadingAvatar.
        listenerUploadAvatar = new ApiCallback(getActivity()) {
            @Override
            public void onRequestStart() {
                super.onRequestStart();

                pgDlg.setMessage(res.getString(R.string.progress_uploading_avatar));
                pgDlg.show();
            }

            @Override
            public void onConnectionProblem() {
                // Avatar Upload Unsuccessful - retry upload only
                dismissPgDlg();
                // A connection failure retries the upload alone with the stored params rather than
                // fetching new credentials.
                DialogHelper.showDlg(getActivity(),
                        MessageResource.Type.RETRY_AVATAR_UPLOAD,
                        true,
                        new DialogConfirmation.IDialogOnClickListener() {
                            @Override
                            public void onPositiveClick() {
                                callRequestToUploadAvatar();
                            }
                        });
            }

            @Override
            public void onRequestResponse(RestResponse result) {
                if(result.isReqSuccess()) {
                    super.onRequestResponse(result);

                    // The progress dialog stays up and the chain moves to the status reset.
                    callResetProfileStatus();

                } else {
                    dismissPgDlg();
                    evaluateUnhandledResponse(result);
                }
            }
        };

        // Step four: resets the profile status after a successful upload.
        listenerProfileStatusReset = new ApiCallback(getActivity()) {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
                // The dialog is shown without a new message, so it keeps the upload message set by
                // the previous step.
                pgDlg.show();
            }

            @Override
            public void onConnectionProblem() {
                dismissPgDlg();
                super.onConnectionProblem();
            }

            @Override
            public void onRequestResponse(RestResponse result) {
                if(result.isReqSuccess()) {
                    super.onRequestResponse(result);
                    dismissPgDlg();

                    // Only after the reset succeeds is the temp avatar copied over the player's
                    // avatar file, so the local copy changes only when the whole chain completed.
                    FileUtil.copy(AvatarUtil.getTempAvatarFile(getActivity()),
                            AvatarUtil.getPlayerAvatarFile(getActivity()));

                    DialogHelper.showDlg(getActivity(),
                            MessageResource.Type.PROFILE_UPDATE_SUCCESS,
                            false,
                            new DialogConfirmation.IDialogOnClickListener() {
                                @Override
                                public void onPositiveClick() {
                                    showProfileFragment();
                                }
                            });

                } else {
                    dismissPgDlg();
                    evaluateUnhandledResponse(result);
                }
            }

        };
    }
    /**
     * Sends the updated player details to the server
     */
    private void callRequestUpdateProfile() {
        LogMe.d(TAG, "callRequestUpdateProfile()");

        // isAllFieldValid shows its own message for the first invalid field, so nothing is sent
        // and no progress dialog appears when it returns false.
        if(isAllFieldValid()) {
            Player playerObjExisting = ((SingkoPanaloApp) getActivity().getApplicationContext()).getPlayer();

            playerObjModified = new Player();
            // A JSON round trip gives a separate Player, so the setters below do not change the
            // application's stored player before the server accepts the update.
            playerObjModified = JsonParser.parseToPlayer(JsonParser.parseFromPlayer(playerObjExisting));

            playerObjModified.setFname(etFname.getText().toString());
            playerObjModified.setLname(etLname.getText().toString());
            // The displayed date is parsed back to a Calendar and stored as a timestamp string,
            // the form setFieldValues reads with getBday.
            playerObjModified.setBday(String.valueOf(TimestampCalendarUtil.getTimestampFromCalendar(
                    TimestampCalendarUtil.getCalendarFromFormattedString(etBday.getText().toString()))));

            // Gender is saved as the localised label text, matching how setFieldValues compares
            // it.
            playerObjModified.setGender(rbMale.isChecked()? txtMale : txtFemale);
            // The spinner position is mapped back to a country code, the reverse of the name
            // lookup in setFieldValues.
            playerObjModified.setCountry(SpinnerUtil.getCountryCode(getActivity(), spinCountry.getSelectedItemPosition()));
            playerObjModified.setCity(etCity.getText().toString());
            playerObjModified.setAddress1(etAddress1.getText().toString());
            playerObjModified.setAddress2(etAddress2.getText().toString());
            playerObjModified.setMobile(etMobileNo.getText().toString());
            playerObjModified.setEmail(etEmail.getText().toString());
            // Every update sends the same fixed registered-from value.
            playerObjModified.setRegisteredFrom("SingkoPanalo");

            LogMe.d(TAG, "updatePlayerProfile playerObj FROM CONTEXT " +
                    ((SingkoPanaloApp) getActivity().getApplicationContext()).getPlayer().toString());
            LogMe.d(TAG, "updatePlayerProfile playerObjModified FROM LOCAL " + playerObjModified.toString());

            // The factory receives both the existing and the modified player along with the
            // session token.
            ApiParams     httpParams  = ApiParamsFactory.paramsUpdatePlayer(
                    playerObjExisting,
                    playerObjModified,
                    sessionToken);
            SpiceRestOnLoad loader    = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType.PLAYER_RES_UPDATE_PROFILE, httpParams);
            // The response reaches listenerUpdateProfile, which drives the rest of the chain.
            restManager.performRequest(loader, listenerUpdateProfile);
        }
    }
    private void callRequestObtainAwsCredentials() {
        // The credentials request needs only the session token.
        ApiParams httpParams = ApiParamsFactory.paramsGetUploadAwsS3Credentials(sessionToken);
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(),
                ApiTransactionType.PLAYER_RES_GET_S3_CREDENTIALS,
                httpParams);

        restManager.performRequest(loader, listenerGetS3Credentials);
    }
    /**
     * Relies on paramsForUploadingAvatar having been built by the credentials callback; both the
     * first call and the retry use that stored value.
     */
    private void callRequestToUploadAvatar() {
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(),
                ApiTransactionType.PLAYER_RES_S3_UPLOAD_AVATAR,
                paramsForUploadingAvatar);

        restManager.performRequest(loader, listenerUploadAvatar);
    }
    private void callResetProfileStatus() {
        // The reset is sent with playerObj, the player read when the view was created, together
        // with the session token.
        ApiParams httpParams = ApiParamsFactory.paramsResetProfile(sessionToken, playerObj);
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType.PROFILE_RESET, httpParams);
        restManager.performRequest(loader, listenerProfileStatusReset);
    }
    /**
     * Validate all fields--All fields checked for data validity. Dialog pop-up if field invalid.
     * @return true if all fields are valid
     */
    private boolean isAllFieldValid() {
        LogMe.d(TAG, "isAllFieldValid()");

        // Checks run in a fixed order and stop at the first failure, so a save attempt shows at
        // most one validation dialog.
        boolean isAllValid  = true;
        String str_email 	= etEmail.getText().toString();
        String str_fname 	= etFname.getText().toString();
        String str_lname 	= etLname.getText().toString();
        String str_address1 = etAddress1.getText().toString();
        String str_address2 = etAddress2.getText().toString();

        // The cleaned text is written back into the fields before checking, so validation and the
        // later save both read it; mobile and city are not cleaned here.
        etEmail.setText(StringUtils.trimMoreThanOneWhiteSpace(str_email));
        etFname.setText(StringUtils.trimMoreThanOneWhiteSpace(str_fname));
        etLname.setText(StringUtils.trimMoreThanOneWhiteSpace(str_lname));
        etAddress1.setText(StringUtils.trimMoreThanOneWhiteSpace(str_address1));
        etAddress2.setText(StringUtils.trimMoreThanOneWhiteSpace(str_address2));

        // First Name
        if(!FieldValidator.isNameValid(etFname.getText().toString())) {
            LogMe.e(TAG, "isAllFieldValid ERROR first name invalid");
            DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_fname), false, null);
            isAllValid		= false;
        }
        // Last Name
        else if(!FieldValidator.isNameValid(etLname.getText().toString())) {
            LogMe.e(TAG, "isAllFieldValid ERROR last name invalid");
            DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_lname), false, null);
            isAllValid		= false;
        }
        // B-day
        else if(!FieldValidator.isStringValid(etBday.getText().toString()) ||
                !FieldValidator.isBdayValid(TimestampCalendarUtil.getCalendarFromFormattedString(etBday.getText().toString()))) {
            LogMe.e(TAG, "isAllFieldValid ERROR birthday invalid");
            DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_bday), false, null);
            isAllValid		= false;
        }
        // Email address
        else if(!FieldValidator.isEmailValid(etEmail.getText().toString())) {
            LogMe.e(TAG, "isAllFieldValid ERROR email invalid");
            DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_email), false, null);
            isAllValid		= false;
        }
        // Mobile no.
        else if(!FieldValidator.isMobileNumValid(etMobileNo.getText().toString())) {
            LogMe.e(TAG, "isAllFieldValid ERROR mobile invalid");
            DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_mobileno), false, null);
            isAllValid		= false;
        }
        // Address 1
        else if(!FieldValidator.isStringValid(etAddress1.getText().toString())) {
            LogMe.e(TAG, "ERROR address");
            DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_address), false, null);
            isAllValid		= false;
        }
        // Country
        else if(!FieldValidator.isCountryValid(spinCountry.getSelectedItem().toString())) {
            LogMe.e(TAG, "isAllFieldValid ERROR country invalid");
            DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_country), false, null);
            isAllValid		= false;
        }
        // City
        else if(!FieldValidator.isCityValid(etCity.getText().toString(), arrValidCities)) {
            LogMe.e(TAG, "isAllFieldValid ERROR city invalid");
            DialogHelper.showDlg(getActivity(), res.getString(R.string.fieldvalidation_city), false, null);
            isAllValid		= false;
        }

        return isAllValid;
    }
    /**
     * Installs inline validation on the three custom fields, using the same checks and messages as
     * isAllFieldValid.
     */
    private void setErrors() {
        etMobileNo.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isMobileNumValid(etMobileNo.getText().toString());
            }
        }, res.getString(R.string.fieldvalidation_mobileno));

        etAddress1.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isStringValid(etAddress1.getText().toString());
            }
        }, res.getString(R.string.fieldvalidation_address));

        etCity.setValidationError(new MtvEdittext.ValidationError() {
            @Override
            public boolean isValid() {
                return FieldValidator.isCityValid(etCity.getText().toString(), arrValidCities);
            }
        }, res.getString(R.string.fieldvalidation_city));
    }
    /**
     * Listener to check button and Layout element actions
     */
    private class ProfileUpdateOnClickListener implements View.OnClickListener {

        @Override
        public void onClick(final View v) {

            // Both image views share one case, so tapping the avatar or its add icon does the same
            // thing.
            switch (v.getId()) {
                case R.id.profile_update_btnSave:
                    callRequestUpdateProfile();
                    break;

                case R.id.profile_update_ivAddPic:
                case R.id.profile_update_ivPic:
                    // The chooser opens at once only when the permission check returns false;
                    // onRequestPermissionsResult opens it after a grant.
                    if(!CheckPermissionUtil.checkCameraPermission(getActivity())) {
                        AvatarUtil.chooseAvatar(getActivity());
                    }

                    break;

            }
        }

    }
}
