/*
 * When run, hands a loaded DataSet to the loader held by the request task, packaging the call as a
 * Runnable so it can run later or on another thread.
 */
package app.modelcore.load;

import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.modelcore.dataset.DataSet;

public class DataSetReadyRunnable implements Runnable {
    public final DataSet dataSet;
    public final ModelCore.RequestDataSetTask listener;

    public DataSetReadyRunnable(ModelCore.RequestDataSetTask requestDataSetListener, DataSet dataSet) {
        this.listener = requestDataSetListener;
        this.dataSet = dataSet;
    }

    @Override
    public void run() {
        listener.loader.onReady(dataSet);
    }
}
