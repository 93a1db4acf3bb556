/*
 * Reuses the ticket screen for appointments: an intent whose URL extra is missing or empty gets
 * the base URL plus html/Appointment.php before super.initVariables() runs.
 */
package com.ixtador.ocs.activity;

import android.text.TextUtils;

import com.ixtador.ocs.OCSApplication;
import com.ixtador.ocs.R;

/**
 * 功能：预约查询界面，与卡类查询界面相同，未给出地址时打开Appointment.php
 */
public class AppointmentActivity extends TicketActivity {

    @Override
    protected void initVariables() {
        if (TextUtils.isEmpty(getIntent().getStringExtra(getString(R.string.intent_url)))) {
            getIntent().putExtra(getString(R.string.intent_url), OCSApplication.getBaseUrl() + "html/Appointment.php");
        }
        super.initVariables();
    }
}
