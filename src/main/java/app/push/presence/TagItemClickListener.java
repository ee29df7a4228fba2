/*
 * Tag item click callback that makes the fragment recompute its tag state through refreshTagState;
 * the clicked item itself is not passed along.
 */
package app.push.presence;

import com.bridania.master.push.PushTagSelectionFragment;

public class TagItemClickListener implements PushTagSelectionFragment.OnTagItemClick {

    public final PushTagSelectionFragment fragment;

    public TagItemClickListener(PushTagSelectionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick() {
        fragment.refreshTagState();
    }
}
