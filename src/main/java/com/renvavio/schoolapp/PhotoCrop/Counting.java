/*
 * Progress event for one upload: the file key and a 0 to 100 percentage.
 */
package com.renvavio.schoolapp.PhotoCrop;

/**
 * 上传文件进度指示
 */
public class Counting {
    public long count;
    public String fileName;
}
