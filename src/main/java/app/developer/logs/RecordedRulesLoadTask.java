/*
 * Loads all recorded rules off the main thread and shows them in the logs fragment. doInBackground
 * reads the list from the DAO. onPostExecute, which AsyncTask runs on the UI thread, replaces the
 * adapter data, notifies the adapter and refreshes the count label.
 */
package app.developer.logs;

import android.os.AsyncTask;
import android.widget.TextView;

import com.bridania.master.developer.DeveloperViewLogsFragment;
import com.bridania.master.developer.RecordedRuleObject;
import com.bridania.master.developer.RecordedRuleObjectDao;

import java.util.List;

public class RecordedRulesLoadTask extends AsyncTask{
    public final DeveloperViewLogsFragment fragment;

    public RecordedRulesLoadTask(DeveloperViewLogsFragment fragment){
        this.fragment = fragment;
    }
    @Override
    public Object doInBackground(Object[] params) {

        List<RecordedRuleObject> rules = RecordedRuleObjectDao.getAll();
        return rules;
    }

    @Override
    public void onPostExecute(Object rules) {
        List ruleList = (List) rules;
        super.onPostExecute(ruleList);
        // An empty result leaves the adapter and the count label as they were, so rules shown
        // before stay visible.
        if(ruleList.size() > 0) {
            fragment.adapter.updateData(ruleList);
            fragment.adapter.notifyDataSetChanged();

            TextView logCountView = fragment.logCountView;
            // The count view may be null, so the label is set only when it exists, using the
            // adapter's count after the update.
            if(logCountView != null) {
                logCountView.setText("" + fragment.adapter.getItemCount());
            }
        }
    }

}
