/*
 * Maps each dialog message type to its localized string, so callers such as DialogHelper pass a
 * type rather than a resource id. The lookup needs a Resources instance and returns a plain
 * String, with the network-problem text as the fallback.
 */
package com.tv5.singkopanalo.dialogs;

import android.content.res.Resources;

import com.tv5.singkopanalo.R;

/**
 * Helper class for dialog messages
 */
public class MessageResource {

	/**
	 * Each constant has its own case in getResourceDlgMessage; a new constant without a case gets
	 * the network-problem text.
	 */
	public static enum Type {
		INVALID_LOGIN, SESSION_EXPIRED,
		NETWORK_PROBLEM, SERVICE_UNAVAILABLE,
		FORGOT_PASSWORD_SUCCESS, LOGOUT, BACK_TO_LOGIN_MENU,
		PROFILE_STATUS_REJECTED, PROFILE_STATUS_FOR_APPROVAL,
		PASSWORD_NOT_MATCH, INVALID_PASSWORD, AVATAR_NOT_PICKED,
		REGISTRATION_SUCCESS,
		REGISTRATION_UNSUCCESSFUL,
		RETRY_AVATAR_UPLOAD,
		PROFILE_UPDATE_SUCCESS, PROFILE_UPDATE_UNSUCCESSFUL,
		PASSWORD_UPDATE_SUCCESS, PASSWORD_UPDATE_UNSUCCESSFUL
	}
	
	/**
	 * Reads exactly one string from res: the fallback at the start, then at most one more in the
	 * matching case; for example, LOGOUT yields the logout_message string. A null dlgType makes
	 * the switch throw a NullPointerException.
	 */
	public static String getResourceDlgMessage(Resources res, Type dlgType){
		
		// Preloaded fallback, which is returned whenever no case assigns a message.
		String message = res.getString(R.string.network_unable_to_connect);
		
		switch (dlgType) {
		case INVALID_LOGIN:
			message = res.getString(R.string.login_invalid);
			break;
		case SESSION_EXPIRED:
			message = res.getString(R.string.session_expired_message);
			break;
		// Gives the same text as the fallback, so this case and an unmatched type look alike to
		// the user.
		case NETWORK_PROBLEM:
			message = res.getString(R.string.network_unable_to_connect);
			break;
		case SERVICE_UNAVAILABLE:
			message = res.getString(R.string.service_unavailable_message);
			break; 
		case FORGOT_PASSWORD_SUCCESS:
			message = res.getString(R.string.forgot_passwrd_req_success);
			break;
			
		case LOGOUT:
			message = res.getString(R.string.logout_message);
			break;
		
		case BACK_TO_LOGIN_MENU:
			message = res.getString(R.string.back_to_login_menu);
			break;
		
		case PROFILE_STATUS_REJECTED:
			message = res.getString(R.string.profile_status_rejected);
			break;
		
		case PROFILE_STATUS_FOR_APPROVAL:
			message = res.getString(R.string.profile_status_for_approval);
			break;
		
		case PASSWORD_NOT_MATCH:
			message = res.getString(R.string.password_notmatch);
			break;
		
		case INVALID_PASSWORD:
			message = res.getString(R.string.input_password_invalid);
			break;
		
		case AVATAR_NOT_PICKED:
			message = res.getString(R.string.avatar_not_yet_picked);
			break;
		
		case REGISTRATION_SUCCESS:
			message = res.getString(R.string.registration_successful);
			break;
		
		case REGISTRATION_UNSUCCESSFUL:
			message = res.getString(R.string.registration_unsuccessful);
			break;
		
		case RETRY_AVATAR_UPLOAD:
			message = res.getString(R.string.avatar_uploading_failed);
			break;
			
		case PROFILE_UPDATE_SUCCESS:
			message = res.getString(R.string.profile_update_successful);
			break;
			
		case PROFILE_UPDATE_UNSUCCESSFUL:
			message = res.getString(R.string.profile_update_unsuccessful);
			break;
			
		case PASSWORD_UPDATE_SUCCESS:
			message = res.getString(R.string.password_update_successful);
			break;
			
		case PASSWORD_UPDATE_UNSUCCESSFUL:
			message = res.getString(R.string.password_update_unsuccessful);
			break;
			
		// Leaves the fallback in place; it is reached only by a constant that has no case above.
		default:
			break;
		}
		
		return message;
		
	}

}
