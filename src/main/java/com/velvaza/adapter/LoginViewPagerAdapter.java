/*
 * Supplies the two login tabs: a QR code page and a domain ID page. getCount fixes the count at
 * two, so the default branches in getItem and getPageTitle are reached only for other positions.
 */
package com.velvaza.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.velvaza.fragments.QRCodeFragment;
import com.velvaza.fragments.UserIDFragment;

public class LoginViewPagerAdapter extends FragmentPagerAdapter {


    public LoginViewPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {


        // Builds a new fragment on each call. FragmentPagerAdapter calls this only when it has no
        // fragment for the position yet.
        switch (position) {
            case 0:

                return new QRCodeFragment();
            case 1:

                return new UserIDFragment();

            default:

                return new QRCodeFragment();
        }

    }


    @Override
    public CharSequence getPageTitle(int position) {
        super.getPageTitle(position);

        switch(position){
            case 0 :
                return "QR Code";
            case 1 :
                return "Domain ID";
        }

        return "Domain ID";
    }

    @Override
    public int getCount() {
        return 2;
    }

}
