package com.igexin.push.core.a;

import com.igexin.push.core.bean.FileList;
import com.igexin.push.core.bean.e;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Stand-in for the Getui push service's file-list parser (com.igexin.push.core.a.f). The JSON is an
 * object whose keys are entry names and whose values are objects with the entry's "file" name,
 * e.g. {"name": {"file": "name.jar"}}.
 */
public class f {

    private static final f instance = new f();

    public static f a() {
        return instance;
    }

    public FileList a(JSONObject json) {
        FileList list = new FileList();
        Iterator<String> names = json.keys();
        while (names.hasNext()) {
            String name = names.next();
            list.b().put(name, new e(json.optJSONObject(name).optString("file")));
        }
        return list;
    }
}
