/*
 * RxJava mapping step for a schedule row's add action. Each incoming item, whose value is ignored,
 * triggers onClickAdd on the fragment with the row's schedule and is replaced by an observable
 * that emits a single TRUE.
 */
package app.lineup.artist;

import com.bridania.master.lineup.artist.ArtistDetailFragment;

import io.reactivex.Observable;
import io.reactivex.functions.Function;

public final class ArtistAddFunction implements Function {
    public final ArtistDetailFragment fragment;
    public final ArtistDetailFragment.ScheduleViewHolder holder;

    public ArtistAddFunction(ArtistDetailFragment artistDetailFragment, ArtistDetailFragment.ScheduleViewHolder scheduleViewHolder) {
        this.fragment = artistDetailFragment;
        this.holder = scheduleViewHolder;
    }

    @Override
    public final Object apply(Object obj) {
        this.fragment.onClickAdd(this.holder.schedule);
        // The add has already run by the time this observable is returned, before anything
        // subscribes to it.
        return Observable.just(Boolean.TRUE);
    }
}
