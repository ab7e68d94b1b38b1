/*
 * Lets a signed-in player change their password. onCreateView keeps the root view, the player, the
 * session token and the REST manager, and onViewCreated then wires the fields, so that order is
 * needed. On save, the new and confirm fields are checked locally, a confirmation dialog is shown,
 * and only a positive click sends the update request. The callback shows a progress dialog while
 * the request runs and clears the fields on every outcome. On success it stores the new password
 * on the player and shows a success dialog; a bad request shows the server's message, and any
 * other code goes to evaluateUnhandledResponse.
 */
package com.tv5.singkopanalo.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.synoro.qwizard.android.core.SpiceModFragment;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.api.ApiParams;
import com.synoro.qwizard.android.core.http.api.ApiParamsFactory;
import com.synoro.qwizard.android.core.http.api.ApiStatusCode;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.rest.RestCallback;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestOnLoad;
import com.synoro.qwizard.android.core.http.spring.QwSpringRestLoader;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.views.DialogConfirmation;
import com.synoro.qwizard.android.core.views.MtvEdittext;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.activity.HomeActivity;
import com.tv5.singkopanalo.dialogs.DialogHelper;
import com.tv5.singkopanalo.dialogs.MessageResource;

/**
 * Password Update Fragment for {@link HomeActivity}
 * 
 * 
 */
public class PasswordUpdateFragment extends SpiceModFragment {

	private final String TAG = PasswordUpdateFragment.class.getSimpleName();

	/**
	 * Root view kept so that initViews can look up the child views after onCreateView returns.
	 */
	private View v;
	private ProgressDialog pgDlg;
	private Button btnSave;

	private EditText etCurrPsswrd;
	private MtvEdittext etNewPsswrd, etConfirmPsswrd;
	private SpiceRestManager restManager;
	private RestCallback listenerUpdate;
	private Player playerObj;
	/**
	 * Read once when the view is created and sent with every update request from this view.
	 */
	private String sessionToken;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		v = inflater
				.inflate(R.layout.fragment_passwordupdate, container, false);
		// Its entity id and email build the request, and its password is set after a successful
		// update.
		playerObj = ((SingkoPanaloApp) getActivity().getApplicationContext())
				.getPlayer();
		sessionToken = ((SingkoPanaloApp) getActivity().getApplicationContext())
				.getSessionToken();
		restManager = getSpiceRestManager();

		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		((HomeActivity) getActivity()).getSupportActionBar().setTitle(
				getString(R.string.passwordupdatefragment_title));

		initViews();
	}

	private void initViews() {

		// The fragment adds no items to the host's options menu.
		setHasOptionsMenu(false);

		btnSave = (Button) v.findViewById(R.id.passwordupdate_btnSave);
		etCurrPsswrd = (EditText) v
				.findViewById(R.id.passwordupdate_etCurrPsswrd);
		etNewPsswrd = (MtvEdittext) v
				.findViewById(R.id.passwordupdate_etNewPsswrd);
		etConfirmPsswrd = (MtvEdittext) v
				.findViewById(R.id.passwordupdate_etConfirmPsswrd);

		// Save Password
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				savePasswordUpdate();
			}
		});

		String psswrdNotValidMessage = getString(R.string.input_password_invalid);
		String pssrwdNotMatchMessage = getString(R.string.fieldvalidation_password_not_match);

		// Per-field check and message for the new password; the same rule is run again in
		// isAllFieldValid when Save is pressed.
		etNewPsswrd.setValidationError(
				new MtvEdittext.ValidationError() {
					@Override
					public boolean isValid() {
						return FieldValidator
								.isDesiredPasswdValid(etNewPsswrd.getText()
										.toString());
					}
				}, psswrdNotValidMessage);

		// Valid only while the confirm text equals the current new-password text, so it depends on
		// both fields.
		etConfirmPsswrd.setValidationError(
				new MtvEdittext.ValidationError() {
					@Override
					public boolean isValid() {
						String newPsswrd = etNewPsswrd.getText().toString();
						String confirmPsswrd = etConfirmPsswrd.getText()
								.toString();
						return newPsswrd.equals(confirmPsswrd);
					}
				}, pssrwdNotMatchMessage);

	}

	/**
	 * Both fields must first pass the password rule, and only then is equality checked. For
	 * example, new "abc" with confirm "abc" fails the rule and shows INVALID_PASSWORD, while two
	 * valid but different values show PASSWORD_NOT_MATCH. The current-password field is not
	 * checked here and is sent as typed.
	 */
	private boolean isAllFieldValid() {
		boolean isValid = true;

		if (FieldValidator.isDesiredPasswdValid(etNewPsswrd.getText()
				.toString())
				&& FieldValidator.isDesiredPasswdValid(etConfirmPsswrd
						.getText().toString())) {

			if (!etConfirmPsswrd.getText().toString()
					.equals(etNewPsswrd.getText().toString())) {
				LogMe.e(TAG, "isAllFieldValid ERROR password did not match");
				isValid = false;
				DialogHelper.showDlg(getActivity(),
						MessageResource.Type.PASSWORD_NOT_MATCH, false, null);
			}

		} else {
			LogMe.e(TAG, "isAllFieldValid ERROR desired password invalid");
			isValid = false;
			DialogHelper.showDlg(getActivity(),
					MessageResource.Type.INVALID_PASSWORD, false, null);
		}

		return isValid;
	}

	/**
	 * Save PasswordUpdate
	 */
	private void savePasswordUpdate() {

		if (isAllFieldValid()) {
			DialogConfirmation.IDialogOnClickListener dlgConfirmListener = new DialogConfirmation.IDialogOnClickListener() {

				@Override
				public void onPositiveClick() {

					LogMe.d(TAG, "savePasswordUpdate confirmed");

					callRequestUpdatePassword();

				}
			};

			// Uses the text overload with the negative button shown, so the user can cancel before
			// any request is made.
			DialogHelper.showDlg(getActivity(),
					getResources().getString(R.string.password_update_verify),
					true, dlgConfirmListener);

		} else {
			LogMe.e(TAG, "isAllFieldValid() false");
		}

	}

	private void resetFields() {
		etCurrPsswrd.setText("");
		etNewPsswrd.setText("");
		etConfirmPsswrd.setText("");
		// Focus is cleared only from the confirm field.
		etConfirmPsswrd.clearFocus();
	}

	/**
	 * pgDlg is null until the first request, so both checks are needed before dismissing.
	 */
	private void dismissPgDlg() {
		if (pgDlg != null && pgDlg.isShowing()) {
			pgDlg.dismiss();
		}
	}

	private void callRequestUpdatePassword() {
		// A new dialog is made per request; it cannot be cancelled, so it stays up until a
		// callback dismisses it.
		pgDlg = new ProgressDialog(getActivity());
		pgDlg.setCancelable(false);

		// Kept before the fields get reset by the callback
		final String newPassword = etConfirmPsswrd.getText().toString();

		listenerUpdate = new ApiCallback(getActivity()) {

			@Override
			public void onRequestStart() {
				// The base handling runs before the progress message is shown.
				super.onRequestStart();
				pgDlg.setMessage(PasswordUpdateFragment.this.getResources().getString(
						R.string.progress_password_updating));
				pgDlg.show();
			}

			@Override
			public void onConnectionProblem() {
				// Fields are cleared and progress closed before the base class handles the
				// connection problem.
				resetFields();
				dismissPgDlg();

				super.onConnectionProblem();
			}

			@Override
			public void onRequestResponse(RestResponse response) {

				// Runs first on every response, so the field text is gone by the time the branches
				// below run.
				resetFields();

				if (response.isReqSuccess()) {
					// The base response handling runs only for successful requests.
					super.onRequestResponse(response);

					dismissPgDlg();
					DialogHelper.showDlg(
							PasswordUpdateFragment.this.getActivity(),
							MessageResource.Type.PASSWORD_UPDATE_SUCCESS,
							false, new DialogConfirmation.IDialogOnClickListener() {

								@Override
								public void onPositiveClick() {
									etNewPsswrd.setText("");
									etConfirmPsswrd.setText("");
									etCurrPsswrd.setText("");

								}
							});

					// Uses the value captured before the request, because the fields are already
					// empty at this point.
					playerObj.setPassword(newPassword);

					resetFields();
				} else {
					// A bad request is taken as a rejection the user can read, such as a wrong
					// current password, and its message is shown directly.
					if (response.getCode() == ApiStatusCode.BAD_REQUEST
							.getCode()) {
						dismissPgDlg();
						
						DialogHelper.showDlg(PasswordUpdateFragment.this.getActivity(),
								response.getCodeMessage(), false, null);

						resetFields();

					} else {
						dismissPgDlg();
						// Any other failure code goes to the inherited handling.
						evaluateUnhandledResponse(response);
					}
				}
			}
		};

		// A fresh Player carries only what the update needs; the new password is read from the
		// confirm field, which equals the new field after validation.
		Player playerUpdatedPsswrd = new Player();
		playerUpdatedPsswrd.setEntityId(playerObj.getEntityId());
		playerUpdatedPsswrd.setEmail(playerObj.getEmail());
		playerUpdatedPsswrd.setOldPassword(etCurrPsswrd.getText().toString());
		playerUpdatedPsswrd.setPassword(etConfirmPsswrd.getText().toString());
		ApiParams httpParams = ApiParamsFactory.paramsUpdatePlayerPassword(
				playerUpdatedPsswrd, sessionToken);
		SpiceRestOnLoad loader = QwSpringRestLoader
				.createRestLoader(
						getActivity(),
						ApiTransactionType.PLAYER_RES_UPDATE_PASSWORD,
						httpParams);
		// Runs the loader with the callback above; results arrive through listenerUpdate.
		restManager.performRequest(loader, listenerUpdate);
	}
}
