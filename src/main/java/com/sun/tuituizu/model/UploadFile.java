/*
 * Public holder for a local file with its name and path name; url starts as null.
 */
package com.sun.tuituizu.model;

import java.io.File;

public class UploadFile {
    public File file;
    public String filename;
    public String pathname;
    public String url = null;

    public UploadFile(File _file, String _name, String _pathname) {
        this.file = _file;
        this.filename = _name;
        this.pathname = _pathname;
    }
}
