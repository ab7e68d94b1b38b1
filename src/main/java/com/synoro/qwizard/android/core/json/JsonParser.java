/*
 * Converts between JSON text and the app's entities with Gson, building a new Gson in each call.
 * The player and game readers first parse the text as an org.json JSONObject, so text that is not
 * a JSON object is logged and a default object is returned; the session token and AWS credentials
 * are read key by key the same way. The remaining readers hand the text straight to Gson. Writers
 * serialize objects by their runtime class, and answer requests can be limited to @Expose fields.
 */
package com.synoro.qwizard.android.core.json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.synoro.qwizard.android.core.entity.game.Game;
import com.synoro.qwizard.android.core.entity.gameplay.AnswerRequest;
import com.synoro.qwizard.android.core.entity.gameplay.MultipleChoiceAnswerRequest;
import com.synoro.qwizard.android.core.entity.gameplay.NumericAnswerRequest;
import com.synoro.qwizard.android.core.entity.gameplay.RapidFireAnswerEntry;
import com.synoro.qwizard.android.core.entity.gameplay.RapidFireAnswerRequest;
import com.synoro.qwizard.android.core.entity.gameplay.TextAnswerRequest;
import com.synoro.qwizard.android.core.entity.promotion.AnswerRequestPromotion;
import com.synoro.qwizard.android.core.entity.rewards.RewardEvent;
import com.synoro.qwizard.android.core.entity.rewards.RewardEventAnswerRequest;
import com.synoro.qwizard.android.core.entity.rewards.RewardEventInfo;
import com.synoro.qwizard.android.core.entity.rewards.RewardEventResponse;
import com.synoro.qwizard.android.core.entity.rewards.RewardItems;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.entity.wallet.PlayerWallet;
import com.synoro.qwizard.android.core.http.aws.AmazonS3Credentials;
import com.synoro.qwizard.android.core.utils.LogMe;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Json utility class
 */

public class JsonParser {
    private static final String TAG = JsonParser.class.getSimpleName();

    /**
     * Parse json to player
     * @param jsonString
     * @return
     */
    public static Player parseToPlayer(String jsonString) {
        // An empty Player is returned when the text is not a JSON object, so that failure gives a
        // default object rather than null.
        Player playerObj = new Player();
        try {
            // The JSONObject round trip only checks the text; Gson then reads the re-serialized
            // string.
            JSONObject jsonObj = new JSONObject(jsonString);
            Gson gson = new GsonBuilder().create();
            playerObj = gson.fromJson(jsonObj.toString(), Player.class);
        } catch (JSONException e) {
            LogMe.e(TAG, "ERROR parseToPlayer() " + e.toString());
        }
        return playerObj;
    }

    /**
     * Parse from player
     * @param playerObj
     * @return
     */
    public static String parseFromPlayer(Player playerObj) {
        Gson gson = new GsonBuilder().create();
        // With Gson's default settings, null fields are left out of the output.
        return gson.toJson(playerObj);
    }

    /**
     * Parse to game service session token
     * @param jsonString
     * @return
     */
    public static String parseToSessionToken(String jsonString) {
        // This is the default when the text is not JSON or lacks the key: {"sessionToken":"abc"}
        // yields abc, while {} yields an empty string.
        String sessionToken = "";
        try {
            sessionToken = new JSONObject(jsonString).getString("sessionToken");
        } catch (JSONException e) {
            LogMe.e(TAG, "ERROR parseToSessionToken() " + e.toString());
        }
        return sessionToken;
    }

    /**
     * Parse to game
     * @param jsonString
     * @return
     */
    public static Game parseToGame(String jsonString) {
        // As in parseToPlayer, an empty Game is the fallback for text that is not a JSON object.
        Game gameObj = new Game();
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            Gson gson = new GsonBuilder().create();
            gameObj = gson.fromJson(jsonObj.toString(), Game.class);
        } catch (JSONException e) {
            LogMe.e(TAG, "ERROR parseToGame() " + e.toString());
        }
        return gameObj;
    }

    /**
     * Parse answer request
     * @param answerRequest
     * @return
     */
    public static String parseAnswerRequest(final boolean isIncludeFieldExpose, final AnswerRequest answerRequest) {
        Gson gson = new GsonBuilder().create();
        // With false, only fields marked @Expose are written; with true, all non-transient fields
        // are written.
        if (!isIncludeFieldExpose) {
            gson = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
        }
        String s;
        if (answerRequest instanceof MultipleChoiceAnswerRequest) {
            MultipleChoiceAnswerRequest mcAnswerRequest = (MultipleChoiceAnswerRequest) answerRequest;
            s = gson.toJson(mcAnswerRequest);
        } else if (answerRequest instanceof RapidFireAnswerRequest) {
            RapidFireAnswerRequest rfAnswerRequest = (RapidFireAnswerRequest) answerRequest;
            // Null and empty answer lists both become a new empty list, so the JSON always carries
            // an "answers" array; Gson would otherwise leave a null field out. This changes the
            // caller's request object.
            if ((rfAnswerRequest.getAnswers() != null && rfAnswerRequest.getAnswers().size() <= 0) || rfAnswerRequest.getAnswers() == null) {
                ArrayList<RapidFireAnswerEntry> answers = new ArrayList<>();
                rfAnswerRequest.setAnswers(answers);
            }
            s = gson.toJson(rfAnswerRequest);
        } else if (answerRequest instanceof NumericAnswerRequest) {
            NumericAnswerRequest nmAnswerRequest = (NumericAnswerRequest) answerRequest;
            s = gson.toJson(nmAnswerRequest);
        } else if (answerRequest instanceof TextAnswerRequest) {
            TextAnswerRequest txtAnswerRequest = (TextAnswerRequest) answerRequest;
            s = gson.toJson(txtAnswerRequest);
        } else {
            // Any other AnswerRequest subtype is written as its runtime class.
            s = gson.toJson(answerRequest);
        }
        return s;
    }

    /**
     * Create aws credentials
     * @param awsCredentials
     * @return
     */
    public static AmazonS3Credentials createAwsCredentials(String awsCredentials) {
        // Stays null if the text is not JSON or any of the four keys is missing, so callers must
        // check for null.
        AmazonS3Credentials amazonS3Credentials = null;
        try {
            JSONObject jsonAwsCredentials = new JSONObject(awsCredentials);
            String accessKey = jsonAwsCredentials.getString("accessKey");
            String secretKey = jsonAwsCredentials.getString("secretKey");
            String token = jsonAwsCredentials.getString("token");
            String expiry = jsonAwsCredentials.getString("expiry");
                // Only the access key and the expiry are logged, not the secret key or the token.
                LogMe.d(TAG, "createAwsCredentials accessKey: " + accessKey);
                LogMe.d(TAG, "createAwsCredentials expiry: " + expiry);
                amazonS3Credentials = new AmazonS3Credentials();
                amazonS3Credentials.setAccessKey(accessKey);
                amazonS3Credentials.setSecretKey(secretKey);
                amazonS3Credentials.setToken(token);
                amazonS3Credentials.setExpiry(expiry);

        } catch (JSONException e) {
            LogMe.e(TAG, "ERROR createAwsCredentials() " + e.toString());
        }
        return amazonS3Credentials;
    }

    /**
     * Parse from answer request promotion
     * @param answerRequestPromotion
     * @return
     */
    public static String parseFromAnswerRequestPromotion(AnswerRequestPromotion answerRequestPromotion) {
        Gson gson = new GsonBuilder().create();
        // All non-transient fields are written here; unlike parseAnswerRequest, @Expose is not
        // consulted.
        return gson.toJson(answerRequestPromotion);
    }

    /**
     * Parse from reward event answer request
     * @param rewEventAnsRequest
     * @return
     */
    public static String parseFromRewardEventAnswerRequest(RewardEventAnswerRequest rewEventAnsRequest) {
        Gson gson = new GsonBuilder().create();
        return gson.toJson(rewEventAnsRequest);
    }

    /**
     * Parse to reward event
     * @param jsonStringRewardEvent
     * @return
     */
    public static RewardEvent parseToRewardEvent(String jsonStringRewardEvent) {
        Gson gson = new GsonBuilder().create();
        // Nothing is caught here: Gson returns null for null or empty input and throws on
        // malformed text.
        return gson.fromJson(jsonStringRewardEvent, RewardEvent.class);
    }

    /**
     * Parse to reward event response
     * @param jsonStrRewardEventResponse
     * @return
     */
    public static RewardEventResponse parseToRewardEventResponse(String jsonStrRewardEventResponse) {
        Gson gson = new GsonBuilder().create();
        // Same contract as parseToRewardEvent: null for null or empty input, an exception for
        // malformed text.
        return gson.fromJson(jsonStrRewardEventResponse, RewardEventResponse.class);
    }

    /**
     * Parse to player wallet
     * @param jsonStringPlayerWallet
     * @return
     */
    public static PlayerWallet parseToPlayerWallet(String jsonStringPlayerWallet) {
        Gson gson = new GsonBuilder().create();
        // Same contract as parseToRewardEvent.
        return gson.fromJson(jsonStringPlayerWallet, PlayerWallet.class);
    }

    /**
     * Parse to reward event info list
     * @param rewEventInfoListJson
     * @return
     */
    public static ArrayList<RewardEventInfo> parseToRewardEventInfoList(final String rewEventInfoListJson) {
        ArrayList<RewardEventInfo> arrRewardEventInfo = new ArrayList<>();
        try {
            Gson gson = new GsonBuilder().create();
            // The TypeToken keeps the element type that erasure drops from List.class, so Gson
            // builds RewardEventInfo objects rather than generic maps.
            Type listType = new TypeToken<List<RewardEventInfo>>(){}.getType();
            // On malformed text the catch leaves the empty list in place. On null or empty input
            // Gson returns null, which replaces that list.
            arrRewardEventInfo = gson.fromJson(rewEventInfoListJson, listType);
        } catch (Exception e) {
            LogMe.e(TAG, "ERROR parseToRewardEventInfoList() " + e.toString());
        }
        return arrRewardEventInfo;
    }

    /**
     * Parse to reward items
     * @param jsonStringRewardItems
     * @return
     */
    public static RewardItems parseToRewardItems(String jsonStringRewardItems) {
        Gson gson = new GsonBuilder().create();
        // Same contract as parseToRewardEvent: null for null or empty input, an exception for
        // malformed text.
        return gson.fromJson(jsonStringRewardItems, RewardItems.class);
    }
}
