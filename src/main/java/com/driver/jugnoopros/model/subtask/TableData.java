package com.driver.jugnoopros.model.subtask;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * The value of a "Table" custom field: its columns (head) and its rows (body), each row holding
 * one cell per column in the same order.
 */
public class TableData {
    private List<Head> head = new ArrayList<>();
    private List<List<Body>> body = new ArrayList<>();

    public List<Head> getHead() {
        return head;
    }

    public List<List<Body>> getBody() {
        return body;
    }

    public void addHead(Head newHead) {
        head.add(newHead);
    }

    public void addBody(List<Body> row) {
        body.add(row);
    }

    @Override
    public String toString() {
        return new Gson().toJson(this);
    }
}
