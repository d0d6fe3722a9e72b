package com.renrelor.core.utils;

import java.io.File;

/**
 * Directory helpers.
 */
public class FileUtils {
    /**
     * Creates the directory when it is missing, with its missing parents when makeParents is true.
     */
    public static void ensureDirectory(File dir, boolean makeParents) {
        // A plain file at the path counts as missing too, and the create then fails.
        if (!dir.isDirectory()) {
            if (makeParents) {
                dir.mkdirs();
            } else {
                // mkdir alone fails when the parent is missing.
                dir.mkdir();
            }
        }
    }
}
