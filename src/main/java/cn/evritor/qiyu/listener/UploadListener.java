/*
 * Callback pair that marks the start and the end of an upload.
 */
package cn.evritor.qiyu.listener;

public interface UploadListener{
    void startUpload();
    void endUpload();
}
