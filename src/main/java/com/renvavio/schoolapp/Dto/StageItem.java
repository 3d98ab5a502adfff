/*
 * Pairs an image id with a title for one item; the constructor takes the image id first.
 */
package com.renvavio.schoolapp.Dto;

//一个条目包含图片和标题
public class StageItem {
    public String title;
    public int imageId;

    public StageItem(int _imageId, String _title) {
        title = _title;
        imageId = _imageId;
    }
}
