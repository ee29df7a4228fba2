/*
 * Turns a fetched reaction into a News row in the active app's database and shows a notification
 * for it. The source passed to the constructor is kept but not read here.
 */
package proximity;

import android.content.ContentValues;

import com.bridania.master.database.DatabaseFactory;
import com.bridania.master.model.News;
import com.bridania.master.modelcore.ModelCore;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.proximity.ProximityManager;
import com.bridania.master.proximity.models.Reaction;
import com.bridania.master.proximity.network.ProximityClient;
import com.bridania.master.util.TimeUtils;

public final class ReactionSaveCallback implements ProximityClient.LiveMsgRetrieverCallback {
    public final String source;

    public ReactionSaveCallback(String source) {
        this.source = source;
    }

    @Override
    public void onFailure() {

    }

    @Override
    public void onSuccess(Reaction reaction) {
        // Nothing is stored for a null reaction or one whose plain message is the literal text
        // "null".
        if (reaction == null || reaction.plainMessage.equals("null")) {
            return;
        }

        // The row id is the current time plus the reaction id, so a time of 1000 and a reaction id
        // of 5 give 1005.
        long newsId = TimeUtils.getCurrentTime()+reaction.id;
        int activeAppId = PreferencesFactory.getGlobalPreferences().getActiveAppId();

        // The current time is read twice more, once for each of two time arguments. The feed type
        // id comes from the active app's preferences.
        News news = new News(
                newsId, reaction.plainMessage, reaction.richMessage, TimeUtils.getCurrentTime(), TimeUtils.getCurrentTime(),
                PreferencesFactory.getActiveAppPreferences().getOnSiteFeedTypeId(), "");

        // The row is persisted under News.LOADER's table and id column names in the database of
        // the app that is active at this moment.
        ModelCore.getCore().persistData(DatabaseFactory.getAppDatabase(activeAppId),
                News.LOADER.getTableName(),
                News.LOADER.getIdColumnName(), news.getContentValues(new ContentValues()));

        // The notification gets the same newsId that was just stored, linking it to the saved row.
        ProximityManager.showReactionNotification(newsId, reaction.plainMessage, activeAppId);
    }
}
