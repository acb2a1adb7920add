package sg.edu.sp.spmap;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
