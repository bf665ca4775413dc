package net.jaldalia.prov.idd;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
