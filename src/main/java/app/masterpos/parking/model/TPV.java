/*
 * Mutable holder for a TPV: id, name, code, the id of its branch, and status.
 */
package app.masterpos.parking.model;

/**
 * Plain holder for a TPV and the branch (punto) it belongs to.
 */
public class TPV {
    private int id;
    private String name;
    private String code;
    private int pointID;
    private int status;

    /**
     * Leaves the ints at 0 and the strings at null until the setters fill them.
     */
    public TPV() {
    }

    /**
     * Sets only id and name; code, pointID and status keep their defaults.
     */
    public TPV(int id, String name) {
        this.id = id;
        this.name = name;
    }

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

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public int getPointID() {
        return pointID;
    }

    public void setPointID(int pointID) {
        this.pointID = pointID;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
