/*
 * Shows the player's photo and name and the number of raffle entries they hold. The entry count is
 * derived from the reward credits in the player's wallet. Player and session token are read in
 * onCreate, views are bound in onCreateView, and onViewCreated sets up the action bar and progress
 * dialog before initViews. The wallet request is sent from initViews. Its callback converts reward
 * credits into whole entries at 1000 credits each. A failed response shows zero, and a connection
 * problem leaves the field unchanged.
 */
package com.tv5.singkopanalo.fragment;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.synoro.qwizard.android.core.SpiceModActionbarActivity;
import com.synoro.qwizard.android.core.SpiceModFragment;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.entity.wallet.PlayerWallet;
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
import com.synoro.qwizard.android.core.utils.image.ImageLoaderUtil;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloApp;

public class RaffleEntryFragment extends SpiceModFragment {
    private static final String TAG = RaffleEntryFragment.class.getSimpleName();

    // View Components
    private View v;
    private ImageView ivPlayer;
    private TextView tvName, tvRaffleEntries;
    /**
     * Built in onViewCreated as non-cancelable; the wallet callback dismisses it only if it is
     * showing.
     */
    private ProgressDialog pgDlg;

    //data
    private Player playerObj;
    private String sessionToken;

    //spice
    private SpiceRestManager restManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read in onCreate so the player and token are ready before initViews draws the name and
        // builds the wallet request.
        playerObj = ((SingkoPanaloApp) getActivity().getApplicationContext()).getPlayer();
        sessionToken = ((SingkoPanaloApp) getActivity().getApplicationContext()).getSessionToken();
        restManager = getSpiceRestManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.fragment_raffleentry, container, false);
        ivPlayer = (ImageView) v.findViewById(R.id.fragment_raffle_ivimage);
        tvName = (TextView) v.findViewById(R.id.fragment_raffle_tvplayername);
        tvRaffleEntries = (TextView) v.findViewById(R.id.fragment_raffle_tvcredit);

        return v;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The host activity must be a SpiceModActionbarActivity for this cast to succeed.
        ActionBar actBar = ((SpiceModActionbarActivity) getActivity()).getSupportActionBar();
        actBar.setTitle(getString(R.string.raffle_fragmenttitle));
        actBar.setLogo(R.mipmap.ic_singkopanalo);
        actBar.setDisplayHomeAsUpEnabled(true);
        actBar.setDisplayShowHomeEnabled(true);

        pgDlg = new ProgressDialog(getActivity());
        pgDlg.setMessage(getString(R.string.home_fragment_pgDlg));
        pgDlg.setCancelable(false);

        initViews();
    }

    private void initViews() {
        // The avatar is passed without a validity check; the person icon is the fallback drawable
        // for the loader.
        ImageLoaderUtil.setImage(getActivity(), playerObj.getAvatar(), ivPlayer,
                R.drawable.ic_person);
        tvName.setText(playerObj.getFname() + " " + playerObj.getLname());

        getWalletCredit();
    }

    //////////////////////////////////////////////////////////////
    //  REQUEST
    //////////////////////////////////////////////////////////////
    private void showPgDlg(String msg) {
        // Null and already-showing checks keep a second call from re-showing the dialog; an
        // invalid message keeps the existing text.
        if (pgDlg != null) {
            if (!pgDlg.isShowing()) {
                if (FieldValidator.isStringValid(msg))
                    pgDlg.setMessage(msg);
                pgDlg.show();
            }
        }
    }

    /**
     * Safe to call when the dialog was never shown, since it dismisses only while showing.
     */
    private void dismissPgDlg() {
        if (pgDlg != null) {
            if (pgDlg.isShowing())
                pgDlg.dismiss();
        }
    }

    /**
     * A new callback is created on each getWalletCredit call, replacing any previous one.
     */
    private ApiCallback listenerGetWallet;

    private void getWalletCredit() {
        LogMe.d(TAG, "getWalletCredit() called");
        listenerGetWallet = new ApiCallback(getActivity()) {
            @Override
            public void onRequestStart() {
                super.onRequestStart();
            }

            @Override
            public void onConnectionProblem() {
                // A connection problem only closes the dialog, leaving the entry count as it was.
                dismissPgDlg();
            }

            @Override
            public void onRequestResponse(RestResponse response) {
                dismissPgDlg();
                if (response.isReqSuccess()) {
                    PlayerWallet wallet = JsonParser.parseToPlayerWallet(response.getResponseMessage());
                    // Only the wallet's "rewards" credits count toward raffle entries.
                    int wCredits = wallet.getWalletCredits("rewards");
                    int entry = 0;
                    // one raffle entry per 1000 reward credits
                    if (wCredits >= 1000) {
                        entry = wCredits / 1000;
                    }
                    tvRaffleEntries.setText(String.valueOf(entry));
                } else {
                    // An unsuccessful response shows zero entries instead of leaving any earlier
                    // value.
                    tvRaffleEntries.setText("0");
                }
            }
        };

        // The wallet request is built from the session token and the player captured in onCreate.
        ApiParams httpParams = ApiParamsFactory.paramsGetWallet(sessionToken, playerObj);
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(),
                ApiTransactionType.PLAYER_RES_GET_WALLET_CREDITS,
                httpParams);

        restManager.performRequest(loader, listenerGetWallet);
    }
}
