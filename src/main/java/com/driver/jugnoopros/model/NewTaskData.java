/*
 * Wraps new tasks grouped as a list of lists. The field stays null until setNewTasks is called.
 */
package com.driver.jugnoopros.model;

import java.util.List;

public class NewTaskData {

    private List<List<NewTask>> new_tasks = null;

    public List<List<NewTask>> getNewTasks() {
        return new_tasks;
    }

    public void setNewTasks(List<List<NewTask>> newTasks) {
        this.new_tasks = newTasks;
    }
}
