/*
 * Mutable holder for a branch: id, name, address, detail, table count and status.
 */
package app.masterpos.parking.model;

/**
 * Plain holder for a branch (punto).
 */
public class Sucursal {
    /**
     * A Sucursal built without setId keeps id 0. SucursalInteractor.saveSucursal reads that as a
     * new branch and creates it instead of updating.
     */
    private int id;
    private String name;
    private String address;
    private String detail;
    /**
     * Sent as mesas when saving, and read back with getInt.
     */
    private int tables;
    private int status;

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

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public int getTables() {
        return tables;
    }

    public void setTables(int tables) {
        this.tables = tables;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}
