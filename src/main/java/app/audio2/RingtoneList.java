/*
 * Builds the contact list for the ringtone screen as a single LiveData of list items. load creates
 * the backing list and registers for bus event 0. onMessage then queries the contacts, groups them
 * by the first letter of a phonetic or pinyin sort key, and posts the list. Setting a contact or
 * default ringtone updates the affected fields and posts the same list again so observers refresh.
 */
package app.audio2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.TextUtils;

import androidx.lifecycle.LiveData;

import com.solvavan.supersound.App;

import app.download.EventBus;
import app.media.MediaUtils;
import app.media.PhoneticNames;
import app.media.PinyinHelper;
import app.ringtone.list.ListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.TreeMap;

public class RingtoneList extends LiveData<ArrayList<ListItem>> implements EventBus.Callback {
    private ArrayList<ListItem> items;
    private String defaultRingtoneTitle;
    private Uri defaultRingtoneUri;

    private RingtoneList() {
    }
    public static class Contact {
        public String ringtoneUri;
        public String name;
        public String id;
        public String photoUri;
        public String ringtoneTitle;
        public String sortKey;
    }

    private static class InstanceHolder {
        private static final RingtoneList instance = new RingtoneList();
    }

    public static RingtoneList getInstance() {
        return InstanceHolder.instance;
    }

    private void sortItems(ArrayList<ListItem> items) {
        if(items == null) {
            return;
        }
        Collections.sort(items, (ListItem a, ListItem b) -> compareItems(a, b));
    }

    /**
     * Uses the platform phonetic name on Android Q and later. If that is null or throws, it joins
     * the pinyin token texts, and with no tokens it uses the raw name.
     */
    private String getSortKey(String name) {
        String key = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                key = PhoneticNames.getInstance().getPhonetic(name);
            }
        } catch (Exception e) {
            // fall back to pinyin below
        }
        if(key == null) {
            ArrayList<PinyinHelper.Token> pList = PinyinHelper.getInstance().getTokens(name);
            if(!pList.isEmpty()) {
                StringBuilder sb = new StringBuilder();
                for (PinyinHelper.Token t: pList) {
                    sb.append(t.text);
                }
                key = sb.toString();
            } else {
                key = name;
            }
        }
        return key;
    }

    /**
     * Null items sort after all others, and the rest compare by sort key.
     */
    private static int compareItems(ListItem a, ListItem b) {
        if(a == null && b == null) {
            return 0;
        } else if(a == null) {
            return 1;
        } else if(b == null) {
            return -1;
        }
        return a.audio.sortKey.compareTo(b.audio.sortKey);
    }

    private void addToIndex(TreeMap<String, ArrayList<ListItem>> indexMap, Contact song) {
        // The bucket is the uppercased first character of the sort key. Starred contacts have the
        // key "STARRED", so they land in the "S" bucket and sort among the names there.
        String charAt = song.sortKey.substring(0, 1);
        charAt = charAt.toUpperCase();
        ArrayList<ListItem> items = indexMap.get(charAt);
        if(items == null) {
            items = new ArrayList<>();
            indexMap.put(charAt, items);
        }
        ListItem item1 = new ListItem();
        item1.type = ListItem.TYPE_CONTACTS;
        item1.text = charAt;
        item1.audio = song;
        items.add(item1);
    }

    private void loadContacts() {
        Context ctx = App.getContext();
        ContentResolver cr = ctx.getContentResolver();
        // Display names come back in localized collation order, and rows with an empty name are
        // skipped.
        Cursor cursor = cr.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED");
        if(cursor == null) {
            return;
        }
        String title, photoUri, ringUri;
        ArrayList<ListItem> contacts = new ArrayList<>();
        TreeMap<String, ArrayList<ListItem>> indexMap = new TreeMap<>();
        try {
        while ((cursor.moveToNext())) {
            String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
            if(TextUtils.isEmpty(name)) {
                continue;
            }
            String id = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts._ID));
            photoUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));
            ringUri = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.CUSTOM_RINGTONE));
            Contact song = new Contact();
            song.id = id;
            song.name = name;
            song.photoUri = photoUri;
            song.ringtoneUri = ringUri;
            // The ringtone title is only filled when the contact has a custom ringtone that
            // RingtoneManager can resolve.
            if(!TextUtils.isEmpty(ringUri)) {
                Ringtone ringtone = RingtoneManager.getRingtone(App.getContext(), Uri.parse(ringUri));
                if(ringtone != null) {
                    title = ringtone.getTitle(App.getContext());
                    song.ringtoneTitle = title;
                }
            }
            int starred = cursor.getInt(cursor.getColumnIndex(ContactsContract.Contacts.STARRED));
            if(starred == 1) {
                song.sortKey = "STARRED";
            } else {
                song.sortKey = getSortKey(song.name);
            }
            addToIndex(indexMap, song);
        }

        } finally {
            cursor.close();
        }
        // The resulting layout is one TYPE_DEFAULT entry for the phone's default ringtone, then,
        // per bucket in TreeMap key order, a type 0 header holding the letter followed by that
        // bucket's sorted contacts.
        ListItem item1 = new ListItem();
        item1.type = ListItem.TYPE_DEFAULT;
        item1.audio = new Contact();
        contacts.add(item1);

        for (String key: indexMap.keySet()) {
            item1 = new ListItem();
            item1.type = 0;
            item1.text = key;
            contacts.add(item1);
            ArrayList<ListItem> list = indexMap.get(key);
            if(list != null) {
                sortItems(list);
                contacts.addAll(list);
            }
        }

        // Appends to items, so load must have created the list before the bus event arrives.
        items.addAll(contacts);
    }

    public void load() {
        // The null check makes registration happen only once for the singleton.
        if(items == null) {
            items = new ArrayList<>();
            EventBus.register(this, 0);
        }
    }

    @Override
    public void onMessage(int eventType, int event, int arg, Object data) {
        if(eventType == 0) {
            loadContacts();
            postValue(items);
        }
    }

    public List<ListItem> getItems() {
        return items;
    }

    public String getDefaultRingtoneTitle() {
        // The lookup is cached. A null default URI leaves the title null, so the next call tries
        // again. getDefaultRingtoneUri is only filled after this method has run.
        if(defaultRingtoneTitle == null) {
            defaultRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(App.getContext(), RingtoneManager.TYPE_RINGTONE);
            if(defaultRingtoneUri != null) {
                defaultRingtoneTitle = RingtoneManager.getRingtone(App.getContext(), defaultRingtoneUri).getTitle(App.getContext());
            }
        }
        return defaultRingtoneTitle;
    }

    public Uri getDefaultRingtoneUri() {
        return defaultRingtoneUri;
    }

    /**
     * The default entry is routed to setDefaultRingtone. For a contact, the new URI and title are
     * written into its item, and the same list is posted again.
     */
    public boolean setRingtone(Context ctx, String realPath, int duration, ListItem item) {
        if(item.type == ListItem.TYPE_DEFAULT) {
            return setDefaultRingtone(ctx, realPath, duration);
        }
        Uri uri =  MediaUtils.setContactRingtone(ctx, realPath, duration, item.audio.id);
        if(uri == null) {
            return false;
        }
        item.audio.ringtoneUri = uri.toString();
        Ringtone ringtone = RingtoneManager.getRingtone(ctx, uri);
        item.audio.ringtoneTitle = ringtone.getTitle(ctx);
        postValue(items);
        return true;
    }

    public boolean setDefaultRingtone(Context ctx, String realPath, int duration) {
        boolean ret = MediaUtils.setDefaultRingtone(ctx, realPath, duration, RingtoneManager.TYPE_RINGTONE);
        if(ret) {
            // The cached title is cleared and reloaded only when the list was loaded.
            if(items != null) {
                defaultRingtoneTitle = null;
                getDefaultRingtoneTitle();
                postValue(items);
            }
            return true;
        }
        return false;
    }
}
