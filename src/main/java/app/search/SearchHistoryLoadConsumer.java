/*
 * Fills the search history fragment's trending list from a Retrofit string response. The body is
 * parsed as a JSON object, and its "popular" array is turned into TrendingSearchTerm objects by
 * Gson, using TrendingSearchTypeToken for the generic list type. Each term's search text goes into
 * a SearchHistoryAdapter, which passes item selections to the fragment through
 * SearchItemSelectedRelay. The trending layout is shown only when at least one term was parsed. An
 * unsuccessful response, a parse failure or an empty array hides it.
 */
package app.search;

import android.view.View;

import com.bridania.master.search.SearchHistoryAdapter;
import com.bridania.master.search.SearchHistoryFragment;
import com.bridania.master.search.models.TrendingSearchTerm;
import com.google.gson.Gson;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Response;

public final class SearchHistoryLoadConsumer implements Consumer<Response<String>> {
    public final SearchHistoryFragment fragment;

    public SearchHistoryLoadConsumer(SearchHistoryFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void accept(Response<String> response) {
        if (response.isSuccessful()) {
            ArrayList<TrendingSearchTerm> trendingSearches;
             try {
                 JSONArray trendingSearchArray = new JSONObject(response.body()).getJSONArray("popular");
                 trendingSearches = new Gson().fromJson(trendingSearchArray.toString(), new TrendingSearchTypeToken(fragment).getType());;

             } catch (Exception e) {
                 e.printStackTrace();
                 // Any parse error, such as a body that isn't JSON or has no "popular" array,
                 // falls back to an empty list. The size check below then hides the layout instead
                 // of the call failing.
                 trendingSearches = new ArrayList<>();
             }
             if(trendingSearches.size() > 0) {
                 fragment.trendingLayout.setVisibility(View.VISIBLE);

                 ArrayList<String> trendingStrings = new ArrayList<>();
                 for (TrendingSearchTerm term: trendingSearches){
                     trendingStrings.add(term.getSearchText());
                 }
                 SearchHistoryAdapter adapter = new SearchHistoryAdapter(trendingStrings, new SearchItemSelectedRelay(fragment));

                 fragment.trendingRecyclerView.setAdapter(adapter);

            } else {
                 fragment.trendingLayout.setVisibility(View.GONE);
             }

        } else {
            fragment.trendingLayout.setVisibility(View.GONE);
        }
    }

}
