/*
 * Static helpers that build the API's custom request headers and endpoint URLs. Each header method
 * returns an android.util.Pair of header name and value, the value coming from the session token
 * or from OsUtils. getUrl joins AppConfiguration.HOST with one fixed path for each transaction
 * type.
 */
package com.synoro.qwizard.android.core.http.api;

import android.content.Context;
import android.util.Pair;

import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.utils.OsUtils;

public abstract class ApiHttpUtil {

    /**
     * The following method returns the Pair header containing the session token for the logged in user
     */
    public static Pair getHeaderSession(String sessionToken){
        // The token goes in as given, so a null token yields a pair with a null value.
        return Pair.create("X-SynoroMtv-Token", sessionToken);
    }

    /**
     * The following method returns the Pair header containing the operating system of the device
     */
    public static Pair getHeaderDeviceOs(){
        // Needs no Context, unlike the version header, because OsUtils.getOs takes no arguments.
        return Pair.create("X-SynoroMtv-DeviceOS", OsUtils.getOs());
    }

    /**
     * The following method returns the Pair header containing the app version running in the mobile device
     */
    public static Pair getHeaderDeviceVersion(Context context){
        // Takes a Context only because OsUtils.getAppVersion is given it.
        return Pair.create("X-SynoroMtv-DeviceVersion", OsUtils.getAppVersion(context));
    }

    /**
     * Depending on the transaction, the method determines the 2nd half of the URL to be used
     */
    public static String getUrl(ApiTransactionType apiTransactionType){
        // The result is HOST followed by one path; a transaction type with no case below returns
        // HOST alone, and a null type throws NullPointerException at the enum switch.
        StringBuilder sb = new StringBuilder();
        sb.append(AppConfiguration.HOST);
        switch(apiTransactionType){
            // Authorization Resource
            case USER_FORGOT_PASSWORD:
                sb.append("/system/password/forgotten");
                break;
            case RESEND_ACTIVATION_EMAIL:
                sb.append("/system/account/activation/resend");
                break;
            case GET_MOTD:
                sb.append("/system/motd/type");
                break;
            case NOTIFICATIONS_SUBSCRIBE:
                sb.append("/system/notifications/subscribe");
                break;
            case AUTH_PLAYER_RES_OBTAIN:
                sb.append("/auth/player");
                break;
            case AUTH_BROADCASTER_RES_OBTAIN:
                sb.append("/auth/broadcaster");
                break;

            // Broadcaster Resources
            case BROADCASTER_RES_GET_INFO:
                // Ends in a trailing slash, unlike most paths, and this method adds nothing after
                // it.
                sb.append("/broadcaster/");
                break;

            // Player Resources
            case PLAYER_RES_REGISTRATION:
                sb.append("/player");
                break;
            // These three types fall through to one shared path and give the same URL; anything
            // that tells them apart lies outside this method.
            case PLAYER_RES_GET_INFO:
            case PLAYER_RES_UPDATE_PROFILE:
            case PLAYER_RES_UPDATE_PASSWORD:
                sb.append("/player/");
                break;
            // Avatar upload and avatar download share this path, and its segment "email" is
            // returned just as written.
            case PLAYER_RES_UPLOAD_AVATAR_TO_API_SERVER:
            case PLAYER_RES_GET_AVATAR_FROM_API_SERVER:
                sb.append("/player/email/avatar");
                break;
            case PLAYER_RES_UPLOAD_AVATAR_FROM_URL:
                sb.append("/player/upload/photo");
                break;
            case PLAYER_RES_GET_S3_CREDENTIALS:
                sb.append("/tokens/avatars");
                break;
            case PROFILE_RESET:
                sb.append("/player/email/profile/reset");
                break;
            // Segments such as playerId, gameId, email and entityId are returned literally; any
            // swap for real values has to happen after getUrl returns.
            case PLAYER_RES_GET_WALLET_CREDITS:
                sb.append("/player/playerId/wallet");
                break;

            // Games Resource
            case GAMEENGINE_GET_GAME_BASEDONID:
                // Singular /game serves one game and its leaderboard, while plural /games serves
                // the list queries below.
                sb.append("/game/gameId");
                break;
            case GET_TVGUIDE:
                sb.append("/epg");
                break;
            case GAMELIST_ALL:
                sb.append("/games/list");
                break;
            // The list-filter cases end at "=", so the URL is incomplete until a value is
            // appended; GAMELIST_BYCHANNEL gives HOST + "/games/list?channel=", and appending a
            // channel name completes the query.
            case GAMELIST_BYCREATOR:
                sb.append("/games/list?createdBy=");
                break;
            case GAMELIST_BYCHANNEL:
                sb.append("/games/list?channel=");
                break;
            case GAMELIST_BYSTATUS:
                sb.append("/games/list?status=");
                break;
            case GAMELIST_BYSTARTDATE:
                sb.append("/games/list?startDate=");
                break;
            case GAMELIST_BYPLAYER:
                sb.append("/games/list?player=");
                break;

            // GamePlaying Resource
            case GAMEPLAYING_REGISTER_TO_GAME:
                sb.append("/gameplay/register");
                break;
            case GAMEPLAYING_JOIN_GAME:
                sb.append("/gameplay/gameId/email/join");
                break;
            case GAMEPLAYING_CHECK_REGISTRATION:
                sb.append("/gameplay/gameId/playerId/isRegistered");
                break;
            case GAMEPLAYING_SUBMIT_ANSWER:
                sb.append("/gameplay/answer");
                break;
            case GAME_GET_LEADERBOARD:
                sb.append("/game/gameId/top");
                break;
            case GAMEPLAYING_PROGRESS:
                sb.append("/gameplay/gameId/progress");
                break;
            // Unlike the other gameplay paths, gameId here comes after the action segment
            // generate.
            case GAMEPLAYING_GENERATE_GAMEPLAYFORMAT:
                sb.append("/gameplay/generate/gameId");
                break;
            case GAMEPLAYING_GET_GENERAL_RANKING:
                sb.append("/gameplay/gameId/playerId/generalRanking");
                break;
            // POST and GET of the broadcast delay resolve to the same path.
            case POST_BROADCAST_DELAY:
                sb.append("/gameplay/gameId/email/broadcastDelay");
                break;
            case GET_BROADCAST_DELAY:
                sb.append("/gameplay/gameId/email/broadcastDelay");
                break;

            //Metadata Server
            case GET_METADATA_URL:
                sb.append("/player/url/fingerprint");
                break;
            case GET_FINGERPRINT_URLS:
                sb.append("/player/url/fingerprint?fingerprints=");
                break;

            // Points Resource
            case PTS_RETRIEVAL:
                sb.append("/player/entityId/points");
                break;
            case PTS_LOYALTY_SUBMISSION:
                sb.append("/loyalty/programmeId/entityId");
                break;
            // Although it is grouped with points, in-app score submission uses a gameplay path.
            case PTS_SUBMIT_INAPPSCORE:
                sb.append("/gameplay/score");
                break;

            // Promotion Resource
            case PROMOTION_GET_GAMELIST:
                sb.append("/promotions");
                break;
            case PROMOTION_GAME_GET_DETAILS:
                sb.append("/promotions/gameId");
                break;
            case PROMOTION_SUBMIT_ANSWER:
                sb.append("/promotions/gameId/answer");
                break;

            // Rewards Resource
            case REWARD_EVENT_GET_LIST:
                sb.append("/rewards");
                break;
            case REWARDS_EVENT_GET_DETAILS:
                sb.append("/rewards/eventId");
                break;
            case REWARDS_EVENT_SUBMIT_ANSWER:
                // The longest path, with three literal segments, eventId, playerId and questionId,
                // left exactly as written.
                sb.append("/rewards/eventId/answer/playerId/questionId");
                break;
            case REWARDS_CLAIM:
                sb.append("/rewards/claims");
                break;
            case REWARDS_GET_ITEMS_LIST:
                sb.append("/rewards/items");
                break;
        }
        // Only HOST and one path are joined; no encoding or parameter values are added.
        return sb.toString();
    }
}
