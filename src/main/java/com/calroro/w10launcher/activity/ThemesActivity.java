/*
 * Shows four market tabs (theme, lock screen, apps, games) as ThemeFragment pages in a ViewPager
 * tied to a bottom navigation bar, with an image slider above them. Tapping a navigation item
 * moves the pager to index 0 to 3, and each page change checks the matching menu item and swaps
 * icons so only the current tab shows its active drawable. So the menu item order must match the
 * fragment order from setupViewPager. The first tab comes from the "tab_pos" extra, defaulting to
 * 0, and the slider shows headerObj, which setSlidingView fills in later.
 */
package com.calroro.w10launcher.activity;

import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.calroro.w10launcher.R;
import com.calroro.w10launcher.adapters.SliderAdapter;
import com.calroro.w10launcher.adapters.ThemesPagerAdapter;
import com.calroro.w10launcher.fragment.ThemeFragment;
import com.calroro.w10launcher.model.firebase.FirebaseCommonParams;
import com.calroro.w10launcher.model.firebase.HeaderObj;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.smarteist.autoimageslider.SliderView;

import java.util.ArrayList;

public class ThemesActivity extends AppCompatActivity {

    /**
     * The same object is given to SliderAdapter in onCreate; setSlidingView changes its contents
     * rather than replacing it, so the adapter keeps seeing the current data.
     */
    private HeaderObj headerObj = new HeaderObj();
    private SliderAdapter sliderAdapter;
    private ViewPager viewPager;
    private Menu menu;
    /**
     * The menu item checked at the last page change, so the next change can uncheck it; null until
     * the first change, when item 0 is unchecked instead.
     */
    private MenuItem prevMenuItem;
    private BottomNavigationView navigation;
    /**
     * Maps each of the four menu IDs to a pager index; returning false for any other ID tells
     * BottomNavigationView not to show that item as selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.theme_menu:

                    viewPager.setCurrentItem(0);
                    return true;
                case R.id.lock_screen_menu:

                    viewPager.setCurrentItem(1);
                    return true;
                case R.id.app_menu:

                    viewPager.setCurrentItem(2);
                    return true;
                case R.id.games_menu:

                    viewPager.setCurrentItem(3);
                    return true;
            }
            return false;
        }
    };
    /**
     * All four fragments get url "appMarket" and differ only in "screen"; the order they are added
     * fixes the page indexes 0 theme, 1 lock, 2 apps, 3 games, and pageNo is applied only after
     * the adapter is set.
     */
    private void setupViewPager(ViewPager viewPager, int pageNo) {
        ThemesPagerAdapter adapter = new ThemesPagerAdapter(getSupportFragmentManager());
        Fragment themeFragment = new ThemeFragment();
        Bundle bundle = new Bundle();
        bundle.putString("url", "appMarket");
        bundle.putString("screen", "themeMarket");
        themeFragment.setArguments(bundle);
        adapter.addFragment(themeFragment);


        Fragment lockFragment = new ThemeFragment();
        Bundle lockBundle = new Bundle();
        lockBundle.putString("url", "appMarket");
        lockBundle.putString("screen", "lockMarket");
        lockFragment.setArguments(lockBundle);
        adapter.addFragment(lockFragment);

        Fragment appsFragment = new ThemeFragment();
        Bundle appsBundle = new Bundle();
        appsBundle.putString("url", "appMarket");
        appsBundle.putString("screen", "appsMarket");
        appsFragment.setArguments(appsBundle);
        adapter.addFragment(appsFragment);


        Fragment gamesFragment = new ThemeFragment();
        Bundle gamesBundle = new Bundle();
        gamesBundle.putString("url", "appMarket");
        gamesBundle.putString("screen", "gamesMarket");
        gamesFragment.setArguments(gamesBundle);
        adapter.addFragment(gamesFragment);

        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(pageNo);
    }
    @Override
    public void onBackPressed() {
        // Applying the transition after the back handling gives the closing activity the left
        // slide animation.
        super.onBackPressed();
        //finish animation
        overridePendingTransition(R.anim.anim_left_in,R.anim.anim_left_out);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.theme_activity);
        int tab_no = getIntent().getIntExtra("tab_pos",0);


        SliderView sliderView = findViewById(R.id.imageSlider);
        viewPager = findViewById(R.id.pager);

        navigation = findViewById(R.id.navigation);
        // Turning off icon tinting lets the separate active and normal drawables show in their own
        // colours.
        navigation.setItemIconTintList(null);
        sliderAdapter = new SliderAdapter(this,headerObj);
        sliderView.setSliderAdapter(sliderAdapter);


        // The starting icons mark the theme tab active; the page listener is added before
        // setupViewPager, so a non-zero tab_pos reaches onPageSelected and updates them.
        menu = navigation.getMenu();
        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                if (prevMenuItem != null) {
                    prevMenuItem.setChecked(false);
                } else {
                    navigation.getMenu().getItem(0).setChecked(false);
                }
                Log.d("page", "onPageSelected: " + position);
                // Menu items are looked up by position, which relies on the menu order matching
                // the page order. Example: swiping to page 2 checks item 2 and gives only the apps
                // icon its active drawable.
                navigation.getMenu().getItem(position).setChecked(true);
                prevMenuItem = navigation.getMenu().getItem(position);

                // Each case sets one tab's active icon and the other three to their normal icons.
                switch (position) {
                    case 0:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);

                        break;
                    case 1:
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_active);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);

                        break;
                    case 2:
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_active);
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_normal);

                        break;
                    case 3:
                        menu.findItem(R.id.theme_menu).setIcon(R.drawable.theme_normal);
                        menu.findItem(R.id.app_menu).setIcon(R.drawable.apps_normal);
                        menu.findItem(R.id.lock_screen_menu).setIcon(R.drawable.lock_normal);
                        menu.findItem(R.id.games_menu).setIcon(R.drawable.games_active);
                        break;
                }

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        setupViewPager(viewPager,tab_no);
    }

    /**
     * sliderAdapter is created in onCreate, so this must be called after onCreate has run.
     */
    public void setSlidingView(HeaderObj headerModel){
        // With both base URL and header present, they are copied into the object the slider
        // adapter was given in onCreate; otherwise that object is left with no slides.
        if(headerModel!=null&&headerModel.getBaseUrl()!=null&&headerModel.getHeader()!=null) {
            headerObj.setBaseUrl(headerModel.getBaseUrl());
            headerObj.setHeader(headerModel.getHeader());
        }else{
            // In this branch the earlier base URL is kept and only the slide list is emptied.
            headerObj.setHeader(new ArrayList<FirebaseCommonParams>());
        }

        sliderAdapter.notifyDataSetChanged();
    }
}
