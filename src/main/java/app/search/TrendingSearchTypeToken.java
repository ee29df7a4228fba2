/*
 * Gson type token that captures the generic type List<TrendingSearchTerm>, which a plain class
 * literal can't express because of type erasure.
 */
package app.search;

import com.bridania.master.search.SearchHistoryFragment;
import com.bridania.master.search.models.TrendingSearchTerm;
import com.google.gson.reflect.TypeToken;

import java.util.List;

public class TrendingSearchTypeToken extends TypeToken<List<TrendingSearchTerm>>{

    public TrendingSearchTypeToken(SearchHistoryFragment fragment) {
    }
}
