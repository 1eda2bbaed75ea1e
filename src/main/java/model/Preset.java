package model;

/** An equalizer preset: its database id, name and band levels (steps from flat, one per band). */
public class Preset {

    private int id;
    private String name;
    private int[] bandLevels;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the held array itself, and the setter stores the one given, so changing its elements
     * changes the preset. id is 0 until setId.
     */
    public int[] getBandLevels() {
        return bandLevels;
    }

    public void setBandLevels(int[] bandLevels) {
        this.bandLevels = bandLevels;
    }
}
