/*
 * Keeps static lists of sign-in and sign-out listeners and calls every listener of a list, in the
 * order added, when the matching event is fired. Listeners stay registered until removed.
 */
package com.obvotra.components.facebook;

import java.util.LinkedList;

/**
 * Tells the registered listeners when a Facebook sign-in or sign-out happens. LoginButton fires the
 * events from its click, so listeners are called on the UI thread.
 */
public class SessionEvents {

	/**
	 * Duplicates are kept: a listener added twice is called twice, and each remove drops one
	 * entry.
	 */
	private static LinkedList<AuthListener> mAuthListeners = new LinkedList<AuthListener>();
	private static LinkedList<LogoutListener> mLogoutListeners = new LinkedList<LogoutListener>();

	public static void addAuthListener(AuthListener listener) {
		mAuthListeners.add(listener);
	}

	public static void addLogoutListener(LogoutListener listener) {
		mLogoutListeners.add(listener);
	}

	public static void removeAuthListener(AuthListener listener) {
		mAuthListeners.remove(listener);
	}

	public static void removeLogoutListener(LogoutListener listener) {
		mLogoutListeners.remove(listener);
	}

	public static void onLoginSuccess() {
		for (AuthListener listener : mAuthListeners)
			listener.onAuthSucceed();
	}

	public static void onLoginError(String error) {
		for (AuthListener listener : mAuthListeners)
			listener.onAuthFail(error);
	}

	/**
	 * LoginButton fires this before logout and onLogoutFinish after the saved session is cleared.
	 */
	public static void onLogoutBegin() {
		for (LogoutListener listener : mLogoutListeners)
			listener.onLogoutBegin();
	}

	public static void onLogoutFinish() {
		for (LogoutListener listener : mLogoutListeners)
			listener.onLogoutFinish();
	}

	public static interface AuthListener {
		public void onAuthSucceed();
		public void onAuthFail(String error);
	}

	public static interface LogoutListener {
		public void onLogoutBegin();
		public void onLogoutFinish();
	}
}
