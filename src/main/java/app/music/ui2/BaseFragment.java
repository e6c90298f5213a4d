package app.music.ui2;

import androidx.fragment.app.Fragment;

/**
 * Shared base for the fragments in this package; it currently adds nothing to Fragment.
 */
public class BaseFragment extends Fragment {
}
