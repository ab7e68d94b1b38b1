/*
 * Maps each status the API can report to a numeric code and a string code name. It covers standard
 * HTTP statuses plus application codes grouped by hundreds: 6xx for authentication, 7xx for
 * missing resources and invalid parameters, 8xx for invalid actions and 9xx for system errors. The
 * enum offers no lookup from a code or a name back to a constant.
 */
package com.synoro.qwizard.android.core.http.api;

public enum ApiStatusCode {
	/**
	 * Constants are not in numeric order (502 precedes 408, and 504 precedes 500), so ordinal()
	 * and compareTo() do not follow the code values.
	 */
	OK(200,"ok"),
	CREATED(201,"created"),
	BAD_REQUEST(400,"bad_request"),
	UNAUTHORIZED(401,"unauthorized"),
	FOBIDDEN(403,"forbidden"),
	NOT_FOUND(404,"not_found"),
	METHOD_NOT_ALLOWED(405,"method_not_allowed"),
	NOT_ACCEPTABLE(406,"not_acceptable"),
	BAD_GATEWAY(502,"bad_gateway"),
	REQUEST_TIMEOUT(408,"request_timeout"),
	GATEWAY_TIMEOUT(504,"gateway_timeout"),
	INTERNAL_SERVER_ERROR(500,"internal_server_error"),
	SERVICE_UNAVAILABLE(503,"service_unavailable"),
	
//	6xx : Authentication
	CREDENTIALS_MISSING(601,"credentials.missing"),
	SESSION_MISSING(602,"session.missing"),
	CREDENTIALS_INVALID(651,"credentials.invalid"),
	/**
	 * Its code name "unauthorised" differs from UNAUTHORIZED's "unauthorized", so the two strings
	 * stay distinct.
	 */
	USER_UNAUTHORIZED(652,"unauthorised"),
	PROFILE_PENDING_APPROVAL(653,"profile.pending.approval"),
	PROFILE_REJECTED(654,"profile.rejected"),
	VERSION_NOT_UPDATED(655,"version.not.updated"),
	UNPLAYABLE(656,"unplayable"),
//	7xx : Resource Not Found
	GAME_MISSING(701,"game.missing"),
	QUESTION_MISSING(702,"question.missing"),
	USER_MISSING(703,"user.missing"),
	RESOURCE_MISSING(704,"resource.missing"),
	STAMP_AUDIO_MISSING(705,"stamp.audio.missing"),
	/**
	 * Code 711 leaves a gap after 705, and the 7xx and 8xx ranges have further gaps. Code values
	 * cannot be assumed to be contiguous.
	 */
	PARAMETER_REQUIRED(711,"parameter.required"),
//	7xx : Invalid Parameter
	USER_DUPLICATE(751,"user.duplicate"),
	EMAIL_INVALID(752,"email.invalid"),
	STATUS_INVALID(753,"status.invalid"),
	STARTDATE_INVALID(754,"startdate.invalid"),
	QUESTION_ID_INVALID(755,"question.id.invalid"),
//	8xx : Invalid Action
	GAME_NOT_FOR_BROADCAST(801,"game.not.for.broadcast"),
	PLAYBACK_ACTION_INVALID(802,"playback.action.invalid"),
	STAMP_DUPLICATE(803,"stamp.duplicate"),
	
	GAME_NOT_FOR_REGISTRATION(821,"game.not.for.registration"),
	INSUFFICIENT_CREDITS(822,"insufficient.credits"),
	PLAYER_NOT_REGISTERED(823,"player.not.registered"),
	PLAYER_ELIMINATED(824,"player.eliminated"),
	ANSWER_LATE(825,"answer.late"),
	ANSWER_EARLY(826,"answer.early"),
	ANSWER_DUPLICATE(827,"answer.duplicate"),
	GAME_NOT_BROADCASTING(828,"game.not.broadcasting"),
	QUESTION_NOT_IN_GAME(829,"question.not.in.game"),
	GAME_PLAYING(830,"game.playing"),
	GAME_PLAYED(831,"game.played"),
	TVSHOW_NOT_BROADCASTING(842,"tvshow.not.broadcasting"),
	TVSHOW_PLAYED(844,"tvshow.played"),
	TVSHOW_DETECTION_DUPLICATE(847,"tvshow.detection.duplicate"),
	TVSHOW_DETECTION_FAILED(848,"tvshow.detection.failed"),
	TVSHOW_DETECTION_SUCCESS(849,"tvshow.detection.success"),
	TVSHOW_DETECTION_TIMESTAMP_INVALID(850,"tvshow.detection.timestamp.invalid"),
	
	GAME_HAS_OPEN_WINDOW(881,"game.has.open.window"),
	GAME_HAS_NO_OPEN_WINDOW(882,"game.has.no.open.window"),
//	9xx : System Error
	GENERIC_ERROR(901,"generic.error");
	
	/**
	 * Every code and every code name in this enum is unique. Scanning values() for either one
	 * therefore finds at most one constant.
	 */
	private int value;
	private String codeName;
	
	ApiStatusCode(int val, String codeName) {
		this.value = val;
		this.codeName = codeName;
	}
	
	public int getCode() {
		return value;
	}
	
	/**
	 * Returns the string form, which mixes dotted names such as "game.missing" with underscored
	 * ones such as "bad_request".
	 */
	public String getCodeName() {
		return codeName;
	}
}
