/*
 * Declares a passive view for the searching-service settings: paired getters and setters for the
 * indexing period and four update flags, plus an error display. A nested Listener fills the view
 * on init, builds a configuration from its values and handles the request to start indexing.
 */
package com.elrorio.inet.mft.subsystems.searching.gui;

import com.elrorio.inet.mft.subsystems.searching.SearchingServiceConfiguration;

public interface SearchingServiceConfigurationView {
	/**
	 * In the panel implementation, the value is in milliseconds and is null when the period
	 * checkbox is cleared.
	 */
	Long getIndexingPeriod();

	void setIndexingPeriod(Long indexingPeriod);

	boolean isUpdateFileIndexUponUpload();

	void setUpdateFileIndexUponUpload(boolean value);

	boolean isUpdateFileIndexUponRename();

	void setUpdateFileIndexUponRename(boolean value);

	boolean isUpdateAccountIndexUponUpdating();

	void setUpdateAccountIndexUponUpdating(boolean value);

	boolean isUpdateGroupIndexUponUpdating();

	void setUpdateGroupIndexUponUpdating(boolean value);

	void showErrorStartingIndexing(Exception e);

	public static interface Listener {
		void onInit(SearchingServiceConfigurationView view, SearchingServiceConfiguration configuration);
		SearchingServiceConfiguration getConfiguration(SearchingServiceConfigurationView view);
		void onStartIndexing(SearchingServiceConfigurationView view);
	}
}
