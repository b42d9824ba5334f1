/*
 * Base for settings screens that sets the host activity's title from the subclass's string
 * resource each time the fragment resumes.
 */
package com.welrovan.smart.android.beta.settings.ui;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

public abstract class BaseSettingFragment extends Fragment {

    public abstract int getTitleRes();

    @Override
    public void onResume() {
        super.onResume();
        FragmentActivity activity = getActivity();
        // Skips when the fragment is detached or has no view.
        if (activity != null && getView() != null) {
            activity.setTitle(getTitleRes());
        }
    }
}
