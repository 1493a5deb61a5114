/*
 * Collects text in a blurred dialog whose title and hint depend on the integer argument
 * 'dialog_index' (0 review, 1 loadout name, 2 notes, 3 username). onViewCreated reads the
 * arguments first because every setup step depends on mDialogIndex. Existing text from
 * 'user_comment' is prefilled, the keyboard is requested, and SUBMIT passes the current text to
 * the listener before dismissing.
 */
package com.zenlenia.destinyinventorymanager.dialogFragments.misc;

import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.DialogFragment;

import com.zenlenia.destinyinventorymanager.R;
import com.zenlenia.destinyinventorymanager.misc.CommonFunctions;

import eightbitlab.com.blurview.BlurView;

public class WriteCommentDialogFragment extends DialogFragment {

   private AppCompatEditText mEditTextWriteReview;
   /**
    * Read from the arguments in onViewCreated before any setup step uses it; values outside 0 to 3
    * give an empty title and no hint.
    */
   private int mDialogIndex;
   private UserCommentListener mUserCommentListener;

   private final CommonFunctions mCommonFunctions = new CommonFunctions();

   public void setUserCommentListener( UserCommentListener userCommentListener ) {
      this.mUserCommentListener = userCommentListener;
   }

   @Override
   public View onCreateView( LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle savedInstanceState ) {
      getDialog().getWindow().requestFeature( Window.FEATURE_NO_TITLE );
      getDialog().getWindow().setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
      return layoutInflater.inflate( R.layout.fragment_write_review_dialog, viewGroup, false );
   }

   @Override
   public void onViewCreated( @NonNull View view, @Nullable Bundle savedInstanceState ) {
      super.onViewCreated( view, savedInstanceState );
      Bundle bundle = getArguments();
      // Callers must supply arguments with both keys: a null bundle fails here and a missing
      // 'user_comment' fails at the equals check in setEditText, while a missing 'dialog_index'
      // reads as 0.
      String originalComment = bundle.getString( "user_comment" );
      mDialogIndex = bundle.getInt( "dialog_index" );

      blurBackground( view );
      setTitleText( view );
      setInfoText( view );
      setEditText( view, originalComment );
      setSubmitButton( view );
   }

   private void blurBackground( View view ) {
      BlurView blurView = view.findViewById( R.id.blur_view_write_review_main );
      mCommonFunctions.blurBackground( getContext(), 1f, blurView, true );
   }

   private void setTitleText( View view ) {
      TextView titleText = view.findViewById( R.id.text_view_write_review_title );
      titleText.setTypeface( mCommonFunctions.getBoldRegularFont( getContext() ) );

      String titleString = mDialogIndex == 0 ?
            "WRITE A REVIEW" : ( mDialogIndex == 1 ?
            "ENTER LOADOUT NAME" : ( mDialogIndex == 2 ?
            "ADD NOTES" : ( mDialogIndex == 3 ? "ENTER USERNAME" : "" ) ) );

      titleText.setText( titleString );
   }

   private void setInfoText( View view ) {
      TextView infoText = view.findViewById( R.id.text_view_write_review_info );
      infoText.setTypeface( mCommonFunctions.getRegularFont( getContext() ), Typeface.ITALIC );
      infoText.setText( "(Let's keep it civil. Please remember that using inappropriate language " +
            "will result in bans.)" );

      // The warning is shown only for reviews; for other indices, visibility is whatever the
      // layout declares.
      if ( mDialogIndex == 0 ) infoText.setVisibility( View.VISIBLE );
   }

   private void setEditText( View view, String originalComment ) {
      mEditTextWriteReview = view.findViewById( R.id.edit_text_write_review );
      // Indices 1 and 3 get no hint of their own.
      if ( mDialogIndex == 0 ) mEditTextWriteReview.setHint( "Share your thoughts..." );
      else if ( mDialogIndex == 2 ) mEditTextWriteReview.setHint( "Add notes about this item..." );
      mEditTextWriteReview.setTypeface( mCommonFunctions.getRegularFont( getContext() ) );

      // Focus the edit text and show the keyboard, then load any previously submitted
      // comment and place the cursor at its end.
      mEditTextWriteReview.post( () -> {
         mEditTextWriteReview.requestFocus();
         showKeyboard();
      } );

      // 'not_found' marks that no earlier text exists, which leaves the field empty so the hint
      // shows.
      if ( !originalComment.equals( "not_found" ) ) {
         mEditTextWriteReview.setText( originalComment );
         mEditTextWriteReview.setSelection( mEditTextWriteReview.getText().length() );
      }
   }

   private void showKeyboard() {
      // Asks the window to show the soft keyboard whenever it gains input focus.
      getDialog().getWindow().setSoftInputMode( WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE );
   }

   private void setSubmitButton( View view ) {
      TextView signOutSubmitButton = view.findViewById( R.id.text_view_log_out_submit_button );
      signOutSubmitButton.setTypeface( mCommonFunctions.getRegularFont( getContext() ) );
      signOutSubmitButton.setText( "SUBMIT" );

      // 1. Get the edit text
      // 2. Call the interface method with the new comment
      // 3. Dismiss the dialog fragment
      signOutSubmitButton.setOnClickListener( click -> {
         String newComment = mEditTextWriteReview.getText().toString();
         if ( mUserCommentListener != null ) mUserCommentListener.onCommentSubmitted( newComment );
         dismiss();
      } );
   }

   @Override
   public void onStart() {
      super.onStart();

      // Set the dimensions of the fragment
      Window window = getDialog().getWindow();
      WindowManager.LayoutParams windowParams = window.getAttributes();
      // 90% of screen width, e.g. 972 px on a 1080 px display, with height following the content.
      windowParams.width = (int) ( getResources().getDisplayMetrics().widthPixels * 0.9 );
      windowParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
      window.setAttributes( windowParams );
   }

   /**
    * Receives the text as typed at SUBMIT, possibly empty.
    */
   public interface UserCommentListener {
      void onCommentSubmitted( String newComment );
   }
}
