/*
 * Shows the signed-in player's progress: three rank cards at the top and a tabbed pager of faction
 * data below, loaded from a network call. onCreate binds the views, starts the progression
 * request, and fills the cards and the shared faction map when the listener fires. onPause stores
 * when the screen was left, and onResume compares that time and the stored token save time against
 * fixed thresholds. From those it decides whether to restart the screen, refresh the access token,
 * or do both. Both a pull-to-refresh and a reload restart the activity itself instead of
 * re-requesting data in place.
 */
package com.zenlenia.destinyinventorymanager.destiny2.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.LoginActivity;
import com.zenlenia.destinyinventorymanager.characterAndItemDefinitionObjects.CharacterInfoSingleton;
import com.zenlenia.destinyinventorymanager.destiny2.CommonFunctions;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.CrucibleRankInfo;
import com.zenlenia.destinyinventorymanager.destiny2.itemDataObjects.FactionDefinition;
import com.zenlenia.destinyinventorymanager.destiny2.viewPagerAdapters.D2ProgressViewPagerAdapter;
import com.zenlenia.destinyinventorymanager.mainApiCallObject.DestinyApiCallObject;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class D2ProgressActivity extends AppCompatActivity {
    /**
     * Kept as a field because the pager listener and the refresh listener both use it. It stays
     * null when the login redirect branch runs, which is why enableDisableSwipeRefresh checks for
     * null.
     */
    private SwipeRefreshLayout mSwipeLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        final CharacterInfoSingleton characterInfoSingleton;
        final LinearLayout progressBarLayout;
        final LinearLayout crucibleRankLayout;
        final TextView valorRankName;
        final ProgressBar valorProgressBar;
        final ImageView valorRankIcon;
        final TextView valorRankCurrentProgress;
        final TextView valorProgressToNextLevel;
        final TextView gloryRankName;
        final ProgressBar gloryProgressBar;
        final ImageView gloryRankIcon;
        final TextView gloryRankCurrentProgress;
        final TextView gloryProgressToNextLevel;
        final TextView infamyRankName;
        final ProgressBar infamyProgressBar;
        final ImageView infamyRankIcon;
        final TextView infamyRankCurrentProgress;
        final TextView infamyProgressToNextLevel;
        final ImageView infamyLittleIcon;
        final TabLayout tabLayout;
        final ViewPager viewPager;

        final D2ProgressViewPagerAdapter adapter;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_d2_progress);

        getSupportActionBar().setTitle("Progress");
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        viewPager = (ViewPager) findViewById(R.id.viewpager_progress);
        tabLayout = (TabLayout) findViewById(R.id.tablayout_progress);
        // The tab strip is linked to the pager before the adapter is set; the tabs are filled in
        // once the adapter is attached below.
        tabLayout.setupWithViewPager(viewPager);

        // -1 means the intent carried no tab request, so the pager keeps its default page. The
        // pull-to-refresh restart passes 0.
        Integer tabNumber = getIntent().getIntExtra("tab_number", -1);

        adapter = new D2ProgressViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(adapter);
        if(tabNumber != -1){
            viewPager.setCurrentItem(tabNumber);
        }

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {
                // Pull-to-refresh is turned off while the pager is being dragged or is settling,
                // so a horizontal swipe between tabs cannot also start a refresh. It is turned
                // back on once the pager is idle.
                enableDisableSwipeRefresh( state == ViewPager.SCROLL_STATE_IDLE );
            }
        });

        characterInfoSingleton = CharacterInfoSingleton.getInstance();

        // A membership type of "-5" sends the user to the login screen and closes this one. No
        // views are bound, no request is made, and no refresh listener is set in that case.
        if(characterInfoSingleton.getMembershipType().toString().equals("-5")){
            startActivity(new Intent(D2ProgressActivity.this, LoginActivity.class));
            finish();
        } else {

            progressBarLayout = (LinearLayout) findViewById(R.id.progress_progress_bar_layout);

            crucibleRankLayout = (LinearLayout) findViewById(R.id.progress_crucible_rank_layout);
            valorRankName = (TextView) findViewById(R.id.valor_rank_name_progress);
            valorProgressBar = (ProgressBar) findViewById(R.id.valor_progress_bar_progress);
            valorRankIcon = (ImageView) findViewById(R.id.valor_rank_icon_progress);
            valorRankCurrentProgress = (TextView) findViewById(R.id.valor_rank_current_progress);
            valorProgressToNextLevel = (TextView) findViewById(R.id.valor_progress_to_next_level_progress);
            gloryRankName = (TextView) findViewById(R.id.glory_rank_name_progress);
            gloryProgressBar = (ProgressBar) findViewById(R.id.glory_progress_bar_progress);
            gloryRankIcon = (ImageView) findViewById(R.id.glory_rank_icon_progress);
            gloryRankCurrentProgress = (TextView) findViewById(R.id.glory_rank_current_progress);
            gloryProgressToNextLevel = (TextView) findViewById(R.id.glory_progress_to_next_level_progress);
            infamyRankName = (TextView) findViewById(R.id.infamy_rank_name_progress);
            infamyProgressBar = (ProgressBar) findViewById(R.id.infamy_progress_bar_progress);
            infamyRankIcon = (ImageView) findViewById(R.id.infamy_rank_icon_progress);
            infamyRankCurrentProgress = (TextView) findViewById(R.id.infamy_rank_current_progress);
            infamyProgressToNextLevel = (TextView) findViewById(R.id.infamy_progress_to_next_level_progress);
            infamyLittleIcon = (ImageView) findViewById(R.id.infamy_little_icon);
            mSwipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);

            // The shared faction map is reset to empty before the request, so the pager's
            // fragments see no stale factions from an earlier load until the callback publishes
            // new data.
            characterInfoSingleton.setFactionCompleteMap(new HashMap<String, List<FactionDefinition>>());

            DestinyApiCallObject destinyApiCallObject = new DestinyApiCallObject(D2ProgressActivity.this);
            destinyApiCallObject.getProgressionInfo();
            // Runs once the progression data arrives. It fills the three rank cards, then hands
            // the faction map to the shared singleton and reveals the content.
            destinyApiCallObject.setDestinyProgressListener(new DestinyApiCallObject.DestinyProgressListener() {
                @Override
                public void onProgressReady(HashMap<String, List<FactionDefinition>> factionMap, ArrayList<CrucibleRankInfo> crucibleRankInfoArrayList) {
                    try{

                        // The list is read by position: index 0 is valor, 1 is glory and 2 is
                        // infamy. A list with fewer than three entries throws here and lands in
                        // the catch below.
                        CrucibleRankInfo valorCrucibleRankInfo = crucibleRankInfoArrayList.get(0);
                        CrucibleRankInfo gloryCrucibleRankInfo = crucibleRankInfoArrayList.get(1);

                        CrucibleRankInfo infamyCrucibleRankInfo = crucibleRankInfoArrayList.get(2);
                        // Icon paths from the rank info are relative, so a fixed host is prefixed.
                        // The transparent placeholder keeps the image area blank until the
                        // download finishes.
                        Glide.with(D2ProgressActivity.this).load("https://www.bungie.net" + valorCrucibleRankInfo.getRankIcon()).centerCrop().placeholder(R.drawable.transparent_5x5).into(valorRankIcon);
                        Glide.with(D2ProgressActivity.this).load("https://www.bungie.net" + gloryCrucibleRankInfo.getRankIcon()).centerCrop().placeholder(R.drawable.transparent_5x5).into(gloryRankIcon);
                        Glide.with(D2ProgressActivity.this).load("https://www.bungie.net" + infamyCrucibleRankInfo.getRankIcon()).centerCrop().placeholder(R.drawable.transparent_5x5).into(infamyRankIcon);
                        valorRankName.setText(valorCrucibleRankInfo.getRankName().toUpperCase());
                        // Stretches the bar five times vertically to make it thicker without
                        // changing the layout height.
                        valorProgressBar.setScaleY(5f);
                        // The bar's maximum is the threshold for the next level, and its progress
                        // is the progress within the current level. For example, 40 toward 100
                        // shows the text "40/100" and a bar 40% full. The separate
                        // current-progress text shows the rank's overall value.
                        valorProgressBar.setMax(valorCrucibleRankInfo.getNextLevelAt());
                        String valorProgressToNextLevelText = valorCrucibleRankInfo.getProgressToNextLevel() + "/" + valorCrucibleRankInfo.getNextLevelAt();
                        valorProgressToNextLevel.setText(valorProgressToNextLevelText);
                        valorRankCurrentProgress.setText(valorCrucibleRankInfo.getCurrentProgress().toString());
                        // SRC_IN replaces the drawable's own colour with the mode's colour
                        // wherever the drawable is drawn.
                        valorProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.crucible_valor_color), PorterDuff.Mode.SRC_IN);

                        // The two-argument setProgress that animates the change exists only from
                        // API level 24. Older devices jump straight to the value.
                        if (Build.VERSION.SDK_INT >= 24){
                            valorProgressBar.setProgress(valorCrucibleRankInfo.getProgressToNextLevel(), true); // Animation
                        } else {
                            valorProgressBar.setProgress(valorCrucibleRankInfo.getProgressToNextLevel()); // No Animation :(
                        }

                        gloryRankName.setText(gloryCrucibleRankInfo.getRankName().toUpperCase());
                        gloryProgressBar.setScaleY(5f);
                        gloryProgressBar.setMax(gloryCrucibleRankInfo.getNextLevelAt());
                        String gloryProgressToNextLevelStr = gloryCrucibleRankInfo.getProgressToNextLevel() + "/" + gloryCrucibleRankInfo.getNextLevelAt();
                        gloryProgressToNextLevel.setText(gloryProgressToNextLevelStr);
                        gloryRankCurrentProgress.setText(gloryCrucibleRankInfo.getCurrentProgress().toString());
                        gloryProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.crucible_glory_color), PorterDuff.Mode.SRC_IN);

                        if (Build.VERSION.SDK_INT >= 24){
                            gloryProgressBar.setProgress(gloryCrucibleRankInfo.getProgressToNextLevel(), true); // Animation
                        } else {
                            gloryProgressBar.setProgress(gloryCrucibleRankInfo.getProgressToNextLevel()); // No Animation :(
                        }

                        infamyRankName.setText(infamyCrucibleRankInfo.getRankName().toUpperCase());
                        infamyProgressBar.setScaleY(5f);
                        infamyProgressBar.setMax(infamyCrucibleRankInfo.getNextLevelAt());
                        String infamyProgressToNextLevelStr = infamyCrucibleRankInfo.getProgressToNextLevel() + "/" + infamyCrucibleRankInfo.getNextLevelAt();
                        infamyProgressToNextLevel.setText(infamyProgressToNextLevelStr);
                        infamyRankCurrentProgress.setText(infamyCrucibleRankInfo.getCurrentProgress().toString());
                        // MULTIPLY blends the lighter infamy colour into the small icon's existing
                        // pixels instead of replacing them.
                        infamyLittleIcon.setColorFilter(ContextCompat.getColor(D2ProgressActivity.this, R.color.gambit_infamy_color_lighter), PorterDuff.Mode.MULTIPLY);
                        infamyProgressBar.getProgressDrawable().setColorFilter(getResources().getColor(R.color.gambit_infamy_color), PorterDuff.Mode.SRC_IN);

                        if (Build.VERSION.SDK_INT >= 24){
                            infamyProgressBar.setProgress(infamyCrucibleRankInfo.getProgressToNextLevel(), true); // Animation
                        } else {
                            infamyProgressBar.setProgress(infamyCrucibleRankInfo.getProgressToNextLevel()); // No Animation :(
                        }
                    } catch(Exception e){
                        crucibleRankLayout.setVisibility(View.GONE);
                    }

                    // The map must be stored in the singleton before notifyDataSetChanged, so the
                    // fragments rebuilt by the adapter read the new data rather than the empty map
                    // set earlier.
                    characterInfoSingleton.setFactionCompleteMap(factionMap);
                    adapter.notifyDataSetChanged();
                    // Swaps the loading spinner for the content and fades the pager in.
                    progressBarLayout.setVisibility(View.GONE);
                    crucibleRankLayout.setVisibility(View.VISIBLE);
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    Animation animationFadeIn = AnimationUtils.loadAnimation(D2ProgressActivity.this, R.anim.fade_in);
                    viewPager.startAnimation(animationFadeIn);
                }
            });

            mSwipeLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    // A refresh clears the shared faction map and relaunches this activity on the
                    // first tab. The no-animation flag and the zero transition make the restart
                    // look like an in-place reload.
                    characterInfoSingleton.setFactionCompleteMap(new HashMap<String, List<FactionDefinition>>());
                    finish();
                    Intent intent = new Intent(D2ProgressActivity.this, D2ProgressActivity.class);
                    intent.putExtra("tab_number", 0);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                    startActivity(intent);
                    overridePendingTransition(0, 0);
                    // The spinner is stopped by hand because the reload happens in a new activity
                    // instance, not in this one.
                    mSwipeLayout.setRefreshing(false);
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The action bar's up arrow simply closes this screen.
        if (item.getItemId() == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences usrPref = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);

        // A missing save time defaults to -1, so secondsPassed returns roughly the whole epoch in
        // seconds. That is far above 1900, so the token is treated as expired.
        String refreshToken = usrPref.getString("refresh_token", "");
        Long saveTime = usrPref.getLong("save_time", -1);
        // A missing pause time defaults to now, giving about 0 seconds elapsed. This never counts
        // as a long absence.
        Long timeAppPaused = usrPref.getLong("time_app_paused_reputation", new Date(System.currentTimeMillis()).getTime());
        CharacterInfoSingleton characterInfoSingleton = CharacterInfoSingleton.getInstance();

        if(!characterInfoSingleton.getMembershipType().toString().equals("-5")){
            // The four cases work as follows. Away over 60 s with the token saved at most 1900 s
            // ago restarts the screen. Away over 60 s with an older token refreshes it and then
            // restarts. Away at most 60 s with an older token only refreshes it. Anything else
            // does nothing. For example, a pause 120 s ago and a save 2000 s ago take the
            // refresh-and-restart branch.
            if(secondsPassed(timeAppPaused) > 60 && secondsPassed(saveTime) <= 1900){
                finish();
                Intent intent = new Intent(D2ProgressActivity.this, D2ProgressActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                overridePendingTransition(0, 0);
                startActivity(intent);
            } else if(secondsPassed(timeAppPaused) > 60 && secondsPassed(saveTime) > 1900) { //Token Expired
                refreshAccessToken(refreshToken, true);
            } else if(secondsPassed(timeAppPaused) <= 60 && secondsPassed(saveTime) > 1900){
                refreshAccessToken(refreshToken, false);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        SharedPreferences usrPref = getSharedPreferences("user_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = usrPref.edit();

        // commit writes synchronously, so the stored pause time is already present when onResume
        // reads it on return.
        editor.putLong("time_app_paused_reputation", new Date(System.currentTimeMillis()).getTime()).commit();
    }

    /**
     * Guards against the refresh layout not yet being bound, for example when the pager reports a
     * scroll state before the views are set up or on the login redirect path.
     */
    private void enableDisableSwipeRefresh(boolean enable){
        if(mSwipeLayout != null){
            mSwipeLayout.setEnabled(enable);
        }
    }

    public Long secondsPassed (Long oldTime) {
        // The millisecond difference is divided with integer division, so partial seconds are
        // dropped: a gap of 61999 ms gives 61. A negative result is possible if oldTime is later
        // than the current clock.
        return (new Date(System.currentTimeMillis()).getTime() - oldTime) / 1000;
    }

    /**
     * Asks the shared helper to exchange the refresh token for a new access token. When the
     * callback reports success and applicationIsLoading is true, the screen restarts without
     * animation so it reloads with the new token. With false, or when the call reports failure,
     * nothing more happens here.
     */
    public void refreshAccessToken(String refreshToken, boolean applicationIsLoading){
        CommonFunctions commonFunctions = new CommonFunctions(D2ProgressActivity.this);
        commonFunctions.refreshAccessTokenForOauth2(refreshToken);
        commonFunctions.setRefreshTokenResponseListener(new CommonFunctions.RefreshTokenResponseListener() {
            @Override
            public void apiCallCompleted(boolean apiCallFinished) {
                if(apiCallFinished) {
                    if (applicationIsLoading) {
                            finish();
                            Intent intent = new Intent(D2ProgressActivity.this, D2ProgressActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
                            overridePendingTransition(0, 0);
                            startActivity(intent);
                    }
                }
            }
        });
    }
}
