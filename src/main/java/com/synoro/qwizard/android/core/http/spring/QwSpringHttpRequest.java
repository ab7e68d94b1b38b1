/*
 * Performs one API call for the transaction type fixed at construction and keeps the outcome for
 * getRestResponse. executeHttpRequest fills the placeholder words in the type's URL. It then
 * either answers locally (NTP sync, S3 upload) or picks method, body and URL suffix per type and
 * sends them through a fresh RestTemplate on this object's shared timeout factory. Call
 * setRequestTimeout, if at all, before executeHttpRequest, and read the response after it returns.
 */
package com.synoro.qwizard.android.core.http.spring;

import android.content.Context;
import android.text.TextUtils;
import android.util.Pair;

import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.services.s3.AmazonS3Client;
import com.amazonaws.services.s3.S3ClientOptions;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.synoro.qwizard.android.core.AppConfiguration;
import com.synoro.qwizard.android.core.entity.user.Player;
import com.synoro.qwizard.android.core.http.api.ApiHttpResponse;
import com.synoro.qwizard.android.core.http.api.ApiHttpUtil;
import com.synoro.qwizard.android.core.http.api.ApiParams;
import com.synoro.qwizard.android.core.http.api.ApiTransactionType;
import com.synoro.qwizard.android.core.http.aws.AmazonS3Credentials;
import com.synoro.qwizard.android.core.json.JsonParser;
import com.synoro.qwizard.android.core.ntp.TimeSynchroniser;
import com.synoro.qwizard.android.core.utils.FieldValidator;
import com.synoro.qwizard.android.core.utils.LogMe;

import org.apache.commons.io.FileUtils;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.http.converter.ByteArrayHttpMessageConverter;
import org.springframework.http.converter.StringHttpMessageConverter;
import org.springframework.web.client.HttpStatusCodeException;
import org.springframework.web.client.RestTemplate;

import java.io.IOException;
import java.nio.charset.Charset;

/**
 * Runs one Qwizard API transaction: a REST call through Spring's RestTemplate,
 * the NTP time sync or the avatar upload to S3. Any HTTP status becomes the
 * {@link ApiHttpResponse}; an I/O failure is thrown so RoboSpice reports a request failure.
 */
public class QwSpringHttpRequest {
    private static final String TAG = QwSpringHttpRequest.class.getSimpleName();
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * 30000 ms, i.e. 30 s, in the millisecond unit that setRequestTimeout passes to the factory.
     */
    public static final int TIMEOUT = 30000;

    private Context ctx;
    private ApiTransactionType transactionType;
    /**
     * Every call's RestTemplate is built on this factory, so timeouts set on it apply to all later
     * calls of this object.
     */
    private SimpleClientHttpRequestFactory requestFactory = new SimpleClientHttpRequestFactory();
    /**
     * Null until executeHttpRequest ends normally or with an HTTP error status; an exception
     * leaving that method keeps the previous value.
     */
    private ApiHttpResponse restResponse;

    public QwSpringHttpRequest(Context ctx, ApiTransactionType transactionType) {
        this.ctx = ctx;
        this.transactionType = transactionType;
    }

    public void setRequestTimeout(int timeout) {
        requestFactory.setConnectTimeout(timeout);
        requestFactory.setReadTimeout(timeout);
    }

    public ApiHttpResponse getRestResponse() {
        return restResponse;
    }

    /**
     * The URL is filled before the switch for every type, so a placeholder word in it needs its
     * params object even when the case later replaces the URL. A case that sets nothing keeps GET
     * with no body.
     */
    public void executeHttpRequest(ApiParams params) {
        Player player = params.getPlayerObj();
        String url = fillPath(ApiHttpUtil.getUrl(transactionType), params);
        HttpMethod method = HttpMethod.GET;
        String body = null;
        try {
            switch (transactionType) {
                // Answered locally: the NTP offset becomes the body, e.g. an offset of -120 gives
                // {"offset":-120} with status OK. Returning here skips the headers, the HTTP call
                // and the final log line.
                case SYNC_TIME:
                    long offset = TimeSynchroniser.getInstance().sync(params.getNtpServer());
                    restResponse = new ApiHttpResponse(HttpStatus.OK, "{\"offset\":" + offset + "}");
                    return;
                case PLAYER_RES_S3_UPLOAD_AVATAR:
                    uploadAvatar(params);
                    return;
                case AUTH_PLAYER_RES_OBTAIN:
                    method = HttpMethod.POST;
                    body = json("email", player.getEmail(), "password", player.getPassword());
                    break;
                case USER_FORGOT_PASSWORD:
                    method = HttpMethod.POST;
                    body = json("email", params.getForgottenPsswdEmail(), "role", params.getRole());
                    break;
                case RESEND_ACTIVATION_EMAIL:
                    method = HttpMethod.POST;
                    body = json("playerId", params.getPlayerId());
                    break;
                case PLAYER_RES_REGISTRATION:
                    method = HttpMethod.POST;
                    // The whole player, inherited email included, goes into the body, with
                    // registrationKey added beside its fields; Gson leaves null fields out by
                    // default.
                    JsonObject registration = new Gson().toJsonTree(player).getAsJsonObject();
                    registration.addProperty("registrationKey", params.getRegistrationKey());
                    body = registration.toString();
                    break;
                case PLAYER_RES_UPDATE_PROFILE:
                case PLAYER_RES_UPDATE_PASSWORD:
                    method = HttpMethod.PUT;
                    body = JsonParser.parseFromPlayer(player);
                    // the url of both ends with the player's email, as the one of PLAYER_RES_GET_INFO
                case PLAYER_RES_GET_INFO:
                    // The email is appended as is, with no URL encoding and no separator added.
                    url += player.getEmail();
                    break;
                case PROFILE_RESET:
                    // PUT without a body, so no Content-Type header is set below.
                    method = HttpMethod.PUT;
                    break;
                case REWARD_EVENT_GET_LIST:
                    url += "?type=" + params.getRewardListType();
                    break;
                case DOWNLOAD_FILE_FROM_SRC_URL:
                    // The filled URL is thrown away for the source URL; the downloaded bytes are
                    // written to a file below.
                    url = params.getDlFileSrcUrl();
                    break;
                case REWARDS_EVENT_SUBMIT_ANSWER:
                    method = HttpMethod.POST;
                    body = JsonParser.parseFromRewardEventAnswerRequest(params.getRewardEventAnswerRequest());
                    break;
                case REWARDS_CLAIM:
                    method = HttpMethod.POST;
                    body = json("playerId", player.getEntityId(), "rewardItemName", params.getRewardItemNameClaim());
                    break;
                // PLAYER_RES_GET_S3_CREDENTIALS, PLAYER_RES_GET_WALLET_CREDITS, REWARDS_EVENT_GET_DETAILS,
                // REWARDS_GET_ITEMS_LIST: GET without a body
            }

            HttpHeaders headers = new HttpHeaders();
            // OS and app version headers go on every HTTP call; the session header only when
            // FieldValidator accepts the token.
            addHeader(headers, ApiHttpUtil.getHeaderDeviceOs());
            addHeader(headers, ApiHttpUtil.getHeaderDeviceVersion(ctx));
            if (FieldValidator.isStringValid(params.getSessionToken())) {
                addHeader(headers, ApiHttpUtil.getHeaderSession(params.getSessionToken()));
            }
            if (body != null) {
                headers.setContentType(new MediaType("application", "json", UTF8));
            }

            // A new template per call on the shared factory; the added converters handle the
            // String request body and the byte[] response.
            RestTemplate restTemplate = new RestTemplate(requestFactory);
            restTemplate.getMessageConverters().add(new StringHttpMessageConverter(UTF8));
            restTemplate.getMessageConverters().add(new ByteArrayHttpMessageConverter());

            LogMe.d(TAG, transactionType + " " + method + " " + url);
            // Reading bytes lets one call serve JSON text and binary downloads. A 4xx or 5xx
            // status throws HttpStatusCodeException; a connection failure throws Spring's
            // ResourceAccessException, which nothing here catches.
            ResponseEntity<byte[]> response = restTemplate.exchange(url, method,
                    new HttpEntity<String>(body, headers), byte[].class);

            byte[] bytes = response.getBody() == null ? new byte[0] : response.getBody();
            if (transactionType == ApiTransactionType.DOWNLOAD_FILE_FROM_SRC_URL) {
                FileUtils.writeByteArrayToFile(params.getDlFile(), bytes);
                // Once the file is written the body is emptied, so the response carries only the
                // status and "".
                bytes = new byte[0];
            }
            restResponse = new ApiHttpResponse(response.getStatusCode(), new String(bytes, UTF8));
        } catch (HttpStatusCodeException e) {
            // An HTTP error status becomes a normal response with its status and body instead of
            // failing the call.
            restResponse = new ApiHttpResponse(e.getStatusCode(), e.getResponseBodyAsString());
        } catch (IOException e) {
            // This IOException comes from the NTP sync or the file write; it leaves unchecked and
            // restResponse stays as it was.
            throw new RuntimeException(e);
        }
        LogMe.d(TAG, transactionType + " " + restResponse);
    }

    /**
     * Uploads the avatar file to the player's folder of the S3 avatar bucket
     */
    private void uploadAvatar(ApiParams params) {
        // Temporary keys need the session token alongside them; path-style access puts the bucket
        // name in the path, not the host.
        AmazonS3Credentials credentials = params.getAmazonS3Credentials();
        AmazonS3Client s3Client = new AmazonS3Client(new BasicSessionCredentials(
                credentials.getAccessKey(), credentials.getSecretKey(), credentials.getToken()));
        s3Client.setEndpoint(AppConfiguration.S3_ENDPOINT);
        s3Client.setS3ClientOptions(S3ClientOptions.builder().setPathStyleAccess(true).build());

        String key = AppConfiguration.S3_BUCKET_AVATAR_FOLDER + "/" + params.getPlayerObj().getEmail()
                + "/" + AppConfiguration.AVATAR_FILENAME;
        // The ETag becomes the body with status OK; S3 client errors are runtime exceptions and
        // propagate.
        String eTag = s3Client.putObject(AppConfiguration.S3_BUCKET_NAME, key, params.getAvatarFile()).getETag();
        restResponse = new ApiHttpResponse(HttpStatus.OK, eTag);
    }

    /**
     * Replaces the placeholder path words of the url (email, playerId, eventId, questionId)
     * with their values from the params
     */
    private static String fillPath(String url, ApiParams params) {
        String[] segments = url.split("/", -1);
        for (int i = 0; i < segments.length; i++) {
            if (segments[i].equals("email")) {
                segments[i] = params.getPlayerObj().getEmail();
            } else if (segments[i].equals("playerId")) {
                segments[i] = params.getPlayerObj().getEntityId();
            } else if (segments[i].equals("eventId")) {
                segments[i] = params.getRewardEvent().getId();
            } else if (segments[i].equals("questionId")) {
                segments[i] = String.valueOf(params.getRewardEventAnswerRequest().getQuestionId());
            }
        }
        return TextUtils.join("/", segments);
    }

    /**
     * Takes the arguments as name, value pairs, e.g. ("a","1","b","2") gives {"a":"1","b":"2"}; an
     * odd count throws ArrayIndexOutOfBoundsException.
     */
    private static String json(String... namesAndValues) {
        JsonObject json = new JsonObject();
        for (int i = 0; i < namesAndValues.length; i += 2) {
            json.addProperty(namesAndValues[i], namesAndValues[i + 1]);
        }
        return json.toString();
    }

    /**
     * The raw Pair is cast element by element; a non-String name or value throws
     * ClassCastException.
     */
    private static void addHeader(HttpHeaders headers, Pair header) {
        headers.add((String) header.first, (String) header.second);
    }
}
