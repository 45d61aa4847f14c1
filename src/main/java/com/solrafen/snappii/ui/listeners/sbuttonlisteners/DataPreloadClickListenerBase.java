/*
 * Preloads every record of a button's data sources from the server, page by page, and tracks the
 * loading state per control in DataPreloadManager. execute first checks connectivity. loadData
 * skips the work when this control is already loading, clears locally held SQL-remote data, and
 * appends the SQL-driven sources to the button's list. It then runs OAuth for each source in order
 * and starts a paged loader on io threads for each id that passes the null filter. Progress is
 * logged on the main thread. Completion or error resets the loading state and shows a toast.
 * Subclasses supply the UI side through updateLoadingProgress.
 */
package com.solrafen.snappii.ui.listeners.sbuttonlisteners;

import android.content.Context;
import android.widget.Toast;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.config.controls.DataPreloadButton;
import com.solrafen.snappii.database.DataSourceManager;
import com.solrafen.snappii.database.query.DataSourceSelectResult;
import com.solrafen.snappii.database.query.SelectDataQuery;
import com.solrafen.snappii.network.OAuthHelper;
import com.solrafen.snappii.ui.view.DataPreloadManager;
import com.solrafen.snappii.utils.ServerSearchConditions;
import com.solrafen.snappii.utils.Utils;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

abstract class DataPreloadClickListenerBase implements Executor
{
	protected final DataPreloadButton button;
	protected final Context context;

	/**
	 * Snapshot emitted after each page: loaded is the cumulative item count for the source, and
	 * total is the count reported by the latest page.
	 */
	static class DownloadStatus {
		int dsId;
		int total;
		int loaded;
	}

	private static class LoaderSubscribe implements FlowableOnSubscribe<DownloadStatus>
	{
		private final ServerSearchConditions serverSearchConditions;
		private final int datasourceId;

		LoaderSubscribe(int datasourceId, ServerSearchConditions serverSearchConditions)
		{
			this.datasourceId = datasourceId;
			this.serverSearchConditions = serverSearchConditions;
		}

		@Override
		public void subscribe( FlowableEmitter<DownloadStatus> emitter )
		{
			//load data from server page by page
			SelectDataQuery query = new SelectDataQuery();
			// These settings force each page to be fetched from the server instead of being
			// answered from cached data.
			query.setAllowSelectFromCache( false );
			query.setDataSourceId( datasourceId );
			query.setCanBePerformedOnCachedData( false );
			if( serverSearchConditions != null )
			{
				// Any search conditions are applied once, before paging starts. A null value
				// leaves the query unfiltered.
				serverSearchConditions.assignToQuery(null, query );
			}
			boolean lastRun = false;
			int start = 0;
            int loadedItemsCount = 0;
			// Cancellation is checked before each page, so disposing the subscription stops
			// further requests.
			while( !lastRun && !emitter.isCancelled())
			{
				// Each request asks for 1000 items. start grows by one per request, whatever the
				// page actually returned.
				query.setPageSize( 1000 );
				query.setStart( start );
				try
				{
					DataSourceSelectResult result = DataSourceManager.getInstance().selectSync( query );
					loadedItemsCount += result.getItems().size();
					int total = result.getTotal();
					// Loading stops once the cumulative count reaches the reported total. For
					// example, with a total of 2500, the counts run 1000, 2000, 2500, and the
					// third page ends the loop. A total of 0 ends it after the first request.
					lastRun = loadedItemsCount >= total;
					start += 1;
					DownloadStatus downloadStatus = new DownloadStatus();
					downloadStatus.dsId = datasourceId;
					downloadStatus.loaded = loadedItemsCount;
					downloadStatus.total = total;
					emitter.onNext(downloadStatus);
				}
				catch (Exception e)
				{
					// After onError the emitter ignores the later onComplete, so the error reaches
					// subscribers as the terminal event.
					emitter.onError(e);
					lastRun = true;
				}
			}
			emitter.onComplete();
		}
	}

	DataPreloadClickListenerBase( Context context, DataPreloadButton button )
	{
		this.button = button;
		this.context = context;
	}

	private void loadData()
	{
		final String controlId = button.getControlId();
		// This guard prevents a second load from starting while the same control is still marked
		// as loading.
		if(!DataPreloadManager.getInstance().getProgressStateByControlId(controlId)) {
			onStartLoading();
			//override filter conditions if needed
			Map<Integer, ServerSearchConditions> dsFilteredOptions = button.getDsFilteredOptions();
			Map<Integer, Integer> sqlRemotedatasource = SnappiiApplication.getConfig().getSQLRemoteDatasource();
			DataSourceManager dataSourceManager = DataSourceManager.getInstance();
			for (Map.Entry<Integer, Integer> dsEntry : sqlRemotedatasource.entrySet()) {
				// Local data for every SQL remote data source is removed before any loading
				// starts.
				dataSourceManager.removeSqlRemoveDataLocally( dsEntry.getKey() );
			}
			List<Integer> dataSources = button.getDataSources();

			//add sql driven DS to list to preload them automatically - need to cleanup outdated data before load
			if (!sqlRemotedatasource.isEmpty()) {
				List<Integer> preloadDataSources = new ArrayList<>();
				preloadDataSources.addAll(dataSources);
				preloadDataSources.addAll(sqlRemotedatasource.keySet());
				dataSources = preloadDataSources;
			}

			// concatMap runs OAuth for one source at a time in list order. flatMap then starts a
			// loader per id, and these loaders may overlap.
			Disposable subscribe = Flowable.fromIterable(dataSources)
					.concatMap( id ->
					{
						return OAuthHelper.startOAuth( id, this.context ).toFlowable()
								.subscribeOn(Schedulers.io())
								.observeOn(Schedulers.io());
					})
					.filter(dsId -> dsId != null)
					.observeOn(Schedulers.io())
					.flatMap(dsId ->
					{
						// The filter map may be null or may lack a source, and in both cases that
						// source is loaded unfiltered.
						ServerSearchConditions searchConditions = dsFilteredOptions == null ? null : dsFilteredOptions.get( dsId );
						return Flowable.create(new LoaderSubscribe( dsId, searchConditions ), BackpressureStrategy.BUFFER);
					})
					.subscribeOn( Schedulers.io() )
					.observeOn( AndroidSchedulers.mainThread() )
					.subscribe(
							( downloadStatus ) ->
							{
								Timber.d("From DS:" + downloadStatus.dsId + " loaded:" + downloadStatus.loaded + " of:" + downloadStatus.total);
							}, ( e ) ->
							{
								Timber.e(e);
								// An error from any single source terminates the whole chain, so
								// the remaining sources stop as well.
								onErrorLoading();
							}, () ->
							{
								Timber.d("DS preloading complete");
								onSuccessLoading();
							}
					);
			// The subscription is registered with the manager together with the loading state.
			DataPreloadManager.getInstance().addSubscription(subscribe);
		}
	}

	private void onErrorLoading() {
		updateLoadingProgressAndState(false);
		showTooltip(Utils.getLocalString("error_app_internal", "Error."));
	}

	private void showTooltip(String message) {
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}

	private void updateLoadingProgressAndState(boolean loading) {
		// The per-control state is updated before the subclass updates its view.
		DataPreloadManager.getInstance().setProgressStateByControlId(loading, button.getControlId());
		updateLoadingProgress(loading);
	}

	@Override public void execute()
	{
        // Without a connection, only a toast is shown and no loading state is set.
        if (!Utils.isConnected()) {
            showTooltip(Utils.getLocalString("noInternetConnection", "No internet connection."));
            return;
        }
		loadData();
	}

	protected void onStartLoading() {
		updateLoadingProgressAndState(true);
	}

	protected void onSuccessLoading() {
		updateLoadingProgressAndState(false);
		showTooltip(Utils.getLocalString("dataPreloadFinished", "Data loading has been successfully finished."));
	}

	abstract void updateLoadingProgress(boolean loading);
}
