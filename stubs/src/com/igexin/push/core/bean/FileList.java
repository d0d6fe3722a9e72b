package com.igexin.push.core.bean;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Stand-in for the Getui push service's parsed file list (the value kept in
 * com.igexin.push.a.k.x): file entries by name.
 */
public class FileList {

    private final Map<String, e> entries = new LinkedHashMap<String, e>();

    public Map<String, e> b() {
        return entries;
    }
}
