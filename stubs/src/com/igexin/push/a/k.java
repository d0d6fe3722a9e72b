package com.igexin.push.a;

import com.igexin.push.core.bean.FileList;

/**
 * Stand-in for the Getui push service's config fields (com.igexin.push.a.k), as
 * com.igexin.push.a.a_2 loads and saves them. Every field starts unset (null).
 */
public class k {

    public static Integer e;
    public static Integer f;
    public static Long g;
    public static Integer h;
    public static Integer i;
    public static Boolean j;
    public static Boolean k;
    public static Boolean l;
    public static Boolean m_2;
    public static Boolean n;
    public static Boolean o;
    public static Boolean p;
    public static Boolean q;
    public static Boolean r;
    public static Boolean s;
    public static Long t;
    public static Boolean u;
    public static Boolean v;
    public static Boolean w;
    /** Files named by the config (id 20). */
    public static FileList x;
    /** Id 21. */
    public static String y;
    /** Id 22. */
    public static String z;
    public static Boolean A;
}
