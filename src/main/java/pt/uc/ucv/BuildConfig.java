package pt.uc.ucv;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
