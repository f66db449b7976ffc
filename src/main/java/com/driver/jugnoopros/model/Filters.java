package com.driver.jugnoopros.model;

/**
 * The set of filters a task list is shown with, handed to a FilterListener.
 */
public class Filters {
}
