/*
 * Fetches a player's Destiny 2 profile components with Volley and turns them into the data models
 * for three screens: character ranks and milestones, triumphs with seals, lore and guardian ranks,
 * and collections with badges and recent discoveries. Each public get* method refreshes the access
 * token when needed and then sends one Profile request. A successful response moves to a single
 * shared background executor; for progress and triumphs the core settings are fetched first. On
 * the executor the code gathers hashes, reads their manifest definitions in chunks and builds the
 * models. Results and errors alike are posted to the main thread and go to whichever listener is
 * set at that moment.
 */
package com.zenlenia.destinyinventorymanager.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.toolbox.JsonObjectRequest;
import com.zenlenia.destinyinventorymanager.dataModels.ActivityInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ActivityModifierInfo;
import com.zenlenia.destinyinventorymanager.dataModels.CharacterInfo;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleData;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.CollectibleStateInfo;
import com.zenlenia.destinyinventorymanager.dataModels.CollectionsInfo;
import com.zenlenia.destinyinventorymanager.dataModels.MilestoneDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.ObjectiveInfo;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.PresentationNodeStateInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ProgressInfo;
import com.zenlenia.destinyinventorymanager.dataModels.ProgressionFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.RecordFullDefinition;
import com.zenlenia.destinyinventorymanager.dataModels.RecordInfo;
import com.zenlenia.destinyinventorymanager.dataModels.RecordStateInfo;
import com.zenlenia.destinyinventorymanager.dataModels.RewardInfo;
import com.zenlenia.destinyinventorymanager.dataModels.TriumphsInfo;
import com.zenlenia.destinyinventorymanager.database.SqlLiteOpenHelper;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;
import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ProgressionCalls gets the character ranks and milestones (Progress), the triumphs, seals, lore and guardian ranks
 * (Journey) and the collections and badges of the player from the Profile endpoint, and defines them with the manifest.
 * The database and JSON work runs off the main thread; the listeners are called on the main thread.
 */
public class ProgressionCalls {

    //Root presentation nodes that the profile response doesn't name. Destiny2CoreSettings (GET /Settings/) is read
    //for them first; these are the fallbacks when the settings can't be read.
    private static final long LORE_ROOT_NODE_HASH = 4077680549L;
    /**
     * Read through optLong in getTriumphsInfo, so the fallback applies only when the settings
     * object has no guardianRanksRootNodeHash. That includes the empty object getCoreSettings
     * passes on when the settings could not be fetched. LORE_ROOT_NODE_HASH is used the same way
     * for loreRootNodeHash.
     */
    private static final long GUARDIAN_RANKS_ROOT_NODE_HASH = 3741753466L; //The same hash TriumphsActivity wraps the ranks in

    //The hashes of DestinyGuardianRankDefinition are the rank numbers themselves
    private static final int MAX_GUARDIAN_RANK_NUMBER = 30;

    //Definitions are read this many hashes at a time, so that thousands of records or collectibles don't make one huge query
    private static final int DEFINITIONS_CHUNK_SIZE = 1000;

    /**
     * getIconUrl returns this path whenever a field is absent or empty, and this class compares
     * against it to decide when to fall back. Milestones fall back to a quest or activity icon,
     * collectibles to the item's icon, and guardian ranks to the foreground image.
     */
    private static final String MISSING_ICON_URL = "/img/misc/missing_icon.png";

    //DestinyPresentationNodeState, DestinyRecordState and DestinyCollectibleState flags
    private static final int NODE_STATE_INVISIBLE = 1;
    /**
     * Each constant is a single bit and is tested as (state & FLAG) != 0, so combined states split
     * cleanly: a node state of 3 reads as both invisible and obscured.
     */
    private static final int NODE_STATE_OBSCURED = 2;
    /**
     * A record state of 12 (8 | 4) reads as obscured and objective not completed, and the other
     * five record flags read as false.
     */
    private static final int RECORD_STATE_RECORD_REDEEMED = 1;
    private static final int RECORD_STATE_REWARD_UNAVAILABLE = 2;
    private static final int RECORD_STATE_OBJECTIVE_NOT_COMPLETED = 4;
    private static final int RECORD_STATE_OBSCURED = 8;
    private static final int RECORD_STATE_INVISIBLE = 16;
    private static final int RECORD_STATE_ENTITLEMENT_UNOWNED = 32;
    private static final int RECORD_STATE_CAN_EQUIP_TITLE = 64;
    /**
     * A collectible state of 5 (4 | 1) means invisible and not acquired. Such a collectible is
     * still put in its node's list, but getPresentationNodeObjective leaves it out of the node's
     * counts.
     */
    private static final int COLLECTIBLE_STATE_NOT_ACQUIRED = 1;
    private static final int COLLECTIBLE_STATE_OBSCURED = 2;
    private static final int COLLECTIBLE_STATE_INVISIBLE = 4;
    private static final int COLLECTIBLE_STATE_CANNOT_AFFORD_MATERIAL_REQUIREMENTS = 8;
    private static final int COLLECTIBLE_STATE_INVENTORY_SPACE_UNAVAILABLE = 16;
    private static final int COLLECTIBLE_STATE_UNIQUENESS_VIOLATION = 32;
    private static final int COLLECTIBLE_STATE_PURCHASE_DISABLED = 64;

    //The database and JSON work of these calls runs here, one call at a time
    private static final ExecutorService sExecutorService = Executors.newSingleThreadExecutor(runnable -> {
        // As a daemon, this worker thread does not by itself keep the runtime alive. A single
        // worker means the manifest reads of overlapping progress, triumphs and collections jobs
        // never run at the same time.
        Thread thread = new Thread(runnable, "ProgressionCalls");
        thread.setDaemon(true);
        return thread;
    });

    //Destiny2CoreSettings, asked for once and kept
    private static JSONObject sCoreSettings;

    /**
     * Used to read the membership, token and timeout settings through CommonFunctions, to reach
     * the shared request queue and to open the manifest database.
     */
    private final Context mContext;
    /**
     * Shared by all three get* methods. Each of them sets a refresh listener on it that continues
     * to that method's own Profile request.
     */
    private final AuthenticationCalls mAuthenticationCalls;
    private final CommonFunctions mCommonFunctions = new CommonFunctions();
    /**
     * Read for the selected character and the list of known characters, which decide the character
     * whose scoped states are used and which characters get empty lists.
     */
    private final DataStorage mDataStorage = DataStorage.getInstance();
    /**
     * Every deliver* method posts through this handler, so listeners run on the main thread even
     * though the results are built on the executor thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    /**
     * The listeners are read inside the posted runnable, not when the request starts. A listener
     * that is replaced or set to null mid-call changes who receives the result, or whether anyone
     * does.
     */
    private ProgressListener mProgressListener;
    private TriumphsListener mTriumphsListener;
    private CollectionsListener mCollectionsListener;

    /**
     * Creates its own AuthenticationCalls for this context, so token refreshes started here report
     * back only to this instance's listeners.
     */
    public ProgressionCalls(Context context) {
        mContext = context;
        mAuthenticationCalls = new AuthenticationCalls(context);
    }

    /**
     * Receives either a "success" ProgressInfo or an "error" one whose two character maps are
     * null, so implementations must check the status before reading the maps.
     */
    public interface ProgressListener {
        void onProgressReady(ProgressInfo progressInfo);
    }

    /**
     * Can be set before or after a get call. Only the value it holds when the result is posted
     * matters.
     */
    public void setProgressListener(ProgressListener listener) {
        mProgressListener = listener;
    }

    /**
     * Error results carry null lists, a guardian rank of 0 and a null RecordInfo, so the status
     * must be checked first.
     */
    public interface TriumphsListener {
        void onTriumphsReady(TriumphsInfo triumphsInfo);
    }

    /**
     * As with the progress listener, the value held when the result is posted is the one used.
     */
    public void setTriumphsListener(TriumphsListener listener) {
        mTriumphsListener = listener;
    }

    /**
     * Error results have null node lists, a null recently discovered list and a null currency map.
     */
    public interface CollectionsListener {
        void onCollectionsReady(CollectionsInfo collectionsInfo);
    }

    /**
     * As with the other listeners, the value held when the result is posted is the one used.
     */
    public void setCollectionsListener(CollectionsListener listener) {
        mCollectionsListener = listener;
    }

    /**
     * getCoreSettings calls this with the cached settings, the freshly fetched ones or an empty
     * JSONObject. Callers can therefore use opt* reads with fallbacks and never need a null check.
     */
    private interface CoreSettingsListener {
        void onCoreSettingsReady(JSONObject coreSettings);
    }

    //One of SqlLiteOpenHelper's get*Definition readers
    private interface DefinitionReader {
        /**
         * Receives hashes joined with ", " by readDefinitions and returns a map from hash to
         * definition JSON, or null when none of them is found.
         */
        HashMap<Long, JSONObject> read(String commaDelimitedHashes) throws JSONException;
    }

    /**
     * Called once for each definition a reader returns. A JSONException thrown here propagates out
     * of readDefinitions and ends the whole build.
     */
    private interface DefinitionConsumer {
        void onDefinition(long hash, JSONObject definition) throws JSONException;
    }

    //######################################################################################################
    //Progress: character ranks and milestones
    //######################################################################################################

    public void getProgress() {
        // When CommonFunctions says the stored token is due, the request waits for the refresh
        // result. A failed refresh is reported with the refresh's own error description and code,
        // and no Profile request is sent.
        if (mCommonFunctions.shouldRefreshAccessToken(mContext)) {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                // Only the exact string "success" counts as a good refresh. Any other result is
                // treated as a failure.
                if (actionResult.getResult().equals("success")) {
                    makeProgressCall();
                } else {
                    Log.d("The Vault", "Authentication - getProgress() token refresh failed.");
                    returnErrorForProgress(actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        } else {
            // The token is still valid, so the request goes out right away without a refresh.
            makeProgressCall();
        }
    }

    /**
     * Errors go through deliverProgress like results do, so they too arrive on the main thread.
     * The null maps mark the result as unusable.
     */
    private void returnErrorForProgress(String errorDescription, String errorCode) {
        deliverProgress(new ProgressInfo("error", errorDescription, errorCode, null, null));
    }

    /**
     * Posting even when already on the main thread keeps delivery asynchronous. The listener never
     * runs inside the caller's stack.
     */
    private void deliverProgress(ProgressInfo progressInfo) {
        mMainHandler.post(() -> {
            if (mProgressListener != null) {
                mProgressListener.onProgressReady(progressInfo);
            }
        });
    }

    //200 Characters, 202 CharacterProgressions (progressions, milestones), 204 CharacterActivities (modifiers)
    private void makeProgressCall() {
        // Errors from Volley, such as timeouts, network failures or HTTP errors after the retries,
        // are logged and reported as "volley_error" with code "220".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                getProfileUrl("200,202,204"),
                null,
                response -> parseProgressResponse(response),
                error -> {
                    Log.d("The Vault", "getProgress - onErrorResponse");
                    error.printStackTrace();
                    mCommonFunctions.checkToLogError(mContext, 5, error, "220");
                    returnErrorForProgress("volley_error", "220");
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // Volley asks for headers when it sends the request, so the access token is read
                // at send time. That picks up a token refreshed just before.
                return getAuthorizedHeaders();
            }
        };
        // The retry policy has to be set before the request is queued to take effect.
        setRetryPolicy(jsonObjectRequest);
        LoginCalls.getRequestQueue(mContext).add(jsonObjectRequest);
    }

    /**
     * Runs on the thread Volley delivers responses on. A JSONException here means the envelope has
     * no ErrorStatus or no Response object, and it becomes "json_exception" with code "222".
     */
    private void parseProgressResponse(JSONObject response) {
        try {
            String errorStatus = response.getString("ErrorStatus");
            if (errorStatus.equals("Success")) {
                JSONObject responseObject = response.getJSONObject("Response");
                // The settings come first because getProgressInfo takes the rank progression list
                // from them. The cached, fetched and fallback paths all end by queueing the same
                // job on the executor.
                getCoreSettings(coreSettings -> sExecutorService.execute(() -> {
                    try {
                        // getProgressInfo throws JSONException when characterProgressions or its
                        // data object is absent, for example when the profile hides it, and that
                        // lands in the catch below.
                        deliverProgress(getProgressInfo(responseObject, coreSettings));
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("The Vault", "getProgress - JSONException");
                        e.printStackTrace();
                        returnErrorForProgress("json_exception", "222");
                    } catch (RuntimeException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("The Vault", "getProgress - definitions failed");
                        e.printStackTrace();
                        returnErrorForProgress("definitions_error", "223");
                    }
                }));
            } else {
                Log.d("The Vault", "getProgress - ErrorStatus is NOT success: " + errorStatus);
                returnErrorForProgress("error_status_not_success", "221");
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "getProgress - JSONException");
            e.printStackTrace();
            returnErrorForProgress("json_exception", "222");
        }
    }

    //Runs on the executor
    private ProgressInfo getProgressInfo(JSONObject responseObject, JSONObject coreSettings) throws JSONException {
        // Uses getJSONObject, not optJSONObject, because the screen has nothing to show without
        // this component. Its absence raises the JSONException that becomes "json_exception".
        JSONObject characterProgressionsData = responseObject.getJSONObject("characterProgressions").getJSONObject("data");
        // Optional. When it is null, getAvailableActivities returns empty maps and activities keep
        // only the modifiers listed on the milestone itself.
        JSONObject characterActivitiesData = getComponentData(responseObject, "characterActivities");
        SqlLiteOpenHelper sqlLiteOpenHelper = getManifestDatabase();

        //The ranks the game shows, in its order. Without the settings every progression that has a rank icon is shown.
        ArrayList<Long> rankProgressionHashes = getHashList(coreSettings.optJSONArray("currentRankProgressionHashes"));

        //Collecting the hashes to define from every character:
        LinkedHashSet<Long> progressionHashes = new LinkedHashSet<>(rankProgressionHashes);
        // This first pass only gathers hashes, so each definition type is read once in bulk rather
        // than once per character. The sets also merge duplicates: three characters sharing a
        // weekly milestone add one hash.
        LinkedHashSet<Long> milestoneHashes = new LinkedHashSet<>();
        LinkedHashSet<Long> activityHashes = new LinkedHashSet<>();
        LinkedHashSet<Long> modifierHashes = new LinkedHashSet<>();
        LinkedHashSet<Long> objectiveHashes = new LinkedHashSet<>();
        Iterator<String> characterIds = characterProgressionsData.keys();
        while (characterIds.hasNext()) {
            String characterId = characterIds.next();
            JSONObject characterProgressions = characterProgressionsData.optJSONObject(characterId);
            if (characterProgressions == null) {
                continue;
            }
            JSONObject progressions = characterProgressions.optJSONObject("progressions");
            // Progression keys are gathered only when the settings give no rank list. Otherwise
            // only the listed rank progressions are defined.
            if (progressions != null && rankProgressionHashes.isEmpty()) {
                Iterator<String> progressionKeys = progressions.keys();
                while (progressionKeys.hasNext()) {
                    // Progression keys are hash strings. A non-numeric key would throw
                    // NumberFormatException, which the executor job reports as
                    // "definitions_error".
                    progressionHashes.add(Long.parseLong(progressionKeys.next()));
                }
            }

            // The same per-character map is built again in the second pass. Here it only supplies
            // the fallback modifier hashes to define.
            HashMap<Long, JSONObject> availableActivities = getAvailableActivities(characterActivitiesData, characterId);
            JSONObject milestones = characterProgressions.optJSONObject("milestones");
            if (milestones != null) {
                Iterator<String> milestoneKeys = milestones.keys();
                while (milestoneKeys.hasNext()) {
                    JSONObject milestone = milestones.optJSONObject(milestoneKeys.next());
                    if (milestone == null) {
                        continue;
                    }
                    // Records -1 when the milestone has no hash. readDefinitions skips hashes of
                    // zero or below, so -1 is never queried and simply finds no definition later.
                    milestoneHashes.add(milestone.optLong("milestoneHash", -1));
                    JSONArray availableQuests = milestone.optJSONArray("availableQuests");
                    if (availableQuests != null) {
                        for (int i = 0; i < availableQuests.length(); i++) {
                            // getJSONObject throws if a quest entry is not an object. Quests
                            // without a status add no objectives.
                            JSONObject status = availableQuests.getJSONObject(i).optJSONObject("status");
                            if (status != null) {
                                // Collects step objectives from every available quest, although
                                // getMilestoneDefinition later reads only the first quest.
                                addObjectiveHashes(status.optJSONArray("stepObjectives"), objectiveHashes);
                            }
                        }
                    }
                    JSONArray activities = milestone.optJSONArray("activities");
                    if (activities != null) {
                        for (int i = 0; i < activities.length(); i++) {
                            JSONObject activity = activities.getJSONObject(i);
                            activityHashes.add(activity.optLong("activityHash", -1));
                            // Uses the same own-list-or-fallback rule that getActivityInfo applies
                            // later, so every modifier an activity will look up has been defined.
                            modifierHashes.addAll(getActivityModifierHashes(activity, availableActivities));
                            JSONArray challenges = activity.optJSONArray("challenges");
                            if (challenges != null) {
                                for (int j = 0; j < challenges.length(); j++) {
                                    JSONObject objective = challenges.getJSONObject(j).optJSONObject("objective");
                                    if (objective != null) {
                                        // Challenge objectives share the objective hash set with
                                        // quest step objectives, so one objective read covers
                                        // both.
                                        objectiveHashes.add(objective.optLong("objectiveHash", -1));
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        //Getting the definitions:
        HashMap<Long, JSONObject> progressionDefinitions = readDefinitionsMap(progressionHashes, sqlLiteOpenHelper::getProgressionDefinition);
        // Each readDefinitionsMap call reads its set in chunks of DEFINITIONS_CHUNK_SIZE and
        // returns an empty map when no hashes are valid or none are found.
        HashMap<Long, JSONObject> milestoneDefinitions = readDefinitionsMap(milestoneHashes, sqlLiteOpenHelper::getMilestoneDefinition);
        HashMap<Long, JSONObject> activityDefinitions = readDefinitionsMap(activityHashes, sqlLiteOpenHelper::getActivityDefinition);
        HashMap<Long, ActivityModifierInfo> activityModifiers = new HashMap<>();
        // Modifier definitions are turned into ActivityModifierInfo right away, because only name,
        // description and icon are needed later.
        readDefinitions(modifierHashes, sqlLiteOpenHelper::getActivityModifierDefinition, (hash, definition) -> {
            JSONObject displayProperties = definition.optJSONObject("displayProperties");
            String modifierName = getDisplayString(displayProperties, "name");
            if (!modifierName.isEmpty()) { //Modifiers without a name are internal ones the game doesn't show
                activityModifiers.put(hash, new ActivityModifierInfo(modifierName,
                        getDisplayString(displayProperties, "description"), getIconUrl(displayProperties, "icon")));
            }
        });
        // One template map serves both quest step objectives and activity challenges for every
        // character.
        HashMap<Long, ObjectiveTemplate> objectiveTemplates = readObjectiveTemplates(sqlLiteOpenHelper, objectiveHashes);

        //Filling in the ranks and milestones of each character:
        HashMap<String, ArrayList<ProgressionFullDefinition>> characterProgressionsMap = new HashMap<>();
        HashMap<String, ArrayList<MilestoneDefinition>> characterMilestonesMap = new HashMap<>();
        // The second pass walks the same keys again. Every character seen in the first pass is
        // built here against the definitions gathered for all characters.
        characterIds = characterProgressionsData.keys();
        while (characterIds.hasNext()) {
            String characterId = characterIds.next();
            JSONObject characterProgressions = characterProgressionsData.optJSONObject(characterId);
            if (characterProgressions == null) {
                continue;
            }
            // Passes the shared rank list. When it is empty, each character picks its own ranks
            // from its progression keys.
            characterProgressionsMap.put(characterId, getCharacterProgressions(
                    characterProgressions.optJSONObject("progressions"), rankProgressionHashes, progressionDefinitions));
            characterMilestonesMap.put(characterId, getCharacterMilestones(characterProgressions.optJSONObject("milestones"),
                    milestoneDefinitions, activityDefinitions, activityModifiers, objectiveTemplates,
                    getAvailableActivities(characterActivitiesData, characterId)));
        }

        //Every character the screen can select gets a list, even one the response left out:
        ArrayList<CharacterInfo> charactersList = mDataStorage.getCharactersList();
        // The app may not know any characters yet. In that case only characters present in the
        // response get lists.
        if (charactersList != null) {
            for (CharacterInfo characterInfo : charactersList) {
                String characterId = characterInfo.getCharacterId();
                // Characters the response left out get empty lists, so a lookup by the selected
                // character id finds a list and never null.
                if (!characterProgressionsMap.containsKey(characterId)) {
                    characterProgressionsMap.put(characterId, new ArrayList<>());
                }
                if (!characterMilestonesMap.containsKey(characterId)) {
                    characterMilestonesMap.put(characterId, new ArrayList<>());
                }
            }
        }

        // The result carries the status "success" with empty error fields and both maps keyed by
        // character id.
        return new ProgressInfo("success", "", "", characterProgressionsMap, characterMilestonesMap);
    }

    /**
     * Shows the listed rank progressions in settings order. Without a list it shows every
     * progression whose definition has a non-empty rankIcon, in the response's key order.
     */
    private ArrayList<ProgressionFullDefinition> getCharacterProgressions(JSONObject progressions, ArrayList<Long> rankProgressionHashes,
                                                                        HashMap<Long, JSONObject> progressionDefinitions) {
        ArrayList<ProgressionFullDefinition> progressionsList = new ArrayList<>();
        if (progressions == null) {
            return progressionsList;
        }

        // Copies the list so that filling it in the fallback case below never changes the caller's
        // shared rank list.
        ArrayList<Long> hashesToShow = new ArrayList<>(rankProgressionHashes);
        if (hashesToShow.isEmpty()) {
            Iterator<String> progressionKeys = progressions.keys();
            while (progressionKeys.hasNext()) {
                long progressionHash = Long.parseLong(progressionKeys.next());
                JSONObject definition = progressionDefinitions.get(progressionHash);
                // A progression without a definition is left out here. In the rank-list case it is
                // still shown, with an empty name and the missing icon.
                if (definition != null && !definition.optString("rankIcon", "").isEmpty()) {
                    hashesToShow.add(progressionHash);
                }
            }
        }

        for (int i = 0; i < hashesToShow.size(); i++) {
            long progressionHash = hashesToShow.get(i);
            JSONObject progression = progressions.optJSONObject(String.valueOf(progressionHash));
            // Rank progressions this character does not have are skipped rather than shown as
            // zero.
            if (progression == null) {
                continue;
            }
            JSONObject definition = progressionDefinitions.get(progressionHash);
            // Read through getIntValue, so an out-of-range value is clamped to the int range
            // instead of wrapping.
            int stepIndex = getIntValue(progression, "stepIndex", 0);
            String progressionName = "";
            // These defaults stand when the progression has no definition, so the screen still
            // gets its numbers, with empty names and the missing icon.
            String rankIconUrl = MISSING_ICON_URL;
            String stepName = "";
            String stepIconUrl = MISSING_ICON_URL;
            if (definition != null) {
                JSONObject displayProperties = definition.optJSONObject("displayProperties");
                progressionName = getDisplayString(displayProperties, "name");
                rankIconUrl = getIconUrl(definition, "rankIcon");
                stepIconUrl = getIconUrl(displayProperties, "icon");
                JSONArray steps = definition.optJSONArray("steps");
                // The step index is clamped to the steps array: with 6 steps and stepIndex 9 the
                // index becomes min(9, 5) = 5, and a stepIndex of -1 becomes 0.
                if (steps != null && steps.length() > 0) {
                    //Progressions that go on past their last step keep showing the last one
                    JSONObject step = steps.optJSONObject(Math.max(0, Math.min(stepIndex, steps.length() - 1)));
                    if (step != null) {
                        stepName = step.optString("stepName", "");
                        // The step's icon replaces the progression's display icon only when it is
                        // non-empty. It is taken as a raw path, not through getIconUrl.
                        if (!step.optString("icon", "").isEmpty()) {
                            stepIconUrl = step.optString("icon");
                        }
                    }
                }
            }
            // The four numbers come from the character's progression, and the names and icons come
            // from the definition or the defaults above.
            progressionsList.add(new ProgressionFullDefinition(progressionHash,
                    getIntValue(progression, "currentProgress", 0),
                    stepIndex,
                    getIntValue(progression, "progressToNextLevel", 0),
                    getIntValue(progression, "nextLevelAt", 0),
                    progressionName, rankIconUrl, stepName, stepIconUrl));
        }
        return progressionsList;
    }

    /**
     * Builds the character's milestones, drops those that end up with no name and sorts the rest
     * by the game's order value.
     */
    private ArrayList<MilestoneDefinition> getCharacterMilestones(JSONObject milestones, HashMap<Long, JSONObject> milestoneDefinitions,
                                                                 HashMap<Long, JSONObject> activityDefinitions,
                                                                 HashMap<Long, ActivityModifierInfo> activityModifiers,
                                                                 HashMap<Long, ObjectiveTemplate> objectiveTemplates,
                                                                 HashMap<Long, JSONObject> availableActivities) throws JSONException {
        ArrayList<MilestoneDefinition> milestonesList = new ArrayList<>();
        if (milestones == null) {
            return milestonesList;
        }

        // Keeps each milestone's order beside it for the sort below. A milestone without an order
        // gets Integer.MAX_VALUE and sorts after all ordered ones.
        HashMap<MilestoneDefinition, Integer> milestoneOrders = new HashMap<>();
        Iterator<String> milestoneKeys = milestones.keys();
        while (milestoneKeys.hasNext()) {
            JSONObject milestone = milestones.optJSONObject(milestoneKeys.next());
            if (milestone == null) {
                continue;
            }
            MilestoneDefinition milestoneDefinition = getMilestoneDefinition(milestone, milestoneDefinitions, activityDefinitions,
                    activityModifiers, objectiveTemplates, availableActivities);
            // getMilestoneDefinition returns null for milestones left without any name. Those
            // never reach the list or the order map.
            if (milestoneDefinition != null) {
                milestonesList.add(milestoneDefinition);
                milestoneOrders.put(milestoneDefinition, milestone.optInt("order", Integer.MAX_VALUE));
            }
        }

        //Same order as the game, then by name:
        Collections.sort(milestonesList, (milestone1, milestone2) -> {
            // Integer.compare is used rather than subtraction, which could overflow against
            // Integer.MAX_VALUE. Two milestones with equal order, such as 2 and 2, fall back to
            // their names.
            int orderComparison = Integer.compare(milestoneOrders.get(milestone1), milestoneOrders.get(milestone2));
            return orderComparison != 0 ? orderComparison : milestone1.getMilestoneName().compareTo(milestone2.getMilestoneName());
        });
        return milestonesList;
    }

    //Returns null for milestones that have nothing to name them by
    private MilestoneDefinition getMilestoneDefinition(JSONObject milestone, HashMap<Long, JSONObject> milestoneDefinitions,
                                                       HashMap<Long, JSONObject> activityDefinitions,
                                                       HashMap<Long, ActivityModifierInfo> activityModifiers,
                                                       HashMap<Long, ObjectiveTemplate> objectiveTemplates,
                                                       HashMap<Long, JSONObject> availableActivities) throws JSONException {
        // The name, description and icon come first from the milestone definition, then from the
        // first quest's definition, then from the first listed activity.
        long milestoneHash = milestone.optLong("milestoneHash", -1);
        JSONObject definition = milestoneDefinitions.get(milestoneHash);
        // With no definition, displayProperties is null and getDisplayString and getIconUrl return
        // "" and the missing icon, which lets the fallbacks below apply.
        JSONObject displayProperties = definition != null ? definition.optJSONObject("displayProperties") : null;
        String milestoneName = getDisplayString(displayProperties, "name");
        String milestoneDescription = getDisplayString(displayProperties, "description");
        String milestoneIconUrl = getIconUrl(displayProperties, "icon");

        //The quest the character is on for this milestone: its current step and the step's objectives
        long questStepHash = -1;
        ArrayList<ObjectiveInfo> stepObjectivesList = new ArrayList<>();
        JSONArray availableQuests = milestone.optJSONArray("availableQuests");
        if (availableQuests != null && availableQuests.length() > 0) {
            // Only the first available quest is used, for the step hash, the step objectives and
            // the quest display fallback.
            JSONObject quest = availableQuests.getJSONObject(0);
            JSONObject status = quest.optJSONObject("status");
            if (status != null) {
                questStepHash = status.optLong("stepHash", -1);
                stepObjectivesList = getObjectiveInfoList(status.optJSONArray("stepObjectives"), objectiveTemplates);
            }
            //Quest milestones often keep their name and description on the quest:
            JSONObject quests = definition != null ? definition.optJSONObject("quests") : null;
            // The definition's quests object is keyed by questItemHash as a string. A quest
            // without that hash looks up "-1" and finds nothing.
            JSONObject questDefinition = quests != null ? quests.optJSONObject(String.valueOf(quest.optLong("questItemHash", -1))) : null;
            if (questDefinition != null) {
                JSONObject questDisplayProperties = questDefinition.optJSONObject("displayProperties");
                // Each quest field fills in only what the milestone definition left empty, so a
                // milestone's own name is never replaced by the quest's.
                if (milestoneName.isEmpty()) {
                    milestoneName = getDisplayString(questDisplayProperties, "name");
                }
                if (milestoneDescription.isEmpty()) {
                    milestoneDescription = getDisplayString(questDisplayProperties, "description");
                }
                // The milestone's icon counts as empty when it equals the sentinel returned by
                // getIconUrl.
                if (milestoneIconUrl.equals(MISSING_ICON_URL)) {
                    milestoneIconUrl = getIconUrl(questDisplayProperties, "icon");
                }
            }
        }

        ArrayList<ActivityInfo> activitiesList = new ArrayList<>();
        // Repeats of an activity already added are skipped. A hash is recorded only after its
        // ActivityInfo is built, so a skipped duplicate never hides a usable activity.
        HashSet<Long> addedActivityHashes = new HashSet<>();
        JSONArray activities = milestone.optJSONArray("activities");
        if (activities != null) {
            for (int i = 0; i < activities.length(); i++) {
                JSONObject activity = activities.getJSONObject(i);
                long activityHash = activity.optLong("activityHash", -1);
                if (addedActivityHashes.contains(activityHash)) {
                    continue;
                }
                ActivityInfo activityInfo = getActivityInfo(activity, activityDefinitions, activityModifiers, objectiveTemplates,
                        availableActivities);
                if (activityInfo != null) {
                    addedActivityHashes.add(activityHash);
                    activitiesList.add(activityInfo);
                }
            }
        }

        // For example, a milestone with no name of its own whose first activity is named after a
        // strike takes that strike's name.
        if (milestoneName.isEmpty() && activitiesList.size() > 0) {
            milestoneName = activitiesList.get(0).getActivityName();
        }
        // With no name from the definition, the quest or any activity, the milestone is dropped.
        if (milestoneName.isEmpty()) {
            return null;
        }
        // The first activity's icon fills in only when no icon was found so far. It may itself be
        // the missing icon.
        if (milestoneIconUrl.equals(MISSING_ICON_URL) && activitiesList.size() > 0) {
            milestoneIconUrl = activitiesList.get(0).getActivityIconUrl();
        }

        // Start and end dates are passed on as the raw strings from the response, or "" when
        // absent.
        return new MilestoneDefinition(milestoneHash, questStepHash, milestone.optString("startDate", ""),
                milestone.optString("endDate", ""), milestoneName, milestoneDescription, milestoneIconUrl,
                stepObjectivesList, activitiesList);
    }

    //Returns null for activities without a name
    private ActivityInfo getActivityInfo(JSONObject activity, HashMap<Long, JSONObject> activityDefinitions,
                                         HashMap<Long, ActivityModifierInfo> activityModifiers,
                                         HashMap<Long, ObjectiveTemplate> objectiveTemplates,
                                         HashMap<Long, JSONObject> availableActivities) throws JSONException {
        // Returns null when the activity has no definition or its definition has no name, which
        // keeps unnamed internal activities off the screen.
        long activityHash = activity.optLong("activityHash", -1);
        JSONObject definition = activityDefinitions.get(activityHash);
        if (definition == null) {
            return null;
        }
        JSONObject displayProperties = definition.optJSONObject("displayProperties");
        String activityName = getDisplayString(displayProperties, "name");
        if (activityName.isEmpty()) {
            return null;
        }

        //Challenges:
        ArrayList<ObjectiveInfo> challengeObjectivesList = new ArrayList<>();
        JSONArray challenges = activity.optJSONArray("challenges");
        if (challenges != null) {
            for (int i = 0; i < challenges.length(); i++) {
                JSONObject objective = challenges.getJSONObject(i).optJSONObject("objective");
                if (objective != null) {
                    // Each challenge with an objective becomes an ObjectiveInfo, using the
                    // templates read for all characters.
                    challengeObjectivesList.add(getObjectiveInfo(objective, objectiveTemplates));
                }
            }
        }

        //Modifiers:
        ArrayList<Long> modifierHashesList = getActivityModifierHashes(activity, availableActivities);
        // The hash list keeps every modifier hash, while this list keeps only those defined with a
        // name. A hash filtered out because it had no name appears in the first list but not here.
        ArrayList<ActivityModifierInfo> activityModifiersList = new ArrayList<>();
        for (int i = 0; i < modifierHashesList.size(); i++) {
            ActivityModifierInfo activityModifierInfo = activityModifiers.get(modifierHashesList.get(i));
            if (activityModifierInfo != null) {
                activityModifiersList.add(activityModifierInfo);
            }
        }

        //Phases (raid encounters and the like):
        ArrayList<Boolean> phasesList = new ArrayList<>();
        // Keeps one completion flag per phase, in the response's order. A phase without "complete"
        // counts as not done.
        JSONArray phases = activity.optJSONArray("phases");
        if (phases != null) {
            for (int i = 0; i < phases.length(); i++) {
                phasesList.add(phases.getJSONObject(i).optBoolean("complete", false));
            }
        }

        // The description and icon come from the definition's displayProperties, with "" and the
        // missing icon as fallbacks.
        return new ActivityInfo(activityHash, activityName, getDisplayString(displayProperties, "description"),
                getIconUrl(displayProperties, "icon"), challengeObjectivesList, modifierHashesList, activityModifiersList, phasesList);
    }

    //The milestone's own modifiers, or else the ones CharacterActivities lists for that activity
    private ArrayList<Long> getActivityModifierHashes(JSONObject activity, HashMap<Long, JSONObject> availableActivities) {
        // The milestone activity's own modifier list wins whenever it is non-empty. The
        // CharacterActivities list is used only when it is empty, and the two are never merged.
        ArrayList<Long> modifierHashes = getHashList(activity.optJSONArray("modifierHashes"));
        if (modifierHashes.isEmpty()) {
            JSONObject availableActivity = availableActivities.get(activity.optLong("activityHash", -1));
            if (availableActivity != null) {
                modifierHashes = getHashList(availableActivity.optJSONArray("modifierHashes"));
            }
        }
        return modifierHashes;
    }

    /**
     * Maps each available activity of the character by its activityHash. A later entry with the
     * same hash replaces an earlier one, and entries without a hash share the key -1.
     */
    private HashMap<Long, JSONObject> getAvailableActivities(JSONObject characterActivitiesData, String characterId) {
        HashMap<Long, JSONObject> availableActivitiesMap = new HashMap<>();
        JSONObject characterActivities = characterActivitiesData != null ? characterActivitiesData.optJSONObject(characterId) : null;
        JSONArray availableActivities = characterActivities != null ? characterActivities.optJSONArray("availableActivities") : null;
        if (availableActivities != null) {
            for (int i = 0; i < availableActivities.length(); i++) {
                JSONObject availableActivity = availableActivities.optJSONObject(i);
                if (availableActivity != null) {
                    availableActivitiesMap.put(availableActivity.optLong("activityHash", -1), availableActivity);
                }
            }
        }
        return availableActivitiesMap;
    }

    //######################################################################################################
    //Triumphs: triumphs, seals, lore, legacy triumphs and seals, guardian ranks
    //######################################################################################################

    public void getTriumphs() {
        // Follows the same refresh-then-request flow as getProgress, reporting a failed refresh
        // with its own description and code.
        if (mCommonFunctions.shouldRefreshAccessToken(mContext)) {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                if (actionResult.getResult().equals("success")) {
                    makeTriumphsCall();
                } else {
                    Log.d("The Vault", "Authentication - getTriumphs() token refresh failed.");
                    returnErrorForTriumphs(actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        } else {
            // The token is still valid, so the request goes out right away.
            makeTriumphsCall();
        }
    }

    /**
     * The error result fills every list and the RecordInfo with null and the current guardian rank
     * with 0.
     */
    private void returnErrorForTriumphs(String errorDescription, String errorCode) {
        deliverTriumphs(new TriumphsInfo("error", errorDescription, errorCode, null, null, null,
                null, null, null, 0, null));
    }

    /**
     * Posts the result to the main thread, and the listener is read only when the post runs.
     */
    private void deliverTriumphs(TriumphsInfo triumphsInfo) {
        mMainHandler.post(() -> {
            if (mTriumphsListener != null) {
                mTriumphsListener.onTriumphsReady(triumphsInfo);
            }
        });
    }

    //100 Profiles (current guardian rank), 700 PresentationNodes, 900 Records
    private void makeTriumphsCall() {
        // Volley errors for triumphs are reported as "volley_error" with code "230".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                getProfileUrl("100,700,900"),
                null,
                response -> parseTriumphsResponse(response),
                error -> {
                    Log.d("The Vault", "getTriumphs - onErrorResponse");
                    error.printStackTrace();
                    mCommonFunctions.checkToLogError(mContext, 5, error, "230");
                    returnErrorForTriumphs("volley_error", "230");
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return getAuthorizedHeaders();
            }
        };
        setRetryPolicy(jsonObjectRequest);
        LoginCalls.getRequestQueue(mContext).add(jsonObjectRequest);
    }

    /**
     * Runs on Volley's delivery thread. Envelope errors map to codes "231" and "232", and failures
     * in the executor job map to "232" and "233".
     */
    private void parseTriumphsResponse(JSONObject response) {
        try {
            String errorStatus = response.getString("ErrorStatus");
            if (errorStatus.equals("Success")) {
                JSONObject responseObject = response.getJSONObject("Response");
                // The core settings name the lore, legacy and guardian rank roots, so they must be
                // ready before getTriumphsInfo runs on the executor.
                getCoreSettings(coreSettings -> sExecutorService.execute(() -> {
                    try {
                        deliverTriumphs(getTriumphsInfo(responseObject, coreSettings));
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("The Vault", "getTriumphs - JSONException");
                        e.printStackTrace();
                        returnErrorForTriumphs("json_exception", "232");
                    } catch (RuntimeException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("The Vault", "getTriumphs - definitions failed");
                        e.printStackTrace();
                        returnErrorForTriumphs("definitions_error", "233");
                    }
                }));
            } else {
                Log.d("The Vault", "getTriumphs - ErrorStatus is NOT success: " + errorStatus);
                returnErrorForTriumphs("error_status_not_success", "231");
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "getTriumphs - JSONException");
            e.printStackTrace();
            returnErrorForTriumphs("json_exception", "232");
        }
    }

    //Runs on the executor
    private TriumphsInfo getTriumphsInfo(JSONObject responseObject, JSONObject coreSettings) throws JSONException {
        // Required: a missing profileRecords component or data object throws JSONException and the
        // triumphs call ends with "json_exception".
        JSONObject profileRecordsData = responseObject.getJSONObject("profileRecords").getJSONObject("data");
        // Both roots are -1 when absent. loadPresentationNodeTemplates skips hashes of zero or
        // below, and getChildPresentationNodes then returns an empty list for them.
        long recordCategoriesRootNodeHash = profileRecordsData.optLong("recordCategoriesRootNodeHash", -1);
        long recordSealsRootNodeHash = profileRecordsData.optLong("recordSealsRootNodeHash", -1);
        RecordInfo recordInfo = new RecordInfo(
                getIntValue(profileRecordsData, "score", 0),
                getIntValue(profileRecordsData, "activeScore", 0),
                getIntValue(profileRecordsData, "legacyScore", 0),
                getIntValue(profileRecordsData, "lifetimeScore", 0),
                recordCategoriesRootNodeHash,
                recordSealsRootNodeHash);

        JSONObject profileData = getComponentData(responseObject, "profile");
        // Stays 0 when the Profiles component is missing from the response.
        int currentGuardianRank = profileData != null ? profileData.optInt("currentGuardianRank", 0) : 0;

        // The legacy roots have no constant fallback. Without settings they stay -1 and their
        // lists come back empty, while lore and guardian ranks use the class constants.
        long legacyTriumphsRootNodeHash = coreSettings.optLong("legacyTriumphsRootNodeHash", -1);
        long legacySealsRootNodeHash = coreSettings.optLong("legacySealsRootNodeHash", -1);
        long loreRootNodeHash = coreSettings.optLong("loreRootNodeHash", LORE_ROOT_NODE_HASH);
        long guardianRanksRootNodeHash = coreSettings.optLong("guardianRanksRootNodeHash", GUARDIAN_RANKS_ROOT_NODE_HASH);

        // One holder per call collects every template, state and built record, so concurrent calls
        // never share nodes.
        PresentationNodeData nodeData = new PresentationNodeData();
        setPresentationNodeStates(responseObject, nodeData);
        nodeData.mProfileRecordStates = profileRecordsData.optJSONObject("records");
        JSONObject characterRecordsData = getComponentData(responseObject, "characterRecords");
        // Character-scoped record states come from a single character, chosen by
        // getCharacterIdToUse.
        String characterId = getCharacterIdToUse(characterRecordsData);
        if (characterId != null) {
            JSONObject characterRecords = characterRecordsData.optJSONObject(characterId);
            nodeData.mCharacterRecordStates = characterRecords != null ? characterRecords.optJSONObject("records") : null;
        }

        SqlLiteOpenHelper sqlLiteOpenHelper = getManifestDatabase();

        //Guardian ranks, by rank number
        TreeMap<Integer, JSONObject> guardianRankDefinitions = new TreeMap<>();
        ArrayList<Long> guardianRankHashes = new ArrayList<>();
        // Asks for hashes 1 through 30, since those are the guardian rank hashes. Ranks missing
        // from the manifest simply do not come back.
        for (long rankNumber = 1; rankNumber <= MAX_GUARDIAN_RANK_NUMBER; rankNumber++) {
            guardianRankHashes.add(rankNumber);
        }
        ArrayList<Long> rootNodeHashes = new ArrayList<>();
        try {
            readDefinitions(guardianRankHashes, sqlLiteOpenHelper::getGuardianRanksDefinition, (hash, definition) -> {
                // Keyed by rankNumber, with the hash as fallback. The TreeMap iterates in
                // ascending rank however the reader's HashMap ordered the definitions.
                guardianRankDefinitions.put(definition.optInt("rankNumber", (int) hash), definition);
                // Each rank's presentation node is added as a root, so its records are loaded with
                // the other trees.
                rootNodeHashes.add(definition.optLong("presentationNodeHash", -1));
            });
        } catch (RuntimeException e) {
            //A manifest without guardian rank definitions: the ranks are taken from the guardian ranks node instead
            Log.d("The Vault", "getTriumphs - no guardian rank definitions");
            // Both collections are cleared because a failure can come after some definitions were
            // already added. An empty map then sends getGuardianRanksList down its fallback path.
            guardianRankDefinitions.clear();
            rootNodeHashes.clear();
        }

        //Defining the presentation node trees and their records:
        rootNodeHashes.add(recordCategoriesRootNodeHash);
        rootNodeHashes.add(recordSealsRootNodeHash);
        rootNodeHashes.add(loreRootNodeHash);
        rootNodeHashes.add(legacyTriumphsRootNodeHash);
        rootNodeHashes.add(legacySealsRootNodeHash);
        rootNodeHashes.add(guardianRanksRootNodeHash);
        // Node templates must be loaded first, because loadRecordTemplates takes its record hashes
        // from the loaded node templates.
        loadPresentationNodeTemplates(sqlLiteOpenHelper, rootNodeHashes, nodeData);
        loadRecordTemplates(sqlLiteOpenHelper, nodeData);

        //Lore is the one misc category
        ArrayList<PresentationNodeFullDefinition> miscList = new ArrayList<>();
        // Lore is built as a single whole node, unlike the other groups, which are lists of a
        // root's children. A lore root that is not defined leaves the misc list empty.
        PresentationNodeFullDefinition loreNode = buildPresentationNode(loreRootNodeHash, nodeData, new HashSet<>());
        if (loreNode != null) {
            miscList.add(loreNode);
        }

        // The argument order is categories, seals, misc, legacy triumphs, legacy seals, guardian
        // ranks, current rank and record scores.
        return new TriumphsInfo("success", "", "",
                getChildPresentationNodes(recordCategoriesRootNodeHash, nodeData),
                getChildPresentationNodes(recordSealsRootNodeHash, nodeData),
                miscList,
                getChildPresentationNodes(legacyTriumphsRootNodeHash, nodeData),
                getChildPresentationNodes(legacySealsRootNodeHash, nodeData),
                getGuardianRanksList(guardianRanksRootNodeHash, guardianRankDefinitions, nodeData),
                currentGuardianRank,
                recordInfo);
    }

    //Index i holds rank i+1. Each rank's child nodes hold the records of that rank.
    private ArrayList<PresentationNodeFullDefinition> getGuardianRanksList(long guardianRanksRootNodeHash,
                                                                         TreeMap<Integer, JSONObject> guardianRankDefinitions,
                                                                         PresentationNodeData nodeData) {
        // Returns one node per rank in ascending rank number, each carrying the rank's name, icon
        // and decoration image in place of the node's own.
        ArrayList<PresentationNodeFullDefinition> guardianRanksList = new ArrayList<>();
        if (guardianRankDefinitions.isEmpty()) {
            //Without rank definitions the ranks are the children of the root node, in order
            guardianRanksList = getChildPresentationNodes(guardianRanksRootNodeHash, nodeData);
            for (PresentationNodeFullDefinition rankNode : guardianRanksList) {
                rankNode.setDescription(MISSING_ICON_URL); //No decoration
            }
            selectFirstNode(guardianRanksList);
            return guardianRanksList;
        }

        // TreeMap values come in ascending rank number, so ranks are added lowest first.
        for (JSONObject definition : guardianRankDefinitions.values()) {
            long presentationNodeHash = definition.optLong("presentationNodeHash", -1);
            JSONObject displayProperties = definition.optJSONObject("displayProperties");
            PresentationNodeFullDefinition rankNode = buildPresentationNode(presentationNodeHash, nodeData, new HashSet<>());
            if (rankNode == null) {
                // A rank whose presentation node is not defined still gets a placeholder entry,
                // with an objective of 0 out of 0, so the list keeps one entry per defined rank.
                rankNode = new PresentationNodeFullDefinition(presentationNodeHash, 0,
                        new ObjectiveInfo(-1, 0, 0, -1, -1, false, true, false, "", "not_found"),
                        new PresentationNodeStateInfo(false, false), "", "", MISSING_ICON_URL,
                        new ArrayList<>(), new ArrayList<>(), new ArrayList<>(), false);
            }
            String rankName = getDisplayString(displayProperties, "name");
            if (!rankName.isEmpty()) {
                // The rank definition's name and icon replace the node's only when they are
                // present.
                rankNode.setName(rankName);
            }
            String rankIconUrl = getIconUrl(displayProperties, "icon");
            if (!rankIconUrl.equals(MISSING_ICON_URL)) {
                rankNode.setIconUrl(rankIconUrl);
            }
            //The records screen shows a guardian rank's description as the decoration over its icon
            String decorationUrl = getIconUrl(definition, "overlayImagePath");
            // The overlay image is used first, then the foreground image. When neither exists, the
            // missing icon is stored as the description.
            if (decorationUrl.equals(MISSING_ICON_URL)) {
                decorationUrl = getIconUrl(definition, "foregroundImagePath");
            }
            rankNode.setDescription(decorationUrl);
            guardianRanksList.add(rankNode);
        }
        // The first rank is marked selected and every other rank unselected.
        selectFirstNode(guardianRanksList);
        return guardianRanksList;
    }

    //######################################################################################################
    //Collections: items, badges, recently discovered
    //######################################################################################################

    public void getCollections() {
        // Follows the same refresh-then-request flow as getProgress and getTriumphs.
        if (mCommonFunctions.shouldRefreshAccessToken(mContext)) {
            mAuthenticationCalls.refreshAccessToken(mContext);
            mAuthenticationCalls.setRefreshTokenListener(actionResult -> {
                if (actionResult.getResult().equals("success")) {
                    makeCollectionsCall();
                } else {
                    Log.d("The Vault", "Authentication - getCollections() token refresh failed.");
                    returnErrorForCollections(actionResult.getErrorDescription(), actionResult.getErrorCode());
                }
            });
        } else {
            // The token is still valid, so the request goes out right away.
            makeCollectionsCall();
        }
    }

    /**
     * The error result carries null lists and a null currency map.
     */
    private void returnErrorForCollections(String errorDescription, String errorCode) {
        deliverCollections(new CollectionsInfo("error", errorDescription, errorCode, null, null, null, null));
    }

    /**
     * Posts the result to the main thread, and the listener is read only when the post runs.
     */
    private void deliverCollections(CollectionsInfo collectionsInfo) {
        mMainHandler.post(() -> {
            if (mCollectionsListener != null) {
                mCollectionsListener.onCollectionsReady(collectionsInfo);
            }
        });
    }

    //103 ProfileCurrencies and 600 CurrencyLookups (what the player owns of the costs), 700 PresentationNodes, 800 Collectibles
    private void makeCollectionsCall() {
        // Volley errors for collections are reported as "volley_error" with code "240".
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                getProfileUrl("103,600,700,800"),
                null,
                response -> parseCollectionsResponse(response),
                error -> {
                    Log.d("The Vault", "getCollections - onErrorResponse");
                    error.printStackTrace();
                    mCommonFunctions.checkToLogError(mContext, 5, error, "240");
                    returnErrorForCollections("volley_error", "240");
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return getAuthorizedHeaders();
            }
        };
        setRetryPolicy(jsonObjectRequest);
        LoginCalls.getRequestQueue(mContext).add(jsonObjectRequest);
    }

    /**
     * Collections do not wait for the core settings, since both root nodes come from the
     * profileCollectibles component itself.
     */
    private void parseCollectionsResponse(JSONObject response) {
        try {
            String errorStatus = response.getString("ErrorStatus");
            if (errorStatus.equals("Success")) {
                JSONObject responseObject = response.getJSONObject("Response");
                // Everything after the envelope check runs on the shared executor, so a
                // collections job waits behind any progress or triumphs job already queued.
                sExecutorService.execute(() -> {
                    try {
                        deliverCollections(getCollectionsInfo(responseObject));
                    } catch (JSONException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("The Vault", "getCollections - JSONException");
                        e.printStackTrace();
                        returnErrorForCollections("json_exception", "242");
                    } catch (RuntimeException e) {
                        FirebaseCrashlytics.getInstance().recordException(e);
                        Log.d("The Vault", "getCollections - definitions failed");
                        e.printStackTrace();
                        returnErrorForCollections("definitions_error", "243");
                    }
                });
            } else {
                Log.d("The Vault", "getCollections - ErrorStatus is NOT success: " + errorStatus);
                returnErrorForCollections("error_status_not_success", "241");
            }
        } catch (JSONException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Log.d("The Vault", "getCollections - JSONException");
            e.printStackTrace();
            returnErrorForCollections("json_exception", "242");
        }
    }

    //Runs on the executor
    private CollectionsInfo getCollectionsInfo(JSONObject responseObject) throws JSONException {
        // Required: a missing profileCollectibles component or data object ends the call with
        // "json_exception" and code "242".
        JSONObject profileCollectiblesData = responseObject.getJSONObject("profileCollectibles").getJSONObject("data");
        // Missing root hashes become -1, which yields empty category and badge lists further on.
        CollectibleData collectibleData = new CollectibleData(
                getHashList(profileCollectiblesData.optJSONArray("recentCollectibleHashes")),
                profileCollectiblesData.optLong("collectionCategoriesRootNodeHash", -1),
                profileCollectiblesData.optLong("collectionBadgesRootNodeHash", -1));

        PresentationNodeData nodeData = new PresentationNodeData();
        setPresentationNodeStates(responseObject, nodeData);
        // The profile's collectible states are checked first, and the chosen character's states
        // fill in for character-scoped collectibles.
        nodeData.mProfileCollectibleStates = profileCollectiblesData.optJSONObject("collectibles");
        JSONObject characterCollectiblesData = getComponentData(responseObject, "characterCollectibles");
        String characterId = getCharacterIdToUse(characterCollectiblesData);
        if (characterId != null) {
            JSONObject characterCollectibles = characterCollectiblesData.optJSONObject(characterId);
            nodeData.mCharacterCollectibleStates = characterCollectibles != null ? characterCollectibles.optJSONObject("collectibles") : null;
        }

        SqlLiteOpenHelper sqlLiteOpenHelper = getManifestDatabase();
        ArrayList<Long> rootNodeHashes = new ArrayList<>();
        rootNodeHashes.add(collectibleData.getCollectionCategoriesRootNodeHash());
        rootNodeHashes.add(collectibleData.getCollectionBadgesRootNodeHash());
        // Only the two collection roots are loaded. The core settings roots play no part here.
        loadPresentationNodeTemplates(sqlLiteOpenHelper, rootNodeHashes, nodeData);
        // Recent collectibles are passed as extras, so they are defined even when no loaded node
        // lists them.
        loadCollectibles(sqlLiteOpenHelper, collectibleData.getRecentCollectiblesList(), nodeData);

        ArrayList<CollectibleFullDefinition> recentlyDiscoveredList = new ArrayList<>();
        // Keeps the response's order of recent collectibles and drops any that have no definition.
        for (Long collectibleHash : collectibleData.getRecentCollectiblesList()) {
            CollectibleFullDefinition collectibleFullDefinition = nodeData.mCollectibles.get(collectibleHash);
            if (collectibleFullDefinition != null) {
                recentlyDiscoveredList.add(collectibleFullDefinition);
            }
        }

        // The node trees are built only now, after every collectible and its item details have
        // been read.
        return new CollectionsInfo("success", "", "",
                getChildPresentationNodes(collectibleData.getCollectionCategoriesRootNodeHash(), nodeData),
                getChildPresentationNodes(collectibleData.getCollectionBadgesRootNodeHash(), nodeData),
                recentlyDiscoveredList,
                getCurrencyLookupMap(responseObject));
    }

    //How much the player owns of each currency and material, for the acquisition costs of the collectibles
    private HashMap<Long, Integer> getCurrencyLookupMap(JSONObject responseObject) throws JSONException {
        // Gathers the player's quantities from the profile currencies and each character's
        // currency lookups, keeping the largest quantity per item rather than their sum. If one
        // character has 40 of an item and another 75, the map holds 75.
        HashMap<Long, Integer> currencyLookupMap = new HashMap<>();
        JSONObject profileCurrenciesData = getComponentData(responseObject, "profileCurrencies");
        JSONArray profileCurrencies = profileCurrenciesData != null ? profileCurrenciesData.optJSONArray("items") : null;
        if (profileCurrencies != null) {
            for (int i = 0; i < profileCurrencies.length(); i++) {
                JSONObject currency = profileCurrencies.getJSONObject(i);
                // Profile items without an itemHash pass -1, which putLargerQuantity ignores.
                putLargerQuantity(currencyLookupMap, currency.optLong("itemHash", -1), getIntValue(currency, "quantity", 0));
            }
        }
        JSONObject characterCurrencyLookupsData = getComponentData(responseObject, "characterCurrencyLookups");
        if (characterCurrencyLookupsData != null) {
            Iterator<String> characterIds = characterCurrencyLookupsData.keys();
            while (characterIds.hasNext()) {
                JSONObject characterCurrencyLookups = characterCurrencyLookupsData.optJSONObject(characterIds.next());
                JSONObject itemQuantities = characterCurrencyLookups != null ? characterCurrencyLookups.optJSONObject("itemQuantities") : null;
                if (itemQuantities != null) {
                    Iterator<String> itemHashes = itemQuantities.keys();
                    while (itemHashes.hasNext()) {
                        String itemHash = itemHashes.next();
                        // The lookup keys are item hash strings. A non-numeric key throws
                        // NumberFormatException, which the job reports as "definitions_error".
                        putLargerQuantity(currencyLookupMap, Long.parseLong(itemHash), getIntValue(itemQuantities, itemHash, 0));
                    }
                }
            }
        }
        return currencyLookupMap;
    }

    /**
     * Ignores the hash -1 and keeps the stored quantity when the new one is equal or smaller.
     */
    private void putLargerQuantity(HashMap<Long, Integer> currencyLookupMap, long itemHash, int quantity) {
        Integer savedQuantity = currencyLookupMap.get(itemHash);
        if (itemHash != -1 && (savedQuantity == null || savedQuantity < quantity)) {
            currencyLookupMap.put(itemHash, quantity);
        }
    }

    //######################################################################################################
    //Presentation node trees
    //######################################################################################################

    //The definitions and states the presentation node trees are built from
    private static class PresentationNodeData {
        /**
         * Filled level by level by loadPresentationNodeTemplates and read by every tree build of
         * the same call.
         */
        private final HashMap<Long, NodeTemplate> mNodeTemplates = new HashMap<>();
        private final HashMap<Long, RecordTemplate> mRecordTemplates = new HashMap<>();
        private final HashMap<Long, ObjectiveTemplate> mObjectiveTemplates = new HashMap<>();
        /**
         * Shared item name and icons with a quantity of 0. getRecordFullDefinition makes a copy
         * with each record's own quantity.
         */
        private final HashMap<Long, RewardInfo> mRewardItems = new HashMap<>();
        /**
         * A cache of built records that also stores null for undefined hashes, so a record shared
         * by several nodes is built once and is the same instance in each.
         */
        private final HashMap<Long, RecordFullDefinition> mRecords = new HashMap<>();
        /**
         * Filled by loadCollectibles. Nodes and the recently discovered list hold the same
         * instances.
         */
        private final HashMap<Long, CollectibleFullDefinition> mCollectibles = new HashMap<>();
        /**
         * These six state objects are keyed by hash strings. getComponentState looks in the
         * profile object first and the character object second.
         */
        private JSONObject mProfileNodeStates;
        private JSONObject mCharacterNodeStates;
        private JSONObject mProfileRecordStates;
        private JSONObject mCharacterRecordStates;
        private JSONObject mProfileCollectibleStates;
        private JSONObject mCharacterCollectibleStates;
    }

    //What is kept of a DestinyPresentationNodeDefinition
    private static class NodeTemplate {
        /**
         * Holds only the display strings, the objective hash and the child hash lists of a node
         * definition.
         */
        private String mName;
        private String mDescription;
        private String mIconUrl;
        /**
         * -1 when the definition names no objective. The state's objective hash can replace it
         * when the tree is built.
         */
        private long mObjectiveHash;
        /**
         * The child lists keep the definition's order and leave out entries without a hash.
         */
        private final ArrayList<Long> mChildNodeHashes = new ArrayList<>();
        private final ArrayList<Long> mRecordHashes = new ArrayList<>();
        private final ArrayList<Long> mCollectibleHashes = new ArrayList<>();
    }

    //What is kept of a DestinyRecordDefinition
    private static class RecordTemplate {
        private String mName;
        private String mDescription;
        private String mIconUrl;
        /**
         * -1 unless the definition gives a positive lore hash.
         */
        private long mLoreHash;
        /**
         * The record's own score. getRecordFullDefinition adds the interval scores to it for the
         * total.
         */
        private int mScoreValue;
        private final ArrayList<Long> mObjectiveHashes = new ArrayList<>();
        /**
         * mIntervalObjectiveHashes and mIntervalScores are filled together, one entry per
         * interval, so the same index refers to the same interval.
         */
        private final ArrayList<Long> mIntervalObjectiveHashes = new ArrayList<>();
        private final ArrayList<Integer> mIntervalScores = new ArrayList<>();
        /**
         * Reward hashes and quantities are also added in pairs and stay aligned with each other
         * and with the state's reward visibility flags.
         */
        private final ArrayList<Long> mRewardItemHashes = new ArrayList<>();
        private final ArrayList<Integer> mRewardItemQuantities = new ArrayList<>();
    }

    //What is kept of a DestinyObjectiveDefinition
    private static class ObjectiveTemplate {
        /**
         * What getObjectiveInfo and getUnstartedObjectiveInfoList need from an objective
         * definition.
         */
        private String mProgressDescription;
        /**
         * "not_found" rather than the missing-icon path when the definition has no icon.
         */
        private String mIconUrl;
        /**
         * 1 when the definition has no completionValue. getObjectiveInfo still raises values of
         * zero or below to 1.
         */
        private int mCompletionValue;
        private int mInProgressValueStyle;
        private int mCompletedValueStyle;
        private boolean mAllowOvercompletion;
    }

    //PresentationNodes (700): the profile's node states, and those of the character for character-scoped nodes
    private void setPresentationNodeStates(JSONObject responseObject, PresentationNodeData nodeData) {
        // A missing component leaves the profile or character node states null. getComponentState
        // then treats every node as having no state.
        JSONObject profilePresentationNodesData = getComponentData(responseObject, "profilePresentationNodes");
        nodeData.mProfileNodeStates = profilePresentationNodesData != null ? profilePresentationNodesData.optJSONObject("nodes") : null;
        JSONObject characterPresentationNodesData = getComponentData(responseObject, "characterPresentationNodes");
        String characterId = getCharacterIdToUse(characterPresentationNodesData);
        if (characterId != null) {
            JSONObject characterPresentationNodes = characterPresentationNodesData.optJSONObject(characterId);
            nodeData.mCharacterNodeStates = characterPresentationNodes != null ? characterPresentationNodes.optJSONObject("nodes") : null;
        }
    }

    //Defines the root nodes and everything under them, one level at a time
    private void loadPresentationNodeTemplates(SqlLiteOpenHelper sqlLiteOpenHelper, ArrayList<Long> rootNodeHashes,
                                               PresentationNodeData nodeData) throws JSONException {
        // Loads the trees breadth first with one chunked read per level. requestedNodeHashes makes
        // sure each node is read once even when several parents share it or the tree loops.
        HashSet<Long> requestedNodeHashes = new HashSet<>();
        LinkedHashSet<Long> nodeHashesToDefine = new LinkedHashSet<>();
        for (Long rootNodeHash : rootNodeHashes) {
            // Roots that are null, zero or negative, or repeated, are skipped, so a root left at
            // -1 costs no read.
            if (rootNodeHash != null && rootNodeHash > 0 && requestedNodeHashes.add(rootNodeHash)) {
                nodeHashesToDefine.add(rootNodeHash);
            }
        }
        while (!nodeHashesToDefine.isEmpty()) {
            LinkedHashSet<Long> childNodeHashes = new LinkedHashSet<>();
            // For example, roots A and B where A's children are C and D and B's child is C: the
            // next level reads C and D once, and the loop ends when a level adds no new hash.
            readDefinitions(nodeHashesToDefine, sqlLiteOpenHelper::getPresentationNodeDefinition, (hash, definition) -> {
                NodeTemplate nodeTemplate = getNodeTemplate(definition);
                nodeData.mNodeTemplates.put(hash, nodeTemplate);
                for (Long childNodeHash : nodeTemplate.mChildNodeHashes) {
                    if (requestedNodeHashes.add(childNodeHash)) {
                        childNodeHashes.add(childNodeHash);
                    }
                }
            });
            // Only hashes never requested before go into the next level, which is what ends the
            // loop.
            nodeHashesToDefine = childNodeHashes;
        }
    }

    /**
     * Keeps the display fields and the three child hash lists of a presentation node definition.
     */
    private NodeTemplate getNodeTemplate(JSONObject definition) throws JSONException {
        NodeTemplate nodeTemplate = new NodeTemplate();
        JSONObject displayProperties = definition.optJSONObject("displayProperties");
        nodeTemplate.mName = getDisplayString(displayProperties, "name");
        nodeTemplate.mDescription = getDisplayString(displayProperties, "description");
        nodeTemplate.mIconUrl = getIconUrl(displayProperties, "icon");
        nodeTemplate.mObjectiveHash = definition.optLong("objectiveHash", -1);
        JSONObject children = definition.optJSONObject("children");
        if (children != null) {
            addChildHashes(children.optJSONArray("presentationNodes"), "presentationNodeHash", nodeTemplate.mChildNodeHashes);
            addChildHashes(children.optJSONArray("records"), "recordHash", nodeTemplate.mRecordHashes);
            addChildHashes(children.optJSONArray("collectibles"), "collectibleHash", nodeTemplate.mCollectibleHashes);
        }
        return nodeTemplate;
    }

    /**
     * getJSONObject throws on a non-object child entry, and that JSONException ends the call.
     * Entries without the hash key are skipped.
     */
    private void addChildHashes(JSONArray children, String hashKey, ArrayList<Long> hashesList) throws JSONException {
        if (children != null) {
            for (int i = 0; i < children.length(); i++) {
                long hash = children.getJSONObject(i).optLong(hashKey, -1);
                if (hash != -1) {
                    hashesList.add(hash);
                }
            }
        }
    }

    //Defines every record under the defined nodes, their objectives and their reward items
    private void loadRecordTemplates(SqlLiteOpenHelper sqlLiteOpenHelper, PresentationNodeData nodeData) throws JSONException {
        // Collects the records of every loaded node across all roots, including rank and lore
        // nodes, in one set.
        LinkedHashSet<Long> recordHashes = new LinkedHashSet<>();
        for (NodeTemplate nodeTemplate : nodeData.mNodeTemplates.values()) {
            recordHashes.addAll(nodeTemplate.mRecordHashes);
        }

        LinkedHashSet<Long> objectiveHashes = new LinkedHashSet<>();
        LinkedHashSet<Long> rewardItemHashes = new LinkedHashSet<>();
        // Each record template adds its objective, interval objective and reward item hashes, so
        // the reads below cover everything the records refer to.
        readDefinitions(recordHashes, sqlLiteOpenHelper::getRecordDefinition, (hash, definition) -> {
            RecordTemplate recordTemplate = getRecordTemplate(definition);
            nodeData.mRecordTemplates.put(hash, recordTemplate);
            objectiveHashes.addAll(recordTemplate.mObjectiveHashes);
            objectiveHashes.addAll(recordTemplate.mIntervalObjectiveHashes);
            rewardItemHashes.addAll(recordTemplate.mRewardItemHashes);
        });

        // Must run after the record read, because the objective hashes come from the record
        // templates.
        nodeData.mObjectiveTemplates.putAll(readObjectiveTemplates(sqlLiteOpenHelper, objectiveHashes));
        // Reward items are read from item definitions but keep only their name and icons. The
        // quantity 0 here is replaced per record later.
        readDefinitions(rewardItemHashes, sqlLiteOpenHelper::getItemDefinition, (hash, definition) -> {
            JSONObject displayProperties = definition.optJSONObject("displayProperties");
            nodeData.mRewardItems.put(hash, new RewardInfo(hash, 0, getDisplayString(displayProperties, "name"),
                    getIconUrl(displayProperties, "icon"), getIconUrl(definition, "secondaryIcon")));
        });
    }

    /**
     * Copies what a record definition has for display, scoring, objectives and rewards.
     */
    private RecordTemplate getRecordTemplate(JSONObject definition) throws JSONException {
        RecordTemplate recordTemplate = new RecordTemplate();
        JSONObject displayProperties = definition.optJSONObject("displayProperties");
        recordTemplate.mName = getDisplayString(displayProperties, "name");
        recordTemplate.mDescription = getDisplayString(displayProperties, "description");
        recordTemplate.mIconUrl = getIconUrl(displayProperties, "icon");
        long loreHash = definition.optLong("loreHash", -1);
        // Non-positive lore hashes are stored as -1.
        recordTemplate.mLoreHash = loreHash > 0 ? loreHash : -1;
        recordTemplate.mObjectiveHashes.addAll(getHashList(definition.optJSONArray("objectiveHashes")));

        JSONObject completionInfo = definition.optJSONObject("completionInfo");
        if (completionInfo != null) {
            // Reads "ScoreValue" first and "scoreValue" as the fallback, with 0 when neither
            // exists.
            recordTemplate.mScoreValue = completionInfo.optInt("ScoreValue", completionInfo.optInt("scoreValue", 0));
        }

        JSONObject intervalInfo = definition.optJSONObject("intervalInfo");
        JSONArray intervalObjectives = intervalInfo != null ? intervalInfo.optJSONArray("intervalObjectives") : null;
        if (intervalObjectives != null) {
            for (int i = 0; i < intervalObjectives.length(); i++) {
                JSONObject intervalObjective = intervalObjectives.getJSONObject(i);
                // Both parallel lists get an entry on every iteration, even when the hash is
                // missing and -1 is stored, so indexes stay matched.
                recordTemplate.mIntervalObjectiveHashes.add(intervalObjective.optLong("intervalObjectiveHash", -1));
                recordTemplate.mIntervalScores.add(intervalObjective.optInt("intervalScoreValue", 0));
            }
        }

        JSONArray rewardItems = definition.optJSONArray("rewardItems");
        if (rewardItems != null) {
            for (int i = 0; i < rewardItems.length(); i++) {
                JSONObject rewardItem = rewardItems.getJSONObject(i);
                // A reward without an itemHash still takes a slot, as -1 with its quantity, so
                // positions keep lining up with the reward visibility array.
                recordTemplate.mRewardItemHashes.add(rewardItem.optLong("itemHash", -1));
                recordTemplate.mRewardItemQuantities.add(rewardItem.optInt("quantity", 1));
            }
        }
        return recordTemplate;
    }

    /**
     * Keeps the display and value rules of each objective definition that is found. Hashes with no
     * definition have no entry.
     */
    private HashMap<Long, ObjectiveTemplate> readObjectiveTemplates(SqlLiteOpenHelper sqlLiteOpenHelper,
                                                                    Collection<Long> objectiveHashes) throws JSONException {
        HashMap<Long, ObjectiveTemplate> objectiveTemplates = new HashMap<>();
        readDefinitions(objectiveHashes, sqlLiteOpenHelper::getObjectiveDefinition, (hash, definition) -> {
            ObjectiveTemplate objectiveTemplate = new ObjectiveTemplate();
            objectiveTemplate.mProgressDescription = definition.optString("progressDescription", "");
            objectiveTemplate.mIconUrl = getIconUrl(definition.optJSONObject("displayProperties"), "icon");
            if (objectiveTemplate.mIconUrl.equals(MISSING_ICON_URL)) {
                // Objective icons use "not_found" as their marker instead of the missing-icon
                // path.
                objectiveTemplate.mIconUrl = "not_found";
            }
            // Through getIntValue, a very large completion value is clamped to Integer.MAX_VALUE.
            objectiveTemplate.mCompletionValue = getIntValue(definition, "completionValue", 1);
            objectiveTemplate.mInProgressValueStyle = definition.optInt("inProgressValueStyle", 0);
            objectiveTemplate.mCompletedValueStyle = definition.optInt("completedValueStyle", 0);
            objectiveTemplate.mAllowOvercompletion = definition.optBoolean("allowOvercompletion", false);
            objectiveTemplates.put(hash, objectiveTemplate);
        });
        return objectiveTemplates;
    }

    //Defines every collectible under the defined nodes plus the given ones, with their items and the items' buckets
    private void loadCollectibles(SqlLiteOpenHelper sqlLiteOpenHelper, ArrayList<Long> extraCollectibleHashes,
                                  PresentationNodeData nodeData) throws JSONException {
        // Defines the collectibles of every loaded node plus the extra hashes, reading each
        // collectible once even if it appears in both.
        LinkedHashSet<Long> collectibleHashes = new LinkedHashSet<>();
        for (NodeTemplate nodeTemplate : nodeData.mNodeTemplates.values()) {
            collectibleHashes.addAll(nodeTemplate.mCollectibleHashes);
        }
        collectibleHashes.addAll(extraCollectibleHashes);

        // Several collectibles can point at the same item, so the item definitions are read once
        // per item and applied to each of those collectibles.
        HashMap<Long, ArrayList<CollectibleFullDefinition>> collectiblesByItemHash = new HashMap<>();
        readDefinitions(collectibleHashes, sqlLiteOpenHelper::getCollectibleDefinition, (hash, definition) -> {
            CollectibleFullDefinition collectibleFullDefinition = getCollectibleFullDefinition(hash, definition, nodeData);
            nodeData.mCollectibles.put(hash, collectibleFullDefinition);
            long itemHash = collectibleFullDefinition.getItemHash();
            if (itemHash != -1) {
                ArrayList<CollectibleFullDefinition> itemCollectibles = collectiblesByItemHash.get(itemHash);
                if (itemCollectibles == null) {
                    itemCollectibles = new ArrayList<>();
                    collectiblesByItemHash.put(itemHash, itemCollectibles);
                }
                itemCollectibles.add(collectibleFullDefinition);
            }
        });

        //Item definitions are large, so only what the screens need is kept of them:
        LinkedHashSet<Long> bucketHashes = new LinkedHashSet<>();
        // Reads only the items the collectibles name and collects their bucket hashes for the next
        // read.
        readDefinitions(collectiblesByItemHash.keySet(), sqlLiteOpenHelper::getItemDefinition, (itemHash, itemDefinition) -> {
            ArrayList<CollectibleFullDefinition> itemCollectibles = collectiblesByItemHash.get(itemHash);
            if (itemCollectibles != null) {
                for (CollectibleFullDefinition collectibleFullDefinition : itemCollectibles) {
                    setCollectibleItemInfo(collectibleFullDefinition, itemDefinition);
                    if (collectibleFullDefinition.getBucketHash() != -1) {
                        bucketHashes.add(collectibleFullDefinition.getBucketHash());
                    }
                }
            }
        });

        HashMap<Long, String> bucketNames = new HashMap<>();
        // Reads each bucket once and keeps only its display name.
        readDefinitions(bucketHashes, sqlLiteOpenHelper::getBucketDefinition, (bucketHash, bucketDefinition) ->
                bucketNames.put(bucketHash, getDisplayString(bucketDefinition.optJSONObject("displayProperties"), "name")));
        // Covers every defined collectible. Those with no known bucket or an empty bucket name
        // keep the name set when they were created.
        for (CollectibleFullDefinition collectibleFullDefinition : nodeData.mCollectibles.values()) {
            String bucketName = bucketNames.get(collectibleFullDefinition.getBucketHash());
            if (bucketName != null && !bucketName.isEmpty()) {
                collectibleFullDefinition.setBucketName(bucketName);
            }
        }
    }

    //The collectible's own information; the item's is filled in by setCollectibleItemInfo
    private CollectibleFullDefinition getCollectibleFullDefinition(long collectibleHash, JSONObject definition, PresentationNodeData nodeData) {
        // Builds the collectible from its own definition and state. The item fields start as
        // placeholders until setCollectibleItemInfo fills them in.
        JSONObject displayProperties = definition.optJSONObject("displayProperties");
        JSONObject acquisitionInfo = definition.optJSONObject("acquisitionInfo");
        // Only a positive material requirement hash is kept. Anything else becomes -1.
        long materialRequirementHash = acquisitionInfo != null ? acquisitionInfo.optLong("acquireMaterialRequirementHash", -1) : -1;
        JSONObject state = getComponentState(nodeData.mProfileCollectibleStates, nodeData.mCharacterCollectibleStates, collectibleHash);
        //A collectible the response doesn't have a state for is taken as not acquired
        int stateValue = state != null ? state.optInt("state", COLLECTIBLE_STATE_NOT_ACQUIRED) : COLLECTIBLE_STATE_NOT_ACQUIRED;
        CollectibleStateInfo collectibleStateInfo = new CollectibleStateInfo(
                (stateValue & COLLECTIBLE_STATE_NOT_ACQUIRED) != 0,
                (stateValue & COLLECTIBLE_STATE_OBSCURED) != 0,
                (stateValue & COLLECTIBLE_STATE_INVISIBLE) != 0,
                (stateValue & COLLECTIBLE_STATE_CANNOT_AFFORD_MATERIAL_REQUIREMENTS) != 0,
                (stateValue & COLLECTIBLE_STATE_INVENTORY_SPACE_UNAVAILABLE) != 0,
                (stateValue & COLLECTIBLE_STATE_UNIQUENESS_VIOLATION) != 0,
                (stateValue & COLLECTIBLE_STATE_PURCHASE_DISABLED) != 0);
        // The item-related arguments start as the missing icon, "not_found", -1 or false. A
        // collectible whose item is never found keeps these values.
        return new CollectibleFullDefinition(
                getDisplayString(displayProperties, "name"),
                getDisplayString(displayProperties, "description"),
                getIconUrl(displayProperties, "icon"),
                MISSING_ICON_URL,
                MISSING_ICON_URL,
                definition.optString("sourceString", ""),
                "",
                "not_found",
                MISSING_ICON_URL,
                MISSING_ICON_URL,
                "not_found",
                definition.optLong("itemHash", -1),
                -1,
                -1,
                materialRequirementHash > 0 ? materialRequirementHash : -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                -1,
                false,
                false,
                false,
                collectibleStateInfo);
    }

    /**
     * The collectible's own name, icon and description win. The item fills only the blanks, and an
     * item with no description falls back to its flavor text.
     */
    private void setCollectibleItemInfo(CollectibleFullDefinition collectibleFullDefinition, JSONObject itemDefinition) {
        JSONObject displayProperties = itemDefinition.optJSONObject("displayProperties");
        if (collectibleFullDefinition.getName().isEmpty()) {
            collectibleFullDefinition.setName(getDisplayString(displayProperties, "name"));
        }
        if (collectibleFullDefinition.getIconUrl().equals(MISSING_ICON_URL)) {
            collectibleFullDefinition.setIconUrl(getIconUrl(displayProperties, "icon"));
        }
        if (collectibleFullDefinition.getDescription().isEmpty()) {
            String description = getDisplayString(displayProperties, "description");
            collectibleFullDefinition.setDescription(description.isEmpty() ? itemDefinition.optString("flavorText", "") : description);
        }
        // From here on the item's values overwrite the placeholders unconditionally, with the
        // missing icon, "", -1 or false when a field is absent.
        collectibleFullDefinition.setWatermarkIconUrl(getIconUrl(itemDefinition, "iconWatermark"));
        collectibleFullDefinition.setFeaturedWatermarkIconUrl(getIconUrl(itemDefinition, "iconWatermarkFeatured"));
        collectibleFullDefinition.setFeaturedItem(itemDefinition.optBoolean("isFeaturedItem", false));
        collectibleFullDefinition.setHolofoil(itemDefinition.optBoolean("isHolofoil", false));
        collectibleFullDefinition.setAdept(itemDefinition.optBoolean("isAdept", false));
        collectibleFullDefinition.setItemTypeName(itemDefinition.optString("itemTypeDisplayName", ""));
        collectibleFullDefinition.setScreenshotUrl(getIconUrl(itemDefinition, "screenshot"));
        collectibleFullDefinition.setSecondaryIconUrl(getIconUrl(itemDefinition, "secondaryIcon"));
        collectibleFullDefinition.setClassType(itemDefinition.optInt("classType", -1));
        collectibleFullDefinition.setDamageType(itemDefinition.optInt("defaultDamageType", -1));
        long loreHash = itemDefinition.optLong("loreHash", -1);
        collectibleFullDefinition.setLoreHash(loreHash > 0 ? loreHash : -1);

        JSONObject inventory = itemDefinition.optJSONObject("inventory");
        if (inventory != null) {
            collectibleFullDefinition.setBucketHash(inventory.optLong("bucketTypeHash", -1));
            String tierTypeName = inventory.optString("tierTypeName", "");
            // An empty tier name is stored as "not_found". Without an inventory block the bucket
            // and tier keep their placeholders.
            collectibleFullDefinition.setTierTypeName(tierTypeName.isEmpty() ? "not_found" : tierTypeName);
        }
        JSONObject equippingBlock = itemDefinition.optJSONObject("equippingBlock");
        if (equippingBlock != null) {
            collectibleFullDefinition.setAmmoType(equippingBlock.optInt("ammoType", -1));
        }
        JSONObject stats = itemDefinition.optJSONObject("stats");
        // Only a positive primary base stat hash is set. Otherwise the placeholder stays.
        if (stats != null && stats.optLong("primaryBaseStatHash", 0) > 0) {
            collectibleFullDefinition.setStatHash(stats.optLong("primaryBaseStatHash"));
        }
        JSONArray perks = itemDefinition.optJSONArray("perks");
        // Only the first perk's hash is kept.
        if (perks != null && perks.length() > 0 && perks.optJSONObject(0) != null) {
            collectibleFullDefinition.setSandboxPerkHash(perks.optJSONObject(0).optLong("perkHash", -1));
        }
        JSONObject plug = itemDefinition.optJSONObject("plug");
        JSONObject energyCost = plug != null ? plug.optJSONObject("energyCost") : null;
        // The energy cost is set only for plug items that carry an energyCost block.
        if (energyCost != null) {
            collectibleFullDefinition.setEnergyCost(energyCost.optInt("energyCost", -1));
        }
    }

    /**
     * Returns the visible children of the root, not the root itself. The root goes into the
     * ancestor set so a child that points back at it is skipped.
     */
    private ArrayList<PresentationNodeFullDefinition> getChildPresentationNodes(long parentNodeHash, PresentationNodeData nodeData) {
        HashSet<Long> ancestorNodeHashes = new HashSet<>();
        ancestorNodeHashes.add(parentNodeHash);
        return getChildPresentationNodes(nodeData.mNodeTemplates.get(parentNodeHash), nodeData, ancestorNodeHashes);
    }

    private ArrayList<PresentationNodeFullDefinition> getChildPresentationNodes(NodeTemplate parentNodeTemplate, PresentationNodeData nodeData,
                                                                              HashSet<Long> ancestorNodeHashes) {
        ArrayList<PresentationNodeFullDefinition> childNodesList = new ArrayList<>();
        // An undefined parent, such as a root left at -1 or one whose definition was not found,
        // yields an empty list.
        if (parentNodeTemplate == null) {
            return childNodesList;
        }
        for (Long childNodeHash : parentNodeTemplate.mChildNodeHashes) {
            PresentationNodeFullDefinition childNode = buildPresentationNode(childNodeHash, nodeData, ancestorNodeHashes);
            //Nodes the game hides are left out
            if (childNode != null && !childNode.getPresentationNodeStateInfo().isInvisible()) {
                childNodesList.add(childNode);
            }
        }
        return childNodesList;
    }

    //Returns null for nodes that aren't defined
    private PresentationNodeFullDefinition buildPresentationNode(long nodeHash, PresentationNodeData nodeData, HashSet<Long> ancestorNodeHashes) {
        // Builds the node and, recursively, all of its visible children, records and collectibles
        // from the loaded templates and states.
        NodeTemplate nodeTemplate = nodeData.mNodeTemplates.get(nodeHash);
        if (nodeTemplate == null) {
            return null;
        }

        // Each path gets its own copy of the ancestor set. Two siblings that share a descendant
        // both receive it, and only a hash already on the current path is skipped, so A → B → A
        // stops at the second A.
        HashSet<Long> childAncestorNodeHashes = new HashSet<>(ancestorNodeHashes);
        childAncestorNodeHashes.add(nodeHash);
        ArrayList<PresentationNodeFullDefinition> childNodesList = new ArrayList<>();
        for (Long childNodeHash : nodeTemplate.mChildNodeHashes) {
            if (childAncestorNodeHashes.contains(childNodeHash)) {
                continue; //Never loop back up the tree
            }
            PresentationNodeFullDefinition childNode = buildPresentationNode(childNodeHash, nodeData, childAncestorNodeHashes);
            if (childNode != null && !childNode.getPresentationNodeStateInfo().isInvisible()) {
                childNodesList.add(childNode);
            }
        }
        // The first visible child is marked selected and every other child unselected.
        selectFirstNode(childNodesList);

        ArrayList<RecordFullDefinition> recordsList = new ArrayList<>();
        for (Long recordHash : nodeTemplate.mRecordHashes) {
            RecordFullDefinition recordFullDefinition = getRecordFullDefinition(recordHash, nodeData);
            // Records that are undefined or invisible are left out. A record shared by several
            // nodes is the same cached instance in each.
            if (recordFullDefinition != null && !recordFullDefinition.getRecordStateInfo().isInvisible()) {
                recordsList.add(recordFullDefinition);
            }
        }

        ArrayList<CollectibleFullDefinition> collectiblesList = new ArrayList<>();
        for (Long collectibleHash : nodeTemplate.mCollectibleHashes) {
            CollectibleFullDefinition collectibleFullDefinition = nodeData.mCollectibles.get(collectibleHash);
            if (collectibleFullDefinition != null) {
                collectiblesList.add(collectibleFullDefinition); //Invisible ones are left for the screens to leave out
            }
        }

        JSONObject state = getComponentState(nodeData.mProfileNodeStates, nodeData.mCharacterNodeStates, nodeHash);
        // A node without a state gets 0, which means visible and not obscured.
        int stateValue = state != null ? state.optInt("state", 0) : 0;
        PresentationNodeStateInfo presentationNodeStateInfo = new PresentationNodeStateInfo(
                (stateValue & NODE_STATE_INVISIBLE) != 0, (stateValue & NODE_STATE_OBSCURED) != 0);
        // The children, records and collectibles are built first because a node without stated
        // progress counts them.
        ObjectiveInfo objectiveInfo = getPresentationNodeObjective(nodeTemplate, state, childNodesList, recordsList, collectiblesList);

        return new PresentationNodeFullDefinition(nodeHash, stateValue, objectiveInfo, presentationNodeStateInfo,
                nodeTemplate.mName, nodeTemplate.mDescription, nodeTemplate.mIconUrl,
                childNodesList, recordsList, collectiblesList, false);
    }

    //The node's progress comes from its state; a node without one counts what is under it
    private ObjectiveInfo getPresentationNodeObjective(NodeTemplate nodeTemplate, JSONObject state,
                                                       ArrayList<PresentationNodeFullDefinition> childNodesList,
                                                       ArrayList<RecordFullDefinition> recordsList,
                                                       ArrayList<CollectibleFullDefinition> collectiblesList) {
        // Progress comes from the state's progressValue and completionValue, else from the state's
        // objective, else from counting what is under the node.
        long objectiveHash = nodeTemplate.mObjectiveHash;
        int progressValue = 0;
        int completionValue = 0;
        JSONObject objective = state != null ? state.optJSONObject("objective") : null;
        if (objective != null) {
            objectiveHash = objective.optLong("objectiveHash", objectiveHash);
        }
        // When either key exists, both are read and the missing one counts as 0.
        if (state != null && (state.has("progressValue") || state.has("completionValue"))) {
            progressValue = getIntValue(state, "progressValue", 0);
            completionValue = getIntValue(state, "completionValue", 0);
        } else if (objective != null) {
            progressValue = getIntValue(objective, "progress", 0);
            completionValue = getIntValue(objective, "completionValue", 0);
        } else {
            // For example, a stateless node with children at 3 of 5 and 1 of 4 and three records,
            // two of them completed, comes to 3 + 1 + 2 = 6 out of 5 + 4 + 3 = 12.
            for (PresentationNodeFullDefinition childNode : childNodesList) {
                progressValue += childNode.getObjectiveInfo().getProgressValue();
                completionValue += childNode.getObjectiveInfo().getCompletionValue();
            }
            for (RecordFullDefinition recordFullDefinition : recordsList) {
                // A record counts as done when its not-completed bit is clear. A record without a
                // state defaults to that bit being set, so it counts as not done.
                if (!recordFullDefinition.getRecordStateInfo().isObjectiveNotCompleted()) {
                    progressValue++;
                }
                completionValue++;
            }
            for (CollectibleFullDefinition collectibleFullDefinition : collectiblesList) {
                // Invisible collectibles are left out of both counts here, although they remain in
                // the node's collectible list.
                if (collectibleFullDefinition.getCollectibleStateInfo().isInvisible()) {
                    continue;
                }
                if (!collectibleFullDefinition.getCollectibleStateInfo().isNotAcquired()) {
                    progressValue++;
                }
                completionValue++;
            }
        }
        // A node of 0 out of 0 is not complete. Any node whose progress reaches its completion
        // value is.
        boolean isComplete = completionValue > 0 && progressValue >= completionValue;
        return new ObjectiveInfo(objectiveHash, progressValue, completionValue, -1, -1, isComplete, true, false,
                "", "not_found");
    }

    //Records (900): the profile's state, or the character's for character-scoped records. Built once and shared.
    private RecordFullDefinition getRecordFullDefinition(long recordHash, PresentationNodeData nodeData) {
        // containsKey is used so a cached null comes back as null without the record being
        // rebuilt.
        if (nodeData.mRecords.containsKey(recordHash)) {
            return nodeData.mRecords.get(recordHash);
        }
        RecordTemplate recordTemplate = nodeData.mRecordTemplates.get(recordHash);
        if (recordTemplate == null) {
            // Caches the null too, so later nodes that list this undefined record skip the lookup.
            nodeData.mRecords.put(recordHash, null);
            return null;
        }

        JSONObject state = getComponentState(nodeData.mProfileRecordStates, nodeData.mCharacterRecordStates, recordHash);
        //A record the response doesn't have a state for is taken as not completed
        int stateValue = state != null ? state.optInt("state", RECORD_STATE_OBJECTIVE_NOT_COMPLETED) : RECORD_STATE_OBJECTIVE_NOT_COMPLETED;
        // A record state of 65 (64 | 1) reads as redeemed and able to equip a title, with the
        // objective completed because bit 4 is clear.
        RecordStateInfo recordStateInfo = new RecordStateInfo(
                (stateValue & RECORD_STATE_RECORD_REDEEMED) != 0,
                (stateValue & RECORD_STATE_REWARD_UNAVAILABLE) != 0,
                (stateValue & RECORD_STATE_OBJECTIVE_NOT_COMPLETED) != 0,
                (stateValue & RECORD_STATE_OBSCURED) != 0,
                (stateValue & RECORD_STATE_INVISIBLE) != 0,
                (stateValue & RECORD_STATE_ENTITLEMENT_UNOWNED) != 0,
                (stateValue & RECORD_STATE_CAN_EQUIP_TITLE) != 0);

        //Objectives, from the state, or from the definition when the state has none:
        JSONArray objectives = state != null ? state.optJSONArray("objectives") : null;
        // The state's objectives are used when it has any. Otherwise the definition's objective
        // hashes give unstarted objectives with a progress of 0.
        ArrayList<ObjectiveInfo> objectivesList = objectives != null && objectives.length() > 0
                ? getObjectiveInfoList(objectives, nodeData.mObjectiveTemplates)
                : getUnstartedObjectiveInfoList(recordTemplate.mObjectiveHashes, nodeData.mObjectiveTemplates);
        JSONArray intervalObjectives = state != null ? state.optJSONArray("intervalObjectives") : null;
        ArrayList<ObjectiveInfo> intervalObjectivesList = intervalObjectives != null && intervalObjectives.length() > 0
                ? getObjectiveInfoList(intervalObjectives, nodeData.mObjectiveTemplates)
                : getUnstartedObjectiveInfoList(recordTemplate.mIntervalObjectiveHashes, nodeData.mObjectiveTemplates);

        //Bungie spells it "rewardVisibilty"
        ArrayList<Boolean> rewardVisibilityList = new ArrayList<>();
        JSONArray rewardVisibility = null;
        if (state != null) {
            // Reads the misspelled key when the state has it and the correctly spelled one
            // otherwise.
            rewardVisibility = state.has("rewardVisibilty") ? state.optJSONArray("rewardVisibilty") : state.optJSONArray("rewardVisibility");
        }
        if (rewardVisibility != null) {
            for (int i = 0; i < rewardVisibility.length(); i++) {
                // Entries that are not booleans count as visible.
                rewardVisibilityList.add(rewardVisibility.optBoolean(i, true));
            }
        }

        //Rewards the game shows:
        ArrayList<RewardInfo> rewardsList = new ArrayList<>();
        for (int i = 0; i < recordTemplate.mRewardItemHashes.size(); i++) {
            // A reward is hidden only when its visibility entry exists and is false. Rewards
            // beyond the end of the visibility list are shown.
            if (i < rewardVisibilityList.size() && !rewardVisibilityList.get(i)) {
                continue;
            }
            long itemHash = recordTemplate.mRewardItemHashes.get(i);
            RewardInfo rewardItem = nodeData.mRewardItems.get(itemHash);
            if (rewardItem != null) {
                // Makes a new RewardInfo for each record so that each record carries its own
                // quantity while sharing the read item name and icons.
                rewardsList.add(new RewardInfo(itemHash, recordTemplate.mRewardItemQuantities.get(i), rewardItem.getItemName(),
                        rewardItem.getIconUrl(), rewardItem.getSecondaryIconUrl()));
            }
        }

        // For example, a record score of 10 with interval scores 5, 10 and 20 gives a total of 45.
        int totalScore = recordTemplate.mScoreValue;
        for (Integer intervalScore : recordTemplate.mIntervalScores) {
            totalScore += intervalScore;
        }

        // The completion score is taken from the interval objectives when there are any, and from
        // the plain objectives otherwise.
        RecordFullDefinition recordFullDefinition = new RecordFullDefinition(recordHash, stateValue,
                state != null ? state.optInt("intervalsRedeemedCount", 0) : 0,
                rewardVisibilityList, objectivesList, intervalObjectivesList, recordStateInfo,
                getCompletionScore(intervalObjectivesList.size() > 0 ? intervalObjectivesList : objectivesList),
                recordTemplate.mName, recordTemplate.mDescription, recordTemplate.mIconUrl, rewardsList,
                new ArrayList<>(recordTemplate.mIntervalScores), totalScore, recordTemplate.mLoreHash);
        // Cached under its hash, so every node listing this record gets the same instance.
        nodeData.mRecords.put(recordHash, recordFullDefinition);
        return recordFullDefinition;
    }

    //How much of the record is done, from 0 to 1
    private double getCompletionScore(ArrayList<ObjectiveInfo> objectivesList) {
        // Each objective's progress is capped at its completion value, and the sums are longs so
        // many large values cannot overflow. For example, 5 of 3 and 1 of 4 give (3 + 1) / 7 ≈
        // 0.57.
        long progress = 0;
        long completion = 0;
        for (ObjectiveInfo objectiveInfo : objectivesList) {
            progress += Math.min(objectiveInfo.getProgressValue(), objectiveInfo.getCompletionValue());
            completion += objectiveInfo.getCompletionValue();
        }
        // An empty list, or one whose completion values sum to 0, scores 0 rather than dividing by
        // zero.
        return completion > 0 ? (double) progress / completion : 0;
    }

    private void selectFirstNode(ArrayList<PresentationNodeFullDefinition> nodesList) {
        //The records screen highlights the selected category and starts on the first one
        for (int i = 0; i < nodesList.size(); i++) {
            // Clears the flag on every node except the first, and does nothing for an empty list.
            nodesList.get(i).setSelected(i == 0);
        }
    }

    //######################################################################################################
    //Objectives
    //######################################################################################################

    private void addObjectiveHashes(JSONArray objectives, Collection<Long> objectiveHashes) throws JSONException {
        // getJSONObject throws on non-object entries. Objectives without a hash add -1, which
        // readDefinitions skips.
        if (objectives != null) {
            for (int i = 0; i < objectives.length(); i++) {
                objectiveHashes.add(objectives.getJSONObject(i).optLong("objectiveHash", -1));
            }
        }
    }

    /**
     * Entries that are not objects are skipped here instead of ending the call.
     */
    private ArrayList<ObjectiveInfo> getObjectiveInfoList(JSONArray objectives, HashMap<Long, ObjectiveTemplate> objectiveTemplates) {
        ArrayList<ObjectiveInfo> objectivesList = new ArrayList<>();
        if (objectives != null) {
            for (int i = 0; i < objectives.length(); i++) {
                JSONObject objective = objectives.optJSONObject(i);
                if (objective != null) {
                    objectivesList.add(getObjectiveInfo(objective, objectiveTemplates));
                }
            }
        }
        return objectivesList;
    }

    //DestinyObjectiveProgress: {objectiveHash, progress, completionValue, complete, visible}
    private ObjectiveInfo getObjectiveInfo(JSONObject objective, HashMap<Long, ObjectiveTemplate> objectiveTemplates) {
        // The completion value comes from the response, else the template, else 1. A value of zero
        // or below is then raised to 1.
        long objectiveHash = objective.optLong("objectiveHash", -1);
        ObjectiveTemplate objectiveTemplate = objectiveTemplates.get(objectiveHash);
        // The raw progress value is passed on unchanged, so it can exceed the completion value
        // when the objective allows overcompletion.
        int progressValue = getIntValue(objective, "progress", 0);
        int completionValue = getIntValue(objective, "completionValue",
                objectiveTemplate != null ? objectiveTemplate.mCompletionValue : 1);
        //The progress views divide by the completion value
        if (completionValue <= 0) {
            completionValue = 1;
        }
        // "complete" and "visible" come from the response when it has them. Otherwise an objective
        // counts as complete when progress reaches completion, such as 3 of 3, and as visible.
        return new ObjectiveInfo(objectiveHash, progressValue, completionValue,
                objectiveTemplate != null ? objectiveTemplate.mInProgressValueStyle : 0,
                objectiveTemplate != null ? objectiveTemplate.mCompletedValueStyle : 0,
                objective.optBoolean("complete", progressValue >= completionValue),
                objective.optBoolean("visible", true),
                objectiveTemplate != null && objectiveTemplate.mAllowOvercompletion,
                objectiveTemplate != null ? objectiveTemplate.mProgressDescription : "",
                objectiveTemplate != null ? objectiveTemplate.mIconUrl : "not_found");
    }

    private ArrayList<ObjectiveInfo> getUnstartedObjectiveInfoList(ArrayList<Long> objectiveHashes,
                                                                   HashMap<Long, ObjectiveTemplate> objectiveTemplates) {
        // Builds one objective per hash with a progress of 0, not complete, visible, and a
        // completion value of at least 1, whether or not a template was found.
        ArrayList<ObjectiveInfo> objectivesList = new ArrayList<>();
        for (Long objectiveHash : objectiveHashes) {
            ObjectiveTemplate objectiveTemplate = objectiveTemplates.get(objectiveHash);
            int completionValue = objectiveTemplate != null ? Math.max(1, objectiveTemplate.mCompletionValue) : 1;
            objectivesList.add(new ObjectiveInfo(objectiveHash, 0, completionValue,
                    objectiveTemplate != null ? objectiveTemplate.mInProgressValueStyle : 0,
                    objectiveTemplate != null ? objectiveTemplate.mCompletedValueStyle : 0,
                    false, true,
                    objectiveTemplate != null && objectiveTemplate.mAllowOvercompletion,
                    objectiveTemplate != null ? objectiveTemplate.mProgressDescription : "",
                    objectiveTemplate != null ? objectiveTemplate.mIconUrl : "not_found"));
        }
        return objectivesList;
    }

    //######################################################################################################
    //Settings, requests and helpers
    //######################################################################################################

    //Destiny2CoreSettings (GET /Settings/) names the root nodes the profile response doesn't and the rank progressions
    //the game shows. When it can't be read an empty object is passed on and the fallbacks are used.
    private void getCoreSettings(CoreSettingsListener listener) {
        // Only settings that were read successfully are cached, so after a failure the next call
        // asks again.
        if (sCoreSettings != null) {
            listener.onCoreSettingsReady(sCoreSettings);
            return;
        }
        JsonObjectRequest jsonObjectRequest = new JsonObjectRequest(
                Request.Method.GET,
                "https://www.bungie.net/Platform/Settings/",
                null,
                response -> {
                    // optString and optJSONObject are used so an odd response falls through to the
                    // fallbacks instead of throwing. A missing ErrorStatus reads as "" and is not
                    // "Success".
                    JSONObject responseObject = response.optString("ErrorStatus").equals("Success") ? response.optJSONObject("Response") : null;
                    JSONObject coreSettings = responseObject != null ? responseObject.optJSONObject("destiny2CoreSettings") : null;
                    if (coreSettings != null) {
                        sCoreSettings = coreSettings;
                        listener.onCoreSettingsReady(coreSettings);
                    } else {
                        Log.d("The Vault", "getCoreSettings - no destiny2CoreSettings, using the fallbacks");
                        // An empty object makes every optLong and optJSONArray on the settings
                        // return its fallback, so both callers carry on without the settings.
                        listener.onCoreSettingsReady(new JSONObject());
                    }
                },
                error -> {
                    Log.d("The Vault", "getCoreSettings - onErrorResponse, using the fallbacks");
                    listener.onCoreSettingsReady(new JSONObject());
                }) {

            @Override
            public Map<String, String> getHeaders() {
                // The settings endpoint is public, so only the API key header is sent, with no
                // Authorization header.
                Map<String, String> params = new HashMap<>();
                params.put("X-API-Key", "YOUR_API_KEY");
                return params;
            }
        };
        setRetryPolicy(jsonObjectRequest);
        LoginCalls.getRequestQueue(mContext).add(jsonObjectRequest);
    }

    /**
     * The URL is built from the stored membership type and id with the given component list, for
     * example "?components=100,700,900" for triumphs.
     */
    private String getProfileUrl(String components) {
        return "https://www.bungie.net/Platform/Destiny2/" + mCommonFunctions.getMembershipType(mContext) + "/Profile/" +
                mCommonFunctions.getMembershipId(mContext) + "/?components=" + components;
    }

    /**
     * Reads the access token each time headers are built, so a retried request picks up whatever
     * token is stored at that moment.
     */
    private Map<String, String> getAuthorizedHeaders() {
        Map<String, String> params = new HashMap<>();
        params.put("X-API-Key", "YOUR_API_KEY");
        params.put("Authorization", "Bearer " + mCommonFunctions.getAccessToken(mContext));
        return params;
    }

    /**
     * Opens the manifest database by the name ApiHelperFunctions holds. This is called on the
     * executor thread.
     */
    private SqlLiteOpenHelper getManifestDatabase() {
        return SqlLiteOpenHelper.getInstance(mContext, ApiHelperFunctions.MANIFEST_DATABASE_NAME);
    }

    //The "data" of a component in the profile response, or null when the component is missing or private
    private JSONObject getComponentData(JSONObject responseObject, String componentName) {
        // Components that are absent, or present without data, return null, and callers treat that
        // as empty.
        JSONObject component = responseObject.optJSONObject(componentName);
        return component != null ? component.optJSONObject("data") : null;
    }

    //The state of a node, record or collectible: the profile's, else the character's (character-scoped ones)
    private JSONObject getComponentState(JSONObject profileStates, JSONObject characterStates, long hash) {
        // State objects are keyed by the hash as a decimal string. The profile entry is used when
        // both objects have one.
        String key = String.valueOf(hash);
        JSONObject state = profileStates != null ? profileStates.optJSONObject(key) : null;
        if (state == null && characterStates != null) {
            state = characterStates.optJSONObject(key);
        }
        return state;
    }

    //Character-scoped states are read from the selected character, else the first one the app knows, else the first one in the response
    private String getCharacterIdToUse(JSONObject charactersData) {
        // Null or empty character data returns null, and the callers then leave the character
        // states unset.
        if (charactersData == null || charactersData.length() == 0) {
            return null;
        }
        // The selected character is used only when the response has data for it.
        String selectedCharacterId = mDataStorage.getCharacterId();
        if (selectedCharacterId != null && charactersData.has(selectedCharacterId)) {
            return selectedCharacterId;
        }
        // The characters the app knows are tried in their list order.
        ArrayList<CharacterInfo> charactersList = mDataStorage.getCharactersList();
        if (charactersList != null) {
            for (CharacterInfo characterInfo : charactersList) {
                if (characterInfo.getCharacterId() != null && charactersData.has(characterInfo.getCharacterId())) {
                    return characterInfo.getCharacterId();
                }
            }
        }
        // As a last resort, the first key the response's iterator yields is used.
        Iterator<String> characterIds = charactersData.keys();
        return characterIds.hasNext() ? characterIds.next() : null;
    }

    //Reads the definitions of the hashes DEFINITIONS_CHUNK_SIZE at a time and hands each one over
    private void readDefinitions(Collection<Long> hashes, DefinitionReader definitionReader,
                                 DefinitionConsumer definitionConsumer) throws JSONException {
        // Skips null, zero and negative hashes, sends full chunks of DEFINITIONS_CHUNK_SIZE, then
        // sends the remainder. For example, 2,500 valid hashes cause reads of 1,000, 1,000 and
        // 500, while an empty or all-invalid collection causes no read at all.
        StringBuilder hashesString = new StringBuilder();
        int hashesInString = 0;
        for (Long hash : hashes) {
            if (hash == null || hash <= 0) {
                continue;
            }
            if (hashesInString > 0) {
                // Hashes are joined with ", ", so the reader gets a string like "12, 34, 56".
                hashesString.append(", ");
            }
            hashesString.append(hash);
            hashesInString++;
            if (hashesInString == DEFINITIONS_CHUNK_SIZE) {
                consumeDefinitions(definitionReader.read(hashesString.toString()), definitionConsumer);
                // Clears the buffer and the count so the next chunk starts fresh.
                hashesString.setLength(0);
                hashesInString = 0;
            }
        }
        if (hashesInString > 0) {
            // Sends the remainder that did not fill a whole chunk.
            consumeDefinitions(definitionReader.read(hashesString.toString()), definitionConsumer);
        }
    }

    /**
     * Hands every returned definition to the consumer. A JSONException from the consumer stops the
     * remaining definitions of this chunk and any later chunks.
     */
    private void consumeDefinitions(HashMap<Long, JSONObject> definitions, DefinitionConsumer definitionConsumer) throws JSONException {
        //The readers return null when none of the hashes is found
        if (definitions != null) {
            for (Map.Entry<Long, JSONObject> definition : definitions.entrySet()) {
                definitionConsumer.onDefinition(definition.getKey(), definition.getValue());
            }
        }
    }

    /**
     * Collects every definition into one map. The chunks hold distinct hashes, so no entry is
     * overwritten.
     */
    private HashMap<Long, JSONObject> readDefinitionsMap(Collection<Long> hashes, DefinitionReader definitionReader) throws JSONException {
        HashMap<Long, JSONObject> definitions = new HashMap<>();
        readDefinitions(hashes, definitionReader, definitions::put);
        return definitions;
    }

    /**
     * Entries that are missing or not numeric come back from optLong as -1 and are dropped, along
     * with literal -1 values.
     */
    private ArrayList<Long> getHashList(JSONArray hashes) {
        ArrayList<Long> hashesList = new ArrayList<>();
        if (hashes != null) {
            for (int i = 0; i < hashes.length(); i++) {
                long hash = hashes.optLong(i, -1);
                if (hash != -1) {
                    hashesList.add(hash);
                }
            }
        }
        return hashesList;
    }

    /**
     * Returns "" for a null object or a missing key, which is what the name checks and fallbacks
     * above rely on.
     */
    private String getDisplayString(JSONObject displayProperties, String key) {
        return displayProperties != null ? displayProperties.optString(key, "") : "";
    }

    //Image paths are relative to https://www.bungie.net; a missing one is the missing icon the screens check for
    private String getIconUrl(JSONObject jsonObject, String key) {
        // A null object, a missing key or an empty string all give the missing-icon sentinel.
        // Present paths are returned as stored.
        String iconUrl = jsonObject != null ? jsonObject.optString(key, "") : "";
        return iconUrl.isEmpty() ? MISSING_ICON_URL : iconUrl;
    }

    //Progress values can be larger than an int
    private int getIntValue(JSONObject jsonObject, String key, int fallback) {
        // Reads the value as a long and clamps it to the int range, so 3,000,000,000 becomes
        // 2,147,483,647 instead of wrapping to a negative number.
        long value = jsonObject.optLong(key, fallback);
        return (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, value));
    }

    private void setRetryPolicy(JsonObjectRequest jsonObjectRequest) {
        // Both values come from stored settings, and -1 means the setting is not there. Defaults
        // then apply: 2,500 ms and a multiplier of 1.
        int timeout = mCommonFunctions.getTimeoutDuration(mContext, "v2_android_other_calls_timeout");
        float backOffMultiplier = mCommonFunctions.getBackOffMultiplier(mContext, "v2_android_other_calls_backoff");

        //Defining the timeout and the back off multiplier values. If they return as -1, that means they are null and should be defined with a default value:
        if (timeout == -1) {
            timeout = 2500;
        }
        if (backOffMultiplier == -1) {
            backOffMultiplier = 1;
        }
        Log.d("The Vault", "logSlowRequests progressionCalls - timeout: " + timeout + " backOffMultiplier: " + backOffMultiplier);
        // With Volley's DefaultRetryPolicy each retry adds timeout × multiplier to the timeout, so
        // the defaults give a 2,500 ms first try and, with DEFAULT_MAX_RETRIES of one, a 5,000 ms
        // retry.
        jsonObjectRequest.setRetryPolicy(new DefaultRetryPolicy(
                timeout,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                backOffMultiplier));
    }
}
