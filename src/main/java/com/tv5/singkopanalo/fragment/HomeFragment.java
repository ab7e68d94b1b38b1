/*
 * Runs the home screen of a timed reward game. It syncs the clock, fetches the upcoming reward
 * events, fetches each event's details, and then schedules either a timed multiple-choice question
 * (Q_AND_A) or an audio-detection window (ACR) on one shared Handler. Each posted Runnable is
 * recorded in arrDisplayRunnable or arrFetchRunnable so that clearThreads can cancel it, and
 * scheduled event ids go into arrScheduleEvent so an event is not scheduled twice. Control runs
 * syncTime, getRewardEventsList, evaluateRewardEventList, getRewardEventDetails,
 * evaluateRewardEvent, and then either scheduleDisplayQandA or downloadFingerprintFile followed by
 * scheduleAcrDetection. Closing a question, ending detection, submitting a result or finding
 * nothing upcoming leads back to getRewardEventsList, so the screen keeps following the server's
 * schedule. Times are compared in milliseconds against TimeSynchroniser's NTP-corrected time.
 */
package com.tv5.singkopanalo.fragment;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.v7.app.ActionBar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.synoro.qwizard.android.core.SpiceModActionbarActivity;
import com.synoro.qwizard.android.core.SpiceModFragment;
import com.synoro.qwizard.android.core.entity.game.Answer;
import com.synoro.qwizard.android.core.entity.game.Question;
import com.synoro.qwizard.android.core.entity.programme.ProgrammeStatus;
import com.synoro.qwizard.android.core.entity.rewards.RewardEvent;
import com.synoro.qwizard.android.core.entity.rewards.RewardEventAnswerRequest;
import com.synoro.qwizard.android.core.entity.rewards.RewardEventInfo;
import com.synoro.qwizard.android.core.entity.rewards.RewardEventResponse;
import com.synoro.qwizard.android.core.entity.rewards.RewardType;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.api.ApiParams;
import com.synoro.qwizard.android.core.http.api.ApiParamsFactory;
import com.synoro.qwizard.android.core.http.api.ApiStatusCode;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.http.spice.SpiceRestManager;
import com.synoro.qwizard.android.core.http.spice.SpiceRestOnLoad;
import com.synoro.qwizard.android.core.http.spring.QwSpringRestLoader;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.lars.lib.MediaItemMtv;
import com.synoro.qwizard.android.core.ntp.TimeSynchroniser;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;
import com.synoro.qwizard.android.core.utils.SoundPlayer;
import com.synoro.qwizard.android.core.utils.TimestampCalendarUtil;
import com.synoro.qwizard.android.core.utils.file.FileUtil;
import com.tv5.singkopanalo.ApiCallback;
import com.tv5.singkopanalo.AppConfig;
import com.tv5.singkopanalo.R;
import com.tv5.singkopanalo.SingkoPanaloApp;
import com.tv5.singkopanalo.activity.HomeActivity;
import com.tv5.singkopanalo.util.PostNotifUtil;
import com.tv5.singkopanalo.util.RewardEventInfoComparator;
import com.tv5.singkopanalo.util.SoundDetectUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.io.FilenameUtils;

/**
 * Contains home page.
 *
 */
public class HomeFragment extends SpiceModFragment {

	private static final String TAG = HomeFragment.class.getSimpleName();

	/**
	 * Application object; the session token and player are read from it once in onCreate.
	 */
	private SingkoPanaloApp appCtx;
	
	/**
	 * Root view inflated in onCreateView; initViews finds every widget through it, so it must be
	 * set before onViewCreated runs.
	 */
	private View v;
	private ProgressDialog pgDlg;
	private SoundPlayer sp;
	/**
	 * Options menu captured in onCreateOptionsMenu; until then setRefreshBtnVisibility has nothing
	 * to act on.
	 */
	private Menu optMenus;
	
	// list of Runnables for handlers
	private ArrayList<Runnable> arrDisplayRunnable;
	private ArrayList<Runnable> arrFetchRunnable;
	// list to prevent having multiple runnables for the same reward event
	private ArrayList<String> arrScheduledFetch;
	// list of reward event id's to prevent duplicate rendering
	private ArrayList<String> arrScheduleEvent;
	// used to post and cancel scheduled runnables
	private Handler mHandler;
	
	// a list containing all fetched reward event metadata
	private ArrayList<RewardEventInfo> arrRewardEventInfo;
	// list of acr id's that have been detected
	private ArrayList<String> arrAcrDetected;

	// timer for question display
	private CountDownTimer cdtQuestion;
	/**
	 * Remaining milliseconds shown by the question timer; onTick lowers it by 1000 on each tick
	 * instead of using the tick argument.
	 */
	private long cdtQuestionTickTime;
	// timer for next event display
	private CountDownTimer cdtNextEvent;
	/**
	 * Remaining milliseconds until the next event, lowered by 1000 per tick in the same way as
	 * cdtQuestionTickTime.
	 */
	private long cdtNxtEventTickTime;
	/**
	 * Localised label with a trailing space, so the formatted countdown can be appended directly
	 * with concat.
	 */
	private String labelTimerNxtGame;
	
	// the current option selected. default value = 1
	private String currOptSelected = "1";
	
	// components / widgets
	private LinearLayout layoutLoading;
	private LinearLayout layoutRetry;
	private LinearLayout layoutMain;
	private Button btnRetry;
	
	private LinearLayout layoutAds;
	private ScrollView layoutSvQuestion;
	private LinearLayout layoutQuestion;
	private TextView tvQuestion;
	private TextView tvQuestionTimer;
	private Button btnA;
	private Button btnB;
	private Button btnC;
	private Button btnSubmit;
	
	private LinearLayout layoutFooter;
	private TextView tvFooter;
	
	// network classes
	private SpiceRestManager restManager;
	/**
	 * Clock-sync callback, built once in initListeners; the other listeners below are rebuilt each
	 * time their request is made.
	 */
	private ApiCallback listenerSyncTime;
	private ApiCallback listenerFetchRewardEvents;
	private ApiCallback listenerFetchDetails;
	private ApiCallback listenerDownloadFpa;
	private ApiCallback listenerSubmitAnswer;
	private ApiCallback listenerSubmitDetection;
	
	/**
	 * Read once in onCreate and sent with every reward-event request; it is not re-read
	 * afterwards.
	 */
	private String sessionToken;
	/**
	 * Player sent with every answer and detection submission.
	 */
	private Player playerObj;
	
	public HomeFragment() {
		// Required empty public constructor
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		appCtx = (SingkoPanaloApp) getActivity().getApplicationContext();
		restManager = getSpiceRestManager();
		sessionToken = appCtx.getSessionToken();
		playerObj = appCtx.getPlayer();
		
		// The Handler is created on the thread that runs onCreate, which is the main thread, so
		// every Runnable posted to it may touch views directly.
		mHandler = new Handler();
		// Lists are created only when absent, so a repeated onCreate on the same instance keeps
		// earlier entries such as detected ACR ids.
		if (arrDisplayRunnable == null) {
			arrDisplayRunnable = new ArrayList<Runnable>();
		}
		if (arrFetchRunnable == null) {
			arrFetchRunnable = new ArrayList<Runnable>();
		}
		if (arrScheduledFetch == null) {
			arrScheduledFetch = new ArrayList<String>();
		}
		if (arrScheduleEvent == null) {
			arrScheduleEvent = new ArrayList<String>();
		}
		if (arrAcrDetected == null) {
			arrAcrDetected = new ArrayList<String>();
		}
		if (arrRewardEventInfo == null) {
			arrRewardEventInfo = new ArrayList<RewardEventInfo>();
		}
		
		// initialize sound player
		sp = new SoundPlayer(getActivity());
		labelTimerNxtGame = getResources().getString(R.string.home_fragment_timer_next_event) + " ";
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The root is kept in v because initViews, called later from onViewCreated, looks up
		// widgets through it.
		v = inflater.inflate(R.layout.fragment_home, container, false);
		setHasOptionsMenu(true);
		// Listeners must exist before onViewCreated passes listenerSyncTime to syncTime.
		initListeners();
		return v;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		((HomeActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.app_name));
		// Widgets must be bound before syncTime, because its start callback switches the loading
		// layouts.
		initViews();
		// call time synchroniser API
		syncTime(listenerSyncTime);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		LogMe.d(TAG, "called onCreateOptionsMenu()");
		inflater.inflate(R.menu.home_menu, menu);
		optMenus = menu;
		// The refresh item shows as soon as the menu exists; syncTime and the loading and retry
		// states hide it again.
		setRefreshBtnVisibility(true);
		super.onCreateOptionsMenu(menu, inflater);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean isItemSelected = false;
		
		// Refresh cancels every pending schedule and detection first, so events are rebuilt from a
		// fresh sync instead of being stacked on the old timers.
		if (item != null && item.getItemId() == R.id.action_refresh) {
			clearThreads();
			syncTime(listenerSyncTime);
			isItemSelected = true;
		} else {
			isItemSelected = super.onOptionsItemSelected(item);
		}
		
		return isItemSelected;
	};
	
	@Override
	public void onDestroyView() {
		setRefreshBtnVisibility(false);
		if (sp != null) {
			sp.releaseMediaPlayers();
		}
		// Pending Runnables, timers and outstanding requests are stopped before the view is
		// destroyed, because their callbacks write to this layout's views.
		clearThreads();
		restManager.cancelAllRequests();
		super.onDestroyView();
	}
	
	/**
	 * Release sound detection and remove all threads
	 */
	private void clearThreads() {
		LogMe.d(TAG, "clearThreads called...");
		// The shared detector is released first, so an ACR window in progress stops even though
		// its stop Runnable is about to be removed.
		SoundDetectUtil.getInstance(getActivity().getApplicationContext()).release();

		// Removing each recorded Runnable from mHandler is what cancels it; emptying the list
		// alone would leave it scheduled.
		if (arrFetchRunnable != null) {
			for (Runnable runn : arrFetchRunnable) {
				removeHandlerCallback(runn);
			}
			arrFetchRunnable.clear();
			arrFetchRunnable = new ArrayList<Runnable>();
		}
		if (arrDisplayRunnable != null) {
			for (Runnable runn : arrDisplayRunnable) {
				removeHandlerCallback(runn);
			}
			arrDisplayRunnable.clear();
			arrDisplayRunnable = new ArrayList<Runnable>();
		}
		// Clearing the id lists lets the next fetch schedule the same events again, while
		// arrAcrDetected is kept, so an ACR event already rewarded stays suppressed.
		if (arrScheduledFetch != null) {
			arrScheduledFetch.clear();
		}
		if (arrScheduleEvent != null) {
			arrScheduleEvent.clear();
		}
		if (cdtQuestion != null) {
			cdtQuestion.cancel();
		}
		if (cdtNextEvent != null) {
			cdtNextEvent.cancel();
		}
	}
	
	/**
	 * 
	 * Initialize all views / widgets
	 */
	private void initViews() {
		// The hosting activity is cast to SpiceModActionbarActivity here, just as onViewCreated
		// casts it to HomeActivity.
		ActionBar actBar = ((SpiceModActionbarActivity) getActivity()).getSupportActionBar();
		actBar.setLogo(R.mipmap.ic_singkopanalo);
		actBar.setDisplayHomeAsUpEnabled(true);
		actBar.setDisplayShowHomeEnabled(true);
		
		// initialize components from v
		// layouts
		layoutLoading = (LinearLayout) v.findViewById(R.id.fragment_home_layoutLoading);
		layoutRetry = (LinearLayout) v.findViewById(R.id.fragment_home_layoutRetry);
		layoutMain = (LinearLayout) v.findViewById(R.id.fragment_home_layoutMain);
		// buttons
		btnRetry = (Button) v.findViewById(R.id.fragment_home_btnRetry);
		// loading dialog
		pgDlg = new ProgressDialog(getActivity());
		pgDlg.setMessage(getString(R.string.home_fragment_pgDlg));
		pgDlg.setCancelable(false);
		
		layoutAds = (LinearLayout) v.findViewById(R.id.fragment_home_container_ads);
		layoutSvQuestion = (ScrollView) v.findViewById(R.id.fragment_home_qcontainer_sv);
		layoutQuestion = (LinearLayout) v.findViewById(R.id.fragment_home_qcontainer);
		tvQuestion = (TextView) v.findViewById(R.id.fragment_home_qcontainer_tvquestion);
		tvQuestionTimer = (TextView) v.findViewById(R.id.fragment_home_qcontainer_tvtimer);
		btnA = (Button) v.findViewById(R.id.fragment_home_qcontainer_btn_a);
		btnB = (Button) v.findViewById(R.id.fragment_home_qcontainer_btn_b);
		btnC = (Button) v.findViewById(R.id.fragment_home_qcontainer_btn_c);
		btnSubmit = (Button) v.findViewById(R.id.fragment_home_qcontainer_btn_submit);
		
		layoutFooter = (LinearLayout) v.findViewById(R.id.fragment_home_footer_container);
		tvFooter = (TextView) v.findViewById(R.id.fragment_home_footer_tv);
		
		// Retry returns the screen to the loading state and restarts the whole chain from the
		// clock sync.
		btnRetry.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				layoutLoading.setVisibility(View.VISIBLE);
				layoutRetry.setVisibility(View.GONE);
				layoutMain.setVisibility(View.GONE);
				syncTime(listenerSyncTime);
			}
		});
		
		// set animation for ads area
		layoutAds.setBackgroundResource(R.drawable.bg_ad_banner);
		AnimationDrawable bannerAnim = (AnimationDrawable) layoutAds.getBackground();
		// Each version check guards a call that exists only from that API level; older devices
		// still run the animation, without the fades.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
			bannerAnim.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			bannerAnim.setEnterFadeDuration(400);
			bannerAnim.setExitFadeDuration(400);
		}
		bannerAnim.start();
	}
	
	/**
	 * Show or hide refresh button
	 * @param isVisible
	 */
	public void setRefreshBtnVisibility(boolean isVisible) {
		LogMe.d(TAG, "setRefreshBtnVisibility " + isVisible);
		// Calls made before the options menu exists are ignored.
		if (optMenus != null) {
			MenuItem menuItem = optMenus.findItem(R.id.action_refresh);
			if (menuItem != null) {
				if (isVisible) {
					menuItem.setVisible(true);
				} else {
					menuItem.setVisible(false);
				}
			}
		}
	}
	
	private void showPgDlg(String msg) {
		// The dialog is updated only when it is not already showing, and the message is replaced
		// only when FieldValidator accepts it.
		if (pgDlg != null && !pgDlg.isShowing()) {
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
	
	/**
	 * Each of these three helpers leaves exactly one of the loading, retry and main layouts
	 * visible; the loading and retry states also hide refresh.
	 */
	private void showLayoutLoading() {
		LogMe.d(TAG, "showLayoutLoading called");
		layoutMain.setVisibility(View.GONE);
		layoutRetry.setVisibility(View.GONE);
		layoutLoading.setVisibility(View.VISIBLE);
		setRefreshBtnVisibility(false);
	}
	
	private void showLayoutRetry() {
		LogMe.d(TAG, "showLayoutRetry called");
		layoutMain.setVisibility(View.GONE);
		layoutLoading.setVisibility(View.GONE);
		layoutRetry.setVisibility(View.VISIBLE);
		setRefreshBtnVisibility(false);
	}
	
	private void showLayoutMain() {
		LogMe.d(TAG, "showLayoutMain called");
		layoutMain.setVisibility(View.VISIBLE);
		layoutLoading.setVisibility(View.GONE);
		layoutRetry.setVisibility(View.GONE);
	}
	
	/*
	 * 
	 * Listener classes
	 */
	
	/**
	 * Initialize API listeners
	 */
	private void initListeners() {
		/**
		 * Time synchronization listener
		 */
		listenerSyncTime = new ApiCallback(getActivity()) {
			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLayoutLoading();
			}
			@Override
			public void onConnectionProblem() {
				dismissPgDlg();
				showLayoutRetry();
			}
			@Override
			public void onRequestResponse(RestResponse response) {
				// A failed sync ends in the retry layout only while the clock offset is still 0;
				// once an offset exists, loading goes on with it.
				if (!response.isReqSuccess() && TimeSynchroniser.getInstance().getClockOffset() == 0) {
					dismissPgDlg();
					showLayoutRetry();
				} else {
					super.onRequestResponse(response);
					getRewardEventsList();
				}
			}
		};
		
	}
	
	/*
	 * 
	 * Handler functions
	 */
	
	/**
	 * Synchronize device time with NTP server
	 * @param listenerSyncTime
	 */
	private void syncTime(ApiCallback listenerSyncTime) {
		LogMe.d(TAG, "syncTime() called");
		// Refresh stays hidden while the request is in flight and comes back after a successful
		// event-list fetch.
		setRefreshBtnVisibility(false);
		ApiParams httpParams = ApiParamsFactory.paramsSyncTime(AppConfig.HOST_NTP_SERVER);
		SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType.SYNC_TIME, httpParams);
		restManager.performRequest(loader, listenerSyncTime);
	}
	
	/**
	 * call REST API to get reward event list
	 */
	private void getRewardEventsList() {
		
		// A new callback is built on every call, because this method is re-entered from timers,
		// the auto-fetch and submissions.
		listenerFetchRewardEvents = new ApiCallback(getActivity()) {
			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showLayoutLoading();
			}
			
			@Override
			public void onConnectionProblem() {
				dismissPgDlg();
				showLayoutRetry();
			}
			
			@Override
			public void onRequestResponse(RestResponse response) {
				// On failure, the retry layout replaces the main screen and refresh stays hidden.
				if (response.isReqSuccess()) {
					setRefreshBtnVisibility(true);
					evaluateRewardEventList(response.getResponseMessage());
				} else {
					dismissPgDlg();
					showLayoutRetry();
				}
			}
		};
		
		// Every reload cancels all pending schedules and detection before the new list arrives, so
		// the scheduling that follows starts from an empty arrScheduleEvent.
		clearThreads();
		setRefreshBtnVisibility(false);
		LogMe.d(TAG, "getRewardEventsList() called");
		ApiParams httpParams = ApiParamsFactory.paramsGetRewardsEventList(sessionToken, "upcoming");
		SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType.REWARD_EVENT_GET_LIST, httpParams);
		restManager.performRequest(loader, listenerFetchRewardEvents);
	}
	
	/**
	 * Evaluates list set of reward events
	 * @param responseMsg
	 */
	private void evaluateRewardEventList(String responseMsg) {
		
		LogMe.d(TAG, "evaluateRewardEventList called");
		// The screen resets to the banner with no timer or footer before parsing, and each branch
		// below then sets the footer itself.
		showLayoutMain();
		showBannerAds(true);
		showTimerForNextEvent(false);
		showFooter(false, "");
		
		if (FieldValidator.isStringValid(responseMsg)) {
			// The parsed list replaces the field, which showTimerForNextEvent reads as well.
			arrRewardEventInfo = JsonParser.parseToRewardEventInfoList(responseMsg);
			if (arrRewardEventInfo != null && arrRewardEventInfo.size() > 0) {
				
				boolean hasNoNextRewardEvents = true;
				// Sorted with RewardEventInfoComparator before both the countdown and the
				// scheduling pass walk it.
				Collections.sort(arrRewardEventInfo, new RewardEventInfoComparator());
				showTimerForNextEvent(true);
				
				for (int i=0; i<arrRewardEventInfo.size(); i++) {
					
					RewardEventInfo rewardEventInfo = arrRewardEventInfo.get(i);
					long currTime = TimeSynchroniser.getInstance().getNtpTime();
					long startTime = Long.valueOf(rewardEventInfo.getStartTime());
					long endTime = Long.valueOf(rewardEventInfo.getEndTime());
					
					// Only PUBLISHED events that are not yet scheduled count. A Q_AND_A event
					// qualifies only up to its start instant, while an ACR event qualifies until
					// its end, so a programme already on air still gets detection. Example: at
					// currTime 1000, a Q_AND_A starting at 900 is skipped, but an ACR running from
					// 900 to 5000 has its details fetched.
					if (rewardEventInfo.getStatus().equals(ProgrammeStatus.PUBLISHED)
							&& !arrScheduleEvent.contains(rewardEventInfo.getId())) {
						LogMe.d(TAG, "evaluateRewardEventList called, id: " + rewardEventInfo.getId() 
								+ " __status: " + rewardEventInfo.getStatus().toString() 
								+ " __currTime: " + currTime + " __startTime: " + startTime + " __endTime: " + endTime);
						if (rewardEventInfo.getType().equals(RewardType.Q_AND_A) && currTime <= startTime) {
							hasNoNextRewardEvents = false;
							getRewardEventDetails(rewardEventInfo);
						} else if (rewardEventInfo.getType().equals(RewardType.ACR) && currTime < endTime) {
							hasNoNextRewardEvents = false;
							getRewardEventDetails(rewardEventInfo);
						}
					}
				}
				// With nothing left to schedule, the screen shows the no-event footer and polls
				// again in five minutes.
				if (hasNoNextRewardEvents) {
					showFooter(true, getResources().getString(R.string.home_fragment_no_event));
					scheduleAutoFetchFiveMins();
				}
				
			} else {
				showFooter(true, getResources().getString(R.string.home_fragment_no_event));
				scheduleAutoFetchFiveMins();
			}
		} else {
			// An empty or invalid response shows the message but posts no auto-fetch; a reload
			// then comes from refresh, retry or another flow.
			showFooter(true, getResources().getString(R.string.home_fragment_no_event));
		}
	}
	
	/**
	 * Gets details of a reward event
	 * @param rewardEventInfo
	 */
	private void getRewardEventDetails(final RewardEventInfo rewardEventInfo) {

		LogMe.d(TAG, "getRewardEventDetails id: " + rewardEventInfo.getId());
		listenerFetchDetails = new ApiCallback(getActivity()) {
			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}
			@Override
			public void onConnectionProblem() {
				// A connection failure for any single event switches the whole screen to the retry
				// layout.
				showLayoutRetry();
			}
			@Override
			public void onRequestResponse(RestResponse response) {
				if (response.isReqSuccess()) {
					super.onRequestResponse(response);
					if (FieldValidator.isStringValid(response.getResponseMessage())) {
						RewardEvent rewardEvent = JsonParser.parseToRewardEvent(response.getResponseMessage());
						evaluateRewardEvent(rewardEvent);
					}
				} else {
					showLayoutRetry();
				}
			}
		};
		
		// A RewardEvent carrying only the id is handed to the params factory for the details
		// request.
		RewardEvent rewardEvent = new RewardEvent();
		rewardEvent.setId(rewardEventInfo.getId());
		
		ApiParams httpParams = ApiParamsFactory.paramsGetRewardEventDetails(sessionToken, rewardEvent);
		SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType.REWARDS_EVENT_GET_DETAILS, httpParams);
		restManager.performRequest(loader, listenerFetchDetails);
	}
	
	/**
	 * Evaluates details of a reward event
	 * @param rewardEvent
	 */
	private void evaluateRewardEvent(RewardEvent rewardEvent) {

		long startTime = Long.valueOf(rewardEvent.getStartTime());
		long endTime = Long.valueOf(rewardEvent.getEndTime());
		long currTime = TimeSynchroniser.getInstance().getNtpTime();
		// The reminder time, five minutes (300000 ms) before start. Example: a start of 1,000,000
		// gives 700,000.
		long preFiveMinsStart = startTime-300000L;
		
		LogMe.d(TAG, "evaluateRewardEvent called, status: " + rewardEvent.getStatus().toString() 
				+ " currTime: " + currTime + " startTime: " + startTime + " endTime: " + endTime);
		
		// Rechecked here because the id may have been scheduled between the list pass and this
		// response arriving.
		if (!arrScheduleEvent.contains(rewardEvent.getId())) {
			
			boolean hasUpcomingGame = false;
			
			// Branch order matters. An ACR event that was already detected fails the second test
			// and falls into the third, which shows the duplicate footer instead of downloading
			// the fingerprint again.
			if (rewardEvent.getType().equals(RewardType.Q_AND_A) && currTime <= startTime) {
				hasUpcomingGame = true;
				scheduleDisplayQandA(rewardEvent);
			} else if (rewardEvent.getType().equals(RewardType.ACR) && currTime < endTime
					&& !arrAcrDetected.contains(rewardEvent.getId())) {
				hasUpcomingGame = true;
				downloadFingerprintFile(rewardEvent);
			} else if (arrAcrDetected.contains(rewardEvent.getId())) {
				clearScreen();
				showBannerAds(true);
				showFooter(true, getResources().getString(R.string.home_fragment_acr_detection_duplicate));
			}
			
			// schedule a notification 5 mins before the event
			if (hasUpcomingGame && currTime <= preFiveMinsStart) {
				LogMe.d(TAG, "evaluateRewardEvent called schedule notification");
				String notifTitle = getResources().getString(R.string.app_name);
				String notifMsg = getResources().getString(R.string.notif_event_will_start_msg);
				PostNotifUtil.scheduleNotification(appCtx, (int) preFiveMinsStart, notifTitle, notifMsg, preFiveMinsStart);
			}
		}
	}

	/**
	 * Schedule auto fetch from home API again after 5 mins (300K)
	 */
	private void scheduleAutoFetchFiveMins() {
		LogMe.d(TAG, "evaluateRewardEventList scheduled auto fetch again");
		// The Runnable is added to arrFetchRunnable before posting so clearThreads can cancel it;
		// the delay of 300000 ms is five minutes.
		Runnable runnAutoFetch = new Runnable() {
			@Override
			public void run() {
				LogMe.d(TAG, "evaluateRewardEventList scheduled auto fetch executed");
				// Re-entering getRewardEventsList clears all schedules, this one included.
				getRewardEventsList();
			}
		};
		arrFetchRunnable.add(runnAutoFetch);
		mHandler.postDelayed(runnAutoFetch, 300000L);
	}
	
	/**
	 * Schedules a display for a Q&A reward event
	 * @param rewardEvent
	 */
	private void scheduleDisplayQandA(final RewardEvent rewardEvent) {
		
		long currTime = TimeSynchroniser.getInstance().getNtpTime();
		long startTime = Long.valueOf(rewardEvent.getStartTime());
		// Events that are not time-sensitive get a fixed two-minute window (120000 ms); otherwise
		// the first question's duration sets the window.
		final long duration;
		if (!rewardEvent.isTimeSensitive()) {
			duration = 120000L;
		} else {
			duration = rewardEvent.getQuestions().get(0).getDuration();
		}
		
		// Opens the question and hides the banner, footer and refresh item while it is on screen.
		Runnable runnDisplay = new Runnable() {
			@Override
			public void run() {
				clearScreen();
				showFooter(false, "");
				showBannerAds(false);
				displayQuestion(rewardEvent, duration);
				setRefreshBtnVisibility(false);
			}
		};
		// Closes the question when the window ends, answered or not, and reloads the list to
		// schedule the next event.
		Runnable runnClearQuestion = new Runnable() {
			@Override
			public void run() {
				clearScreen();
				showFooter(false, "");
				showBannerAds(true);
				getRewardEventsList();
			}
		};
		
		// Both Runnables are recorded even when neither branch below posts them; unposted ones are
		// simply dropped by the next clearThreads.
		arrDisplayRunnable.add(runnDisplay);
		arrDisplayRunnable.add(runnClearQuestion);
		
		// Example: a start 60000 ms after currTime with a 120000 ms window posts the display at
		// 60000 and the clear at 180000. If currTime is already past startTime, nothing is posted
		// and the id is not recorded.
		if (currTime < startTime) {
			arrScheduleEvent.add(rewardEvent.getId());
			long delay = startTime - currTime;
			mHandler.postDelayed(runnDisplay, delay);
			mHandler.postDelayed(runnClearQuestion, delay + duration);
		} else if (currTime == startTime) {
			arrScheduleEvent.add(rewardEvent.getId());
			mHandler.postDelayed(runnDisplay, 0);
			mHandler.postDelayed(runnClearQuestion, duration);
		}
	}
	
	/**
	 * Download fingerprint file for ACR detection use
	 * @param rewardEvent
	 */
	private void downloadFingerprintFile(final RewardEvent rewardEvent) {
		listenerDownloadFpa = new ApiCallback(getActivity()) {
			@Override
			public void onRequestStart() {
				super.onRequestStart();
			}
			
			@Override
			public void onConnectionProblem() {
				showLayoutRetry();
			}
			
			@Override
			public void onRequestResponse(RestResponse response) {
				if (response.isReqSuccess()) {
					super.onRequestResponse(response);
					scheduleAcrDetection(rewardEvent);
				} else {
					showLayoutRetry();
				}
			}
		};
		
		// The fingerprint is cached in the app cache directory under the name extracted from its
		// URL, so a later reload can reuse it.
		String fpaFilename = rewardEvent.extractFpaFilename(rewardEvent.getFingerprintUrl());
		File cacheDir = FileUtil.getAppCacheDirectory(getActivity());
		File tempFpa = new File(cacheDir, fpaFilename);
		try {
			// A zero-length file left over from an earlier attempt is deleted so that it is
			// downloaded again.
			if (tempFpa != null && tempFpa.exists() && tempFpa.length() <= 0) {
				tempFpa.delete();
			}
			// Creating the empty file first gives the download its target, and the success
			// callback then schedules detection; an existing non-empty file skips the network and
			// schedules at once.
			if (!tempFpa.exists() && tempFpa.createNewFile()) {
				ApiParams httpParams = ApiParamsFactory.paramsDownloadFile(rewardEvent.getFingerprintUrl(), tempFpa);
				SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType.DOWNLOAD_FILE_FROM_SRC_URL, httpParams);
				restManager.performRequest(loader, listenerDownloadFpa);
				LogMe.d(TAG, "downloadFingerprintFile called: " + tempFpa.getAbsolutePath());
			} else if (tempFpa.exists()) {
				scheduleAcrDetection(rewardEvent);
			}
		} catch (Exception e) {
			LogMe.e(TAG, "downloadFingerprintFile ERROR: " + e.toString());
		}
		
	}
	
	/**
	 * Schedule ACR detection during onAir
	 * @param rewardEvent
	 */
	private void scheduleAcrDetection(final RewardEvent rewardEvent) {
		
		long startTime = Long.valueOf(rewardEvent.getStartTime());
		long endTime = Long.valueOf(rewardEvent.getEndTime());
		long currTime = TimeSynchroniser.getInstance().getNtpTime();
		
		// Runs when the programme starts: shows the detecting footer, installs a listener on the
		// shared SoundDetectUtil and starts matching against this event's single fingerprint.
		Runnable runnStartDetect = new Runnable() {
			@Override
			public void run() {
				clearScreen();
				showBannerAds(true);
				showFooter(true, getResources().getString(R.string.home_fragment_txt_detecting));
				setRefreshBtnVisibility(false);
				
				SoundDetectUtil.OnDetectionListener listener = new SoundDetectUtil.OnDetectionListener() {	
					@Override
					public void onStartDetection() {}
					@Override
					public void onSoundDetected(String name, long time, long position) {
						// A match counts only when the detected name equals the show title, which
						// is also set as the media item's title below, and the event has not been
						// rewarded already.
						if (arrAcrDetected != null 
								&& !arrAcrDetected.contains(rewardEvent.getId())
								&& name.equals(rewardEvent.getShowTitle())) {
							
							// submit reward answer to server for ACR
							RewardEventAnswerRequest rewAnsRequest = new RewardEventAnswerRequest();
							rewAnsRequest.setType(Question.Type.MULTIPLE_CHOICE);
							rewAnsRequest.setQuestionId(1); // default
							// ACR submissions carry currOptSelected as the answer, the same field
							// the question buttons set.
							rewAnsRequest.setAnswer(currOptSelected);
							rewAnsRequest.setTimestamp(String.valueOf(TimeSynchroniser.getInstance().getNtpTime()));
							submitRewardAcrDetection(rewardEvent, rewAnsRequest);
						}
						// Detection stops after the first callback, matched or not.
						SoundDetectUtil.getInstance(appCtx).stopDetection();
					}
					@Override
					public void onStopDetection() {}
				};
				
				// The new listener is installed and any running detection stopped before detection
				// restarts with this event's metadata.
				SoundDetectUtil.getInstance(appCtx).setListener(listener);
				SoundDetectUtil.getInstance(appCtx).stopDetection();
				String fpaFilename = rewardEvent.extractFpaFilename(rewardEvent.getFingerprintUrl());
				// The media id is the fingerprint filename without its extension, taken with
				// commons-io getBaseName.
				String id = FilenameUtils.getBaseName(fpaFilename);
				String title = rewardEvent.getShowTitle();
				String artist = "TV5";
				
				MediaItemMtv mediaItemMtv = new MediaItemMtv();
				mediaItemMtv.setId(id);
				mediaItemMtv.setFingerprintLocalFilename(fpaFilename);
				mediaItemMtv.setTitle(title);
				mediaItemMtv.setArtistName(artist);
				ArrayList<MediaItemMtv> arrMetadata = new ArrayList<MediaItemMtv>();
				arrMetadata.add(mediaItemMtv);
				
				LogMe.d(TAG, "startDetection: " + fpaFilename + " title: " + title);
				SoundDetectUtil.getInstance(appCtx).startDetection(arrMetadata);
			}
		};
		
		// Ends the detection window at the programme's end and reloads the list.
		Runnable runnStopDetect = new Runnable() {
			@Override
			public void run() {
				SoundDetectUtil.getInstance(appCtx).stopDetection();
				showFooter(false, "");
				showBannerAds(true);
				getRewardEventsList();
			}
		};
		
		arrDisplayRunnable.add(runnStartDetect);
		arrDisplayRunnable.add(runnStopDetect);
		// Both delays are measured from now: start waits until startTime and stop until endTime.
		// Example: a start 10 minutes ahead and an end 40 minutes ahead post at 600000 and 2400000
		// ms. A programme already on air starts detection at once; one that has ended posts
		// nothing.
		if (currTime < startTime) {
			arrScheduleEvent.add(rewardEvent.getId());
			long delay = startTime - currTime;
			long duration = endTime - currTime;
			mHandler.postDelayed(runnStartDetect, delay);
			mHandler.postDelayed(runnStopDetect, duration);
			
		} else if (currTime >= startTime && currTime < endTime) {
			arrScheduleEvent.add(rewardEvent.getId());
			long duration = endTime - currTime;
			mHandler.postDelayed(runnStartDetect, 0);
			mHandler.postDelayed(runnStopDetect, duration);
		}
	}
	
	/**
	 * Submit question answer to server
	 * @param rewardEvent
	 * @param rewAnsRequest
	 */
	private void submitRewardEventAnswer(final RewardEvent rewardEvent, final RewardEventAnswerRequest rewAnsRequest) {
		
		LogMe.d(TAG, "submitRewardEventAnswer called");
		listenerSubmitAnswer = new ApiCallback(getActivity()) {
			
			@Override
			public void onRequestStart() {
				super.onRequestStart();
				// The progress dialog blocks the screen from request start until one of the two
				// callbacks below dismisses it.
				showPgDlg("");
			}
			
			@Override
			public void onConnectionProblem() {
				dismissPgDlg();
				super.onConnectionProblem();
			}
			
			@Override
			public void onRequestResponse(RestResponse response) {
				dismissPgDlg();
				if (response.isReqSuccess()) {
					super.onRequestResponse(response);
					
					// All three options return to the unselected red background.
					btnA.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
					btnB.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
					btnC.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
					
					RewardEventResponse rewardEventResponse = JsonParser.parseToRewardEventResponse(response.getResponseMessage());
					String pointsEarned = String.valueOf(rewardEventResponse.getEarnedTokens());
					String message = getMessageDisplay(rewardEvent.getType(), rewardEventResponse.isCorrect(), pointsEarned, rewardEvent.getShowTitle());
					// Plays the chime for a correct answer and the buzzer otherwise, at 75%
					// volume.
					int soundRawId = rewardEventResponse.isCorrect() ? R.raw.qwizard_chime : R.raw.qwizard_buzzer;
					sp.playSound(soundRawId, false, 0.75f, 0.75f);
					CustomDlgFragment.showDialog(getActivity(), 
							1, message, rewardEventResponse.isCorrect(), true);
				}
				
				// Runs on success and on error responses alike: the question closes and the list
				// reloads, which also cancels the pending clear Runnable.
				clearScreen();
				showBannerAds(true);
				showTimerForNextEvent(false);
				getRewardEventsList();
			}
			
		};
		
		long answerTimestamp = Long.valueOf(rewAnsRequest.getTimestamp());
		long startTime = Long.valueOf(rewardEvent.getStartTime());
		// Answers stamped at or before the start are sent with the start time instead. Example:
		// with start 5000, an answer stamped 4980 is submitted as 5000.
		if (answerTimestamp <= startTime) {
			rewAnsRequest.setTimestamp(String.valueOf(startTime));
		}
		
		ApiParams httpParams = ApiParamsFactory.paramsSubmitRewardEventAnswer(sessionToken, rewardEvent, playerObj, rewAnsRequest);
		SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType.REWARDS_EVENT_SUBMIT_ANSWER, httpParams);
		restManager.performRequest(loader, listenerSubmitAnswer);
	}
	
	/**
	 * Submit acr detection to server
	 * @param rewardEvent
	 * @param rewAnsRequest
	 */
	private void submitRewardAcrDetection(final RewardEvent rewardEvent, final RewardEventAnswerRequest rewAnsRequest) {
		
		LogMe.d(TAG, "submitRewardAcrDetection called");
		listenerSubmitDetection = new ApiCallback(getActivity()) {
			
			@Override
			public void onRequestStart() {
				super.onRequestStart();
				showPgDlg("");
			}
			
			@Override
			public void onConnectionProblem() {
				dismissPgDlg();
				super.onConnectionProblem();
			}
			
			@Override
			public void onRequestResponse(RestResponse response) {
				dismissPgDlg();
				// The screen is reset before the result is examined, and every response ends with
				// the reload below.
				clearScreen();
				showBannerAds(true);
				showTimerForNextEvent(false);
				
				if (response.isReqSuccess()) {
					super.onRequestResponse(response);
					// Recording the id keeps this event from being downloaded or detected again in
					// later reloads on this instance.
					arrAcrDetected.add(rewardEvent.getId());
					
					RewardEventResponse rewardEventResponse = JsonParser.parseToRewardEventResponse(response.getResponseMessage());
					String pointsEarned = String.valueOf(rewardEventResponse.getEarnedTokens());
					// ACR passes true for correctness, so the watching message is always chosen.
					String message = getMessageDisplay(rewardEvent.getType(), true, pointsEarned, rewardEvent.getShowTitle());
					CustomDlgFragment.showDialog(getActivity(), 
							1, message, rewardEventResponse.isCorrect(), false);
				} else if (response.getCode() == ApiStatusCode.ANSWER_DUPLICATE.getCode()) {
					arrAcrDetected.add(rewardEvent.getId());
					showFooter(true,  getResources().getString(R.string.home_fragment_acr_detection_duplicate));
				}
				
				getRewardEventsList();
			}
		};
		
		ApiParams httpParams = ApiParamsFactory.paramsSubmitRewardEventAnswer(sessionToken, rewardEvent, playerObj, rewAnsRequest);
		SpiceRestOnLoad loader = QwSpringRestLoader.createRestLoader(getActivity(), ApiTransactionType.REWARDS_EVENT_SUBMIT_ANSWER, httpParams);
		restManager.performRequest(loader, listenerSubmitDetection);
	}
	
	/**
	 * Return localized message output for type of reward event
	 * @param type
	 * @param isCorrect
	 * @param pts
	 * @param title
	 * @return
	 */
	private String getMessageDisplay(RewardType type, boolean isCorrect, String pts, String title) {
		// ACR events get a watching message naming the show. Q&A events get the earned-points
		// text, the empty-points text when pts is "0", or the wrong-answer text.
		String msg = "";
		if (type.equals(RewardType.ACR)) {
			msg = String.format(getResources().getString(R.string.home_fragment_pts_watching_earned_msg), pts, title);
			// Zero tokens switch to the message variant that carries no points count.
			if (FieldValidator.isStringValid(pts) && pts.equalsIgnoreCase("0")) {
				msg = String.format(getResources().getString(R.string.home_fragment_pts_watching_msg), title);
			}
		} else {
			if (isCorrect) {
				msg = String.format(getResources().getString(R.string.home_fragment_pts_earned_msg), pts);
				if (FieldValidator.isStringValid(pts) && pts.equalsIgnoreCase("0")) {
					msg = getResources().getString(R.string.home_fragment_pts_empty_msg);
				}
			} else {
				msg = getResources().getString(R.string.home_fragment_answer_wrong);
			}
		}
		return msg;
	}
	
	/**
	 * Remove Runnable from mHandler if any
	 * @param runnable
	 */
	private void removeHandlerCallback(Runnable runnable) {
		if (mHandler != null && runnable != null) {
			// removeCallbacks drops every pending post of this Runnable on mHandler.
			mHandler.removeCallbacks(runnable);
		}
	}

	/*
	 * 
	 * 	Set up screen banners or modal popups
	 */
	
	/**
	 * Shows / hides footer and sets message if layout is visible
	 * @param isShowFooter
	 * @param msg
	 */
	private void showFooter(boolean isShowFooter, String msg) {
		// Hiding the footer also empties its text.
		if (isShowFooter) {
			layoutFooter.setVisibility(View.VISIBLE);
			tvFooter.setText(msg);
		} else {
			layoutFooter.setVisibility(View.GONE);
			tvFooter.setText("");
		}
	}
	
	/**
	 * Shows / hides banner ads area
	 * @param isShowAds
	 */
	@SuppressLint("NewApi")
	private void showBannerAds(boolean isShowAds) {
		if (isShowAds) {
			layoutAds.setVisibility(View.VISIBLE);
		} else {
			layoutAds.setVisibility(View.GONE);
		}
	}
	
	/**
	 * Show timer for next event that starts after current time
	 * @param isShowTimer
	 */
	private void showTimerForNextEvent(boolean isShowTimer) {
		
		if (isShowTimer) {
			if (arrRewardEventInfo != null && arrRewardEventInfo.size() > 0) {
				
				// Sorted again so the first qualifying entry in comparator order is the one
				// counted down.
				Collections.sort(arrRewardEventInfo, new RewardEventInfoComparator());
				
				for (int i=0; i<arrRewardEventInfo.size(); i++) {
					
					RewardEventInfo rewardEventInfo = arrRewardEventInfo.get(i);
					long currTime = TimeSynchroniser.getInstance().getNtpTime();
					long startTime = Long.valueOf(rewardEventInfo.getStartTime());
					long endTime = Long.valueOf(rewardEventInfo.getEndTime());
					
					// A PUBLISHED ACR programme that is currently on air ends the search without
					// starting a countdown.
					if (rewardEventInfo.getStatus().equals(ProgrammeStatus.PUBLISHED)
							&& rewardEventInfo.getType().equals(RewardType.ACR) && currTime >= startTime && currTime < endTime) {
						// Setting i to the size ends the loop after this entry.
						i=arrRewardEventInfo.size();
					} else if (rewardEventInfo.getStatus().equals(ProgrammeStatus.PUBLISHED)
							&& !arrScheduleEvent.contains(rewardEventInfo.getId()) && currTime < startTime) {
						
						i=arrRewardEventInfo.size();
						// Example: a start 90000 ms away shows that value in the footer at once,
						// and the counter then drops by 1000 on each one-second tick.
						cdtNxtEventTickTime = startTime - currTime;
						showFooter(true, labelTimerNxtGame.concat(TimestampCalendarUtil.formatMsToHrsMinsSecs(cdtNxtEventTickTime)));
						cdtNextEvent = new CountDownTimer(cdtNxtEventTickTime, 1000) {
							@Override
							public void onTick(long tick) {
								// The field, not the tick argument, is what is displayed, and
								// values under one second are not shown.
								if (cdtNxtEventTickTime >= 1000) {
									showFooter(true, labelTimerNxtGame.concat(TimestampCalendarUtil.formatMsToHrsMinsSecs(cdtNxtEventTickTime)));
								}
								cdtNxtEventTickTime -= 1000;
							}
							@Override
							public void onFinish() {}
						}.start();
					}
				}
			}
		} else {
			// Cancelling stops later ticks from putting the footer back after it is hidden.
			if (cdtNextEvent != null) {
				cdtNextEvent.cancel();
			}
			showFooter(false, "");
		}
	}
	
	/*
	 * 
	 * Question display and submit classes
	 */
	private void displayQuestion(RewardEvent rewardEvent, long duration) {
		
		// Only the event's first question is shown, and only its first three options are bound to
		// buttons.
		Question question = rewardEvent.getQuestions().get(0);
		
		layoutSvQuestion.setVisibility(View.VISIBLE);
		layoutQuestion.setVisibility(View.VISIBLE);
		tvQuestion.setText(question.getText());
		
		for (int i=0; i<question.getOptions().size(); i++) {
			Answer option = question.getOptions().get(i);
			if (i==0) {
				btnA.setOnClickListener(new OptionClickListener(option.getId()));
				btnA.setText(option.getText());
			} else if (i==1) {
				btnB.setOnClickListener(new OptionClickListener(option.getId()));
				btnB.setText(option.getText());
			} else if (i==2) {
				btnC.setOnClickListener(new OptionClickListener(option.getId()));
				btnC.setText(option.getText());
			}
		}
		
		// The selection resets to "1" for each question, so submitting without a tap sends "1".
		currOptSelected = "1";
		btnSubmit.setOnClickListener(new SubmitClickListener(rewardEvent, question));
		cdtQuestionTickTime = duration;
		// Ticks every second, updating the label and playing a tick sound; onFinish does nothing
		// because runnClearQuestion closes the question.
		cdtQuestion = new CountDownTimer(cdtQuestionTickTime, 1000) {
			@Override
			public void onTick(long tick) {
				if (cdtQuestionTickTime >= 1000) {
					tvQuestionTimer.setText(TimestampCalendarUtil.formatMsToMinsSecs(cdtQuestionTickTime));
					sp.playSound(R.raw.qwizard_timer_tick, false, 1.0f, 1.0f);
				}
				cdtQuestionTickTime -= 1000;
			}
			@Override
			public void onFinish() {}
		}.start();

	}
	
	private void clearScreen() {
		layoutQuestion.setVisibility(View.GONE);
		layoutSvQuestion.setVisibility(View.GONE);
		// Cancelling the timer stops the tick sounds; the label resets to 00:00 only when a timer
		// exists.
		if (cdtQuestion != null) {
			cdtQuestion.cancel();
			tvQuestionTimer.setText("00:00");
		}
	}
	
	/**
	 * Built per question, so the submit button sends the event and question it was shown with.
	 */
	private class SubmitClickListener implements View.OnClickListener {

		private RewardEvent rewardEvent;
		private Question rewQuestion;
		
		private SubmitClickListener(RewardEvent rewardEvent, Question rewQuestion) {
			this.rewardEvent = rewardEvent;
			this.rewQuestion = rewQuestion;
		}

		@Override
		public void onClick(View v) {
			
			RewardEventAnswerRequest rewAnsRequest = new RewardEventAnswerRequest();
			rewAnsRequest.setType(rewQuestion.getType());
			// The question's order is sent as its question id.
			rewAnsRequest.setQuestionId(rewQuestion.getQuestionOrder());
			// The selection is read at click time, so it reflects the last option tapped.
			rewAnsRequest.setAnswer(currOptSelected);
			rewAnsRequest.setTimestamp(String.valueOf(TimeSynchroniser.getInstance().getNtpTime()));
			submitRewardEventAnswer(rewardEvent, rewAnsRequest);
		}
		
	}
	
	/**
	 * Each option button gets its own instance holding that option's server id.
	 */
	private class OptionClickListener implements View.OnClickListener {

		private String id = null;
		
		public OptionClickListener(String id) {
			this.id = id;
		}

		@Override
		public void onClick(View v) {

			currOptSelected = id;
			sp.playSound(R.raw.qwizard_btn_sfx, false, 1.0f, 1.0f);
			
			// Numeric and letter ids both map to buttons A, B and C; any other id still becomes
			// the selection but changes no highlight.
			if (id.equals("1") || id.equals("a")) {
				btnA.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow));
				btnB.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
				btnC.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
			} else if (id.equals("2") || id.equals("b")) {
				btnA.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
				btnB.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow));
				btnC.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
			} else if (id.equals("3") || id.equals("c")) {
				btnA.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
				btnB.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_red));
				btnC.setBackgroundDrawable(getResources().getDrawable(R.drawable.button_yellow));
			}
		}
	}

}
