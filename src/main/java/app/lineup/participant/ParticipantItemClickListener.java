/*
 * Passes the row id of a tapped participant list item, not its position, to the fragment's
 * mCallback, so what arrives is whatever id the list's adapter gives that row.
 */
package app.lineup.participant;

import android.view.View;
import android.widget.AdapterView;

import com.bridania.master.lineup.participant.ParticipantsFragment;

public final class ParticipantItemClickListener implements AdapterView.OnItemClickListener {
    public final ParticipantsFragment fragment;

    public ParticipantItemClickListener(ParticipantsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        fragment.mCallback.onClickParticipant(id);
    }
}
