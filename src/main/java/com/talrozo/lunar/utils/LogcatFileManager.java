package com.talrozo.lunar.utils;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Writes the app's log to a file: after start(path), every LogClass line is appended to that
 * file with its time, level and tag. A later start moves the log to the new file.
 */
public class LogcatFileManager {

    private static LogcatFileManager instance;

    //日志文件路径，start之前为null
    private String path;

    private LogcatFileManager() {
    }

    public static synchronized LogcatFileManager getInstance() {
        if (instance == null) {
            instance = new LogcatFileManager();
        }
        return instance;
    }

    public synchronized void start(String path) {
        this.path = path;
    }

    synchronized void write(String level, String tag, String msg) {
        if (path == null) {
            return;
        }
        String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date());
        try (Writer writer = new OutputStreamWriter(new FileOutputStream(path, true), "UTF-8")) {
            writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
        } catch (IOException e) {
            // 写日志文件失败时只保留logcat中的输出
        }
    }
}
