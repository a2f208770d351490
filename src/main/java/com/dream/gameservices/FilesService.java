/*
 * File helpers that locate or create a folder under the shared Pictures directory, move a file by
 * copying and then deleting the source, unpack a raw resource into private storage, and read a
 * text file from Downloads. Each method is static and stands alone. Failures come back as return
 * values (an empty string, false, the exception message or the unchanged target path) rather than
 * as exceptions.
 */
package com.dream.gameservices;

import android.content.Context;
import android.content.res.Resources;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;

public class FilesService {
    public static String getPicturesFolder(Context context, String folderName) {
        final File externalStoragePublicDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_PICTURES);

        File externalStorageGameDirectory = new File(externalStoragePublicDirectory, folderName);
        // Make sure the path directory exists.
        if (!externalStorageGameDirectory.exists()) {
            // Make it, if it doesn't exist
            boolean success = externalStorageGameDirectory.mkdirs();
            // An empty string, not null, tells the caller that the folder could not be created.
            if (!success) {
                Log.e("Unity", "Directory not created: " + folderName);
                return "";
            }
        }

        return externalStorageGameDirectory.getAbsolutePath();
    }

    public static String getInternalStorageDirectory(Context context) {
        return context.getFilesDir().getAbsolutePath();
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /**
     * Copies in 8 KB chunks and deletes the source only after both streams have closed, so this
     * acts as a move. An IOException skips the delete, returns false and keeps the source file.
     * The target is opened with append false, so an existing file there is overwritten.
     */
    public static boolean moveToExternalStorage(Context context, String internalImageUri, String externalImageUri) {

        // Size of the chunks used to copy the file (8KB)
        final int DEFAULT_BUFFER_SIZE = 1024 * 8;

        try {
            byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
            // Both streams are closed on every path, an IOException's too.
            try (InputStream in = new FileInputStream(internalImageUri)) {
                // Make sure the path directory exists.
                new File(externalImageUri).getParentFile().mkdirs();

                try (FileOutputStream output = new FileOutputStream(externalImageUri, false)) {
                    // Transfer bytes from the input file to the output file
                    int length;
                    while ((length = in.read(buffer, 0, buffer.length)) != -1) {
                        output.write(buffer, 0, length);
                    }
                }
            }

            // After copying, delete internal image
            new File(internalImageUri).delete();

            return true;

        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Copies raw resource resId into a MODE_PRIVATE file named fileName, replacing any earlier
     * content, and returns filesDir + "/" + fileName.
     */
    public static String extractRawResource(Context context, int resId, String fileName) {
        final int DEFAULT_BUFFER_SIZE = 1024 * 8;

        byte buffer[] = new byte[DEFAULT_BUFFER_SIZE];
        Resources r = context.getResources();

        try (InputStream is = r.openRawResource(resId);
             FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE)) {

            int length;
            while ((length = is.read(buffer, 0, buffer.length)) != -1) {
                fos.write(buffer, 0, length);
            }

            // try-with-resources closes fos again afterwards; a second close on a FileOutputStream
            // has no further effect.
            fos.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The path is built and returned even when the copy failed and was only printed, so
        // callers cannot tell success from the return value.
        final String filesDir = context.getFilesDir().toString();
        String tmpFile = filesDir + "/" + fileName;

        return tmpFile;
    }

    /**
     * Reads only the first line of Downloads/<fileName>.txt. On failure it returns the exception
     * message in place of the text, so an error looks like content to callers. An empty file gives
     * null, because readLine returns null at end of stream.
     */
    static String GetTextFromDownloads(String fileName) {
        final File downloadsDirectory = Environment.getExternalStoragePublicDirectory(
            Environment.DIRECTORY_DOWNLOADS);

        String text;
        try (BufferedReader Buff = new BufferedReader(
                new FileReader(downloadsDirectory + "/" + fileName + ".txt"))) {
            text = Buff.readLine();
        } catch (FileNotFoundException e) {
            return e.getMessage();

        } catch (IOException e) {
            return e.getMessage();

        }
        return text;
    }
}
