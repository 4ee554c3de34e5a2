/*
 * Connects the settings view to an indexing starter. onInit copies each field of a
 * SearchingServiceConfiguration into the view. getConfiguration builds a new configuration from
 * the view's current values. onStartIndexing asks the starter to run and registers this presenter
 * as its result listener, so outcomes come back here rather than to the view.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;
import com.elrorio.util.Assert;

public class VisualSearchingServiceConfigurationPresenter implements SearchingServiceConfigurationView.Listener, IndexingStarter.Listener {
	private final IndexingStarter indexingStarter;

	public VisualSearchingServiceConfigurationPresenter(IndexingStarter indexingStarter) {
		Assert.notNull(indexingStarter);
		this.indexingStarter = indexingStarter;
	}

	public void onInit(SearchingServiceConfigurationView view, SearchingServiceConfiguration configuration) {
		// The configuration is used directly, so it must not be null. A null indexing period is
		// passed through, which clears the view's period checkbox.
		view.setIndexingPeriod(configuration.getIndexingPeriod());
		view.setUpdateFileIndexUponUpload(configuration.isUpdateFileIndexUponUpload());
		view.setUpdateFileIndexUponRename(configuration.isUpdateFileIndexUponRename());
		view.setUpdateAccountIndexUponUpdating(configuration.isUpdateAccountIndexUponUpdating());
		view.setUpdateGroupIndexUponUpdating(configuration.isUpdateGroupIndexUponUpdating());
	}

	public SearchingServiceConfiguration getConfiguration(SearchingServiceConfigurationView view) {
		// Arguments follow the constructor's order: period, upload, rename, account, group.
		// Swapping two boolean flags would still compile but mix up the settings.
		return new SearchingServiceConfiguration(view.getIndexingPeriod(), view.isUpdateFileIndexUponUpload(), view.isUpdateFileIndexUponRename(), view.isUpdateAccountIndexUponUpdating(), view.isUpdateGroupIndexUponUpdating());
	}

	public void onStartIndexing(SearchingServiceConfigurationView view) {
		// Passes this presenter, not the view, as the listener, so the completed, cancelled and
		// error callbacks arrive here.
		indexingStarter.startIndexing(this);
	}

	public void onCompleted(IndexingStarter starter) {
	}

	public void onCancelled(IndexingStarter starter) {
	}

	public void onError(IndexingStarter starter, Exception error) {
	}
}
