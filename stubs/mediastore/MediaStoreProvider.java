/*
 * Stand-in for the device's MediaStore provider (authority "media"), which Robolectric, the host
 * here, does not have. One SQLite table per media kind (content://media/external/images/media and
 * content://media/external/video/media) with real query, insert, update and delete on the caller's
 * selection and arguments. Like the device's provider, an insert fills the columns it is not given
 * from the file itself (title, dates, folder name and id, mime type, orientation of a JPEG,
 * duration and resolution of an MP4), and scan() does what the device's media scanner does: a row
 * for each image and video file found under a folder. The start example and the tests register it
 * with Robolectric.setupContentProvider(MediaStoreProvider.class, "media").
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Locale;

public class MediaStoreProvider extends ContentProvider {

    private static final String[] IMAGE_TYPES = {"jpg", "image/jpeg", "jpeg", "image/jpeg", "png", "image/png",
            "gif", "image/gif", "webp", "image/webp", "bmp", "image/bmp"};
    private static final String[] VIDEO_TYPES = {"mp4", "video/mp4", "3gp", "video/3gpp", "mkv", "video/x-matroska",
            "webm", "video/webm", "mov", "video/quicktime", "avi", "video/avi"};

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String table : new String[]{"images", "video"}) {
            db.execSQL("CREATE TABLE " + table + " (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT,"
                    + " datetaken INTEGER, date_added INTEGER, date_modified INTEGER, bucket_display_name TEXT,"
                    + " bucket_id TEXT, mime_type TEXT, orientation INTEGER, duration INTEGER, resolution TEXT)");
        }
        return true;
    }

    /** content://media/external/images/media -> "images", content://media/external/video/media -> "video" */
    private static String table(Uri uri) {
        // Only the second path segment is read, so the volume is ignored. Audio and other kinds
        // throw, where the device's provider serves them. An id appended to the uri is ignored
        // too, so query, update and delete reach every row their selection matches rather than
        // that one row.
        String kind = uri.getPathSegments().size() > 1 ? uri.getPathSegments().get(1) : "";
        if (kind.equals("images") || kind.equals("video")) {
            return kind;
        }
        throw new IllegalArgumentException("Unknown media uri " + uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return db.query(table(uri), projection, selection, selectionArgs, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        ContentValues row = describe(new File(values.getAsString(MediaStore.MediaColumns.DATA)), table.equals("video"));
        row.putAll(values);
        return ContentUris.withAppendedId(uri, db.insert(table, null, row));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return db.update(table(uri), values, selection, selectionArgs);
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return db.delete(table(uri), selection, selectionArgs);
    }

    @Override
    public String getType(Uri uri) {
        // Always null here, while the device's provider gives a MIME type for its media uris.
        return null;
    }

    /** Adds a row for every image and video file under folder, as the media scanner would. */
    public static void scan(ContentResolver resolver, File folder) {
        // Unlike the device's scanner, this also scans folders holding a .nomedia file.
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scan(resolver, file);
                continue;
            }
            ContentValues values = new ContentValues();
            values.put(MediaStore.MediaColumns.DATA, file.getPath());
            if (mimeType(IMAGE_TYPES, file) != null) {
                resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
            } else if (mimeType(VIDEO_TYPES, file) != null) {
                resolver.insert(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, values);
            }
        }
    }

    private static String mimeType(String[] types, File file) {
        String name = file.getName().toLowerCase(Locale.ROOT);
        String extension = name.substring(name.lastIndexOf('.') + 1);
        for (int i = 0; i < types.length; i += 2) {
            if (types[i].equals(extension)) {
                return types[i + 1];
            }
        }
        return null;
    }

    /** The columns that the device's provider reads off a file. */
    private static ContentValues describe(File file, boolean video) {
        ContentValues row = new ContentValues();
        String name = file.getName();
        File folder = file.getParentFile();
        row.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
        // Uses the file's modification time in ms, where the device's provider prefers a photo's
        // EXIF date.
        row.put("datetaken", file.lastModified());
        row.put("date_modified", file.lastModified() / 1000);
        row.put("date_added", System.currentTimeMillis() / 1000);
        row.put("bucket_display_name", folder == null ? "" : folder.getName());
        row.put("bucket_id", folder == null ? "0" : String.valueOf(folder.getPath().toLowerCase(Locale.ROOT).hashCode()));
        row.put("mime_type", mimeType(video ? VIDEO_TYPES : IMAGE_TYPES, file));
        if (video) {
            long[] info = readMp4(file);
            row.put("duration", info[0]);
            row.put("resolution", info[1] > 0 ? info[1] + "x" + info[2] : "");
        } else {
            row.put("orientation", orientation(file));
        }
        return row;
    }

    private static int orientation(File file) {
        try {
            switch (new ExifInterface(file.getPath()).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL)) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    return 90;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    return 180;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    return 270;
                default:
                    return 0;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    /** {duration in ms, width, height} from an MP4's mvhd box and its first video track's tkhd box; zeros where there are none. */
    private static long[] readMp4(File file) {
        long[] info = new long[3];
        // Only MP4-style boxes are parsed, so an mkv, webm or avi file normally gets duration 0
        // and an empty resolution, which the device's provider fills in.
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            readBoxes(in, 0, in.length(), info);
        } catch (IOException e) {
            // not an MP4: nothing known
        }
        return info;
    }

    private static void readBoxes(RandomAccessFile in, long start, long end, long[] info) throws IOException {
        long position = start;
        while (position + 8 <= end) {
            in.seek(position);
            long size = in.readInt() & 0xffffffffL;
            byte[] type = new byte[4];
            in.readFully(type);
            String box = new String(type, "ISO-8859-1");
            long header = 8;
            if (size == 1) {
                size = in.readLong();
                header = 16;
            } else if (size == 0) {
                size = end - position;
            }
            if (size < header) {
                return;
            }
            if (box.equals("moov") || box.equals("trak")) {
                readBoxes(in, position + header, position + size, info);
            } else if (box.equals("mvhd")) {
                int version = in.read();
                in.skipBytes(3);
                long timescale;
                long duration;
                if (version == 1) {
                    in.skipBytes(16);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readLong();
                } else {
                    in.skipBytes(8);
                    timescale = in.readInt() & 0xffffffffL;
                    duration = in.readInt() & 0xffffffffL;
                }
                info[0] = timescale > 0 ? duration * 1000 / timescale : 0;
            } else if (box.equals("tkhd") && info[1] == 0) {
                // the last 8 bytes are width and height in 16.16 fixed point (0 for a sound track)
                in.seek(position + size - 8);
                info[1] = in.readInt() >>> 16;
                info[2] = in.readInt() >>> 16;
            }
            position += size;
        }
    }
}
