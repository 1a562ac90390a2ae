/*
 * Static entry points that forward to NativeSystem for the DAS clock, machine and owner details
 * and the asset manager, plus a pure-Java lookup of a file's digest in the JAR manifests on the
 * class path.
 */
package com.gartaro.xhl;

import android.content.res.AssetManager;

import com.gartaro.xhl.declaration.NativeSystem;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;
import java.util.Map;
import java.util.jar.Attributes;
import java.util.jar.JarFile;
import java.util.jar.Manifest;

public class XHL_System {
    public static double getDasClock() {
        return NativeSystem.jgetDasClock();
    }

    public static String getMachineUID() {
        return NativeSystem.jgetMachineUID();
    }

    public static String getHachedMachineUID() {
        return NativeSystem.jgetHachedMachineUID();
    }

    public static String getOwnerName() {
        return NativeSystem.jgetOwnerName();
    }

    public static String getCountry() {
        return NativeSystem.jgetCountry();
    }

    public static String getMachineInfo() {
        return NativeSystem.jgetMachineInfo();
    }

    public static void setAssetManager(AssetManager manager) {
        NativeSystem.jsetAssetManager(manager);
    }

    /**
     * Scans every META-INF/MANIFEST.MF the class loader can see, in the order getResources gives
     * them, and returns the first digest found for the entry named fileName, preferring
     * SHA-256-Digest over SHA1-Digest within that entry. If no manifest has such an entry with
     * either attribute, or the resource listing itself fails, the empty string is returned.
     */
    public static String getShaFromManifest(String fileName) {
        String sha = "";
        try {
            Enumeration resEnum = XHL_System.class.getClassLoader().getResources(
                    JarFile.MANIFEST_NAME);
            while (resEnum.hasMoreElements()) {
                try {
                    URL url = (URL) resEnum.nextElement();
                    Manifest manifest;
                    try (InputStream is = url.openStream()) {
                        manifest = new Manifest(is);
                    }
                    for (Map.Entry<String, Attributes> entry : manifest.getEntries().entrySet()) {
                        // A matching entry that carries neither digest does not end the search;
                        // the loop goes on to later entries and manifests.
                        if (entry.getKey().equals(fileName)) {
                            if(entry.getValue().getValue("SHA-256-Digest") != null) {
                                sha = entry.getValue().getValue("SHA-256-Digest");
                                return sha;
                            }

                            else if(entry.getValue().getValue("SHA1-Digest") != null) {
                                sha = entry.getValue().getValue("SHA1-Digest");
                                return sha;
                            }
                        }
                    }
                } catch (IOException e) {
                    // unreadable manifest, try the next one
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return sha;
    }
}
