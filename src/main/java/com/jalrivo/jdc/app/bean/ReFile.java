/*
 * Plain holder for a received file: who sent it, its name and its path, written and read through
 * simple accessors with no checks.
 */
package com.jalrivo.jdc.app.bean;

/**
 * 收到的文件
 */
public class ReFile {
    private String userName;// 发送人
    private String fileName;
    private String filePath;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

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
}
