package app.lineup.search;

import com.bridania.master.lineup.whenwhere.WhereFragment;

import io.reactivex.functions.Function;

public final class WhereTextMapper implements Function {
    public static final WhereTextMapper instance = new WhereTextMapper();

    @Override
    public final Object apply(Object o) {
        CharSequence text = (CharSequence) o;
        String tag = WhereFragment.TAG;
        // Turns the typed CharSequence into the String the Where search consumer casts to.
        return text.toString();
    }
}
