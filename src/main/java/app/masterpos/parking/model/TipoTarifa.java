/*
 * Mutable id and name pair for a rate type, with no checks.
 */
package app.masterpos.parking.model;

/**
 * Plain holder for a rate type.
 */
public class TipoTarifa {
    private int id;
    private String nombre;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getNombre() {
        return nombre;
    }

    public void setNombre(String nombre) {
        this.nombre = nombre;
    }
}
