package com.lormebex.sdk.ui.base;

import android.support.v4.app.Fragment;

/**
 * Base of the SDK's account screens.
 */
public class BaseFragment extends Fragment {
}
