/*
 * Holds an int id and a name through plain getters and setters, with no validation.
 */
package com.jalrivo.jdc.app.bean;

/**
 * 好友分组
 */
public class Task {
    private int taskId;// 分组id
    private String taskName;// 分组名称

    public int getTaskId() {
        return taskId;
    }

    public void setTaskId(int taskId) {
        this.taskId = taskId;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }
}
