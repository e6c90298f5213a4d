package app.music.ui2;

import androidx.fragment.app.Fragment;

/**
 * Shared base for the app's fragments.
 */
public class BaseFragment extends Fragment {
    /**
     * Called by the host activity when back is pressed; true means the fragment handled it.
     */
    public boolean onBackPressed() {
        return false;
    }
}
