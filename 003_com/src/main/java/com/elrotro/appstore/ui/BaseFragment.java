/*
 * Empty subclass of the platform Fragment that adds no behaviour.
 */
package com.elrotro.appstore.ui;

import android.app.Fragment;

public class BaseFragment extends Fragment
{
}
