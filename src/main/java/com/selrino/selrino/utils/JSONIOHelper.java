package com.selrino.selrino.utils;

import android.content.Context;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.concurrent.TimeUnit;

import jonathanfinerty.once.Once;

/**
 * JSON file cached in the files dir of the app, seeded from a raw resource.
 * The file expires one day after its last write (Once key getOnceKey()).
 */
public class JSONIOHelper {

    private static final String TAG = "JSONIOHelper";
    private static final long EXPIRATION_DAYS = 1;

    protected Context context;
    private String fileName;
    private int rawRes;

    public JSONIOHelper(String fileName, int rawRes, Context context) {
        this.fileName = fileName;
        this.rawRes = rawRes;
        this.context = context;
    }

    public JSONIOHelper(String fileName, Context context) {
        this(fileName, 0, context);
    }

    public String getFileName() {
        return fileName;
    }

    public String getOnceKey() {
        return "JSONIOHelper_" + fileName;
    }

    /**
     * @return true when the file was never written or was written more than a day ago
     */
    public boolean shouldBeUpdated() {
        return !Once.beenDone(TimeUnit.DAYS, EXPIRATION_DAYS, getOnceKey());
    }

    /**
     * @return the content of the cached file, else of the raw resource, else null
     */
    public String readFromFile() {
        File file = new File(context.getFilesDir(), fileName);
        try {
            if (file.exists()) {
                return read(new FileInputStream(file));
            }
            if (rawRes != 0) {
                return read(context.getResources().openRawResource(rawRes));
            }
        } catch (Exception e) {
            Log.e(TAG, "Cannot read " + fileName, e);
        }
        return null;
    }

    public void writeToFile(String json) {
        File file = new File(context.getFilesDir(), fileName);
        FileOutputStream outputStream = null;
        try {
            outputStream = new FileOutputStream(file);
            outputStream.write(json.getBytes("UTF-8"));
            Once.markDone(getOnceKey());
        } catch (Exception e) {
            Log.e(TAG, "Cannot write " + fileName, e);
        } finally {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception ignored) {
                }
            }
        }
    }

    private static String read(InputStream inputStream) throws Exception {
        try {
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int length;
            while ((length = inputStream.read(buffer)) != -1) {
                outputStream.write(buffer, 0, length);
            }
            return outputStream.toString("UTF-8");
        } finally {
            inputStream.close();
        }
    }
}
