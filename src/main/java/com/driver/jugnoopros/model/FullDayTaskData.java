/*
 * Holds one day's task data: plain tasks, routed tasks and new tasks, each grouped as a list of
 * lists, along with route polylines and a separate count of new tasks.
 */
package com.driver.jugnoopros.model;

import java.util.ArrayList;
import java.util.List;

public class FullDayTaskData {

    /**
     * getData and setData read and write this field, so the accessor names differ from the field
     * name.
     */
    private List<List<Task>> tasks = null;
    private ArrayList<String> polylines = null;

    private List<List<NewTask>> new_tasks = null;
    private List<List<Task>> routed_tasks = null;
    /**
     * Starts at 0 and changes only through setNewTaskCount. It is not derived from new_tasks.
     */
    private int total_new_task_count = 0;

    public List<List<Task>> getData() {
        return tasks;
    }

    public void setData(List<List<Task>> data) {
        this.tasks = data;
    }

    public ArrayList<String> getPolylines() {
        return polylines;
    }

    public void setPolylines(ArrayList<String> polylines) {
        this.polylines = polylines;
    }

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public void setNewTasks(List<List<NewTask>> newTasks) {
        this.new_tasks = newTasks;
    }

    public int getNewTaskCount() {
        return total_new_task_count;
    }

    public void setNewTaskCount(int total_new_task_count) {
        this.total_new_task_count = total_new_task_count;
    }

    public List<List<Task>> getRouted_tasks() {
        return routed_tasks;
    }

}
