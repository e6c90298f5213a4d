package com.solvavan.supersound;

/**
 * Gives a contact its own ringtone (Tools grid entry 19). Stand-in: the screen is a later job, so
 * it shows an empty screen with its title.
 */
public class ContactRingtoneActivity extends BaseActivity {
}
