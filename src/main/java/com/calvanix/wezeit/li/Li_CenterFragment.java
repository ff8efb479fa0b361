/*
 * Inflates the li_fragment_center layout and returns it unchanged, with no listeners or state.
 */
package com.calvanix.wezeit.li;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.calvanix.wezeit.R;

public class Li_CenterFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the framework attaches the returned view to the container
        // itself.
        View view = inflater.inflate(R.layout.li_fragment_center, container, false);

        return view;
    }
}
