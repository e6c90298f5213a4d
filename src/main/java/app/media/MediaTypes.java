/*
 * Looks up the extension in the platform MIME table, falls back to the audio and video extension
 * lists of MediaUtils, and sorts the result into one of three type codes by its MIME prefix.
 */
package app.media;

import android.webkit.MimeTypeMap;

import java.util.Locale;

/** Tells a file's media kind from its extension. */
final class MediaTypes {

    static final int TYPE_AUDIO = 1;
    static final int TYPE_VIDEO = 2;
    static final int TYPE_IMAGE = 3;

    static final class MediaInfo {
        final int type;
        final String mimeType;

        MediaInfo(int type, String mimeType) {
            this.type = type;
            this.mimeType = mimeType;
        }
    }

    private MediaTypes() {
    }

    /** Null when the path has no extension or the extension is not audio, video or image. */
    static MediaInfo getMediaInfo(String path) {
        if (path == null) return null;
        int dot = path.lastIndexOf('.');
        // A dot before the last slash lies in a folder name, so "/a.b/file" returns null.
        if (dot < 0 || dot < path.lastIndexOf('/')) return null;
        // Locale.ROOT keeps lowercasing independent of the default locale, which
        // MediaUtils.updateContextLocale can change.
        String ext = path.substring(dot + 1).toLowerCase(Locale.ROOT);
        String mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        if (mime == null) {
            // Types the platform table may lack.
            if (MediaUtils.hasAudioExtension("." + ext)) mime = "audio/" + ext;
            else if (MediaUtils.hasVideoExtension("." + ext)) mime = "video/" + ext;
            else return null;
        }
        // For example "clip.mp3" maps to "audio/mpeg" and gives TYPE_AUDIO; any other prefix, such
        // as "text/", returns null.
        if (mime.startsWith("audio/")) return new MediaInfo(TYPE_AUDIO, mime);
        if (mime.startsWith("video/")) return new MediaInfo(TYPE_VIDEO, mime);
        if (mime.startsWith("image/")) return new MediaInfo(TYPE_IMAGE, mime);
        return null;
    }

    static boolean isAudioType(int type) {
        return type == TYPE_AUDIO;
    }

    static boolean isVideoType(int type) {
        return type == TYPE_VIDEO;
    }

    static boolean isImageType(int type) {
        return type == TYPE_IMAGE;
    }
}
