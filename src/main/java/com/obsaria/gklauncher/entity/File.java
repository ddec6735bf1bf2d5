/*
 * One row of the file browser (FileActivity, FileDialog): the name and absolute path of a file or
 * folder, its MIME type, whether it is a folder, a thumbnail for video and apk files, and the
 * row's selection and visibility state.
 */
package com.obsaria.gklauncher.entity;

import android.graphics.Bitmap;

public class File {
    private String fileName;
    private String filePath;
    private String fileType;
    private Bitmap fileVideoThumbnail;
    private boolean folder;
    private boolean select;
    private boolean visibility;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public void setFileVideoThumbnail(Bitmap fileVideoThumbnail) {
        this.fileVideoThumbnail = fileVideoThumbnail;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isVisibility() {
        return visibility;
    }

    public void setVisibility(boolean visibility) {
        this.visibility = visibility;
    }
}
