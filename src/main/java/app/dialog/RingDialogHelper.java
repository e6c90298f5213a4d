package app.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.media.RingtoneManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import app.audio2.RingtoneList;
import app.media.MediaUtils;

import v89.solvavan.supersound.R;

/**
 * "Set as ringtone" for one audio file: a chooser for the phone ringtone, the notification sound,
 * the alarm sound or a contact's ringtone. The first three need the system "modify settings"
 * access and the last one the contacts permissions; when missing, they are requested with the
 * request code given here, and the choice is carried out when the caller forwards the result.
 */
public class RingDialogHelper {
    private static final int CHOICE_NONE = -1;
    private static final int CHOICE_CONTACT = 3;
    private static final int[] RINGTONE_TYPES = {
            RingtoneManager.TYPE_RINGTONE, RingtoneManager.TYPE_NOTIFICATION, RingtoneManager.TYPE_ALARM
    };
    private static final String[] CONTACT_PERMISSIONS = {
            Manifest.permission.READ_CONTACTS, Manifest.permission.WRITE_CONTACTS
    };

    private final int requestCode;
    private String path;
    private int duration;
    private int pendingChoice = CHOICE_NONE;

    public RingDialogHelper(int requestCode) {
        this.requestCode = requestCode;
    }

    public Dialog createDialog(Activity activity, String path, String title) {
        this.path = path;
        this.duration = (int) MediaUtils.getAudioDuration(path);
        String[] items = {
                activity.getString(R.string.ring_phone),
                activity.getString(R.string.ring_notification),
                activity.getString(R.string.ring_alarm),
                activity.getString(R.string.ringtone_contact)
        };
        return new AlertDialog.Builder(activity)
                .setTitle(title)
                .setItems(items, (dialog, which) -> onChoice(activity, which))
                .setNegativeButton(R.string.cancel, null)
                .create();
    }

    private void onChoice(Activity activity, int choice) {
        if (choice == CHOICE_CONTACT) {
            if (hasContactPermissions(activity)) {
                showContacts(activity);
            } else {
                pendingChoice = choice;
                ActivityCompat.requestPermissions(activity, CONTACT_PERMISSIONS, requestCode);
            }
        } else if (MediaUtils.canWriteSettings(activity)) {
            setDefault(activity, choice);
        } else {
            pendingChoice = choice;
            MediaUtils.requestWriteSettings(activity, requestCode);
        }
    }

    /**
     * Answer to the "modify settings" screen opened for a default sound.
     */
    public void onActivityResult(Activity activity, int code) {
        if (code != requestCode || activity == null || pendingChoice == CHOICE_NONE
                || pendingChoice == CHOICE_CONTACT) {
            return;
        }
        int choice = pendingChoice;
        pendingChoice = CHOICE_NONE;
        if (MediaUtils.canWriteSettings(activity)) {
            setDefault(activity, choice);
        }
    }

    /**
     * Answer to the contacts permission request made for a contact ringtone.
     */
    public void onRequestPermissionsResult(Activity activity, int code) {
        if (code != requestCode || activity == null || pendingChoice != CHOICE_CONTACT) {
            return;
        }
        pendingChoice = CHOICE_NONE;
        if (hasContactPermissions(activity)) {
            showContacts(activity);
        }
    }

    private static boolean hasContactPermissions(Activity activity) {
        for (String permission : CONTACT_PERMISSIONS) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private void showContacts(Activity activity) {
        if (activity instanceof AppCompatActivity) {
            new SelectContactDialog().show((AppCompatActivity) activity, path, duration);
        }
    }

    private void setDefault(Activity activity, int choice) {
        boolean success;
        if (RINGTONE_TYPES[choice] == RingtoneManager.TYPE_RINGTONE) {
            // Through RingtoneList, so its cached default title follows the change.
            success = RingtoneList.getInstance().setDefaultRingtone(activity, path, duration);
        } else {
            success = MediaUtils.setDefaultRingtone(activity, path, duration, RINGTONE_TYPES[choice]);
        }
        MediaUtils.showToastRes(success ? R.string.set_ring_success : R.string.set_ring_fail);
    }
}
