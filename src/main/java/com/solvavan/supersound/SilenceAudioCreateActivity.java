package com.solvavan.supersound;

/**
 * Creates a silent audio clip (Tools grid entry 17). Stand-in: the screen is a later job, so it
 * shows an empty screen with its title.
 */
public class SilenceAudioCreateActivity extends BaseActivity {
}
