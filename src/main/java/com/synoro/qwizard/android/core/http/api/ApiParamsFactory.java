/*
 * Builds one ApiParams for each kind of API request by creating a fresh instance and setting only
 * the fields that request uses. Every other field stays null. Each method is static, keeps no
 * state and returns a new object, so results are never shared between calls. Several methods fill
 * the same two fields, player and session token, so the params alone do not identify the endpoint.
 * The caller's choice of factory method determines which endpoint is called.
 */
package com.synoro.qwizard.android.core.http.api;

import com.synoro.qwizard.android.core.entity.rewards.RewardEvent;
import com.synoro.qwizard.android.core.entity.rewards.RewardEventAnswerRequest;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.aws.AmazonS3Credentials;

import java.io.File;

public class ApiParamsFactory {
	
	/**
	 * Sets only the email and the role. No session token is set.
	 */
	public static ApiParams paramsForgotPassword(String email, String role) {
		ApiParams params = new ApiParams();
		params.setForgottenPsswdEmail(email);
		params.setRole(role);		
		return params;
	}

	public static ApiParams paramsResendActivationEmail(String playerId) {
		ApiParams params = new ApiParams();
		params.setPlayerId(playerId);
		return params;
	}

	/**
	 * Sets only the player, with no session token or registration key.
	 */
	public static ApiParams paramsObtainPlayerAuth(Player player) {
		ApiParams params = new ApiParams();
		params.setPlayerObj(player);
		return params;
	}
	
	/**
	 * The key is stored in regKey through setRegistrationKey.
	 */
	public static ApiParams paramsRegisterPlayer(Player player, String regKey) {
		ApiParams params = new ApiParams();
		params.setPlayerObj(player);
		params.setRegistrationKey(regKey);
		return params;
	}	
	
	/**
	 * oldPlayer goes to oldPlayerObj and newPlayer goes to playerObj, so getPlayerObj returns the
	 * new state for this request.
	 */
	public static ApiParams paramsUpdatePlayer(Player oldPlayer, Player newPlayer, String sessionToken) {
		ApiParams params = new ApiParams();
		params.setOldPlayerObj(oldPlayer);
		params.setPlayerObj(newPlayer);
		params.setSessionToken(sessionToken);
		return params;
	}
	
	/**
	 * Fills the same two fields as paramsUpdatePlayerPassword, paramsGetWallet and
	 * paramsResetProfile. The resulting objects differ only in the values passed in.
	 */
	public static ApiParams paramsGetPlayerProfile(Player player, String sessionToken) {
		ApiParams params = new ApiParams();
		params.setPlayerObj(player);
		params.setSessionToken(sessionToken);
		return params;
	}
	
	/**
	 * Carries only the session token. The credentials used for the upload reach
	 * paramsUploadAvatarToAws as an argument rather than being read from these params.
	 */
	public static ApiParams paramsGetUploadAwsS3Credentials(String sessionToken) {
		ApiParams params = new ApiParams();
		params.setSessionToken(sessionToken);
		return params;
	}
	
	/**
	 * The credentials come from the caller and are not looked up here. No session token is set for
	 * this request.
	 */
	public static ApiParams paramsUploadAvatarToAws(Player player, AmazonS3Credentials awsCredentials, File avatarFile) {
		ApiParams params = new ApiParams();
		params.setPlayerObj(player);
		params.setAmazonS3Credentials(awsCredentials);
		params.setAvatarFile(avatarFile);
		return params;
	}
	
	public static ApiParams paramsUpdatePlayerPassword(Player player, String sessionToken) {
		ApiParams params = new ApiParams();
		params.setPlayerObj(player);
		params.setSessionToken(sessionToken);
		return params;
	}
	
	/**
	 * Takes its arguments as (sessionToken, player), the reverse of paramsGetPlayerProfile.
	 * paramsResetProfile uses the same reversed order.
	 */
	public static ApiParams paramsGetWallet(String sessionToken, Player player) {
		ApiParams params = new ApiParams();
		params.setPlayerObj(player);
		params.setSessionToken(sessionToken);
		return params;
	}
	
	public static ApiParams paramsResetProfile(String sessionToken, Player player) {
		ApiParams params = new ApiParams();
		params.setPlayerObj(player);
		params.setSessionToken(sessionToken);
		return params;
	}
	
	/**
	 * The url is stored as dlFileSrcUrl, not in the url field.
	 */
	public static ApiParams paramsDownloadFile(String url, File dlFile) {
		ApiParams params = new ApiParams();
		params.setDlFileSrcUrl(url);
		params.setDlFile(dlFile);
		return params;
	}
	
	/**
	 * An unusable server name is stored as given. getNtpServer substitutes the default host at
	 * read time.
	 */
	public static ApiParams paramsSyncTime(String ntpServer) {
		ApiParams params = new ApiParams();
		params.setNtpServer(ntpServer);
		return params;
	}
	
	/**
	 * Passes the list-type string through unchecked into rewardListType.
	 */
	public static ApiParams paramsGetRewardsEventList(String sessionToken, String rewardEventListType) {
		ApiParams params = new ApiParams();
		params.setSessionToken(sessionToken);
		params.setRewardListType(rewardEventListType);
		return params;
	}
	
	public static ApiParams paramsGetRewardEventDetails(String sessionToken, RewardEvent rewardEvent) {
		ApiParams params = new ApiParams();
		params.setSessionToken(sessionToken);
		params.setRewardEvent(rewardEvent);
		return params;
	}
	
	/**
	 * This is the only factory method that sets four fields: token, event, player and the answer
	 * request.
	 */
	public static ApiParams paramsSubmitRewardEventAnswer(String sessionToken, RewardEvent rewardEvent, Player player, RewardEventAnswerRequest rewAnsRequest) {
		ApiParams params = new ApiParams();
		params.setSessionToken(sessionToken);
		params.setRewardEvent(rewardEvent);
		params.setPlayerObj(player);
		params.setRewardEventAnswerRequest(rewAnsRequest);
		return params;
	}
	
	public static ApiParams paramsGetRewardItemsList(String sessionToken) {
		ApiParams params = new ApiParams();
		params.setSessionToken(sessionToken);
		return params;
	}
	
	/**
	 * Identifies the claimed item by its name only.
	 */
	public static ApiParams paramsClaimRewardItem(String sessionToken, Player player, String rewardItemName) {
		ApiParams params = new ApiParams();
		params.setSessionToken(sessionToken);
		params.setPlayerObj(player);
		params.setRewardItemNameClaim(rewardItemName);
		return params;
	}
}
