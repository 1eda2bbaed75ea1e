package abcycle;

/**
 * The A-B repeat state of the current media: the two points in ms, whether each is set, and where
 * each sits on the seek bar as a fraction of its max. ABCycleDialog edits it.
 */
public class AbCycleHelper {

    /**
     * The one shared instance, so every caller reads and edits the same A-B state.
     */
    private static final AbCycleHelper INSTANCE = new AbCycleHelper();

    private Object media;
    private int pointA;
    private int pointB;
    private boolean pointASet;
    private boolean pointBSet;
    private float pointAPercent;
    private float pointBPercent;
    private boolean cycleEnabled;
    private boolean pointsUpdated;
    /** Nothing in the program asks to keep the dialog open after B is set. */
    private boolean keepDialog;

    public static AbCycleHelper getInstance() {
        return INSTANCE;
    }

    public void setMedia(Object media) {
        this.media = media;
    }

    public int getPointA() {
        return pointA;
    }

    public void setPointA(int pointA) {
        this.pointA = pointA;
    }

    public int getPointB() {
        return pointB;
    }

    public void setPointB(int pointB) {
        this.pointB = pointB;
    }

    public boolean isPointASet() {
        return pointASet;
    }

    public void setPointASet(boolean pointASet) {
        this.pointASet = pointASet;
    }

    public boolean isPointBSet() {
        return pointBSet;
    }

    public void setPointBSet(boolean pointBSet) {
        this.pointBSet = pointBSet;
    }

    public float getPointAPercent() {
        return pointAPercent;
    }

    /**
     * Stored as a fraction of the bar; e.g. progress 250 of max 1000 gives 0.25. A max of 0 does
     * not throw; float division gives Infinity, or NaN when progress is also 0.
     */
    public void setPointAPercent(int progress, int max) {
        pointAPercent = (float) progress / max;
    }

    public float getPointBPercent() {
        return pointBPercent;
    }

    public void setPointBPercent(int progress, int max) {
        pointBPercent = (float) progress / max;
    }

    public boolean isCycleEnabled() {
        return cycleEnabled;
    }

    public void setCycleEnabled(boolean cycleEnabled) {
        this.cycleEnabled = cycleEnabled;
    }

    public void setPointsUpdated(boolean pointsUpdated) {
        this.pointsUpdated = pointsUpdated;
    }

    public boolean shouldKeepDialog() {
        return keepDialog;
    }

    /** Forgets both points and turns the cycle off. */
    public void clear() {
        // Drops the media reference as well as the points.
        media = null;
        pointA = 0;
        pointB = 0;
        pointASet = false;
        pointBSet = false;
        pointAPercent = 0f;
        pointBPercent = 0f;
        cycleEnabled = false;
        // Unlike the other flags, pointsUpdated ends true after a clear; keepDialog is left as it
        // was.
        pointsUpdated = true;
    }
}
