package cyvatro.app.dwyoutube;

public final class BuildConfig {
    public final static boolean DEBUG = false;
}
