package com.zenlenia.destinyinventorymanager;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.core.ImagePipelineConfig;
import com.facebook.imagepipeline.core.ImageTranscoderType;
import com.facebook.imagepipeline.core.MemoryChunkType;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import androidx.test.platform.app.InstrumentationRegistry;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.firebase.database.FirebaseDatabase;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.database.SqlLiteOpenHelper;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.zenlenia.destinyinventorymanager.singleton.DataStorage;

import net.bungie.standin.BungieStandIn;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowView;
import org.robolectric.util.ReflectionHelpers;

import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Runs the app under Robolectric the way Android would: starts the launcher activity, starts the activities
 * the app asks for and hands results back, plays the browser for Bungie.net's sign-in page, and keeps the
 * main looper turning. Used by the tests and by StartApp (the README's start command).
 */
public class AppDriver {
    private static class Entry {
        final ActivityController<? extends Activity> controller;
        final Activity caller;
        final Intent intent;
        final int requestCode;

        Entry(ActivityController<? extends Activity> controller, Activity caller, Intent intent, int requestCode) {
            this.controller = controller;
            this.caller = caller;
            this.intent = intent;
            this.requestCode = requestCode;
        }
    }

    private final Application mApplication = RuntimeEnvironment.getApplication();
    private final ArrayList<Entry> mStack = new ArrayList<>();
    private final ArrayList<String> mOutside = new ArrayList<>();
    private Bitmap mFrame;

    public AppDriver() {
        //a new process: Robolectric keeps static fields from test to test
        resetStatic(SqlLiteOpenHelper.class, "sInstance");
        resetStatic(DataStorage.class, "mDataStorage");
        resetStatic(MonetizationManager.class, "mMonetizationManager");
        resetStatic(CharacterInfoSingleton.class, "mInstance");
        CharacterInfoSingleton.getInstance().setContext(mApplication);
        FirebaseDatabase.resetForTest();
        BungieStandIn.start();
        BungieStandIn.reset();
        //a person uses a touch screen: views focusable only by keys take no focus
        InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
        //frames come as the clock moves on, so endless animations don't hold the looper; view animations run in
        //draw as on a device (see drawFrame)
        ShadowView.setUseRealViewAnimations(true);
        ShadowChoreographer.setPaused(true);
        //the device's data partition: 4 GB free
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 2_000_000, 1_000_000, 1_000_000);
        //Fresco's native memory can't load on the JVM and Robolectric's decoding doesn't reuse bitmaps: its images
        //go through Java memory and a plain decoder
        Fresco.shutDown();
        Fresco.initialize(mApplication, ImagePipelineConfig.newBuilder(mApplication)
                .setMemoryChunkType(MemoryChunkType.BUFFER_MEMORY)
                .setImageTranscoderType(ImageTranscoderType.JAVA_TRANSCODER)
                .setImageDecoder((encodedImage, length, qualityInfo, options) -> new CloseableStaticBitmap(
                        BitmapFactory.decodeStream(encodedImage.getInputStream()), Bitmap::recycle, qualityInfo, 0))
                .build());
    }

    /** Starts the manifest's launcher activity. */
    public AppDriver start() {
        Intent launch = mApplication.getPackageManager().getLaunchIntentForPackage(mApplication.getPackageName());
        push(launch, null, -1);
        pump(1500);
        return this;
    }

    private static void resetStatic(Class<?> owner, String field) {
        try {
            Field instance = owner.getDeclaredField(field);
            instance.setAccessible(true);
            instance.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Signs in from the login screen as a person would: the Steam profile, then waits for the inventory. */
    public AppDriver signIn() {
        tap("text_view_login");
        if (!waitForText(20000, "Steam")) {
            throw new AssertionError("no profile picker\n" + screenText());
        }
        tap("Steam");
        if (!waitFor(60000, () -> top() instanceof InventoryActivity
                && DataStorage.getInstance().getPlayerAndVaultItemsMap() != null)) {
            throw new AssertionError("no inventory\n" + screenText());
        }
        pump(500);
        return this;
    }

    public Activity top() {
        return mStack.isEmpty() ? null : mStack.get(mStack.size() - 1).controller.get();
    }

    /** Turns the main looper and the app's activity starts and finishes for the given time. */
    public void pump(long millis) {
        long end = System.currentTimeMillis() + millis;
        do {
            step();
        } while (System.currentTimeMillis() < end);
    }

    /** Turns the looper until the condition holds or the time is up; returns whether it holds. */
    public boolean waitFor(long millis, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + millis;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            step();
        }
        return true;
    }

    public boolean waitForText(long millis, String text) {
        return waitFor(millis, () -> screenText().contains(text));
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        for (View root : windows()) {
            //Robolectric adds windows without the app-visible flag and out of touch mode: as on a phone a person
            //taps, the shown windows are visible and in touch mode (no focus held by what a tap doesn't focus)
            if (root.getWindowVisibility() != View.VISIBLE && root.getViewRootImpl() != null) {
                root.getViewRootImpl().dispatchAppVisibility(true);
            }
            if (!root.isInTouchMode() && root.getViewRootImpl() != null) {
                root.getViewRootImpl().touchModeChanged(true);
            }
            computeScroll(root);
        }
        drawFrame();
        Activity top = top();
        if (top != null) {
            ShadowActivity.IntentForResult started;
            while ((started = shadowOf(top).getNextStartedActivityForResult()) != null) {
                route(started.intent, top, started.requestCode);
            }
        }
        finishActivities();
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** What a frame's drawing does: scrollers move on (a drawer's slide, a smooth scroll). */
    private void computeScroll(View view) {
        view.computeScroll();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                computeScroll(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Draws the changed windows as a frame would: drawers, scrollers and view animations move on in draw(). */
    private void drawFrame() {
        for (View root : windows()) {
            if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
                if (mFrame == null || mFrame.getWidth() < root.getWidth() || mFrame.getHeight() < root.getHeight()) {
                    mFrame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                }
                //the frame's time, as ViewRootImpl sets it before it draws
                ReflectionHelpers.setField(ReflectionHelpers.getField(root, "mAttachInfo"), "mDrawingTime",
                        SystemClock.uptimeMillis());
                root.draw(new Canvas(mFrame));
            }
        }
    }

    private void route(Intent intent, Activity caller, int requestCode) {
        String url = intent.getDataString();
        if (Intent.ACTION_VIEW.equals(intent.getAction()) && url != null
                && url.startsWith("https://www.bungie.net/en/oauth/authorize")) {
            playBrowser(url);
            return;
        }
        List<ResolveInfo> handlers = mApplication.getPackageManager().queryIntentActivities(intent, 0);
        if (intent.getComponent() == null && handlers.isEmpty()) {
            mOutside.add(intent.toString());
            return;
        }
        push(intent, caller, requestCode);
    }

    /** What a browser does with the sign-in page: follow it to the app's redirect. */
    private void playBrowser(String url) {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setInstanceFollowRedirects(false);
            String location = connection.getHeaderField("Location");
            connection.disconnect();
            if (location != null) {
                push(new Intent(Intent.ACTION_VIEW, Uri.parse(location)), null, -1);
            }
        } catch (Exception e) {
            mOutside.add("browser: " + e);
        }
    }

    @SuppressWarnings("unchecked")
    private void push(Intent intent, Activity caller, int requestCode) {
        List<ResolveInfo> handlers = mApplication.getPackageManager().queryIntentActivities(intent, 0);
        String className = intent.getComponent() != null ? intent.getComponent().getClassName()
                : handlers.get(0).activityInfo.name;
        for (int i = 0; i < mStack.size(); i++) {
            Entry entry = mStack.get(i);
            if (entry.controller.get().getClass().getName().equals(className) && isSingleTask(className)) {
                //a singleTask activity: clear what is above it and hand it the intent
                while (mStack.size() > i + 1) {
                    mStack.remove(mStack.size() - 1).controller.pause().stop().destroy();
                }
                entry.controller.newIntent(intent);
                return;
            }
        }
        if (!mStack.isEmpty()) {
            mStack.get(mStack.size() - 1).controller.pause();
        }
        try {
            Class<? extends Activity> activityClass = (Class<? extends Activity>) Class.forName(className);
            mStack.add(new Entry(Robolectric.buildActivity(activityClass, intent).setup(), caller, intent, requestCode));
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    private boolean isSingleTask(String className) {
        try {
            return mApplication.getPackageManager().getActivityInfo(new ComponentName(mApplication, className), 0)
                    .launchMode == ActivityInfo.LAUNCH_SINGLE_TASK;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private void finishActivities() {
        for (int i = mStack.size() - 1; i >= 0; i--) {
            Entry entry = mStack.get(i);
            Activity activity = entry.controller.get();
            if (!activity.isFinishing()) {
                continue;
            }
            mStack.remove(i);
            ShadowActivity shadow = shadowOf(activity);
            entry.controller.pause().stop().destroy();
            if (entry.caller != null && entry.requestCode >= 0 && mStack.contains(entryOf(entry.caller))) {
                shadowOf(entry.caller).receiveResult(entry.intent, shadow.getResultCode(), shadow.getResultIntent());
            }
            if (i == mStack.size() && !mStack.isEmpty()) {
                mStack.get(mStack.size() - 1).controller.resume();
            }
        }
    }

    private Entry entryOf(Activity activity) {
        for (Entry entry : mStack) {
            if (entry.controller.get() == activity) {
                return entry;
            }
        }
        return null;
    }

    /** Opens a link as the system hands it to the app (as the browser does with the sign-in redirect). */
    public void openLink(String url) {
        push(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), null, -1);
        pump(300);
    }

    /** Turns the device: the top activity is recreated from its saved state, as Android does. */
    public void rotate() {
        Configuration turned = new Configuration(top().getResources().getConfiguration());
        turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE
                ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
        mStack.get(mStack.size() - 1).controller.configurationChange(turned).visible();
        pump(500);
    }

    /** Presses back: the top window takes it (a dialog closes), else the top activity. */
    public void back() {
        List<View> roots = windows();
        View window = roots.isEmpty() ? null : roots.get(roots.size() - 1);
        if (window != null && window != top().getWindow().getDecorView()) {
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
            window.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        } else {
            top().onBackPressed();
        }
        pump(300);
    }

    /**
     * Calls Bungie.net (the stand-in) from outside the app, with tokens of its own: to read the account as it is
     * there, or to change it as the game would. Returns the answer's JSON.
     */
    public static JSONObject bungie(String method, String path, JSONObject body) {
        try {
            String token = new JSONObject(BungieStandIn.newTokens()).getString("access_token");
            HttpURLConnection connection = (HttpURLConnection) new URL("https://www.bungie.net/Platform/Destiny2/" + path).openConnection();
            connection.setRequestMethod(method);
            connection.setRequestProperty("X-API-Key", "test");
            connection.setRequestProperty("Authorization", "Bearer " + token);
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = connection.getOutputStream()) {
                    out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                }
            }
            InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream() : connection.getErrorStream();
            try (InputStream stream = in) {
                return new JSONObject(new String(stream.readAllBytes(), StandardCharsets.UTF_8));
            } finally {
                connection.disconnect();
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Where the stand-in's account holds this item now: "vault", a character id, "equipped " + character id or
     * "postmaster " + character id (null: nowhere).
     */
    public static String itemPlace(String instanceId) {
        try {
            JSONObject profile = bungie("GET", "3/Profile/4611686018400000001/?components=102,201,205", null).getJSONObject("Response");
            JSONArray vault = profile.getJSONObject("profileInventory").getJSONObject("data").getJSONArray("items");
            for (int i = 0; i < vault.length(); i++) {
                if (instanceId.equals(vault.getJSONObject(i).optString("itemInstanceId"))) {
                    return "vault";
                }
            }
            for (String component : new String[]{"characterInventories", "characterEquipment"}) {
                JSONObject characters = profile.getJSONObject(component).getJSONObject("data");
                for (String characterId : characters.keySet()) {
                    JSONArray items = characters.getJSONObject(characterId).getJSONArray("items");
                    for (int i = 0; i < items.length(); i++) {
                        if (instanceId.equals(items.getJSONObject(i).optString("itemInstanceId"))) {
                            boolean postmaster = items.getJSONObject(i).getInt("location") == 4;
                            return (component.equals("characterEquipment") ? "equipped " : postmaster ? "postmaster " : "") + characterId;
                        }
                    }
                }
            }
            return null;
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    // ---- the screen ----

    /** The shown windows of the top activity: its own and its dialogs'. */
    List<View> windows() {
        ArrayList<View> roots = new ArrayList<>();
        WindowManagerGlobal global = WindowManagerGlobal.getInstance();
        for (String name : global.getViewRootNames()) {
            View root = global.getRootView(name);
            if (root != null && root.isShown() && ownerOf(root) == top()) {
                roots.add(root);
            }
        }
        return roots;
    }

    private Activity ownerOf(View root) {
        for (Entry entry : mStack) {
            if (entry.controller.get().getWindow().getDecorView() == root) {
                return entry.controller.get();
            }
        }
        Context context = root.getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The visible texts of every window, the top one last, with the view ids. */
    public String screenText() {
        StringBuilder sb = new StringBuilder();
        Activity top = top();
        sb.append("== ").append(top == null ? "(no activity)" : top.getClass().getSimpleName()).append('\n');
        for (View root : windows()) {
            describe(root, sb);
        }
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) {
            sb.append("toast: ").append(toast).append('\n');
        }
        for (String outside : mOutside) {
            sb.append("outside the app: ").append(outside).append('\n');
        }
        return sb.toString();
    }

    private void describe(View view, StringBuilder sb) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text.length() == 0 && view instanceof EditText && ((EditText) view).getHint() != null) {
                text = "(" + ((EditText) view).getHint() + ")";
            }
            if (text.length() > 0) {
                sb.append(idName(view)).append(": ").append(text.toString().replace("\n", " / ")).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                describe(((ViewGroup) view).getChildAt(i), sb);
            }
        }
    }

    private String idName(View view) {
        try {
            return view.getId() == View.NO_ID ? "-" : view.getResources().getResourceEntryName(view.getId());
        } catch (Exception e) {
            return "-";
        }
    }

    // ---- a person's actions ----

    /** Taps the view with this id name or text (the top window first), through its clickable parent. */
    public void tap(String target) {
        View view = find(target);
        if (view == null) {
            throw new AssertionError("nothing to tap: " + target + "\n" + screenText());
        }
        tap(view);
    }

    /** Taps this view, through its clickable parent. */
    public void tap(View view) {
        //the touch goes to the innermost clickable view (a tab clicks itself, without a listener)
        while (!view.hasOnClickListeners() && !view.isClickable() && !(view instanceof Spinner)
                && view.getParent() instanceof View) {
            if (view.getParent() instanceof AdapterView && !(view.getParent() instanceof Spinner)) {
                //a row of a list (a spinner's choices, a menu): the list takes the tap
                AdapterView<?> list = (AdapterView<?>) view.getParent();
                int position = list.getPositionForView(view);
                list.performItemClick(view, position, list.getItemIdAtPosition(position));
                pump(300);
                return;
            }
            view = (View) view.getParent();
        }
        view.performClick();
        pump(300);
    }

    /** Taps and holds the view with this id name or text, through its long-clickable parent. */
    public void longTap(String target) {
        View view = find(target);
        if (view == null) {
            throw new AssertionError("nothing to tap and hold: " + target + "\n" + screenText());
        }
        longTap(view);
    }

    /** Taps and holds this view, through its long-clickable parent. */
    public void longTap(View view) {
        while (!view.isLongClickable() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        view.performLongClick();
        pump(300);
    }

    /** Drags a finger down the view with this id name (pull to refresh). */
    public void swipeDown(String target) {
        View view = find(target);
        if (view == null) {
            throw new AssertionError("nothing to swipe: " + target + "\n" + screenText());
        }
        int[] origin = new int[2];
        view.getLocationOnScreen(origin);
        float x = origin[0] + view.getWidth() / 2f;
        float y = origin[1] + view.getHeight() / 5f;
        long time = SystemClock.uptimeMillis();
        dispatch(view, MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            dispatch(view, MotionEvent.obtain(time, time + i * 16, MotionEvent.ACTION_MOVE, x, y + i * view.getHeight() / 15f, 0));
        }
        dispatch(view, MotionEvent.obtain(time, time + 176, MotionEvent.ACTION_UP, x, y + view.getHeight() / 1.5f, 0));
        pump(300);
    }

    private void dispatch(View view, MotionEvent event) {
        view.getRootView().dispatchTouchEvent(event);
        event.recycle();
    }

    /** Pulls down the list with this id name or text: its swipe-to-refresh layout shows the spinner and refreshes. */
    public void pullToRefresh(String target) {
        View view = find(target);
        while (view != null && !(view instanceof SwipeRefreshLayout)) {
            view = view.getParent() instanceof View ? (View) view.getParent() : null;
        }
        if (view == null) {
            throw new AssertionError("nothing to pull: " + target + "\n" + screenText());
        }
        try {
            //what the layout does at the end of a pull far enough down (its spinner animation never ends here)
            Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
            listener.setAccessible(true);
            ((SwipeRefreshLayout) view).setRefreshing(true);
            ((SwipeRefreshLayout.OnRefreshListener) listener.get(view)).onRefresh();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        pump(300);
    }

    /** Every shown view on screen (not on a pager's other pages) with this id name or text, the top window first. */
    public List<View> findAll(String target) {
        ArrayList<View> found = new ArrayList<>();
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            findAll(roots.get(i), target, found);
        }
        return found;
    }

    private void findAll(View view, String target, List<View> found) {
        if (!view.isShown()) {
            return;
        }
        if ((idName(view).equals(target) || (view instanceof TextView
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(target)))
                && onScreenWidth(view)) {
            found.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                findAll(((ViewGroup) view).getChildAt(i), target, found);
            }
        }
    }

    /** Whether the view lies within its window's width (a pager's other pages lie beside it); a person scrolls to what is below. */
    private static boolean onScreenWidth(View view) {
        int[] location = new int[2];
        view.getLocationInWindow(location);
        return location[0] + view.getWidth() > 0 && location[0] < view.getRootView().getWidth();
    }

    /** Types the text into the field with this id name. */
    public void type(String target, String text) {
        ((EditText) find(target)).setText(text);
        pump(300);
    }

    public View find(String target) {
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), target);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private View find(View view, String target) {
        if (!view.isShown()) {
            return null;
        }
        if (idName(view).equals(target) || (view instanceof TextView
                && ((TextView) view).getText().toString().trim().equalsIgnoreCase(target))) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), target);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
