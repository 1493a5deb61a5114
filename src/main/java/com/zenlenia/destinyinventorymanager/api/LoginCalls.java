/*
 * Fetches a player's linked profiles, the content manifest location and per-character data from
 * the Destiny 2 web API through Volley. Results go to listeners that the caller sets beforehand,
 * never to return values. getLinkedProfiles and getCharacters first ask CommonFunctions whether
 * the stored access token needs refreshing. If it does, they wait for AuthenticationCalls to
 * report before sending their request; getManifestInfo sends its request directly. Outcomes become
 * result objects whose result field is "success" or "error", with a description and a numeric code
 * string. Character data needs two more definition lookups through ApiHelperFunctions before it is
 * stored in the DataStorage singleton, and all requests share one static queue.
 */
package com.zenlenia.destinyinventorymanager.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.zenlenia.destinyinventorymanager.dataModels.ActionResult;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.LinkedProfilesInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ManifestInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ProfileInfo;
import com.zenlenia.destinyinventorymanager.dataModels.StatInfo;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each listener field is a single slot that is read only when a reply is handled, so a result goes
 * to whichever listener is set at that moment.
 */
public class LoginCalls {

	private final CommonFunctions mCommonFunctions = new CommonFunctions();
	private final AuthenticationCalls mAuthenticationCalls;
	private final ApiHelperFunctions mApiHelperFunctions;
	private final Context mContext;
	/**
	 * If this is null when a result is ready, the result is dropped without any notice.
	 */
	private ProfilesListener mProfilesListener;
	private ManifestListener mManifestListener;
	private InventoryCalls.ActionResultListener mActionResultListener;
	/**
	 * Shared by every instance through getRequestQueue and created on first use.
	 */
	private static RequestQueue sRequestQueue;

	/**
	 * The context is kept for the object's lifetime and is used for every preference and token
	 * lookup, and it is passed to both helpers.
	 */
	public LoginCalls( Context applicationContext ) {
		mContext = applicationContext;
		mAuthenticationCalls = new AuthenticationCalls( applicationContext );
		mApiHelperFunctions = new ApiHelperFunctions( applicationContext );
	}

	public void setProfilesListener( ProfilesListener profilesListener ) {
		mProfilesListener = profilesListener;
	}

	public void setManifestListener( ManifestListener manifestListener ) {
		mManifestListener = manifestListener;
	}

	public void setActionResultListener( InventoryCalls.ActionResultListener actionResultListener ) {
		mActionResultListener = actionResultListener;
	}

	/**
	 * On a failed refresh, the refresh result's own description and code are forwarded unchanged,
	 * not one of this class's 110 to 114 codes.
	 */
	public void getLinkedProfiles() {
		//only refresh token when we need to
		if ( mCommonFunctions.shouldRefreshAccessToken( mContext ) ) {
			//no need to pass in the token because we are getting a new one
			mAuthenticationCalls.refreshAccessTokenWithErrorParse( mContext );
			// Only a result of exactly "success" lets the profiles request go out; any other value
			// ends the flow with an error result.
			mAuthenticationCalls.setRefreshTokenListener( result -> {
				if ( result.getResult().equals( "success" ) ) {
					makeLinkedProfilesCall();
				} else {
					Log.d( "The Vault", "Authentication - getLinkedProfiles() token refresh failed." );
					returnErrorForGetLinkedProfiles( result.getErrorDescription(), result.getErrorCode() );
				}
			} );
		}
		//no need to refresh now
		else {
			makeLinkedProfilesCall();
		}
	}

	/**
	 * Builds the linked-profiles URL from the stored member id and sends a GET. The handler turns
	 * the reply into a LinkedProfilesInfo or one of the error codes 110 to 114.
	 */
	private void makeLinkedProfilesCall() {
		RequestQueue queue = getRequestQueue( mContext );
		String urlLinkedProfiles = "https://www.bungie.net/Platform/Destiny2/254/Profile/" +
				mCommonFunctions.getMemberId( mContext ) + "/LinkedProfiles/";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
				( Request.Method.GET,
						urlLinkedProfiles,
						null,
						response -> {
							try {
								// This is a configurable status string. When the server returns
								// it, it is treated exactly like the token statuses below.
								String forceLogoutStatus = mCommonFunctions.getForceLogoutString( mContext );
								String errorStatus = response.getString( "ErrorStatus" );
								// A reply that reaches this handler can still carry a failure
								// status in its body, so ErrorStatus is checked before Response is
								// read.
								if ( !errorStatus.equals( "Success" ) ) {

									//Authentication related error response, or the force logout status
									if ( errorStatus.equals( "AuthorizationCodeInvalid" ) ||
											errorStatus.equals( "AccessTokenHasExpired" ) ||
											errorStatus.equals( "RefreshTokenExpired" ) ||
											errorStatus.equals( "AuthorizationRecordRevoked" ) ||
											errorStatus.equals( "TokenPreviouslyRevoked" ) ||
											errorStatus.equals( "AuthorizationRecordExpired" ) ||
											errorStatus.equals( forceLogoutStatus ) ) {
										Log.d( "The Vault", "getLinkedProfiles - Authentication error." );
										// Every token-related status, plus the force-logout one,
										// collapses into authentication_invalid with code 111. Any
										// other non-success status becomes code 112.
										returnErrorForGetLinkedProfiles( "authentication_invalid", "111" );
									}
									//some other error that is not authentication related
									else {
										Log.d( "The Vault", "getLinkedProfiles - ErrorStatus is NOT success: " + errorStatus );
										returnErrorForGetLinkedProfiles( "error_status_not_success", "112" );
									}
									// Returns early so that no profile parsing runs on an error
									// body.
									return;
								}
								JSONObject responseObject = response.getJSONObject( "Response" );
								JSONArray profilesArray = responseObject.getJSONArray( "profiles" );
								// An empty list is reported as code 110. That is why the success
								// path below always has at least one profile.
								if ( profilesArray.length() <= 0 ) {
									Log.d( "The Vault", "getLinkedProfiles - Profiles array empty." );
									returnErrorForGetLinkedProfiles( "profiles_array_empty", "110" );
									return;
								}
								ArrayList<ProfileInfo> profilesArrayList = new ArrayList<>();
								for ( int i = 0; i < profilesArray.length(); i++ ) {
									JSONObject thisObject = profilesArray.getJSONObject( i );
									ArrayList<Integer> applicableMembershipTypesArrayList = new ArrayList<>();
									// Optional text fields fall back to "not_found" instead of
									// throwing. membershipId, the two booleans, membershipType and
									// applicableMembershipTypes are required, and a missing one
									// throws into the handler that reports code 113.
									String thisDateLastPlayed = thisObject.optString( "dateLastPlayed", "not_found" );
									String thisMembershipId = thisObject.getString( "membershipId" );
									String thisDisplayName = thisObject.optString( "displayName", "not_found" );
									String thisBungieGlobalDisplayName = thisObject.optString( "bungieGlobalDisplayName", "not_found" );
									String thisBungieGlobalDisplayNameCode = thisObject.optString( "bungieGlobalDisplayNameCode", "not_found" );
									boolean thisOverriddenBoolean = thisObject.getBoolean( "isOverridden" );
									boolean thisCrossSavePrimary = thisObject.getBoolean( "isCrossSavePrimary" );
									Integer thisMembershipType = thisObject.getInt( "membershipType" );
									JSONArray applicableMembershipTypesArray = thisObject.getJSONArray( "applicableMembershipTypes" );
									for ( int k = 0; k < applicableMembershipTypesArray.length(); k++ ) {
										Integer thisApplicableMembershipType = applicableMembershipTypesArray.getInt( k );
										applicableMembershipTypesArrayList.add( thisApplicableMembershipType );
									}
									// The false and -1 arguments are fixed values that are not
									// read from the response.
									profilesArrayList.add( new ProfileInfo( thisDateLastPlayed,
											thisMembershipId,
											thisDisplayName,
											thisBungieGlobalDisplayName,
											thisBungieGlobalDisplayNameCode,
											false,
											thisOverriddenBoolean,
											thisCrossSavePrimary,
											thisMembershipType,
											-1,
											applicableMembershipTypesArrayList ) );
								}
								//profilesArrayList should have a minimum of 1, already checked
								LinkedProfilesInfo profiles = new LinkedProfilesInfo( "success", "", "", profilesArrayList );
								// A null listener means the parsed list is discarded.
								if (mProfilesListener != null) {
									mProfilesListener.onProfileInfoReady(profiles);
								}
							} catch ( JSONException e ) {
								// A missing required field on any profile aborts the whole list,
								// and no partial result is delivered.
								FirebaseCrashlytics.getInstance().recordException( e );
								Log.d( "The Vault", "getLinkedProfiles - JSONException" );
								e.printStackTrace();
								returnErrorForGetLinkedProfiles( "json_exception", "113" );
							}
						},
						error -> {
							Log.d( "The Vault", "getLinkedProfiles - onErrorResponse" );
							error.printStackTrace();
							// Network failures go to checkToLogError with code 114 before the
							// listener is told.
							mCommonFunctions.checkToLogError( mContext, 1, error, "114" );
							returnErrorForGetLinkedProfiles( "volley_error", "114" );
						} ) {
			@Override
			public Map<String, String> getHeaders() {
				// Volley calls this when it sends the request, not when the request is built. So
				// the header carries whatever access token is stored at send time.
				Map<String, String> headers = new HashMap<>();
				headers.put( "X-API-Key", "YOUR_BUNGIE_API_KEY" );
				headers.put( "Authorization", "Bearer " + mCommonFunctions.getAccessToken( mContext ) );
				return headers;
			}
		};
		// Applies the tunable timeout and a single retry before the request is queued.
		setRetryPolicy( jsonObjectRequest );
		queue.add( jsonObjectRequest );
	}

	/**
	 * Error results carry a null profile list, so a listener must check the result field before
	 * reading profiles.
	 */
	private void returnErrorForGetLinkedProfiles( String error, String errorCode ) {
		LinkedProfilesInfo profiles = new LinkedProfilesInfo( "error", error, errorCode, null );
		if (mProfilesListener != null) {
			mProfilesListener.onProfileInfoReady(profiles);
		}
	}

	/**
	 * Receives both successes and errors on the same method.
	 */
	public interface ProfilesListener {
		void onProfileInfoReady( LinkedProfilesInfo linkedProfilesInfo );
	}

	/**
	 * Unlike the other two calls, this one does not check or refresh the token first, but it still
	 * sends the stored token as a bearer header. Of the response it keeps only the version and the
	 * English mobile content path.
	 */
	public void getManifestInfo() {
		RequestQueue queue = getRequestQueue( mContext );
		String urlManifest = "https://www.bungie.net/Platform/Destiny2/Manifest/";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
				( Request.Method.GET,
						urlManifest,
						null,
						response -> {
							try {
								String errorStatus = response.getString( "ErrorStatus" );
								// A body status other than Success is reported as code 120.
								if ( !errorStatus.equals( "Success" ) ) {
									Log.d( "The Vault", "getManifestInfo - ErrorStatus is NOT success: " + errorStatus );
									returnErrorForGetManifestInfo( "error_status_not_success", "120" );
									return;
								}
								JSONObject responseObject = response.getJSONObject( "Response" );
								String manifestVersion = responseObject.getString( "version" );
								JSONObject mobileWorldContentPathsObject = responseObject.getJSONObject( "mobileWorldContentPaths" );
								// A missing "en" key throws and is reported as json_exception with
								// code 121.
								String englishSQLURL = mobileWorldContentPathsObject.getString( "en" );

								ManifestInfo manifestInfo = new ManifestInfo( "success", "", "", manifestVersion, englishSQLURL );
								if (mManifestListener != null) {
									mManifestListener.onManifestInfoReady( manifestInfo );
								}
							} catch ( JSONException e ) {
								FirebaseCrashlytics.getInstance().recordException( e );
								Log.d( "The Vault", "getManifestInfo - JSONException" );
								e.printStackTrace();
								returnErrorForGetManifestInfo( "json_exception", "121" );
							}
						},
						error -> {
							Log.d( "The Vault", "getManifestInfo - onErrorResponse" );
							error.printStackTrace();
							// Network failures are reported as code 122.
							returnErrorForGetManifestInfo( "volley_error", "122" );
						} ) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put( "X-API-Key", "YOUR_BUNGIE_API_KEY" );
				headers.put( "Authorization", "Bearer " + mCommonFunctions.getAccessToken( mContext ) );
				return headers;
			}
		};

		//the manifest request keeps the default retry policy
		queue.add( jsonObjectRequest );
	}

	/**
	 * On error, the version and the URL are both null.
	 */
	private void returnErrorForGetManifestInfo( String error, String errorCode ) {
		ManifestInfo manifestInfo = new ManifestInfo( "error", error, errorCode, null, null );
		if (mManifestListener != null) {
			mManifestListener.onManifestInfoReady( manifestInfo );
		}
	}

	public interface ManifestListener {
		void onManifestInfoReady( ManifestInfo manifestInfo );
	}

	/**
	 * Uses the same refresh gate as getLinkedProfiles but calls refreshAccessToken, and reports
	 * through mActionResultListener. The character list itself is not passed back; it is stored in
	 * DataStorage.
	 */
	public void getCharacters( String membershipType, String membershipId ) {
		//only refresh token when we need to
		if ( mCommonFunctions.shouldRefreshAccessToken( mContext ) ) {
			//no need to pass in the token because we are getting a new one
			mAuthenticationCalls.refreshAccessToken( mContext );
			mAuthenticationCalls.setRefreshTokenListener( result -> {
				if ( result.getResult().equals( "success" ) ) {
					makeCharactersCall( membershipType, membershipId );
				} else {
					Log.d( "The Vault", "Authentication - getCharacters() token refresh failed." );
					returnErrorForGetCharacters( result.getErrorDescription(), result.getErrorCode() );
				}
			} );
		}
		//no need to refresh now
		else {
			makeCharactersCall( membershipType, membershipId );
		}
	}

	private void makeCharactersCall( String membershipType, String membershipId ) {
		RequestQueue queue = getRequestQueue( mContext );
		//characters are in component 200, the character ids come from the profile component 100
		String urlCharacters = "https://www.bungie.net/Platform/Destiny2/" +
				membershipType +
				"/Profile/" +
				membershipId +
				"/?components=100,200";
		JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
				( Request.Method.GET,
						urlCharacters,
						null,
						response -> {
							try {
								String errorStatus = response.getString( "ErrorStatus" );
								if ( errorStatus.equals( "Success" ) ) {

									JSONObject responseObject = response.getJSONObject( "Response" );
									JSONObject profileObject = responseObject.getJSONObject( "profile" );
									JSONObject dataObjectProfile = profileObject.getJSONObject( "data" );
									// optJSONArray returns null instead of throwing when
									// characterIds is absent. So a profile with no character ids
									// is reported as code 125, not as a JSON error.
									JSONArray characterIdsArray = dataObjectProfile.optJSONArray( "characterIds" );
									JSONObject jsonObjectCharacters = responseObject.getJSONObject( "characters" );
									JSONObject dataObjectCharacters = jsonObjectCharacters.getJSONObject( "data" );

									ArrayList<CharacterInfo> charactersList = new ArrayList<>();
									ArrayList<String> allStatHashesArrayList = new ArrayList<>();
									if ( characterIdsArray != null && characterIdsArray.length() > 0 ) {
										for ( int i = 0; i < characterIdsArray.length(); i++ ) {
											String thisCharacterIdString = characterIdsArray.getString( i );

											// Each id from the profile component must exist as a
											// key in the characters data map. Otherwise
											// getJSONObject throws, and the whole call reports
											// code 127.
											JSONObject thisCharacterJSON = dataObjectCharacters.getJSONObject( thisCharacterIdString );
											int thisCharacterLightLevel = thisCharacterJSON.getInt( "light" );

											int thisCharacterRaceNumber = thisCharacterJSON.getInt( "raceType" );
											String thisCharacterRaceString = mCommonFunctions.getCharacterRace( thisCharacterRaceNumber );

											int thisCharacterClassNumber = thisCharacterJSON.getInt( "classType" );
											String thisCharacterClassString = mCommonFunctions.getCharacterClassName( thisCharacterClassNumber );

											int thisCharacterGenderNumber = thisCharacterJSON.getInt( "genderType" );
											String thisCharacterGenderName = mCommonFunctions.getCharacterGender( thisCharacterGenderNumber );

											// Missing emblem paths fall back to the placeholder
											// icon path.
											String thisCharacterEmblemIcon = thisCharacterJSON.optString( "emblemPath", "/img/misc/missing_icon.png" );
											String thisCharacterEmblemBackground = thisCharacterJSON.optString( "emblemBackgroundPath", "/img/misc/missing_icon.png" );


											long thisEmblemHash = thisCharacterJSON.getLong( "emblemHash" );
											//the emblem secondary images are only in the emblem definition, looked up below

											//getting the stats now
											JSONObject stats = thisCharacterJSON.getJSONObject( "stats" );
											HashMap<Long, Integer> statsMap = new HashMap<>();
											// Stat keys are hash numbers sent as strings. They are
											// parsed to long for the per-character map but kept as
											// strings in the shared list used for the definitions
											// query.
											Iterator<String> iter = stats.keys();
											while ( iter.hasNext() ) {
												String statHash = iter.next();
												Integer statValue = stats.getInt( statHash );
												statsMap.put( Long.parseLong( statHash ), statValue );
												// Deduplicates across characters. If two characters
												// both have stats 100 and 200, the list holds each
												// of those hashes once.
												if ( !allStatHashesArrayList.contains( statHash ) ) {
													allStatHashesArrayList.add( statHash );
												}
											}

											// The overlay image and the background-only image
											// start as the placeholder path, and the full stat map
											// starts as null. The definition lookups below fill
											// them in.
											CharacterInfo thisCharacter = new CharacterInfo( thisCharacterLightLevel,
													thisCharacterIdString,
													membershipType,
													membershipId,
													thisCharacterRaceString,
													thisCharacterClassString,
													thisCharacterGenderName,
													thisCharacterEmblemIcon,
													thisCharacterEmblemBackground,
													"/img/misc/missing_icon.png",
													"/img/misc/missing_icon.png",
													statsMap,
													null,
													thisEmblemHash );
											charactersList.add( thisCharacter );
										}

										// Joins the emblem hashes with ", ", so hashes 11 and 22
										// give "11, 22". This list is not deduplicated, so two
										// characters with the same emblem put its hash in twice.
										StringBuilder uniqueEmblemHashesStringBuilder = new StringBuilder();
										for ( int i = 0; i < charactersList.size(); i++ ) {
											if ( i != ( charactersList.size() - 1 ) ) {
												uniqueEmblemHashesStringBuilder.append( charactersList.get( i ).getEmblemHash() )
														.append( ", " );
											} else {
												uniqueEmblemHashesStringBuilder.append( charactersList.get( i ).getEmblemHash() );
											}
										}

										// Does the same join for the stat hashes, which were
										// already deduplicated while the stats were read.
										StringBuilder allStatHashesStringBuilder = new StringBuilder();
										for ( int i = 0; i < allStatHashesArrayList.size(); i++ ) {
											if ( i != ( allStatHashesArrayList.size() - 1 ) ) {
												allStatHashesStringBuilder.append( allStatHashesArrayList.get( i ) )
														.append( ", " );
											} else {
												allStatHashesStringBuilder.append( allStatHashesArrayList.get( i ) );
											}
										}

										// The lookups are chained. The emblem callback starts the
										// stat lookup and registers the next callback, so the stat
										// callback sees both definition maps through the closure.
										mApiHelperFunctions.defineEmblems( uniqueEmblemHashesStringBuilder );
										mApiHelperFunctions.setDefinitionsListener( definitionsArray -> {
											mApiHelperFunctions.defineStats( allStatHashesStringBuilder );
											mApiHelperFunctions.setDefinitionsListener( statsDefinitionsArray -> {
												for ( int i = 0; i < charactersList.size(); i++ ) {
													// Finds each character's emblem definition by its
													// hash. secondaryOverlay and secondarySpecial fall
													// back to the placeholder when they are absent.
													JSONObject thisFullEmblemDefinition = definitionsArray.get( charactersList.get( i ).getEmblemHash() );
													String thisCharacterEmblemIconOverlay = thisFullEmblemDefinition.optString( "secondaryOverlay", "/img/misc/missing_icon.png" );
													String thisCharacterEmblemJustBackground = thisFullEmblemDefinition.optString( "secondarySpecial", "/img/misc/missing_icon.png" );
													charactersList.get( i ).setEmblemIconOverlay( thisCharacterEmblemIconOverlay );
													charactersList.get( i ).setEmblemJustBackground( thisCharacterEmblemJustBackground );
												}
												//define character stats here
												for ( int m = 0; m < charactersList.size(); m++ ) {
													// Defined stats are keyed by display name, so two
													// hashes that share a name keep only the last one
													// processed.
													HashMap<String, StatInfo> tempFullDefinitionMap = new HashMap<>();
													for ( Map.Entry<Long, Integer> entry : charactersList.get( m ).getStatsPreDefinitionMap().entrySet() ) {
														long thisPreDefinedHash = entry.getKey();
														int thisPreDefinedValue = entry.getValue();
														// A stat whose definition lacks displayProperties,
														// name or icon is left out and its error is
														// recorded; the character's other stats still load.
														try {
															JSONObject definedInfo = statsDefinitionsArray.get( thisPreDefinedHash );
															JSONObject displayProperties = definedInfo.getJSONObject( "displayProperties" );

															String thisPostDefinitionName = displayProperties.getString( "name" );
															String thisPostDefinitionIcon = displayProperties.getString( "icon" );
															tempFullDefinitionMap.put( thisPostDefinitionName, new StatInfo( thisPostDefinitionName, thisPostDefinitionIcon, thisPreDefinedHash, thisPreDefinedValue ) );

														} catch ( JSONException e ) {
															FirebaseCrashlytics.getInstance().recordException( e );
															e.printStackTrace();
														}
													}
													charactersList.get( m ).setStatsFullDefinitionMap( tempFullDefinitionMap );
												}
												// The list is stored before success is reported, so
												// a listener can read it from DataStorage straight
												// away.
												DataStorage.getInstance().setCharactersList( charactersList );
												ActionResult result = new ActionResult( "success", "", "" );
												if (mActionResultListener != null) {
													mActionResultListener.onActionResultReady( result );
												}
											} );
										} );
									} else {
										Log.d( "The Vault", "getCharacters - Characters array null or empty." );
										returnErrorForGetCharacters( "characters_array_empty", "125" );
									}
								} else {
									Log.d( "The Vault", "getCharacters - ErrorStatus is NOT success: " + errorStatus );
									returnErrorForGetCharacters( "error_status_not_success", "126" );
								}
							} catch ( JSONException e ) {
								FirebaseCrashlytics.getInstance().recordException( e );
								Log.d( "The Vault", "getCharacters - JSONException" );
								e.printStackTrace();
								returnErrorForGetCharacters( "json_exception", "127" );
							}
						},
						error -> {
							Log.d( "The Vault", "getCharacters - onErrorResponse" );
							error.printStackTrace();
							mCommonFunctions.checkToLogError( mContext, 1, error, "128" );
							returnErrorForGetCharacters( "volley_error", "128" );
						} ) {
			@Override
			public Map<String, String> getHeaders() {
				Map<String, String> headers = new HashMap<>();
				headers.put( "X-API-Key", "YOUR_BUNGIE_API_KEY" );
				headers.put( "Authorization", "Bearer " + mCommonFunctions.getAccessToken( mContext ) );
				return headers;
			}
		};
		setRetryPolicy( jsonObjectRequest );
		queue.add( jsonObjectRequest );
	}

	/**
	 * Character errors reuse the ActionResult type that inventory actions use, carrying only a
	 * result, a description and a code.
	 */
	private void returnErrorForGetCharacters( String error, String errorCode ) {
		ActionResult result = new ActionResult( "error", error, errorCode );
		if (mActionResultListener != null) {
			mActionResultListener.onActionResultReady( result );
		}
	}

	/**
	 * Synchronized so that concurrent first calls cannot create two queues. The queue is built
	 * from the application context, whatever context the caller passes.
	 */
	public static synchronized RequestQueue getRequestQueue( Context context ) {
		if ( sRequestQueue == null ) {
			sRequestQueue = Volley.newRequestQueue( context.getApplicationContext() );
		}
		return sRequestQueue;
	}

	/**
	 * Reads the timeout and backoff for these keys, treating -1 as unset and falling back to 2500
	 * ms and 1.0. With one retry, Volley adds the current timeout times the multiplier before
	 * retrying. So the defaults give 2500 ms for the first try and 2500 + 2500 × 1.0 = 5000 ms for
	 * the retry.
	 */
	private void setRetryPolicy( JsonObjectRequest jsonObjectRequest ) {
		int retryTimeOutDuration = mCommonFunctions.getTimeoutDuration( mContext, "v2_android_login_calls_timeout" );
		float retryBackOffMultiplier = mCommonFunctions.getBackOffMultiplier( mContext, "v2_android_login_calls_backoff" );

		if ( retryTimeOutDuration == -1 ) {
			retryTimeOutDuration = 2500;
		}
		if ( retryBackOffMultiplier == -1f ) {
			retryBackOffMultiplier = 1f;
		}

		Log.d( "The Vault", "logSlowRequests loginCalls - timeout: " + retryTimeOutDuration + " backOffMultiplier: " + retryBackOffMultiplier );
		jsonObjectRequest.setRetryPolicy( new DefaultRetryPolicy(
				retryTimeOutDuration,
				1,
				retryBackOffMultiplier
		) );
	}
}
