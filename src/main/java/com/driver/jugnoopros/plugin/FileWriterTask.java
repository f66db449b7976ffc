/*
 * Appends a FileData's content as a new line to a file on external storage, in the background, and
 * reports success as a Boolean. writeFile builds the file name from the data's name and the type's
 * extension, creates the file if needed, and appends to it. getDirectory resolves the folder
 * Tookan/<type.directory> under the external storage root and creates it when missing.
 */
package com.driver.jugnoopros.plugin;

import android.os.AsyncTask;
import android.os.Environment;

import com.driver.jugnoopros.appdata.Constants;
import com.driver.jugnoopros.model.FileData;

import java.io.File;
import java.io.FileWriter;

public class FileWriterTask extends AsyncTask<FileData, Boolean, Boolean> {

    private final String TAG = getClass().getSimpleName();

    @Override
    protected Boolean doInBackground(FileData... files) {
        // Only the first FileData is written, and any further arguments are ignored.
        return writeFile(files[0]);
    }

    private boolean writeFile(FileData fileData) {
        boolean response = false;

        Constants.FileType type = fileData.type;
        try {
            File dir = getDirectory(type);

            // The type supplies the extension, e.g. name "trip" with extension ".log" gives
            // trip.log in the type's folder.
            File file = new File(dir, fileData.name + type.extension);

            if (file.exists() || file.createNewFile()) {
                response = true;
                // The true flag opens the file in append mode, so earlier content stays and each
                // call adds a newline followed by the content. Try-with-resources closes the
                // writer even when the write fails.
                try (FileWriter writer = new FileWriter(file, true)) {
                    writer.append("\n").append(fileData.content);
                    writer.flush();
                }
            }
        } catch (Exception e) {
            // Any exception reports false, including one thrown by the write after response was
            // already set to true.
            response = false;
        }
        return response;
    }

    private File getDirectory(Constants.FileType type) {
        File directory = null;
        try {
            String strFolder = Environment.getExternalStorageDirectory() + File.separator + "Tookan" + File.separator + type.directory;
            directory = new File(strFolder);
            if (!directory.exists()) {
                directory.mkdirs();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return directory;
    }
}
