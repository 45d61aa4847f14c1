/*
 * Shows a form fragment for a custom login or signup control, opened with forward navigation and
 * default actions in its arguments. It listens on the EventBus only between onResume and onPause.
 * When the user info changes, it clears the fragment back stack, unless the login is anonymous and
 * the app module says the app should reload. The control id lives in a field set by create and is
 * written to saved state, so it survives recreation.
 */
package com.solrafen.snappii.ui.fragments;

import android.app.FragmentManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.solrafen.snappii.SnappiiApplication;
import com.solrafen.snappii.application.BusMessages$UserInfoChanged;
import com.solrafen.snappii.common.UserActivitySender;
import com.solrafen.snappii.navigation.Direction;
import com.solrafen.snappii.navigation.NavigationAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class CustomLoginSignupFormFragment extends FormFragment {

    private String controlId;

	/**
	 * Stores the id in the field and also in the arguments under the key controlId.
	 */
	public static CustomLoginSignupFormFragment create(String controlId){
		CustomLoginSignupFormFragment fragment = new CustomLoginSignupFormFragment();
        fragment.controlId = controlId;
		Bundle arguments = new Bundle();
		arguments.putSerializable("action_from", NavigationAction.DEFAULT);
		arguments.putSerializable("action_to", NavigationAction.DEFAULT);
		arguments.putSerializable("navigationDirection", Direction.FORWARD);
		arguments.putString("controlId", controlId);
		fragment.setArguments(arguments);

        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Turns on the action bar's up arrow through the app's action bar presenter once the
        // activity exists.
        SnappiiApplication.getInstance().getAppModule().getActionBarPresenter().setDisplayHomeAsUpEnabled(getActivity(), true);

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = super.onCreateView(inflater, container, savedInstanceState);

		if (view != null) {
			view.setBackgroundColor(SnappiiApplication.getAppTheme().getBackgroundColor());
		}

		// A recreated instance is built without create, so its field starts null. The id is
		// restored from saved state before being reported below.
		if(savedInstanceState != null && savedInstanceState.containsKey("CustomLoginFormControlId")) {
			controlId = savedInstanceState.getString("CustomLoginFormControlId");
		}

		UserActivitySender.sendActivity("Custom login from settings", controlId);

		return view;
	}

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(final BusMessages$UserInfoChanged event) {
        // For an anonymous login that the app module says should cause a reload, the back stack is
        // left untouched.
        if (event.loginInfo.isAnonymous()) {
            if (SnappiiApplication.getInstance().getAppModule().shouldReloadAfterLoginChange(event.loginInfo)) {
                return;
            }
        }
        FragmentManager fragmentManager = getActivity().getFragmentManager();
        // Popping inclusively up to the first entry's name empties the whole back stack. With no
        // entries, the plain popBackStack below has nothing to pop.
        if (fragmentManager.getBackStackEntryCount() > 0) {
            fragmentManager.popBackStack(fragmentManager.getBackStackEntryAt(0).getName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        } else {
            fragmentManager.popBackStack();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering here pairs with registering in onResume, so events arrive only while the
        // fragment is resumed and it is never registered twice.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventBus.getDefault().register(this);
    }

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

		outState.putString("CustomLoginFormControlId", controlId);
	}
}
