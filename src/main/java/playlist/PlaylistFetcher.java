/*
 * Loads a playlist JSON file and parses it into a PlaylistList, as a Callable for whichever
 * scheduler runs it. The file is described by an AssetFile that carries a best-match language, the
 * same folder name for assets and S3, and the active app id. FileFetcher turns this into JSON
 * text. The text must be an object with a "url" string and a "playlists" array whose entries each
 * have "uri", "image" and "title" strings.
 */
package playlist;

import android.content.Context;

import com.bridania.master.filefetcher.AssetFile;
import com.bridania.master.filefetcher.FileFetcher;
import com.bridania.master.playlist.PlaylistListViewModel;
import com.bridania.master.playlist.model.PlaylistItem;
import com.bridania.master.playlist.model.PlaylistList;
import com.bridania.master.preferences.PreferencesFactory;
import com.bridania.master.util.LanguageUtils;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.json.JSONArray;
import org.json.JSONObject;

public final class PlaylistFetcher implements Callable {
    public final PlaylistListViewModel viewModel;
    public final Context context;
    public final String fileName;

    public PlaylistFetcher(PlaylistListViewModel viewModel, Context context, String fileName) {
        this.viewModel = viewModel;
        this.context = context;
        this.fileName = fileName;
    }

    @Override
    public final Object call() {
        // The list is created before the try, so a list is returned even when loading or parsing
        // fails. A failure after the url is read leaves the url set but setPlaylists never called.
        PlaylistList list = new PlaylistList();
        try {
            AssetFile file = new AssetFile();
            file.setFileName(fileName);
            file.setLanguageCode(LanguageUtils.getBestMatchLanguage());
            file.setAssetsFolder("spotify_playlists");
            file.setS3FolderName("spotify_playlists");
            file.setAppId(PreferencesFactory.getActiveAppPreferences().getAppId());
            // Text that is not valid JSON throws here and ends in the catch below, which returns
            // the empty list.
            JSONObject object = new JSONObject(FileFetcher.getJsonFile(context, file));
            list.setUrl(object.getString("url"));
            JSONArray jsonArray = object.getJSONArray("playlists");
            ArrayList<PlaylistItem> items = new ArrayList<>();
            // Each field is read with getString, which throws on a missing key and aborts the
            // whole list. For example, if the third entry has no "title", none of the items
            // already parsed are kept.
            for (int i = 0; i < jsonArray.length(); i++) {
                PlaylistItem item = new PlaylistItem();
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                item.setUri(jsonObject.getString("uri"));
                item.setImageUrl(jsonObject.getString("image"));
                item.setTitle(jsonObject.getString("title"));
                items.add(item);
            }
            list.setPlaylists(items);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return list;
    }
}
