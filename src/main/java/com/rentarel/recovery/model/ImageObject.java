/*
 * Holds one tile's path, fixed at construction, and a selection flag, which is the only field that
 * can change.
 */
package com.rentarel.recovery.model;

/**
 * One image tile of FolderActivity: the file's path and whether it is selected.
 */
public class ImageObject {
    private String path;
    private boolean check;

    public ImageObject(String path, boolean check) {
        this.path = path;
        this.check = check;
    }

    public String getPath() {
        return path;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }
}
