/*
 * Shows the player's reward catalogue and lets them redeem an item with their rewards points.
 * Loading runs as a chain: initViews starts the item-list request, whose success fills the list
 * shared with RewardListAdapter and then requests the wallet. The wallet's success stores the
 * points in mCurrTotPts, reveals the main layout and redraws the rows. A row offers a redeem
 * button only when the stored points cover the item's cost; pressing it swaps the list for a
 * details panel whose redeem button sends the claim. Any claim response refreshes the wallet and
 * returns to the list, and a failed load shows a retry layout that clears and reloads.
 */
package com.tv5.singkopanalo.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoro.qwizard.android.core.SpiceModActionbarActivity;
import com.synoro.qwizard.android.core.SpiceModFragment;
import com.synoro.qwizard.android.core.entity.rewards.RewardItem;
import com.synoro.qwizard.android.core.entity.rewards.RewardItems;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.entity.wallet.PlayerWallet;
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
import com.synoro.qwizard.android.core.utils.TimestampCalendarUtil;
import com.synoro.qwizard.android.core.utils.image.ImageLoaderUtil;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloApp;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

public class RewardCatalogueFragment extends SpiceModFragment {
    private static final String TAG = RewardCatalogueFragment.class.getSimpleName();

    private SpiceRestManager restManager;
    private String sessionToken;
    private SingkoPanaloApp appCtx;
    private Player playerObj;

    private View rootView;
    private LinearLayout mLnLoading;
    private LinearLayout mLnRetry;
    private LinearLayout mLnMain;
    private Button mBtnRetry;

    private LinearLayout mLnCurrTokens;
    private TextView tvPlayerName;
    private TextView tvCredit;
    private ImageView ivPlayer;

    //Rewards list
    private ListView mListview;
    /**
     * Its data is the same ArrayList object as arrRewardItems, so items appended to that field
     * appear in the list after notifyDataSetChanged.
     */
    private RewardListAdapter mListAdapter;
    /**
     * Only ever appended to by instantiateRewardItems; the retry button is the only place it is
     * cleared before a reload.
     */
    private ArrayList<RewardItem> arrRewardItems;

    //Redeem item details
    private ScrollView mScvDetails;
    private TextView mTvName;
    private TextView mTvBday;
    private TextView mTvGender;
    private TextView mTvContactNo;
    private TextView mTvAddress;
    private TextView mTvEamil;

    private LinearLayout mLnItemDetails;
    private TextView mTvItemName;
    private TextView mTvItemPts;
    private ImageView mIvItem;

    //Details options
    private RelativeLayout mRlDetailsOptions;
    private Button mBtnCancel;
    private Button mBtnRedeem;

    //ProgressDialog
    private ProgressDialog pgDlg;

    //Listeners
    private ApiCallback listenerGetRewardItemList;
    private ApiCallback listenerClaimItem;
    private ApiCallback listenerGetWallet;

    /**
     * Rewards points from the last successful wallet response. It stays 0 until then, so during
     * the gap between the two requests only items costing 0 or less get a redeem button.
     */
    private int mCurrTotPts = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast throws ClassCastException unless the application object is a SingkoPanaloApp.
        appCtx = (SingkoPanaloApp) getActivity().getApplicationContext();
        restManager = getSpiceRestManager();

        // Token and player are read once here and reused by every request and by the header and
        // details views, so a change made later in the app is not seen by this fragment.
        sessionToken = appCtx.getSessionToken();
        playerObj = appCtx.getPlayer();

        restManager = getSpiceRestManager();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_reward, container, false);

        // Find views
        mLnLoading = (LinearLayout) rootView.findViewById(R.id.fragment_reward_ln_loading);
        mLnRetry = (LinearLayout) rootView.findViewById(R.id.fragment_reward_ln_retry);
        mLnMain = (LinearLayout) rootView.findViewById(R.id.fragment_reward_ln_main);
        mBtnRetry = (Button) rootView.findViewById(R.id.fragment_reward_ln_btnretry);

        mLnCurrTokens = (LinearLayout) rootView.findViewById(R.id.fragment_reward_ln_curr_tokens);
        tvPlayerName = (TextView)rootView.findViewById(R.id.fragment_reward_tvplayername);
        tvCredit = (TextView)rootView.findViewById(R.id.fragment_reward_tvcredit);
        ivPlayer = (ImageView)rootView.findViewById(R.id.fragment_reward_ivimage);

        mListview = (ListView) rootView.findViewById(R.id.fragment_reward_lv_items);

        //reward items details description (Player, Token or item to be redeemed, contact details)
        mScvDetails = (ScrollView) rootView.findViewById(R.id.fragment_reward_redeem_details_scrollview);
        mTvName = (TextView) rootView.findViewById(R.id.fragment_reward_redeem_details_player_name);
        mTvBday = (TextView) rootView.findViewById(R.id.fragment_reward_redeem_details_player_bday);
        mTvGender = (TextView) rootView.findViewById(R.id.fragment_reward_redeem_details_player_gender);
        mTvContactNo = (TextView) rootView.findViewById(R.id.fragment_reward_redeem_details_player_mobileno);
        mTvAddress = (TextView) rootView.findViewById(R.id.fragment_reward_redeem_details_player_address);
        mTvEamil = (TextView) rootView.findViewById(R.id.fragment_reward_redeem_details_player_email);

        mLnItemDetails = (LinearLayout) rootView.findViewById(R.id.fragment_reward_redeem_details_item);
        mTvItemName = (TextView) rootView.findViewById(R.id.fragment_reward_redeem_details_item_name);
        mTvItemPts = (TextView) rootView.findViewById(R.id.fragment_reward_redeem_details_item_pts);
        mIvItem = (ImageView)rootView.findViewById(R.id.fragment_reward_redeem_details_item_iv);

        //reward items details options
        mRlDetailsOptions = (RelativeLayout) rootView.findViewById(R.id.fragment_reward_redeem_details_options);
        mBtnCancel = (Button)rootView.findViewById(R.id.fragment_reward_redeem_details_option_cancel);
        mBtnRedeem = (Button)rootView.findViewById(R.id.fragment_reward_redeem_details_player_redeem);

        return rootView;
}

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ActionBar actBar = ((SpiceModActionbarActivity) getActivity()).getSupportActionBar();
        actBar.setLogo(R.drawable.ic_singkopanalo);
        actBar.setDisplayHomeAsUpEnabled(true);
        actBar.setDisplayShowHomeEnabled(true);

        // Must run after onCreateView, because initViews writes to the views found there and
        // starts the first request.
        initViews();
    }

    private void initViews() {

        // Not cancelable, so the user cannot dismiss it while a claim is being submitted; it is
        // shown and dismissed only by the claim callback.
        pgDlg = new ProgressDialog(getActivity());
        pgDlg.setMessage(getString(R.string.home_fragment_pgDlg));
        pgDlg.setCancelable(false);

        //Populate current tokens layout
        ImageLoaderUtil.setImage(getActivity(), playerObj.getAvatar(), ivPlayer,
                R.drawable.ic_person);
        tvPlayerName.setText(playerObj.getFname() + " " + playerObj.getLname());

        //Set Onclick for options
        ButtonOnClickListener btnOnClick = new ButtonOnClickListener(null);
        mBtnCancel.setOnClickListener(btnOnClick);
        mBtnRetry.setOnClickListener(btnOnClick);

        //Hide details section of layout; only show reward items list
        showRedeemDetails(false, null);

        //Show list of rewards
        mListAdapter = new RewardListAdapter(getActivity());
        // The empty list is handed to the adapter before the request starts, so getCount returns 0
        // instead of failing while loading.
        arrRewardItems = new ArrayList<RewardItem>();
        mListAdapter.setData(arrRewardItems);
        mListview.setAdapter(mListAdapter);

        getRewardItemList();
    }

    private void showLayoutLoading(boolean isShow) {
        // GONE rather than INVISIBLE, so a hidden layout takes no space.
        int vis = (isShow) ? LinearLayout.VISIBLE : LinearLayout.GONE;
        mLnLoading.setVisibility(vis);
    }

    private void showLayoutRetry(boolean isShow) {
        int vis = (isShow) ? LinearLayout.VISIBLE : LinearLayout.GONE;
        mLnRetry.setVisibility(vis);
    }

    private void showLayoutMain(boolean isShow) {
        int vis = (isShow) ? LinearLayout.VISIBLE : LinearLayout.GONE;
        mLnMain.setVisibility(vis);

        // Showing the main layout also hides loading and retry; hiding it leaves them for the
        // caller to set.
        if(isShow) {
            mLnLoading.setVisibility(View.GONE);
            mLnRetry.setVisibility(View.GONE);
        }
    }

    private void showPgDlg(String msg) {
        // Does nothing if the dialog is already showing, so a second call cannot change the
        // message mid-request.
        if (pgDlg != null && !pgDlg.isShowing()) {
            // An invalid msg keeps whatever message the dialog last had.
            if (FieldValidator.isStringValid(msg)) {
                pgDlg.setMessage(msg);
            }
            pgDlg.show();
        }
    }

    private void dismissPgDlg() {
        if (pgDlg != null && pgDlg.isShowing()) {
            pgDlg.dismiss();
        }
    }

    private void getRewardItemList() {
        LogMe.d(TAG, "getRewardItemList() called");
        // Kept in a field and handed to restManager, which calls its methods as the request starts
        // and ends.
        listenerGetRewardItemList = new ApiCallback(getActivity()) {
            @Override
            public void onRequestStart() {
                showLayoutLoading(true);
                super.onRequestStart();
            }

            @Override
            public void onConnectionProblem() {
                // On a connection problem only the retry layout stays visible; its button clears
                // the list and calls this method again.
                showLayoutRetry(true);
                showLayoutLoading(false);
                showLayoutMain(false);
            }

            @Override
            public void onRequestResponse(RestResponse response) {
                if (response.isReqSuccess()) {
                    RewardItems rewardItems = JsonParser.parseToRewardItems(response.getResponseMessage());
                    // Appends the parsed items to arrRewardItems, and the notify then redraws the
                    // rows with the new data.
                    instantiateRewardItems(rewardItems);
                    mListAdapter.notifyDataSetChanged();

                    //Get current credits
                    getWalletCredit();
                } else {
                    showLayoutRetry(true);
                    showLayoutLoading(false);
                    showLayoutMain(false);
                }
            }
        };

        ApiParams httpParams = ApiParamsFactory.paramsGetRewardItemsList(sessionToken);
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType
                        .REWARDS_GET_ITEMS_LIST,
                httpParams);
        restManager.performRequest(loader, listenerGetRewardItemList);
    }

    private void getWalletCredit() {
        LogMe.d(TAG, "getWalletCredit() called");
        listenerGetWallet = new ApiCallback(getActivity()) {
            @Override
            public void onRequestStart() {
                showLayoutLoading(true);
                super.onRequestStart();
            }

            @Override
            public void onConnectionProblem() {
                showLayoutRetry(true);
                showLayoutLoading(false);
                showLayoutMain(false);
            }

            @Override
            public void onRequestResponse(RestResponse response) {
                if (response.isReqSuccess()) {
                    // This is where loading ends on the success path, since showLayoutMain(true)
                    // also hides the loading and retry layouts.
                    showLayoutMain(true);
                    PlayerWallet wallet = JsonParser.parseToPlayerWallet(response.getResponseMessage());

                    // Reads the credits under the "rewards" key; this number decides which rows
                    // get a redeem button.
                    mCurrTotPts = wallet.getWalletCredits("rewards");

                    String pts = String.format(getResources().getString(R.string.reward_fgmt_tv_points_label),
                            String.valueOf(mCurrTotPts));
                    tvCredit.setText(pts);
                    // Redraws the rows so each getView compares the item cost against the new
                    // mCurrTotPts.
                    mListAdapter.notifyDataSetChanged();
                } else {
                    showLayoutRetry(true);
                    showLayoutLoading(false);
                    showLayoutMain(false);
                }
            }
        };

        ApiParams httpParams = ApiParamsFactory.paramsGetWallet(sessionToken, playerObj);
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType
                        .PLAYER_RES_GET_WALLET_CREDITS,
                httpParams);
        restManager.performRequest(loader, listenerGetWallet);
    }

    private void claimRewardItem(String itemName) {
        // Only the progress dialog marks this request, not the loading layout, so the details
        // panel stays visible while it runs.
        listenerClaimItem = new ApiCallback(getActivity()) {

            @Override
            public void onRequestStart() {
                super.onRequestStart();
                showPgDlg(getResources().getString(R.string.progress_submitting_redeem_details));
            }

            @Override
            public void onConnectionProblem() {
                // On a connection problem the details panel stays open, so the user can press
                // redeem again.
                dismissPgDlg();
                super.onConnectionProblem();
            }

            @Override
            public void onRequestResponse(RestResponse restResponse) {
                super.onRequestResponse(restResponse);
                if (restResponse.isReqSuccess()) {

                    String message = getResources().getString(R.string.claim_reward_item_message);
                    // Success shows a confirmation through CustomDlgFragment; a failure shows a
                    // message only when the code equals INSUFFICIENT_CREDITS, and any other
                    // failure code gets no dialog.
                    CustomDlgFragment.showDialog(getActivity(), 1, message, true, false);

                } else {
                    //Show insufficient token dialog
                    if(restResponse.getCode() == ApiStatusCode.INSUFFICIENT_CREDITS.getCode()) {
                        String message = getResources().getString(R.string.claim_reward_item_insufficient_token);
                        CustomDlgFragment.showDialog(getActivity(), 1, message, false, false);
                    }
                }

                // Runs whatever the claim result, so the balance and each row's redeem button
                // reflect the points after the claim; the panel then switches back to the list.
                getWalletCredit();
                showRedeemDetails(false, null);

                dismissPgDlg();
            }
        };

        ApiParams httpParams = ApiParamsFactory.paramsClaimRewardItem(sessionToken, playerObj, itemName);
        SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType
                        .REWARDS_CLAIM,
                httpParams);
        restManager.performRequest(loader, listenerClaimItem);
    }

    /***
     * Show or hide the details of the selected item
     *
     * Set default values for details
     *
     * @param isShow
     */
    private void showRedeemDetails(boolean isShow, RewardItem item) {
        // True swaps the header and list for the details panel and fills it; false hides the panel
        // and shows the list again. Fields are left as they were when item or playerObj is null.
        if(isShow) {
            //Hide the reward list
            mLnCurrTokens.setVisibility(View.GONE);
            mListview.setVisibility(View.GONE);

            mLnItemDetails.setVisibility(View.VISIBLE);
            mScvDetails.setVisibility(View.VISIBLE);
            mRlDetailsOptions.setVisibility(View.VISIBLE);

            //Setup Details values
            if(item != null) {
                // The same points label used in the rows shows the item's cost, e.g.
                // pointsRequired 50 gives the label filled with "50".
                mTvItemName.setText(item.description);
                String itemPts = String.format(getResources().getString(R.string.reward_fgmt_tv_points_label),
                        String.valueOf(item.pointsRequired));
                mTvItemPts.setText(itemPts);
                ImageLoaderUtil.setImage(getActivity(), item.url,
                        mIvItem, R.drawable.ic_singkopanalo);
            }
            if(playerObj != null) {
                mTvName.setText(playerObj.getFname().concat(" ").concat(playerObj.getLname()));
                // The stored birthday is turned into a Calendar and then into display text.
                mTvBday.setText(TimestampCalendarUtil.getFormattedDateFromCalendar(
                        TimestampCalendarUtil.getCalendarFromTimestamp(playerObj.getBday())));
                mTvGender.setText(playerObj.getGender());
                mTvContactNo.setText(playerObj.getMobile());
                mTvAddress.setText(playerObj.getAddress1());
                mTvEamil.setText(playerObj.getEmail());
            }

        } else  {
            //Show only the list
            mLnItemDetails.setVisibility(View.GONE);
            mScvDetails.setVisibility(View.GONE);
            mRlDetailsOptions.setVisibility(View.GONE);

            mLnCurrTokens.setVisibility(View.VISIBLE);
            mListview.setVisibility(View.VISIBLE);
        }
    }

    private void instantiateRewardItems(RewardItems rewardItems) {
        // Reads the raw map from the response. The entry cast is unchecked, so a value that is not
        // a RewardItem fails only when getValue is assigned.
        Iterator it = rewardItems.items.entrySet().iterator();
        while (it.hasNext()) {
            @SuppressWarnings("unchecked")
            Map.Entry<String, RewardItem> pair = (Map.Entry) it.next();
            RewardItem item = pair.getValue();
            // Items are added in the map's iteration order, after anything already in the list.
            this.arrRewardItems.add(item);
            // Each entry is removed from the response's map as it is copied, so the map is empty
            // when the loop ends.
            it.remove();
        }
    }

    /**
     * Renders arrRewardItems as rows and reads the fragment's mCurrTotPts to decide each row's
     * redeem control.
     */
    private class RewardListAdapter extends BaseAdapter {

        private Context ctx;
        private ArrayList<RewardItem> arrRewItems;

        public RewardListAdapter(Context ctx) {
            this.ctx = ctx;
        }

        public void setData (ArrayList<RewardItem> arrRewItems) {
            this.arrRewItems = arrRewItems;
        }

        @Override
        public int getCount() {
            // With no data set, the list has no rows.
            return (arrRewItems != null) ? arrRewItems.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Out-of-range positions or no data give null rather than an exception.
            return (arrRewItems!= null && position >= 0 && position < arrRewItems.size()) ? arrRewItems.get(position) : null;
        }

        @Override
        public long getItemId(int position) {
            // The row position is used as the id, so ids follow list order and are not tied to an
            // item.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder vHolder;

            // A recycled row reuses its ViewHolder from the tag, so findViewById runs only when a
            // row is first inflated.
            if (convertView == null) {
                convertView = LayoutInflater.from(ctx).inflate(R.layout.sp_row_reward_item, null);
                vHolder = new ViewHolder(convertView);
                convertView.setTag(vHolder);
            } else {
                vHolder = (ViewHolder) convertView.getTag();
            }

            // Unlike getItem, this has no bounds check; it relies on the ListView passing
            // positions below getCount.
            RewardItem item = arrRewItems.get(position);

            vHolder.tvTitle.setText(item.description);

            String pts = String.format(getResources().getString(R.string.reward_fgmt_tv_points_label), "" + item.pointsRequired);
            vHolder.tvPoints.setText(pts);
            ImageLoaderUtil.setImage(getActivity(), item.url, vHolder.ivReward,
                    R.drawable.ic_singkopanalo);

            //If Total player pts enough for item | MAKE REDEEM BUTTON VISIBLE else make tv visible
            if(mCurrTotPts >= item.pointsRequired) {
                // Reached when the player's points cover the cost: with 120 points, an item
                // needing 100 shows the button, while one needing 150 takes the else branch and
                // shows its points text.
                vHolder.tvPoints.setVisibility(View.GONE);
                vHolder.btnRedeem.setVisibility(View.VISIBLE);
            } else {
                vHolder.tvPoints.setVisibility(View.VISIBLE);
                vHolder.btnRedeem.setVisibility(View.GONE);
            }

            // A new listener is set on every bind, because a recycled row's button would otherwise
            // still redeem the item it showed before.
            vHolder.btnRedeem.setOnClickListener(new ButtonOnClickListener(item));

            return convertView;
        }

        /**
         * Caches the four child views of one row so binding does not search the layout again.
         */
        class ViewHolder {
            public ImageView ivReward;
            public TextView tvTitle;
            public TextView tvPoints;
            public Button btnRedeem;
            public ViewHolder(View parentView) {
                this.ivReward = (ImageView) parentView.findViewById(R.id.row_item_iv);
                this.tvTitle = (TextView) parentView.findViewById(R.id.row_item_tv_name);
                this.tvPoints = (TextView) parentView.findViewById(R.id.row_item_tv_points);
                this.btnRedeem = (Button) parentView.findViewById(R.id.row_item_btn_redeem);
            }
        }
    }

    /**
     * One handler for all buttons of the fragment, which picks its action from the clicked view's
     * id.
     */
    private class ButtonOnClickListener implements View.OnClickListener {

        /**
         * Null for the cancel and retry buttons; a row's item for row and details redeem buttons.
         */
        private RewardItem item; //Item details of current onClick

        public ButtonOnClickListener(RewardItem item) {
            this.item = item;
        }

        @Override
        public void onClick(View v) {
            final int viewId = v.getId();
            if (viewId == R.id.row_item_btn_redeem) {
                //Show details of item
                //Hide reward items list
                showRedeemDetails(true, item);

                // Gives the details panel's redeem button a listener for this item. Until the
                // first row is pressed, that button has no listener at all.
                mBtnRedeem.setOnClickListener(new ButtonOnClickListener(item));

            } else if (viewId == R.id.fragment_reward_redeem_details_option_cancel) {
                //Show count of player tokens
                showRedeemDetails(false, null);
            } else if (viewId == R.id.fragment_reward_redeem_details_player_redeem){
                // Sends the claim by the item's name, not its description.
                claimRewardItem(item.name);
            } else if (viewId == R.id.fragment_reward_ln_btnretry) {
                // The list is cleared first because instantiateRewardItems only appends, so
                // reloading without this would duplicate every item.
                arrRewardItems.clear();
                getRewardItemList();
            }
        }
    }
}
