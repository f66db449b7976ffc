package com.driver.jugnoopros.structure;

import android.support.v4.app.Fragment;

/**
 * Base of the launch screen's fragments.
 */
public class BaseFragmentX extends Fragment {
}
