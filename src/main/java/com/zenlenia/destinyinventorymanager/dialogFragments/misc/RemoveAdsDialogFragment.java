/*
 * Shows a blurred dialog offering two ways to hide ads: a premium purchase through the shared
 * in-app purchase helper, or a rewarded ad held by the MonetizationManager singleton.
 * onViewCreated builds the view in a fixed order: blur, a possible reload of the rewarded ad,
 * texts, button alpha, then click handlers. A button alpha of 0.5 marks an option as unavailable
 * and 1 marks it as ready, but the buttons stay clickable, and the click handlers re-check the
 * user's status and answer with toasts. Delayed tasks on mHandler and the last toast in mToast are
 * shared state that is cleaned up on purchase, dismissal and destruction, while three listeners
 * let the host react to ad removal, banner visibility and status bar insets.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.misc;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.activities.InventoryActivity;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;
import com.zenlenia.destinyinventorymanager.monetization.InAppPurchaseHelper;
import com.zenlenia.destinyinventorymanager.monetization.MonetizationManager;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;

import eightbitlab.com.blurview.BlurView;

/**
 * The host sets the listeners before showing the dialog; each listener is null-checked, so an
 * unset one is skipped.
 */
public class RemoveAdsDialogFragment extends DialogFragment {

   private InAppPurchaseHelper mInAppPurchaseHelper;
   private RemoveAdsListener mRemoveAdsListener;
   private InventoryActivity.BannerVisibilityListener mBannerVisibilityListener;
   private InventoryActivity.StatusBarInsetsListener mStatusBarInsetsListener;
   /**
    * Last toast shown by this dialog, kept so it can be cancelled before an ad plays and when the
    * dialog is dismissed; each new toast replaces the reference.
    */
   private Toast mToast;
   /**
    * Set by the reward callback, then read and cleared when the ad is dismissed, so the ad-free
    * toast appears once per earned reward.
    */
   private boolean didEarnReward = false;

   /**
    * Queue for the delayed re-enable of the watch button; all its tasks are dropped after a
    * purchase and in onDestroy, so none run after the view is gone.
    */
   private final Handler mHandler = new Handler();
   private final CommonFunctions mCommonFunctions = new CommonFunctions();
   private final MonetizationManager mMonetizationManager = MonetizationManager.getInstance();

   @Override
   public View onCreateView( LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState ) {
      // The title feature has to be requested before the dialog installs the view returned here,
      // and the transparent window background leaves only the inflated layout visible.
      getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE );
      getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
      return layoutInflater.inflate( R.layout.fragment_remove_ads_dialog, viewGroup, false );
   }

   public void setRemoveAdsListener( RemoveAdsListener mRemoveAdsListener ) {
      this.mRemoveAdsListener = mRemoveAdsListener;
   }

   public void setBannerVisibilityListener( InventoryActivity.BannerVisibilityListener mBannerVisibilityListener ) {
      this.mBannerVisibilityListener = mBannerVisibilityListener;
   }

   public void setStatusBarInsetsListener( InventoryActivity.StatusBarInsetsListener mStatusBarInsetsListener ) {
      this.mStatusBarInsetsListener = mStatusBarInsetsListener;
   }

   @Override
   public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
      super.onViewCreated( view, savedInstanceState );
      blurBackground( view );
      // Runs before adaptButtonColors, so a reload started here may finish later and raise the
      // watch button alpha through its load listener.
      checkIfAdLoadIsRequired( view );
      setHeadersAndButtons( view );
      setBodies( view );
      adaptButtonColors( view );
      setClickListeners( view );
   }

   private void blurBackground( View view ) {
      BlurView blurView = view.findViewById( R.id.blur_view_remove_ads_main );
      mCommonFunctions.blurBackground( getContext(), 1f, blurView, true );
   }

   /**
    * Premium users skip this. For others, a reload starts only when no ad is held, none is
    * loading, a request date is recorded (not -1), and more than 60 seconds have passed since that
    * request; a request made 45 seconds ago, for example, leaves the watch button as
    * adaptButtonColors set it.
    */
   private void checkIfAdLoadIsRequired( View view ) {
      if ( !mCommonFunctions.isPremiumUser( getContext() ) ) {
         RewardedAd rewardedAdObject = mMonetizationManager.getRewardedAd();
         boolean isLoadingRewardedAd = mMonetizationManager.isLoadingRewardedAd();
         long adRequestDate = mCommonFunctions.getRewardedRequestDate( getContext() );

         // Check if an ad is already on hand. If ad is not on hand, check if an ad is currently
         // in process of being loaded, then check when the previous request for a new ad was made
         // and if the current timestamp is sufficiently after (60 seconds) that request. If yes,
         // then clear the existing ad and request a new one.
         if ( rewardedAdObject == null && !isLoadingRewardedAd && adRequestDate != -1 ) {
            long secondsPassed = mCommonFunctions.getSecondsPassed( adRequestDate );

            if ( secondsPassed > 60 ) {
               CommonFunctions commonFunctions = new CommonFunctions();
               commonFunctions.clearRewardedAd();
               commonFunctions.loadRewardedAd( getContext() );

               // Once the rewarded ad has loaded, update the alpha of the watch button to 1f.
               commonFunctions.setRewardedAdLoadListener( () -> {
                  // The load may finish after the dialog is detached, in which case getContext is
                  // null and the button is left alone.
                  if ( getContext() != null ) {
                     TextView rewardsWatchButton = view.findViewById( R.id.text_view_remove_ads_watch_button );
                     rewardsWatchButton.setAlpha( 1f );
                  }
               } );
            }
         }
      }
   }

   private void setHeadersAndButtons( View view ) {
      TextView titleText = view.findViewById( R.id.text_view_remove_ads_title );
      TextView premiumHeader = view.findViewById( R.id.text_view_remove_ads_premium_header );
      TextView rewardsHeader = view.findViewById( R.id.text_view_remove_ads_rewarded_header );
      TextView buyButton = view.findViewById( R.id.text_view_remove_ads_purchase_button );
      TextView watchButton = view.findViewById( R.id.text_view_remove_ads_watch_button );
      TextView separatorText = view.findViewById( R.id.text_view_remove_ads_separator );

      titleText.setTypeface( mCommonFunctions.getBoldRegularFont( getContext() ) );
      premiumHeader.setTypeface( mCommonFunctions.getBoldRegularFont( getContext() ) );
      rewardsHeader.setTypeface( mCommonFunctions.getBoldRegularFont( getContext() ) );
      buyButton.setTypeface( mCommonFunctions.getRegularFont( getContext() ) );
      watchButton.setTypeface( mCommonFunctions.getRegularFont( getContext() ) );
      separatorText.setTypeface( mCommonFunctions.getRegularFont( getContext() ) );

      titleText.setText( "REMOVE ADS" );
      separatorText.setText( "OR" );
      premiumHeader.setText( "PURCHASE\nPREMIUM" );
      rewardsHeader.setText( "WATCH\nAN AD" );
      buyButton.setText( "BUY" );
      watchButton.setText( "WATCH" );
   }

   private void setBodies( View view ) {
      TextView premiumBody = view.findViewById( R.id.text_view_remove_ads_premium_body );
      TextView rewardsBody = view.findViewById( R.id.text_view_remove_ads_rewarded_body );

      premiumBody.setTypeface( mCommonFunctions.getRegularFont( getContext() ) );
      rewardsBody.setTypeface( mCommonFunctions.getRegularFont( getContext() ) );

      // The same preferences file and key are read again in the dismissal callback; a missing key
      // falls back to 3, giving 'Temporary removal of ads for 3 hours by watching a short ad.'
      SharedPreferences sharedPreferences = getContext().getSharedPreferences( "user_preferences", Context.MODE_PRIVATE );
      Spannable spannable;

      String premiumPriceString = mCommonFunctions.getPremiumPrice( getContext() );
      long rewardedAdPeriod = sharedPreferences.getLong( "v2_android_rewarded_ad_period", 3L );

      spannable = new SpannableString( "Lifetime removal" );
      // Only the leading phrase is underlined; append adds the rest as plain text after the span.
      spannable.setSpan( new UnderlineSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
      premiumBody.setText( spannable );
      premiumBody.append( " of ads with one-time purchase.\n\nPrice: " + premiumPriceString );

      spannable = new SpannableString( "Temporary removal" );
      spannable.setSpan( new UnderlineSpan(), 0, spannable.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE );
      rewardsBody.setText( spannable );
      rewardsBody.append( " of ads for " + rewardedAdPeriod + " hours by watching a short ad." );
   }

   /**
    * Alpha encodes availability: premium dims both buttons, an active reward dims watch until the
    * reward ends, and otherwise watch is dimmed only while no ad is loaded. The method runs again
    * after a purchase and after an ad closes, so it also refreshes the state.
    */
   private void adaptButtonColors( View view ) {
      if ( getContext() != null ) {
         TextView purchaseButton = view.findViewById( R.id.text_view_remove_ads_purchase_button );
         TextView watchButton = view.findViewById( R.id.text_view_remove_ads_watch_button );
         boolean isPremiumUser = mCommonFunctions.isPremiumUser( getContext() );
         boolean isRewardedUser = mCommonFunctions.isRewardedUser( getContext() );

         if ( isPremiumUser ) {
            purchaseButton.setAlpha( 0.5f );
            watchButton.setAlpha( 0.5f );
         } else if ( isRewardedUser ) {
            // Re-enable the watch button once the reward period has ended, provided an ad is on hand.
            watchButton.setAlpha( 0.5f );
            long timeRemaining = mCommonFunctions.getRewardedTimeRemaining( getContext() );

            // Fires once after the remaining reward time in milliseconds; if no ad is loaded by
            // then, the button stays dim until a load listener raises it. Each call of this method
            // posts another task.
            mHandler.postDelayed( () -> {
               if ( mMonetizationManager.getRewardedAd() != null ) {
                  watchButton.setAlpha( 1f );
               }
            }, timeRemaining );
         } else {
            // With no ad on hand, watch stays dimmed until a load listener registered in
            // checkIfAdLoadIsRequired or after a dismissed ad raises it.
            if ( mMonetizationManager.getRewardedAd() == null ) {
               watchButton.setAlpha( 0.5f );
            }
         }
      }
   }

   private void setClickListeners( View view ) {
      TextView purchaseButton = view.findViewById( R.id.text_view_remove_ads_purchase_button );
      TextView watchButton = view.findViewById( R.id.text_view_remove_ads_watch_button );

      // Both buttons respond to clicks whatever their alpha; the handlers decide what happens.
      purchaseButton.setOnClickListener( click -> checkIfCanPurchasePremium( view ) );
      watchButton.setOnClickListener( click -> checkIfCanDisplayRewardedAd( view ) );
   }

   private void checkIfCanPurchasePremium( View view ) {
      // Check if user has already purchased premium or not
      if ( !mCommonFunctions.isPremiumUser( getContext() ) ) {
         launchPurchaseFlow( view );
      } else {
         mCommonFunctions.displayToast( getContext(), "You are already a premium user. " +
               "Thank you for supporting us!", Toast.LENGTH_LONG, true );
      }
   }

   /**
    * Stores the helper so onDismiss can cancel its toast. The purchase listener refreshes the
    * buttons, then drops pending handler tasks, including any just posted by that refresh, before
    * telling the host that ads are gone.
    */
   private void launchPurchaseFlow( View view ) {
      mInAppPurchaseHelper = mMonetizationManager.getInAppPurchaseHelper();
      mInAppPurchaseHelper.launchPurchaseFlow();

      mInAppPurchaseHelper.setPurchaseListener( () -> {
         adaptButtonColors( view );

         // Discard all pending tasks queued on this handler after the purchase.
         mHandler.removeCallbacksAndMessages( null );
         if ( mRemoveAdsListener != null ) mRemoveAdsListener.onAdsRemoved();
      } );
   }

   /**
    * Branches on canDisplayAds: when ads are allowed, it shows the loaded rewarded ad or toasts
    * that none is ready; when they are not, it explains why by premium status or remaining reward
    * time. A user who is neither premium nor rewarded but cannot see ads gets no message.
    */
   private void checkIfCanDisplayRewardedAd( View view ) {
      // First check if user has premium or an active rewarded status
      if ( mCommonFunctions.canDisplayAds( getContext() ) ) {
         // Check if a rewarded ad has completed loading
         RewardedAd rewardedAd = mMonetizationManager.getRewardedAd();

         if ( rewardedAd != null ) {
            // Hide any displaying or queued toasts before displaying an ad.
            if ( mToast != null ) mToast.cancel();
            // Insets are switched off while the full-screen ad covers the window; in this callback
            // they are switched back on only in the failure path.
            if ( mStatusBarInsetsListener != null ) mStatusBarInsetsListener.onInsetsChanged( false );

            // Set the full screen content callback for the ad before showing it
            rewardedAd.setFullScreenContentCallback( new FullScreenContentCallback() {
               @Override
               public void onAdFailedToShowFullScreenContent( AdError adError ) {
                  // On failure the ad is discarded and a new one requested; the toast waits 500 ms
                  // and is stored in mToast so a dismissal can cancel it.
                  super.onAdFailedToShowFullScreenContent( adError );
                  if ( mStatusBarInsetsListener != null ) mStatusBarInsetsListener.onInsetsChanged( true );
                  mCommonFunctions.clearRewardedAd();
                  mCommonFunctions.loadRewardedAd( getContext() );

                  // Display a toast saying the ad has failed to display then inform the user to try again later
                  new Handler().postDelayed( () -> {
                     mToast = mCommonFunctions.displayAndReturnToastObject( getContext(),
                           "Failed to display ad. Please try again later.", Toast.LENGTH_LONG, false );
                  }, 500L );
               }

               @Override
               public void onAdShowedFullScreenContent() {
                  // Called when ad is shown.
                  super.onAdShowedFullScreenContent();
               }

               @Override
               public void onAdDismissedFullScreenContent() {
                  super.onAdDismissedFullScreenContent();

                  // Load a new rewarded ad for future use
                  CommonFunctions commonFunctions = new CommonFunctions();
                  commonFunctions.clearRewardedAd();
                  commonFunctions.loadRewardedAd( getContext() );
                  // Refreshes alpha right away; if a reward was just saved, this takes the
                  // rewarded branch and schedules the re-enable for when the reward ends.
                  adaptButtonColors( view );

                  if ( didEarnReward ) {
                     // Reset before the toast so a later dismissal without a reward does not
                     // repeat it.
                     didEarnReward = false;
                     long rewardedAdPeriod = getContext().getSharedPreferences( "user_preferences", Context.MODE_PRIVATE )
                           .getLong( "v2_android_rewarded_ad_period", 3L );
                     String toastMessage = "Enjoy The Vault ad-free for " + rewardedAdPeriod + " hours.";

                     // The toast waits 750 ms after the ad closes.
                     new Handler().postDelayed( () -> {
                        commonFunctions.displayToast( getContext(), toastMessage, Toast.LENGTH_LONG, true );
                     }, 750L );
                  } else {
                     // Without a reward, the button stays as adaptButtonColors left it until the
                     // replacement ad loads.
                     commonFunctions.setRewardedAdLoadListener( () -> {
                        if ( getContext() != null ) {
                           TextView rewardsWatchButton = view.findViewById( R.id.text_view_remove_ads_watch_button );
                           rewardsWatchButton.setAlpha( 1f );
                        }
                     } );
                  }
               }
            } );

            // The reward callback records the earned state for onAdDismissedFullScreenContent to
            // read, saves the expiry that makes the user a rewarded user, and tells the host that
            // ads are removed.
            rewardedAd.show( this.getActivity(), ( RewardItem item ) -> {
               didEarnReward = true;
               mCommonFunctions.saveRewardExpirationDate( getContext() );

               // Notify the listener that ads have been removed
               if ( mRemoveAdsListener != null ) mRemoveAdsListener.onAdsRemoved();
            } );
         } else {
            // Reached when ads are allowed but nothing has loaded yet; the toast is kept so it can
            // be cancelled later.
            mToast = mCommonFunctions.displayAndReturnToastObject( getContext(),
                  "There are currently no ads to show. Please try again later.", Toast.LENGTH_LONG, false );
         }
      } else {
         // Check if user is a premium user
         boolean isPremiumUser = mCommonFunctions.isPremiumUser( getContext() );
         // Check if user is a rewarded user
         boolean isRewardedUser = mCommonFunctions.isRewardedUser( getContext() );

         if ( isPremiumUser ) {
            mCommonFunctions.displayToast( getContext(), "You are already a premium user. " +
                  "Thank you for supporting us!", Toast.LENGTH_LONG, true );
         } else if ( isRewardedUser ) {
            calculateTimeRemainingTillNextReward();
         }
      }
   }

   /**
    * Splits the remaining reward time into the largest units needed, with singular or plural
    * words. For example, 3725000 ms is 3725 s, 62 minutes and 1 hour; the seconds become 5 and the
    * minutes 2, giving 'You can watch another ad in 1 hour 2 minutes 5 seconds.' 90000 ms gives 90
    * s and 1 minute, then 30 seconds: '1 minute 30 seconds.'
    */
   private void calculateTimeRemainingTillNextReward() {
      long timeRemainingLeft = mCommonFunctions.getRewardedTimeRemaining( getContext() );

      // Convert millis to seconds for calcs
      long timeRemaining = timeRemainingLeft / 1000;
      long minutesLeft = timeRemaining / 60;
      long hoursLeft = minutesLeft / 60;
      String timerMessage;

      // Comparisons are strict, so exactly 60 seconds is reported as '60 seconds.' and anything
      // from 60 minutes to 60 minutes 59 seconds stays in the minutes form.
      if ( timeRemaining > 60 ) {
         // Integer division truncates, so this keeps only the seconds past the last whole minute.
         timeRemaining -= ( minutesLeft * 60 );

         if ( minutesLeft > 60 ) {
            minutesLeft -= ( hoursLeft * 60 );

            timerMessage = "You can watch another ad in " + hoursLeft;
            if ( hoursLeft == 1 ) timerMessage += " hour " + minutesLeft;
            else timerMessage += " hours " + minutesLeft;
            if ( minutesLeft == 1 ) timerMessage += " minute " + timeRemaining;
            else timerMessage += " minutes " + timeRemaining;
            if ( timeRemaining == 1 ) timerMessage += " second.";
            else timerMessage += " seconds.";
         } else {
            timerMessage = "You can watch another ad in " + minutesLeft;
            if ( minutesLeft == 1 ) timerMessage += " minute " + timeRemaining;
            else timerMessage += " minutes " + timeRemaining;
            if ( timeRemaining == 1 ) timerMessage += " second.";
            else timerMessage += " seconds.";
         }
      } else {
         timerMessage = "You can watch another ad in " + timeRemaining;
         if ( timeRemaining == 1 ) timerMessage += " second.";
         else timerMessage += " seconds.";
      }

      mToast = mCommonFunctions.displayAndReturnToastObject( getContext(), timerMessage, Toast.LENGTH_LONG, false );
   }

   @Override
   public void onDismiss( @NonNull DialogInterface dialogInterface ) {
      super.onDismiss( dialogInterface );
      if ( mToast != null ) mToast.cancel();
      if ( mInAppPurchaseHelper != null ) mInAppPurchaseHelper.cancelToast();
      if ( mBannerVisibilityListener != null ) mBannerVisibilityListener.onChangeVisibility( false );
   }

   @Override
   public void onStart() {
      super.onStart();

      // Set the dimensions of the fragment
      Window window = getDialog().getWindow();
      WindowManager.LayoutParams windowParams = window.getAttributes();
      // Width is 90% of the screen, e.g. 972 px on a 1080 px display, and height follows the
      // content.
      windowParams.width = (int) ( getResources().getDisplayMetrics().widthPixels * 0.9 );
      windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes( windowParams );
   }

   @Override
   public void onDestroy() {
      super.onDestroy();
      mHandler.removeCallbacksAndMessages( null );
   }

   /**
    * Called after a completed purchase and after a rewarded ad grants its reward.
    */
   public interface RemoveAdsListener {
      void onAdsRemoved();
   }
}
