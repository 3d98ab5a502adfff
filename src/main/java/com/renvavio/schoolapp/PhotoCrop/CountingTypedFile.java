/*
 * Copies an image file into the request body in 1 KB chunks, posting a Counting event with the key
 * and the percent read so far on the EventBus before each chunk is written.
 */
package com.renvavio.schoolapp.PhotoCrop;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.OutputStream;

import retrofit.mime.TypedFile;

/**
 * 上传进度监听器
 *
 * 将图片上传进度事件通过EventBus.post出来
 */
public class CountingTypedFile extends TypedFile {
    private static final int BUFFER_SIZE = 1024;

    private String key;
    private final EventBus listener;

    public CountingTypedFile(File file, String key, EventBus listener) {
        super("image/jpeg", file);
        this.listener = listener;
        this.key = key;
    }

    @Override
    public void writeTo(OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        FileInputStream in = new FileInputStream(file());
        long total = 0;
        long length = file().length();

        try {
            int read;

            while ((read = in.read(buffer)) != -1) {
                total += read;
                Counting count = new Counting();
                count.fileName = key;
                // The percentage is truncated: a 2560-byte file gives 1024/2560 → 40, then 80,
                // then 100, and an empty file never enters the loop.
                count.count = (int) ((((float) total / length) * 100));
                this.listener.post(count);
                out.write(buffer, 0, read);
            }
        } finally {
            // Runs even when a write throws, so the file handle is released.
            in.close();
        }
    }
}
