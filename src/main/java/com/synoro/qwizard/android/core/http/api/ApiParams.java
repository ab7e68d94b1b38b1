/*
 * Holds the inputs for one API call as a mutable bag of optional fields. Each request fills only
 * the fields it needs and leaves the rest null. ApiParamsFactory builds one instance per request
 * type through the setters below, and the code that consumes the params reads them back through
 * the getters. No setter checks its input. The only derived value is the NTP server, which falls
 * back to a fixed pool host when the stored value fails FieldValidator.isStringValid.
 */
package com.synoro.qwizard.android.core.http.api;

import com.synoro.qwizard.android.core.entity.game.Game;
import com.synoro.qwizard.android.core.entity.game.GamePlayerAnswer;
import com.synoro.qwizard.android.core.entity.programme.ProgrammeInfo;
import com.synoro.qwizard.android.core.entity.promotion.AnswerRequestPromotion;
import com.synoro.qwizard.android.core.entity.promotion.GamePromotion;
import com.synoro.qwizard.android.core.entity.rewards.RewardEvent;
import com.synoro.qwizard.android.core.entity.rewards.RewardEventAnswerRequest;
import com.synoro.qwizard.android.core.entity.user.Broadcaster;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.aws.AmazonS3Credentials;
import com.synoro.qwizard.android.core.utils.FieldValidator;

import java.io.File;

public class ApiParams {

	/**
	 * Player the request acts on. In profile updates it holds the new state, while oldPlayerObj
	 * holds the previous one.
	 */
	private Player playerObj;
	/**
	 * Filled only together with playerObj, by paramsUpdatePlayer.
	 */
	private Player oldPlayerObj;
	private Broadcaster broadcasterObj;
	private Game gameObj;
	private GamePlayerAnswer gamePlayerAnswer;
	private AnswerRequestPromotion answerRequestPromotion;
	private GamePromotion gamePromotion;
	private RewardEvent rewardEvent;
	private RewardEventAnswerRequest rewardEventAnswerRequest;
	private ProgrammeInfo programmeInfo;
	private File avatarFile;
	/**
	 * Destination file for a download. It is paired with dlFileSrcUrl, which holds the source
	 * address.
	 */
	private File dlFile;
	private String url;
	private String dlFileSrcUrl;
	private File metadataFpaFile;
	private String ntpServer;
	private String playerId;
	/**
	 * Read and written through getRegistrationKey and setRegistrationKey rather than under the
	 * field's own name.
	 */
	private String regKey;
	private String forgottenPsswdEmail;
	private String sessionToken;
	private String role;
	private String filterValueGameList;
	private String fingerprintsNameToGet;
	private String timestamp;
	private String position;
	private String deviceToken;
	/**
	 * Supplied by the caller. Nothing in this class obtains or refreshes it.
	 */
	private AmazonS3Credentials amazonS3Credentials;
	private String rewardListType;
	private String rewardItemNameClaim;
	
	/**
	 * The fallback is computed on each read and never written back, so ntpServer keeps whatever
	 * was set. Callers must read the server through this getter to get the default.
	 */
	public String getNtpServer() {
		if (FieldValidator.isStringValid(ntpServer))
			return ntpServer;
		else
			return "asia.pool.ntp.org";
	}
	
	/**
	 * Stores the value unchecked. An unusable name is only replaced when read through
	 * getNtpServer.
	 */
	public void setNtpServer(String ntpServer) {
		this.ntpServer = ntpServer;
	}

	public String getDeviceToken() {
		return deviceToken;
	}
	
	public void setOldPlayerObj(Player oldPlayerObj) {
		this.oldPlayerObj = oldPlayerObj;
	}
	
	public Player getOldPlayerObj() {
		return oldPlayerObj;
	}
	
	public void setForgottenPsswdEmail(String forgottenPsswdEmail) {
		this.forgottenPsswdEmail = forgottenPsswdEmail;
	}
	
	public String getForgottenPsswdEmail() {
		return forgottenPsswdEmail;
	}
	
	/**
	 * Fills regKey. The public name differs from the field name.
	 */
	public void setRegistrationKey(String registrationKey) {
		this.regKey = registrationKey;
	}
	
	public String getRegistrationKey() {
		return regKey;
	}

	public Broadcaster getBroadcasterObj() {
		return broadcasterObj;
	}
	
	public void setPlayerObj(Player player) {
		this.playerObj = player;
	}
	
	public Player getPlayerObj() {
		return playerObj;
	}
	
	public void setPlayerId(String playerId) {
		this.playerId = playerId;
	}
	
	public String getPlayerId() {
		return playerId;
	}
	
	public void setSessionToken(String sessionToken) {
		this.sessionToken = sessionToken;
	}
	
	public String getSessionToken() {
		return sessionToken;
	}
	
	public void setRole(String role) {
		this.role = role;
	}
	
	public String getRole() {
		return role;
	}
	
	/**
	 * Image file that paramsUploadAvatarToAws sends along with the player and the AWS credentials.
	 */
	public void setAvatarFile(File avatar) {
		this.avatarFile = avatar;
	}
	
	public File getAvatarFile() {
		return avatarFile;
	}
	
	public void setAmazonS3Credentials(AmazonS3Credentials amazonS3Credentials) {
		this.amazonS3Credentials = amazonS3Credentials;
	}
	
	public AmazonS3Credentials getAmazonS3Credentials() {
		return amazonS3Credentials;
	}
	
	public Game getGameObj() {
		return gameObj;
	}
	
	public String getFilterValueGameList() {
		return filterValueGameList;
	}
	
	public GamePlayerAnswer getGamePlayerAnswer() {
		return gamePlayerAnswer;
	}
	
	public String getFingerprintsNameToGet() {
		return fingerprintsNameToGet;
	}

	public String getUrl() {
		return url;
	}
	
	public File getMetadataFpaFile() {
		return metadataFpaFile;
	}
	
	public String getTimestamp() {
		return timestamp;
	}
	
	public String getPosition() {
		return position;
	}
	
	public ProgrammeInfo getProgrammeInfo() {
		return programmeInfo;
	}
	
	public String getDlFileSrcUrl() {
		return dlFileSrcUrl;
	}
	
	/**
	 * The parameter is named url, but it fills dlFileSrcUrl and leaves the separate url field
	 * untouched.
	 */
	public void setDlFileSrcUrl(String url) {
		this.dlFileSrcUrl = url;
	}
	
	public File getDlFile() {
		return dlFile;
	}
	
	public void setDlFile(File dlFile) {
		this.dlFile = dlFile;
	}
	
	public GamePromotion getGamePromotion() {
		return gamePromotion;
	}
	
	public AnswerRequestPromotion getAnswerRequestPromotion() {
		return answerRequestPromotion;
	}
	
	public RewardEvent getRewardEvent() {
		return this.rewardEvent;
	}
	
	public void setRewardEvent(RewardEvent rewardEvent) {
		this.rewardEvent = rewardEvent;
	}
	
	public RewardEventAnswerRequest getRewardEventAnswerRequest() {
		return this.rewardEventAnswerRequest;
	}

	/**
	 * Set together with rewardEvent, the player and the session token when an answer is submitted.
	 */
	public void setRewardEventAnswerRequest(RewardEventAnswerRequest rewAnsRequest) {
		this.rewardEventAnswerRequest = rewAnsRequest;
	}
	
	public String getRewardListType() {
		return this.rewardListType;
	}

	/**
	 * Free-form string. No set of allowed list types is enforced here.
	 */
	public void setRewardListType(String rewardListType) {
		this.rewardListType = rewardListType;
	}
	
	public String getRewardItemNameClaim() {
		return this.rewardItemNameClaim;
	}
	
	/**
	 * Only the item's name is carried, not an item object.
	 */
	public void setRewardItemNameClaim(String rewardItemName) {
		this.rewardItemNameClaim = rewardItemName;
	}
}
