package com.melrobex.szbus;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
