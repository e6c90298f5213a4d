/*
 * Row model: type selects the holder, text fills text rows, and audio holds the contact.
 */
package app.ringtone.list;

import app.audio2.RingtoneList;

public class ListItem {
    public static final int TYPE_DEFAULT = 3;
    public static final int TYPE_CONTACTS = 1;

    public int type;
    public String text;
    public RingtoneList.Contact audio;
}
