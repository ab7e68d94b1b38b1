/*
 * Shows the signed-in player's profile, first from the player cached in the application object and
 * then from a fresh copy fetched from the server. Views are bound in onCreateView and
 * onViewCreated. The callback is built before the request is sent, so the response can hide the
 * loading panel, show the detail and edit panels, and redraw the fields. A good response also
 * replaces the application's cached player, so later screens and onResume see the refreshed data.
 * The edit button replaces this fragment with the update screen inside the home activity's
 * container.
 */
package com.tv5.singkopanalo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoro.qwizard.android.core.SpiceModFragment;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.api.ApiParams;
import com.synoro.qwizard.android.core.http.api.ApiParamsFactory;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestOnLoad;
import com.synoro.qwizard.android.core.http.spring.QwSpringRestLoader;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.utils.TimestampCalendarUtil;
import com.synoro.qwizard.android.core.utils.image.ImageLoaderUtil;
import com.synoro.qwizard.android.core.utils.view.SpinnerUtil;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.activity.HomeActivity;

public class ProfileFragment extends SpiceModFragment {
    private final String TAG = ProfileFragment.class.getSimpleName();

    //view components
    private View v;
    /**
     * Loading stays in place until the profile callback runs; on either a response or a connection
     * problem it is hidden and the detail and edit panels are shown.
     */
    private View layoutLoading, layoutDetails, layoutEdit;
    private ImageView ivProfilePic;
    private TextView tvFname, tvLname, tvBday, tvGender, tvMobileNo, tvAddress1, tvAddress2,
            tvCountry, tvCity, tvEmail;
    private Button btnEdit;

    //data
    private Player playerObj;
    private String sessionToken;

    //spice
    private SpiceRestManager restManager;
    private ApiCallback listenerGetProfile;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_profile, container, false);
        // Player and session token come from the application object; they feed both the first
        // render in setProfile and the profile request parameters.
        playerObj = ((SingkoPanaloApp) getActivity().getApplicationContext()).getPlayer();
        sessionToken = ((SingkoPanaloApp) getActivity().getApplicationContext()).getSessionToken();
        restManager = getSpiceRestManager();
        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((HomeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.profilefragment_title));
        // Order matters: views must be bound before the callback touches them, and the callback
        // must exist before performRequest is handed it.
        initViews();
        initListeners();
        callGetProfileRequest();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Records on the application which screen is visible each time this fragment resumes.
        SingkoPanaloApp.CURR_SCREEN = SingkoPanaloApp.VisibleScreen.PROFILE;
        // Only the field is refreshed here; the text views change only when setProfile runs again.
        playerObj = ((SingkoPanaloApp) getActivity().getApplicationContext()).getPlayer();
    }

    //////////////////////////////////////////////////////////////
    //  UI
    //////////////////////////////////////////////////////////////
    private void initViews() {
        setHasOptionsMenu(false);

        layoutLoading = v.findViewById(R.id.fragment_profile_layoutLoading);
        layoutDetails = v.findViewById(R.id.fragment_profile_layoutDetails);
        layoutEdit = v.findViewById(R.id.fragment_profile_layoutEdit);

        ivProfilePic = (ImageView) v.findViewById(R.id.profile_ivPic);
        tvFname = (TextView) v.findViewById(R.id.profile_tvFname);
        tvLname = (TextView) v.findViewById(R.id.profile_tvLname);
        tvBday = (TextView) v.findViewById(R.id.profile_tvBday);
        tvGender = (TextView) v.findViewById(R.id.profile_tvGender);
        tvMobileNo = (TextView) v.findViewById(R.id.profile_tvMobile);
        tvAddress1 = (TextView) v.findViewById(R.id.profile_tvAddress1);
        tvAddress2 = (TextView) v.findViewById(R.id.profile_tvAddress2);
        tvCountry = (TextView) v.findViewById(R.id.profile_tvCountry);
        tvCity = (TextView) v.findViewById(R.id.profile_tvCity);
        tvEmail = (TextView) v.findViewById(R.id.profile_tvEmailAdd);
        btnEdit = (Button) v.findViewById(R.id.profile_btnEdit);

        ProfileViewOnClickListener onClickListener = new ProfileViewOnClickListener();
        btnEdit.setOnClickListener(onClickListener);

        // Draws the cached player right away, so fields are filled even if the request later
        // fails.
        setProfile();
    }

    private void setProfile() {
        // The avatar is loaded only when the URL string passes validation; otherwise the image
        // view keeps what the layout gave it.
        if (FieldValidator.isStringValid(playerObj.getAvatar()))
            ImageLoaderUtil.setImage(getActivity(), playerObj.getAvatar(), ivProfilePic, R.drawable.ic_person);
        tvFname.setText(playerObj.getFname());
        tvLname.setText(playerObj.getLname());
        // The birthday is stored as a timestamp, so it is converted to a Calendar and then
        // formatted for display.
        tvBday.setText(TimestampCalendarUtil.getFormattedDateFromCalendar(
                TimestampCalendarUtil.getCalendarFromTimestamp(
                        playerObj.getBday())));
        tvGender.setText(playerObj.getGender());
        tvEmail.setText(playerObj.getEmail());
        tvMobileNo.setText(playerObj.getMobile());
        tvAddress1.setText(playerObj.getAddress1());
        tvAddress2.setText(playerObj.getAddress2());
        // The player's country value is turned into a display name through SpinnerUtil rather than
        // shown raw.
        tvCountry.setText(SpinnerUtil.getCountryName(getActivity(), playerObj.getCountry()));
        tvCity.setText(playerObj.getCity());
    }

    private class ProfileViewOnClickListener
            implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            // Only the edit button uses this listener; the fragment's class name is the tag for
            // the new fragment in the home container.
            if (view.getId() == R.id.profile_btnEdit)
                ((HomeActivity) getActivity()).showFragment(
                        R.id.activity_home_container,
                        new ProfileUpdateFragment(),
                        ProfileUpdateFragment.class.getSimpleName());
        }
    }

    //////////////////////////////////////////////////////////////
    //  REQUEST
    //////////////////////////////////////////////////////////////
    private void initListeners() {
        listenerGetProfile = new ApiCallback(getActivity()) {
            @Override
            public void onConnectionProblem() {
                // On a connection problem the panels are still revealed, showing the cached
                // player.
                layoutLoading.setVisibility(View.GONE);
                layoutDetails.setVisibility(View.VISIBLE);
                layoutEdit.setVisibility(View.VISIBLE);
            }

            @Override
            public void onRequestResponse(RestResponse response) {
                layoutLoading.setVisibility(View.GONE);
                layoutDetails.setVisibility(View.VISIBLE);
                layoutEdit.setVisibility(View.VISIBLE);
                // When the request fails, nothing is parsed and the cached player stays on screen.
                if (response.isReqSuccess()) {
                    super.onRequestResponse(response);
                    Player playerResult = JsonParser.parseToPlayer(response.getResponseMessage());
                    ((SingkoPanaloApp) getActivity().getApplicationContext()).setPlayer(playerResult);
                    playerObj = playerResult;
                    setProfile();
                    LogMe.d(TAG, "listenerGetProfile playerResult" + playerResult.toString());
                }
            }
        };
    }

    private void callGetProfileRequest() {
        // Parameters use the player and token captured in onCreateView, not a fresh read from the
        // application.
        ApiParams httpParams = ApiParamsFactory.paramsGetPlayerProfile(playerObj, sessionToken);
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(),
                ApiTransactionType.PLAYER_RES_GET_INFO,
                httpParams);
        restManager.performRequest(loader, listenerGetProfile);
    }
}
