/*
 * Holds a player's focus, pause, running and permission flags, plus a static library-loaded flag
 * shared by all instances; canStart combines them into one start decision.
 */
package com.unity3d.player;

final class UnityPlayerState
{
	private static boolean mLibrariesLoaded = false;

	private boolean mHasFocus = false;
	private boolean mIsRunning = false;
	private boolean mPaused = true;
	/**
	 * Already acknowledged when MARSHMALLOW_SUPPORT is false; otherwise setPermissionsAcknowledged
	 * must be called before canStart can succeed.
	 */
	private boolean mPermissionsAck = ! PlatformSupport.MARSHMALLOW_SUPPORT;

	static boolean librariesHasBeenLoaded()
	{
		return mLibrariesLoaded;
	}

	static void setLibrariesLoaded()
	{
		mLibrariesLoaded = true;
	}

	static void setLibrariesUnloaded()
	{
		mLibrariesLoaded = false;
	}

	final boolean canStart()
	{
		// Since mPaused starts true, setPaused(false) is also required; once setIsRunning(true) is
		// called, this returns false again.
		return mLibrariesLoaded && mHasFocus && mPermissionsAck && ! mPaused && ! mIsRunning;
	}

	final boolean isPaused()
	{
		return mPaused;
	}

	final boolean isRunning()
	{
		return mIsRunning;
	}

	final void setFocus(boolean hasFocus)
	{
		mHasFocus = hasFocus;
	}

	final void setIsRunning(boolean isRunning)
	{
		mIsRunning = isRunning;
	}

	final void setPaused(boolean paused)
	{
		mPaused = paused;
	}

	final void setPermissionsAcknowledged()
	{
		mPermissionsAck = true;
	}

	@Override
	public final String toString()
	{
		return String.format("UnityPlayerState[mPaused: %b, mHasFocus: %b, mIsRunning: %b]", mPaused, mHasFocus, mIsRunning);
	}
}
