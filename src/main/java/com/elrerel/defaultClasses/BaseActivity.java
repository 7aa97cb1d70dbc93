package com.elrerel.defaultClasses;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.List;

/**
 * Base of every screen. It registers itself with BaseModel, numbers its lifecycle, finishes
 * itself when it leaves the screen (unless told not to), sends back to backAction() and passes
 * permission results on to its fragments.
 */
public class BaseActivity extends Activity {

	/**
	 * These values rise with the lifecycle, and getActivityStatus relies on that order.
	 */
	public static final int STATUS_CREATED = 1;
	public static final int STATUS_STARTED = 2;
	public static final int STATUS_RESUMED = 3;
	public static final int STATUS_PAUSED = 4;
	public static final int STATUS_STOPPED = 5;
	public static final int STATUS_DESTROYED = 6;

	// true from onCreate until the first focus has been handled by the subclass
	protected boolean isFromOnCreate;
	// keeps the activity alive while camera, gallery or browser are shown
	private boolean stopTheFinishOfAnActiviy;
	private int activityStatus;

	//------------------------------------------ Lifecycle -------------------------------------------//

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// before the subclass code, which may use the database at once
		BaseModel.setActivity(this);
		isFromOnCreate = true;
		activityStatus = STATUS_CREATED;
	}

	@Override
	protected void onStart() {
		super.onStart();
		activityStatus = STATUS_STARTED;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set again on resume so BaseModel points at the activity in front after returning from
		// another one.
		BaseModel.setActivity(this);
		// Reset on every resume, so the flag must be set again before each outside screen is
		// opened.
		stopTheFinishOfAnActiviy = false;
		activityStatus = STATUS_RESUMED;
	}

	@Override
	protected void onPause() {
		super.onPause();
		activityStatus = STATUS_PAUSED;
	}

	@Override
	protected void onStop() {
		super.onStop();
		activityStatus = STATUS_STOPPED;
		// leaving the screen ends the activity, unless an outside screen was opened on purpose
		if (!stopTheFinishOfAnActiviy && !isFinishing() && !isChangingConfigurations()) {
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		// Only clears BaseModel's activity when this one is still the current one.
		activityStatus = STATUS_DESTROYED;
		BaseModel.removeActivity(this);
		super.onDestroy();
	}

	/**
	 * Subclasses call this at the end of their own version, so isFromOnCreate is only cleared after
	 * they have seen the first focus.
	 */
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus) {
			isFromOnCreate = false;
		}
	}

	//------------------------------------------ Back -------------------------------------------//

	@SuppressWarnings("deprecation")
	@Override
	public void onBackPressed() {
		// Back goes through backAction, so subclasses override that one method.
		backAction();
	}

	/** What back does; finishes the activity unless a subclass does something else. */
	protected void backAction() {
		finish();
	}

	//------------------------------------------ Permissions -------------------------------------------//

	public boolean isPermissionGranted(String permission) {
		return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}

	public void startRequestPermission(String permission, int requestCode) {
		startRequestPermission(new String[]{permission}, requestCode);
	}

	public void startRequestPermission(String[] permissions, int requestCode) {
		requestPermissions(permissions, requestCode);
	}

	/**
	 * Fragments ask through startRequestPermission of the activity, so the result is passed on to
	 * every fragment of the activity.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		stuurDoorNaarFragments(getFragmentManager().getFragments(), requestCode, permissions, grantResults);
	}

	@SuppressWarnings("deprecation")
	private void stuurDoorNaarFragments(List<Fragment> fragments, int requestCode, String[] permissions, int[] grantResults) {
		if (fragments == null) return;
		for (Fragment fragment : fragments) {
			// Fragments that are not added are skipped, and so are their children.
			if (fragment != null && fragment.isAdded()) {
				fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
				// Depth first: a fragment is told before its child fragments.
				stuurDoorNaarFragments(fragment.getChildFragmentManager().getFragments(), requestCode, permissions, grantResults);
			}
		}
	}

	//------------------------------------------ Getters and setters -------------------------------------------//

	public void setStopTheFinishOfAnActiviy(boolean stopTheFinish) {
		this.stopTheFinishOfAnActiviy = stopTheFinish;
	}

	public boolean isStopTheFinishOfAnActiviy() {
		return stopTheFinishOfAnActiviy;
	}

	/** 1 created, 2 started, 3 resumed, 4 paused, 5 stopped, 6 destroyed; 4 and below is still shown. */
	public int getActivityStatus() {
		return activityStatus;
	}
}
