/*
 * Callbacks ImagePicker makes: a storage error, any other failure, or success.
 */
package com.alviza.photo.retouch.remove.items.from.photo.Subfile;

/**
 * How ImagePicker reports the end of a pick.
 */
public interface ImagePickerInterface {
    void onErrorWhilePick(String sError);

    /**
     * orientPath names the file whose EXIF orientation the editor applies.
     */
    void onPicturePicked(String filename, String orientPath, int picSource);

    void onStartPickFromCameraError(String error);
}
