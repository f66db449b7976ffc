/*
 * Plain holder for one file's content, name and type.
 */
package com.driver.jugnoopros.model;

import com.driver.jugnoopros.appdata.Constants;

public class FileData {
    public String content;
    public String name;
    public Constants.FileType type;

}
