package com.solrerex.fragment;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioGroup;

import com.solrerex.R;
import com.solrerex.fragment.subfragment.HomeFragment;
import com.solrerex.fragment.subfragment.SetFragment;
import com.solrerex.helper.Constants;

/**
 * Body of TabActivity: Home and Settings tabs at the bottom, the chosen tab's fragment in
 * radio_content. Both fragments are kept once made and only shown or hidden, so their receivers
 * stay registered.
 */
public class RadioFragment extends Fragment implements RadioGroup.OnCheckedChangeListener {
    private Fragment home, set;

    public static RadioFragment newInstance(String args) {
        RadioFragment radioFragment = new RadioFragment();
        Bundle bundle = new Bundle();
        bundle.putString(Constants.ARGS, args);
        radioFragment.setArguments(bundle);
        return radioFragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.radio_fragment, container, false);
        RadioGroup group = (RadioGroup) v.findViewById(R.id.radio_group);
        group.check(R.id.radio_home);
        group.setOnCheckedChangeListener(this);
        onCheckedChanged(group, R.id.radio_home);
        return v;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        boolean homeTab = checkedId != R.id.radio_set;
        String args = getArguments() != null ? getArguments().getString(Constants.ARGS) : null;
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        Fragment shown = homeTab ? home : set, hidden = homeTab ? set : home;
        if (shown == null) {
            shown = homeTab ? (home = HomeFragment.newInstance(args)) : (set = SetFragment.newInstance(args));
            ft.add(R.id.radio_content, shown);
        } else {
            ft.show(shown);
        }
        if (hidden != null) ft.hide(hidden);
        ft.commit();
    }
}
