/*
 * Reuses the ticket screen for car binding: an intent whose URL extra is missing or empty gets the
 * base URL plus html/notOpen.php before super.initVariables() runs.
 */
package com.ixtador.ocs.activity;

import android.text.TextUtils;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;

/**
 * 功能：车辆绑定界面，与卡类查询界面相同，未给出地址时打开notOpen.php
 */
public class CarBindActivity extends TicketActivity {

    @Override
    protected void initVariables() {
        if (TextUtils.isEmpty(getIntent().getStringExtra(getString(R.string.intent_url)))) {
            getIntent().putExtra(getString(R.string.intent_url), OCSApplication.getBaseUrl() + "html/notOpen.php");
        }
        super.initVariables();
    }
}
