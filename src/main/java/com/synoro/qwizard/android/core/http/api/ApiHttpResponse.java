/*
 * Turns an HTTP status and a response body into a success flag, a numeric code, a code name and a
 * message. The constructor first derives these from the standard HTTP status, then reads the
 * message, status and code fields from the body's JSON. A non-zero code that matches an
 * ApiStatusCode replaces the code, the name and the success flag taken from the HTTP status.
 */
package com.synoro.qwizard.android.core.http.api;

import com.synoro.qwizard.android.core.http.rest.RestResponse;
import com.synoro.qwizard.android.core.utils.LogMe;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpStatus;

public class ApiHttpResponse implements RestResponse {
    private final String TAG = ApiHttpResponse.class.getSimpleName();
    /**
     * Starts true, so it stays true when the HTTP status matches no constant and the body carries
     * no recognised code.
     */
    private boolean isReqSuccess = true;
    private String httpResponseMessage;
    private String codeMessage;
    private int code;
    private String codeName;
    private HttpStatus httpStatus;
    private String codeStatus;

    public ApiHttpResponse(HttpStatus httpStatus, String messageBody){

        this.httpStatus = httpStatus;
        this.httpResponseMessage = messageBody;
        initStandardHttpStatusCode(httpStatus);

        //get the message attribute from json reponse
        if(messageBody.contains("message")){
            // The substring test only screens the raw text, and the key may appear inside a value.
            // In that case getString throws, the exception is only logged, and the field stays
            // null.
            try {
                JSONObject jsonObj = new JSONObject(messageBody);
                codeMessage = jsonObj.getString("message");
            } catch (JSONException e) {
                LogMe.d(TAG, e.toString());
            }
        }

        //get the status attribute from json reponse
        if (messageBody.contains("status")){
            try {
                JSONObject jsonObj = new JSONObject(messageBody);
                codeStatus = jsonObj.getString("status");
            } catch (JSONException e) {
                LogMe.d(TAG, e.toString());
            }
        }

        //get the code attribute from json reponse
        if (messageBody.contains("code")){
            try {
                JSONObject jsonObj = new JSONObject(messageBody);
                String codeStr = jsonObj.getString("code");

                // "0" and null skip the API lookup, so the code taken from the HTTP status stays;
                // any other value is parsed as an int and passed to initApiStatusCodeMessage.
                if(codeStr != null && !codeStr.equalsIgnoreCase("0")) {
                    int codeValue = Integer.parseInt(codeStr);
                    initApiStatusCodeMessage(codeValue);
                }
            } catch (JSONException e) {
                LogMe.d(TAG, e.toString());
            }
        }
     }

    public boolean isReqSuccess(){
        return isReqSuccess;
    }

    public void setReqSuccess(boolean isReqSuccess){
        this.isReqSuccess = isReqSuccess;
    }

    public String getResponseMessage(){
        return httpResponseMessage;
    }

    public int getCode(){
        return code;
    }

    public String getCodeMessage(){
        return codeMessage;
    }

    /**
     * Overwrites code, codeName and isReqSuccess only when an ApiStatusCode has exactly this
     * value. Only VERSION_NOT_UPDATED and TVSHOW_DETECTION_SUCCESS count as success, so any other
     * match marks the request failed even after an HTTP 200.
     */
    public void initApiStatusCodeMessage(int codeValue){
        for(ApiStatusCode apiStatusCode : ApiStatusCode.values()){
            if(apiStatusCode.getCode()==codeValue){
                this.code = apiStatusCode.getCode();
                this.codeName = apiStatusCode.getCodeName();
                if(apiStatusCode.equals(ApiStatusCode.VERSION_NOT_UPDATED) || apiStatusCode.equals(ApiStatusCode.TVSHOW_DETECTION_SUCCESS)) {
                    this.isReqSuccess = true;
                } else {
                    this.isReqSuccess = false;
                }
            }
        }
    }

    /**
     * Matches the given status against each HttpStatus constant; only 200 and 201 count as
     * success. codeName is filled only if an ApiStatusCode has the same numeric value, and
     * otherwise stays null.
     */
    public void initStandardHttpStatusCode(HttpStatus httpStatus){
        for(HttpStatus statusCode :HttpStatus.values()){
            if(httpStatus ==statusCode){
                this.code = statusCode.value();

                if(this.code == HttpStatus.OK.value() || this.code == HttpStatus.CREATED.value()){
                    this.isReqSuccess = true;
                } else {
                    this.isReqSuccess = false;
                }

                for(ApiStatusCode apiStatusCode : ApiStatusCode.values()){
                    if(apiStatusCode.getCode()==statusCode.value()){
                        this.codeName = apiStatusCode.getCodeName();
                    }
                }
            }
        }
    }

    public String toString(){
        return "org.spring.framework.HttpStatus value = "+httpStatus.value()+
                " "+httpStatus.getReasonPhrase()+
                " / HttpStatusCode code: "+code+
                " codeName: "+codeName +
                " codeMessage: "+codeMessage+
                "  / isRequestSuccess = "+isReqSuccess;
    }
}
