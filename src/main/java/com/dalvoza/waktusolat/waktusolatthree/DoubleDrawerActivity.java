package com.dalvoza.waktusolat.waktusolatthree;

import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.widget.ListView;

/**
 * An activity with a drawer on each side: the zones on the left, the menu on the right.
 */
public class DoubleDrawerActivity extends FragmentActivity {
    protected DrawerLayout mDrawerLayout;
    protected ListView mDrawerList;
    protected ListView mDrawerListRight;
}
