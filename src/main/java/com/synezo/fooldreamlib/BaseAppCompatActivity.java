/*
 * Base activity that sets up a toolbar as the support action bar. The four protected overloads
 * fill in flags and placeholders (menu -1, drawer null) and all call one private method. That
 * method finds the toolbar by resource name and sets a white title. It can also inflate a menu,
 * enable the back arrow and wire up a drawer toggle. Call it only after the content view is set,
 * since findViewById has to find the toolbar.
 */
package com.synezo.fooldreamlib;

import android.graphics.Color;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;

public class BaseAppCompatActivity extends AppCompatActivity {

    protected void initToolbar(int title, boolean isShowBackIcon) {
        initToolbar(title, isShowBackIcon, false, -1, false, null);
    }

    protected void initToolbar(int title, boolean isShowBackIcon, int menu) {
        initToolbar(title, isShowBackIcon, true, menu, false, null);
    }

    protected void initToolbar(int title, boolean isShowBackIcon, DrawerLayout drawerLayout) {
        initToolbar(title, isShowBackIcon, false, -1, true, drawerLayout);
    }

    protected void initToolbar(int title, boolean isShowBackIcon, int menu, DrawerLayout drawerLayout) {
        initToolbar(title, isShowBackIcon, true, menu, true, drawerLayout);
    }

    private void initToolbar(int title, boolean isShowBackIcon, boolean isShowMenu, int menu, boolean isInitDrawerLayout, DrawerLayout drawerLayout) {
        // The layout must contain a view whose id is named "toolbar". getIdentifier answers 0 for a
        // name it does not know.
        int toolbarResId = GetResource.getIdResId("toolbar");
        if (toolbarResId == 0) {
            throw new RuntimeException("toolbarResId is null，需要toolbar");
        }

        Toolbar toolbar = (Toolbar) findViewById(toolbarResId);
        // title is a string resource id and goes to setTitle(int).
        toolbar.setTitle(title);
        toolbar.setTitleTextColor(Color.WHITE);

        // menu is read only when a menu overload sets isShowMenu, so the -1 placeholder is never
        // inflated.
        if (isShowMenu)
            toolbar.inflateMenu(menu);

        // The toolbar has to become the support action bar first; getSupportActionBar below then
        // returns it.
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            if (isShowBackIcon) {
                getSupportActionBar().setDisplayHomeAsUpEnabled(true);
                getSupportActionBar().setHomeButtonEnabled(true);
            }
        }

        if (isInitDrawerLayout) {
            // One string resource serves as both the open and the close accessibility text; the
            // overridden callbacks only call super.
            ActionBarDrawerToggle drawerToggle = new ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.synezo_done, R.string.synezo_done) {
                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                }

                @Override
                public void onDrawerClosed(View drawerView) {
                    super.onDrawerClosed(drawerView);
                }
            };
            // syncState matches the toggle icon to the drawer's current open or closed state, and
            // registering the toggle as a listener keeps the icon in step as the drawer moves.
            drawerToggle.syncState();
            drawerLayout.addDrawerListener(drawerToggle);
        }
    }

}
