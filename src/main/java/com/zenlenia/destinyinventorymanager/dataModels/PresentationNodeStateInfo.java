/*
 * Carries two boolean flags and makes them Parcelable, writing each flag as one byte and reading
 * the bytes back in the same order.
 */
package com.zenlenia.destinyinventorymanager.dataModels;

import android.os.Parcel;
import android.os.Parcelable;

public class PresentationNodeStateInfo implements Parcelable
{
	boolean isInvisible;
	boolean isObscured;

	public PresentationNodeStateInfo( boolean isInvisible, boolean isObscured )
	{
		this.isInvisible = isInvisible;
		this.isObscured = isObscured;
	}

	public boolean isInvisible()
	{
		return isInvisible;
	}
	public void setInvisible( boolean invisible )
	{
		this.isInvisible = invisible;
	}

	public boolean isObscured()
	{
		return isObscured;
	}
	public void setObscured( boolean obscured )
	{
		this.isObscured = obscured;
	}

	// ================================================================================
	// Parcelable
	// ================================================================================

	@Override
	public void writeToParcel( Parcel dest, int flags )
	{
		// Order matters: isInvisible is written first and isObscured second, and both readers
		// consume bytes in that order, so adding a field means changing all three methods
		// together.
		dest.writeByte( isInvisible ? (byte) 1 : (byte) 0 );
		dest.writeByte( isObscured ? (byte) 1 : (byte) 0 );
	}

	public void readFromParcel( Parcel src )
	{
		// Any nonzero byte reads as true, so the 1 and 0 written above come back as the original
		// values.
		isInvisible = src.readByte() != 0;
		isObscured = src.readByte() != 0;
	}

	protected PresentationNodeStateInfo( Parcel in )
	{
		isInvisible = in.readByte() != 0;
		isObscured = in.readByte() != 0;
	}

	public static final Creator<PresentationNodeStateInfo> CREATOR = new Creator<PresentationNodeStateInfo>()
	{
		@Override
		public PresentationNodeStateInfo createFromParcel( Parcel in )
		{
			return new PresentationNodeStateInfo( in );
		}

		@Override
		public PresentationNodeStateInfo[] newArray( int size )
		{
			return new PresentationNodeStateInfo[size];
		}
	};

	@Override
	public int describeContents()
	{
		// Zero because only plain bytes are written and no file descriptors.
		return 0;
	}
}
