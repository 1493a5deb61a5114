/*
 * Trades OAuth authorization codes and refresh tokens for access tokens. It posts form-encoded
 * requests to a token endpoint through the shared Volley queue that LoginCalls supplies. Each JSON
 * reply becomes an AuthenticationInfo through parseAuthenticationInfo. The first exchange hands
 * that object to the authentication listener. Both refresh variants instead store the new tokens,
 * their lifetimes and a save time in the private user_preferences store, then report an
 * ActionResult to the refresh listener. Failures reach the same listeners as error objects
 * carrying a short reason and a numeric code string, so a listener must be set before the reply
 * arrives or the result is dropped.
 */
package com.zenlenia.destinyinventorymanager.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zenlenia.destinyinventorymanager.dataModels.ActionResult;
import com.zenlenia.destinyinventorymanager.dataModels.AuthenticationInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds at most one listener of each kind; calling a setter again replaces the previous listener,
 * and both fields are read only when a reply comes back.
 */
public class AuthenticationCalls {
    /**
     * Supplies the clock used for save_time and the text that the refresh error parser treats as a
     * forced logout.
     */
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    private AuthenticationListener mAuthenticationListener;
    private RefreshTokenListener mRefreshTokenListener;
    /**
     * Used for the queue in getAccessToken and for the forced-logout text in the refresh error
     * parser, even when refreshAccessTokenWithErrorParse is handed a different context.
     */
    private final Context mContext;

    public AuthenticationCalls(Context context) {
        mContext = context;
    }

    /**
     * Receives either parsed tokens with status success, or an error object whose token fields are
     * null and whose lifetimes are -1.
     */
    public interface AuthenticationListener {
        void onAuthenticationInfoReady(AuthenticationInfo authenticationInfo);
    }

    public void setAuthenticationInfoListener(AuthenticationListener listener) {
        mAuthenticationListener = listener;
    }

    /**
     * Receives a success ActionResult with empty reason and code once the new tokens are
     * committed, or an error ActionResult.
     */
    public interface RefreshTokenListener {
        void onRefreshTokenReady(ActionResult actionResult);
    }

    public void setRefreshTokenListener(RefreshTokenListener listener) {
        mRefreshTokenListener = listener;
    }

    /**
     * Redeems a one-time authorization code; the parsed reply is passed on without being stored,
     * so saving it is left to the listener.
     */
    public void getAccessToken(String authToken) {
        RequestQueue queue = LoginCalls.getRequestQueue(mContext);
        String url = "https://www.bungie.net/platform/app/oauth/token/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    AuthenticationInfo authenticationInfo = parseAuthenticationInfo(response);
                    // A null result means the body was not JSON or lacked one of the six expected
                    // fields; that case is reported as code 100.
                    if(authenticationInfo != null) {
                        if(mAuthenticationListener != null) {
                            mAuthenticationListener.onAuthenticationInfoReady(authenticationInfo);
                        }
                    } else {
                        returnErrorForGetAccessToken("auth_info_null", "100");
                    }
                },
                e -> {
                    // Covers transport failures and non-success HTTP statuses alike; no response
                    // body is read here, so every such failure is code 101.
                    Log.d("The Vault", "getAccessToken - onErrorResponse");
                    e.printStackTrace();
                    returnErrorForGetAccessToken("volley_error", "101");
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            // The token endpoint takes form fields, so these params are URL-encoded into the
            // request body to match the content type above.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The authorization_code grant tells the endpoint to redeem the value sent in the
                // code field.
                params.put("grant_type", "authorization_code");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("code", authToken);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Builds the error form of AuthenticationInfo with status error, the reason and code, null
     * token fields and -1 for both lifetimes, so listeners can tell it apart by its status.
     */
    private void returnErrorForGetAccessToken(String error, String errorCode) {
        AuthenticationInfo authenticationInfo = new AuthenticationInfo(
                "error",
                error,
                errorCode,
                null,
                null,
                null,
                null,
                -1,
                -1
        );

        if(mAuthenticationListener != null) {
            mAuthenticationListener.onAuthenticationInfoReady(authenticationInfo);
        }
    }

    /**
     * Reads all six fields with getString and getInt, which throw JSONException when a key is
     * absent. Any such failure is recorded to Crashlytics and yields null rather than a partly
     * filled object.
     */
    public AuthenticationInfo parseAuthenticationInfo(String response) {
        AuthenticationInfo authenticationInfo = null;
        try {
            JSONObject jObjectBase = new JSONObject(response);
            String accessToken = jObjectBase.getString("access_token");
            String tokenType = jObjectBase.getString("token_type");
            String refreshToken = jObjectBase.getString("refresh_token");
            String membershipId = jObjectBase.getString("membership_id");
            int accessExpiration = jObjectBase.getInt("expires_in");
            int refreshExpiration = jObjectBase.getInt("refresh_expires_in");

            // Success objects carry empty reason and code strings, mirroring the error form built
            // in returnErrorForGetAccessToken.
            authenticationInfo = new AuthenticationInfo(
                    "success",
                    "",
                    "",
                    accessToken,
                    tokenType,
                    refreshToken,
                    membershipId,
                    accessExpiration,
                    refreshExpiration
            );

        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "parseAuthenticationInfo - JSONException");
            e.printStackTrace();
        }

        return authenticationInfo;
    }

    /**
     * Refreshes with the stored refresh token and, unlike refreshAccessToken, sorts server error
     * bodies into separate codes. If no token is stored, the literal not_found is sent and the
     * server's rejection goes through the error parsing below.
     */
    public void refreshAccessTokenWithErrorParse(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "user_preferences",
                Context.MODE_PRIVATE
        );
        // The editor is created now but written only inside the success callback.
        SharedPreferences.Editor edit = prefs.edit();
        String currentRefreshToken = prefs.getString("refresh_token", "not_found");
        RequestQueue queue = LoginCalls.getRequestQueue(context);
        String url = "https://www.bungie.net/platform/app/oauth/token/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    AuthenticationInfo authenticationInfo = parseAuthenticationInfo(response);
                    if(authenticationInfo != null) {
                        String accessToken = authenticationInfo.getAccessToken();
                        int accessTokenPeriod = authenticationInfo.getAccessExpiration();
                        String refreshToken = authenticationInfo.getRefreshToken();
                        int refreshTokenPeriod = authenticationInfo.getRefreshExpiration();
                        // All four token values and the save time go into one editor and one
                        // commit, and commit writes synchronously, so the preferences are updated
                        // before the listener hears of success.
                        edit.putString("access_token", accessToken);
                        edit.putInt("access_token_period", accessTokenPeriod);
                        edit.putString("refresh_token", refreshToken);
                        edit.putInt("refresh_token_period", refreshTokenPeriod);
                        // Stores the local time in milliseconds alongside the lifetimes, which are
                        // saved exactly as the server sent them, so their age can be measured from
                        // this moment.
                        edit.putLong("save_time", mCommonFunctions.getCurrentTimeInMillis());
                        edit.commit();
                        ActionResult actionResult = new ActionResult("success", "", "");
                        if(mRefreshTokenListener != null) {
                            mRefreshTokenListener.onRefreshTokenReady(actionResult);
                        }
                    } else {
                        returnErrorForRefreshToken("auth_info_null", "130");
                    }
                },
                e -> {
                    Log.d("The Vault", "refreshAccessTokenWithErrorParse - onErrorResponse");
                    e.printStackTrace();
                    // Errors with a response body are already reported from parseNetworkError
                    if (e == null || e.networkResponse == null || e.networkResponse.data == null) {
                        // When there is no body, parseNetworkError only logs, so this branch gives
                        // the listener its single error report.
                        returnErrorForRefreshToken("volley_error", "131");
                    }

                }
        ) {
            @Override
            protected VolleyError parseNetworkError(VolleyError volleyError) {
                try {
                    if (volleyError != null && volleyError.networkResponse != null && volleyError.networkResponse.data != null) {
                        // Fetched on each failure from mContext, not from the context passed to
                        // the method.
                        String forceLogoutML = mCommonFunctions.getForceLogoutString(mContext);
                        // The body bytes are decoded with the platform default charset before
                        // being parsed as JSON.
                        String jsonError = new String(volleyError.networkResponse.data);
                        JSONObject jObject = new JSONObject(jsonError);
                        String errorDescription = jObject.getString("error_description");

                        // Any of these six known descriptions, or the forced-logout text, means
                        // the stored authorization can no longer be used and is reported as 132;
                        // anything else is reported as 133. For example, error_description
                        // RefreshTokenExpired gives authentication_invalid, while any unlisted
                        // value gives error_description_unknown.
                        if(!errorDescription.equals("AuthorizationCodeInvalid") && !errorDescription.equals("AccessTokenHasExpired") &&
                                !errorDescription.equals("RefreshTokenExpired") && !errorDescription.equals("AuthorizationRecordRevoked") &&
                                !errorDescription.equals("TokenPreviouslyRevoked") && !errorDescription.equals("AuthorizationRecordExpired") &&
                                !errorDescription.equals(forceLogoutML)) {
                            Log.d("The Vault", "refreshAccessTokenWithErrorParse - errorDescription: " + errorDescription);
                            returnErrorForRefreshToken("error_description_unknown", "133");
                        } else {
                            Log.d("The Vault", "refreshAccessTokenWithErrorParse - Authentication error.");
                            returnErrorForRefreshToken("authentication_invalid", "132");
                        }
                    } else {
                        Log.d("The Vault", "refreshAccessTokenWithErrorParse - date error");
                    }
                } catch (JSONException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                    Log.d("The Vault", "refreshAccessTokenWithErrorParse - JSONException");
                    e.printStackTrace();
                    returnErrorForRefreshToken("json_exception", "134");
                }
                return super.parseNetworkError(volleyError);
            }

            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // Asks for a refresh-token grant; the reply's new refresh token overwrites the
                // stored one on success.
                params.put("grant_type", "refresh_token");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("refresh_token",currentRefreshToken);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Sends the same request and handles success the same way as refreshAccessTokenWithErrorParse,
     * but uses codes 136 and 137 and turns every Volley error into volley_error whatever its body
     * holds.
     */
    public void refreshAccessToken(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "user_preferences",
                Context.MODE_PRIVATE
        );
        SharedPreferences.Editor edit = prefs.edit();
        String currentRefreshToken = prefs.getString("refresh_token", "not_found");
        RequestQueue queue = LoginCalls.getRequestQueue(context);
        String url = "https://www.bungie.net/platform/app/oauth/token/";
        StringRequest postRequest = new StringRequest(Request.Method.POST, url,
                response -> {
                    AuthenticationInfo authenticationInfo = parseAuthenticationInfo(response);
                    if(authenticationInfo != null) {
                        String accessToken = authenticationInfo.getAccessToken();
                        int accessTokenPeriod = authenticationInfo.getAccessExpiration();
                        String refreshToken = authenticationInfo.getRefreshToken();
                        int refreshTokenPeriod = authenticationInfo.getRefreshExpiration();
                        edit.putString("access_token", accessToken);
                        edit.putInt("access_token_period", accessTokenPeriod);
                        edit.putString("refresh_token", refreshToken);
                        edit.putInt("refresh_token_period", refreshTokenPeriod);
                        edit.putLong("save_time", mCommonFunctions.getCurrentTimeInMillis());
                        edit.commit();
                        ActionResult actionResult = new ActionResult("success", "", "");
                        if(mRefreshTokenListener != null) {
                            mRefreshTokenListener.onRefreshTokenReady(actionResult);
                        }
                    } else {
                        returnErrorForRefreshToken("auth_info_null", "136");
                    }
                },
                e -> {
                    Log.d("The Vault", "refreshAccessToken - onErrorResponse");
                    e.printStackTrace();
                    returnErrorForRefreshToken("volley_error", "137");
                }
        ) {
            @Override
            public String getBodyContentType() {
                return "application/x-www-form-urlencoded; charset=UTF-8";
            }
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("grant_type", "refresh_token");
                params.put("client_id", "YOUR_CLIENT_ID");
                params.put("client_secret", "YOUR_CLIENT_SECRET");
                params.put("refresh_token",currentRefreshToken);
                return params;
            }
        };
        queue.add(postRequest);
    }

    /**
     * Wraps the reason and code in an error ActionResult; with no refresh listener set, the
     * failure is dropped without any other trace beyond the earlier log lines.
     */
    private void returnErrorForRefreshToken(String error, String errorCode) {
        ActionResult actionResult = new ActionResult("error", error, errorCode);

        if(mRefreshTokenListener != null) {
            mRefreshTokenListener.onRefreshTokenReady(actionResult);
        }
    }
}
