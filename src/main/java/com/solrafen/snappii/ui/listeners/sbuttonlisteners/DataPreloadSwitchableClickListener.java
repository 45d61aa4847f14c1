/*
 * Preload button that doubles as an offline-mode switch. A click while offline only toggles the
 * offline state back. Otherwise the click runs the normal preload, and the offline state is
 * toggled after a successful load. Progress goes both to the manager's global progress flag and to
 * the button's indicator.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;

import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.ui.view.SOfflineButtonProgressView;

public class DataPreloadSwitchableClickListener extends DataPreloadClickListenerBase
{
	private final SOfflineButtonProgressView view;

	public DataPreloadSwitchableClickListener( Context context, DataPreloadButton button, SOfflineButtonProgressView view )
	{
		super( context, button );
		this.view = view;
	}

	@Override public void execute()
	{
		DataPreloadManager dataPreloadManager = DataPreloadManager.getInstance();
		if( dataPreloadManager.isOffline() )
		{
			dataPreloadManager.changeOfflineState();
		}
		else
		{
			super.execute();
		}
	}

	@Override protected void onSuccessLoading()
	{
		super.onSuccessLoading();
		// Runs after the base handler, so the loading state is reset and the toast is shown before
		// the offline state flips.
		DataPreloadManager.getInstance().changeOfflineState();
	}

	@Override protected void updateLoadingProgress( boolean loading )
	{
		DataPreloadManager.getInstance().setProgressState( loading );
		view.showLoadingIndicator(loading);
	}
}
