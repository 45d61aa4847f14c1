package com.solrafen.snappii.ui.view;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Picks a file from the device's storage: a list of the current directory's folders and of the files that match
 * the mask ("*.pdf", "*.*"), ".." to go up; choosing a file tells the listeners.
 */
public class FileDialog {
    private static final String PARENT_DIR = "..";

    public interface FileSelectedListener {
        void fileSelected(File file);
    }

    private final Activity activity;
    private final List<FileSelectedListener> listeners = new ArrayList<>();
    private File currentPath;
    private String fileEndsWith;
    private boolean selectDirectoryOption;

    public FileDialog(Activity activity, File path) {
        this.activity = activity;
        this.currentPath = path.exists() ? path : activity.getFilesDir();
    }

    public void addFileListener(FileSelectedListener listener) {
        listeners.add(listener);
    }

    /** "*.ext" keeps the files ending with ".ext"; "*.*" (or null) keeps all. */
    public void setFileEndsWith(String mask) {
        fileEndsWith = mask == null || "*.*".equals(mask) ? null : mask.replace("*", "").toLowerCase();
    }

    public void setSelectDirectoryOption(boolean selectDirectoryOption) {
        this.selectDirectoryOption = selectDirectoryOption;
    }

    public void showDialog() {
        final String[] names = listNames();
        AlertDialog.Builder builder = new AlertDialog.Builder(activity)
                .setTitle(currentPath.getPath())
                .setItems(names, (dialog, which) -> {
                    File chosen = PARENT_DIR.equals(names[which]) ? currentPath.getParentFile() : new File(currentPath, names[which]);
                    dialog.dismiss();
                    if (chosen.isDirectory()) {
                        currentPath = chosen;
                        showDialog();
                    } else {
                        fireFileSelected(chosen);
                    }
                });
        if (selectDirectoryOption) {
            builder.setPositiveButton("OK", (dialog, which) -> fireFileSelected(currentPath));
        }
        builder.show();
    }

    private String[] listNames() {
        List<String> names = new ArrayList<>();
        if (currentPath.getParentFile() != null) {
            names.add(PARENT_DIR);
        }
        File[] files = currentPath.listFiles();
        if (files != null) {
            Arrays.sort(files);
            for (File file : files) {
                if (!file.canRead()) {
                    continue;
                }
                if (file.isDirectory() || fileEndsWith == null || file.getName().toLowerCase().endsWith(fileEndsWith)) {
                    names.add(file.getName());
                }
            }
        }
        return names.toArray(new String[0]);
    }

    private void fireFileSelected(File file) {
        for (FileSelectedListener listener : listeners) {
            listener.fileSelected(file);
        }
    }
}
