package com.bridania.master.modelcore.dataset;

/**
 * Loaders either reuse an already loaded set through onReady or build one with load or reload.
 */
public interface DataSet{

	public interface DataSetLoader{
		/**
		 * Use the data set that has already been loaded
		 */
		public void onReady(DataSet dataSet);

		/**
		 * Load the data set
		 */
		public DataSet load();

		/**
		 * Reload the already-loaded data set
		 */
		public DataSet reload(DataSet currentDataSet);

		/**
		 * Process extra objects for this data set
		 */
		public void process(DataSet dataSet, Object object);

	}

}
