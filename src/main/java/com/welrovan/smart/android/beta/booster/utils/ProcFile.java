/*
 * Wraps a File whose text is read once, in the constructor, and kept in `content`. It can cross a
 * Parcel as a path plus that cached text. Because `length` reports the cached text's character
 * count, the result stays fixed even if the file on disk changes later.
 */
package com.welrovan.smart.android.beta.booster.utils;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

public class ProcFile extends File implements Parcelable {

    private static final long serialVersionUID = 4206104310874562775L;

    /**
     * @param fileName the target file name
     * @return the file content as a string, lines joined with "\n"
     * @throws IOException if the file can't be read
     */
    protected static String readFile(String fileName) throws IOException {
        // Starts as null so the finally block closes the reader only if the FileReader was
        // actually opened; a missing file throws before any close is attempted.
        BufferedReader reader = null;
        try {
            StringBuilder buffer = new StringBuilder();
            String separator = "";
            reader = new BufferedReader(new FileReader(fileName));
            // The separator is empty for the first line and "\n" afterwards, so lines are joined
            // with no trailing newline: lines "a" and "b" give "a\nb", and an empty file gives "".
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                buffer.append(separator).append(line);
                separator = "\n";
            }
            return buffer.toString();
        } finally {
            if (reader != null) reader.close();
        }
    }

    protected ProcFile(String path) throws IOException {
        super(path);
        // The read happens during construction, so a file that can't be read throws IOException
        // and no object is created.
        content = readFile(path);
    }

    protected ProcFile(Parcel in) {
        // The reads must follow the order of writeToParcel: the absolute path first, then the
        // content.
        super(in.readString());

        content = in.readString();
    }

    public final String content;

    @Override
    public long length() {
        // Counts characters of the cached text, not bytes on disk: content "a\nb" gives 3.
        return content.length();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(getAbsolutePath());
        dest.writeString(content);
    }

    public static final Parcelable.Creator<ProcFile> CREATOR
            = new Parcelable.Creator<ProcFile>() {
        public ProcFile createFromParcel(Parcel in) {
            return new ProcFile(in);
        }

        public ProcFile[] newArray(int size) {
            return new ProcFile[size];
        }
    };
}
