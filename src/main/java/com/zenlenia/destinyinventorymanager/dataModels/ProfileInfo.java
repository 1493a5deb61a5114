/*
 * Holds one profile's strings, flags, nullable Integer codes and a list of Integer membership
 * types, and lets that state cross Android component or process boundaries as a Parcelable.
 * writeToParcel emits eleven values in a fixed order. Both the Parcel constructor used by CREATOR
 * and readFromParcel consume them in exactly that order. The three booleans travel as single
 * bytes, the two Integers go through writeValue so that null survives, and the list goes through
 * writeList and is read into a freshly created ArrayList.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

public class ProfileInfo implements Parcelable
{
	private String												mDateLastPlayed;
	private String												mMembershipId;
	private String												mDisplayName;
	private String												mBungieGlobalDisplayName;
	private String												mBungieGlobalDisplayNameCode;
	private boolean												hasErrors;
	private boolean												isOverridden;
	private boolean												isCrossSavePrimary;
	/**
	 * Boxed Integer rather than int, so a missing value can be held as null, which the parcel code
	 * keeps.
	 */
	private Integer												mOriginalMembershipType;
	private Integer												mErrorCode;
	/**
	 * Stored by reference from the constructor and setter, but after any parcel read it is a new
	 * ArrayList and never the caller's original.
	 */
	private ArrayList<Integer>									mApplicableMembershipTypesList;


	public ProfileInfo( String dateLastPlayed, String membershipId, String displayName, String bungieGlobalDisplayName,
							  String bungieGlobalDisplayNameCode, boolean hasErrors, boolean isOverridden, boolean isCrossSavePrimary,
							  Integer originalMembershipType, Integer errorCode, ArrayList<Integer> applicableMembershipTypesList )
	{
		this.mDateLastPlayed = dateLastPlayed;
		this.mMembershipId = membershipId;
		this.mDisplayName = displayName;
		this.mBungieGlobalDisplayName = bungieGlobalDisplayName;
		this.mBungieGlobalDisplayNameCode = bungieGlobalDisplayNameCode;
		this.hasErrors = hasErrors;
		this.isOverridden = isOverridden;
		this.isCrossSavePrimary = isCrossSavePrimary;
		this.mOriginalMembershipType = originalMembershipType;
		this.mErrorCode = errorCode;
		this.mApplicableMembershipTypesList = applicableMembershipTypesList;
	}

	public String getDateLastPlayed()
	{
		return mDateLastPlayed;
	}
	public void setDateLastPlayed( String dateLastPlayed )
	{
		this.mDateLastPlayed = dateLastPlayed;
	}

	public String getMembershipId()
	{
		return mMembershipId;
	}
	public void setMembershipId( String membershipId )
	{
		this.mMembershipId = membershipId;
	}

	public String getDisplayName()
	{
		return mDisplayName;
	}
	public void setDisplayName( String displayName )
	{
		this.mDisplayName = displayName;
	}

	public String getBungieGlobalDisplayName()
	{
		return mBungieGlobalDisplayName;
	}
	public void setBungieGlobalDisplayName( String bungieGlobalDisplayName )
	{
		this.mBungieGlobalDisplayName = bungieGlobalDisplayName;
	}

	public String getBungieGlobalDisplayNameCode()
	{
		return mBungieGlobalDisplayNameCode;
	}
	public void setBungieGlobalDisplayNameCode( String bungieGlobalDisplayNameCode )
	{
		this.mBungieGlobalDisplayNameCode = bungieGlobalDisplayNameCode;
	}

	public boolean isHasErrors()
	{
		return hasErrors;
	}
	public void setHasErrors( boolean hasErrors )
	{
		this.hasErrors = hasErrors;
	}

	public boolean isOverridden()
	{
		return isOverridden;
	}
	public void setOverridden( boolean overridden )
	{
		isOverridden = overridden;
	}

	public boolean isCrossSavePrimary()
	{
		return isCrossSavePrimary;
	}
	public void setCrossSavePrimary( boolean crossSavePrimary )
	{
		isCrossSavePrimary = crossSavePrimary;
	}

	public Integer getOriginalMembershipType()
	{
		return mOriginalMembershipType;
	}
	public void setOriginalMembershipType( Integer originalMembershipType )
	{
		this.mOriginalMembershipType = originalMembershipType;
	}

	public Integer getErrorCode()
	{
		return mErrorCode;
	}
	public void setErrorCode( Integer errorCode )
	{
		this.mErrorCode = errorCode;
	}

	public ArrayList<Integer> getApplicableMembershipTypesList()
	{
		return mApplicableMembershipTypesList;
	}
	public void setApplicableMembershipTypesList( ArrayList<Integer> applicableMembershipTypesList )
	{
		this.mApplicableMembershipTypesList = applicableMembershipTypesList;
	}

	// ================================================================================
	// Parcelable
	// ================================================================================

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Each writeString pairs with a readString in the same position in both readers; swapping
		// two lines here without swapping them in both readers would put values into the wrong
		// fields.
		dest.writeString( mDateLastPlayed );
		dest.writeString( mMembershipId );
		dest.writeString( mDisplayName );
		dest.writeString( mBungieGlobalDisplayName );
		dest.writeString( mBungieGlobalDisplayNameCode );
		// Booleans become one byte each, 1 for true and 0 for false; for example, hasErrors true
		// and isOverridden false give bytes 1 then 0.
		dest.writeByte( hasErrors ? (byte) 1 : (byte) 0 );
		dest.writeByte( isOverridden ? (byte) 1 : (byte) 0 );
		dest.writeByte( isCrossSavePrimary ? (byte) 1 : (byte) 0 );
		// writeValue tags the value with its type, so a null membership type or error code is
		// written as null and read back as null rather than zero.
		dest.writeValue( mOriginalMembershipType );
		dest.writeValue( mErrorCode );
		dest.writeList( mApplicableMembershipTypesList );
	}

	public void readFromParcel( Parcel src )
	{
		mDateLastPlayed = src.readString();
		mMembershipId = src.readString();
		mDisplayName = src.readString();
		mBungieGlobalDisplayName = src.readString();
		mBungieGlobalDisplayNameCode = src.readString();
		hasErrors = src.readByte() != 0;
		isOverridden = src.readByte() != 0;
		isCrossSavePrimary = src.readByte() != 0;
		// Cast back to Integer, matching what writeValue received; a null written above comes back
		// as null.
		mOriginalMembershipType = (Integer) src.readValue( Integer.class.getClassLoader() );
		mErrorCode = (Integer) src.readValue( Integer.class.getClassLoader() );
		// A new list is created before readList fills it, so this field replaces whatever list the
		// object held before, and the object owns the new list alone.
		mApplicableMembershipTypesList = new ArrayList();
		src.readList( mApplicableMembershipTypesList, Integer.class.getClassLoader() );
	}

	/**
	 * Used by CREATOR; its body repeats readFromParcel step for step, so any change to the field
	 * order must be made in both places.
	 */
	protected ProfileInfo( Parcel in )
	{
		mDateLastPlayed = in.readString();
		mMembershipId = in.readString();
		mDisplayName = in.readString();
		mBungieGlobalDisplayName = in.readString();
		mBungieGlobalDisplayNameCode = in.readString();
		hasErrors = in.readByte() != 0;
		isOverridden = in.readByte() != 0;
		isCrossSavePrimary = in.readByte() != 0;
		mOriginalMembershipType = (Integer) in.readValue( Integer.class.getClassLoader() );
		mErrorCode = (Integer) in.readValue( Integer.class.getClassLoader() );
		mApplicableMembershipTypesList = new ArrayList();
		in.readList( mApplicableMembershipTypesList, Integer.class.getClassLoader() );
	}

	public static final Creator<ProfileInfo> CREATOR = new Creator<ProfileInfo>()
	{
		@Override
		public ProfileInfo createFromParcel( Parcel in )
		{
			return new ProfileInfo( in );
		}

		@Override
		public ProfileInfo[] newArray( int size )
		{
			return new ProfileInfo[size];
		}
	};

	@Override
	public int describeContents()
	{
		// Zero because the written data holds no file descriptors.
		return 0;
	}
}
